/*
 * The callback handed to AdjustSdk.InitAdjustSdkOnApplication; it runs each time Adjust reports an
 * attribution.
 */
package com.garsavik.sdk.nsdk;

import com.adjust.sdk.AdjustAttribution;

public interface AdjustListener {
    void attributionChangedSucceeded(AdjustAttribution attribution);
}
