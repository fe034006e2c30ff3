package com.tencent.gamehelper.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tencent.gamehelper.codol.R;

import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.ui.game.AddGameActivity;
import com.tencent.gamehelper.ui.login.LoginActivity;
import com.tencent.gamehelper.ui.login.WtloginManager;
import com.tencent.gamehelper.ui.role.RoleBindAlertActivity;

import com.tencent.gamehelper.webview.WebViewActivity;

import oicq.wlogin_sdk.request.WtloginHelper;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The launcher goes on to the sign-in screen, or with a signed-in account to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @After
    public void tearDown() {
        Backend.stop();
    }

    private WelcomeActivity welcome;

    /**
     * Runs the launcher (opened by link, when given; started once a test) until it opens the
     * given screen (30 s at most).
     */
    private Intent startAndWaitFor(Class<?> screen, Uri link) throws InterruptedException {
        if (welcome == null) {
            Application app = RuntimeEnvironment.getApplication();
            Backend.start(app);
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            Intent start = new Intent(app, WelcomeActivity.class).setData(link);
            welcome = Robolectric.buildActivity(WelcomeActivity.class, start).setup().get();
        }

        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
            Intent next = shadowOf(welcome).getNextStartedActivity();
            if (next != null && next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** The next screen of the given class the app opened (others opened on the way are passed over). */
    private static Intent nextStarted(Activity activity, Class<?> screen) {
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && !screen.getName().equals(next.getComponent().getClassName()));
        assertNotNull(screen.getSimpleName() + " was not opened", next);
        return next;
    }

    /** The QQ sign-in screen's answer (accepted with the account in data, refused without). */
    private static void answerQq(LoginActivity screen, Intent data) {
        Intent qq = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(qq, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * No account: this build's game (10010) is an in-house one, so the launcher opens sign-in with
     * QQ only (REQUEST_TYPE 1); a refused QQ sign-in keeps the screen, an accepted one signs in
     * against the backend and the launcher, given the answer, opens the main screen.
     */
    @Test
    public void startWithoutAccountSignsInWithQqAndOpensMain() throws Exception {
        Intent login = startAndWaitFor(LoginActivity.class, null);
        assertEquals(1, login.getIntExtra("REQUEST_TYPE", 0));
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.btn_login_wx).getVisibility());
        // opened without HAS_BACK, the screen offers no 返回
        assertEquals(View.GONE, screen.findViewById(R.id.login_back).getVisibility());

        screen.findViewById(R.id.btn_login_qq).performClick();
        answerQq(screen, new Intent());
        assertFalse(screen.isFinishing());
        Thread.sleep(900); // taps within 800 ms of the last are dropped
        screen.findViewById(R.id.btn_login_qq).performClick();
        answerQq(screen, new Intent().putExtra(WtloginHelper.EXTRA_UIN, "10001").putExtra(WtloginHelper.EXTRA_NICK, "Tester"));
        NetResult.waitFor(screen::isFinishing);
        assertTrue(NetResult.request(Backend.server(), "/user/login").contains("loginType=qq"));

        shadowOf(welcome).receiveResult(login, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertNotNull("MainActivity was not opened", startAndWaitFor(MainActivity.class, null));
        AccountMgr.PlatformAccountInfo account = AccountMgr.getInstance().getPlatformAccountInfo();
        assertEquals("10001", account.userId);
        assertEquals("Tester", account.nickName);
        assertEquals("stand-in-token", account.token);
        assertEquals(1, GlobalPreferences.getInstance().getInt("g_last_login_account_type"));
    }

    /** A WeChat sign-in kept from an earlier run: the launcher signs in again with its code and opens the main screen. */
    @Test
    public void startWithKeptWeChatSignInOpensMain() throws Exception {
        GlobalPreferences.getInstance().putInt("g_last_login_account_type", 2);
        GlobalPreferences.getInstance().putString("WX_AUTH_CODE", "wx-code-1");
        assertNotNull("MainActivity was not opened", startAndWaitFor(MainActivity.class, null));
        String login = NetResult.request(Backend.server(), "/user/login");
        assertTrue(login, login.contains("loginType=wx") && login.contains("code=wx-code-1"));
        assertEquals(2, AccountMgr.getInstance().getPlatformAccountInfo().loginType);
        assertEquals("10001", AccountMgr.getInstance().getPlatformAccountInfo().userId);
    }

    @Test
    public void startWithSignedInQqAccountOpensMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new WtloginHelper(app).onQuickLoginActivityResultData(WtloginManager.createQuickLoginParam(),
                new Intent().putExtra(WtloginHelper.EXTRA_UIN, "10001"));
        GlobalPreferences.getInstance().putString("account_name", "10001");
        GlobalPreferences.getInstance().putString("token", "stand-in-token");
        GlobalPreferences.getInstance().putString("user_id", "10001");
        GlobalPreferences.getInstance().putInt("g_last_login_account_type", 1);

        // started by a web page's link naming this game's action 20002 (open a page)
        Uri link = Uri.parse("tencentgamehelper://jump?gameId=" + PushManager.getInstance().getGameId()
                + "&action=20002&url=" + Uri.encode("http://127.0.0.1/page"));
        Intent main = startAndWaitFor(MainActivity.class, link);
        assertNotNull("MainActivity was not opened", main);
        // the start keeps the game's report reasons, which the report screen lists
        NetResult.waitFor(() -> "广告_辱骂_".equals(GlobalPreferences.getInstance().getString("REPORT_REASON")));
        ListView reasons = Robolectric.buildActivity(ReportActivity.class).setup().get().findViewById(R.id.report_reason_list);
        assertEquals("辱骂", reasons.getAdapter().getItem(1));

        // the main screen opens the link's page and shows the game's tabs, home first; its drawer
        // lists the game's side menu
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // the first start shows the game's guide over the main screen
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_guide_frame) instanceof GuideFragment);
        Intent page = nextStarted(activity, WebViewActivity.class);
        assertEquals("http://127.0.0.1/page", page.getStringExtra("open_url"));
        RadioGroup tabs = activity.getTabGroup();
        // the tab bar comes with the game's select event, on the game looper
        NetResult.waitFor(() -> tabs.getChildAt(0) != null && tabs.getChildAt(0).getTag() != null);
        assertEquals("首页", ((RadioButton) tabs.getChildAt(0)).getText().toString());
        assertTrue(GameMenuManager.getInstance().getCurrentFragmentInfo().fragment instanceof SlideMenuContentFragment);
        // the chat tab needs a bound role, which this account has not: the prompt opens, home stays
        ((RadioButton) tabs.getChildAt(1)).performClick();
        assertTrue(GameMenuManager.getInstance().getCurrentFragmentInfo().fragment instanceof SlideMenuContentFragment);
        nextStarted(activity, RoleBindAlertActivity.class);

        activity.toggleDrawer();
        shadowOf(Looper.getMainLooper()).idle();
        // once the drawer has slid fully open (no drawing here moves it: settle it), it shows its
        // guide; "don't show again" is kept
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        Dialog guide = ShadowDialog.getLatestDialog();
        guide.findViewById(R.id.tv_no_more).performClick();
        guide.findViewById(R.id.tv_close).performClick();
        assertTrue(GlobalPreferences.getInstance().getBoolean("SLIDER_MENU_GUIDE_SHOW_FLAG"));
        ListView menu = (ListView) activity.findViewById(R.id.lv_slider_menu);
        assertEquals(2, menu.getCount());
        menu.performItemClick(null, 0, 0);
        Intent settings = nextStarted(activity, SetActivity.class);
        assertEquals(20001, settings.getIntExtra("game_ID", 0));

        // the drawer's game manager lists the server's games, this build's own (10010) followed by
        // the main screen itself; one can be dropped, the last followed one cannot (following
        // another runs through the same grid in GameSelectActivityTest)
        assertTrue(NetResult.sent("/user/addgames").contains("gameIds=10010"));
        activity.findViewById(R.id.ll_game_manager).performClick();
        AddGameActivity games = Robolectric.buildActivity(AddGameActivity.class, nextStarted(activity, AddGameActivity.class)).setup().get();
        GridView grid = (GridView) games.findViewById(R.id.select_game_gridview);
        NetResult.waitFor(() -> grid.getAdapter() != null);
        assertEquals("王者荣耀", ((GameItem) grid.getItemAtPosition(0)).f_gameName);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.tgt_id_addgame_content).performClick();
        NetResult.waitFor(() -> NetResult.request(Backend.server(), "/user/delgames").contains("gameIds=20001"));
        NetResult.waitFor(() -> !((GameItem) grid.getItemAtPosition(0)).f_isSelected);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.tgt_id_addgame_content).performClick();
        NetResult.waitFor(() -> ShadowToast.showedToast("至少要选中一款游戏"));
    }

    /** With 王者荣耀's role Ming bound (on the stand-in, before the start), the main screen's 首页 shows its card: its name and level. */
    @Test
    public void homeShowsTheBoundRolesNameAndLevel() throws Exception {
        Backend.start(RuntimeEnvironment.getApplication());
        NetResult.signIn();
        NetResult.bindMingsRole();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn()).setup().get();
        NetResult.stopRoomTickers(activity);
        View card = activity.findViewById(R.id.role_frame_content);
        NetResult.waitFor(() -> card.isShown() && com.tencent.gamehelper.start.Screens.texts(card).contains("Ming"));
        String shown = com.tencent.gamehelper.start.Screens.texts(card);
        assertTrue(shown, shown.contains("Ming\nLv.30") && shown.contains("微信区 二服"));
    }
}
