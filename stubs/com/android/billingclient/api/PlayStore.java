/*
 * Stand-in for the Play Store behind Google Play Billing: its catalogue, and the purchases that the
 * user owns until they are consumed. It answers every purchase unpaid unless a test's own call to
 * setPaying(true) tells it to pay.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlayStore {
    // The products of SdkAppConfig's lists, with their prices in micros.
    static final Map<String, SkuDetails> CATALOGUE = new LinkedHashMap<>();

    static {
        add("iap_coins_small", BillingClient.SkuType.INAPP, 990_000);
        add("iap_coins_large", BillingClient.SkuType.INAPP, 4_990_000);
        add("subs_vip_week", BillingClient.SkuType.SUBS, 2_990_000);
    }

    static final List<Purchase> owned = new ArrayList<>();
    private static boolean paying;
    private static int orders;

    private static void add(String sku, String type, long priceMicros) {
        CATALOGUE.put(sku, new SkuDetails(sku, type, priceMicros, "USD"));
    }

    public static void setPaying(boolean pay) {
        paying = pay;
    }

    /** Forgets what the user owns and stops paying, for a test that starts anew. */
    public static void reset() {
        owned.clear();
        paying = false;
    }

    /** The purchase of a launched billing flow, now owned; null when the user does not pay. */
    static Purchase pay(SkuDetails skuDetails) {
        if (!paying) {
            return null;
        }
        Purchase purchase = new Purchase(skuDetails.getSku(), skuDetails.getType(), String.format("GPA.%04d", ++orders),
                UUID.randomUUID().toString(), UUID.randomUUID().toString());
        owned.add(purchase);
        return purchase;
    }

    static Purchase find(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }
}
