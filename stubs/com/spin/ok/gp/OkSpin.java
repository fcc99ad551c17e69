/* Stand-in for OKSpin's offer wall and interactive ads: a placement is ready once the SDK is started. */
package com.spin.ok.gp;

import android.text.TextUtils;
import android.util.Log;

public class OkSpin {
    private static final String TAG = "OKSpin";
    private static boolean isInit;

    public static void initSDK(String key) {
        Log.d(TAG, "initSDK " + key);
        isInit = true;
    }

    public static boolean isOfferWallReady(String placement) {
        return isInit && !TextUtils.isEmpty(placement);
    }

    public static boolean openOfferWall(String placement) {
        return open("offer wall", isOfferWallReady(placement), placement);
    }

    public static boolean isInteractiveReady(String placement) {
        return isInit && !TextUtils.isEmpty(placement);
    }

    public static boolean openInteractive(String placement) {
        return open("interactive", isInteractiveReady(placement), placement);
    }

    private static boolean open(String what, boolean ready, String placement) {
        Log.d(TAG, (ready ? "open " : "not ready: ") + what + " " + placement);
        return ready;
    }
}
