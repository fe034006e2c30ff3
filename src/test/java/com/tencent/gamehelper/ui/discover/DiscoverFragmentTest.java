package com.tencent.gamehelper.ui.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tencent.gamehelper.about.AboutActivity;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.GameSubButtonsScene;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.netscene.SceneCenter;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.start.Screens;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.ui.account.RoleBindFromStartTest;
import com.tencent.gamehelper.ui.main.GameMenuManager;
import com.tencent.gamehelper.ui.main.MainActivity;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The discover tab of this build's game, from the start: the server's entries in a row, kept when the main screen opens again. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void discoverTabListsTheGamesEntriesFromTheStartAndKeepsThemOnReopening() throws Exception {
        Backend.start(app);
        Intent main = NetResult.startSignedIn();
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, main).setup();
        MainActivity activity = first.get();
        RoleBindFromStartTest.idle();
        // the drawer's game list: this build's own game, whose last tab is 发现
        ListView games = (ListView) activity.findViewById(R.id.lv_slider_game);
        NetResult.waitFor(() -> games.getAdapter() != null && games.getAdapter().getCount() == 2);
        games.getAdapter().getView(((GameItem) games.getAdapter().getItem(0)).f_gameId == 10010 ? 0 : 1, null, games).performClick();
        NetResult.waitFor(() -> AccountMgr.getInstance().getCurrentGameInfo().f_gameId == 10010);
        RoleBindFromStartTest.idle();
        activity.getTabGroup().getChildAt(4).performClick();
        // the page asked for its entries; once their answer is stored, before the page hears of it, the user leaves the
        // tab and comes back, which has the page take the stored game (with the entries it has not shown yet)
        for (long end = System.nanoTime() + 30_000_000_000L; !String.valueOf(GameStorage.getInstance().getItemByGameId(10010).f_gameConfig)
                .contains("\"4\":") && System.nanoTime() < end; ) Thread.sleep(20);
        activity.getTabGroup().getChildAt(0).performClick();
        activity.getTabGroup().getChildAt(4).performClick();
        assertTrue(GameMenuManager.getInstance().getCurrentFragmentInfo().fragment instanceof DiscoverFragment);
        assertEquals("关于", entry(1).name);
        // the first start's game guide covers it until its last page's button is tapped
        ViewPager guide = activity.findViewById(R.id.vp_guide);
        guide.setCurrentItem(1);
        for (int i = 0; i < guide.getChildCount(); i++) guide.getChildAt(i).findViewById(R.id.btn_guide).performClick();

        // the main screen closed and opened again shows them at once, and a tap opens the entry's screen
        first.pause().stop().destroy();
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class, main).setup();
        MainActivity again = second.get();
        RoleBindFromStartTest.idle();
        NetResult.tapTab(again, 4);
        assertEquals("关于", entry(1).name);
        NetResult.waitFor(() -> Screens.texts(again.getWindow().getDecorView()).contains("意见反馈\n关于"));
        ListView rows = list();
        AdapterView<?> row = (AdapterView<?>) rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows)
                .findViewById(R.id.discover_listview);
        row.performItemClick(null, 1, 1);
        RoleBindFromStartTest.next(AboutActivity.class);
        second.pause().stop().destroy();

        // each tab's entries are kept under its button (parentId): another tab's (button 3) beside them
        NetResult result = new NetResult();
        GameSubButtonsScene other = new GameSubButtonsScene(10010, 3);
        other.setListener(result);
        SceneCenter.getInstance().send(other);
        result.await(1);
        JSONObject kept = new JSONObject(GameStorage.getInstance().getItemByGameId(10010).f_gameConfig);
        assertTrue(kept.getString("3").contains("附近的人") && kept.getString("4").contains("关于"));
    }

    @Test
    public void discoverHeaderShowsTheBoundRolesCard() throws Exception {
        Backend.start(app);
        // 明哥 (31001) bound on the stand-in before the start, as the role bind screen does: the start's role list keeps it
        NetResult.signIn();
        SceneCenter.getInstance().send(new com.tencent.gamehelper.netscene.NetSceneRemoveCommonRole(10010, 31001L, "10001", "明哥", 1, 1, 11, "25"));
        NetResult.sent("/game/setroleadd");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn()).setup();
        NetResult.openGame(screen.get(), 10010);
        NetResult.waitFor(() -> com.tencent.gamehelper.manager.RoleManager.getInstance().isGameBindRole(10010));
        screen.get().getTabGroup().getChildAt(4).performClick();
        android.view.View card = screen.get().findViewById(R.id.dc_role_info);
        NetResult.waitFor(() -> Screens.texts(card).contains("明哥"));
        assertEquals("明哥\n离线\n微信区\nLV.25\n突击", Screens.texts(card).trim());
        screen.pause().stop().destroy();
    }

    /**
     * From the start, 使命召唤OL's 发现 tab offers 扫一扫 (its menu button's hasScan): with no QQ account bound it asks to
     * bind one, whose button opens the account screen; after QQ account 10001 is bound to the game, a new start's 扫一扫 opens the scanner with it.
     */
    @Test
    public void discoverScanAsksToBindAnAccountThenOpensTheScanner() throws Exception {
        Backend.start(app);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn()).setup();
        NetResult.openGame(screen.get(), 10010);
        NetResult.tapTab(screen.get(), 4);
        NetResult.waitFor(() -> screen.get().findViewById(R.id.tgt_toolbox_iv_scanner) != null && screen.get().findViewById(R.id.tgt_toolbox_iv_scanner).isShown());
        screen.get().findViewById(R.id.tgt_toolbox_iv_scanner).performClick();
        android.support.v4.app.DialogFragment[] ask = new android.support.v4.app.DialogFragment[1];
        NetResult.waitFor(() -> (ask[0] = (android.support.v4.app.DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("tgt_toolbox_iv_scanner")) != null
                && ask[0].getDialog() != null && ask[0].getDialog().isShowing());
        assertTrue(Screens.texts(ask[0].getDialog().getWindow().getDecorView()).contains("扫码登录功能需要先绑定QQ账号"));
        ask[0].getDialog().findViewById(R.id.right_btn).performClick();
        NetResult.nextStarted(com.tencent.gamehelper.ui.account.AccountManageActivity2.class);
        screen.pause().stop().destroy();

        // QQ account 10001 bound to the game (on the stand-in, as the account screen does): a new start's 扫一扫 scans with it
        SceneCenter.getInstance().send(new com.tencent.gamehelper.netscene.AddGameUinScene(10010, "10001", "", "", false, 1));
        NetResult.sent("/user/addgameuin");
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn()).setup();
        NetResult.openGame(again.get(), 10010);
        NetResult.waitFor(() -> com.tencent.gamehelper.manager.RoleManager.getInstance().getAccountsByGameId(10010).size() > 0);
        NetResult.tapTab(again.get(), 4);
        NetResult.waitFor(() -> again.get().findViewById(R.id.tgt_toolbox_iv_scanner) != null && again.get().findViewById(R.id.tgt_toolbox_iv_scanner).isShown());
        again.get().findViewById(R.id.tgt_toolbox_iv_scanner).performClick();
        Intent scanner = NetResult.nextStarted(com.tencent.gamehelper.ui.scannercode.ScannerCodeActivity.class);
        assertEquals("10001", scanner.getStringExtra("account"));
        assertEquals(10010, scanner.getIntExtra("game_ID", 0));
        again.pause().stop().destroy();
    }

    private static DiscoverListView list() {
        return GameMenuManager.getInstance().getCurrentFragmentInfo().fragment.getView().findViewById(R.id.scrollView);
    }

    private static ButtonInfo entry(int index) {
        ListAdapter rows = list().getAdapter();
        NetResult.waitFor(() -> rows.getCount() >= 2);
        return ((List<ButtonInfo>) ((Map) rows.getItem(rows.getCount() - 1)).get("content")).get(index);
    }
}
