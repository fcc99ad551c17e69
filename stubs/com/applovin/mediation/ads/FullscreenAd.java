/*
 * Stand-in for an AppLovin MAX full-screen ad: loadAd makes it ready; showAd shows it,
 * pays its revenue to the revenue listener on the main looper, and leaves it not ready.
 */
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;

abstract class FullscreenAd {
    /**
     * Every show here pays this same fixed sum.
     */
    static final double REVENUE = 0.01;

    private final String adUnitId;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;

    FullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    /**
     * Ready at once here, with no load and no load callback, unlike MAX, which loads in the
     * background.
     */
    public void loadAd() {
        Log.d("AppLovin", "loadAd " + adUnitId);
        ready = true;
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        Log.d("AppLovin", "showAd " + adUnitId);
        ready = false;
        payRevenue(adUnitId, revenueListener);
    }

    static void payRevenue(String adUnitId, MaxAdRevenueListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onAdRevenuePaid(new MaxAd(adUnitId, REVENUE)));
        }
    }
}
