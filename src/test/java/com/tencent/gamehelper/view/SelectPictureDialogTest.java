package com.tencent.gamehelper.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.tencent.common.collection.DirManager;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.start.SignedIn;
import com.tencent.gamehelper.utils.LoginUtil;
import com.tencent.gamehelper.webview.DownloadConfig;
import com.tencent.gamehelper.webview.WebViewActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The picture sheet an app page opens through its bridge (uploadLocalPicture): "拍照" asks for the
 * camera, "从相册选择" starts the gallery for the page's upload, "取消" tells the page -2.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectPictureDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Backend.stop();
    }

    private WebViewActivity page;

    private SelectPictureDialog openSheet() throws Exception {
        SignedIn.withGame();
        Backend.start(app);
        File local = new File(DirManager.getOfflineWebDir(), "upload.html");
        Files.write(local.toPath(), "<html></html>".getBytes());
        DownloadConfig config = new DownloadConfig();
        config.context = app;
        config.url = "file://" + local.getCanonicalPath();
        LoginUtil.openWebView(config);
        page = Robolectric.buildActivity(WebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        com.tencent.smtt.sdk.WebView web = page.findViewById(R.id.tgt_id_webview);
        Object bridge = shadowOf((android.webkit.WebView) web.getView()).getJavascriptInterface("GameHelper");
        Method upload = bridge.getClass().getMethod("uploadLocalPicture");
        upload.setAccessible(true);
        upload.invoke(bridge);
        shadowOf(Looper.getMainLooper()).idle();
        return (SelectPictureDialog) ShadowDialog.getLatestDialog();
    }

    private ViewGroup items(SelectPictureDialog sheet) {
        return (ViewGroup) ((ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void photoAsksForTheCameraAndGalleryPicksForThePage() throws Exception {
        SelectPictureDialog sheet = openSheet();
        items(sheet).getChildAt(0).performClick(); // 拍照
        assertEquals(Manifest.permission.CAMERA, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);

        items(sheet).getChildAt(1).performClick(); // 从相册选择
        ShadowActivity.IntentForResult gallery = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals(1004, gallery.requestCode & 0xffff);
        assertFalse(sheet.isShowing());
    }

    @Test
    public void cancelTellsThePage() throws Exception {
        SelectPictureDialog sheet = openSheet();
        items(sheet).getChildAt(2).performClick(); // 取消
        shadowOf(Looper.getMainLooper()).idle();
        com.tencent.smtt.sdk.WebView web = page.findViewById(R.id.tgt_id_webview);
        assertEquals("javascript:gamehelper_upload_picture_callback('',-2);",
                shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl());
        assertFalse(sheet.isShowing());
    }
}
