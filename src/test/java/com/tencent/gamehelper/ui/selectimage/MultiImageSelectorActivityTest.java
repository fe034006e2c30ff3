package com.tencent.gamehelper.ui.selectimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.storage.StorageManager;
import com.tencent.gamehelper.utils.WeakObjectCache;
import com.tencent.gamehelper.view.photoview.ImgUri;
import com.tencent.gamehelper.ui.main.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MultiImageSelectorActivityTest {
    private File first;
    private File second;

    /** The media store lists two pictures on disk and one whose file is gone. */
    @Before
    public void setUp() throws Exception {
        // The account's database is opened as after a sign-in.
        StorageManager.getInstance().initManual("1001");
        // the welcome flow has run in this process
        WelcomeActivity.isShowing = true;
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
        dir.mkdirs();
        first = new File(dir, "a.jpg");
        second = new File(dir, "b.jpg");
        first.createNewFile();
        second.createNewFile();
        MediaStoreRows.rows = new Object[][]{
                {first.getPath(), 1700000000L},
                {new File(dir, "deleted.jpg").getPath(), 1690000000L},
                {second.getPath(), 1600000000L}};
        Robolectric.buildContentProvider(MediaStoreRows.class).create(MediaStore.AUTHORITY);
    }

    private MultiImageSelectorActivity open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiImageSelectorActivity.class)
                .putExtra("EXTRA_SHOW_CAMERA", false).putExtras(extras);
        return Robolectric.buildActivity(MultiImageSelectorActivity.class, intent).setup().get();
    }

    @Test
    public void picksStopAtTheCountAndAreCommitted() {
        MultiImageSelectorActivity activity = open(new Intent()
                .putExtra("EXTRA_SELECT_COUNT", 1).putExtra("EXTRA_SHOW_PREVIEW", false));
        GridView grid = activity.findViewById(R.id.grid);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        activity.findViewById(R.id.commit).performClick();

        ArrayList<ImgUri> result = (ArrayList<ImgUri>) shadowOf(activity).getResultIntent().getSerializableExtra("EXTRA_RESULT");
        assertEquals(1, result.size());
        assertEquals(first.getPath(), result.get(0).image);
    }

    /** After a rotation the picker is shown once and still stops at the caller's count. */
    @Test
    public void aRecreatedPickerKeepsItsOptions() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiImageSelectorActivity.class)
                .putExtra("EXTRA_SHOW_CAMERA", false).putExtra("EXTRA_SELECT_COUNT", 1).putExtra("EXTRA_SHOW_PREVIEW", false);
        MultiImageSelectorActivity activity = Robolectric.buildActivity(MultiImageSelectorActivity.class, intent).setup().recreate().get();
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        GridView grid = activity.findViewById(R.id.grid);
        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 1, 1);
        activity.findViewById(R.id.commit).performClick();

        ArrayList<ImgUri> result = (ArrayList<ImgUri>) shadowOf(activity).getResultIntent().getSerializableExtra("EXTRA_RESULT");
        assertEquals(1, result.size());
    }

    /** A tap previews the picture in ImageScanActivity; picks past the count are refused there; the commit comes back. */
    @Test
    public void scannedPictureIsPickedAndCommitted() {
        MultiImageSelectorActivity activity = open(new Intent().putExtra("EXTRA_SELECT_COUNT", 1));
        ((GridView) activity.findViewById(R.id.grid)).performItemClick(null, 1, 1);
        Intent preview = shadowOf(activity).getNextStartedActivityForResult().intent;
        // the cache holds the shown pictures weakly; kept here against a collection while the test builds the screen
        Object shown = WeakObjectCache.getInstance().get("IMG_PREVIEW_DATA");
        ImageScanActivity scan = Robolectric.buildActivity(ImageScanActivity.class, preview).setup().get();
        scan.findViewById(R.id.select_photo).performClick();
        ((ViewPager) scan.findViewById(R.id.photo_view_pager)).setCurrentItem(0);
        scan.findViewById(R.id.select_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("最多只能选择1张图片", ShadowToast.getTextOfLatestToast());
        scan.findViewById(R.id.commit).performClick();

        shadowOf(activity).receiveResult(preview, Activity.RESULT_OK, shadowOf(scan).getResultIntent());
        ArrayList<ImgUri> result = (ArrayList<ImgUri>) shadowOf(activity).getResultIntent().getSerializableExtra("EXTRA_RESULT");
        assertEquals(second.getPath(), result.get(0).image);
        assertEquals(2, ((java.util.List) shown).size());
    }

    /** The device's media store: the rows a picture query answers with, newest first. */
    public static class MediaStoreRows extends ContentProvider {
        public static Object[][] rows;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED});
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
