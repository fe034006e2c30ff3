package com.tencent.msdk.dns;

import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Codes the domain sent to the HTTP DNS server and the answer it sends back: DES (ECB, PKCS5)
 * with the configured key, written as hex. Without a usable key the text passes as it is.
 */
final class DnsCodec {
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    static String encode(String text, String key) {
        if (text == null || !usableKey(key)) {
            return text;
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), 0, 8, "DES"));
            return toHex(cipher.doFinal(text.getBytes("UTF-8")));
        } catch (Exception e) {
            HttpDnsLog.error("encode fail, msg:" + e.getMessage());
            return text;
        }
    }

    static String decode(String hex, String key) {
        if (hex == null || !usableKey(key)) {
            return hex;
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), 0, 8, "DES"));
            return new String(cipher.doFinal(fromHex(hex.trim())), "UTF-8");
        } catch (Exception e) {
            HttpDnsLog.error("decode fail, msg:" + e.getMessage());
            return hex;
        }
    }

    static boolean isIpAddress(String text) {
        return text != null && IPV4.matcher(text.trim()).matches();
    }

    private static boolean usableKey(String key) {
        return key != null && key.length() >= 8;
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static byte[] fromHex(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }
}
