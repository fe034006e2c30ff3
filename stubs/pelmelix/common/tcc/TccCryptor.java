// Stand-in for the Wi-Fi SDK's native TccCryptor: AES with the given key, or a built-in key when
// none is given; decrypt reverses encrypt.
package pelmelix.common.tcc;

import android.content.Context;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class TccCryptor {
	private static final byte[] DEFAULT_KEY = "pelmelix-tcc".getBytes();

	private static byte[] run(int mode, byte[] data, byte[] key) {
		try {
			byte[] k = MessageDigest.getInstance("MD5").digest(key == null ? DEFAULT_KEY : key);
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(mode, new SecretKeySpec(k, "AES"));
			return c.doFinal(data);
		} catch (Exception e) {
			throw new IllegalStateException("TccCryptor: " + e.getMessage(), e);
		}
	}

	public static byte[] encrypt(Context context, byte[] data, byte[] key) {
		return run(Cipher.ENCRYPT_MODE, data, key);
	}

	public static byte[] decrypt(Context context, byte[] data, byte[] key) {
		return run(Cipher.DECRYPT_MODE, data, key);
	}
}
