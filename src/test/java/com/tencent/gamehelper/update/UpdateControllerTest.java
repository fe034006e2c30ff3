package com.tencent.gamehelper.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.TextView;

import com.tencent.common.collection.DirManager;

import com.tencent.gamehelper.global.GlobalPreferences;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.ui.main.MainActivity;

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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import backend.BackendServer;

/** The update the stand-in offers is downloaded on Wi-Fi and checked against its md5. */
@RunWith(RobolectricTestRunner.class)
public class UpdateControllerTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = Backend.start(RuntimeEnvironment.getApplication());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // a mounted card with free room, as ApkDownloader checks before it writes
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(DirManager.rootDir, 1000, 1000, 1000);
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    /** The main screen asks the stand-in at start and offers its update in the update dialog. */
    @Test
    public void mainScreenOffersTheUpdateAtStart() throws Exception {
        Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn()).setup();
        // another dialog of the start may show after it
        NetResult.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof UpdatedDialog));
        assertTrue(NetResult.request(server, "/app/checkupdate").contains("from=MainActivity"));
        TextView info = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UpdatedDialog).findFirst().get().findViewById(R.id.tvUpdateInfo);
        assertEquals("新版本 9.9.9：修复已知问题", info.getText().toString());
    }

    /** A client already at the offered version (2) is offered nothing at start. */
    @Test
    public void mainScreenOffersNothingToTheSameVersion() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        // DeviceInfo keeps the version it read at an earlier start in this process
        java.lang.reflect.Field read = com.tencent.gamehelper.device.DeviceInfo.class.getDeclaredField("versionCode");
        read.setAccessible(true);
        read.setInt(com.tencent.gamehelper.device.DeviceInfo.getInstance(), -1);
        Robolectric.buildActivity(MainActivity.class, NetResult.startSignedIn()).setup();
        NetResult.waitFor(() -> NetResult.request(server, "/app/checkupdate").contains("versionCode=2"));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdatedDialog);
        read.setInt(com.tencent.gamehelper.device.DeviceInfo.getInstance(), -1);
    }

    @Test
    public void updateIsDownloadedOnWifi() throws Exception {
        final String url = server.getAddress() + "/files/gamehelper.apk";
        GlobalPreferences.getInstance().putInt("WIFI_AUTO_UPDATE", 1);
        UpdateController controller = new UpdateController();
        // the md5 the stand-in's update answer names
        String md5;
        try (java.io.InputStream in = new java.net.URL(server.getAddress() + "/app/checkupdate").openStream()) {
            md5 = new org.json.JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONObject("data").getString("md5");
        }
        controller.setMd5(md5);
        controller.autoDownloadWifi(url);

        NetResult.waitFor(() -> DownloadDbHelper.getInstance().isFinished(url));
        assertTrue(ApkDownloader.isApkDownloaded(url));
        assertEquals(md5, ApkDownloader.getFileMd5(new File(ApkDownloader.getApkPath(url))));
    }

    @Test
    public void noAutoDownloadWhenSwitchedOff() throws Exception {
        String url = server.getAddress() + "/files/gamehelper.apk";
        GlobalPreferences.getInstance().putInt("WIFI_AUTO_UPDATE", 0);
        new UpdateController().autoDownloadWifi(url);
        Thread.sleep(300);
        assertEquals("", NetResult.request(server, "/files/gamehelper.apk"));
        assertFalse(DownloadDbHelper.getInstance().isFinished(url));
    }

    /** A retried download that fails again is reported again, so the dialog offers its retry again. */
    @Test
    public void aRetryThatFailsAgainIsReported() throws Exception {
        int port;
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        ApkDownloader downloader = new ApkDownloader(RuntimeEnvironment.getApplication(), 2,
                "http://127.0.0.1:" + port + "/gamehelper.apk", "", false);
        final int[] errors = new int[1];
        downloader.setListener(new ApkDownloader.DownloadListener() {
            public void onProgress(double progress, double speed) {
            }

            public void onError(int error) {
                errors[0]++;
            }

            public void onFinished() {
            }

            public void onCancel() {
            }
        });
        downloader.startDownload();
        NetResult.waitFor(() -> errors[0] == 1);
        downloader.resume();
        NetResult.waitFor(() -> errors[0] == 2);
        downloader.unregister();
    }
}
