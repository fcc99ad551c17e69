/*
 * NumOneAdsSDK reads these when it builds each ad object, so changes must come before its Init, or
 * before the first banner show for the banner.
 */
package com.garsavik.sdk.config;

/** AppLovin MAX ad unit ids; placeholders that a game replaces with its own. */
public class SdkMaxConfig {
    public static String Max_Interstitial_UnitId = "max_interstitial_unit";
    public static String Max_Rewarded_UnitId = "max_rewarded_unit";
    public static String Max_Banner_UnitId = "max_banner_unit";
}
