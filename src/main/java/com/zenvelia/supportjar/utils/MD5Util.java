/*
 * Computes MD5 digests as 32-character lowercase hex strings, either from a string's bytes or by
 * streaming a file or input stream. getFileMD5 opens the file and delegates to getStreamMD5.
 */
package com.zenvelia.supportjar.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/**
	 * 获得该字符串的md5加密字符串
	 * 
	 * @param text
	 *            需要加密的字符串
	 * @return 该字符串的md5加密字符串
	 */
	public static String md5(String text) {
		byte data[];
		try {
			MessageDigest md5 = MessageDigest.getInstance("md5");
			// getBytes uses the platform default charset, so non-ASCII text is hashed in that
			// encoding.
			data = md5.digest(text.getBytes());// 加密
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("没有md5这个算法！");
		}
		String md5Str = new BigInteger(1, data).toString(16);// 把计算好的摘要转换成十六进制表示,转换时若摘要第1位置是0,会自动忽略0
		// E.g. a 31-digit hex result gets one leading zero.
		int padding = 32 - md5Str.length();
		if (padding > 0) {
			for (int i = 0; i < padding; i++) {
				md5Str = "0" + md5Str;
			}
		}
		return md5Str;
	}

	/**
	 * @des:获取文件md5值
	 */
	public static String getFileMD5(File f) {
		String fileMD5 = null;
		// Returns null for a missing path or a directory, and an empty string when the file cannot
		// be opened.
		if (!f.isFile()) {
			return fileMD5;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(f);
			fileMD5 = getStreamMD5(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			fileMD5 = "";
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ignored) {
			}
		}
		return fileMD5;
	}

	/**
	 * @des:获取流保存的Md5值
	 * @param in
	 */
	public static String getStreamMD5(InputStream in) {
		// A read failure leaves the result as the empty string, so callers get "" rather than an
		// exception.
		String rst = "";
		try {
			byte buffer[] = new byte[1024 * 256];
			int len;
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// The stream is closed here only on success; the hex result is zero-padded to 32 chars
			// as in md5().
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
			BigInteger bigInt = new BigInteger(1, digest.digest());
			rst = bigInt.toString(16);
			while (rst.length() < 32) {
				rst = "0" + rst;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return rst;
	}
}
