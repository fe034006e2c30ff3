package com.tencent.gamehelper.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.start.Screens;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.utils.LoginUtil;
import com.tencent.gamehelper.ui.information.ScaleImageActivity;
import com.tencent.gamehelper.ui.main.MainActivity;
import com.tencent.gamehelper.ui.main.WelcomeActivity;
import com.tencent.gamehelper.ui.role.RoleBindAlertActivity;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** A web page opened the way the app opens one: LoginUtil.openWebView, then the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private String page;
    private ActivityController<MainActivity> mainScreen;

    @Before
    public void setUp() {
        // the welcome flow has run in this process and signed the user in
        AccountMgr.PlatformAccountInfo info = new AccountMgr.PlatformAccountInfo();
        info.isLogin = true;
        info.uin = "open-1";
        info.userId = "10001";
        info.token = "token-1";
        info.nickName = "Ming";
        AccountMgr.getInstance().setPlatformAccountInfo(info);
        StorageManager.getInstance().initManual(info.userId);
        GameItem game = new GameItem();
        game.f_gameId = 20001;
        game.f_gameName = "王者荣耀";
        GameStorage.getInstance().add(game, false);
        AccountMgr.getInstance().setCurrentGame(20001, false);
        WelcomeActivity.isShowing = true;
        Application app = RuntimeEnvironment.getApplication();
        page = Backend.start(app).getAddress() + "/files/page.html";
    }

    @After
    public void tearDown() {
        // the main screen closed as the user leaves it, so it stops listening before the next test
        if (mainScreen != null) mainScreen.pause().stop().destroy();
        AccountMgr.getInstance().setCurrentRole(null, false);
        AccountMgr.getInstance().setPlatformAccountInfo(null);
        Backend.stop();
    }

    private WebViewActivity open(String url) {
        Application app = RuntimeEnvironment.getApplication();
        DownloadConfig config = new DownloadConfig();
        config.context = app;
        config.url = url;
        config.title = "Page";
        LoginUtil.openWebView(config);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    private static ShadowWebView pageOf(Activity activity) {
        com.tencent.smtt.sdk.WebView webView = activity.findViewById(R.id.tgt_id_webview);
        return shadowOf((android.webkit.WebView) webView.getView());
    }

    @Test
    public void opensTheUrlGivenAndBackCloses() {
        WebViewActivity activity = open(page);
        // a page without comment info shows no comment bar
        assertFalse(activity.findViewById(R.id.comment_view).isShown());
        String loaded = pageOf(activity).getLastLoadedUrl();
        assertNotNull(loaded);
        assertTrue(loaded, loaded.startsWith(page));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** The bridge serves trusted pages only: a page from another host opens nothing. */
    @Test
    public void bridgeRefusesAnUntrustedPage() throws Exception {
        WebViewActivity activity = open(page);
        Object bridge = pageOf(activity).getJavascriptInterface("GameHelper");
        assertNotNull(bridge);
        Method openNewPage = bridge.getClass().getMethod("openNewPage", String.class, int.class);
        openNewPage.setAccessible(true);
        openNewPage.invoke(bridge, page + "?next=1", 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** An offline page's bridge opens the picture viewer on the picture it names; a negative index is refused with a toast. */
    @Test
    public void bridgeOpensThePictureViewer() throws Exception {
        java.io.File local = new java.io.File(com.tencent.common.collection.DirManager.getOfflineWebDir(), "page.html");
        java.nio.file.Files.write(local.toPath(), "<html></html>".getBytes());
        WebViewActivity activity = open("file://" + local.getCanonicalPath());
        Object bridge = pageOf(activity).getJavascriptInterface("GameHelper");
        Method images = bridge.getClass().getMethod("showZoomImages", int.class, String.class);
        images.setAccessible(true);
        images.invoke(bridge, -1, "[{\"origin\":\"x\"}]");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\u53c2\u6570\u9519\u8bef", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Method zoom = bridge.getClass().getMethod("showZoomImage", String.class);
        zoom.setAccessible(true);
        zoom.invoke(bridge, page.replace("page.html", "pic.png"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScaleImageActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(page.replace("page.html", "pic.png"), viewer.getStringExtra(ScaleImageActivity.imageUrlExtra));
        Robolectric.buildActivity(ScaleImageActivity.class, viewer).setup();
    }

    /** The start with 小明's role bound on the stand-in, once its role list is in (the 更多功能 pages ask for a bound role). */
    private MainActivity startWithMingsRole() throws Exception {
        NetResult.signIn();
        NetResult.bindMingsRole();
        MainActivity main = (mainScreen = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn()).setup()).get();
        NetResult.waitFor(() -> com.tencent.gamehelper.manager.RoleManager.getInstance().isGameBindRole(20001));
        return main;
    }

    /** From the start with 小明's role bound: the page of the home grid's 更多功能 → 充值中心 (a page the bridge trusts). */
    private WebViewActivity payPage() throws Exception {
        return openPayPage(startWithMingsRole());
    }

    /** The page of the home grid's 更多功能 → 充值中心. */
    private static WebViewActivity openPayPage(MainActivity main) {
        NetResult.openFunction(main, "更多功能", "充值中心");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, NetResult.nextStarted(WebViewActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    /** The page's call of the GameHelper bridge's method. */
    private static void call(Activity activity, String method, Object... args) throws Exception {
        Object bridge = pageOf(activity).getJavascriptInterface("GameHelper");
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                m.invoke(bridge, args);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no bridge method " + method);
    }

    /** A page's location report, the permission granted, sends the device's place and calls the page back with 0. */
    @Test
    public void pageLocationReportSendsThePlace() throws Exception {
        WebViewActivity activity = payPage();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.Location place = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        place.setLatitude(22.54);
        place.setLongitude(113.94);
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(place);
        call(activity, "reportLocation", "onPlace");
        NetResult.waitFor(() -> "javascript:onPlace(0);".equals(pageOf(activity).getLastLoadedUrl()));
        String sent = NetResult.request(Backend.server(), "/user/addlocation");
        assertTrue(sent, sent.contains("latitude=22.54") && sent.contains("longitude=113.94") && sent.contains("userId=10001"));
    }

    /** A page's openChatPage from Ming's role 30001 to 40001, a role the app has not met, opens the chat with its owner 小红, whom the text typed there reaches. */
    @Test
    public void pageOpensTheChatWithARoleThatReachesItsUser() throws Exception {
        WebViewActivity activity = payPage();
        com.tencent.gamehelper.model.Contact met = com.tencent.gamehelper.manager.ContactManager.getInstance().getContact(40001L);
        if (met != null) com.tencent.gamehelper.storage.ContactStorage.getInstance().del(met, false);
        call(activity, "openChatPage", 30001L, 40001L, 0);
        com.tencent.gamehelper.ui.chat.ChatActivity chat = Robolectric.buildActivity(com.tencent.gamehelper.ui.chat.ChatActivity.class,
                NetResult.nextStarted(com.tencent.gamehelper.ui.chat.ChatActivity.class)).setup().get();
        ((EditText) chat.findViewById(R.id.chat_msg_input)).setText("页面里约你");
        chat.findViewById(R.id.chat_action_send).performClick();
        String text = NetResult.sent("/game/sendmessage");
        assertTrue(text, text.contains("toUserId=10002") && text.contains("message=页面里约你"));
        // 小红's client, away, gets it with her offline messages
        assertTrue(com.tencent.gamehelper.ui.chat.ChatServerJobsTest.post("/game/offlinemessage", "userId=10002").contains("页面里约你"));
    }

    /** A page's openRoleCardPage for 小红 (user 10002) shows the cards of her roles. */
    @Test
    public void pageOpensAnotherUsersRoleCards() throws Exception {
        call(payPage(), "openRoleCardPage", "10002");
        com.tencent.gamehelper.ui.rolecard.RoleCardActivity cards = Robolectric.buildActivity(com.tencent.gamehelper.ui.rolecard.RoleCardActivity.class,
                NetResult.nextStarted(com.tencent.gamehelper.ui.rolecard.RoleCardActivity.class)).setup().get();
        NetResult.waitFor(() -> cards.getSupportFragmentManager().findFragmentById(R.id.role_card_view) instanceof com.tencent.gamehelper.ui.personhomepage.RoleCardListFragment);
        android.widget.ListView list = cards.findViewById(R.id.role_card_list);
        NetResult.waitFor(() -> Screens.texts(list).contains("Hong"));
    }

    /** A page collected by collectPage is told so and is listed in 我的收藏 under its title. */
    @Test
    public void collectedPageIsListedInTheCollections() throws Exception {
        WebViewActivity activity = payPage();
        call(activity, "collectPage", "周年庆活动", "2026-12-10 10:00:00", page + "?act=1", "", 1, "onKept");
        NetResult.waitFor(() -> "javascript:onKept(0);".equals(pageOf(activity).getLastLoadedUrl()));
        assertTrue(NetResult.request(Backend.server(), "/user/addurl").contains("url=" + page + "?act=1"));
        NetResult.openFunction(mainScreen.get(), "更多功能", "我的收藏");
        com.tencent.gamehelper.ui.information.InfoActivity mine = Robolectric.buildActivity(com.tencent.gamehelper.ui.information.InfoActivity.class,
                NetResult.nextStarted(com.tencent.gamehelper.ui.information.InfoActivity.class)).setup().get();
        NetResult.waitFor(() -> Screens.texts(mine.getWindow().getDecorView()).contains("周年庆活动"));
    }

    /** Opens the pay page from the home grid's 更多功能, has it order goods and gives the page's last callback. */
    private static JSONObject order(MainActivity main, long goodsId, int count) throws Exception {
        ShadowWebView page = pageOf(openPayPage(main));
        Object bridge = page.getJavascriptInterface("GameHelper");
        Method order = bridge.getClass().getMethod("createOrderAndLaunchPay", long.class, int.class, int.class, String.class);
        order.setAccessible(true);
        order.invoke(bridge, goodsId, count, 1, "onPaid");
        NetResult.waitFor(() -> page.getLastLoadedUrl().contains("\"callbackType\":0"));
        String call = page.getLastLoadedUrl();
        return new JSONObject(call.substring(call.indexOf("('") + 2, call.lastIndexOf("')")));
    }

    /**
     * From the start, the pay page (更多功能's 充值中心, a type-10004 entry on a page the bridge trusts)
     * orders two goods: each order reaches the stand-in encrypted, with its goods and count; the payment
     * service, asked with the game's offer id, answers unpaid and the page is told so. Without a bound
     * role the entry asks for one; with Ming bound (the server's role), each order carries its game-side
     * id (originalRoleId 7001).
     */
    @Test
    public void payPageOrdersAreAnsweredUnpaid() throws Exception {
        MainActivity main = (mainScreen = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn()).setup()).get();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens the main screen opened itself
        }
        NetResult.openFunction(main, "更多功能", "充值中心");
        NetResult.nextStarted(RoleBindAlertActivity.class);

        mainScreen.pause().stop().destroy();
        com.tencent.gamehelper.netscene.SceneCenter.getInstance().send(new com.tencent.gamehelper.netscene.NetSceneRemoveCommonRole(20001, 30001L, "10001", "Ming", 1, 1, 12, "30"));
        NetResult.waitFor(() -> com.tencent.gamehelper.manager.RoleManager.getInstance().getRoleByRoleId(30001L) != null
                && "7001".equals(com.tencent.gamehelper.manager.RoleManager.getInstance().getRoleByRoleId(30001L).f_newOriginalRoleId));
        main = (mainScreen = Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn()).setup()).get();
        JSONObject first = order(main, 3001, 2);
        JSONObject second = order(main, 3002, 5);
        assertEquals(-3, first.getInt("result"));
        assertEquals("取消支付", first.getString("returnMsg"));
        assertEquals(-3, second.getInt("result"));
        List<String> orders = Backend.server().getRequests().stream()
                .filter(r -> r.startsWith("/app/appPay/ajax/createOrder?")).collect(Collectors.toList());
        assertEquals(2, orders.size());
        assertTrue(orders.get(0), orders.get(0).contains("goodsId=3001") && orders.get(0).contains("goodsnum=2") && orders.get(0).contains("roleId=7001"));
        assertTrue(orders.get(1), orders.get(1).contains("goodsId=3002") && orders.get(1).contains("goodsnum=5") && orders.get(1).contains("roleId=7001"));
    }

    /**
     * From the start (小明's role bound), a web page with comments (更多功能's 活动评论, a type-10004 entry whose address asks
     * for them) shows its comment bar; a comment typed there is sent for the page and shows in its list.
     */
    @Test
    public void webPageCommentIsSentAndShows() throws Exception {
        MainActivity main = startWithMingsRole();
        String url = page + "?_isComment=1&_loadComment=1";
        NetResult.openFunction(main, "更多功能", "活动评论");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, NetResult.nextStarted(WebViewActivity.class)).setup().get();
        NetResult.waitFor(() -> !NetResult.request(Backend.server(), "/game/infocomments").isEmpty());
        View bar = activity.findViewById(R.id.comment_view);
        // the bar shows the input, likes and comment count; the keyboard comes up under the tapped input (it covers 250 px of the window)
        EditText input = activity.findViewById(R.id.edit_text);
        assertTrue(Screens.onScreen(input) && "0\n评论\n0\n列表\n".equals(Screens.texts(bar)));
        // a like sends the like and its picture flies up from the bar
        activity.findViewById(R.id.good_up).performClick();
        assertTrue(activity.findViewById(R.id.good_down).isShown());
        input.performClick();
        shadowOf(org.robolectric.shadows.ShadowDisplay.getDefaultDisplay()).setHeight(220);
        bar.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        input.setText("这个活动不错");
        assertTrue(Screens.onScreen(input) && Screens.onScreen(activity.findViewById(R.id.submit)));
        assertEquals("发送", ((TextView) activity.findViewById(R.id.submit)).getText().toString());
        activity.findViewById(R.id.submit).performClick();
        // (the input holds the text until it is sent: the row is there once its avatar is)
        NetResult.waitFor(() -> Screens.texts(bar).contains("这个活动不错") && bar.findViewById(R.id.head_avatar) != null);
        // the comment row shows the avatar beside the comment
        int[] avatar = new int[2], text = new int[2];
        bar.findViewById(R.id.head_avatar).getLocationInWindow(avatar);
        bar.findViewById(R.id.comment_textview).getLocationInWindow(text);
        assertTrue(avatar[1] + " " + text[1], Math.abs(avatar[1] - text[1]) < bar.findViewById(R.id.head_avatar).getHeight());
        String info = NetResult.request(Backend.server(), "/game/geturlcommentinfo");
        String sent = NetResult.request(Backend.server(), "/game/postinfocomment");
        assertEquals("1", ((TextView) activity.findViewById(R.id.comment_amount)).getText().toString());
        assertTrue(info, info.contains("url=" + url));
        assertTrue(sent, sent.contains("message=这个活动不错") && sent.contains("roleId=30001"));
        assertTrue(NetResult.sent("/user/addlike").contains("like=1"));
        assertEquals("", input.getText().toString());
        // opened again, the page's bar shows the like kept for its address
        NetResult.openFunction(main, "更多功能", "活动评论");
        TextView likes = Robolectric.buildActivity(WebViewActivity.class, NetResult.nextStarted(WebViewActivity.class)).setup().get().findViewById(R.id.good_amount);
        NetResult.waitFor(() -> "1".contentEquals(likes.getText()));
    }
}
