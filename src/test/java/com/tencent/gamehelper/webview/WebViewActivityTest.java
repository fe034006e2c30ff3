package com.tencent.gamehelper.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AccountMgr;
import com.tencent.gamehelper.model.GameItem;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.storage.GameStorage;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.utils.LoginUtil;
import com.tencent.gamehelper.ui.information.ScaleImageActivity;
import com.tencent.gamehelper.ui.main.WelcomeActivity;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** A web page opened the way the app opens one: LoginUtil.openWebView, then the web page screen. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private String page;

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
}
