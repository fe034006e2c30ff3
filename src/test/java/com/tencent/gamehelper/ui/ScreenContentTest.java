package com.tencent.gamehelper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.start.Screens;
import com.tencent.gamehelper.start.SignedIn;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.ui.account.AccountManageActivity2;
import com.tencent.gamehelper.ui.main.SetActivity;
import com.tencent.gamehelper.ui.signin.SignInActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Screens whose layouts once hid what their code shows: each shows it on the first screen. */
@RunWith(RobolectricTestRunner.class)
public class ScreenContentTest {
    private Activity host;

    @Before
    public void setUp() {
        Backend.start(RuntimeEnvironment.getApplication());
        SignedIn.withRole();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        AccountMgr.getInstance().setPlatformAccountInfo(null);
        Backend.stop();
    }

    private static int left(View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return at[0];
    }

    /** The account's row and its role's row both stand in the list; the add-role button says so. */
    @Test
    public void accountRowsShowTheirRolesOnTheFirstScreen() {
        // the list holds this account and role only: stored roles (Ming's, from the start's role list) outlive other tests
        RoleStorage.getInstance().delAll();
        for (long id : new long[]{-1, 30002}) {
            Role role = new Role();
            role.f_roleId = id;
            role.f_gameId = 20001;
            role.f_uin = "10001";
            role.f_main = id < 0;
            role.f_roleName = "小号";
            RoleStorage.getInstance().add(role, false);
        }
        AccountManageActivity2.start(host, 20001);
        Activity screen = Robolectric.buildActivity(AccountManageActivity2.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) screen.findViewById(R.id.role_list);
        NetResult.waitFor(() -> rows.getChildCount() == 2);
        assertTrue(rows.getChildAt(1).getBottom() <= rows.getHeight());
        assertTrue(Screens.texts(rows.getChildAt(0)).contains("添加角色"));
        assertTrue(Screens.texts(rows.getChildAt(1)).startsWith("小号\n"));
    }

    /** The calendar shows a week a row, Sunday to Saturday. */
    @Test
    public void signInCalendarShowsSevenDaysARow() {
        Activity screen = Robolectric.buildActivity(SignInActivity.class).setup().get();
        GridView calendar = (GridView) screen.findViewById(R.id.calendar);
        NetResult.waitFor(() -> calendar.getChildCount() > 7);
        assertEquals(7, calendar.getNumColumns());
        assertEquals(calendar.getChildAt(0).getTop(), calendar.getChildAt(6).getTop());
        assertTrue(calendar.getChildAt(7).getTop() > calendar.getChildAt(0).getTop());
    }

    /** BaseActivity's title bar: the title stands right of the back icon, not over it. */
    @Test
    public void titleStandsBesideTheBackIcon() {
        Activity screen = Robolectric.buildActivity(SetActivity.class, new Intent().putExtra("game_ID", 20001)).setup().get();
        View back = screen.findViewById(R.id.back);
        View title = screen.findViewById(R.id.title);
        assertTrue(Screens.texts(title).equals("设置\n"));
        assertTrue(left(title) >= left(back) + back.getWidth());
    }
}
