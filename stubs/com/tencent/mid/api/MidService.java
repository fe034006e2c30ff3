// Stand-in for the MID device id service (com.tencent.mid.api.MidService): the device id is the
// Android id (the real one comes from its server).
package com.tencent.mid.api;

import android.content.Context;
import android.provider.Settings;

public class MidService {
    public static String getMid(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
