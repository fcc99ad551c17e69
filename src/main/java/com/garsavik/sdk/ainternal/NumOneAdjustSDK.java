/*
 * Forwards purchase and ad-revenue tracking to an Adjust wrapper and tells the Unity side when the
 * install is found to be non-organic. Init stores the activity and runs Adjust_Start, which
 * restores the saved non-organic flag, registers an attribution listener, and may start an id
 * query that can also mark the user non-organic. Every public entry point returns at once when the
 * Adjust config switch is off. Marking non-organic saves the flag to preferences and to AppState,
 * then the send step notifies Unity at most once, guarded by AppState.IsYjOnNoWithTheWind, which
 * the AppsFlyer class also reads and sets.
 */
package com.garsavik.sdk.ainternal;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.AdjustAttribution;
import com.applovin.mediation.MaxAd;
import com.garsavik.sdk.config.SdkAdjustConfig;
import com.garsavik.sdk.config.SdkAppConfig;
import com.garsavik.sdk.config.SdkLogConfig;
import com.garsavik.sdk.config.SdkZytcConfig;
import com.garsavik.sdk.nsdk.AdjustIdQueryListener;
import com.garsavik.sdk.nsdk.AdjustListener;
import com.garsavik.sdk.nsdk.AdjustSdk;
import com.garsavik.sdk.state.AppState;
import com.garsavik.sdk.util.PreferencesUtil;
import com.unity3d.player.UnityPlayer;

public class NumOneAdjustSDK {	
	private Activity currActivity;
	private Context currAtivityContext;
	/**
	 * Copied from the config once, when the object is built, so later changes to
	 * SdkLogConfig.UseAdjustLog have no effect on this instance; the same holds for Adjust_is_use.
	 */
	private boolean KZ_isLog = SdkLogConfig.UseAdjustLog;
	private String Adjust_LOG_TAG = "NSDK_Adjust_LOG_TAG";
	private Activity unityPlayer;
	private boolean Adjust_is_use = SdkAdjustConfig.Adjust_Is_Use;

	/**
	 * Number of micro units in one currency unit, used to turn micro prices into plain amounts.
	 */
	private final double microUnitConversion = 1e6;

	/**
	 * Posts to the UI thread of UnityPlayer.currentActivity, so it can be called from any thread,
	 * but the message reaches the "[Channel]" object later, not before this method returns.
	 */
	public static void UnitySendMessage(final String fun, final String param) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UnityPlayer.UnitySendMessage("[Channel]", fun, param);
			}
		});
	}

	public void KZLog(String tag, String msg) {
		if (KZ_isLog) {
			Log.d(tag, msg);
		}
	}

	/**
	 * Init is the only place the activity fields are assigned, so it must run before Adjust_Start
	 * uses currActivity.
	 */
	public void Init(Activity page) {
		if(!Adjust_is_use){
			return;
		}
		currActivity = page;
		currAtivityContext = page;
		unityPlayer = page;
		Adjust_Start();
	}

	// subscription purchase tracking, price given in micro units
	public void AdjustSubsPayTracking(long priceMicros, String currencyCode, String productId, String orderId, String signature, String token, long DateTime){
		if(!Adjust_is_use){
			return;
		}
		// The price goes on in micros, as the long price of a Play Store subscription takes it, so 4.99 keeps its fraction.
		AdjustSdk.getInstance().adjustSubsPayTracking(priceMicros,currencyCode,productId,orderId,signature,token,DateTime);
	}
	// in-app purchase event, price given in micro units
	public void AdjustInAppPayEvent(double priceMicros, String currencyCode, String orderId){
		if(!Adjust_is_use){
			return;
		}
		// For example, priceMicros 4990000 becomes 4.99. The current time in milliseconds is
		// appended to orderId, so two calls with the same orderId still send different ids.
		AdjustSdk.getInstance().adjustInappPayEvent(SdkAdjustConfig.Adjust_IAPToken, priceMicros/microUnitConversion,currencyCode, orderId+System.currentTimeMillis(), SdkAppConfig.PackageName);
	}
	public void AdjustUserEvent(String userDat){
		if(!Adjust_is_use){
			return;
		}
		AdjustSdk.getInstance().adjustUserEvent(userDat);
	}
	public void AdjustTrackMaxEvent(MaxAd maxAd) {
		if(!Adjust_is_use){
			return;
		}
		AdjustSdk.getInstance().adjustTrackMax(maxAd);
	}
	/**
	 * Sent after every attribution callback, whether the network turned out organic or not.
	 */
	private void OnInstallAttributionEnd() {
		UnitySendMessage("OnInstallAttributionEnd","");
	}

	private void Adjust_Start() {
		if(!Adjust_is_use){
			return;
		}
		// Restores the flag saved by OnAdjustStatus_Non_organic, so a user marked earlier starts
		// as non-organic in both this object and AppState.
		AppState.IsNonOrganicUser = Adjust_isNon_organic = PreferencesUtil.ReadBool("Adjust_isNon_organic");
		AdjustSdk.getInstance().InitAdjustSdkOnApplication(currActivity,currAtivityContext, SdkAdjustConfig.Adjust_AppToken, false,false, new AdjustListener() {
			@Override
			public void attributionChangedSucceeded(AdjustAttribution attribution) {
				// When not yet marked, any non-empty network other than "organic" in any letter
				// case marks the user (for example "Organic" lowercases to "organic" and does
				// not); when already marked, the mark runs again so the Unity message can still go
				// out.
				if(!Adjust_isNon_organic){
					KZLog(Adjust_LOG_TAG, "Attribution: " + attribution.toString());
					if (!TextUtils.isEmpty(attribution.network)) {
						KZLog(Adjust_LOG_TAG, "adjust_onAttributionChanged: "+ attribution.network);
						String strlow = attribution.network.toLowerCase();
						if (!TextUtils.isEmpty(strlow) && !TextUtils.equals(strlow, "organic")) {
							OnAdjustStatus_Non_organic();
						}
					}
				}else {
					OnAdjustStatus_Non_organic();
				}
				OnInstallAttributionEnd();
			}
		});

		// The query starts only for users not yet marked and only when the Zytc config is on;
		// success marks the user non-organic and failure changes nothing.
		if(!Adjust_isNon_organic && SdkZytcConfig.IsUse){
			AdjustSdk.getInstance().StartAdjustQuery(SdkZytcConfig.app_id
					,SdkZytcConfig.package_name
					,SdkZytcConfig.app_sercret
					,new AdjustIdQueryListener() {
						@Override
						public void onSuccess() {
							OnAdjustStatus_Non_organic();
						}
						@Override
						public void onFail() {

						}
					});
		}
	}

	public boolean Adjust_isNon_organic = false;
	/**
	 * Can run many times; each call rewrites the saved flag and tries to send again, and the send
	 * step stops repeats.
	 */
	public void OnAdjustStatus_Non_organic(){
		if(!Adjust_is_use){
			return;
		}
		Adjust_isNon_organic = true;
		AppState.IsNonOrganicUser = true;
		PreferencesUtil.WriteBool("Adjust_isNon_organic",true);
		SendAdjustStatus_Non_organic();
	}
	
	public void SendAdjustStatus_Non_organic(){
		if(!Adjust_is_use){
			return;
		}

		// Nothing is sent before the game main flag is set, and this class does not retry; the
		// method is public and can be called again once AppState.IsGameMain is true.
		if(!AppState.IsGameMain){
			return;
		}

		// Because this flag lives in AppState and the AppsFlyer class checks it too, once either
		// class has sent OnNoWithTheWind neither sends it again.
		if(AppState.IsYjOnNoWithTheWind){
			return;
		}

		if(Adjust_isNon_organic) {
			UnitySendMessage("OnNoWithTheWind", "");
			AppState.IsYjOnNoWithTheWind = true;
		}
	}
	
}
