/*
 * Turns a string into Base64 text by GBK-encoding it, encrypting it with TccCryptor, and
 * Base64-encoding the result. getDecodeString reverses these steps.
 */
package meri.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

import pelmelix.common.tcc.TccCryptor;
import pelmelix.common.utils.Base64;

public class CryptorUtils {
	public static String getEncodeString(Context context, String src){
		if(src == null){
			return src;
		}
		byte[] buffer = null;
		try {
			buffer = src.getBytes("gbk");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// If GBK is unavailable, buffer stays null and the input is returned unchanged.
		if(buffer != null){
			buffer = TccCryptor.encrypt(context, buffer, null);
			src = Base64.encodeToString(buffer, 0);
		}
		return src;
	}

	public static String getDecodeString(Context context, String src) {
		// Null or empty input yields "", not null.
		if (TextUtils.isEmpty(src)) {
			return "";
		}
		byte[] buffer;
		try {
			buffer = Base64.decode(src, 0);
		} catch (Exception e) {
			// Text that is not valid Base64 yields null, unlike a decrypt failure, which returns
			// the input.
			return null;
		}
		try {
			buffer = TccCryptor.decrypt(context, buffer, null);
		} catch (Exception e) {
			e.printStackTrace();
			buffer = null;
		}
		// 解密失败时返回原字符串
		if (buffer != null) {
			String result = null;
			try {
				result = new String(buffer, "gbk");
			} catch (UnsupportedEncodingException e) {
			}
			if (result != null) {
				src = result;
			}
		}
		return src;
	}
}
