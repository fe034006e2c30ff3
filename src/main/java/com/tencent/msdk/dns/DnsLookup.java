package com.tencent.msdk.dns;

/**
 * One domain lookup: what the HTTP DNS and local DNS answered, how long each took, and the
 * device facts reported with it. Kept in HttpDnsResolver's cache by domain.
 */
public class DnsLookup {
    public String domain;
    /**
     * The address handed back: the HTTP DNS one when there is one, else the local one.
     */
    public String dns;
    public String hdnsIp;
    public String ldnsIp;
    public String clientIp;
    /**
     * Seconds the HTTP DNS answer stays good, as text; null when the server gave none.
     */
    public String ttl;
    public long startTime;
    public long localStartTime;
    public long hdnsTime;
    public long ldnsTime;
    public String netType;
    public String ssid;
    public String dnsId;
    public String dnsKey;
    public String appId;
    public String openId;
    public String userId;
    public String sdkVersion;
}
