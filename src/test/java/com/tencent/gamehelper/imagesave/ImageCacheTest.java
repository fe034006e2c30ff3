package com.tencent.gamehelper.imagesave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Images are saved to the app's picture cache and the cache is trimmed once it grows too big. */
@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

    @Before
    public void setUp() {
        File[] old = new File(ImageCacheManager.cacheDir).listFiles();
        if (old != null) {
            for (File f : old) {
                f.delete();
            }
        }
    }

    private static int cacheFiles() {
        File[] files = new File(ImageCacheManager.cacheDir).listFiles();
        int n = 0;
        for (File f : files == null ? new File[0] : files) {
            if (f.getName().endsWith(".cache")) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void savedBitmapLandsInCacheWithoutTempFile() {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        new TaskQueue().add(new SaveBitmapTask(bitmap, "http://127.0.0.1/avatar/1.png")).run();
        assertEquals(1, cacheFiles());
        assertFalse(new File(ImageCacheManager.cacheDir).list()[0].endsWith(".tmp"));
    }

    @Test
    public void smallCacheIsKeptAndBigCacheLosesOldestFiles() throws IOException {
        for (int i = 0; i < 10; i++) {
            File f = new File(ImageCacheManager.cacheDir, "img" + i + ".cache");
            FileOutputStream out = new FileOutputStream(f);
            out.write(new byte[100 * 1024]);
            out.close();
            assertTrue(f.setLastModified(1000000L * (i + 1)));
        }
        new CacheClearTask().execute();           // 1 MB: under the 5 MB limit
        assertEquals(10, cacheFiles());

        File big = new File(ImageCacheManager.cacheDir, "big.cache");
        FileOutputStream out = new FileOutputStream(big);
        out.write(new byte[5 * 1024 * 1024]);
        out.close();
        new CacheClearTask().execute();           // over the limit: 40% of 11 files + 1 go
        assertEquals(6, cacheFiles());
        assertFalse(new File(ImageCacheManager.cacheDir, "img0.cache").exists());
        assertTrue(big.exists());
    }
}
