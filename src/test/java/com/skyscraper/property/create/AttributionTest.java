/*
 * Checks how attribution marks a user non-organic and tells Unity, driving a game started through
 * StartedGame. The Adjust network and AppsFlyer status come from system properties, and the Zytc
 * answer comes from a local test server. Results are read back from the shared preferences, the
 * Unity message list and the per-library logs. restart keeps preferences but drops in-memory
 * state, so a test can show that a mark outlives a process. restoreSettings undoes the static
 * changes, so test order does not matter.
 */
package com.skyscraper.property.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.garsavik.sdk.ainternal.NumOneUnitySDK;
import com.garsavik.sdk.config.SdkAdjustConfig;
import com.garsavik.sdk.config.SdkAfConfig;
import com.garsavik.sdk.config.SdkZytcConfig;
import com.sun.net.httpserver.HttpServer;
import com.zytc.server.ZytcQueryServer;

import org.junit.After;
import org.junit.Test;

import java.util.Collections;

public class AttributionTest extends StartedGame {
    private static final String NO_WITH_THE_WIND = "[Channel].OnNoWithTheWind()";
    /**
     * Captured when the class loads, so restoreSettings can undo tests that point QueryUrl at
     * their own server.
     */
    private static final String QUERY_URL = SdkZytcConfig.QueryUrl;

    @After
    public void restoreSettings() {
        System.clearProperty("adjust.network");
        System.clearProperty("appsflyer.status");
        SdkAdjustConfig.Adjust_Is_Use = true;
        SdkAfConfig.AF_Is_Use = true;
        SdkZytcConfig.QueryUrl = QUERY_URL;
    }

    /**
     * Reads the same file PreferencesUtil writes, so it also sees marks left by earlier starts.
     */
    private static boolean marked(String key) {
        return UnityPlayerActivity.SUPActivity.getSharedPreferences("NumOneSDK", Context.MODE_PRIVATE).getBoolean(key, false);
    }

    private static int noWithTheWindCount() {
        return Collections.frequency(unity(), NO_WITH_THE_WIND);
    }

    /** A new start of the app process: the state kept in memory is gone, the preferences stay. */
    private void restart() {
        freshProcess();
        startGame();
    }

    /**
     * A paid network ends attribution and marks the user at once. OnNoWithTheWind waits for
     * GameMain and goes out once even for two calls. After a restart with an organic network, the
     * kept mark still sends it once more, making 2 in all.
     */
    @Test
    public void anAdjustNetworkMarksTheUserAndIsSentOnceAfterGameMain() {
        System.setProperty("adjust.network", "Facebook Installs");
        startGame();
        assertTrue(unity().contains("[Channel].OnInstallAttributionEnd()"));
        assertTrue(marked("Adjust_isNon_organic"));
        assertEquals(0, noWithTheWindCount());

        NumOneUnitySDK.Instance.createu3d_GameMain();
        NumOneUnitySDK.Instance.createu3d_GameMain();
        settle();
        assertEquals(1, noWithTheWindCount());

        System.setProperty("adjust.network", "Organic");
        restart();
        NumOneUnitySDK.Instance.createu3d_GameMain();
        settle();
        assertEquals(2, noWithTheWindCount());
    }

    /**
     * An upper-case "ORGANIC" and an empty network both stay organic: no mark and no
     * OnNoWithTheWind. Each start still ends attribution once, so the count is 2.
     */
    @Test
    public void organicInAnyCaseOrNoNetworkLeavesTheUserOrganic() {
        for (String network : new String[] {"ORGANIC", ""}) {
            System.setProperty("adjust.network", network);
            restart();
            NumOneUnitySDK.Instance.createu3d_GameMain();
            settle();
            assertFalse(marked("Adjust_isNon_organic"));
        }
        assertEquals(2, Collections.frequency(unity(), "[Channel].OnInstallAttributionEnd()"));
        assertEquals(0, noWithTheWindCount());
    }

    /**
     * The lower-case status is not taken as non-organic, so nothing is marked. The capitalized
     * "Non-organic" marks the AppsFlyer side at restart. OnNoWithTheWind still waits for GameMain
     * and comes with the paypal event carrying pass_time.
     */
    @Test
    public void appsFlyerNonOrganicIsSentOnceWithItsEvent() {
        System.setProperty("appsflyer.status", "non-organic");
        startGame();
        NumOneUnitySDK.Instance.createu3d_GameMain();
        settle();
        assertFalse(marked("AF_isNon_organic"));
        assertEquals(0, noWithTheWindCount());

        System.setProperty("appsflyer.status", "Non-organic");
        System.setProperty("adjust.network", "Google Ads");
        restart();
        assertTrue(marked("AF_isNon_organic"));
        assertEquals(0, noWithTheWindCount());
        NumOneUnitySDK.Instance.createu3d_GameMain();
        settle();
        assertEquals(1, noWithTheWindCount());
        assertTrue(logs("AppsFlyer").stream().anyMatch(line -> line.startsWith("logEvent af_online_open_paypal {pass_time=")));
    }

    @Test
    public void theZytcQueryMarksBothIdsOnlyWhenTheServerSaysNonOrganic() throws Exception {
        // A server answering false leaves both marks unset.
        HttpServer server = ZytcQueryServer.start(0, false);
        SdkZytcConfig.QueryUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/query";
        startGame();
        server.stop(0);
        assertFalse(marked("Adjust_isNon_organic") || marked("AF_isNon_organic"));

        server = ZytcQueryServer.start(0, true);
        SdkZytcConfig.QueryUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/query";
        restart();
        // The query answers from a background thread, so this polls for up to 20 settles until
        // both marks appear.
        for (int wait = 0; wait < 20 && !(marked("Adjust_isNon_organic") && marked("AF_isNon_organic")); wait++) {
            settle();
        }
        server.stop(0);
        assertTrue(marked("Adjust_isNon_organic") && marked("AF_isNon_organic"));
        NumOneUnitySDK.Instance.createu3d_GameMain();
        settle();
        // Two marks together still send only one OnNoWithTheWind.
        assertEquals(1, noWithTheWindCount());
    }

    @Test
    public void adjustAndAppsFlyerEventsAreTracked() {
        startGame();
        NumOneUnitySDK.Instance.createu3d_AdjustEventStat("level_token");
        assertTrue(logs("Adjust").contains("trackEvent level_token revenue=null currency=null orderId=null callback={}"));

        UnityPlayerActivity.SUPActivity.noAfSDK.AF_TrackEvent("af_tutorial");
        UnityPlayerActivity.SUPActivity.noAfSDK.AF_IAPTrackEvent();
        NumOneUnitySDK.Instance.createu3d_dev_model();
        assertTrue(logs("AppsFlyer").contains("logEvent af_tutorial null"));
        assertTrue(logs("AppsFlyer").stream().anyMatch(line -> line.startsWith("logEvent af_purchase {")));
        assertTrue(logs("AppsFlyer").stream().anyMatch(line -> line.startsWith("logEvent af_online_login {pass_time=")));
        assertEquals(AppsFlyerLib.getInstance().getAppsFlyerUID(null), SdkAfConfig.AF_UId);

        // pass_time counts microseconds since Init.
        long before = Long.parseLong(UnityPlayerActivity.SUPActivity.noAfSDK.AF_GetCurrTime());
        settle();
        long passed = Long.parseLong(UnityPlayerActivity.SUPActivity.noAfSDK.AF_GetCurrTime()) - before;
        // settle lets real time pass, so the gap counted in microseconds must fall between 0.3 s
        // and 3 s; half a second reads as 500000.
        assertTrue(passed + " us", passed >= 300_000 && passed < 3_000_000);
    }

    /**
     * With both switches off, nothing reaches either library and attribution never ends.
     */
    @Test
    public void aSwitchedOffSideDoesNothing() {
        SdkAdjustConfig.Adjust_Is_Use = false;
        SdkAfConfig.AF_Is_Use = false;
        startGame();
        NumOneUnitySDK.Instance.createu3d_AdjustEventStat("level_token");
        NumOneUnitySDK.Instance.createu3d_GameMain();
        settle();
        assertTrue(logs("Adjust").isEmpty() && logs("AppsFlyer").isEmpty());
        assertFalse(unity().contains("[Channel].OnInstallAttributionEnd()"));
    }
}
