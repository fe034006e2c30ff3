package com.tencent.game.pluginmanager.accessibility.permissionsetup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tencent.game.pluginmanager.accessibility.ResultCallback;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.storage.StorageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Permission set-up guides, run for a signed-in user as the auxiliary screens start them. */
@RunWith(RobolectricTestRunner.class)
public class OppoPermissionSettingTest {
    private final Object[] result = new Object[2];
    private final ResultCallback callback = new ResultCallback() {
        @Override
        public void onResult(boolean ok, int code) {
            result[0] = ok;
            result[1] = code;
        }
    };

    @Before
    public void signIn() {
        // a signed-in user: the guides keep their results in that user's config
        AccountMgr.PlatformAccountInfo info = new AccountMgr.PlatformAccountInfo();
        info.isLogin = true;
        info.uin = "open-1";
        info.token = "token-1";
        info.nickName = "Ming";
        info.userId = "10001";
        AccountMgr.getInstance().setPlatformAccountInfo(info);
        StorageManager.getInstance().initManual(info.userId);
    }

    @After
    public void signOut() {
        AccountMgr.getInstance().setPlatformAccountInfo(null);
    }

    @Test
    public void withoutTheSafeCenterThePhoneGuideFailsAtOnce() {
        OppoPermissionSetting.openOppoPhonePermission(RuntimeEnvironment.getApplication(), callback);

        assertEquals(false, result[0]);
        assertEquals(-1, result[1]);
    }

    @Test
    public void aSettingsScreenThatNeverShowsItsTextEndsTheGuideOnTimeout() {
        OppoPermissionSetting.openOppoAutoRunPermission(RuntimeEnvironment.getApplication(), callback);
        assertEquals(null, result[0]);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));

        assertEquals(false, result[0]);
        assertEquals(0, result[1]);
    }
}
