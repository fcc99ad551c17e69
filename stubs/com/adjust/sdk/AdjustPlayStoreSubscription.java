/* Stand-in for Adjust's Play Store subscription record. */
package com.adjust.sdk;

public class AdjustPlayStoreSubscription {
    final String text;
    long purchaseTime;

    public AdjustPlayStoreSubscription(long price, String currency, String sku, String orderId, String signature, String purchaseToken) {
        text = "price=" + price + " currency=" + currency + " sku=" + sku + " orderId=" + orderId
                + " signature=" + signature + " purchaseToken=" + purchaseToken;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }
}
