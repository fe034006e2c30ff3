/*
 * Trims the shared image cache directory. It sums the sizes of files whose names contain ".cache"
 * and, past the limit, deletes from the oldest files by modification time.
 */
package com.tencent.gamehelper.imagesave;

import com.tencent.gamehelper.utils.LogUtil;

import java.io.File;
import java.util.Arrays;

public class CacheClearTask implements ImageTask {

    @Override
    public void execute() {
        File[] files = new File(ImageCacheManager.cacheDir).listFiles();
        if (files == null) {
            return;
        }

        int cacheTotal = 0;
        for (int i = 0; i < files.length; ++i) {
            if (files[i].getName().contains(".cache")) {
                cacheTotal += files[i].length();
            }
        }

        // Once the cached files exceed 5 MB, delete the oldest ones
        if (cacheTotal > 5 * 1024 * 1024) {
            // With 10 files in the directory, the 5 oldest are examined, and only those with
            // ".cache" in their names are deleted.
            int delCnt = (int) (0.4 * files.length + 1);
            Arrays.sort(files, new FileLastModifySort());
            for (int i = 0; i < delCnt; ++i) {
                if (files[i].getName().contains(".cache") && !files[i].delete()) {
                    LogUtil.d("ClearFileTask", "delete failed");
                }
            }
        }
    }
}
