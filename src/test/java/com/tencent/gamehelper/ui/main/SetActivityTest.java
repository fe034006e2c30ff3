package com.tencent.gamehelper.ui.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.ui.login.WtloginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import oicq.wlogin_sdk.request.WtloginHelper;

/** Sign-out from the settings screen (opened from the drawer). */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

    @Test
    public void signOutForgetsTheQqAccountAndTellsTheApp() {
        Application app = RuntimeEnvironment.getApplication();
        WelcomeActivity.isShowing = true;
        new WtloginHelper(app).onQuickLoginActivityResultData(WtloginManager.createQuickLoginParam(),
                new Intent().putExtra(WtloginHelper.EXTRA_UIN, "10001"));
        GlobalPreferences.getInstance().putString2("account_name", "10001");
        assertTrue(new WtloginHelper(app).IsUserHaveA1("10001", 0));

        SetActivity activity = Robolectric.buildActivity(SetActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.set_list);
        int signOut = SetActivity.ENTRIES.length - 1;
        list.performItemClick(list.getAdapter().getView(signOut, null, list), signOut, signOut);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new WtloginHelper(app).IsUserHaveA1("10001", 0));
        assertNull(GlobalPreferences.getInstance().getLocalTicket("10001", 64));
        boolean told = false;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            told |= "action_tencent_game_tool_logout".equals(sent.getAction());
        }
        assertTrue(told);
        assertTrue(activity.isFinishing());
    }
}
