/* Stand-in for the AppLovin MAX SDK's start. */
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

public class AppLovinSdk {
    /**
     * A new object each call here, unlike the SDK's shared instance.
     */
    public static AppLovinSdk getInstance(Context context) {
        return new AppLovinSdk();
    }

    public void initializeSdk() {
        Log.d("AppLovin", "initializeSdk");
    }
}
