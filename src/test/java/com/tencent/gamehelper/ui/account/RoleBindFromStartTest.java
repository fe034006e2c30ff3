package com.tencent.gamehelper.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.ui.chat.MessageFragment;
import com.tencent.gamehelper.ui.login.LoginActivity;
import com.tencent.gamehelper.ui.main.GameMenuManager;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.main.WelcomeActivity;
import com.tencent.gamehelper.ui.role.RoleBindAlertActivity;
import com.tencent.gamehelper.ui.rolecard.RoleCardFragment;
import com.tencent.gamehelper.view.CustomDialogFragment;

import oicq.wlogin_sdk.request.WtloginHelper;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * From the start, a QQ account the server has not seen signs in, gets its own user, and binds a
 * role of its game account in this build's own game through account management.
 */
@RunWith(RobolectricTestRunner.class)
public class RoleBindFromStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        AccountMgr.getInstance().setPlatformAccountInfo(null);
        Backend.stop();
    }

    public static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
    }

    /** The QQ sign-in screen opened by screen (for result) answers with the account uin. */
    public static void answerQq(Activity screen, String uin, String nick) {
        Intent qq = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(qq, Activity.RESULT_OK,
                new Intent().putExtra(WtloginHelper.EXTRA_UIN, uin).putExtra(WtloginHelper.EXTRA_NICK, nick));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen of the given class the app opened (others it opened on the way are passed over). */
    public static Intent next(Class<?> screen) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        for (long end = System.nanoTime() + 30_000_000_000L; System.nanoTime() < end; ) {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) return next;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        throw new AssertionError(screen.getSimpleName() + " was not opened");
    }

    public static <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        return Robolectric.buildActivity(screen, next(screen)).setup().get();
    }

    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * QQ account 52014 "Zhou Lan", whose game account holds 夜枭 and 寒鸦 on 一服 of this build's game
     * (10010) and none on 二服: bound, made main, switched, removed and restored.
     */
    @Test
    public void newAccountBindsARoleSetsItMainSwitchesRemovesAndRestoresIt() throws Exception {
        String uin = "52014";
        String nick = "Zhou Lan";
        String first = "夜枭";
        String second = "寒鸦";
        long secondId = 31012;
        // a fresh install: no sign-in kept by an earlier test (the app's cached preferences outlive it)
        GlobalPreferences.getInstance().remove("g_last_login_account_type");
        GlobalPreferences.getInstance().remove("account_name");
        Backend.start(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent signIn = next(LoginActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, signIn).setup().get();
        login.findViewById(R.id.btn_login_qq).performClick();
        answerQq(login, uin, nick);
        NetResult.waitFor(login::isFinishing);
        shadowOf(welcome).receiveResult(signIn, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        // the server made the account its own user; the main screen opens once
        Intent mainIntent = next(MainActivity.class);
        idle();
        int more = 0;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (MainActivity.class.getName().equals(i.getComponent().getClassName())) more++;
        }
        assertEquals(0, more);
        String userId = AccountMgr.getInstance().getPlatformAccountInfo().userId;
        assertNotEquals("10001", userId);
        String loginRequest = NetResult.request(Backend.server(), "/user/login");
        assertTrue(loginRequest, loginRequest.contains("uin=" + uin));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        NetResult.stopRoomTickers(main);
        idle();
        TextView name = (TextView) main.findViewById(R.id.slide_left_name);
        NetResult.waitFor(() -> nick.equals(name.getText().toString()));

        // the drawer's game list: this build's own game, which the main screen followed
        ListView games = (ListView) main.findViewById(R.id.lv_slider_game);
        NetResult.waitFor(() -> games.getAdapter() != null && games.getAdapter().getCount() == 2);
        int codol = ((GameItem) games.getAdapter().getItem(0)).f_gameId == 10010 ? 0 : 1;
        games.getAdapter().getView(codol, null, games).performClick();
        NetResult.waitFor(() -> AccountMgr.getInstance().getCurrentGameInfo().f_gameId == 10010);
        idle();
        // the tab bar shows the game's own menu (it comes with the game's select event, on the game looper)
        String firstTab = GameMenuManager.getInstance().getMenuItems(10010).get(0).name;
        NetResult.waitFor(() -> firstTab.equals(((TextView) main.getTabGroup().getChildAt(0)).getText().toString()));

        // the chat tab needs a bound role: the prompt leads to account management
        main.getTabGroup().getChildAt(1).performClick();
        open(RoleBindAlertActivity.class);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AccountManageActivity2 accounts = open(AccountManageActivity2.class);
        ListView rows = (ListView) accounts.findViewById(R.id.role_list);
        assertEquals(0, rows.getCount());

        // a game account: the QQ account signs in again for the game
        accounts.findViewById(R.id.tv_add_btn).performClick();
        Intent addAccount = shadowOf(accounts).getNextStartedActivityForResult().intent;
        LoginActivity qq = Robolectric.buildActivity(LoginActivity.class, addAccount).setup().get();
        qq.findViewById(R.id.btn_login_qq).performClick();
        answerQq(qq, uin, nick);
        NetResult.waitFor(qq::isFinishing);
        shadowOf(accounts).receiveResult(addAccount, shadowOf(qq).getResultCode(), shadowOf(qq).getResultIntent());
        NetResult.waitFor(() -> rows.getCount() == 1);
        assertTrue(NetResult.request(Backend.server(), "/user/addgameuin").contains("uin=" + uin));

        // its add-role button: area and server, then the server's roles; the second server holds none
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.role_add).performClick();
        RoleServerActivity servers = open(RoleServerActivity.class);
        ListView serverList = (ListView) servers.findViewById(R.id.id_list_right);
        NetResult.waitFor(() -> serverList.getAdapter() != null && serverList.getAdapter().getCount() == 2);
        click(serverList, 1);
        AddRoleActivity none = open(AddRoleActivity.class);
        ListView noRoles = (ListView) none.findViewById(R.id.listview);
        NetResult.waitFor(() -> noRoles.getEmptyView() != null && noRoles.getEmptyView().isShown());
        none.finish();
        click(serverList, 0);
        AddRoleActivity add = open(AddRoleActivity.class);
        ListView roleList = (ListView) add.findViewById(R.id.listview);
        NetResult.waitFor(() -> roleList.getAdapter().getCount() == 2);
        click(roleList, 0);
        NetResult.waitFor(() -> ((Role) roleList.getAdapter().getView(0, null, roleList).getTag()).f_main);
        click(roleList, 1);
        NetResult.waitFor(() -> ((Role) roleList.getAdapter().getView(1, null, roleList).getTag()).f_main);
        add.finish();
        servers.finish();

        // account management lists the account and its two roles, the first bound the main one;
        // the second is made the main one
        NetResult.waitFor(() -> rows.getCount() == 3);
        assertTrue(role(rows, first).f_isMainRole);
        rows.getAdapter().getView(row(rows, second), null, rows).findViewById(R.id.set_main).performClick();
        NetResult.waitFor(() -> accounts.getSupportFragmentManager().findFragmentByTag("change_main_role") != null);
        ((CustomDialogFragment) accounts.getSupportFragmentManager().findFragmentByTag("change_main_role"))
                .getDialog().findViewById(R.id.right_btn).performClick();
        NetResult.waitFor(() -> NetResult.request(Backend.server(), "/game/setmainrole").contains("roleId=" + secondId));
        NetResult.waitFor(() -> role(rows, second).f_isMainRole && !role(rows, first).f_isMainRole);

        // the drawer's role list switches the current role to the other one
        ListView drawerRoles = (ListView) main.findViewById(R.id.lv_slider_role);
        NetResult.waitFor(() -> drawerRoles.getAdapter().getCount() == 2);
        int ye = ((Role) drawerRoles.getAdapter().getItem(0)).f_roleName.equals(first) ? 0 : 1;
        drawerRoles.getAdapter().getView(ye, null, drawerRoles).performClick();
        assertEquals(first, AccountMgr.getInstance().getCurrentRole().f_roleName);

        // the role picker takes the other role off again; it is then among the removed ones and is restored
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.role_add).performClick();
        ListView againServers = (ListView) open(RoleServerActivity.class).findViewById(R.id.id_list_right);
        // its servers show once the backend has answered
        NetResult.waitFor(() -> againServers.getAdapter() != null && againServers.getAdapter().getCount() == 2);
        click(againServers, 0);
        AddRoleActivity again = open(AddRoleActivity.class);
        ListView againList = (ListView) again.findViewById(R.id.listview);
        NetResult.waitFor(() -> againList.getAdapter().getCount() == 2);
        click(againList, 1);
        NetResult.waitFor(() -> Backend.server().getRequests().stream()
                .anyMatch(r -> r.startsWith("/game/setroleadd") && r.contains("add=0") && r.contains("roleId=" + secondId)));
        NetResult.waitFor(() -> rows.getCount() == 2);
        accounts.getFunctionView().performClick();
        RemovedRoleActivity removed = open(RemovedRoleActivity.class);
        ListView removedList = (ListView) removed.findViewById(R.id.role_list);
        NetResult.waitFor(() -> removedList.getCount() == 2);
        assertEquals(second, ((Role) removedList.getItemAtPosition(1)).f_roleName);
        removedList.getAdapter().getView(1, null, removedList).findViewById(R.id.tv_recover).performClick();
        NetResult.waitFor(() -> removed.getSupportFragmentManager().findFragmentByTag("change_common_role") != null);
        ((CustomDialogFragment) removed.getSupportFragmentManager().findFragmentByTag("change_common_role"))
                .getDialog().findViewById(R.id.right_btn).performClick();
        NetResult.waitFor(() -> removedList.getCount() == 0);
        NetResult.waitFor(() -> rows.getCount() == 3);

        // the chat and 我 tabs open their pages with the role
        main.getTabGroup().getChildAt(1).performClick();
        idle();
        assertTrue(GameMenuManager.getInstance().getCurrentFragmentInfo().fragment instanceof MessageFragment);
        main.getTabGroup().getChildAt(2).performClick();
        idle();
        assertTrue(GameMenuManager.getInstance().getCurrentFragmentInfo().fragment instanceof RoleCardFragment);
        assertEquals(first, AccountMgr.getInstance().getCurrentRole().f_roleName);

        // the next start, with the sign-in and data kept, opens the main screen once, in this game
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        next(MainActivity.class);
        idle();
        idle();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        }
        assertEquals(10010, AccountMgr.getInstance().getCurrentGameInfo().f_gameId);
        // signed in again, the account is the same user
        assertEquals(2, Backend.server().getRequests().stream().filter(r -> r.startsWith("/user/login")).count());
        assertEquals(userId, AccountMgr.getInstance().getPlatformAccountInfo().userId);
    }

    /**
     * From the start, 王者荣耀's 设置 → 帐号管理 → 添加小号 → 微信登录: refused on WeChat, then accepted as WeChat user
     * wx-ming, whose account is added with its role 微信大乔; the next start renews its token and asks no new sign-in.
     */
    @Test
    public void weChatAccountIsAddedWithItsRoleAndKeptAtTheNextStart() throws Exception {
        // the share helper (and its WeChat handle) is made again for this test's application
        org.robolectric.util.ReflectionHelpers.setStaticField(com.tencent.gamehelper.ui.share.ShareManager.class, "instance", null);
        Backend.start(app);
        android.content.pm.PackageInfo weChat = new android.content.pm.PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        org.robolectric.android.controller.ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn());
        NetResult.stopRoomTickers(first.get());
        MainActivity main = first.setup().get();
        ListView menu = (ListView) main.findViewById(R.id.lv_slider_menu);
        NetResult.waitFor(() -> menu.getCount() == 2);
        menu.performItemClick(null, 0, 0);
        click((ListView) open(com.tencent.gamehelper.ui.main.SetActivity.class).findViewById(R.id.set_list), 0);
        AccountManageActivity2 accounts = open(AccountManageActivity2.class);
        Intent addAccount = null;
        LoginActivity login = null;
        for (String wxUser : new String[]{null, "wx-ming"}) {
            accounts.findViewById(R.id.tv_add_btn).performClick();
            addAccount = shadowOf(accounts).getNextStartedActivityForResult().intent;
            login = Robolectric.buildActivity(LoginActivity.class, addAccount).setup().get();
            login.findViewById(R.id.btn_login_wx).performClick();
            Intent[] asked = new Intent[1];
            NetResult.waitFor(() -> (asked[0] = shadowOf(app).getNextStartedActivity()) != null
                    && com.tencent.mm.sdk.openapi.WXAPIFactory.ACTION_SEND_REQ.equals(asked[0].getAction()));
            assertTrue(com.tencent.mm.sdk.openapi.WXAPIFactory.answer(app, asked[0], wxUser));
            Robolectric.buildActivity(com.tencent.gamehelper.cfm.wxapi.WXEntryActivity.class,
                    next(com.tencent.gamehelper.cfm.wxapi.WXEntryActivity.class)).setup();
            idle();
            assertEquals(wxUser != null, login.isFinishing());
        }
        shadowOf(accounts).receiveResult(addAccount, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        // the account's add-role button binds the roles its game account holds
        ListView rows = (ListView) accounts.findViewById(R.id.role_list);
        NetResult.waitFor(() -> named(rows, "wx-ming") >= 0);
        rows.getAdapter().getView(named(rows, "wx-ming"), null, rows).findViewById(R.id.role_add).performClick();
        NetResult.waitFor(() -> named(rows, "微信大乔") >= 0);
        String token = GlobalPreferences.getInstance().getWxAccessToken("wx-ming");

        // the next start renews the WeChat account's token and opens no re-verification
        first.pause().stop().destroy();
        org.robolectric.android.controller.ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn());
        NetResult.stopRoomTickers(again.get());
        again.setup();
        NetResult.waitFor(() -> !token.equals(GlobalPreferences.getInstance().getWxAccessToken("wx-ming")));
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertTrue(i.getComponent() == null || !i.getComponent().getClassName().endsWith("ReLoginActivity"));
        }
        again.pause().stop().destroy();
    }

    /**
     * QQ account 52777, added by Ming in 设置 → 帐号管理 → 添加小号, is added by 小红 too: 绑定提醒 asks, 确定 adds it
     * again with the force flag, and the stand-in then lists it for her and no longer for Ming; at Ming's next start his
     * 帐号管理 no longer lists it either.
     */
    @Test
    public void accountOfAnotherUserIsTakenAfterTheBindReminder() throws Exception {
        String uin = "52777";
        Backend.start(app);
        org.robolectric.android.controller.ActivityController<MainActivity> ming = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn());
        NetResult.stopRoomTickers(ming.get());
        ListView mine = addQq(accountManagement(ming.setup().get()), uin);
        NetResult.waitFor(() -> named(mine, uin) >= 0);
        int gameId = AccountMgr.getInstance().getCurrentGameInfo().f_gameId;
        ming.pause().stop().destroy();

        org.robolectric.android.controller.ActivityController<MainActivity> hong = Robolectric.buildActivity(MainActivity.class, NetResult.startHongSignedIn());
        NetResult.stopRoomTickers(hong.get());
        ListView rows = addQq(accountManagement(hong.setup().get()), uin);
        NetResult.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "绑定提醒".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        NetResult.waitFor(() -> named(rows, uin) >= 0);
        assertTrue(Backend.server().getRequests().stream().anyMatch(r -> r.startsWith("/user/addgameuin") && r.contains("force=on")));
        assertTrue(!com.tencent.gamehelper.ui.chat.ChatServerJobsTest.post("/user/gameuin", "userId=10001&gameId=" + gameId).contains(uin));
        hong.pause().stop().destroy();

        // Ming's next start asks his game accounts again and drops the one taken
        long asked = Backend.server().getRequests().stream().filter(r -> r.startsWith("/user/alluin")).count();
        ming = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn());
        NetResult.stopRoomTickers(ming.get());
        MainActivity again = ming.setup().get();
        NetResult.waitFor(() -> Backend.server().getRequests().stream().filter(r -> r.startsWith("/user/alluin")).count() > asked);
        NetResult.waitFor(() -> com.tencent.gamehelper.manager.RoleManager.getInstance().getAccountsByGameId(gameId).stream().noneMatch(r -> uin.equals(r.f_uin)));
        // the game he last picked (an earlier test's) is among those the answer selects: back to the account's game
        if (AccountMgr.getInstance().getCurrentGameInfo().f_gameId != gameId) NetResult.openGame(again, gameId);
        ListView left = (ListView) accountManagement(again).findViewById(R.id.role_list);
        assertTrue(named(left, uin) < 0);
        ming.pause().stop().destroy();
    }

    /** The drawer's 设置 → 帐号管理. */
    private static AccountManageActivity2 accountManagement(MainActivity main) throws InterruptedException {
        ListView menu = (ListView) main.findViewById(R.id.lv_slider_menu);
        NetResult.waitFor(() -> menu.getCount() == 2);
        menu.performItemClick(null, 0, 0);
        click((ListView) open(com.tencent.gamehelper.ui.main.SetActivity.class).findViewById(R.id.set_list), 0);
        return open(AccountManageActivity2.class);
    }

    /** 添加小号 with QQ account uin; gives the account list. */
    private static ListView addQq(AccountManageActivity2 accounts, String uin) throws InterruptedException {
        accounts.findViewById(R.id.tv_add_btn).performClick();
        Intent addAccount = shadowOf(accounts).getNextStartedActivityForResult().intent;
        LoginActivity qq = Robolectric.buildActivity(LoginActivity.class, addAccount).setup().get();
        qq.findViewById(R.id.btn_login_qq).performClick();
        answerQq(qq, uin, uin);
        NetResult.waitFor(qq::isFinishing);
        shadowOf(accounts).receiveResult(addAccount, shadowOf(qq).getResultCode(), shadowOf(qq).getResultIntent());
        return (ListView) accounts.findViewById(R.id.role_list);
    }

    /** The row of the role or account shown as name; else -1. */
    private static int named(ListView rows, String name) {
        for (int i = 0; i < rows.getCount(); i++) {
            Role role = (Role) rows.getItemAtPosition(i);
            if (name.equals(role.f_roleId < 0 && android.text.TextUtils.isEmpty(role.f_roleName) ? role.f_uin : role.f_roleName)) return i;
        }
        return -1;
    }

    private static int row(ListView rows, String name) {
        for (int i = 0; i < rows.getCount(); i++) {
            if (name.equals(((Role) rows.getItemAtPosition(i)).f_roleName)) return i;
        }
        throw new AssertionError("no row " + name);
    }

    private static Role role(ListView rows, String name) {
        return (Role) rows.getItemAtPosition(row(rows, name));
    }
}
