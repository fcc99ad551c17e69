/*
 * Starts the game activity once and checks that it made the Unity view, registered itself as the
 * current activity, and created both SDK singletons. It also checks that every stubbed third-party
 * SDK logged its start.
 */
package com.skyscraper.property.create;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.garsavik.sdk.ainternal.NumOneIapSDK;
import com.garsavik.sdk.ainternal.NumOneUnitySDK;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;

public class UnityPlayerActivityTest extends StartedGame {
    @Test
    public void startMakesTheUnityViewAndStartsEveryPart() {
        // Clearing the singletons first shows that this start creates them, and not an earlier
        // test in the same JVM.
        NumOneUnitySDK.Instance = null;
        NumOneIapSDK.Instance = null;

        UnityPlayerActivity activity = startGame();

        assertSame(activity, UnityPlayerActivity.SUPActivity);
        assertSame(activity, UnityPlayer.currentActivity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        // The activity's fields for the Adjust and AppsFlyer parts must be set by the start.
        assertTrue(activity.noAdjustSDK != null && activity.noAfSDK != null);
        assertTrue(NumOneUnitySDK.Instance != null && NumOneIapSDK.Instance != null);
        // Each line is what a stub logged when the game started it, with the key and settings the
        // game passed.
        assertTrue(logs("Adjust").contains("onCreate adjust_app_token production"));
        assertTrue(logs("AppsFlyer").contains("start af_dev_key"));
        assertTrue(logs("UMeng").contains("init umeng_app_key GooglePlay 1"));
        assertTrue(logs("AppLovin").contains("initializeSdk"));
        assertTrue(logs("OKSpin").contains("initSDK okspin_app_key"));
        // Adjust's answer reaches the game through the started parts.
        assertTrue(unity().contains("[Channel].OnInstallAttributionEnd()"));
    }
}
