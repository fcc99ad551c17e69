/*
 * NumOneStatUMengSDK.Init passes both values to UMConfigure.init.
 */
package com.garsavik.sdk.config;

/** UMeng settings; the key is a placeholder that a game replaces with its own. */
public class SdkUMengConfig {
    public static String UMeng_AppKey = "umeng_app_key";
    public static String UMeng_Channel = "GooglePlay";
}
