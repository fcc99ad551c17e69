/*
 * Wraps Adjust and adds an HTTP check of whether an install is non-organic.
 * InitAdjustSdkOnApplication must come before the track methods: it builds the config, starts
 * Adjust through onCreate and routes attribution changes to the caller's listener. Each track
 * method builds one Adjust object and sends it at once. StartIdQuery asks the Zytc server on a
 * background thread and answers on the main thread. StartAdjustQuery feeds it Adjust's own id, and
 * AfSdk reuses it for the AppsFlyer id.
 */
package com.garsavik.sdk.nsdk;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustPlayStoreSubscription;
import com.adjust.sdk.OnAttributionChangedListener;
import com.applovin.mediation.MaxAd;
import com.garsavik.sdk.config.SdkZytcConfig;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Calls into Adjust for NumOneAdjustSDK, and the Zytc query for Adjust and AppsFlyer ids. */
public class AdjustSdk {
    private static final String TAG = "NSDK_AdjustSdk";
    private static AdjustSdk instance;

    /**
     * One instance per process, made on first use.
     */
    public static AdjustSdk getInstance() {
        if (instance == null) {
            instance = new AdjustSdk();
        }
        return instance;
    }

    public void InitAdjustSdkOnApplication(Activity activity, Context context, String appToken, boolean isSandbox, boolean isVerboseLog, final AdjustListener listener) {
        String environment = isSandbox ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(context, appToken, environment);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                listener.attributionChangedSucceeded(attribution);
            }
        });
        if (isVerboseLog) {
            Log.d(TAG, "Adjust " + appToken + " " + environment);
        }
        Adjust.onCreate(config);
    }

    public void adjustUserEvent(String eventToken) {
        Adjust.trackEvent(new AdjustEvent(eventToken));
    }

    /**
     * revenue is a plain amount in the given currency, such as 1.99 with "USD", not micros as in
     * IapItem.price.
     */
    public void adjustInappPayEvent(String eventToken, double revenue, String currency, String orderId, String packageName) {
        AdjustEvent event = new AdjustEvent(eventToken);
        event.setRevenue(revenue, currency);
        // Adjust drops a second event with the same order id.
        event.setOrderId(orderId);
        event.addCallbackParameter("package_name", packageName);
        Adjust.trackEvent(event);
    }

    /**
     * The values pass through from the store purchase unchanged. purchaseTime is set on the object
     * after it is built, and then the whole subscription goes out in one call.
     */
    public void adjustSubsPayTracking(long price, String currency, String sku, String orderId, String signature, String purchaseToken, long purchaseTime) {
        AdjustPlayStoreSubscription subscription = new AdjustPlayStoreSubscription(price, currency, sku, orderId, signature, purchaseToken);
        subscription.setPurchaseTime(purchaseTime);
        Adjust.trackPlayStoreSubscription(subscription);
    }

    /**
     * The currency is always "USD" because MAX reports revenue in US dollars. Placement can be
     * null, as the interstitial test log shows.
     */
    public void adjustTrackMax(MaxAd maxAd) {
        AdjustAdRevenue adRevenue = new AdjustAdRevenue(AdjustConfig.AD_REVENUE_APPLOVIN_MAX);
        adRevenue.setRevenue(maxAd.getRevenue(), "USD");
        adRevenue.setAdRevenueNetwork(maxAd.getNetworkName());
        adRevenue.setAdRevenueUnit(maxAd.getAdUnitId());
        adRevenue.setAdRevenuePlacement(maxAd.getPlacement());
        Adjust.trackAdRevenue(adRevenue);
    }

    public void StartAdjustQuery(String appId, String packageName, String secret, AdjustIdQueryListener listener) {
        // Reads Adjust's id at the moment of the call, so this must run after Adjust has started.
        StartIdQuery(Adjust.getAdid(), appId, packageName, secret, listener);
    }

    /**
     * Asks the Zytc query server, off the main thread, whether the install with this id is
     * non-organic. The answer comes on the main thread; any error is onFail.
     */
    public void StartIdQuery(final String id, final String appId, final String packageName, final String secret, final AdjustIdQueryListener listener) {
        new Thread() {
            @Override
            public void run() {
                // The default is organic, so any failure below (timeout, error status, bad JSON,
                // missing field) ends in onFail.
                boolean isNonOrganic = false;
                try {
                    // Builds QueryUrl?app_id=…&package_name=…&app_secret=…&id=…, with each value
                    // URL-encoded by the Uri builder.
                    String query = Uri.parse(SdkZytcConfig.QueryUrl).buildUpon()
                            .appendQueryParameter("app_id", appId)
                            .appendQueryParameter("package_name", packageName)
                            .appendQueryParameter("app_secret", secret)
                            .appendQueryParameter("id", id)
                            .build().toString();
                    HttpURLConnection connection = (HttpURLConnection) new URL(query).openConnection();
                    // Five seconds each for connect and read cap how long the thread can block
                    // before it falls back to onFail.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    // getInputStream throws on an error status, and the outer catch turns that
                    // into organic.
                    try (InputStream in = connection.getInputStream()) {
                        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                        // Expects a JSON object such as {"non_organic":true}. A missing key makes
                        // get return null, so getAsBoolean throws and the answer stays organic.
                        isNonOrganic = JsonParser.parseString(body).getAsJsonObject().get("non_organic").getAsBoolean();
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Zytc query failed: " + e);
                }
                final boolean answer = isNonOrganic;
                // Posting to the main looper makes listeners run on the UI thread, in order with
                // the activity's other main-thread work.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (answer) {
                            listener.onSuccess();
                        } else {
                            listener.onFail();
                        }
                    }
                });
            }
        }.start();
    }
}
