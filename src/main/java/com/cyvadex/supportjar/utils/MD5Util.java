/*
 * MD5 helpers that return the digest as a 32-character lowercase hex string. getFileMD5 opens a
 * file and delegates to getStreamMD5, which reads the stream in 256 KB chunks.
 */
package com.cyvadex.supportjar.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    public static String md5(String string) {
        byte[] hash;
        try {
            // getBytes uses the platform default charset, so non-ASCII text can hash differently
            // where that default differs.
            hash = MessageDigest.getInstance("md5").digest(string.getBytes());
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("\u6ca1\u6709md5\u8fd9\u4e2a\u7b97\u6cd5\uff01");
        }
        // Signum 1 keeps the value non-negative, and toString drops leading zeros: a digest
        // starting with byte 0x0f gives 31 characters, and the loop pads it back to 32.
        String hex = new BigInteger(1, hash).toString(16);
        // 补足前导0到32位
        while (hex.length() < 32) {
            hex = "0" + hex;
        }
        return hex;
    }

    /**
     * 获取文件的md5值
     *
     * @param file 要取md5的文件
     * @return 返回md5标识符 不是文件返回null
     */
    public static String getFileMD5(File file) {
        // Returns null for a path that is not a regular file and an empty string if the file
        // cannot be opened. The close in finally has no effect if getStreamMD5 has already closed
        // the stream.
        String fileMd5 = "";
        if (!file.isFile())
            return null;
        try {
            InputStream in = new FileInputStream(file);
            try {
                fileMd5 = getStreamMD5(in);
            } finally {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        } catch (FileNotFoundException e) {
            fileMd5 = "";
            e.printStackTrace();
        }
        return fileMd5;
    }

    /**
     * 获取流的md5值
     *
     * @param in 要取md5的流
     * @return 返回md5标识符，读取成功后流会被关闭
     */
    public static String getStreamMD5(InputStream in) {
        // Returns an empty string when reading fails or MD5 is unavailable; in that case the
        // stream is left open for the caller to close.
        String streamMD5 = "";
        try {
            byte[] buffer = new byte[1024 * 256];
            int length;
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");

            while ((length = in.read(buffer)) != -1) {
                messageDigest.update(buffer, 0, length);
            }
            in.close();

            BigInteger bigInt = new BigInteger(1, messageDigest.digest());
            streamMD5 = bigInt.toString(16);
            // 补足前导0到32位
            while (streamMD5.length() < 32) {
                streamMD5 = "0" + streamMD5;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return streamMD5;
    }
}
