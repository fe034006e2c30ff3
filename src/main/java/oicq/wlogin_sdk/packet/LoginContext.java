/*
 * Holds per-login fields, plus static fields shared across all instances: server time, app key,
 * debug flag and session tag. Byte array fields start as empty arrays rather than null, so their
 * lengths can be read without null checks. requestCache maps int keys to RequestEntry objects.
 */
package oicq.wlogin_sdk.packet;

import java.util.HashMap;
import java.util.Map;

import oicq.wlogin_sdk.tlv.RequestEntry;

public class LoginContext {
	public static long serverTime;
	public static String appKey = "YOUR_APP_KEY";
	public static boolean debug = false;
	public static String sessionTag = "";
	public int mode;
	public long timestamp;
	public long uin;
	public byte[] deviceInfo;
	public int seqNo;
	public int retryCount;
	public int errorCode;
	public long appId;
	public byte[] shareKey;
	public byte[] publicKey;
	public String account = "";
	public String password = "";
	public byte[] tokenA = new byte[0];
	public byte[] tokenB = new byte[0];
	public int clientVersion = 95;
	public byte[] cookie = new byte[0];
	public byte[] vCode = new byte[0];
	public byte[] loginSig = new byte[0];
	public byte[] verifyCode = new byte[0];
	public byte[] salt = new byte[0];
	public byte[] smsCode = new byte[0];
	public byte[] tgt = new byte[0];
	public byte[] ecdhKey = new byte[0];
	public Map<Integer, RequestEntry> requestCache = new HashMap<Integer, RequestEntry>();
}
