/*
 * With AF_Is_Use false the AppsFlyer side does nothing. AF_UId is also the id AfSdk sends to the
 * Zytc query.
 */
package com.garsavik.sdk.config;

/** AppsFlyer settings; the dev key is a placeholder that a game replaces with its own. */
public class SdkAfConfig {
    public static boolean AF_Is_Use = true;
    public static String AF_Dev_Key = "af_dev_key";
    // Set by NumOneAfSDK at start.
    public static String AF_UId = "";
}
