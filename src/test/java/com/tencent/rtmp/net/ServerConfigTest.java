package com.tencent.rtmp.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import com.tencent.rtmp.ITXLivePushListener;
import com.tencent.rtmp.TXLivePushConfig;
import com.tencent.rtmp.TXLivePusher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The server config's hardware black list, and a push on a listed device falling back to software. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerConfigTest {

    @After
    public void clearBlackList() throws Exception {
        Field field = ServerConfig.class.getDeclaredField("mHwBlackEnable");
        field.setAccessible(true);
        field.setBoolean(null, false);
    }

    private static String blackList(String manufacturer, String model) {
        return "{\"HWBlackConfig\":{\"HWMiniSupportAPI\":16,\"InfoList\":[{\"Manufacture\":\"" + manufacturer
                + "\",\"Model\":\"" + model + "\"}]}}";
    }

    @Test
    public void onlyAListedDeviceLosesHardwareEncoding() {
        ServerConfig.parseHwBlackConfig(blackList("OtherMaker", "OtherModel"));
        assertTrue(ServerConfig.isHwAllowed());

        ServerConfig.parseHwBlackConfig("not json");
        assertTrue(ServerConfig.isHwAllowed());

        ServerConfig.parseHwBlackConfig(blackList(Build.MANUFACTURER, Build.MODEL));
        assertFalse(ServerConfig.isHwAllowed());
    }

    @Test
    public void anSdkBelowTheExcludedVersionStaysListed() {
        // the SDK here is 1.9.0, below 1.10.0
        ServerConfig.parseHwBlackConfig("{\"HWBlackConfig\":{\"InfoList\":[{\"Manufacture\":\"" + Build.MANUFACTURER
                + "\",\"Model\":\"" + Build.MODEL + "\",\"ExcludeSDK\":\"1.10.0\"}]}}");
        assertFalse(ServerConfig.isHwAllowed());
    }

    @Test
    public void pushOnAListedDeviceFallsBackToSoftwareEncoding() {
        ServerConfig.parseHwBlackConfig(blackList(Build.MANUFACTURER, Build.MODEL));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TXLivePusher pusher = new TXLivePusher(activity);
        TXLivePushConfig config = new TXLivePushConfig();
        config.setHardwareAcceleration(1);
        pusher.setConfig(config);
        final List<Integer> events = new ArrayList<>();
        pusher.setPushListener(new ITXLivePushListener() {
            @Override
            public void onPushEvent(int event, Bundle param) {
                events.add(event);
            }

            @Override
            public void onNetStatus(Bundle status) {
            }
        });

        pusher.startPusher("rtmp://127.0.0.1/live/room1001");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, config.mHardwareAccel);
        assertTrue(events.contains(1103));
        pusher.stopPusher();
    }
}
