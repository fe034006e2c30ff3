/*
 * Resolves a domain name by racing an HTTP DNS query against the system resolver, preferring the
 * HTTP answer and falling back to the local one. getAddrByName first checks the static cache. On a
 * miss it starts an HttpDnsTask and a LocalDnsTask on their own threads, queues a timeout message
 * and blocks on lock. It stays blocked until MainHandler, running on handlerThread, signals that
 * both tasks reported or the timeout fired. Both tasks and the handler write into one DnsLookup
 * that is cached per domain before the wait, so the caller reads the merged result back from the
 * cache. init must run first to set the context, build the cache and read the timeout and debug
 * settings.
 */
package com.tencent.msdk.dns;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.tencent.beacon.event.UserAction;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpDnsResolver {

    /**
     * Lazily created singleton; volatile so that the double-checked creation in getInstance
     * publishes a fully constructed object to other threads.
     */
    private static volatile HttpDnsResolver instance = null;
    /**
     * Domain to DnsLookup map shared with MainHandler, NetworkUtils and the connectivity receiver.
     * It stays null until init runs, and while it is null getAddrByName returns null.
     */
    public static ConcurrentHashMap cache;
    Thread httpThread;
    Thread localThread;
    private Context context;
    /**
     * Makes init build the cache and read settings only once; a later init call still replaces the
     * stored context.
     */
    private boolean initialized = false; 
    private String cooperatorFlag;
    /**
     * One value serves as the caller's overall wait, the HTTP connect and read timeouts, and the
     * time recorded for a side that did not answer; init defaults it to 1000 ms.
     */
    int timeoutMs;
    Handler handler;
    /**
     * httpDone, localDone and timedOut are written by MainHandler. A round completes normally only
     * when both done flags are set and timedOut is still false.
     */
    boolean httpDone = false;
    boolean localDone = false;
    boolean timedOut = false;
    /**
     * Monitor the caller waits on in getAddrByName and that MainHandler notifies when a round
     * ends.
     */
    Object lock;
    private HandlerThread handlerThread = new HandlerThread("HandlerThread");
    private Runnable localTask;
    private Runnable httpTask;
    /**
     * dnsKey and dnsId are refreshed from the config file by every queryHttpDns call and copied
     * onto the lookup for reporting.
     */
    private String dnsKey;
    private String dnsId;
    
    /**
     * The first call constructs the resolver, which also starts its handler thread, so that thread
     * exists once per process.
     */
    public static HttpDnsResolver getInstance() {
        if (instance == null) {
            synchronized (HttpDnsResolver.class) {
                if (instance == null) {
                    instance = new HttpDnsResolver();
                }
            }
        }
        return instance;
    }
    

    /**
     * A null context is logged and nothing is set up. A TIME_OUT value must parse as an int, or
     * Integer.valueOf throws out of init before initialized is set. For example, TIME_OUT=2000
     * makes every wait and connection timeout 2000 ms. IS_DEBUG enables debug logging only when it
     * is "true" after trimming.
     */
    public void init(Context context) {
        if(context != null) {
            this.context = context.getApplicationContext();
        }else {
            HttpDnsLog.error("init error");
            return;
        }
        if(!initialized) {
            NetworkUtils networkUtils = new NetworkUtils();
            cache = new ConcurrentHashMap<String, Object>();
            String timeout = DnsConfig.readConfig(this.context,DnsConfig.configFileName, "TIME_OUT");
            String debug = DnsConfig.readConfig(this.context,DnsConfig.configFileName, "IS_DEBUG");
            if(timeout == null || timeout.length() == 0)
                timeoutMs = 1000;
            else
                timeoutMs = Integer.valueOf(timeout).intValue();
            if(debug != null && "true".equals(debug.trim()))
                HttpDnsLog.debugEnabled = true;
            else
                HttpDnsLog.debugEnabled = false;
            initialized = true;
            return;
        }
    }
    
    /**
     * Blocking lookup through the system resolver that returns the first address as text, or null
     * when the name cannot be resolved.
     */
    public static String resolveHostAddress(String hostName) {
        String address = null;
        try {
            address = InetAddress.getByName(hostName).getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return address;
    }
    
    /**
     * Only drops the thread references and clears each task's active flag. The threads are not
     * interrupted, so a lookup already running finishes but skips posting its result message.
     */
    final void cancelTasks() {
        if (httpThread != null) {
            httpThread = null;
        }
        if (localThread != null) {
            localThread = null;
        }
        if (httpTask != null) {
            ((HttpDnsTask) httpTask).cancel(false);
        }
        if (localTask != null) {
            ((LocalDnsTask) localTask).cancel(false);
        }
    }
    
    /**
     * Returns the TelephonyManager device id, or the empty string if the call throws, for example
     * without the phone-state permission.
     */
    private String getImei() {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId(); 
        } catch (Exception e) {
            HttpDnsLog.error("get imei fail, msg:" + e.getMessage());
        } 
        return imei;
    }
    
    /**
     * The handler thread is started before its looper is read, because getLooper needs a started
     * thread. All result, timeout and TTL messages are then handled on that single thread.
     */
    private HttpDnsResolver() {
        handlerThread.start();
        lock = new Object();
        handler = new MainHandler(this, handlerThread.getLooper());
    }

    /**
     * Shields callers from failures: any exception thrown by queryHttpDns is printed and turned
     * into a null result.
     */
    public final String resolve(DnsLookup lookup) {
        String hdnsIp = null;
        try {
            hdnsIp = queryHttpDns(lookup);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hdnsIp;

    }
    
    /**
     * Fills the lookup's identity fields and sends every lookup field as a parameter of a
     * "WGGetHostByName" event through UserAction.onUserAction. The app id and open id come from
     * config and a fixed open id when the IS_COOPERATOR value last read by queryHttpDns is "true",
     * and from LoginAppIdResolver otherwise. It does nothing before init has set a context.
     */
    public final void reportDnsEvent(final DnsLookup lookup,
            Boolean isCache) {
        if (lookup == null || context == null) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        lookup.userId = getImei();
        lookup.sdkVersion = DnsConfig.readConfig(context,DnsConfig.configFileName, "VERSION");
        if (cooperatorFlag != null && cooperatorFlag.equals("true")) {
            lookup.appId = DnsConfig.readConfig(context,DnsConfig.configFileName, "COOPERATOR_APPID");
            lookup.openId = "10000";
        } else {
            LoginAppIdResolver.fetchLoginIds();
            lookup.appId = LoginAppIdResolver.appId;
            lookup.openId = LoginAppIdResolver.openId;
        }
        params.put("id", lookup.dnsId);
        params.put("key", lookup.dnsKey);
        params.put("appID", lookup.appId);
        params.put("openID", lookup.openId);
        params.put("isCache", String.valueOf(isCache));
        params.put("dns", lookup.dns);
        params.put("userID", lookup.userId);
        params.put("sdk_Version", lookup.sdkVersion);
        params.put("netType", lookup.netType);
        params.put("ssid", lookup.ssid);
        params.put("ttl", lookup.ttl + "");
        params.put("domain", lookup.domain);
        params.put("hdns_ip", lookup.hdnsIp);
        params.put("ldns_ip", lookup.ldnsIp);
        params.put("clientIP", lookup.clientIp);
        params.put("hdns_time", lookup.hdnsTime + "");
        params.put("ldns_time", lookup.ldnsTime + "");
        
        for(Object key : params.keySet())
            HttpDnsLog.debug(key + " : " + params.get(key));
        
        // Elapsed time counts from the lookup's startTime, set when its HTTP task began. For a
        // cache hit that is the original lookup's start, so the value includes the time the entry
        // spent in the cache.
        long end = System.currentTimeMillis();
        long time = end - lookup.startTime;
        HttpDnsLog.debug("WGGetHostByName reportDNSEvent to beacon begin");
        UserAction.onUserAction("WGGetHostByName", true, time, -1, params,
                false);
    }
    
    /**
     * synchronized so that only one resolution at a time uses the shared flags, tasks, timeout
     * message and lock. A null domain returns null.
     */
    public synchronized String getAddrByName(String domain) {
        HttpDnsLog.debug("getAddrByName start domain is " + domain);
        // Deactivates tasks left from an earlier round so their late results are not posted into
        // this round.
        cancelTasks();
        String hdnsIp = null;
        DnsLookup lookup = new DnsLookup();
        String ip = null;
        if (domain != null && cache != null) {
            DnsLookup cachedLookup = (DnsLookup) cache.get(domain);
            // An entry whose hdnsIp is null, such as a placeholder from an earlier round that got
            // only a local answer, counts as a miss and triggers a fresh resolution.
            if (cachedLookup != null && cachedLookup.hdnsIp != null) {
                hdnsIp = cachedLookup.hdnsIp;
                HttpDnsLog.info("Get dns from cache are " + hdnsIp);
                ip = hdnsIp;
                reportDnsEvent(cachedLookup, true);
            } else {
                lookup.domain = domain;
                // Cached before the wait because the tasks and handler write into this same
                // object, and the result is read back from the cache after waking.
                cache.put(domain, lookup);
                // The lock is held while both threads start and the timeout is queued. MainHandler
                // must take the same monitor to notify, so its notifyAll cannot run before this
                // thread is waiting.
                synchronized (lock) {
                    HttpDnsLog.debug("getAddrByName mLock");
                    timedOut = false;

                    httpTask = new HttpDnsTask(this, lookup);
                    httpThread = new Thread(httpTask);
                    httpThread.start();

                    localTask = new LocalDnsTask(this, lookup);
                    localThread = new Thread(localTask);
                    localThread.start();
                    // Clears a timeout left from a previous round so it cannot cut this one short;
                    // what 3 is handled as the timeout by MainHandler.
                    handler.removeMessages(3);
                    Message timeoutMsg = new Message();
                    timeoutMsg.what = 3;
                    timeoutMsg.obj = lookup;
                    handler.sendMessageDelayed(timeoutMsg, timeoutMs);
                    try {
                        // Woken by MainHandler either when both tasks reported or when the timeout
                        // fired. No condition is re-checked, so any notifyAll on lock ends the
                        // wait.
                        lock.wait();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The entry can be removed meanwhile by a connectivity change or a TTL expiry, in
                // which case the result is null and the method returns null.
                ConcurrentHashMap currentCache = cache;
                DnsLookup result = (currentCache != null && domain != null)
                        ? (DnsLookup) currentCache.get(domain) : null;
                if (result != null) {
                    HttpDnsLog.info("Get dns from network:"
                            + result.dns
                            + ",hdns:"
                            + result.hdnsIp
                            + ",localDns:"
                            + result.ldnsIp
                            + ",domain:"
                            + result.domain);
                    // dns holds the HTTP answer when one arrived, otherwise the local answer, as
                    // set by HttpDnsTask or MainHandler.
                    ip = result.dns;
                    
                }
            }
        }
        return ip;
    }
    
    /**
     * Returns null without a request when IS_COOPERATOR is empty. In cooperator mode the server
     * host comes from HTTP_DNS_COOPERATOR, or from HTTP_DNS_COOPERATOR_TEST when
     * IS_COOPERATOR_TEST is "true". Otherwise a fixed id and key are used with the host from
     * HTTP_DNS. The domain is encoded with the key, the reply is read line by line, and the last
     * line that passes validation sets the result. An IOException leaves the result null.
     */
    private String queryHttpDns(DnsLookup lookup) {
        String appId = "";
        String ip = null;
        String clientIp = null;
        String ttl = null;
        BufferedReader bufferedReader = null;
        cooperatorFlag = DnsConfig.readConfig(context,DnsConfig.configFileName,
                "IS_COOPERATOR");
        dnsKey = DnsConfig.readConfig(context,DnsConfig.configFileName, "DNS_KEY");
        dnsId = DnsConfig.readConfig(context,DnsConfig.configFileName, "DNS_ID");
        if (cooperatorFlag == null || cooperatorFlag.length() == 0) 
            return ip;

        if (cooperatorFlag.equals("true")) {
            appId = DnsConfig.readConfig(context,DnsConfig.configFileName,
                    "HTTP_DNS_COOPERATOR");
            String cooperatorFlagTest = DnsConfig.readConfig(context,DnsConfig.configFileName,
                    "IS_COOPERATOR_TEST");
            if (cooperatorFlagTest != null && cooperatorFlagTest.equals("true")) {
                appId = DnsConfig.readConfig(context,DnsConfig.configFileName,
                        "HTTP_DNS_COOPERATOR_TEST");
            }

        } else {
            dnsId = "1";
            dnsKey = "YOUR_DNS_KEY";
            appId = DnsConfig.readConfig(context,DnsConfig.configFileName, "HTTP_DNS");
        }

        if (dnsKey == null || appId == null || appId.length() == 0) 
            return ip;
        // Asks the server to include the client IP and TTL in its reply, and passes the id that
        // selects the key.
        String query = "&clientip=1&ttl=1&id="+dnsId;
        
        // On Wi-Fi this call also records the SSID on the lookup.
        lookup.netType = NetworkUtils.getNetworkType(context, lookup);
        lookup.dnsId = dnsId;
        lookup.dnsKey = dnsKey;
        try {
            String domainName = DnsCodec.encode(lookup.domain,dnsKey);
            URL url = new URL("http://" + appId + "/d?dn=" + domainName + query);
            HttpDnsLog.debug("HttpDns URL: " + url);
            URLConnection conn = url.openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            bufferedReader = new BufferedReader(new InputStreamReader(
                    conn.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null) {

                String encodeStr = DnsCodec.decode(line, dnsKey);
                HttpDnsLog.debug("HttpDnsServer response ips are " + encodeStr);
                // Lines that fail to decode or lack the '|' separator are skipped.
                if (encodeStr == null || encodeStr.indexOf("|") < 0) {
                    continue;
                }
                String ipsString;
                String ttlsString;
                if (cooperatorFlag.equals("true")) {
                    // cooperator response: ips[,ttl]|clientip
                    ipsString = encodeStr
                            .substring(0, encodeStr.indexOf("|"));
                    ttlsString = encodeStr.substring(
                            encodeStr.indexOf("|") + 1, encodeStr.length());
                    if (ipsString != null && ipsString.length() != 0) {
                        String ips;
                        if (ipsString.contains(",")) {
                            ips = ipsString.substring(0, ipsString.indexOf(","));
                            ttl = ipsString.substring(ipsString.indexOf(",") + 1,
                                    ipsString.length());
                        } else {
                            ips = ipsString;
                        }
                        // Each ';'-separated part must be an IP address; the loop stops at the
                        // first part that is not, leaving isIpAddress false.
                        boolean isIpAddress = false;
                        if (ips.contains(";")) {
                            String[] strs = ips.split(";");
                            for (int i = 0; i < strs.length; i++) {
                                isIpAddress = DnsCodec.isIpAddress(strs[i]);
                                if (!isIpAddress) {
                                    break;
                                }
                            }
                        } else {
                            isIpAddress = DnsCodec.isIpAddress(ips);
                        }
                        if (isIpAddress) {
                            ip = ips;
                        }
                    }
                    // The client IP is taken even when the addresses failed validation, and
                    // continue skips the TTL parsing below, which belongs to the default format.
                    clientIp = ttlsString;
                    continue;
                } else {
                    // default response: ips|clientip,ttl
                    ipsString = encodeStr
                            .substring(0, encodeStr.indexOf("|"));
                    ttlsString = encodeStr.substring(
                            encodeStr.indexOf("|") + 1, encodeStr.length());
                    // In the default format an empty address part, or any part that is not an IP
                    // address, discards the whole line.
                    if (ipsString == null || ipsString.length() == 0) {
                        continue;
                    }
                    boolean isIpAddress = false;
                    if (ipsString.contains(";")) {
                        String[] strs = ipsString.split(";");
                        for (int i = 0; i < strs.length; i++) {
                            isIpAddress = DnsCodec.isIpAddress(strs[i]);
                            if (!isIpAddress) {
                                break;
                            }
                        }
                    } else {
                        isIpAddress = DnsCodec.isIpAddress(ipsString);
                    }
                    if (!isIpAddress) {
                        continue;
                    }
                }
                if (ttlsString != null && ttlsString.contains(",")) {
                    clientIp = ttlsString.substring(0,
                            ttlsString.indexOf(","));
                    ttl = ttlsString.substring(ttlsString.indexOf(",") + 1,
                            ttlsString.length());
                }
                ip = ipsString;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The TTL is kept as text; MainHandler parses it to schedule the cache entry's expiry.
        lookup.clientIp = clientIp;
        lookup.ttl = ttl;
        HttpDnsLog.debug("GetHttpDns network type is "
                + lookup.netType + ",ttl:"
                + ttl + ",clientip:" + clientIp + ",dns:" + ip);
        return ip;
    }

}
