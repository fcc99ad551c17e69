/*
 * Stand-in for the AppsFlyer SDK (attribution): it logs what it is given under the tag "AppsFlyer"
 * and, after start, answers the conversion data with af_status from the system property
 * appsflyer.status ("Organic" when unset).
 */
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * New for each process here, whereas AppsFlyer keeps its id for the install.
     */
    private final String uid = UUID.randomUUID().toString();
    private AppsFlyerConversionListener conversionListener;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        Log.d(TAG, "init " + devKey);
        conversionListener = listener;
        return this;
    }

    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        Log.d(TAG, "start " + devKey);
        Map<String, Object> conversionData = new HashMap<>();
        // Only af_status is sent here, read from a JVM system property, while the real conversion
        // data comes from AppsFlyer's servers with many more fields.
        conversionData.put("af_status", System.getProperty("appsflyer.status", "Organic"));
        mainHandler.post(() -> {
            listener.onSuccess();
            if (conversionListener != null) {
                conversionListener.onConversionDataSuccess(conversionData);
            }
        });
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        logEvent(context, eventName, eventValues, null);
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, AppsFlyerRequestListener listener) {
        Log.d(TAG, "logEvent " + eventName + " " + eventValues);
        if (listener != null) {
            mainHandler.post(listener::onSuccess);
        }
    }

    public String getAppsFlyerUID(Context context) {
        return uid;
    }
}
