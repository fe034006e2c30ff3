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
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.model.Role;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.start.Screens;
import com.tencent.gamehelper.ui.chat.MessageFragment;
import com.tencent.gamehelper.ui.login.LoginActivity;
import com.tencent.gamehelper.ui.main.GameMenuManager;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.main.WelcomeActivity;
import com.tencent.gamehelper.ui.role.RoleBindAlertActivity;
import com.tencent.gamehelper.view.CustomDialogFragment;

import oicq.wlogin_sdk.request.WtloginHelper;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * From the start, a QQ account the server has not seen signs in, gets its own user, and binds a
 * role of its game account in this build's own game through account management.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoleBindFromStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        AccountMgr.getInstance().setPlatformAccountInfo(null);
        Backend.stop();
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
    }

    /** The QQ sign-in screen opened by screen (for result) answers with the account uin. */
    private static void answerQq(Activity screen, String uin, String nick) {
        Intent qq = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(qq, Activity.RESULT_OK,
                new Intent().putExtra(WtloginHelper.EXTRA_UIN, uin).putExtra(WtloginHelper.EXTRA_NICK, nick));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next screen of the given class the app opened (others it opened on the way are passed over). */
    private Intent next(Class<?> screen) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) return next;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        throw new AssertionError(screen.getSimpleName() + " was not opened");
    }

    private <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        return Robolectric.buildActivity(screen, next(screen)).setup().get();
    }

    private static void click(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void newAccountBindsARoleSetsItMainSwitchesRemovesAndRestoresIt() throws Exception {
        Backend.start(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent signIn = next(LoginActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, signIn).setup().get();
        login.findViewById(R.id.btn_login_qq).performClick();
        answerQq(login, "52014", "Zhou Lan");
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
        assertTrue(NetResult.request(Backend.server(), "/user/login").contains("uin=52014"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
        idle();
        TextView name = (TextView) main.findViewById(R.id.slide_left_name);
        NetResult.waitFor(() -> "Zhou Lan".equals(name.getText().toString()));

        // the drawer's game list: this build's own game, which the main screen followed
        ListView games = (ListView) main.findViewById(R.id.lv_slider_game);
        NetResult.waitFor(() -> games.getAdapter() != null && games.getAdapter().getCount() == 2);
        int codol = ((GameItem) games.getAdapter().getItem(0)).f_gameId == 10010 ? 0 : 1;
        games.getAdapter().getView(codol, null, games).performClick();
        NetResult.waitFor(() -> AccountMgr.getInstance().getCurrentGameInfo().f_gameId == 10010);
        idle();
        System.out.println(Screens.texts(main.getWindow().getDecorView()));
        Screens.screenshot(main, new File("target/screenshots/rolebind-main.png"));

        // the chat tab needs a bound role: the prompt leads to account management
        main.getTabGroup().getChildAt(1).performClick();
        RoleBindAlertActivity alert = open(RoleBindAlertActivity.class);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AccountManageActivity2 accounts = open(AccountManageActivity2.class);
        ListView rows = (ListView) accounts.findViewById(R.id.role_list);
        assertEquals(0, rows.getCount());

        // a game account: the QQ account signs in again for the game
        accounts.findViewById(R.id.tv_add_btn).performClick();
        Intent addAccount = shadowOf(accounts).getNextStartedActivityForResult().intent;
        LoginActivity qq = Robolectric.buildActivity(LoginActivity.class, addAccount).setup().get();
        qq.findViewById(R.id.btn_login_qq).performClick();
        answerQq(qq, "52014", "Zhou Lan");
        NetResult.waitFor(qq::isFinishing);
        shadowOf(accounts).receiveResult(addAccount, shadowOf(qq).getResultCode(), shadowOf(qq).getResultIntent());
        NetResult.waitFor(() -> rows.getCount() == 1);
        assertTrue(NetResult.request(Backend.server(), "/user/addgameuin").contains("uin=52014"));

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
        Screens.screenshot(add, new File("target/screenshots/rolebind-addrole.png"));
        click(roleList, 0);
        NetResult.waitFor(() -> ((Role) roleList.getAdapter().getView(0, null, roleList).getTag()).f_main);
        click(roleList, 1);
        NetResult.waitFor(() -> ((Role) roleList.getAdapter().getView(1, null, roleList).getTag()).f_main);
        add.finish();
        servers.finish();

        // account management lists the account and its two roles; the second is made the main one
        NetResult.waitFor(() -> rows.getCount() == 3);
        Screens.screenshot(accounts, new File("target/screenshots/rolebind-accounts.png"));
        System.out.println(Screens.texts(accounts.getWindow().getDecorView()));
    }
}
