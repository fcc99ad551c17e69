/*
 * Shows AppLovin MAX interstitial, rewarded and banner ads for the game. Init must run first: it
 * starts the MAX SDK and builds the interstitial and rewarded objects that every later call uses.
 * Each full-screen ad goes load, then poll isReady, then show, and a show before the ad is ready
 * does nothing. All three ad kinds share one revenue listener, so every paid impression goes on to
 * Adjust through the running activity. Banner calls run on the UI thread and build one MaxAdView
 * on first use, which later calls only move, show or hide.
 */
package com.garsavik.sdk.ainternal;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.garsavik.sdk.config.SdkMaxConfig;
import com.skyscraper.property.create.UnityPlayerActivity;

/** AppLovin MAX ads for Unity: interstitial, video (rewarded) and banner. Revenue goes to Adjust. */
public class NumOneAdsSDK {
    private Activity currActivity;
    private MaxInterstitialAd interstitialAd;
    private MaxRewardedAd rewardedAd;
    private MaxAdView bannerAdView;

    /**
     * One listener serves all three ad kinds. It reads UnityPlayerActivity.SUPActivity.noAdjustSDK
     * when revenue is paid, so the activity's onCreate must have set that field before any ad pays
     * out.
     */
    private final MaxAdRevenueListener revenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(MaxAd maxAd) {
            UnityPlayerActivity.SUPActivity.noAdjustSDK.AdjustTrackMaxEvent(maxAd);
        }
    };

    public void Init(Activity page) {
        currActivity = page;
        AppLovinSdk.getInstance(page).initializeSdk();
        interstitialAd = new MaxInterstitialAd(SdkMaxConfig.Max_Interstitial_UnitId, page);
        interstitialAd.setRevenueListener(revenueListener);
        // MAX hands back its rewarded object for this unit id through getInstance instead of a new
        // instance per call.
        rewardedAd = MaxRewardedAd.getInstance(SdkMaxConfig.Max_Rewarded_UnitId, page);
        rewardedAd.setRevenueListener(revenueListener);
    }

    public void PreLoadAd_Interstitial() {
        interstitialAd.loadAd();
    }

    public boolean IsPreLoadAdSuccess_Interstitial() {
        return interstitialAd.isReady();
    }

    public void ShowAd_Interstitial() {
        // Without a finished load the show is skipped. After one show the ad is no longer ready
        // (the bridge test sees isReady false), so the game must preload again before the next
        // show.
        if (interstitialAd.isReady()) {
            interstitialAd.showAd();
        }
    }

    public void PreLoadAd_Video() {
        rewardedAd.loadAd();
    }

    public boolean IsPreLoadAdSuccess_Video() {
        return rewardedAd.isReady();
    }

    public void ShowAd_Video() {
        if (rewardedAd.isReady()) {
            rewardedAd.showAd();
        }
    }

    // 0 shows the banner at the bottom of the Unity view, any other value at the top.
    public void ShowAd_BannerView(final int position) {
        currActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The band is 50 dp in pixels: density 2.0 gives 100, and the int cast truncates,
                // so 1.33 × 50 = 66.5 becomes 66.
                int height = (int) (50 * currActivity.getResources().getDisplayMetrics().density);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height,
                        position == 0 ? Gravity.BOTTOM : Gravity.TOP);
                // Only the first call creates, attaches and loads the view. Later calls just swap
                // its layout params, so the content frame never gains a second banner and no
                // second load starts.
                if (bannerAdView == null) {
                    bannerAdView = new MaxAdView(SdkMaxConfig.Max_Banner_UnitId, currActivity);
                    bannerAdView.setRevenueListener(revenueListener);
                    currActivity.addContentView(bannerAdView, params);
                    bannerAdView.loadAd();
                } else {
                    bannerAdView.setLayoutParams(params);
                }
                bannerAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void HideAd_BannerView() {
        currActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerAdView != null) {
                    bannerAdView.setVisibility(View.GONE);
                }
            }
        });
    }
}
