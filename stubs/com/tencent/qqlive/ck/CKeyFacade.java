// Stand-in for the video SDK's native ckey library (com.tencent.qqlive.ck), which signs getvkey
// requests for the video CGI. Not shipped: it answers an empty key, which a real CGI refuses and
// the backend stand-in accepts.
package com.tencent.qqlive.ck;

public class CKeyFacade {
	public static String getCKey(int version, long time, String vid, int platform, String appVer, String cacheKey,
			String cdn, String pver, String guid, int[] extraFlag, int extraFlagLength) {
		return "";
	}
}
