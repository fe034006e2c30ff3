package com.tencent.gamehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.common.collection.DirManager;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/** The manifest's Application runs MainApplication.onCreate whole before any screen. */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void startSetsUpDirsLoggingImagesPushDeviceAndSettings() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof GameHelperApplication);
        assertSame(app, MainApplication.getMainApplication().getApplication());

        assertTrue(new File(DirManager.getLogDir()).isDirectory());
        assertSame(app, PushManager.getInstance().getContext());
        assertNotNull(DeviceInfo.getInstance().getGameLooper());
        assertTrue(ImageLoader.getInstance().isInited());

        GlobalPreferences.getInstance().putString("account_name", "10001");
        assertEquals("10001", GlobalPreferences.getInstance().getString("account_name"));
    }

    /**
     * With the backend stand-in started before the application, as the start does, the
     * application's own start asks it for the player config, and the module update keeps the
     * config's entry: libraries checked for updates, updated ones not loaded.
     */
    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    @Config(application = GameHelperApplication.class) // the test application is made before any test
    public void startFetchesThePlayerConfigAndKeepsItsModuleUpdateEntry() throws Exception {
        // a new process: the player asks for its config at most every 8 s
        Field last = MediaPlayerConfig.class.getDeclaredField("lastPlayerUpdate");
        last.setAccessible(true);
        last.setLong(null, 0);
        Backend.start(null);
        try {
            Application app = RuntimeEnvironment.getApplication();
            Backend.start(app);
            assertTrue(NetResult.sent("/getplayerconfig").contains("otype=json"));
            SharedPreferences config = app.getSharedPreferences(app.getPackageName() + "_TencentVideo_Android_UpdateLibConfig", 0);
            NetResult.waitFor(() -> config.contains("TencentVideo_Android_UpdateLibConfig_soLoad"));
            assertTrue(config.getBoolean("TencentVideo_Android_UpdateLibConfig_checkUpdate", false));
            assertFalse(config.getBoolean("TencentVideo_Android_UpdateLibConfig_soLoad", true));
        } finally {
            Backend.stop();
        }
    }
}
