package com.tencent.game.pluginmanager.accessibility.permissionsetup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tencent.game.pluginmanager.accessibility.ResultCallback;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.ui.auxiliary.AuxiliaryFragment;
import com.tencent.stat.StatService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
        NetResult.signIn();
        StorageManager.getInstance().initManual("10001");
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

    @Test
    public void theShieldSwitchOpensNotificationAccessAndReportsTheGuidesEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StatService.events.clear();

        AuxiliaryFragment.enableNotificationShield(null, activity);

        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        String[] event = StatService.events.get(StatService.events.size() - 1);
        assertEquals("MANUAL_SHIELD_NOTIFICATION", event[1]);
        assertEquals(true, event[2].contains("result=false"));
    }
}
