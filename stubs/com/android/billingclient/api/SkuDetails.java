/* Stand-in for Google Play Billing's SkuDetails: a product of PlayStore's catalogue. */
package com.android.billingclient.api;

import java.util.Locale;

public class SkuDetails {
    private final String sku;
    private final String type;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    SkuDetails(String sku, String type, long priceAmountMicros, String priceCurrencyCode) {
        this.sku = sku;
        this.type = type;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getPrice() {
        // Always a dollar sign with two decimals, whatever the currency code, unlike Play Billing,
        // which returns the price as Play formats it.
        return String.format(Locale.US, "$%.2f", priceAmountMicros / 1e6);
    }

    public String getOriginalPrice() {
        return getPrice();
    }
}
