/*
 * Static settings for the Zytc query. AdjustSdk reads QueryUrl afresh on every query, so a change
 * at run time, as the tests make, redirects later queries.
 */
package com.garsavik.sdk.config;

/**
 * The Zytc query server, which tells whether an install is non-organic. The ids and the secret are
 * placeholders that a game replaces with its own; the address is the setting zytc.url.
 */
public class SdkZytcConfig {
    public static boolean IsUse = true;
    public static String app_id = "zytc_app_id";
    /**
     * Copied once, when this class initializes; a later change to SdkAppConfig.PackageName does
     * not reach it.
     */
    public static String package_name = SdkAppConfig.PackageName;
    public static String app_sercret = "zytc_app_secret";
    public static String QueryUrl = System.getProperty("zytc.url", "http://127.0.0.1:18090/query");
}
