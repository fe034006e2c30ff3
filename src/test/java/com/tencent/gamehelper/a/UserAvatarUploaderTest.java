package com.tencent.gamehelper.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.manager.AppContactManager;
import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;
import com.tencent.gamehelper.ui.clipimage.ClipImageActivity;
import com.tencent.gamehelper.ui.personhomepage.PrivateInfoActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** The avatar picked and cropped on the private info screen is posted and comes back in the avatar list. */
@RunWith(RobolectricTestRunner.class)
public class UserAvatarUploaderTest {
    private BackendServer server;
    private PrivateInfoActivity screen;

    @Before
    public void setUp() {
        server = Backend.start(RuntimeEnvironment.getApplication());
        NetResult.signIn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen = Robolectric.buildActivity(PrivateInfoActivity.class).setup().get();
        // the user taps the add button of the avatar grid (its last cell)
        ViewGroup grid = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.headicon_view)).getChildAt(0);
        View add = grid.getChildAt(grid.getChildCount() - 1);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long now = SystemClock.uptimeMillis();
            grid.dispatchTouchEvent(MotionEvent.obtain(now, now, action, add.getLeft() + 1, add.getTop() + 1, 0));
        }
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void croppedAvatarIsUploaded() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, (byte) 0xFF, (byte) 0xD9});
        out.close();
        // the album hands the picked file on to the crop screen, whose result is the cropped file
        screen.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("imgUri", picture.getPath()));
        assertEquals(ClipImageActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.onActivityResult(10003, Activity.RESULT_OK, new Intent().putExtra("KEY_CROP_IMAGE_RESULT_PATH", picture.getPath()));

        NetResult.waitFor(() -> AppContactManager.getInstance().getAppContactAvatars(10001L).length() > 0);
        String upload = NetResult.request(server, "/user/addavatar");
        assertTrue(upload.contains("file=(file)") && upload.contains("userId=10001,"));
        String avatar = AppContactManager.getInstance().getAppContactAvatars(10001L).getJSONObject(0).getString("smallUrl");
        assertEquals(server.getAddress() + "/files/avatar-", avatar.substring(0, avatar.lastIndexOf('-') + 1));
        // the avatar's address serves the picture posted
        assertArrayEquals(java.nio.file.Files.readAllBytes(picture.toPath()), served(avatar));
    }

    private static byte[] served(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** A web page's picture (as WebViewFragment's picture upload posts it) is kept at the address answered. */
    @Test
    public void webPagePictureIsKeptAtTheAddressAnswered() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "page.jpg");
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        java.nio.file.Files.write(picture.toPath(), bytes);
        org.json.JSONObject[] answer = new org.json.JSONObject[1];
        BangbangImageUploader uploader = new BangbangImageUploader(RuntimeEnvironment.getApplication(), picture.getPath());
        uploader.setListener(new UploadCallback() {
            @Override public void onSuccess() {
            }

            @Override public void onResponse(org.json.JSONObject response) {
                answer[0] = response;
            }

            @Override public void onFailure() {
            }
        });
        uploader.upload();
        NetResult.waitFor(() -> answer[0] != null);
        assertArrayEquals(bytes, served(answer[0].getString("data")));
    }

    @Test
    public void cancelledCropUploadsNothing() throws Exception {
        screen.onActivityResult(10003, Activity.RESULT_CANCELED, null);
        Thread.sleep(300);
        NetResult.waitFor(() -> true);
        assertEquals("", NetResult.request(server, "/user/addavatar"));
    }
}
