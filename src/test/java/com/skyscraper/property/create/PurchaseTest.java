/*
 * Drives the game's NumOneIapSDK through sign-in, purchase, subscription, restore and dispose
 * against the stubbed Play Store. Each test checks two things: the UnitySendMessage lines the game
 * received, and the calls the billing and Adjust stubs logged. Every test starts the activity
 * through StartedGame, whose @Before resets PlayStore so that nothing is owned and no flow is
 * paid. A test that wants a purchase to go through turns on PlayStore.setPaying(true) first.
 * Answers are posted to the main looper, so each call that should take effect is followed by
 * settle() before anything is asserted.
 */
package com.skyscraper.property.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetailsParams;
import com.garsavik.sdk.ainternal.NumOneIapSDK;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PurchaseTest extends StartedGame {
    /**
     * Expected game messages: PAID follows a paid flow, UNPAID follows an unpaid or refused one,
     * and SHIPPED_SMALL is the delivery of one iap_coins_small.
     */
    private static final String PAID = "[IapSDK].OnUserInAppPaymentResult(1)";
    private static final String UNPAID = "[IapSDK].OnUserInAppPaymentResult(-1)";
    private static final String SHIPPED_SMALL = "[IapSDK].OnGameShippingItem({\"itemId\":\"iap_coins_small\",\"count\":1})";

    /**
     * Settles after UserLogin so that the billing connection and both catalogue queries have
     * answered before a test buys.
     */
    private static NumOneIapSDK signedIn() {
        startGame();
        NumOneIapSDK.Instance.UserLogin();
        settle();
        return NumOneIapSDK.Instance;
    }

    /**
     * Before sign-in the SDK holds no catalogue and cannot buy. After sign-in the three store
     * products come back as JSON with prices in micros, so 990000 is shown as $0.99, and the third
     * item is the subscription.
     */
    @Test
    public void signingInQueriesTheCatalogue() {
        startGame();
        NumOneIapSDK iap = NumOneIapSDK.Instance;
        assertFalse(iap.IsUserLogin());
        assertFalse(iap.IsCanIAP());
        assertNull(iap.GetIapItems_Json());

        iap.UserLogin();
        settle();

        assertTrue(iap.IsUserLogin() && iap.HasIapItems() && iap.IsCanIAP());
        assertTrue(unity().contains("[IapSDK].OnReceiveShowQueryToIapItems()"));
        assertTrue(unity().contains("[IapSDK].OnReceiveShowQueryToSubscriptions()"));
        JsonArray items = JsonParser.parseString(iap.GetIapItems_Json()).getAsJsonArray();
        assertEquals(3, items.size());
        JsonObject small = items.get(0).getAsJsonObject();
        assertEquals("iap_coins_small", small.get("itemId").getAsString());
        assertEquals("inapp", small.get("itemType").getAsString());
        assertEquals(990000, small.get("price").getAsLong());
        assertEquals("USD", small.get("currency").getAsString());
        assertEquals("$0.99", small.get("formattedPrice").getAsString());
        assertEquals("$0.99", small.get("formattedOriginalPrice").getAsString());
        assertEquals("subs", items.get(2).getAsJsonObject().get("itemType").getAsString());
    }

    /**
     * Buying before UserLogin must neither answer the game nor touch billing, even with the store
     * paying, so nothing is logged under "Billing".
     */
    @Test
    public void nothingIsBoughtBeforeSigningIn() {
        startGame();
        PlayStore.setPaying(true);
        NumOneIapSDK.Instance.UserInAppPayment("iap_coins_small");
        settle();
        assertTrue(unity().stream().noneMatch(message -> message.startsWith("[IapSDK].OnUserInAppPaymentResult")));
        assertTrue(logs("Billing").isEmpty());
    }

    /**
     * The first try, with paying still off, must answer UNPAID and ship nothing.
     */
    @Test
    public void aConsumableIsBoughtConsumedShippedAndTracked() {
        NumOneIapSDK iap = signedIn();
        iap.UserInAppPayment("iap_coins_small");
        settle();
        assertTrue(unity().contains(UNPAID));
        assertFalse(unity().contains(SHIPPED_SMALL));

        // Once paid, the item must ship exactly once and be consumed, so nothing inapp stays
        // owned. Revenue is tracked as 0.99 from 990000 micros. The order id is matched as GPA.
        // plus digits because PlayStore.reset does not reset its order counter.
        PlayStore.setPaying(true);
        iap.UserInAppPayment("iap_coins_small");
        settle();

        assertTrue(unity().contains(PAID));
        assertEquals(1, Collections.frequency(unity(), SHIPPED_SMALL));
        assertTrue(owned(BillingClient.SkuType.INAPP).isEmpty());
        String tracked = logs("Adjust").stream().filter(line -> line.startsWith("trackEvent adjust_iap_token")).findFirst().get();
        assertTrue(tracked, tracked.matches("trackEvent adjust_iap_token revenue=0\\.99 currency=USD orderId=GPA\\.\\d+ callback=\\{package_name=com.skyscraper.property.create}"));
    }

    /**
     * The three calls are a subscription id bought as an in-app item, an unknown in-app id, and an
     * in-app id bought as a subscription. Even with paying on, all three must answer UNPAID and
     * none may reach launchBillingFlow.
     */
    @Test
    public void onlyCatalogueIdsWithTheirPrefixAreBought() {
        NumOneIapSDK iap = signedIn();
        PlayStore.setPaying(true);
        iap.UserInAppPayment("subs_vip_week");
        iap.UserInAppPayment("iap_unknown");
        iap.UserPaySubscription("iap_coins_small");
        settle();
        assertFalse(unity().contains(PAID));
        assertEquals(3, Collections.frequency(unity(), UNPAID));
        assertTrue(logs("Billing").stream().noneMatch(line -> line.startsWith("launchBillingFlow")));
    }

    /**
     * A paid subscription is acknowledged, not consumed, so it stays in owned(SUBS). Its orderId,
     * signature, token and time must reappear in Adjust's subscription log, with the price in
     * micros (2990000).
     */
    @Test
    public void aSubscriptionIsAcknowledgedNotConsumedAndTracked() {
        NumOneIapSDK iap = signedIn();
        PlayStore.setPaying(true);
        iap.UserPaySubscription("subs_vip_week");
        settle();

        assertTrue(unity().contains("[IapSDK].OnUserPaySubscriptionResult(1)"));
        assertTrue(unity().contains("[IapSDK].OnRefreshValidUserSubscription([{\"itemId\":\"subs_vip_week\",\"productId\":\"subs_vip_week\"}])"));
        Purchase subscription = owned(BillingClient.SkuType.SUBS).get(0);
        assertTrue(subscription.isAcknowledged());
        assertTrue(logs("Adjust").contains("trackPlayStoreSubscription price=2990000 currency=USD sku=subs_vip_week orderId=" + subscription.getOrderId()
                + " signature=" + subscription.getSignature() + " purchaseToken=" + subscription.getPurchaseToken()
                + " purchaseTime=" + subscription.getPurchaseTime()));
    }

    /**
     * storeSells plants a paid purchase the game never saw. Sign-in must ship it once.
     * QueryAllMissPurchasesAsync must ship a second planted one and leave nothing inapp owned.
     * AsyncQueryValidUserSubscription must report a planted subscription.
     */
    @Test
    public void unconsumedPurchasesAndSubscriptionsAreRestored() {
        startGame();
        storeSells("iap_coins_small", BillingClient.SkuType.INAPP);
        NumOneIapSDK iap = NumOneIapSDK.Instance;
        iap.UserLogin();
        settle();
        assertEquals(1, Collections.frequency(unity(), SHIPPED_SMALL));

        storeSells("iap_coins_small", BillingClient.SkuType.INAPP);
        iap.QueryAllMissPurchasesAsync();
        settle();
        assertEquals(2, Collections.frequency(unity(), SHIPPED_SMALL));
        assertTrue(owned(BillingClient.SkuType.INAPP).isEmpty());

        storeSells("subs_vip_week", BillingClient.SkuType.SUBS);
        iap.AsyncQueryValidUserSubscription();
        settle();
        assertTrue(unity().contains("[IapSDK].OnRefreshValidUserSubscription([{\"itemId\":\"subs_vip_week\",\"productId\":\"subs_vip_week\"}])"));
    }

    /**
     * After DisposeIAP and InitIAP the user is signed out again. The next UserLogin opens a second
     * connection, so startConnection appears twice.
     */
    @Test
    public void disposingEndsTheConnectionAndInitSignsInAnew() {
        NumOneIapSDK iap = signedIn();
        iap.DisposeIAP();
        assertTrue(logs("Billing").contains("endConnection"));

        iap.InitIAP();
        assertFalse(iap.IsUserLogin());
        iap.UserLogin();
        settle();
        assertTrue(iap.IsUserLogin() && iap.IsCanIAP());
        assertEquals(2, Collections.frequency(logs("Billing"), "startConnection"));
    }

    /** The store holds a paid purchase of sku that the game has not handled yet. */
    private static void storeSells(String sku, String skuType) {
        // A separate client with an empty listener, so the purchase lands in the store's owned
        // list but never reaches the game's own listener.
        BillingClient client = BillingClient.newBuilder(UnityPlayerActivity.SUPActivity).setListener((result, purchases) -> { }).build();
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(sku)).setType(skuType).build(),
                (result, details) -> {
                    // The flow needs details.get(0), so it runs inside the details answer. Paying
                    // is on only for this flow, so the test's later purchases stay unpaid unless
                    // the test pays itself.
                    PlayStore.setPaying(true);
                    client.launchBillingFlow(UnityPlayerActivity.SUPActivity, BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
                    PlayStore.setPaying(false);
                });
        // The details answer is posted, so the purchase is actually made only while this runs.
        settle();
    }

    /**
     * Uses a client of its own to read what the store still holds of one type. The answer is
     * posted, so the list fills only during settle().
     */
    private static List<Purchase> owned(String skuType) {
        List<Purchase> owned = new ArrayList<>();
        BillingClient.newBuilder(UnityPlayerActivity.SUPActivity).build().queryPurchasesAsync(skuType, (result, purchases) -> owned.addAll(purchases));
        settle();
        return owned;
    }
}
