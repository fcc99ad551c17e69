/* Stand-in for Google Play Billing's Purchase: one that PlayStore holds for the user. */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

public class Purchase {
    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    final String skuType;
    private final String sku;
    private final String orderId;
    private final String purchaseToken;
    private final String signature;
    private final long purchaseTime = System.currentTimeMillis();
    boolean acknowledged;

    Purchase(String sku, String skuType, String orderId, String purchaseToken, String signature) {
        this.sku = sku;
        this.skuType = skuType;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.signature = signature;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(sku));
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSignature() {
        return signature;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    /**
     * Always PURCHASED here; Play Billing can also report PENDING.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    /**
     * Always 1 here; Play Billing allows multi-quantity purchases.
     */
    public int getQuantity() {
        return 1;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
