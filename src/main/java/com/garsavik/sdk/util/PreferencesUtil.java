/*
 * Each call looks up the "NumOneSDK" preferences file again through UnityPlayer.currentActivity,
 * so that field must be set first. A key never written reads as false.
 */
package com.garsavik.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayer;

/** Flags kept across starts, in the running activity's shared preferences. */
public class PreferencesUtil {
    private static SharedPreferences GetPreferences() {
        return UnityPlayer.currentActivity.getSharedPreferences("NumOneSDK", Context.MODE_PRIVATE);
    }

    public static boolean ReadBool(String key) {
        return GetPreferences().getBoolean(key, false);
    }

    public static void WriteBool(String key, boolean value) {
        // apply writes to disk in the background, but a ReadBool right after already sees the new
        // value.
        GetPreferences().edit().putBoolean(key, value).apply();
    }
}
