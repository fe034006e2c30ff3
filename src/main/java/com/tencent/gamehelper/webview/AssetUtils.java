/*
 * Copies a file bundled in the app's assets to a path on disk. copyAssetToFile opens the asset and
 * the target file, then hands both streams to copyStream, which pumps bytes through a 1 KB buffer
 * and closes both streams whether the copy succeeds or fails.
 */
package com.tencent.gamehelper.webview;

import android.content.Context;

import com.tencent.gamehelper.utils.LogUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetUtils {
    public AssetUtils() {
    }

    /**
     * Returns true only when copyStream finishes. An asset that cannot be opened or a target that
     * cannot be created is logged and yields false, and any existing file at targetPath is
     * overwritten.
     */
    public static boolean copyAssetToFile(Context context, String fileName, String targetPath) {
        boolean copied=false;
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(fileName);
            File fileOutput = new File(targetPath);
            FileOutputStream fileOutputStream = new FileOutputStream(fileOutput);
            copied=copyStream(inputStream, fileOutputStream);
        } catch (IOException e) {
            LogUtil.d("", "拷贝异常");
            e.printStackTrace();
            closeQuietly(inputStream);
        }
        return copied;
    }

    /**
     * Takes ownership of both streams: they are closed here on success and on failure, so callers
     * must not reuse them afterwards.
     */
    public static boolean copyStream(InputStream inputStream, OutputStream outputStream) {
        try {
            byte[] buff = new byte[1024];

            int len;
            while((len = inputStream.read(buff)) > 0) {
                outputStream.write(buff, 0, len);
            }

            inputStream.close();
            outputStream.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            closeQuietly(inputStream);
            closeQuietly(outputStream);
            return false;
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }
}
