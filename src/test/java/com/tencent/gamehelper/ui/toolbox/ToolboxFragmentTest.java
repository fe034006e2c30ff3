package com.tencent.gamehelper.ui.toolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.RadioButton;

import com.tencent.gamehelper.about.AboutActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.start.Screens;
import com.tencent.gamehelper.ui.main.GameMenuManager;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.zone.ZoneStateActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** From the start, 使命召唤OL's toolbox tab (its menu's type 10013): the server's tools in a grid; a tap opens one. */
@RunWith(RobolectricTestRunner.class)
public class ToolboxFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> mainScreen;

    @After
    public void tearDown() {
        if (mainScreen != null) mainScreen.pause().stop().destroy();
        Backend.stop();
    }

    @Test
    public void toolboxTabListsTheGamesToolsAndOpensThem() throws Exception {
        Backend.start(app);
        MainActivity activity = (mainScreen = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn()).setup()).get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        NetResult.openGame(activity, 10010);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("工具箱", ((RadioButton) activity.getTabGroup().getChildAt(0)).getText().toString());
        assertTrue(GameMenuManager.getInstance().getCurrentFragmentInfo().fragment instanceof ToolboxFragment);
        ToolboxListView toolbox = (ToolboxListView) activity.findViewById(R.id.scrollView);
        NetResult.waitFor(() -> toolbox.getChildCount() > 0 && ((GridView) toolbox.getChildAt(0)).getCount() >= 2);
        GridView tools = (GridView) toolbox.getChildAt(0);
        assertEquals("区服状态", ((ButtonInfo) tools.getItemAtPosition(0)).name);
        // the header with the scan button shows above them
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screens.onScreen(activity.findViewById(R.id.tgt_id_toolbox_scanner)));
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens the start opened itself
        }
        tools.performItemClick(tools.getChildAt(0), 0, 0);
        Intent zones = NetResult.nextStarted(ZoneStateActivity.class);
        assertEquals(ZoneStateActivity.class.getName(), zones.getComponent().getClassName());
        assertEquals(10010, zones.getIntExtra("game_ID", 0));
        tools.performItemClick(tools.getChildAt(1), 1, 1);
        NetResult.nextStarted(AboutActivity.class);
    }

    /** From the start, 使命召唤OL's toolbox shows 活动公告 (type 10001) with the red dot a push left; a tap opens its page and clears the dot. */
    @Test
    public void noticeToolOpensItsPageAndClearsTheRedDot() throws Exception {
        Backend.start(app);
        com.tencent.gamehelper.global.GlobalPreferences.getInstance().putBoolean("need_show_redpoint_10010", true);
        MainActivity activity = (mainScreen = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn()).setup()).get();
        NetResult.openGame(activity, 10010);
        ToolboxListView toolbox = (ToolboxListView) activity.findViewById(R.id.scrollView);
        NetResult.waitFor(() -> toolbox.getChildCount() > 0 && ((GridView) toolbox.getChildAt(0)).getCount() >= 3
                && ((GridView) toolbox.getChildAt(0)).getItemAtPosition(2) instanceof ButtonInfo);
        GridView tools = (GridView) toolbox.getChildAt(0);
        assertEquals("活动公告", ((ButtonInfo) tools.getItemAtPosition(2)).name);
        assertTrue(tools.getAdapter().getView(2, null, tools).findViewById(R.id.point).getVisibility() == android.view.View.VISIBLE);
        while (shadowOf(app).getNextStartedActivity() != null) {
            // screens the start opened itself
        }
        tools.performItemClick(null, 2, 2);
        assertTrue(NetResult.nextStarted(com.tencent.gamehelper.webview.WebViewActivity.class).getExtras().toString().contains("/files/page.html?notice=1"));
        assertTrue(tools.getAdapter().getView(2, null, tools).findViewById(R.id.point).getVisibility() == android.view.View.GONE);
    }
}
