package com.tencent.gamehelper.ui.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;

import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.ui.main.GameMenuManager;
import com.tencent.gamehelper.ui.main.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The main screen's chat tab, for an account with a bound role (30001 in game 20001, whose menu the
 * stand-in's /game/setting turns on), shows the sessions. Without a bound role see WelcomeActivityTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTabTest {

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void chatTabShowsSessionsWhenRoleIsBound() throws Exception {
        Backend.start(RuntimeEnvironment.getApplication());
        // the role bound on the server too (the role bind screen's request): the start's role list keeps it
        NetResult.signIn();
        NetResult.bindMingsRole();
        Intent main = NetResult.startSignedIn();
        Role role = new Role();
        role.f_roleId = 30001L;
        role.f_gameId = 20001;
        role.f_main = true;
        role.f_roleName = "Ming";
        RoleStorage.getInstance().addOrUpdate(role, false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        NetResult.stopRoomTickers(activity);
        RadioGroup tabs = activity.getTabGroup();
        // the tab bar is rebuilt once the game's menu is known
        NetResult.waitFor(() -> tabs.getVisibility() == View.VISIBLE && tabs.getChildAt(1).getTag() != null);
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GameMenuManager.getInstance().getCurrentFragmentInfo().fragment instanceof MessageFragment);
    }
}
