package com.tencent.gsdk.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Packet, error and drop counters of the Wi-Fi interface from the kernel's /proc/net/dev.
 * readStats gives the keys rcvPackets, rcvErrors, rcvDrops, sndPackets, sndErrors, sndDrops (Long);
 * refresh keeps a copy with its time in seconds as the start of a speed session.
 */
public class NetStatsUtils {
    static String devFile = "/proc/net/dev";
    static String iface = "wlan0";

    public static long startTime = System.currentTimeMillis() / 1000;
    public static Map startStats = new HashMap();

    private static final String[] KEYS = {"rcvPackets", "rcvErrors", "rcvDrops", "sndPackets", "sndErrors", "sndDrops"};

    public static class DevInfo {
        public long rcvErrors;
        public long rcvDrops;
        public long sndErrors;
        public long sndDrops;
    }

    public static class FlowInfo {
        public long rcvCount;
        public long sndCount;
    }

    /**
     * The interface's counters, empty when the interface or the file is missing.
     */
    public static Map<String, Long> readStats() {
        Map<String, Long> stats = new HashMap<String, Long>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(devFile));
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon < 0 || !line.substring(0, colon).trim().equals(iface))
                    continue;
                // receive: bytes packets errs drop fifo frame compressed multicast,
                // transmit: bytes packets errs drop ...
                String[] cols = line.substring(colon + 1).trim().split("\\s+");
                if (cols.length < 12)
                    break;
                stats.put("rcvPackets", Long.parseLong(cols[1]));
                stats.put("rcvErrors", Long.parseLong(cols[2]));
                stats.put("rcvDrops", Long.parseLong(cols[3]));
                stats.put("sndPackets", Long.parseLong(cols[9]));
                stats.put("sndErrors", Long.parseLong(cols[10]));
                stats.put("sndDrops", Long.parseLong(cols[11]));
                break;
            }
        } catch (Exception e) {
            Logger.debug("readStats:" + e.getMessage());
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (Exception ignored) {
            }
        }
        return stats;
    }

    /**
     * Only the error and drop counters.
     */
    public static Map<String, Long> readErrStats() {
        Map<String, Long> stats = readStats();
        stats.remove("rcvPackets");
        stats.remove("sndPackets");
        return stats;
    }

    public static void refresh() {
        startTime = System.currentTimeMillis() / 1000;
        startStats = readStats();
    }

    /**
     * The counters present in stats, in KEYS order, joined with "_"; "-1" when there are none.
     */
    public static String formatStats(Map stats) {
        StringBuilder sb = new StringBuilder();
        for (String key : KEYS) {
            Object value = stats == null ? null : stats.get(key);
            if (value == null)
                continue;
            if (sb.length() > 0)
                sb.append("_");
            sb.append(value);
        }
        return sb.length() == 0 ? "-1" : sb.toString();
    }

    /**
     * A snapshot for diff: "dev" a DevInfo and "flow" a FlowInfo of the current counters, or null
     * when they cannot be read.
     */
    public static Map<String, Object> snapshot() {
        Map<String, Long> stats = readStats();
        if (stats.isEmpty())
            return null;
        DevInfo dev = new DevInfo();
        dev.rcvErrors = stats.get("rcvErrors");
        dev.rcvDrops = stats.get("rcvDrops");
        dev.sndErrors = stats.get("sndErrors");
        dev.sndDrops = stats.get("sndDrops");
        FlowInfo flow = new FlowInfo();
        flow.rcvCount = stats.get("rcvPackets");
        flow.sndCount = stats.get("sndPackets");
        Map<String, Object> snap = new HashMap<String, Object>();
        snap.put("dev", dev);
        snap.put("flow", flow);
        return snap;
    }

    /**
     * end minus start for each counter, in the same "dev"/"flow" form; null when either is missing.
     */
    public static Map<String, Object> diff(Map<String, Object> start, Map<String, Object> end) {
        if (start == null || end == null)
            return null;
        DevInfo d0 = (DevInfo) start.get("dev");
        DevInfo d1 = (DevInfo) end.get("dev");
        FlowInfo f0 = (FlowInfo) start.get("flow");
        FlowInfo f1 = (FlowInfo) end.get("flow");
        DevInfo dev = new DevInfo();
        dev.rcvErrors = d1.rcvErrors - d0.rcvErrors;
        dev.rcvDrops = d1.rcvDrops - d0.rcvDrops;
        dev.sndErrors = d1.sndErrors - d0.sndErrors;
        dev.sndDrops = d1.sndDrops - d0.sndDrops;
        FlowInfo flow = new FlowInfo();
        flow.rcvCount = f1.rcvCount - f0.rcvCount;
        flow.sndCount = f1.sndCount - f0.sndCount;
        Map<String, Object> ret = new HashMap<String, Object>();
        ret.put("dev", dev);
        ret.put("flow", flow);
        return ret;
    }

    /**
     * "rcv(packets,errors,drops),snd(packets,errors,drops)" of a snapshot.
     */
    public static String format(Map<String, Object> snap) {
        if (snap == null)
            return "null";
        DevInfo dev = (DevInfo) snap.get("dev");
        FlowInfo flow = (FlowInfo) snap.get("flow");
        return "rcv(" + flow.rcvCount + "," + dev.rcvErrors + "," + dev.rcvDrops + "),snd("
                + flow.sndCount + "," + dev.sndErrors + "," + dev.sndDrops + ")";
    }
}
