/*
 * Static switches for Adjust, AppsFlyer and Unity logging.
 */
package com.garsavik.sdk.config;

public class SdkLogConfig {
    public static boolean UseAdjustLog = true;
    public static boolean UseAFLog = true;
    public static boolean UseUnityLog = true;
}
