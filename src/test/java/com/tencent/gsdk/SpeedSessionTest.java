package com.tencent.gsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import backend.ControlServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A whole speed session: start through the control server, the session's state, and its end;
 * its result goes to the app's observer.
 * The SDK asks DNS for its speed host: surefire gives the JVM src/test/resources/hosts, which maps
 * that name to 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeedSessionTest {
    private ControlServer control;
    private final int[] flag = {Integer.MIN_VALUE, 0};
    private final String[] desc = new String[1];
    private CountDownLatch started;

    @Before
    public void setUp() throws Exception {
        control = new ControlServer(31002);
        control.answer = "{\"errno\":0,\"jumpDvalue\":100,\"control\":0,\"ctrlRetry\":0}";
        SpeedManager.controlHostMna = "127.0.0.1";
        SpeedManager.controlHostMocmna = "127.0.0.1";
        GSDKManagerTest.useWifi();
        GSDKManager.Init(RuntimeEnvironment.getApplication(), "12345", false, 7, true, false);
        started = new CountDownLatch(1);
        GSDKPlatform.GSDKSetObserver(new GSDKObserver() {
            @Override
            public void OnStartSpeedNotify(int type, int f, String errMsg) {
                flag[0] = f;
                flag[1] = type;
                desc[0] = errMsg;
                started.countDown();
            }

            @Override
            public void OnQueryKartinNotify(String tag, int f, String description, int a, int b, int c, int d,
                                            String e, int g, int h, String i, int j, int k, String l, int m, int n,
                                            String o, int p, int q, int r, String s, int t, String u) {
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        if (control != null)
            control.close();
    }

    @Test
    public void aSessionStartsRunsAndEnds() throws Exception {
        GSDKPlatform.GSDKStartSpeed("127.0.0.1", 10001, 1, "", 7, 0, 0);

        assertEquals(true, started.await(30, TimeUnit.SECONDS));
        assertEquals(GSDKConst.SPEED_SUCCEED, flag[0]);
        assertEquals(1, GSDKPlatform.GSDKGetSpeedInfo("127.0.0.1", 10001).status);
        // the speed start's own request: the SDK's start may fetch its config (gameIP "10000") on another thread meanwhile
        JSONObject request = null;
        for (JSONObject asked : control.requests) {
            if (!"10000".equals(asked.optString("gameIP"))) request = asked;
        }
        assertEquals("127.0.0.1", request.getString("gameIP"));
        assertEquals(4, request.getInt("version"));

        GSDKPlatform.GSDKEndSpeed("127.0.0.1", 10001);
        for (int i = 0; i < 1500 && GSDKPlatform.GSDKGetSpeedInfo("127.0.0.1", 10001).status != 0; i++)
            Thread.sleep(20);
        assertEquals(0, GSDKPlatform.GSDKGetSpeedInfo("127.0.0.1", 10001).status);
    }

    @Test
    public void aGameServerThatDoesNotResolveFailsWithDnsError() throws Exception {
        GSDKPlatform.GSDKStartSpeed("game.invalid", 10001, 1, "", 7, 0, 0);

        assertEquals(true, started.await(30, TimeUnit.SECONDS));
        assertEquals(1, flag[1]);
        assertEquals(GSDKConst.SPEED_DNSFAILED, flag[0]);
        assertEquals("GameServer DNS请求失败", desc[0]);
        assertEquals(GSDKConst.SPEED_DNSFAILED, GSDKPlatform.GSDKGetSpeedFlag());
    }

    @Test
    public void speedInfoOfAServerWithoutSessionIsIdle() {
        SpeedInfo info = GSDKPlatform.GSDKGetSpeedInfo("127.0.0.1", 10001);

        assertNotNull(info);
        assertEquals(0, info.status);
        assertEquals(4, info.netType);
    }
}
