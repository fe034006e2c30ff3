package com.tencent.gamehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.UserConfigManager;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.ui.login.WtloginManager;
import com.tencent.gamehelper.ui.main.SetActivity;
import com.tencent.gamehelper.ui.main.WelcomeActivity;

import oicq.wlogin_sdk.request.WtloginHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/**
 * Every screen is a BaseActivity: in a process that comes back without the welcome flow it
 * restores the login the storage and preferences keep, then gives the title bar, progress dialog,
 * toasts and the sign-out broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    private BackendServer server;

    /** What a QQ sign-in with game 20001 and two of its roles leaves behind. */
    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        server = Backend.start(app);
        new WtloginHelper(app).onQuickLoginActivityResultData(WtloginManager.createQuickLoginParam(),
                new Intent().putExtra(WtloginHelper.EXTRA_UIN, "10001"));
        GlobalPreferences prefs = GlobalPreferences.getInstance();
        prefs.putString("account_name", "10001");
        prefs.putString("token", "stand-in-token");
        prefs.putString("user_id", "10001");
        prefs.putInt("g_last_login_account_type", 1);
        StorageManager.getInstance().initManual("10001");
        GameItem game = new GameItem();
        game.f_gameId = 20001;
        game.f_isSelected = true;
        game.f_chat = true;
        GameStorage.getInstance().addOrUpdate(game, false);
        UserConfigManager.getInstance().putInt("key_current_selected_game_id", 20001);
        RoleStorage.getInstance().addOrUpdate(role(501, false), false);
        RoleStorage.getInstance().addOrUpdate(role(502, true), false);
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    private static Role role(long id, boolean main) {
        Role r = new Role();
        r.f_roleId = id;
        r.f_gameId = 20001;
        r.f_receive = 1;
        r.f_isMainRole = main;
        r.f_chatGroupList = "[]";
        return r;
    }

    @Test
    public void recreatedScreenRestoresLoginThenShowsTitleProgressToastAndSignsOut() {
        WelcomeActivity.isShowing = false;
        // a refused restore would end the JVM (restartApp), so it is checked first
        assertTrue(Robolectric.buildActivity(SetActivity.class).get().manualInitData(null, false));
        SetActivity screen = Robolectric.buildActivity(SetActivity.class).setup().get();

        assertTrue(WelcomeActivity.isShowing);
        assertEquals("10001", AccountMgr.getInstance().getPlatformAccountInfo().userId);
        assertEquals(20001, AccountMgr.getInstance().getCurrentGameInfo().f_gameId);
        assertEquals(502, AccountMgr.getInstance().getCurrentRole().f_roleId);   // the main role
        NetResult.waitFor(() -> !NetResult.request(server, "/user/login").isEmpty());
        assertEquals("设置", screen.getTitleView().getText().toString());

        screen.showProgress("loading");
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isShowingProgress());
        screen.hideProgress();
        ShadowLooper.idleMainLooper();
        assertFalse(screen.isShowingProgress());
        screen.showToast("saved");
        ShadowLooper.idleMainLooper();
        assertEquals("saved", ShadowToast.getTextOfLatestToast());

        screen.sendBroadcast(new Intent(BaseActivity.ACTION_LOGOUT));
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void loginMarkedFailedOrWeChatWithoutCodeIsNotRestored() {
        BaseActivity screen = Robolectric.buildActivity(SetActivity.class).get();
        GlobalPreferences.getInstance().putBoolean("LOGIN_STATE_FAILURE_10001", true);
        assertFalse(screen.manualInitData(null, false));
        GlobalPreferences.getInstance().putBoolean("LOGIN_STATE_FAILURE_10001", false);
        GlobalPreferences.getInstance().putInt("g_last_login_account_type", 2);
        assertFalse(screen.manualInitData(null, false));
    }
}
