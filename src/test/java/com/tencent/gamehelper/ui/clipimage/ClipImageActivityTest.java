package com.tencent.gamehelper.ui.clipimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.ui.main.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipImageActivityTest {

    @Before
    public void setUp() {
        // The account's database is opened as after a sign-in.
        StorageManager.getInstance().initManual("1001");
        // the welcome flow has run in this process
        WelcomeActivity.isShowing = true;
    }

    private Intent intent(String origin) {
        return new Intent(RuntimeEnvironment.getApplication(), ClipImageActivity.class)
                .putExtra("KEY_CROP_IMAGE_ORIGIN_PATH", origin)
                .putExtra("KEY_CROP_IMAGE_RESULT_NAME", "clip_test.jpg");
    }

    @Test
    public void pictureIsClippedAndSaved() throws Exception {
        File origin = new File(RuntimeEnvironment.getApplication().getCacheDir(), "origin.png");
        Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(origin)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ClipImageActivity activity = Robolectric.buildActivity(ClipImageActivity.class, intent(origin.getPath())).setup().get();
        activity.findViewById(R.id.clip_image_ok_btn).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String result = shadowOf(activity).getResultIntent().getStringExtra("KEY_CROP_IMAGE_RESULT_PATH");
        assertTrue(result.endsWith("clip_test.jpg"));
        assertTrue(new File(result).length() > 0);
    }

    @Test
    public void missingPictureClosesWithoutResult() {
        ClipImageActivity activity = Robolectric.buildActivity(ClipImageActivity.class,
                intent("/no/such/picture.png")).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
