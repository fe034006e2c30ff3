package com.tencent.gamehelper.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.ui.auxiliary.AuxiliaryFragment;
import com.tencent.gamehelper.ui.moment.MomentMainFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server's game config from the start: the home grid's entries and the tabs open the screens that only they open. */
@RunWith(RobolectricTestRunner.class)
public class GameConfigTest {

    @After
    public void tearDown() {
        AccountMgr.getInstance().setPlatformAccountInfo(null);
        Backend.stop();
    }

    @Test
    public void homeGridAndTabsOpenTheirScreens() throws Exception {
        Backend.start(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // the home page's grid: each button opens its screen (daily sign-in asks for a role first)
        ListView home = (ListView) main.findViewById(R.id.scrollView);
        NetResult.waitFor(() -> home.getAdapter() != null && home.getAdapter().getCount() > 0);
        GridView grid = (GridView) home.getAdapter().getView(0, null, home);
        // the shown grid lays out all its rows: every button is on the screen
        shadowOf(Looper.getMainLooper()).idle();
        GridView shown = (GridView) home.getChildAt(0);
        assertEquals(grid.getAdapter().getCount(), shown.getChildCount());
        for (int i = 0; i < shown.getChildCount(); i++) {
            assertTrue("button " + i, com.tencent.gamehelper.start.Screens.onScreen(shown.getChildAt(i)));
        }
        List<String> opened = new ArrayList<>();
        Intent more = null;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            grid.performItemClick(null, i, i);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (next != null && next.getComponent() == null) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            opened.add(next == null ? "-" : next.getComponent().getShortClassName().replaceAll(".*\\.", ""));
            more = opened.get(i).equals("ChildrenFunctionActivity") ? next : more;
        }
        assertEquals(Arrays.asList("FeedbackActivity", "AboutActivity", "AllHeroActivity", "RoleBindAlertActivity",
                "ChildrenFunctionActivity", "BattleInfoGuideActivity", "PreventActivity", "WebViewActivity"), opened);
        // 更多功能 lists its function
        ListView functions = Robolectric.buildActivity(ChildrenFunctionActivity.class, more).setup().get().findViewById(R.id.listview);
        GridView children = (GridView) functions.getAdapter().getView(0, null, functions);
        assertEquals("活动页", ((TextView) children.getAdapter().getView(0, null, children).findViewById(R.id.tgt_id_main_f_name)).getText().toString());

        // the game's own tabs: moments and the auxiliary tools
        main.getTabGroup().getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GameMenuManager.getInstance().getCurrentFragmentInfo().fragment instanceof MomentMainFragment);
        main.getTabGroup().getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GameMenuManager.getInstance().getCurrentFragmentInfo().fragment instanceof AuxiliaryFragment);
    }
    /** 健康游戏 from the home grid starts the game its button names, where installed, with the helper service for it. */
    @Test
    public void healthyGamingStartsTheGameItsButtonNames() throws Exception {
        Backend.start(RuntimeEnvironment.getApplication());
        android.content.pm.PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        android.content.pm.PackageInfo game = new android.content.pm.PackageInfo();
        game.packageName = "com.example.moba";
        shadowOf(packages).installPackage(game);
        android.content.pm.ResolveInfo launcher = new android.content.pm.ResolveInfo();
        launcher.activityInfo = new android.content.pm.ActivityInfo();
        launcher.activityInfo.packageName = game.packageName;
        launcher.activityInfo.name = "com.example.moba.Main";
        shadowOf(packages).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(game.packageName), launcher);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn()).setup().get();
        ListView home = (ListView) main.findViewById(R.id.scrollView);
        NetResult.waitFor(() -> home.getAdapter() != null && home.getAdapter().getCount() > 0);
        GridView grid = (GridView) home.getAdapter().getView(0, null, home);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("健康游戏".equals(((ButtonInfo) grid.getItemAtPosition(i)).name)) grid.performItemClick(null, i, i);
        }
        com.tencent.gamehelper.ui.window.PreventActivity prevent = Robolectric.buildActivity(com.tencent.gamehelper.ui.window.PreventActivity.class,
                NetResult.nextStarted(com.tencent.gamehelper.ui.window.PreventActivity.class)).setup().get();
        prevent.findViewById(R.id.bt_start_game).performClick();
        assertEquals("com.example.moba.Main", NetResult.nextStarted().getComponent().getClassName());
        Intent helper;
        do {
            helper = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!com.tencent.gamehelper.service.HelperService.class.getName().equals(helper.getComponent().getClassName()));
        assertEquals("com.example.moba", helper.getStringExtra("gamePackageName"));
    }

    /** 更多功能's grid, as the font draws its names (a long one takes two lines), shows every entry whole. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void moreFunctionsShowEveryEntryWhole() throws Exception {
        Backend.start(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn()).setup().get();
        ListView home = (ListView) main.findViewById(R.id.scrollView);
        NetResult.waitFor(() -> home.getAdapter() != null && home.getAdapter().getCount() > 0);
        GridView grid = (GridView) home.getAdapter().getView(0, null, home);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("更多功能".equals(((ButtonInfo) grid.getItemAtPosition(i)).name)) grid.performItemClick(null, i, i);
        }
        ChildrenFunctionActivity more = Robolectric.buildActivity(ChildrenFunctionActivity.class, NetResult.nextStarted(ChildrenFunctionActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView shown = (GridView) ((ListView) more.findViewById(R.id.listview)).getChildAt(0);
        assertEquals(shown.getAdapter().getCount(), shown.getChildCount());
        for (int i = 0; i < shown.getChildCount(); i++) {
            assertTrue("entry " + i, shown.getChildAt(i).getBottom() <= shown.getHeight());
        }
    }
}
