package com.tencent.gamehelper.a;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** An avatar picture is posted to the stand-in as a multipart form with the file part. */
@RunWith(RobolectricTestRunner.class)
public class UserAvatarUploaderTest {
    private BackendServer server;

    @Before
    public void setUp() {
        server = Backend.start(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void avatarIsUploaded() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        out.close();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] done = new boolean[2];
        UserAvatarUploader uploader = new UserAvatarUploader(activity, picture.getPath());
        uploader.setListener(new UploadCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onResponse(JSONObject response) {
                done[1] = true;
            }

            @Override
            public void onFailure() {
            }
        });
        uploader.upload();

        NetResult.waitFor(() -> done[1]);
        assertTrue(done[0]);
        assertTrue(NetResult.request(server, "/user/addavatar").contains("file=(file)"));
    }
}
