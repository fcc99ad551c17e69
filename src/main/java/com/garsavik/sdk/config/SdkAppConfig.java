/*
 * Static app settings. PackageName also seeds SdkZytcConfig.package_name, and the two lists name
 * the products that can be bought.
 */
package com.garsavik.sdk.config;

import java.util.Arrays;
import java.util.List;

/** The game's app settings. The product ids are placeholders that a game replaces with its own. */
public class SdkAppConfig {
    public static String PackageName = "com.skyscraper.property.create";
    public static boolean IsUseIAP = true;
    // Consumables: StartPurchase_Iap buys only ids starting "iap_".
    public static List<String> IAPItemList = Arrays.asList("iap_coins_small", "iap_coins_large");
    // Subscriptions: StartPurchase_Subs buys only ids starting "subs_".
    public static List<String> SubsItemList = Arrays.asList("subs_vip_week");
}
