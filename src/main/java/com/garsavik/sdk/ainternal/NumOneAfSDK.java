/*
 * Starts the AppsFlyer library, logs events to it, and relays non-organic attribution to Unity.
 * Init records a start time, stores the activity, runs AF_Start and, when the Zytc config is on,
 * starts a separate AfSdk. AF_Start restores the saved non-organic flag, registers the conversion
 * listener, initializes and starts AppsFlyer, and stores the AppsFlyer UID in SdkAfConfig. The
 * non-organic path matches the Adjust class: save the flag, set AppState, then send
 * OnNoWithTheWind once, also logging a timed event.
 */
package com.garsavik.sdk.ainternal;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.garsavik.sdk.config.SdkAfConfig;
import com.garsavik.sdk.config.SdkLogConfig;
import com.garsavik.sdk.config.SdkZytcConfig;
import com.garsavik.sdk.nsdk.AfSdk;
import com.garsavik.sdk.state.AppState;
import com.garsavik.sdk.util.PreferencesUtil;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class NumOneAfSDK {
	private Activity currActivity;
	private Context currAtivityContext;
	private boolean KZ_isLog = SdkLogConfig.UseAFLog;
	private String AF_LOG_TAG = "NSDK_AppsFlyer_LOG_TAG";
	private Activity unityPlayer;
	private boolean AF_is_use = SdkAfConfig.AF_Is_Use;
	/**
	 * Stays null until Init runs with AppsFlyer on; AF_GetCurrTime unboxes it, so calling that
	 * method or AF_TrackTimeEvent before Init throws a NullPointerException.
	 */
	private Long appStartupTime;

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
	
	public void Init(Activity page) {
		if(!AF_is_use){
			return;
		}

		// Milliseconds times 1000, so the value is on a microsecond scale with only millisecond
		// precision.
		appStartupTime = System.currentTimeMillis()*1000;

		currActivity = page;
		currAtivityContext = page;
		unityPlayer = page;
		AF_Start();
		
		//use Zytc
		if(SdkZytcConfig.IsUse){
			// A new AfSdk is built on each Init call and not kept in a field.
			AfSdk zytcSdk = new AfSdk();
			zytcSdk.Init(page);
		}

	}
	// time passed since Init, as a string
	public String AF_GetCurrTime(){
		if(!AF_is_use){
			return "";
		}
		// The result is in microseconds; for example, 2.5 seconds after Init gives 2500 ms times
		// 1000, that is "2500000".
		return Long.toString(System.currentTimeMillis()*1000 - appStartupTime);
	}

	public void AF_TrackEvent(final String eventID){
		if(!AF_is_use){
			return;
		}
		// No event values are sent; success or failure is only logged.
		AppsFlyerLib.getInstance().logEvent(currActivity, eventID, null, new AppsFlyerRequestListener() {
			@Override
			public void onSuccess() {
				KZLog(AF_LOG_TAG, "AF_TrackEvent onSuccess:logEvent:" +eventID);
			}
			@Override
			public void onError(int i, String s) {
				KZLog(AF_LOG_TAG, " AF_TrackEvent onError:logEvent:" +eventID+" : "+s);
			}
		});
	}
	public void AF_TrackTimeEvent(final String eventID){
		if(!AF_is_use){
			return;
		}
		// The time is read once, so the logged value matches the one sent as pass_time.
		String time = AF_GetCurrTime();
		String pass = "pass_time";
		Map<String, Object> eventValues = new HashMap<String, Object>();
		eventValues.put(pass,time);
		AppsFlyerLib.getInstance().logEvent(currActivity, eventID, eventValues, new AppsFlyerRequestListener() {
			@Override
			public void onSuccess() {
				KZLog(AF_LOG_TAG, "AF_TrackEvent onSuccess:logEvent:" +eventID+" "+pass+" "+time);
			}
			@Override
			public void onError(int i, String s) {
				KZLog(AF_LOG_TAG, " AF_TrackEvent onError:logEvent:" +eventID+" "+pass+" "+time+" :"+s);
			}
		});
	}
	
	/**
	 * Takes no arguments and sends the same fixed purchase values on every call.
	 */
	public void AF_IAPTrackEvent(){
		if(!AF_is_use){
			return;
		}
		Map<String, Object> eventValues = new HashMap<String, Object>();
		eventValues.put("af_rating_value", 123);
		eventValues.put("af_content_type","Shirt");
		eventValues.put("af_content_id","123456");
		eventValues.put("af_currency","USD");
		AppsFlyerLib.getInstance().logEvent(currActivity,
											 "af_purchase",
												eventValues);
	}
	private void AF_Start() {
		if(!AF_is_use){
			return;
		}
		//init value
		AppState.IsNonOrganicUser = AF_isNon_organic = PreferencesUtil.ReadBool("AF_isNon_organic");

		// The listener must exist before init, which registers it together with the dev key.
		AppsFlyerConversionListener conversionDataListener =  new AppsFlyerConversionListener() {
			@Override
			public void onAppOpenAttribution(Map<String, String> attributionData) {
				// attributionData contains the deep-linking attribution information
				for (String attrName : attributionData.keySet()) {
					KZLog(AF_LOG_TAG, "attribute: " + attrName + " = " + attributionData.get(attrName));
				}
			}
			@Override
			public void onAttributionFailure(String errorMessage) {
				KZLog(AF_LOG_TAG, "error onAttributionFailure : " + errorMessage);
			}
			@Override
			public void onConversionDataFail(String errorMessage) {
				KZLog(AF_LOG_TAG, "error getting conversion data: " + errorMessage);
			}
			@Override
			public void onConversionDataSuccess(Map<String, Object> conversionData) {
				// For users not yet marked, every key is logged and the user is marked when
				// af_status is exactly "Non-organic", a case-sensitive match.
				if(!AF_isNon_organic){
					for (String attrName : conversionData.keySet()) {
						KZLog(AF_LOG_TAG, "attribute: " + attrName + " = " + conversionData.get(attrName));
						if (attrName.equals("af_status") && conversionData.get(attrName).equals("Non-organic")) {
							// send onNonOrganic Message
							OnAFStatus_Non_organic();
						}
					}
				}else{
					// send onNonOrganic Message
					OnAFStatus_Non_organic();
				}
			}
		};

		// init has to come before start, which uses the same dev key; the start result is ignored.
		AppsFlyerLib.getInstance().init(SdkAfConfig.AF_Dev_Key, conversionDataListener, currActivity);
		AppsFlyerLib.getInstance().start(currActivity,SdkAfConfig.AF_Dev_Key, new AppsFlyerRequestListener() {
			@Override
			public void onSuccess() {
			}
			@Override
			public void onError(int i, @NonNull String s) {
			}
		});

		// Read right after start and stored in a static config field, where other code can reach
		// it.
		SdkAfConfig.AF_UId = AppsFlyerLib.getInstance().getAppsFlyerUID(currActivity);
	}

	public boolean AF_isNon_organic = false;

	/**
	 * Can run many times; each call rewrites the saved flag and tries to send again, and the send
	 * step stops repeats.
	 */
	public void OnAFStatus_Non_organic(){
		if(!AF_is_use){
			return;
		}
		AF_isNon_organic = true;
		AppState.IsNonOrganicUser = true;
		PreferencesUtil.WriteBool("AF_isNon_organic",true);
		SendAFStatus_Non_organic();
	}

	public void SendAFStatus_Non_organic(){
		if(!AF_is_use){
			return;
		}

		// Nothing is sent before AppState.IsGameMain is true, and this class does not retry; the
		// method is public and can be called again later.
		if(!AppState.IsGameMain){
			return;
		}

		// This guard is shared with the Adjust class through AppState, so OnNoWithTheWind goes to
		// Unity only once, whichever class sends it first.
		if(AppState.IsYjOnNoWithTheWind){
			return;
		}

		if(AF_isNon_organic) {
			UnitySendMessage("OnNoWithTheWind", "");
			// Logs the time since Init as pass_time together with the message.
			AF_TrackTimeEvent("af_online_open_paypal");
			AppState.IsYjOnNoWithTheWind = true;
		}
	}

}
