/*
 * Forwards game analytics to UMeng. Init configures UMeng as a phone app with the key and channel
 * from SdkUMengConfig and keeps the activity. Each Send method then passes its arguments straight
 * to MobclickAgent, using that activity as context.
 */
package com.garsavik.sdk.ainternal;

import android.app.Activity;

import com.garsavik.sdk.config.SdkUMengConfig;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;

/** UMeng analytics for Unity's createu3d_onEvent* calls. */
public class NumOneStatUMengSDK {
    private Activity currActivity;

    public void Init(Activity page) {
        currActivity = page;
        UMConfigure.init(page, SdkUMengConfig.UMeng_AppKey, SdkUMengConfig.UMeng_Channel, UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    public void SendEvent(String event) {
        MobclickAgent.onEvent(currActivity, event);
    }

    public void SendEventParam(String event, String param) {
        MobclickAgent.onEvent(currActivity, event, param);
    }

    public void SendEventValue(String event, int value) {
        // onEventValue takes a map of attributes. An empty one sends only the event and its
        // number, which the bridge test logs as "coins {} 120".
        MobclickAgent.onEventValue(currActivity, event, new HashMap<String, String>(), value);
    }

    public void SendProfileSignIn(String value) {
        MobclickAgent.onProfileSignIn(value);
    }

    public void SendReportError(String value) {
        MobclickAgent.reportError(currActivity, value);
    }
}
