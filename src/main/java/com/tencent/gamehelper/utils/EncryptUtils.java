/*
 * Hides a URL's query string behind one encrypted _p parameter and recovers it. encryptQuery
 * encrypts the text after '?' with ByteCipher and the key from JsEncryptScene.getJsTeaKey, encodes
 * it as URL-safe Base64, then URL-encodes it. decryptQuery reverses these steps but returns only
 * the query, for example x=1 from the encrypted form of page?x=1.
 */
package com.tencent.gamehelper.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.tencent.gamehelper.netscene.JsEncryptScene;

public class EncryptUtils {

    public static String encryptQuery(String url) {
        if (!TextUtils.isEmpty(url)) {
            int index = url.indexOf("?");
            // A URL without '?' or ending in '?' comes back unchanged.
            if (index >= 0 && index + 1 != url.length()) {
                String query = url.substring(index + 1);
                if (!TextUtils.isEmpty(query)) {
                    query = Base64.encodeToString(ByteCipher.encrypt(query.getBytes(),
                            JsEncryptScene.getJsTeaKey().getBytes()), Base64.URL_SAFE);
                    query = StringUtils.urlEncode(query);
                    url = url.substring(0, index) + "?_p=" + query;
                }
            }
        }
        return url;
    }

    public static String decryptQuery(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Uri.getQueryParameter already undoes percent-encoding; a missing _p makes the result
            // null.
            url = Uri.parse(url).getQueryParameter("_p");
            if (!TextUtils.isEmpty(url)) {
                byte[] decrypt = ByteCipher.decrypt(Base64.decode(url.getBytes(), Base64.URL_SAFE),
                        JsEncryptScene.getJsTeaKey().getBytes());
                url = decrypt != null ? new String(decrypt) : null;
            }
        }
        return url;
    }
}
