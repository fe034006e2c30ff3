/*
 * Writes one bitmap into the shared cache directory as a lossless PNG, named by the key generated
 * from the given URI. It writes to a ".tmp" file and renames it to ".cache" only after compression
 * succeeds, so the name that ImageCacheManager checks never points at a half-written file.
 */
package com.tencent.gamehelper.imagesave;

import android.graphics.Bitmap;

import com.tencent.gamehelper.utils.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class SaveBitmapTask implements ImageTask {

    private Bitmap bitmap;
    /**
     * Holds the URI the bitmap was loaded from, not a path, and is only used to generate the key.
     */
    private String fileName;
    
    public SaveBitmapTask(Bitmap bitmap, String fileName) {
        this.bitmap = bitmap;
        this.fileName = fileName;
    }
    
    @Override
    public void execute() {
        File dirs = new File(ImageCacheManager.cacheDir);
        if (dirs.exists() || dirs.mkdirs()) {
            final String key = CacheKeyGenerator.generate(fileName);
            final String filePath = new File(dirs, key).getAbsolutePath();
            final File cacheFile = new File(filePath + ".cache");
            final File tempCacheFile = new File(filePath + ".tmp");
            
            boolean saved = false;
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(tempCacheFile);
                // PNG ignores the quality value of 100.
                saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    // If the stream never opened, fos is null and the exception from close is
                    // caught below.
                    fos.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Remove the temp file when compressing or renaming it failed
            if ((!saved || !tempCacheFile.renameTo(cacheFile)) && !tempCacheFile.delete()) {
                LogUtil.d("SaveFileTask", "Delete failed");
            }
        }        
    }

}
