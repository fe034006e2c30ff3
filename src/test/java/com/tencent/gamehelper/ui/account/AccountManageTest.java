package com.tencent.gamehelper.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.device.DeviceInfo;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.manager.RoleManager;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.AddGameUinScene;
import com.tencent.gamehelper.netscene.LoadRolesNetScene;
import com.tencent.gamehelper.netscene.RoleRefreshEvent;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.start.SignedIn;
import com.tencent.gamehelper.storage.RoleStorage;
import com.tencent.gamehelper.ui.chat.ChatServerJobsTest;
import com.tencent.gamehelper.ui.login.LoginActivity;
import com.tencent.gamehelper.ui.main.SetActivity;
import com.tencent.gamehelper.view.CustomDialogFragment;

import oicq.wlogin_sdk.request.WtloginHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Account management: for role games (设置 -> 帐号管理) the accounts with their roles, adding an
 * account, restoring a removed role; for games without roles the account grid.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManageTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<AccountManageActivity2> controller;

    @Before
    public void setUp() {
        Backend.start(app);
        SignedIn.withGame();
        RoleStorage.getInstance().delAll();
        // account 10001 (the main one) with role 501
        account("10001", true);
        Role role = new Role();
        role.f_roleId = 501;
        role.f_gameId = 20001;
        role.f_uin = "10001";
        role.f_roleName = "大号";
        RoleStorage.getInstance().addOrUpdate(role, false);
    }

    private static void account(String uin, boolean main) {
        Role account = new Role();
        account.f_roleId = -1;
        account.f_gameId = 20001;
        account.f_uin = uin;
        account.f_main = main;
        RoleStorage.getInstance().addOrUpdate(account, false);
    }

    @After
    public void tearDown() {
        RoleStorage.getInstance().delAll();
        if (controller != null) {
            controller.destroy();
        }
        AccountMgr.getInstance().setPlatformAccountInfo(null);
        Backend.stop();
    }

    /** Opens account management as the settings screen's first entry does. */
    private AccountManageActivity2 open() {
        Intent intent = new Intent(app, SetActivity.class).putExtra("game_ID", 20001);
        SetActivity settings = Robolectric.buildActivity(SetActivity.class, intent).setup().get();
        ListView entries = (ListView) settings.findViewById(R.id.set_list);
        entries.performItemClick(entries.getAdapter().getView(0, null, entries), 0, 0);
        controller = Robolectric.buildActivity(AccountManageActivity2.class, shadowOf(settings).getNextStartedActivity()).setup();
        return controller.get();
    }

    @Test
    public void accountRowsAddARoleSetTheMainRoleAndAddAQqAccount() {
        AccountManageActivity2 screen = open();
        ListView roles = (ListView) screen.findViewById(R.id.role_list);
        assertEquals(2, roles.getCount());
        assertEquals("大号", ((Role) roles.getItemAtPosition(1)).f_roleName);

        // the account's add-role button opens the area/server picker for it (RoleServerActivityTest goes on from there)
        roles.getAdapter().getView(0, null, roles).findViewById(R.id.role_add).performClick();
        Intent picker = shadowOf(screen).getNextStartedActivity();
        assertEquals(RoleServerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("10001", picker.getStringExtra("account"));

        // making role 501 the main one asks first, then tells the server
        roles.getAdapter().getView(1, null, roles).findViewById(R.id.set_main).performClick();
        NetResult.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("change_main_role") != null);
        ((CustomDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("change_main_role"))
                .getDialog().findViewById(R.id.right_btn).performClick();
        NetResult.waitFor(() -> NetResult.request(Backend.server(), "/game/setmainrole").contains("roleId=501"));

        // a WeChat answer without a code is refused
        screen.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("REQUEST_TYPE", 2));
        NetResult.waitFor(() -> "添加失败，请稍候重试".equals(ShadowToast.getTextOfLatestToast()));

        // the game is a QQ one (type 0): the add button opens QQ sign-in for an extra account
        screen.findViewById(R.id.tv_add_btn).performClick();
        Intent login = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(7, login.getIntExtra("REQUEST_TYPE", 0));
        LoginActivity qq = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        qq.findViewById(R.id.btn_login_qq).performClick();
        Intent quick = shadowOf(qq).getNextStartedActivityForResult().intent;
        shadowOf(qq).receiveResult(quick, Activity.RESULT_OK, new Intent().putExtra(WtloginHelper.EXTRA_UIN, "10002"));
        NetResult.waitFor(qq::isFinishing);
        shadowOf(screen).receiveResult(login, shadowOf(qq).getResultCode(), shadowOf(qq).getResultIntent());
        NetResult.waitFor(() -> !NetResult.request(Backend.server(), "/user/addgameuin").isEmpty());
        String request = NetResult.request(Backend.server(), "/user/addgameuin");
        assertTrue(request, request.contains("10002") && request.contains("gameId=20001"));
    }

    /** 小红 holds QQ account 52606 in the game: the refusal (绑定提醒) that comes after the screen is left shows nothing. */
    @Test
    public void noBindReminderOnceTheScreenIsLeft() throws Exception {
        ChatServerJobsTest.post("/user/addgameuin", "userId=10002&gameId=20001&uin=52606&nickname=52606");
        AccountManageActivity2 screen = open();
        // the answer waits on the app's net looper until the screen is gone
        Looper answers = DeviceInfo.getInstance().getNetLooper();
        shadowOf(answers).pause();
        try {
            screen.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("REQUEST_TYPE", 1).putExtra("account_name", "52606"));
            NetResult.waitFor(() -> Backend.server().getRequests().stream().filter(r -> r.startsWith("/user/addgameuin")).count() == 2);
            NetResult.waitFor(() -> !shadowOf(answers).isIdle());
            controller.destroy();
            controller = null;
        } finally {
            shadowOf(answers).unPause();
        }
        // the answer has come in by then, and runs before what is posted after it
        Thread.sleep(500);
        CountDownLatch answered = new CountDownLatch(1);
        new Handler(answers).post(answered::countDown);
        assertTrue(answered.await(30, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shown == null || !"绑定提醒".equals(String.valueOf(shadowOf(shown).getTitle())));
    }

    @Test
    public void closesAtOnceWithoutACurrentGame() {
        AccountMgr.getInstance().setCurrentGame(0, false);
        controller = Robolectric.buildActivity(AccountManageActivity2.class, new Intent(app, AccountManageActivity2.class)).setup();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void restoresARemovedRole() {
        // a restore screen without a game closes at once
        assertTrue(Robolectric.buildActivity(RemovedRoleActivity.class).setup().get().isFinishing());

        // the server lists the removed roles of the user's own game accounts: 10001 is bound first
        SceneCenter.getInstance().send(new AddGameUinScene(20001, "10001", "", "", false, 1));
        NetResult.sent("/user/addgameuin");
        AccountManageActivity2 screen = open();
        TextView restore = screen.getFunctionView();
        assertEquals("角色恢复", restore.getText().toString());
        restore.performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(20001, intent.getIntExtra("KEY_GAME_ID", 0));
        RemovedRoleActivity removed = Robolectric.buildActivity(RemovedRoleActivity.class, intent).setup().get();
        ListView list = (ListView) removed.findViewById(R.id.role_list);
        NetResult.waitFor(() -> list.getCount() == 2);   // the account, then its removed role
        assertEquals("旧号", ((Role) list.getItemAtPosition(1)).f_roleName);

        list.getAdapter().getView(1, null, list).findViewById(R.id.tv_recover).performClick();
        NetResult.waitFor(() -> removed.getSupportFragmentManager().findFragmentByTag("change_common_role") != null);
        CustomDialogFragment dialog = (CustomDialogFragment) removed.getSupportFragmentManager().findFragmentByTag("change_common_role");
        dialog.getDialog().findViewById(R.id.right_btn).performClick();
        NetResult.waitFor(() -> !NetResult.request(Backend.server(), "/game/setroleadd").isEmpty());
        String request = NetResult.request(Backend.server(), "/game/setroleadd");
        assertTrue(request, request.contains("roleId=30003") && request.contains("add=1"));
    }

    /** The roles as the main screen fetches them again from the server (/game/roles). */
    private static void fetchRoles() {
        NetResult fetched = new NetResult();
        RoleRefreshEvent refresh = new RoleRefreshEvent(20001, "王者荣耀");
        refresh.setListener(fetched);
        SceneCenter.getInstance().send(refresh);
        fetched.await(1);
    }

    /** 马甲 on a bound role that is not the main one is kept by the server: after the roles are fetched again the reopened screen shows it. */
    @Test
    public void vestOfARoleIsKeptAfterTheRolesAreFetchedAgain() {
        SceneCenter.getInstance().send(new AddGameUinScene(20001, "10001", "", "", false, 1));
        NetResult.sent("/user/addgameuin");
        SceneCenter.getInstance().send(new LoadRolesNetScene(20001, "王者荣耀", "10001"));
        NetResult.sent("/game/loadroles");
        fetchRoles();
        assertEquals(1, RoleManager.getInstance().getRoleByRoleId(30002).f_vest);
        AccountManageActivity2 screen = open();
        ListView roles = (ListView) screen.findViewById(R.id.role_list);
        int row = 0;
        while (!(roles.getItemAtPosition(row) instanceof Role) || ((Role) roles.getItemAtPosition(row)).f_roleId != 30002) row++;
        roles.getAdapter().getView(row, null, roles).findViewById(R.id.set_majia).performClick();
        NetResult.waitFor(() -> "已取消马甲号设置".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(NetResult.request(Backend.server(), "/game/setrolevest").contains("vest=0"));
        controller.destroy();

        fetchRoles();
        AccountManageActivity2 reopened = open();
        ListView again = (ListView) reopened.findViewById(R.id.role_list);
        assertEquals(0, ((Role) again.getItemAtPosition(row)).f_vest);
        assertEquals(30002, ((Role) again.getItemAtPosition(row)).f_roleId);
    }

    /** The drawer's account entry for a game without roles: in edit mode an account is made the main one or deleted. */
    @Test
    public void accountGridSetsTheMainAccountAndDeletesOne() {
        account("10003", false);
        Intent intent = new Intent(app, AccountManageActivity.class).putExtra("game_ID", 20001);
        AccountManageActivity screen = Robolectric.buildActivity(AccountManageActivity.class, intent).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.account_manage_list);
        assertEquals(2, grid.getCount());
        screen.findViewById(R.id.funcation).performClick();

        // the main account is already the main one: nothing is sent
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.account_item_setbig).performClick();
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.account_item_setbig).performClick();
        NetResult.waitFor(() -> !NetResult.request(Backend.server(), "/user/updategamemainuin").isEmpty());
        assertEquals(1, Backend.server().getRequests().stream().filter(r -> r.startsWith("/user/updategamemainuin")).count());
        assertTrue(NetResult.request(Backend.server(), "/user/updategamemainuin").contains("uin=10003"));
        NetResult.waitFor(() -> "10003".equals(RoleManager.getInstance().getMainAccountByGameId(20001).f_uin));

        // 10003 now comes first on the screen; the former main account is deleted
        NetResult.waitFor(() -> "10003".equals(((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.account_item_num)).getText().toString()));
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.account_item_delete).performClick();
        NetResult.waitFor(() -> NetResult.request(Backend.server(), "/user/delgameuin").contains("uin=10001"));
    }
}
