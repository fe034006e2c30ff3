package com.tencent.gamehelper.ui.role;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.storage.StorageManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** A screen that needs a game role, opened while none is bound. */
@RunWith(RobolectricTestRunner.class)
public class RoleBindAlertActivityTest {

    @Before
    public void signIn() {
        // a signed-in user whose database holds no role (not 10001, whom other tests give one)
        AccountMgr.PlatformAccountInfo info = new AccountMgr.PlatformAccountInfo();
        info.isLogin = true;
        info.uin = "open-1";
        info.token = "token-1";
        info.nickName = "Ming";
        info.userId = "10009";
        AccountMgr.getInstance().setPlatformAccountInfo(info);
        StorageManager.getInstance().initManual(info.userId);
    }

    @After
    public void signOut() {
        AccountMgr.getInstance().setPlatformAccountInfo(null);
    }

    @Test
    public void withoutABoundRoleThePromptOpensForThatGame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        assertFalse(RoleBindAlertActivity.checkBindRole(20001, activity));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RoleBindAlertActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(20001, started.getIntExtra("gameId", -1));
    }
}
