package com.tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/** The picture compressor and uploader the app's chat and image code call. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TIMImageUploaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String file(String name, String content) throws IOException {
        File f = tmp.newFile(name);
        FileOutputStream out = new FileOutputStream(f);
        out.write(content.getBytes("UTF-8"));
        out.close();
        return f.getPath();
    }

    @Test
    public void compressWritesTheCopyOrAnswersMinusOne() throws Exception {
        File src = tmp.newFile("shot.png");
        FileOutputStream out = new FileOutputStream(src);
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        File dst = new File(tmp.getRoot(), "shot-small.jpg");
        assertEquals(0, TIMImageUploader.getInstance().compressPic(src.getPath(), dst.getPath(), 1));
        assertTrue(dst.length() > 0);
        assertEquals(-1, TIMImageUploader.getInstance().compressPic(new File(tmp.getRoot(), "none.png").getPath(),
                dst.getPath(), 1));
    }

    @Test
    public void uploaderAnswersAnImageElementWithTheStoredPicture() throws Exception {
        ImResult<TIMImageElem> up = new ImResult<TIMImageElem>();
        int id = TIMImageUploader.getInstance().submitUploadTask(file("up.jpg", "upload"), up, 0);
        assertTrue(id > 0);
        assertEquals(100, TIMImageUploader.getInstance().getUploadProgress(id));
        List<TIMImage> images = up.value().getImageList();
        assertEquals(TIMImageType.Original, images.get(0).getType());
        assertTrue(images.get(1).getUrl().length() > 0);

        ImResult<TIMImageElem> bad = new ImResult<TIMImageElem>();
        TIMImageUploader.getInstance().submitUploadTask(new File(tmp.getRoot(), "none.jpg").getPath(), bad, 0);
        assertEquals(6004, bad.get().code);
    }
}
