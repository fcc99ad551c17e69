/*
 * Bridges Unity and the billing wrapper IapSDK_zj: calls from Unity pass through to the wrapper,
 * and the wrapper reports back through the callback methods, each of which forwards a message to
 * the Unity object "[IapSDK]". Init puts the instance in the static Instance field, even when IAP
 * is off, then creates and binds the wrapper once through InitIAP. Query and purchase calls return
 * early when SdkAppConfig.IsUseIAP is off, and otherwise need iapSDK to be non-null, which holds
 * only between InitIAP and DisposeIAP. Purchase calls run on the UI thread, and item lists go to
 * Unity as Gson JSON.
 */
package com.garsavik.sdk.ainternal;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.garsavik.sdk.ainternal.iap.IapItem;
import com.garsavik.sdk.ainternal.iap.IapSDK_zj;
import com.garsavik.sdk.config.SdkAppConfig;
import com.unity3d.player.UnityPlayer;

import java.util.List;

public class NumOneIapSDK {
    /**
     * Assigned at the top of Init, before the IAP switch is checked, so it is set even when IAP is
     * disabled.
     */
    public static NumOneIapSDK Instance;
    private String NumOneIapSDKTag = "[NumOneIapSDK]";
    private boolean KZ_isLog = true;
    private Context currActivityContext;
    private Activity unityPlayer;
    private Activity currActivity;
    private Long appStartupTime;
    private Gson gson = null;
    private IapSDK_zj iapSDK = null;
    /**
     * Set to true by the matching query-show callbacks; nothing in this class resets either flag.
     */
    private boolean isGoogleQueryIapShow = false;
    private boolean isGoogleQuerySubsShow = false;

    public static void UnitySendMessage(final String fun, final String param) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPlayer.UnitySendMessage("[IapSDK]", fun, param);
            }
        });
    }

    public void KZLog(String tag, String msg) {
        if (KZ_isLog) {
            Log.d(tag, msg);
        }
    }

    public void Init(Activity page) {
        Instance = this;
        if(!SdkAppConfig.IsUseIAP){
            return;
        }
        appStartupTime = System.currentTimeMillis()*1000;

        currActivity = page;
        currActivityContext = page;
        unityPlayer = page;

        InitIAP();
    }

    public void InitIAP() {
        if(!SdkAppConfig.IsUseIAP){
            return;
        }

        // A second call does nothing while the wrapper exists; after DisposeIAP clears it, this
        // builds a new one.
        if(iapSDK != null) {
            return;
        }

        gson = new Gson();
        iapSDK = new IapSDK_zj();
        // The callback is bound before the wrapper's InitIAP, so callbacks raised during init
        // already reach this object.
        iapSDK.BindCallBack(this);
        iapSDK.InitIAP();
    }
    public boolean IsCanIAP() {
        if(!SdkAppConfig.IsUseIAP){
            return false;
        }

        // With IAP on, iapSDK is dereferenced without a null check, so this throws a
        // NullPointerException before InitIAP or after DisposeIAP; the pass-through calls below
        // have the same precondition.
        return iapSDK.IsCanIAP();
    }
    public void DisposeIAP() {
        if(!SdkAppConfig.IsUseIAP){
            return;
        }
        if(iapSDK != null) {
            iapSDK.DisposeIAP();
            // Clearing the field lets a later InitIAP build a fresh wrapper.
            iapSDK = null;
        }
    }
    ///////////////callback/////////////////
    public void OnGameShippingItem(String itemJsonStr) {
        // A null item is sent to Unity as an empty string.
        if (itemJsonStr == null) {
            itemJsonStr = "";
        }
        UnitySendMessage("OnGameShippingItem", itemJsonStr);
    }
    public void OnUserInAppPaymentResult(int errcode) {
        // The error code goes to Unity as a decimal string, for example 0 becomes "0".
        UnitySendMessage("OnUserInAppPaymentResult", Integer.toString(errcode));
    }

    public void OnUserPaySubscriptionResult(int errcode) {
        UnitySendMessage("OnUserPaySubscriptionResult", Integer.toString(errcode));
    }

    public void OnReceiveShowQueryToIapItems(){
        isGoogleQueryIapShow = true;
        UnitySendMessage("OnReceiveShowQueryToIapItems","");
    }

    public void OnReceiveShowQueryToSubscriptions(){
        isGoogleQuerySubsShow = true;
        UnitySendMessage("OnReceiveShowQueryToSubscriptions","");
    }
    public void OnRefreshValidUserSubscription(String itemJsonStr){
        if (itemJsonStr == null) {
            itemJsonStr = "";
        }
        UnitySendMessage("OnRefreshValidUserSubscription",itemJsonStr);
    }
    public void QueryAllMissPurchasesAsync(){
        if(!SdkAppConfig.IsUseIAP){
            return;
        }
        iapSDK.QueryAllMissPurchasesAsync();
    }

    public void AsyncQueryValidUserSubscription(){
        if(!SdkAppConfig.IsUseIAP){
            return;
        }
        iapSDK.AsyncQueryValidUserSubscription();
    }

    public void UserLogin(){
        if(!SdkAppConfig.IsUseIAP){
            return;
        }
        iapSDK.UserLogin();
    }

    public boolean IsUserLogin(){
        if(!SdkAppConfig.IsUseIAP){
            return false;
        }
        return iapSDK.IsUserLogin();
    }

    public void AsyncQueryIapItems(){
        if(!SdkAppConfig.IsUseIAP){
            return;
        }
        iapSDK.AsyncQueryIapItems();
    }

    public Boolean HasIapItems() {
        if(!SdkAppConfig.IsUseIAP){
            return false;
        }
        return iapSDK.HasIapItems();
    }

    public String GetIapItems_Json() {
        if(!SdkAppConfig.IsUseIAP){
            return null;
        }

        List<IapItem> itemResult = iapSDK.GetIapItems();
        // Both a null list and an empty list give null, so the caller cannot tell the two apart;
        // otherwise the result is a Gson JSON array of the items.
        if (itemResult == null) {
            return null;
        }
        if (itemResult.size() == 0) {
            return null;
        }
        return gson.toJson(itemResult);
    }

    public void UserInAppPayment(final String itemId) {
        if(!SdkAppConfig.IsUseIAP){
            return;
        }
        // The payment runs on the UI thread, and iapSDK is read when the runnable runs, not when
        // this method is called.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iapSDK.UserInAppPayment(itemId);
            }
        });
    }

    public void UserPaySubscription(final String itemId) {
        if(!SdkAppConfig.IsUseIAP){
            return;
        }
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                iapSDK.UserPaySubscription(itemId);
            }
        });
    }
}
