package com.tencent.gamehelper.ui.clipimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.GridView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.ui.main.WelcomeActivity;
import com.tencent.gamehelper.ui.selectimage.MultiImageSelectorActivity;
import com.tencent.gamehelper.ui.selectimage.MultiImageSelectorActivityTest.MediaStoreRows;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The album-then-clip chooser (ImageChooser, as the avatar and home page cover pickers use it). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClipImageActivityTest {
    private Activity host;
    private ImageChooser chooser;
    private final String[] clipped = new String[1];

    @Before
    public void setUp() {
        // The account's database is opened as after a sign-in.
        StorageManager.getInstance().initManual("1001");
        // the welcome flow has run in this process
        WelcomeActivity.isShowing = true;
        host = Robolectric.buildActivity(Activity.class).setup().get();
        chooser = new ImageChooser(host);
        chooser.setCallback((key, path) -> clipped[0] = key + ":" + path);
    }

    /** The clip screen the chooser opens for the picked path; its result goes back to the chooser. */
    private ClipImageActivity clip(Intent picked) {
        chooser.handleActivityResult(10001, Activity.RESULT_OK, picked);
        ClipImageActivity clip = Robolectric.buildActivity(ClipImageActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        if (!clip.isFinishing()) clip.findViewById(R.id.clip_image_ok_btn).performClick();
        assertTrue(clip.isFinishing());
        chooser.handleActivityResult(10003, shadowOf(clip).getResultCode(), shadowOf(clip).getResultIntent());
        return clip;
    }

    @Test
    public void albumPictureIsClippedAndHandedBack() throws Exception {
        File origin = new File(RuntimeEnvironment.getApplication().getCacheDir(), "origin.png");
        Bitmap bitmap = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(origin)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaStoreRows.rows = new Object[][]{{origin.getPath(), 1700000000L}};
        Robolectric.buildContentProvider(MediaStoreRows.class).create(MediaStore.AUTHORITY);
        chooser.openAlbum();
        MultiImageSelectorActivity album = Robolectric.buildActivity(MultiImageSelectorActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        ((GridView) album.findViewById(R.id.grid)).performItemClick(null, 0, 0);

        assertEquals(Activity.RESULT_OK, shadowOf(clip(shadowOf(album).getResultIntent())).getResultCode());
        assertTrue(clipped[0], clipped[0].startsWith("10001:") && clipped[0].endsWith(chooser.getFileName()));
        assertTrue(new File(clipped[0].substring(6)).length() > 0);
    }

    @Test
    public void missingPictureClosesWithoutResult() {
        ClipImageActivity clip = clip(new Intent().putExtra("imgUri", "/no/such/picture.png"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(clip).getResultCode());
        assertEquals(null, clipped[0]);
    }
}
