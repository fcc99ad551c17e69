/* Stand-in for Adjust's attribution answer. */
package com.adjust.sdk;

public class AdjustAttribution {
    public String network;

    @Override
    public String toString() {
        return "network:" + network;
    }
}
