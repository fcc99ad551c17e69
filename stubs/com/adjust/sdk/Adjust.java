/*
 * Stand-in for the Adjust SDK (attribution): it logs what it is given under the tag "Adjust" and,
 * after onCreate, answers the attribution with the network named by the system property
 * adjust.network ("Organic" when unset).
 */
package com.adjust.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class Adjust {
    private static final String TAG = "Adjust";
    private static String adid;

    public static void onCreate(AdjustConfig config) {
        Log.d(TAG, "onCreate " + config.appToken + " " + config.environment);
        // Unlike the real SDK, whose adid comes from Adjust's servers and is null until then, this
        // stub makes a random one at onCreate.
        adid = UUID.randomUUID().toString();
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = System.getProperty("adjust.network", "Organic");
        if (config.attributionListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> config.attributionListener.onAttributionChanged(attribution));
        }
    }

    public static String getAdid() {
        return adid;
    }

    public static void trackEvent(AdjustEvent event) {
        Log.d(TAG, "trackEvent " + event.eventToken + " revenue=" + event.revenue + " currency=" + event.currency
                + " orderId=" + event.orderId + " callback=" + event.callbackParameters);
    }

    public static void trackPlayStoreSubscription(AdjustPlayStoreSubscription subscription) {
        Log.d(TAG, "trackPlayStoreSubscription " + subscription.text + " purchaseTime=" + subscription.purchaseTime);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        Log.d(TAG, "trackAdRevenue " + adRevenue.source + " revenue=" + adRevenue.revenue + " currency=" + adRevenue.currency
                + " network=" + adRevenue.network + " unit=" + adRevenue.unit + " placement=" + adRevenue.placement);
    }
}
