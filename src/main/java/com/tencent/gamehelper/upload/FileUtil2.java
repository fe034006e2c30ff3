package com.tencent.gamehelper.upload;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * File reading for the uploaders.
 */
public class FileUtil2 {

    /** The whole file at path, or null when it cannot be read. */
    public static byte[] readBytes(String path) {
        if (path == null) {
            return null;
        }
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(path, "r");
            byte[] bytes = new byte[(int) file.length()];
            file.readFully(bytes);
            return bytes;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
