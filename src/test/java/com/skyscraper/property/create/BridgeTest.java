/*
 * Checks the calls Unity makes through NumOneUnitySDK on a freshly started game: device facts,
 * clipboard and toasts, store pages, review, UMeng, MAX ads and OKSpin. Results are read from the
 * Robolectric shadows and from the logs kept for each library. Exact log strings pin both which
 * calls happen and in what order.
 */
package com.skyscraper.property.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.applovin.mediation.ads.MaxAdView;
import com.garsavik.sdk.ainternal.NumOneUnitySDK;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

public class BridgeTest extends StartedGame {
    @Test
    public void deviceAndAppFacts() {
        // The ID, maker and model are set before startGame. The SIM country is set after it and
        // still comes back, so it is read at call time.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        ShadowBuild.setManufacturer("Sams\u00fcng ");
        ShadowBuild.setModel(" Galaxy\u2122 S24");
        UnityPlayerActivity activity = startGame();
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("fr");
        NumOneUnitySDK sdk = NumOneUnitySDK.Instance;

        assertEquals("a1b2c3", sdk.createu3d_aid());
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(activity).getId(), sdk.createu3d_idfa());
        assertEquals("Sams ng", sdk.createu3d_dev_fac());
        assertEquals("Galaxy  S24", sdk.createu3d_dev_model());
        assertEquals("en_US", sdk.createu3d_lang());
        assertEquals("US", sdk.createu3d_getCountry());
        assertEquals("fr", sdk.createu3d_getSimCountry());
        // This is the API level the test environment runs at.
        assertEquals(35, sdk.createu3d_sdk_int());
        assertEquals("com.skyscraper.property.create", sdk.createu3d_pg());
    }

    @Test
    public void copyPutsTheValueOnTheClipboardAndToastsOnlyATip() {
        UnityPlayerActivity activity = startGame();
        NumOneUnitySDK.Instance.createu3d_copy("INVITE-42", "Copied");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("INVITE-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", ShadowToast.getTextOfLatestToast());

        // An empty tip still copies the value but shows no toast, so the toast count stays at 1.
        NumOneUnitySDK.Instance.createu3d_copy("INVITE-43", "");
        assertEquals("INVITE-43", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(1, ShadowToast.shownToastCount());

        NumOneUnitySDK.Instance.createu3d_toast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storePageOpensThroughSafeDk() {
        UnityPlayerActivity activity = startGame();
        NumOneUnitySDK.Instance.createu3d_openAppInGooglePlayByPg("com.example.game");
        NumOneUnitySDK.Instance.createu3d_openAppInGooglePlayByWeb("com.example.game");
        // Both store calls start a view intent for the same details address, and each call is
        // logged once.
        for (int i = 0; i < 2; i++) {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("https://play.login_google.com/store/apps/details?id=com.example.game", intent.getDataString());
        }
        assertEquals(2, logs("SafeDK").size());
    }

    @Test
    public void rateRequestsThenLaunchesTheReviewFlow() {
        startGame();
        NumOneUnitySDK.Instance.createu3d_rate();
        settle();
        // The exact log shows that the request comes before the launch and that the launch uses
        // the game activity.
        assertEquals("[requestReviewFlow, launchReviewFlow UnityPlayerActivity]", logs("PlayReview").toString());
    }

    @Test
    public void analyticsReachUMeng() {
        startGame();
        NumOneUnitySDK sdk = NumOneUnitySDK.Instance;
        sdk.createu3d_onEvent("level_start");
        sdk.createu3d_onEventParam("level_end", "win");
        sdk.createu3d_onEventValue("coins", 120);
        sdk.createu3d_onProfileSignIn("player_1");
        sdk.createu3d_reportError("crash in shop");
        // The init line shows the key, the channel and the phone device type logged as 1, followed
        // by each call in order.
        assertEquals("[init umeng_app_key GooglePlay 1, onEvent level_start, onEvent level_end win, onEventValue coins {} 120,"
                + " onProfileSignIn player_1, reportError crash in shop]", logs("UMeng").toString());
    }

    @Test
    public void aLoadedInterstitialShowsOnceAndPaysIntoAdjust() {
        startGame();
        NumOneUnitySDK sdk = NumOneUnitySDK.Instance;
        // A show before any preload does nothing. Of the two shows after one preload only the
        // first plays, since the ad is no longer ready.
        sdk.createu3d_showInterstitialAd("main");
        assertFalse(sdk.createu3d_isPreLoadIntersititialAd("main"));
        sdk.createu3d_preLoadInterstitialAd("main");
        assertTrue(sdk.createu3d_isPreLoadIntersititialAd("main"));
        sdk.createu3d_showInterstitialAd("main");
        sdk.createu3d_showInterstitialAd("main");
        settle();
        assertFalse(sdk.createu3d_isPreLoadIntersititialAd("main"));
        assertEquals(1, logs("AppLovin").stream().filter(line -> line.startsWith("showAd")).count());
        // The lines after the first hold exactly one revenue record, in USD, which the shared MAX
        // listener sent through Adjust.
        assertEquals("[trackAdRevenue applovin_max_sdk revenue=0.01 currency=USD network=AppLovin unit=max_interstitial_unit placement=null]",
                logs("Adjust").subList(1, logs("Adjust").size()).toString());
    }

    @Test
    public void aLoadedVideoShowsTheRewardedAd() {
        startGame();
        NumOneUnitySDK sdk = NumOneUnitySDK.Instance;
        sdk.createu3d_preLoadVideoAd("reward");
        assertTrue(sdk.createu3d_isPreLoadVideoAdSuccess("reward"));
        sdk.createu3d_showVideoAd("reward");
        settle();
        // After one show the rewarded ad is no longer ready, and its revenue reaches Adjust under
        // the rewarded unit.
        assertFalse(sdk.createu3d_isPreLoadVideoAdSuccess("reward"));
        assertTrue(logs("Adjust").stream().anyMatch(line -> line.contains("unit=max_rewarded_unit")));
    }

    @Test
    public void theBannerShowsOverTheUnityViewAtTheBottomOrTopAndHides() {
        UnityPlayerActivity activity = startGame();
        FrameLayout content = activity.findViewById(android.R.id.content);
        // 0 puts a 50 dp banner at the bottom, as child 1 of the content frame after the Unity
        // view.
        NumOneUnitySDK.Instance.createu3d_showBannerAdView(0);
        View banner = content.getChildAt(1);
        assertTrue(banner instanceof MaxAdView);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals((int) (50 * activity.getResources().getDisplayMetrics().density), banner.getLayoutParams().height);

        // A second show only moves the same view to the top, so the child count stays 2.
        NumOneUnitySDK.Instance.createu3d_showBannerAdView(1);
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(2, content.getChildCount());

        NumOneUnitySDK.Instance.createu3d_hideBannerAdView();
        assertEquals(View.GONE, banner.getVisibility());
        // Hide sets GONE; a later show reuses the view and makes it visible again.
        NumOneUnitySDK.Instance.createu3d_showBannerAdView(0);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void offerWallAndInteractiveOpenOnlyForAPlacement() {
        startGame();
        NumOneUnitySDK sdk = NumOneUnitySDK.Instance;
        assertTrue(sdk.createu3d_OKInSpinIsOfferWallReady("wall") && sdk.createu3d_OKInSpinOpenOfferWall("wall"));
        assertTrue(sdk.createu3d_OKSpinIsInteractiveReady("spin") && sdk.createu3d_OKInSpinOpenInteractive("spin"));
        // An empty placement key makes both the ready check and the open return false, while named
        // keys succeed and are logged.
        assertFalse(sdk.createu3d_OKInSpinIsOfferWallReady("") || sdk.createu3d_OKInSpinOpenOfferWall(""));
        assertFalse(sdk.createu3d_OKSpinIsInteractiveReady("") || sdk.createu3d_OKInSpinOpenInteractive(""));
        assertTrue(logs("OKSpin").containsAll(java.util.Arrays.asList("open offer wall wall", "open interactive spin")));
    }
}
