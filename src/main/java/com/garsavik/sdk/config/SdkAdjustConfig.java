/*
 * Static Adjust settings read at start. With Adjust_Is_Use false no Adjust call is made, as the
 * switched-off test checks.
 */
package com.garsavik.sdk.config;

/** Adjust settings; the tokens are placeholders that a game replaces with its own. */
public class SdkAdjustConfig {
    public static boolean Adjust_Is_Use = true;
    public static String Adjust_AppToken = "adjust_app_token";
    public static String Adjust_IAPToken = "adjust_iap_token";
}
