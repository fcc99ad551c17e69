/*
 * Stand-in for Google Play Billing's client, over the store of PlayStore. It logs each call under
 * the tag "Billing" and answers, as the real one does, later on the main looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private static final String TAG = "Billing";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Play Billing's build throws without a purchases listener or enablePendingPurchases. Here
         * the listener may stay null, and enablePendingPurchases does nothing.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode, responseCode == BillingResponseCode.OK ? "" : "response " + responseCode);
    }

    public void startConnection(BillingClientStateListener listener) {
        Log.d(TAG, "startConnection");
        // ready becomes true at once, and none of the calls below check it. After endConnection
        // they still answer OK, where Play Billing answers SERVICE_DISCONNECTED.
        // onBillingServiceDisconnected is never called.
        ready = true;
        mainHandler.post(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)));
    }

    public void endConnection() {
        Log.d(TAG, "endConnection");
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skusList) {
            SkuDetails skuDetails = PlayStore.CATALOGUE.get(sku);
            if (skuDetails != null && skuDetails.getType().equals(params.skuType)) {
                found.add(skuDetails);
            }
        }
        Log.d(TAG, "querySkuDetailsAsync " + params.skuType + " " + params.skusList + ": " + found.size() + " found");
        mainHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), found));
    }

    /**
     * Unlike Play Billing, no purchase screen is shown: PlayStore's paying flag settles the flow
     * at once. When paying is off, the answer is USER_CANCELED with a null list.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase purchase = PlayStore.pay(params.skuDetails);
        Log.d(TAG, "launchBillingFlow " + params.skuDetails.getSku() + (purchase == null ? ": not paid" : ": paid " + purchase.getOrderId()));
        mainHandler.post(() -> {
            if (purchase == null) {
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            } else {
                purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase));
            }
        });
        return result(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        boolean consumed = PlayStore.owned.remove(PlayStore.find(params.purchaseToken));
        Log.d(TAG, "consumeAsync " + params.purchaseToken + (consumed ? "" : ": not owned"));
        mainHandler.post(() -> listener.onConsumeResponse(result(consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = PlayStore.find(params.purchaseToken);
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        Log.d(TAG, "acknowledgePurchase " + params.purchaseToken + (purchase != null ? "" : ": not owned"));
        mainHandler.post(() -> listener.onAcknowledgePurchaseResponse(result(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED)));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : PlayStore.owned) {
            if (purchase.skuType.equals(skuType)) {
                found.add(purchase);
            }
        }
        Log.d(TAG, "queryPurchasesAsync " + skuType + ": " + found.size() + " owned");
        mainHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK), found));
    }
}
