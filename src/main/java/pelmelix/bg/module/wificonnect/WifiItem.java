/*
 * Holds one scanned network, filled in by the caller and then annotated in place by
 * WifiConnectManager.checkWifiList with score, delay, successRate, allowProduct and connectType
 * from the cache. Fields start at -1, or 1 for level, until known, and the constants list the
 * values safeType, allowProduct and connectType take.
 */
package pelmelix.bg.module.wificonnect;

public class WifiItem {
    public static final int SECURITY_UNKNOW = -1;
    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;
    public static final int ALLOW_PRODUCT_UNKNOW = -1;
    public static final int ALLOW_PRODUCT_QQsecure = 1;
    public static final int ALLOW_PRODUCT_WIFILite = 2;
    public static final int ALLOW_PRODUCT_DIRECT = 3;
    public static final int CONNECT_TYPE_UNKNOW = -1;
    public static final int CONNECT_TYPE_PASSWORD = 1;
    public static final int CONNECT_TYPE_DIRECT_COMMERCIAL = 2;
    public String ssid = "";
    public String bssid = "";
    /**
     * Uses the SECURITY_* values, which convertSafeType recodes before they go into cache items.
     */
    public int safeType = -1;

    public int level = 1;
    public int score = -1;
    public float delay = -1.0F;
    public float successRate = -1.0F;

    public int allowProduct = -1;
    public int connectType = -1;

    /**
     * Leaves out level.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append("score:[" + this.score + "]");
        sb.append("ssid:[" + this.ssid + "]");
        sb.append("bssid:[" + this.bssid + "]");
        sb.append("safeType:[" + this.safeType + "]");
        sb.append("allowProduct:[" + this.allowProduct + "]");
        sb.append("connect type:[" + this.connectType + "]");
        sb.append("delay:[" + this.delay + "]");
        sb.append("successRate:[" + this.successRate + "]");

        return sb.toString();
    }
}
