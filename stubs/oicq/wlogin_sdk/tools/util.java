/*
 * Stand-in for the QQ sign-in SDK (wtlogin, oicq.wlogin_sdk; not served): the members the app
 * calls. Sign-in is not rebuilt: accounts the user accepted are kept on the device, no real key
 * is made.
 */
package oicq.wlogin_sdk.tools;

import android.util.Base64;
import android.util.Log;

/** Byte and log helpers of the SDK. */
public class util {
    public static boolean LOGCAT_OUT = false;

    public static void LOGI(String msg, String uin) {
        if (LOGCAT_OUT) {
            Log.i("wlogin_sdk", uin + ":" + msg);
        }
    }

    /** Hex text of the bytes (upper case); empty for null. */
    public static String buf_to_string(byte[] buf) {
        if (buf == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(buf.length * 2);
        for (byte b : buf) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    /** Decodes URL-safe base64 of the first len bytes; null when it is not base64. */
    public static byte[] base64_decode_url(byte[] data, int len) {
        try {
            return Base64.decode(data, 0, len, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Codes 15 and 16 mean the stored sign-in is no longer valid: the account must sign in again. */
    public static boolean shouldKick(int ret) {
        return ret == 15 || ret == 16;
    }

    public static void int8_to_buf(byte[] buf, int pos, int value) {
        buf[pos] = (byte) value;
    }
}
