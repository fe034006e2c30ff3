package com.tencent.gsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.ui.auxiliary.KartinQueryController;
import com.tencent.gsdk.api.GSDKJniApi;

import backend.ControlServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The speed SDK as the app starts it (GSDKManager.Init in MainApplication) and asks it for a
 * network diagnosis (the auxiliary screen's kartin query), against a control server on 127.0.0.1:31002.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GSDKManagerTest {
    static final String CLOUD = "{\"errno\":0,\"control\":0,\"kReport\":1,\"ctrlRetry\":0,"
            + "\"queryRule\":\"{\\\"1\\\":[\\\"B$>=$#2\\\",\\\"good\\\",3],\\\"2\\\":[\\\"#1\\\",\\\"poor\\\",1]}\"}";

    private ControlServer control;

    public static void useWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Before
    public void setUp() throws Exception {
        useWifi();
        control = new ControlServer(31002);
        control.answer = CLOUD;
        SpeedManager.controlHostMna = "127.0.0.1";
        SpeedManager.controlHostMocmna = "127.0.0.1";
        GSDKManager.Init(RuntimeEnvironment.getApplication(), "12345", false, 7, true, false);
        // the SDK starts once a process (the app's start may have started it): zone 7 as the game sets it
        GSDKPlatform.GSDKSetZoneId(7);
        // the SDK is process-wide: start each test from this server's config, as if it had just
        // been fetched
        GSDKJniApi._cloudExpressionJson(CLOUD, "0.0.0.0", 0, "0.0.0.0", 0);
        // the start's own fetch (queued on the SDK's thread when this test started the SDK) is over once one query is
        // answered; with the clock moved past the config it cached, ctrlRetry 0 makes the test's query ask this server again
        query();
        Thread.sleep(5);
    }

    @After
    public void tearDown() throws Exception {
        control.close();
    }

    /** One query as the auxiliary screen's network panel asks it (KartinQueryController). */
    static KartinRet query() throws Exception {
        final AtomicReference<KartinRet> result = new AtomicReference<>();
        Role role = new Role();
        role.f_accountType = 1;
        role.f_openId = "open-7";
        KartinQueryController controller = new KartinQueryController(0, new GHObserver() {
            @Override
            public void OnQueryKartinNotify(KartinRet kartinRet) {
                result.set(kartinRet);
            }
        }, role);
        controller.start();
        for (int i = 0; i < 1200 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        controller.stop();
        shadowOf(Looper.getMainLooper()).idle();
        return result.get();
    }

    @Test
    public void queryKartinRatesTheNetworkByTheCloudRules() throws Exception {
        KartinRet ret = query();

        assertEquals(0, ret.flag);
        // Wi-Fi (network state 4) matches the first rule
        assertEquals(3, ret.network_star);
        JSONObject request = control.requests.get(control.requests.size() - 1);
        assertEquals(7, request.getInt("zoneid"));
        assertEquals("open-7", request.getString("openid"));
        assertEquals(101, request.getInt("version"));
    }

    @Test
    public void queryKartinReportsAFailingControlServer() throws Exception {
        // one answered query first: the start's own fetch, queued before it on the SDK's thread, is over
        query();
        // ctrlRetry 0: once the clock has moved, every query asks the cloud again, and now nobody answers
        control.close();
        Thread.sleep(5);

        KartinRet ret = query();

        assertEquals(-2, ret.flag);
        assertTrue(ret.desc, ret.desc.contains("errno:10001"));
        assertEquals(0, ret.network_star);
    }

    @Test
    public void rulesThatNeverMatchLeaveTheStarUnset() throws Exception {
        control.answer = "{\"errno\":0,\"control\":0,\"ctrlRetry\":0,\"queryRule\":\"{\\\"1\\\":[\\\"B$>$#100\\\",\\\"x\\\",5]}\"}";

        KartinRet ret = query();

        assertEquals(0, ret.flag);
        assertEquals(0, ret.network_star);
    }

    @Test
    public void aMalformedRuleIsSkippedAndTheNextOneStillRates() throws Exception {
        control.answer = "{\"errno\":0,\"control\":0,\"ctrlRetry\":0,\"queryRule\":\"{\\\"1\\\":\\\"x\\\",\\\"2\\\":[\\\"#1\\\",\\\"poor\\\",1]}\"}";

        KartinRet ret = query();

        assertEquals(0, ret.flag);
        assertEquals(1, ret.network_star);
    }
}
