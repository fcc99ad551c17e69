/* Stand-in for AppLovin MAX's banner: a plain solid bar that pays its revenue once loaded. */
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdRevenueListener;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private MaxAdRevenueListener revenueListener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        setBackgroundColor(Color.rgb(0x20, 0x60, 0xC0));
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    /**
     * Each call pays the fixed revenue at once and loads no ad content, unlike MAX, where revenue
     * follows a served ad.
     */
    public void loadAd() {
        Log.d("AppLovin", "loadAd banner " + adUnitId);
        FullscreenAd.payRevenue(adUnitId, revenueListener);
    }
}
