/*
 * Encrypts a string with DES in CBC mode and returns it Base64-encoded behind a one-byte marker.
 * encryptToBase64 pads the text with '&' to a multiple of eight characters. It then passes the
 * bytes to desEncrypt with a fixed key and IV. When encryption fails, the input is returned
 * unchanged.
 */
package com.tencent.ads.utility;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesCipher {

    public static String encryptToBase64(String src) {
        String padStringSource = src;
        // For example, length 13 gives 13 % 8 = 5 and cnt = 3, so the text becomes 16 characters.
        // Length 16 gives cnt = 8, which the check skips, so no '&' is added. The count is in
        // characters, and the cipher's PKCS5 padding still pads the byte array itself.
        int cnt = 8 - src.length()%8;
        if (cnt < 8) {
            for (int i = 0; i < cnt; ++i) {
                padStringSource += "&";
            }
        }

        String mapKey = "CHANGEME", iv = "12345678";
        byte[] srcBytes = padStringSource.getBytes();

        byte[] encBytes = null;
        try {
            encBytes = desEncrypt(mapKey, iv, srcBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Falls back to the unencrypted source when desEncrypt returns null, so the return value
        // alone does not show whether encryption happened.
        String result = src;
        if (encBytes != null) {
            byte[] finalbytes = new byte[encBytes.length+1];
            // The marker byte 1 precedes the ciphertext, and NO_WRAP keeps the Base64 output on
            // one line.
            finalbytes[0] = 1;
            System.arraycopy(encBytes, 0, finalbytes, 1, encBytes.length);

            result = Base64.encodeToString(finalbytes, Base64.NO_WRAP);
        }
        return result;
    }

    /**
     * Returns null when any argument is null, or when key setup, cipher setup or encryption
     * throws; the message is logged through SLog. DESKeySpec needs at least 8 key bytes and uses
     * the first 8. CBC needs an 8-byte IV, otherwise init throws and null is returned.
     */
    public static byte[] desEncrypt(String key, String iv, byte[] data) {
        byte[] bytes = null;

        if (key == null || data == null || iv == null) {
            return bytes;
        }

        try {
            DESKeySpec dks = new DESKeySpec(key.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory
                    .getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(dks);

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            IvParameterSpec iv_spec = new IvParameterSpec(iv.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv_spec);

            bytes = cipher.doFinal(data);
        } catch (Exception e) {
            SLog.e(e.getMessage());
        }

        return bytes;
    }
}
