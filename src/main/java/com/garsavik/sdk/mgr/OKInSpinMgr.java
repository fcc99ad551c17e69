/*
 * A singleton, made on first use, that passes calls through to OKSpin. InitOKInSpin must run
 * before the placement calls, which return OKSpin's answers unchanged.
 */
package com.garsavik.sdk.mgr;

import com.garsavik.sdk.config.SdkOKSpinConfig;
import com.spin.ok.gp.OkSpin;

/** OKSpin's offer wall (JFQ_) and interactive ad (JL_), by placement key. */
public class OKInSpinMgr {
    private static OKInSpinMgr instance;

    /**
     * Made on the first call and kept for the life of the process.
     */
    public static OKInSpinMgr Instance() {
        if (instance == null) {
            instance = new OKInSpinMgr();
        }
        return instance;
    }

    public void InitOKInSpin() {
        OkSpin.initSDK(SdkOKSpinConfig.OKSpin_Key);
    }

    public boolean JFQ_IsOfferWallReady(String placementKey) {
        return OkSpin.isOfferWallReady(placementKey);
    }

    public boolean JFQ_OpenOfferWall(String placementKey) {
        return OkSpin.openOfferWall(placementKey);
    }

    public boolean JL_IsInteractiveReady(String placementKey) {
        return OkSpin.isInteractiveReady(placementKey);
    }

    public boolean JL_OpenInteractive(String placementKey) {
        return OkSpin.openInteractive(placementKey);
    }
}
