package com.tencent.gsdk.utils;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

public class GSDKUtils {
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final Random RANDOM = new Random();

    /**
     * True only for a dotted IPv4 address such as "10.0.0.1"; domain names and null are false.
     */
    public static boolean isIpAddress(String ip) {
        return ip != null && IPV4.matcher(ip.trim()).matches();
    }

    /**
     * The IPv4 addresses DNS gives for host, in the resolver's order, or null when the lookup
     * fails.
     */
    public static List<String> getDomainIpList(String host) {
        if (host == null || host.length() == 0)
            return null;
        try {
            InetAddress[] addresses = InetAddress.getAllByName(host);
            List<String> ips = new ArrayList<String>();
            for (InetAddress address : addresses) {
                String ip = address.getHostAddress();
                if (isIpAddress(ip))
                    ips.add(ip);
            }
            return ips;
        } catch (Exception e) {
            Logger.w("dns failed, host:" + host + "," + e.getMessage());
            return null;
        }
    }

    /**
     * A random int from min to max, both included.
     */
    public static int getRandom(int min, int max) {
        if (max <= min)
            return min;
        return min + RANDOM.nextInt(max - min + 1);
    }
}
