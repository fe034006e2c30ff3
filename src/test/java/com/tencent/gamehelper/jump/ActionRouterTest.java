package com.tencent.gamehelper.jump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.common.collection.DirManager;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.entity.ButtonInfo;
import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.global.PushManager;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.service.HelperService;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.start.SignedIn;
import com.tencent.gamehelper.ui.main.ChildrenFunctionActivity;
import com.tencent.gamehelper.ui.main.TwoDimensionCodeActivity;
import com.tencent.gamehelper.ui.window.BattleInfoGuideActivity;
import com.tencent.gamehelper.ui.window.PreventActivity;
import com.tencent.gamehelper.ui.xuanwu.XuanWuAPKActivity;
import com.tencent.gamehelper.ui.zone.ZoneSelectActivity;
import com.tencent.gamehelper.ui.zone.ZoneStateActivity;
import com.tencent.gamehelper.view.ShareDialog;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** A function button of the game (home grid, toolbox, side menu) opens the screen its type names. */
@RunWith(RobolectricTestRunner.class)
public class ActionRouterTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity host;
    private GameItem game;

    @Before
    public void setUp() {
        Backend.start(app);
        game = SignedIn.withGame();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        AccountMgr.getInstance().setPlatformAccountInfo(null);
        Backend.stop();
    }

    private <T extends Activity> T open(String button, Class<T> screen) {
        ActionRouter.dispatch(host, game, new ButtonInfo(button));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void gameTimeProtectionBlocksCallsAndNeedsTheGameInstalled() {
        PreventActivity prevent = open("{\"type\": 10023, \"param\": {\"packageName\": \"com.example.game\"}}", PreventActivity.class);
        // the switches and the start button say what they do
        assertEquals("游戏时屏蔽来电|游戏时屏蔽通知|启动游戏", ((TextView) prevent.findViewById(R.id.prevent_call)).getText() + "|"
                + ((TextView) prevent.findViewById(R.id.prevent_notification)).getText() + "|" + ((TextView) prevent.findViewById(R.id.bt_start_game)).getText());
        prevent.findViewById(R.id.prevent_call).performClick();
        assertTrue(GlobalPreferences.getInstance().getBoolean("preventCall"));
        NetResult.waitFor(() -> !NetResult.request(Backend.server(), "/game/setplaying").isEmpty());
        assertTrue(NetResult.request(Backend.server(), "/game/setplaying").contains("isShieldNotice=1"));

        // the game named by the button is not installed: the helper service starts, the game cannot
        prevent.findViewById(R.id.bt_start_game).performClick();
        Intent helper;
        do {
            helper = shadowOf(app).getNextStartedService();
        } while (!HelperService.class.getName().equals(helper.getComponent().getClassName()));
        assertEquals(app.getString(R.string.need_install_game), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void battleInfoGuideTurnsTheFunctionOnAtTheBackend() {
        BattleInfoGuideActivity guide = open("{\"type\": 10022}", BattleInfoGuideActivity.class);
        assertEquals(app.getString(R.string.battle_info_guide_description), ((TextView) guide.findViewById(R.id.tv_description)).getText().toString());
        assertEquals("启动游戏", ((TextView) guide.findViewById(R.id.bt_launchGame)).getText().toString());
        guide.findViewById(R.id.add_open_function_button).performClick();
        assertTrue(GlobalPreferences.getInstance().getBoolean("isOpenFunction"));
        NetResult.waitFor(() -> !NetResult.request(Backend.server(), "/game/setbattleconf").isEmpty());
        // opened again, 启动游戏 starts the float-window check; its 3 s timeout after the guide is closed does nothing
        org.robolectric.android.controller.ActivityController<BattleInfoGuideActivity> again = Robolectric.buildActivity(BattleInfoGuideActivity.class, guide.getIntent()).setup();
        again.get().findViewById(R.id.bt_launchGame).performClick();
        android.app.Dialog detect = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(detect.isShowing());
        again.pause().stop().destroy();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        // no failure dialog opens on the closed screen
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() == detect);
    }

    @Test
    public void childFunctionsAreListedTitleAndGrid() {
        ChildrenFunctionActivity children = open("{\"type\": 10007, \"name\": \"更多\", \"children\": "
                + "[{\"type\": 10006, \"name\": \"赛事\", \"style\": 3}, {\"type\": 10006, \"name\": \"商城\", \"style\": 1}, "
                + "{\"type\": 10006, \"name\": \"活动\", \"style\": 1}, {\"type\": 10006, \"name\": \"无样式\"}]}", ChildrenFunctionActivity.class);
        // a title row and one grid of two; a child of no known style is left out
        assertEquals(2, ((ListView) children.findViewById(R.id.listview)).getAdapter().getCount());
    }

    @Test
    public void gameApkWaitsForWifiThenDownloadsOnTap() {
        // not on Wi-Fi; a mounted card with free room
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(DirManager.rootDir, 1000, 1000, 1000);
        XuanWuAPKActivity apk = open("{\"type\": 10014}", XuanWuAPKActivity.class);
        View download = apk.findViewById(R.id.downloadorupdate);
        NetResult.waitFor(() -> download.getVisibility() == View.VISIBLE);
        assertEquals("下载游戏", ((TextView) download).getText().toString());
        download.performClick();
        // a finished download offers to enter the game or restart the app
        NetResult.waitFor(() -> apk.findViewById(R.id.enter).getVisibility() == View.VISIBLE
                || apk.findViewById(R.id.restartapplayout).getVisibility() == View.VISIBLE);
        assertTrue(new File(DirManager.rootDir + "/gameapk20001/game.apk").length() > 0);
    }

    @Test
    public void zoneStateTogglesItsPushAndAddsFromTheServerList() {
        ZoneStateActivity zones = open("{\"type\": 10000}", ZoneStateActivity.class);
        NetResult.waitFor(() -> !NetResult.request(Backend.server(), "/user/optpush").isEmpty());
        zones.findViewById(R.id.tv_server_state).performClick();
        NetResult.waitFor(() -> !NetResult.request(Backend.server(), "/user/updateoptpushstate").isEmpty());
        assertTrue(NetResult.request(Backend.server(), "/user/updateoptpushstate").contains("optPush=on"));

        zones.findViewById(R.id.tgt_id_add_zone_state).performClick();
        Intent intent = shadowOf(zones).getNextStartedActivity();
        ZoneSelectActivity select = Robolectric.buildActivity(ZoneSelectActivity.class, intent).setup().get();
        ListView servers = (ListView) select.findViewById(R.id.id_list_right);
        NetResult.waitFor(() -> servers.getAdapter() != null);
        assertEquals(2, servers.getAdapter().getCount());   // the data file's area lists 一服 and 二服
    }

    @Test
    public void zoneStateAndInformationOpenWithNoCurrentGame() {
        ActionRouter.dispatch(host, null, new ButtonInfo("{\"type\": 10000}"));
        assertEquals(ZoneStateActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        ActionRouter.dispatch(host, null, new ButtonInfo("{\"type\": 10002}"));
        assertEquals(0, shadowOf(host).getNextStartedActivity().getIntExtra("game_ID", -1));
    }

    /**
     * From the start, 使命召唤OL's drawer entry 我的二维码 shows the user's own code, which reads back (as the scanner
     * decodes) as the helper's text naming the user; it is kept and shared.
     */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void helperQrCodeIsFetchedKeptAndShared() throws Exception {
        org.robolectric.android.controller.ActivityController<com.tencent.gamehelper.ui.main.MainActivity> mainScreen =
                Robolectric.buildActivity(com.tencent.gamehelper.ui.main.MainActivity.class, NetResult.startSignedIn()).setup();
        NetResult.openGame(mainScreen.get(), 10010);
        mainScreen.get().toggleDrawer();
        ListView menu = mainScreen.get().findViewById(R.id.lv_slider_menu);
        NetResult.waitFor(() -> menu.getCount() == 5);
        menu.performItemClick(null, 2, 2);
        TwoDimensionCodeActivity qr = Robolectric.buildActivity(TwoDimensionCodeActivity.class, NetResult.nextStarted(TwoDimensionCodeActivity.class)).setup().get();
        String key = "two_dimension_code_img_" + PushManager.getInstance().getGameId() + "_" + PushManager.getInstance().getOriginalChannel();
        NetResult.waitFor(() -> !TextUtils.isEmpty(GlobalPreferences.getInstance().getString(key)));
        assertTrue(GlobalPreferences.getInstance().getString(key).endsWith("/files/qrcode-10001.png"));
        android.graphics.Bitmap code = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) qr.findViewById(R.id.two_dimensioncode_img)).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String text = new com.google.zxing.MultiFormatReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertEquals("{\"scheme\":\"tencentgamehelper\",\"userId\":\"10001\"}", text);
        qr.findViewById(R.id.share_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        GlobalPreferences.getInstance().remove(key);
        mainScreen.pause().stop().destroy();
    }

    /**
     * From the start (小明's role bound), 王者荣耀's 更多功能 entries of each kind routed here: 赛事竞猜 (10006) and 英雄皮肤
     * (10024) say 即将上线, 战队主页 (10009) opens its page, 游戏组件 (10014) the game's own plug-in, 小红的主页 (10015) her home
     * page, 战绩助手 (10021) the battle guide's game start (the game is not installed here), 去聊天 (10019) the 聊天 tab.
     */
    @Test
    public void moreFunctionsEntriesDoWhatTheirTypesSay() throws Exception {
        NetResult.bindMingsRole();
        GlobalPreferences.getInstance().putBoolean("isOpenFunction", false);
        // a new install's process holds no game package manager yet (an earlier test in this JVM may leave game 20001's)
        java.lang.reflect.Field managers = com.tencent.gamehelper.ui.xuanwu.XuanWuDownloadAPKManager.class.getDeclaredField("instances");
        managers.setAccessible(true);
        ((java.util.Map<?, ?>) managers.get(null)).clear();
        org.robolectric.android.controller.ActivityController<com.tencent.gamehelper.ui.main.MainActivity> mainScreen =
                Robolectric.buildActivity(com.tencent.gamehelper.ui.main.MainActivity.class, NetResult.startSignedIn()).setup();
        com.tencent.gamehelper.ui.main.MainActivity main = mainScreen.get();
        NetResult.stopRoomTickers(main);
        NetResult.waitFor(() -> com.tencent.gamehelper.manager.RoleManager.getInstance().isGameBindRole(20001));
        for (String soon : new String[]{"赛事竞猜", "英雄皮肤"}) {
            ShadowToast.reset();
            NetResult.openFunction(main, "更多功能", soon);
            NetResult.waitFor(() -> "即将上线，敬请期待".equals(ShadowToast.getTextOfLatestToast()));
        }
        NetResult.openFunction(main, "更多功能", "战队主页");
        assertTrue(NetResult.nextStarted(com.tencent.gamehelper.webview.WebViewActivity.class).getExtras().toString().contains("/files/page.html?team=1"));
        NetResult.openFunction(main, "更多功能", "游戏组件");
        XuanWuAPKActivity kit = Robolectric.buildActivity(XuanWuAPKActivity.class, NetResult.nextStarted(XuanWuAPKActivity.class)).setup().get();
        // the game's own package offered (not on Wi-Fi, it waits for a tap)
        NetResult.waitFor(() -> kit.findViewById(R.id.downloadorupdate).isShown());
        assertEquals("下载游戏", ((TextView) kit.findViewById(R.id.downloadorupdate)).getText().toString());
        NetResult.openFunction(main, "更多功能", "小红的主页");
        assertEquals(10002L, NetResult.nextStarted(com.tencent.gamehelper.ui.personhomepage.HomePageActivity.class).getLongExtra("TO_USER_ID", 0));
        NetResult.openFunction(main, "更多功能", "战绩助手");
        NetResult.waitFor(() -> app.getString(R.string.need_install_game).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(GlobalPreferences.getInstance().getBoolean("isOpenFunction"));
        NetResult.openFunction(main, "更多功能", "去聊天");
        NetResult.waitFor(() -> com.tencent.gamehelper.ui.main.GameMenuManager.getInstance().getSelectedId() == 1);
        mainScreen.pause().stop().destroy();
    }
}
