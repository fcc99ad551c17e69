/*
 * onCreate is the one start point. It publishes the activity in SUPActivity, sets the Unity view
 * as content, starts each SDK wrapper in a fixed order and hands them all to NumOneUnitySDK. Other
 * classes reach the Adjust and AppsFlyer wrappers through the public fields, which is why only
 * those two are kept as fields; the rest stay local.
 */
package com.skyscraper.property.create;

import android.app.Activity;
import android.os.Bundle;

import com.garsavik.sdk.ainternal.NumOneAdjustSDK;
import com.garsavik.sdk.ainternal.NumOneAdsSDK;
import com.garsavik.sdk.ainternal.NumOneAfSDK;
import com.garsavik.sdk.ainternal.NumOneIapSDK;
import com.garsavik.sdk.ainternal.NumOneReviewApiSDK;
import com.garsavik.sdk.ainternal.NumOneStatTapDBSDK;
import com.garsavik.sdk.ainternal.NumOneStatUMengSDK;
import com.garsavik.sdk.ainternal.NumOneUnitySDK;
import com.unity3d.player.UnityPlayer;

/** The game's launcher activity: Unity runs in its view, and it starts every part of the SDK. */
public class UnityPlayerActivity extends Activity {
    public static UnityPlayerActivity SUPActivity;

    public NumOneAdjustSDK noAdjustSDK;
    public NumOneAfSDK noAfSDK;

    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set before any wrapper starts, because their callbacks (ad revenue, the
        // AppsFlyer query answer) read SUPActivity.
        SUPActivity = this;

        mUnityPlayer = new UnityPlayer(this);
        // The Unity view fills the content frame first, so a banner added later sits above it as
        // child 1.
        setContentView(mUnityPlayer);

        NumOneStatUMengSDK noStatUMengSDK = new NumOneStatUMengSDK();
        noStatUMengSDK.Init(this);
        noAdjustSDK = new NumOneAdjustSDK();
        noAdjustSDK.Init(this);
        noAfSDK = new NumOneAfSDK();
        noAfSDK.Init(this);
        NumOneAdsSDK noAdsSDK = new NumOneAdsSDK();
        noAdsSDK.Init(this);
        NumOneReviewApiSDK noReviewApiSDK = new NumOneReviewApiSDK();
        noReviewApiSDK.Init(this);
        new NumOneIapSDK().Init(this);
        NumOneStatTapDBSDK noStatTapDBSDK = new NumOneStatTapDBSDK();

        new NumOneUnitySDK().Init(this, noStatUMengSDK, noStatTapDBSDK, noAdjustSDK, noAfSDK, noAdsSDK, noReviewApiSDK);
    }
}
