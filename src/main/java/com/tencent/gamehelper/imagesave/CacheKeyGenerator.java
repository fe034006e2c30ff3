package com.tencent.gamehelper.imagesave;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The file name an image is cached under: the MD5 of its URI in hex.
 */
final class CacheKeyGenerator {
    private CacheKeyGenerator() {
    }

    static String generate(String uri) {
        String text = uri == null ? "" : uri;
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            return String.valueOf(text.hashCode());
        }
    }
}
