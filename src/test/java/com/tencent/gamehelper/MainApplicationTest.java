package com.tencent.gamehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.common.collection.DirManager;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

        GlobalPreferences.getInstance().putString2("account_name", "10001");
        assertEquals("10001", GlobalPreferences.getInstance().getString2("account_name"));
    }
}
