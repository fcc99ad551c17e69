/*
 * Wraps the Google Play Billing client for the game: it connects, loads product details for the
 * configured in-app and subscription SKUs, launches purchase flows, then consumes or acknowledges
 * completed purchases and reports each outcome to the bound NumOneIapSDK receiver. The expected
 * order is BindCallBack, then InitIAP, which creates the main-thread handler and copies the SKU
 * lists from SdkAppConfig, then UserLogin. A successful connection starts both detail queries and
 * a sweep of owned purchases. Purchases arrive either from the client's update listener or from
 * the owned-purchase queries. Both paths end in ConsumeIapItem for consumables and in the
 * acknowledgement handlers for subscriptions, which share subsValid_purchaseItems.
 */
package com.garsavik.sdk.ainternal.iap;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.garsavik.sdk.ainternal.NumOneIapSDK;
import com.garsavik.sdk.config.SdkAppConfig;
import com.skyscraper.property.create.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class IapSDK_zj {

    private String IapSDK_zj_Tag = "[IapSDK_zj]";
    /**
     * Gates every KZLog call; set it to false to silence all debug output from this class.
     */
    private boolean KZ_isLog = true;
    /**
     * Writes a debug line under the given tag, but only while KZ_isLog is true.
     */
    public void KZLog(@NonNull String type,@NonNull String log) {
        if(KZ_isLog)Log.d(type, log);
    }

    /**
     * Set to true only by an OK onBillingSetupFinished and cleared again on disconnect.
     * IsUserLogin also requires IsUseIAP and a non-null client before it reports a connection.
     */
    private boolean isUserLogin;
    /**
     * Blocks a second startConnection while one is still pending; both the setup-finished and the
     * disconnect callbacks clear it.
     */
    private boolean isConnectioning;
    private Gson gson;
    /**
     * Receives every payment, shipping, catalogue and subscription result. It must be bound before
     * any billing result arrives, because every result path calls into it.
     */
    private NumOneIapSDK gIapSDK;
    /**
     * Item id of the flow launched last. The starters set it, only log lines read it, and it is
     * reset to null after each purchase update.
     */
    private String currItemId;

    /**
     * Main-looper handler used for the delayed reconnect; its creation also marks one-time setup
     * as done.
     */
    private Handler mainHandler;

    /**
     * SKU ids copied from SdkAppConfig. It stays null when the config list is null or empty, and
     * the matching detail query then returns without asking the store.
     */
    private List<String> iap_uSkuList;
    private List<String> subs_uSkuList;
    /**
     * Detail lists returned by the store. Once non-empty they are never queried again, and
     * FindSkuDetailItem and the purchase starters search them.
     */
    private List<SkuDetails> googleIap_SkuDetailsList;
    private List<SkuDetails> googleSubs_SkuDetailsList;
    private BillingClient billingClient;

    /**
     * Counts disconnects since the last OK setup; it decides between an immediate and a delayed
     * reconnect.
     */
    private int reconnectionNumber;
    private boolean isGoogleQueryIapShow;

    /**
     * Catalogue exposed to the game. The in-app and the subscription query both append to this one
     * list, so it holds both SKU types.
     */
    private List<IapItem> iapItems;
    private boolean isGoogleQuerySubsShow;
    /**
     * Purchased, acknowledged subscriptions gathered from every path. A purchase is added only if
     * the list does not already contain it, and nothing in this class removes entries.
     */
    private final List<Purchase> subsValid_purchaseItems = new ArrayList<>();

    public IapSDK_zj(){

    }

    /**
     * Stores the result receiver; it has to be in place before UserLogin, whose connection
     * immediately triggers queries that report back to it.
     */
    public void BindCallBack(NumOneIapSDK iapSDK){
        gIapSDK=iapSDK;
    }

    /**
     * Does nothing when IAP is disabled in SdkAppConfig. Otherwise it creates the Gson instance
     * used for logs and for the JSON handed to the game, then runs the one-time setup.
     */
    public void InitIAP(){

        if(!SdkAppConfig.IsUseIAP){
            return;
        }

        gson = new Gson();
        Init_GooglePlayBilling();
    }

    private void Init_GooglePlayBilling(){

        // A non-null handler means setup already ran, so a repeated InitIAP call keeps the first
        // SKU lists.
        if (mainHandler != null) {
            return;
        }

        mainHandler = new Handler(Looper.getMainLooper());

        // An empty config list is treated like null, so the field stays null rather than holding a
        // list with no SKUs to query.
        final List<String> iapList = SdkAppConfig.IAPItemList;
        if (iapList != null && iapList.size() > 0) {
            iap_uSkuList = iapList;
        }
        final List<String> subsList = SdkAppConfig.SubsItemList;
        if (subsList != null && subsList.size() > 0) {
            subs_uSkuList = subsList;
        }

        // Connection state starts out cleared; nothing is connected until UserLogin runs.
        isUserLogin = false;
    }

    /**
     * Builds the client lazily, then starts a connection unless one already succeeded. The
     * connection path also returns while an earlier attempt is still pending.
     */
    public void UserLogin()
    {
        if(billingClient==null){
            Init_BillingClient();
        }
        if(IsUserLogin()){
            return;
        }

        Init_ClientBillingConnection();
    }

    public boolean IsUserLogin()
    {
        // All three must hold: IAP enabled, the last setup returned OK, and the client still
        // exists, since DisposeIAP nulls it.
        if (SdkAppConfig.IsUseIAP && isUserLogin && billingClient != null) {
            return true;
        }

        return false;
    }

    private void Init_BillingClient(){

        // Only one client is ever built until DisposeIAP clears the field.
        if (billingClient != null)
        {
            return;
        }

        // Every update from a launched flow goes to OnHandleAllPurchase. Pending purchases are
        // enabled, so an update can carry states other than PURCHASED, and the handler skips
        // those.
        billingClient = BillingClient.newBuilder(UnityPlayerActivity.SUPActivity)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
                        OnHandleAllPurchase(billingResult, purchases);
                    }
                })
                .enablePendingPurchases()
                .build();

    }

    private void Init_ClientBillingConnection(){

        if(billingClient == null){
            Init_BillingClient();
        }

        // Returns early both when already connected and when an attempt is in flight, so
        // overlapping UserLogin calls start only one connection.
        if (IsUserLogin()) {
            return;
        }
        if(isConnectioning){
            return;
        }

        // The login flag is cleared before starting, so the entry points stay disabled until the
        // setup callback reports OK.
        isUserLogin = false;
        isConnectioning = true;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                isConnectioning=false;
                // On OK the retry counter resets and three async requests start: the in-app
                // catalogue and the subscription catalogue, each skipped if already loaded, and a
                // sweep of owned purchases that may still need consuming or acknowledging.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    KZLog(IapSDK_zj_Tag, "Init_ClientBillingConnection: onBillingSetupFinished " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                    isUserLogin = true;
                    reconnectionNumber=0;
                    AsyncQueryGoogleIap_SkuDetails();
                    AsyncQueryGoogleSubs_SkuDetails();
                    Internal_AsyncQueryMiss_GooglePurchases();
                }else{
                    KZLog(IapSDK_zj_Tag, "Init_ClientBillingConnection: onBillingSetupFinished " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                isConnectioning = false;
                KZLog(IapSDK_zj_Tag, "Init_ClientBillingConnection: onBillingServiceDisconnected");
                isUserLogin = false;
                // The counter is only reset by a later OK setup, so it keeps growing across
                // repeated drops.
                reconnectionNumber++;

                // Example: disconnects one to three reconnect at once; the fourth and every later
                // one waits 25000 ms on the main looper; an OK setup sets the count back to 0.
                if(reconnectionNumber<=3){
                    Init_ClientBillingConnection();
                }else{
                    //每25S恢复连接一次
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Init_ClientBillingConnection();
                        }
                    }, 25000);
                }
            }
        });
    }

    /**
     * Handles the result of a launched flow. A non-OK code or an empty list reports -1 to both
     * payment callbacks. Otherwise it reports 1 to both, sorts each PURCHASED entry into consume
     * or acknowledge, and republishes the subscription list.
     */
    private void OnHandleAllPurchase(@NonNull BillingResult result, @Nullable List<Purchase> purchaseList) {

        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseList != null && purchaseList.size() > 0) {
            boolean isConsumable;
            KZLog(IapSDK_zj_Tag, "OnHandleAllPurchase: success to startPayment please wait for the listener to send items " + currItemId + " " + result.getDebugMessage());
            // Both callbacks get the same value whichever kind of item was bought, because the
            // update itself is not split by type here.
            gIapSDK.OnUserInAppPaymentResult(1);
            gIapSDK.OnUserPaySubscriptionResult(1);

            KZLog( IapSDK_zj_Tag,"OnHandleAllPurchase: find UnconsumedItem: " + purchaseList.size() + " item");
            for (Purchase p : purchaseList) {
                KZLog( IapSDK_zj_Tag,"OnHandleAllPurchase: find UnconsumedItem: " + p.getOrderId() + " and consumeIt");
                // Pending and other non-PURCHASED states are only logged and left untouched, so
                // they are picked up by a later update or sweep.
                if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    isConsumable = false;
                    // A purchase counts as consumable only when its SKUs are found in the in-app
                    // details. Example: SKUs [iap_a, x] with only iap_a cached set true, then x
                    // sets it back to false and stops the loop, so the purchase is acknowledged
                    // instead. A single unknown SKU leaves it false.
                    for(String sku: p.getSkus()) {
                        SkuDetails skuDetails= FindSkuDetailItem(BillingClient.SkuType.INAPP,sku);
                        if (null != skuDetails) {
                            isConsumable = true;
                        } else {
                            if (isConsumable) {
                                KZLog(IapSDK_zj_Tag, "OnHandleAllPurchase: Purchase cannot contain a mixture of consumable and non-consumable items: " + p.getSkus().toString());
                                // a mixed purchase is handled as non-consumable
                                isConsumable = false;
                                break;
                            }
                        }
                    }

                    // Consuming frees the in-app item to be bought again; ConsumeIapItem ships the
                    // goods only after the store confirms.
                    if(isConsumable){
                        final ConsumeParams consumeParams = ConsumeParams.newBuilder()
                                .setPurchaseToken(p.getPurchaseToken())
                                .build();
                        final ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(@NonNull BillingResult billingResult,
                                                          @NonNull String outToken) {
                                ConsumeIapItem(billingResult,outToken,p);
                            }
                        };
                        billingClient.consumeAsync(consumeParams, consumeListener);
                    }else {
                        // Non-consumables, subscriptions included, are acknowledged once. Ones
                        // already acknowledged go straight into the valid subscription list.
                        if(!p.isAcknowledged()){
                            KZLog(IapSDK_zj_Tag, "OnHandleAllPurchase: Subs AcknowledgePurchase Start");
                            final AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(p.getPurchaseToken()).build();
                            AcknowledgePurchaseResponseListener acknowledgedPurchase = new AcknowledgePurchaseResponseListener() {
                                @Override
                                public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                                    onSubsAcknowledged(p, billingResult);
                                }
                            };
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgedPurchase);
                        }else{
                            // The contains check keeps repeated updates for the same purchase from
                            // adding duplicates.
                            if(!subsValid_purchaseItems.contains(p)){
                                subsValid_purchaseItems.add(p);
                            }
                        }
                    }
                }
            }

            // Runs after every successful update, even when everything was consumed. The game
            // therefore gets the accumulated list whenever it holds at least one purchase.
            RefreshValidUserSubscription(subsValid_purchaseItems);

        } else {
            KZLog(IapSDK_zj_Tag, "UserInAppPayment OnHandleAllPurchase: fail to startPayment with " + result.getResponseCode() + " " + result.getDebugMessage() + " " + currItemId);
            gIapSDK.OnUserInAppPaymentResult(-1);
            gIapSDK.OnUserPaySubscriptionResult(-1);
        }

        // Cleared on both outcomes so that a stale id is never logged against the next update.
        currItemId=null;

    }

    /**
     * Fetches in-app product details at most once successfully. It is skipped when not connected,
     * when the list is already loaded, or when no SKUs are configured. On an OK, non-empty answer
     * it caches the list, appends one IapItem per product and notifies the game. A failure is only
     * logged and leaves the list null, so a later call can retry.
     */
    private void AsyncQueryGoogleIap_SkuDetails(){

        if(!IsUserLogin()){
            return;
        }

        if (googleIap_SkuDetailsList != null && googleIap_SkuDetailsList.size() > 0) {
            return;
        }

        if (iap_uSkuList == null || iap_uSkuList.size() <= 0) {
            return;
        }

        // Query Async the SKU details
        final SkuDetailsParams.Builder iapBuilder = SkuDetailsParams.newBuilder();
        iapBuilder.setSkusList(iap_uSkuList).setType(BillingClient.SkuType.INAPP);
        final SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> outSkuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && outSkuDetailsList != null && outSkuDetailsList.size() > 0) {
                    // The cached list doubles as the 'already loaded' flag checked at the top of
                    // this method.
                    googleIap_SkuDetailsList = outSkuDetailsList;

                    if(iapItems==null){
                        iapItems =new ArrayList<IapItem>();
                    }

                    for (SkuDetails skuDetails: googleIap_SkuDetailsList){
                        IapItem iapItem=new IapItem();
                        iapItem.itemId=skuDetails.getSku();
                        iapItem.itemType=skuDetails.getType();
                        // Price in micro-units, for example 990000 for a price of 0.99;
                        // formattedPrice is the store's display string including the currency.
                        iapItem.price= skuDetails.getPriceAmountMicros();
                        iapItem.currency=skuDetails.getPriceCurrencyCode();
                        iapItem.formattedPrice=skuDetails.getPrice();
                        iapItem.formattedOriginalPrice=skuDetails.getOriginalPrice();
                        iapItem.methodItemMap=null;
                        iapItems.add(iapItem);
                    }

                    // These log lines serialize the requested ids, the raw details and the whole
                    // merged catalogue with Gson.
                    KZLog( IapSDK_zj_Tag,"AsyncQueryGoogleIap_SkuDetails: Async Query ShopItems1: " + gson.toJson(iap_uSkuList)+ " " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                    KZLog( IapSDK_zj_Tag,"AsyncQueryGoogleIap_SkuDetails: Async Query ShopItems2: " + gson.toJson(googleIap_SkuDetailsList)+ " " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                    KZLog( IapSDK_zj_Tag,"AsyncQueryGoogleIap_SkuDetails: Async Query ShopItems3: " + gson.toJson(iapItems)+ " " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                    isGoogleQueryIapShow=true;
                    gIapSDK.OnReceiveShowQueryToIapItems();
                } else {
                    KZLog( IapSDK_zj_Tag,"AsyncQueryGoogleIap_SkuDetails: Async Query ShopItems: null:" + gson.toJson(iap_uSkuList)+ " " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                }
            }
        };

        billingClient.querySkuDetailsAsync(iapBuilder.build(), skuDetailsResponseListener);
        return;
    }
    /**
     * Same flow as the in-app query, but for SUBS SKUs: it caches googleSubs_SkuDetailsList,
     * appends to the same iapItems list and notifies through OnReceiveShowQueryToSubscriptions.
     */
    private void AsyncQueryGoogleSubs_SkuDetails(){
        if(!IsUserLogin()){
            return;
        }

        if (googleSubs_SkuDetailsList != null && googleSubs_SkuDetailsList.size() > 0) {
            return;
        }

        if (subs_uSkuList == null || subs_uSkuList.size() <= 0) {
            return;
        }

        // Query Async the SKU details
        final SkuDetailsParams.Builder subsBuilder = SkuDetailsParams.newBuilder();
        subsBuilder.setSkusList(subs_uSkuList).setType(BillingClient.SkuType.SUBS);
        final SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> outSkuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && outSkuDetailsList != null && outSkuDetailsList.size() > 0) {

                    // Caching here also makes FindSkuDetailItem able to resolve subscription SKUs
                    // for the acknowledgement tracking.
                    googleSubs_SkuDetailsList = outSkuDetailsList;

                    if(iapItems==null){
                        iapItems =new ArrayList<IapItem>();
                    }

                    for (SkuDetails skuDetails: googleSubs_SkuDetailsList){
                        IapItem iapItem=new IapItem();
                        iapItem.itemId=skuDetails.getSku();
                        iapItem.itemType=skuDetails.getType();
                        iapItem.price= skuDetails.getPriceAmountMicros();
                        iapItem.currency=skuDetails.getPriceCurrencyCode();
                        iapItem.formattedPrice=skuDetails.getPrice();
                        iapItem.formattedOriginalPrice=skuDetails.getOriginalPrice();
                        iapItem.methodItemMap=null;
                        iapItems.add(iapItem);
                    }

                    KZLog( IapSDK_zj_Tag,"AsyncQueryGoogleSubs_SkuDetails: Async Query ShopItems1: " + gson.toJson(subs_uSkuList)+ " " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                    KZLog( IapSDK_zj_Tag,"AsyncQueryGoogleSubs_SkuDetails: Async Query ShopItems2: " + gson.toJson(googleSubs_SkuDetailsList)+ " " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                    KZLog( IapSDK_zj_Tag,"AsyncQueryGoogleSubs_SkuDetails: Async Query ShopItems3: " + gson.toJson(iapItems)+ " " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                    isGoogleQuerySubsShow=true;
                    gIapSDK.OnReceiveShowQueryToSubscriptions();
                } else {
                    KZLog( IapSDK_zj_Tag,"AsyncQueryGoogleSubs_SkuDetails: Async Query ShopItems: null:" + gson.toJson(subs_uSkuList)+ " " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                }
            }
        };

        billingClient.querySkuDetailsAsync(subsBuilder.build(), skuDetailsResponseListener);
        return;

    }
    
    /**
     * Returns the shared live list, or null until a catalogue answer has arrived.
     */
    public List<IapItem> GetIapItems(){
        return iapItems;
    }
    /**
     * True once either catalogue query added an item; always false while IAP is disabled.
     */
    public Boolean HasIapItems(){
        if(!SdkAppConfig.IsUseIAP){
            return false;
        }

        if (iapItems != null && iapItems.size() > 0) {
            return true;
        }

        return false;
    }
    /**
     * Purchasing is possible only while connected and after at least one catalogue has loaded.
     */
    public boolean IsCanIAP(){
        if(!IsUserLogin()){
            return false;
        }
        if (!HasIapItems())
        {
            return false;
        }

        return true;
    }

    /**
     * Delivers a consumed in-app purchase. For each SKU it sends one shipping JSON to the game
     * and, when the SKU's details are cached, reports price micros, currency and order id through
     * noAdjustSDK. Example: a purchase of iap_coins yields a JSON object with itemId iap_coins and
     * count 1. The purchase quantity is logged but not used for the count.
     */
    private void ConsumeIapItem(@NonNull BillingResult result,@NonNull String outToken ,@Nullable Purchase p){
        // A failed consume ships nothing. The purchase stays owned and is returned again by the
        // next owned-purchase sweep.
        if (result.getResponseCode() ==  BillingClient.BillingResponseCode.OK && p != null) {
            int quantity = p.getQuantity();
            for(String sku: p.getSkus()){
                String orderID=p.getOrderId();

                KZLog( IapSDK_zj_Tag,"ConsumeIapItem: Consume IapItem: " + sku + " " + orderID + " " + quantity);

                IapShippingItem shippingItem = new IapShippingItem();
                shippingItem.itemId = sku;
                shippingItem.count = 1;
                gIapSDK.OnGameShippingItem(gson.toJson(shippingItem));

                SkuDetails skuDetails = FindSkuDetailItem(BillingClient.SkuType.INAPP, sku);
                if (null != skuDetails) {
                    UnityPlayerActivity.SUPActivity.noAdjustSDK.AdjustInAppPayEvent(skuDetails.getPriceAmountMicros(),skuDetails.getPriceCurrencyCode(),orderID);
                }
            }

        } else {
            KZLog( IapSDK_zj_Tag,"UserInAppPayment ConsumeIapItem: fail to ConsumeIapItem with " + result.getResponseCode() + " " + result.getDebugMessage() + " " + currItemId);
        }
    }
    /**
     * Routes by SKU type: the INAPP constant goes to the in-app starter, and any other value goes
     * to the subscription starter.
     */
    private void StartPurchase(String _skuType,String _itemId){
        if(_skuType == BillingClient.SkuType.INAPP){
            StartPurchase_Iap(_itemId);
        }else{
            StartPurchase_Subs(_itemId);
        }
    }
    /**
     * Opens the purchase UI for a cached in-app product. The id must start with iap_ and match a
     * cached SKU exactly; otherwise the known SKUs are logged and -1 is reported. A launch result
     * other than OK also reports -1, while a successful launch waits for OnHandleAllPurchase.
     */
    private void StartPurchase_Iap(String _itemId){
        SkuDetails skuDetails = null;
        // Example: iap_gold matches only if the store returned a SKU named exactly iap_gold; gold
        // is rejected before any search.
        if (googleIap_SkuDetailsList != null && googleIap_SkuDetailsList.size() > 0 && _itemId.startsWith("iap_")) {
            for (SkuDetails detil : googleIap_SkuDetailsList) {

                String sku = detil.getSku();
                if (sku != null && sku.equals(_itemId)) {
                    skuDetails = detil;
                    break;
                }

            }
        }

        // On a miss, logging every cached SKU shows which ids the store actually returned.
        if (skuDetails == null) {
            if (googleIap_SkuDetailsList != null && googleIap_SkuDetailsList.size() > 0) {
                for (SkuDetails detil : googleIap_SkuDetailsList) {

                    String sku = detil.getSku();
                    KZLog(IapSDK_zj_Tag,"StartPurchase_Iap: debug data googleIap_SkuDetailsList: " + sku);

                }
            }
            else{
                KZLog(IapSDK_zj_Tag,"StartPurchase_Iap: debug data googleIap_SkuDetailsList is null");
            }
        }

        if (skuDetails != null) {

            final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();

            try {
                KZLog( IapSDK_zj_Tag,"StartPurchase_Iap: launchBillingFlow1:  " + _itemId);
                // Recorded before launching so that the later update's log lines can name the
                // item.
                currItemId=_itemId;

                BillingResult  result=billingClient.launchBillingFlow(UnityPlayerActivity.SUPActivity, billingFlowParams);
                KZLog( IapSDK_zj_Tag,"StartPurchase_Iap: launchBillingFlow2:  " + _itemId + " " + result.getResponseCode() + " " + result.getDebugMessage());
                if ( result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    KZLog( IapSDK_zj_Tag,"StartPurchase_Iap: fail to startPayment:  " +  result.getResponseCode() + " " + result.getDebugMessage());
                    gIapSDK.OnUserInAppPaymentResult(-1);
                }

            } catch (Exception e) {
                // An exception is only logged; no result callback is sent in this case.
                KZLog( IapSDK_zj_Tag,"StartPurchase_Iap: Exception to startPayment");
                e.printStackTrace();
            }
        } else {
            KZLog( IapSDK_zj_Tag,"StartPurchase_Iap: fail to startPayment with This item cannot be found: " + _itemId);
            gIapSDK.OnUserInAppPaymentResult(-1);
        }
    }
    /**
     * Mirrors StartPurchase_Iap for subscriptions. The id must start with subs_ and match a cached
     * subscription SKU. Lookup and launch failures are reported through
     * OnUserInAppPaymentResult(-1).
     */
    private void StartPurchase_Subs(String _itemId){
        SkuDetails skuDetails = null;
        if (googleSubs_SkuDetailsList != null && googleSubs_SkuDetailsList.size() > 0 && _itemId.startsWith("subs_")) {
            for (SkuDetails detil : googleSubs_SkuDetailsList) {
                String sku = detil.getSku();
                if (sku != null && sku.equals(_itemId)) {
                    skuDetails = detil;
                    break;
                }
            }
        }

        if (skuDetails == null) {
            if (googleSubs_SkuDetailsList != null && googleSubs_SkuDetailsList.size() > 0) {
                for (SkuDetails detil : googleSubs_SkuDetailsList) {
                    String sku = detil.getSku();
                    KZLog(IapSDK_zj_Tag,"StartPurchase_Subs: debug data googleSubs_SkuDetailsList: " + sku);
                }
            }
            else{
                KZLog(IapSDK_zj_Tag,"StartPurchase_Subs: debug data googleSubs_SkuDetailsList is null");
            }
        }

        if (skuDetails != null) {
            final BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();

            try {
                KZLog( IapSDK_zj_Tag,"StartPurchase_Subs: launchBillingFlow1:  " + _itemId);
                currItemId=_itemId;

                BillingResult  result=billingClient.launchBillingFlow(UnityPlayerActivity.SUPActivity, billingFlowParams);
                KZLog( IapSDK_zj_Tag,"StartPurchase_Subs: launchBillingFlow2:  " + _itemId + " " +result.getResponseCode() + " " + result.getDebugMessage());
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    KZLog( IapSDK_zj_Tag,"StartPurchase_Subs: fail to startPayment:  " +  result.getResponseCode() + " " + result.getDebugMessage());
                    gIapSDK.OnUserInAppPaymentResult(-1);
                }

            } catch (Exception e) {
                KZLog( IapSDK_zj_Tag,"StartPurchase_Subs: Exception to startPayment");
                e.printStackTrace();
            }
        } else {
            KZLog( IapSDK_zj_Tag,"StartPurchase_Subs: fail to startPayment with This item cannot be found:  " + _itemId);
            gIapSDK.OnUserInAppPaymentResult(-1);
        }
    }

    /**
     * Public in-app entry point. It returns silently, with no result callback, when not connected
     * or when no catalogue has loaded.
     */
    public void UserInAppPayment(String _itemId){

        if(!IsUserLogin()){
            return;
        }
        if(!HasIapItems()){
            return;
        }

        KZLog( IapSDK_zj_Tag,"UserInAppPayment: " + _itemId);

        StartPurchase(BillingClient.SkuType.INAPP,_itemId);

    }

    /**
     * Public subscription entry point, with the same silent early returns; any loaded catalogue,
     * even in-app only, lets it proceed to the lookup.
     */
    public void UserPaySubscription(String _itemId){
        if(!IsUserLogin()){
            return;
        }
        if(!HasIapItems()){
            return;
        }

        KZLog( IapSDK_zj_Tag,"UserPaySubscription: " + _itemId);

        StartPurchase(BillingClient.SkuType.SUBS,_itemId);

    }

    /**
     * Flattens the purchases into one IpSubscriptionItem per SKU, with itemId and productId both
     * holding the SKU. It sends the JSON array to the game only when at least one item results.
     * Example: purchases with SKUs [subs_a] and [subs_b, subs_c] produce three items.
     */
    private  void RefreshValidUserSubscription(List<Purchase> _subsValid_purchaseItems){

        if(_subsValid_purchaseItems!=null || _subsValid_purchaseItems.size()>0 ){

            List<IpSubscriptionItem> itemList = new ArrayList();

            for (Purchase p : _subsValid_purchaseItems) {
                for (String sku : p.getSkus()) {
                    IpSubscriptionItem item=new IpSubscriptionItem();
                    item.itemId=sku;
                    item.productId=sku;
                    itemList .add(item);
                }
            }
            String queryToSubsJson = null;
            if(itemList .size()>0){
                queryToSubsJson= gson.toJson(itemList );
                gIapSDK.OnRefreshValidUserSubscription(queryToSubsJson);
            }
            // Logs null when nothing was sent to the game.
            KZLog( IapSDK_zj_Tag,"RefreshValidUserSubscription: " + queryToSubsJson);
        }
    }

    /**
     * Retry hook for the catalogue. Once any item is loaded it returns, so both queries run only
     * while iapItems is still empty, and each query also skips itself if its own list is already
     * cached.
     */
    public void AsyncQueryIapItems(){
        if (!IsUserLogin()){
            return;
        }

        if (HasIapItems()){
            return;
        }

        AsyncQueryGoogleIap_SkuDetails();
        AsyncQueryGoogleSubs_SkuDetails();
    }
    /**
     * Re-reads the owned subscriptions and passes an OK, non-empty answer to
     * OnQueryGooglePurchases_Subs, which acknowledges new ones and republishes the valid list. An
     * empty answer sends nothing to the game.
     */
    public void AsyncQueryValidUserSubscription(){

        if(!IsUserLogin()){
            return;
        }

        // Besides the login flag, the client itself must report a live connection before it is
        // queried.
        if(billingClient==null || !billingClient.isReady()){
            return;
        }

        final PurchasesResponseListener subsListener=new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                                                 @NonNull List<Purchase> list) {
                // An empty list is logged together with the response code, so 'no subscriptions'
                // and 'query failed' both end here.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
                    OnQueryGooglePurchases_Subs(billingResult, list);
                }else{
                    KZLog( IapSDK_zj_Tag,"AsyncQueryValidUserSubscription: SkuType.SUBS:" +  billingResult.getResponseCode() + " " +  billingResult.getDebugMessage());
                }
            }
        };

        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, subsListener);
    }

    /**
     * Public sweep for purchases that were paid but not yet consumed or acknowledged. It runs only
     * when connected and after a catalogue has loaded.
     */
    public void QueryAllMissPurchasesAsync(){
        if (!IsUserLogin()){
            return;
        }

        if (!HasIapItems())
        {
           return;
        }

        Internal_AsyncQueryMiss_GooglePurchases();


    }

    /**
     * Issues two independent owned-purchase queries, INAPP then SUBS. Their answers are handled by
     * separate listeners and need not arrive in that order.
     */
    private void Internal_AsyncQueryMiss_GooglePurchases(){
        if (!IsUserLogin()){
            return;
        }
        if(billingClient==null || !billingClient.isReady()){
            return;
        }


        final PurchasesResponseListener inAppListener=new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                                                 @NonNull List<Purchase> list) {
                // Only an OK, non-empty answer is processed; anything else is only logged.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {
                    OnQueryGooglePurchases_Iap(billingResult, list);
                }else {
                    KZLog( IapSDK_zj_Tag,"Internal_AsyncQueryMiss_GooglePurchases SkuType.INAPP: " +  billingResult.getResponseCode() + " " +  billingResult.getDebugMessage());
                }
            }
        };
        final PurchasesResponseListener subsListener=new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                                                 @NonNull List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {

                    OnQueryGooglePurchases_Subs(billingResult, list);
                }
                else {
                    KZLog( IapSDK_zj_Tag,"Internal_AsyncQueryMiss_GooglePurchases SkuType.SUBS: " +  billingResult.getResponseCode() + " " +  billingResult.getDebugMessage());
                }
            }
        };

        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, inAppListener);
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,subsListener);
    }

    /**
     * Consumes every PURCHASED in-app entry returned, without the catalogue check that
     * OnHandleAllPurchase makes, and ships each one through ConsumeIapItem. Unlike the flow path,
     * it sends no payment-result callback.
     */
    private void OnQueryGooglePurchases_Iap(BillingResult billingResult, List<Purchase> list){
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {

            KZLog(IapSDK_zj_Tag, "OnQueryGooglePurchases_Iap: success to startPayment please wait for the listener to send items " + billingResult.getDebugMessage());

            KZLog( IapSDK_zj_Tag,"OnQueryGooglePurchases_Iap: find UnconsumedItem: " + list.size() + " item");
            for (Purchase p : list) {
                KZLog( IapSDK_zj_Tag,"OnQueryGooglePurchases_Iap: find UnconsumedItem: " + p.getOrderId() + " and consumeIt");
                if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    final ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(p.getPurchaseToken())
                            .build();
                    final ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(@NonNull BillingResult billingResult,
                                                      @NonNull String outToken) {
                            ConsumeIapItem(billingResult,outToken,p);
                        }
                    };
                    billingClient.consumeAsync(consumeParams, consumeListener);
                }
            }
        } else {
            KZLog(IapSDK_zj_Tag, "UserInAppPayment OnQueryGooglePurchases_Iap: fail to startPayment with " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        }
    }
    /**
     * Acknowledges owned subscriptions that still need it and records the ones already
     * acknowledged, then republishes the accumulated list. Newly acknowledged ones are added later
     * by onSubsAcknowledgedFromQuery.
     */
    private void OnQueryGooglePurchases_Subs(BillingResult billingResult, List<Purchase> list){
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null && list.size() > 0) {

            KZLog(IapSDK_zj_Tag,"OnQueryGooglePurchases_Subs: success to startPayment please wait for the listener to send items " + billingResult.getDebugMessage());
            KZLog( IapSDK_zj_Tag,"OnQueryGooglePurchases_Subs: find UnconsumedItem: " + list.size() + " item");
            for (Purchase p : list) {
                KZLog( IapSDK_zj_Tag,"OnQueryGooglePurchases_Subs: find UnconsumedItem: " + p.getOrderId() + " and consumeIt");
                // Pending subscriptions are skipped and neither acknowledged nor listed.
                if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    if (!p.isAcknowledged()) {
                        KZLog(IapSDK_zj_Tag, "OnHandleAllPurchase: Subs AcknowledgePurchase Start");
                        final AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(p.getPurchaseToken()).build();
                        AcknowledgePurchaseResponseListener acknowledgedListener = new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                                onSubsAcknowledgedFromQuery(p, billingResult);
                            }
                        };
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgedListener);
                    } else {
                        if(!subsValid_purchaseItems.contains(p)){
                            subsValid_purchaseItems.add(p);
                        }
                    }
                }
            }//subs end

            RefreshValidUserSubscription(subsValid_purchaseItems);

        } else {
            KZLog(IapSDK_zj_Tag, "UserInAppPayment OnQueryGooglePurchases_Subs: fail to startPayment with " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
        }

    }

    /**
     * After a successful acknowledgement from the purchase-flow path, it adds the purchase once
     * and republishes only when the purchase was new. It then reports each SKU with cached
     * subscription details to noAdjustSDK, passing price, currency, order id, signature, token and
     * purchase time. A failed acknowledgement does nothing, so the purchase comes back
     * unacknowledged in the next subscription query.
     */
    private void onSubsAcknowledged(Purchase purchase,@NonNull BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchase != null ) {
            KZLog(IapSDK_zj_Tag, "OnHandleAllPurchase: Subs AcknowledgePurchase Complete");

            if(!subsValid_purchaseItems.contains(purchase)){
                subsValid_purchaseItems.add(purchase);
                RefreshValidUserSubscription(subsValid_purchaseItems);
            }

            for (String sku : purchase.getSkus()) {
                // A SKU without cached subscription details is skipped, so tracking depends on the
                // subscription catalogue having loaded first.
                SkuDetails skuDetails = FindSkuDetailItem(BillingClient.SkuType.SUBS, sku);
                if (null != skuDetails) {
                    UnityPlayerActivity.SUPActivity.noAdjustSDK.AdjustSubsPayTracking(skuDetails.getPriceAmountMicros(), skuDetails.getPriceCurrencyCode(), sku, purchase.getOrderId(), purchase.getSignature(), purchase.getPurchaseToken(), purchase.getPurchaseTime());
                }
            }
        }
    }
    /**
     * Same steps as onSubsAcknowledged, reached from the owned-subscription query path instead of
     * a launched flow.
     */
    private void onSubsAcknowledgedFromQuery(Purchase purchase,@NonNull BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchase != null) {
            KZLog(IapSDK_zj_Tag, "OnHandleAllPurchase: Subs AcknowledgePurchase Complete");

            if(!subsValid_purchaseItems.contains(purchase)){
                subsValid_purchaseItems.add(purchase);
                RefreshValidUserSubscription(subsValid_purchaseItems);
            }

            for (String sku : purchase.getSkus()) {
                SkuDetails skuDetails = FindSkuDetailItem(BillingClient.SkuType.SUBS, sku);
                if (null != skuDetails) {
                    UnityPlayerActivity.SUPActivity.noAdjustSDK.AdjustSubsPayTracking(skuDetails.getPriceAmountMicros(), skuDetails.getPriceCurrencyCode(), sku, purchase.getOrderId(), purchase.getSignature(), purchase.getPurchaseToken(), purchase.getPurchaseTime());
                }
            }
        }
    }

    /**
     * Linear search of the cached list for the given type. It returns null for an unknown type, an
     * empty or unloaded list, or no exact SKU match. Example: (INAPP, iap_a) asked before the
     * in-app query finished returns null, so OnHandleAllPurchase treats the purchase as
     * non-consumable and ConsumeIapItem skips tracking.
     */
    private SkuDetails FindSkuDetailItem(String _skuType, String _skuId) {
        SkuDetails skuDetails = null;

        List<SkuDetails> _skuDetailsList = null;
        if (_skuType == BillingClient.SkuType.INAPP) {
            _skuDetailsList = googleIap_SkuDetailsList;
        } else if (_skuType == BillingClient.SkuType.SUBS) {
            _skuDetailsList = googleSubs_SkuDetailsList;
        }

        if (_skuDetailsList != null && _skuDetailsList.size() > 0) {
            for (SkuDetails detil : _skuDetailsList) {
                String sku = detil.getSku();
                if (sku != null && sku.equals(_skuId)) {
                    skuDetails = detil;
                    break;
                }
            }
        }

        return skuDetails;
    }

    /**
     * No-op when IAP is disabled; otherwise it closes the billing connection.
     */
    public void DisposeIAP() {

        if(!SdkAppConfig.IsUseIAP){
            return;
        }

        Dispose_GooglePlayBilling();
    }

    private void Dispose_GooglePlayBilling() {

        if (billingClient == null) {
            return ;
        }

        // Nulling the field makes IsUserLogin return false, and Init_BillingClient builds a new
        // client on the next UserLogin.
        billingClient.endConnection();
        billingClient = null;
    }
}
