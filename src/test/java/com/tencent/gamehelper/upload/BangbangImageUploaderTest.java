package com.tencent.gamehelper.upload;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tencent.gamehelper.netscene.NetResult;
import com.tencent.gamehelper.start.Backend;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A feedback image whose upload cannot reach the server is reported as failed, with no reply. */
@RunWith(RobolectricTestRunner.class)
public class BangbangImageUploaderTest {

    @Test
    public void unreachableServerGivesFailure() throws Exception {
        // the app's host points at the stand-in, which is then gone
        Backend.start(RuntimeEnvironment.getApplication());
        Backend.stop();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        FileOutputStream out = new FileOutputStream(picture);
        out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 9});
        out.close();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] heard = new boolean[3];
        final JSONObject[] reply = new JSONObject[1];
        BangbangImageUploader uploader = new BangbangImageUploader(activity, picture.getPath());
        uploader.setListener(new UploadCallback() {
            @Override
            public void onSuccess() {
                heard[0] = true;
            }

            @Override
            public void onResponse(JSONObject response) {
                reply[0] = response;
                heard[1] = true;
            }

            @Override
            public void onFailure() {
                heard[2] = true;
            }
        });
        uploader.upload();

        NetResult.waitFor(() -> heard[1]);
        assertTrue(heard[2]);
        assertTrue(!heard[0]);
        assertNull(reply[0]);
    }
}
