/*
 * Read once, by OKInSpinMgr.InitOKInSpin.
 */
package com.garsavik.sdk.config;

/** OKSpin settings; the key is a placeholder that a game replaces with its own. */
public class SdkOKSpinConfig {
    public static String OKSpin_Key = "okspin_app_key";
}
