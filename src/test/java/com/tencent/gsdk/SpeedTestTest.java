package com.tencent.gsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.tencent.gsdk.jni.ShadowSpeed;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A speed session asked of the SDK the app started; its result goes to the app's observer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowSpeed.class, instrumentedPackages = "com.tencent.gsdk.SoLoader")
public class SpeedTestTest {
    private final int[] result = new int[2];
    private final String[] desc = new String[1];
    private CountDownLatch done;

    @Before
    public void setUp() {
        GSDKManagerTest.useWifi();
        GSDKManager.Init(RuntimeEnvironment.getApplication(), "12345", false, 7, true, false);
        done = new CountDownLatch(1);
        GSDKPlatform.GSDKSetObserver(new GSDKObserver() {
            @Override
            public void OnStartSpeedNotify(int type, int flag, String errMsg) {
                result[0] = type;
                result[1] = flag;
                desc[0] = errMsg;
                done.countDown();
            }

            @Override
            public void OnQueryKartinNotify(String tag, int flag, String description, int a, int b, int c, int d,
                                            String e, int f, int g, String h, int i, int j, String k, int l, int m,
                                            String n, int o, int p, int q, String r, int s, String t) {
            }
        });
    }

    @Test
    public void aGameServerThatDoesNotResolveFailsWithDnsError() throws Exception {
        GSDKPlatform.GSDKStartSpeed("game.invalid", 10001, 1, "", 7, 0, 0);

        assertEquals(true, done.await(10, TimeUnit.SECONDS));
        assertEquals(1, result[0]);
        assertEquals(GSDKConst.SPEED_DNSFAILED, result[1]);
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
