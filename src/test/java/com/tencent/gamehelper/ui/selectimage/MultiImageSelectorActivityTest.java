package com.tencent.gamehelper.ui.selectimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.widget.GridView;

import com.tencent.gamehelper.codol.R;
import com.tencent.gamehelper.view.photoview.ImgUri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MultiImageSelectorActivityTest {
    private File first;
    private File second;

    /** The media store lists two pictures on disk and one whose file is gone. */
    @Before
    public void setUp() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM");
        dir.mkdirs();
        first = new File(dir, "a.jpg");
        second = new File(dir, "b.jpg");
        first.createNewFile();
        second.createNewFile();
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED));
        cursor.setResults(new Object[][]{
                {first.getPath(), 1700000000L},
                {new File(dir, "deleted.jpg").getPath(), 1690000000L},
                {second.getPath(), 1600000000L}});
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor);
    }

    private MultiImageSelectorActivity open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiImageSelectorActivity.class)
                .putExtra("EXTRA_SHOW_CAMERA", false).putExtras(extras);
        return Robolectric.buildActivity(MultiImageSelectorActivity.class, intent).setup().get();
    }

    @Test
    public void onePictureIsPickedDirectly() {
        MultiImageSelectorActivity activity = open(new Intent()
                .putExtra("EXTRA_SELECT_MODE", 0).putExtra("EXTRA_IS_DIRECT_SELECT_MODE", true));
        GridView grid = activity.findViewById(R.id.grid);
        assertEquals(2, grid.getAdapter().getCount());

        grid.performItemClick(null, 1, 1);

        assertTrue(activity.isFinishing());
        assertEquals(second.getPath(), shadowOf(activity).getResultIntent().getStringExtra("imgUri"));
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
}
