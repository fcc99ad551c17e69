/*
 * Init starts the shared Zytc query with the stored AppsFlyer id and the Zytc settings. Only a
 * non-organic answer acts, by calling the running activity's noAfSDK; a fail answer is ignored.
 */
package com.garsavik.sdk.nsdk;

import android.app.Activity;

import com.garsavik.sdk.config.SdkAfConfig;
import com.garsavik.sdk.config.SdkZytcConfig;
import com.skyscraper.property.create.UnityPlayerActivity;

/** The Zytc query for the AppsFlyer id: a non-organic install marks the user through NumOneAfSDK. */
public class AfSdk {
    public void Init(Activity activity) {
        AdjustSdk.getInstance().StartIdQuery(SdkAfConfig.AF_UId, SdkZytcConfig.app_id, SdkZytcConfig.package_name, SdkZytcConfig.app_sercret, new AdjustIdQueryListener() {
            @Override
            public void onSuccess() {
                UnityPlayerActivity.SUPActivity.noAfSDK.OnAFStatus_Non_organic();
            }

            @Override
            public void onFail() {
            }
        });
    }
}
