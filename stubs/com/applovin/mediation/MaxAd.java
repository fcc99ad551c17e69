/* Stand-in for a shown AppLovin MAX ad, as its revenue listener gets it. */
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final double revenue;

    public MaxAd(String adUnitId, double revenue) {
        this.adUnitId = adUnitId;
        this.revenue = revenue;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public double getRevenue() {
        return revenue;
    }

    /**
     * Always "AppLovin" here, whereas MAX names the network that served the ad.
     */
    public String getNetworkName() {
        return "AppLovin";
    }

    public String getPlacement() {
        return null;
    }
}
