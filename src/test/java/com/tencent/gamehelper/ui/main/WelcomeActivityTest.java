package com.tencent.gamehelper.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.tencent.gamehelper.codol.R;

import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.start.Backend;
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

/** The launcher goes on to the sign-in screen, or with a signed-in account to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** Runs the launcher (opened by link, when given) until it opens the given screen (10 s at most). */
    private Intent startAndWaitFor(Class<?> screen, Uri link) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Backend.start(app);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent start = new Intent(app, WelcomeActivity.class).setData(link);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, start).setup().get();

        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** The next screen of the given class the app opened (the start may have opened the main screen twice). */
    private static Intent nextStarted(Activity activity, Class<?> screen) {
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && !screen.getName().equals(next.getComponent().getClassName()));
        assertNotNull(screen.getSimpleName() + " was not opened", next);
        return next;
    }

    @Test
    public void startWithoutAccountOpensLogin() throws Exception {
        assertNotNull("LoginActivity was not opened", startAndWaitFor(LoginActivity.class, null));
    }

    @Test
    public void startWithSignedInQqAccountOpensMain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new WtloginHelper(app).onQuickLoginActivityResultData(WtloginManager.createQuickLoginParam(),
                new Intent().putExtra(WtloginHelper.EXTRA_UIN, "10001"));
        GlobalPreferences.getInstance().putString2("account_name", "10001");
        GlobalPreferences.getInstance().putString2("token", "stand-in-token");
        GlobalPreferences.getInstance().putString2("user_id", "10001");
        GlobalPreferences.getInstance().putInt2("g_last_login_account_type", 1);

        // started by a web page's link naming this game's action 20002 (open a page)
        Uri link = Uri.parse("tencentgamehelper://jump?gameId=" + PushManager.getInstance().getGameId()
                + "&action=20002&url=" + Uri.encode("http://127.0.0.1/page"));
        Intent main = startAndWaitFor(MainActivity.class, link);
        assertNotNull("MainActivity was not opened", main);

        // the main screen opens the link's page and shows the game's tabs, home first; its drawer
        // lists the game's side menu
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent page = nextStarted(activity, WebViewActivity.class);
        assertEquals("http://127.0.0.1/page", page.getStringExtra("open_url"));
        RadioGroup tabs = activity.getTabGroup();
        assertEquals("首页", ((RadioButton) tabs.getChildAt(0)).getText().toString());
        assertTrue(GameMenuManager.getInstance().getCurrentFragmentInfo().fragment instanceof SlideMenuContentFragment);
        // the chat tab needs a bound role, which this account has not: the prompt opens, home stays
        ((RadioButton) tabs.getChildAt(1)).performClick();
        assertTrue(GameMenuManager.getInstance().getCurrentFragmentInfo().fragment instanceof SlideMenuContentFragment);
        nextStarted(activity, RoleBindAlertActivity.class);

        activity.toggleDrawer();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) activity.findViewById(R.id.lv_slider_menu);
        assertEquals(2, menu.getCount());
        menu.performItemClick(null, 0, 0);
        Intent settings = nextStarted(activity, SetActivity.class);
        assertEquals(20001, settings.getIntExtra("game_ID", 0));
    }
}
