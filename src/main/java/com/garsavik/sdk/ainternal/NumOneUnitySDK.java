package com.garsavik.sdk.ainternal;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.garsavik.sdk.config.SdkLogConfig;
import com.garsavik.sdk.mgr.OKInSpinMgr;
import com.garsavik.sdk.state.AppState;
import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public class NumOneUnitySDK {
    private String androidId;
    private Context currAtivityContext;
    private Activity unityPlayer;
    private String googleAdId;

    private Activity currActivity;

    public static NumOneUnitySDK Instance;

    private boolean KZ_isLog = SdkLogConfig.UseUnityLog;
    private String U3D_Unity_LOG_TAG = "NSDK_U3D_Unity_LOG_TAG";

    private NumOneStatUMengSDK noStatUMengSDK;
    private NumOneStatTapDBSDK noStatTapDBSDK;
    private NumOneAdjustSDK noAdjustSDK;
    private NumOneAfSDK noAfSDK;
    private NumOneAdsSDK noAdsSDK;
    private NumOneReviewApiSDK noReviewApiSDK;

    private Long appStartupTime;

    public void init() {

    }

    public void Init(Activity page, NumOneStatUMengSDK noStatUMengSDK, NumOneStatTapDBSDK noStatTapDBSDK, NumOneAdjustSDK noAdjustSDK, NumOneAfSDK noAfSDK, NumOneAdsSDK noAdsSDK, NumOneReviewApiSDK noReviewApiSDK) {
        appStartupTime = System.currentTimeMillis() * 1000;

        currActivity = page;
        currAtivityContext = page;
        unityPlayer = page;
        this.noStatUMengSDK = noStatUMengSDK;
        this.noStatTapDBSDK = noStatTapDBSDK;
        this.noAdjustSDK = noAdjustSDK;
        this.noAfSDK = noAfSDK;
        this.noAdsSDK = noAdsSDK;
        this.noReviewApiSDK = noReviewApiSDK;

        Instance = this;

        GetFetchGoogleAdid();
        getIMEIDeviceId(currAtivityContext);

        AppState.IsDebugMode = false;

        AppState.IsGameMain = false;

        OKInSpinMgr.Instance().InitOKInSpin();
    }


    private void GetFetchGoogleAdid() {

        new Thread(){
            @Override
            public void run() {
                try{
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(currAtivityContext);
                    googleAdId =  adInfo.getId();
                }catch (Exception e){

                }
            }
        }.start();
    }

    public void getIMEIDeviceId(Context context) {

        String device_id = "";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            device_id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            androidId = device_id;
        } else {
            final TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) !=
                        PackageManager.PERMISSION_GRANTED) {
                    androidId = Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    return ;
                }
            }
            if (mTelephony.getDeviceId() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    device_id = mTelephony.getImei();
                } else {
                    device_id = mTelephony.getDeviceId();
                }
            } else {
                device_id = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }

            androidId = device_id;
        }

    }

    public void KZLog(String tag, String msg) {
        if (KZ_isLog) {
            Log.d(tag, msg);
        }
    }

    public void createu3d_AdjustEventStat(String str) {
        KZLog(U3D_Unity_LOG_TAG, "AdjustEventStat: " + str);
        if (noAdjustSDK != null) {
            noAdjustSDK.AdjustUserEvent(str);
        }
    }

    public void createu3d_GameMain() {
        Log.d(U3D_Unity_LOG_TAG, "GameMain");
        AppState.IsGameMain = true;

        noAfSDK.SendAFStatus_Non_organic();

        noAdjustSDK.SendAdjustStatus_Non_organic();

    }

    public boolean createu3d_OKInSpinIsOfferWallReady(String placementKey) {
        KZLog(U3D_Unity_LOG_TAG, "OKInSpinOpenOfferWall");
        return OKInSpinMgr.Instance().JFQ_IsOfferWallReady(placementKey);
    }

    public boolean createu3d_OKInSpinOpenInteractive(String placementKey){
        KZLog(U3D_Unity_LOG_TAG, "OKInSpinOpenInteractive");
        return OKInSpinMgr.Instance().JL_OpenInteractive(placementKey);
    }

    public boolean createu3d_OKInSpinOpenOfferWall(String placementKey){
        KZLog(U3D_Unity_LOG_TAG, "OKInSpinOpenOfferWall");
        return OKInSpinMgr.Instance().JFQ_OpenOfferWall(placementKey);
    }

    public boolean createu3d_OKSpinIsInteractiveReady(String placementKey){
        KZLog(U3D_Unity_LOG_TAG, "OKSpinIsInteractiveReady");
        return OKInSpinMgr.Instance().JL_IsInteractiveReady(placementKey);
    }

    public String createu3d_aid() {
        return androidId;
    }

    public String createu3d_channel() {
        KZLog(U3D_Unity_LOG_TAG, "channel: " + "");
        return "";
    }

    public void createu3d_copy(final String value, final String tip) {

        currActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                ClipboardManager clipboardManager = (ClipboardManager) currActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData m_clipData = ClipData.newPlainText("Label", value);

                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(m_clipData);
                    if (!TextUtils.isEmpty(tip)) {
                        Toast.makeText(currActivity, tip, Toast.LENGTH_SHORT).show();
                    }
                }
                KZLog(U3D_Unity_LOG_TAG, "copy: value:" + value + ",tip:" + tip);
            }
        });

    }

    public String createu3d_dev_fac() {


        String link = Build.MANUFACTURER;
        if (TextUtils.isEmpty(link)) {
            return "";
        }
        String ln = link.replaceAll("[^\\u0000-\\u007F]", " ");
        KZLog(U3D_Unity_LOG_TAG, "dev_fac: " + ln);
        return ln.trim();

    }

    public String createu3d_dev_model() {


        noAfSDK.AF_TrackTimeEvent("af_online_login");
        Log.d("pen_", "pen_");

        String link = Build.MODEL;
        if (TextUtils.isEmpty(link)) {
            return "";
        }
        String ln = link.replaceAll("[^\\u0000-\\u007F]", " ");
        KZLog(U3D_Unity_LOG_TAG, "dev_model: " + ln);
        return ln.trim();
    }

    public boolean createu3d_debug() {
        return false;
    }

    public String createu3d_getBillingProductOriginalPrice(String productID) {
        KZLog(U3D_Unity_LOG_TAG, "getBillingProductOriginalPrice: " + productID);
        return "$2";
    }

    public String createu3d_getBillingProductPrice(String productID) {
        KZLog(U3D_Unity_LOG_TAG, "getBillingProductPrice: " + productID);
        return "$1";
    }

    public String createu3d_getCountry() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        KZLog(U3D_Unity_LOG_TAG, "getCountry:" + country);
        return country;
    }

    public String createu3d_getSimCountry() {
        TelephonyManager manager = (TelephonyManager) currAtivityContext.getSystemService(Context.TELEPHONY_SERVICE);
        try {

            return manager.getSimCountryIso();
        } catch (Exception ex) {
            return "wxm";
        }
    }

    public void createu3d_hideBannerAdView() {
        KZLog(U3D_Unity_LOG_TAG, "createu3d_hideBannerAdView");
        noAdsSDK.HideAd_BannerView();
    }

    public String createu3d_idfa() {
        return googleAdId;
    }

    public String createu3d_imsi() {
        String imsi = "";
        KZLog(U3D_Unity_LOG_TAG, "imsi: " + imsi);
        return imsi;
    }

    public boolean createu3d_isBillingInitSuccess() {
        boolean isBillingInitSuccess = false;

        KZLog(U3D_Unity_LOG_TAG, "isBillingInitSuccess: ");

        return isBillingInitSuccess;
    }

    public boolean createu3d_isPreLoadIntersititialAd(String placementKey) {
        KZLog(U3D_Unity_LOG_TAG, "isPreLoadIntersititialAd placementKey : " + placementKey);
        return noAdsSDK.IsPreLoadAdSuccess_Interstitial();
    }

    public boolean createu3d_isPreLoadVideoAdSuccess(String placementKey) {
        KZLog(U3D_Unity_LOG_TAG, "isPreLoadVideoAdSuccess:" + placementKey);
        return noAdsSDK.IsPreLoadAdSuccess_Video();
    }

    public boolean createu3d_isProxy() {
        boolean isProxy = false;
        KZLog(U3D_Unity_LOG_TAG, "isProxy: " + isProxy);
        return isProxy;
    }

    public boolean createu3d_isRoot() {
        boolean isRoot = false;
        KZLog(U3D_Unity_LOG_TAG, "isRoot: " + isRoot);
        return isRoot;
    }

    public boolean createu3d_isVPN() {
        boolean isVPN = false;
        KZLog(U3D_Unity_LOG_TAG, "isVPN: " + isVPN);
        return isVPN;
    }

    public String createu3d_lang() {
        Locale lang = currActivity.getResources().getConfiguration().locale;
        String strLang = lang.toString();
        KZLog(U3D_Unity_LOG_TAG, "lang:" + strLang);
        return strLang;
    }

    public void createu3d_launchBillingFlow(String value) {
    }

    public void createu3d_onEvent(String event) {
        noStatUMengSDK.SendEvent(event);
    }

    public void createu3d_onEventParam(String event, String param) {
        noStatUMengSDK.SendEventParam(event, param);
    }

    public void createu3d_onEventValue(String event, int value) {
        noStatUMengSDK.SendEventValue(event, value);
    }

    public void createu3d_onProfileSignIn(String value) {
        noStatUMengSDK.SendProfileSignIn(value);
    }

    public void createu3d_openAppInGooglePlayByPg(String packageName) {
        currActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    safedk_Activity_startActivity(currActivity, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.login_google.com/store/apps/details?id=" + packageName)));
                } catch (Exception ex) {

                }
            }
        });


    }

    public void createu3d_openAppInGooglePlayByWeb(String packageName) {
        currActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    safedk_Activity_startActivity(currActivity, new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.login_google.com/store/apps/details?id=" + packageName)));
                } catch (Exception ex) {

                }
            }
        });

    }

    /** Logs the call through SafeDK and starts the activity unless the intent is null. */
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    public String createu3d_os_ver() {
        String os_ver = "";
        KZLog(U3D_Unity_LOG_TAG, "os_ver: " + os_ver);
        return os_ver;
    }

    public String createu3d_pg() {
        String pg = "com.skyscraper.property.create";
        KZLog(U3D_Unity_LOG_TAG, "getPackage: " + pg);
        return pg;
    }

    public void createu3d_preLoadInterstitialAd(String placemenKey) {
        KZLog(U3D_Unity_LOG_TAG, "preLoadInterstitialAd placementKey : " + placemenKey);
        noAdsSDK.PreLoadAd_Interstitial();
    }

    public void createu3d_preLoadVideoAd(String key) {
        KZLog(U3D_Unity_LOG_TAG, "preLoadVideoAd: placementKey" + key);
        noAdsSDK.PreLoadAd_Video();
    }

    public void createu3d_queryBillingProductDetails(String goodsId) {
        KZLog(U3D_Unity_LOG_TAG, "queryBillingProductDetails: " + goodsId);
    }

    public void createu3d_queryBillingPurchaseHistory() {
        KZLog(U3D_Unity_LOG_TAG, "queryBillingPurchaseHistory: ");
    }

    public void createu3d_rate() {
        KZLog(U3D_Unity_LOG_TAG, "rate");

        noReviewApiSDK.reviewApi();
    }

    public void createu3d_reportError(String value) {
        noStatUMengSDK.SendReportError(value);
    }

    public int createu3d_sdk_int() {
        int intValue = Build.VERSION.SDK_INT;
        KZLog(U3D_Unity_LOG_TAG, "sdk_int: " + intValue);
        return intValue;
    }

    public void createu3d_setIntstitlAdInterval(int intsAdInterval) {
        KZLog(U3D_Unity_LOG_TAG, "setIntstitlAdInterval： " + intsAdInterval);
    }

    public void createu3d_showBannerAdView(int isBannerAdPosition) {
        KZLog(U3D_Unity_LOG_TAG, "createu3d_showBannerAdView");
        noAdsSDK.ShowAd_BannerView(isBannerAdPosition);
    }

    public void createu3d_showInterstitialAd(String placementKey) {
        KZLog(U3D_Unity_LOG_TAG, "showInterstitialAd placementKey : " + placementKey);
        noAdsSDK.ShowAd_Interstitial();
    }

    public void createu3d_showVideoAd(String placementKey) {
        KZLog(U3D_Unity_LOG_TAG, "showVideoAd placementKey : " + placementKey);
        noAdsSDK.ShowAd_Video();
    }

    public void createu3d_toast(final String value) {
        currActivity.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(currActivity, value, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public String createu3d_umid() {
        String adid = "";
        KZLog(U3D_Unity_LOG_TAG, "umid: " + adid);
        return adid;
    }

    public String createu3d_ver() {
        String verStr = "1.0.2";

        KZLog(U3D_Unity_LOG_TAG, "ver: " + verStr);
        return verStr;
    }

    public int createu3d_ver_code() {
        int ver = 3;
        KZLog(U3D_Unity_LOG_TAG, "ver_code: " + ver);
        return ver;
    }

    public static void UnitySendMessage(final String fun, final String param) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                UnityPlayer.UnitySendMessage("[Channel]", fun, param);
            }
        });
    }

}
