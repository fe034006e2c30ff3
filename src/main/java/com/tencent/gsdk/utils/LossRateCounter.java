package com.tencent.gsdk.utils;

import com.tencent.gsdk.api.SpeedConfig;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;

/**
 * The direct-path probe of a network diagnosis: a burst of UDP packets to the speed server, which
 * echoes them back, and what came back of it. startUdpLoop blocks until the burst is answered or
 * the check timeout has passed.
 */
public class LossRateCounter {

    /**
     * direct: mean round trip in ms (-1 when nothing came back); drops: packets lost; jumps:
     * round trips more than jumpDvalue above the one before; pdrops: lost share in percent.
     */
    public static class DgnData {
        public int direct = -1;
        public long drops = 0;
        public long jumps = 0;
        public long pdrops = 0;
    }

    private static int sendCount = 0;
    private static int recvCount = 0;
    private static DgnData dgnData = new DgnData();

    public static synchronized void startUdpLoop(SpeedConfig config, String ip, int port) {
        sendCount = 0;
        recvCount = 0;
        dgnData = new DgnData();
        if (config == null || ip == null || port <= 0 || "0.0.0.0".equals(ip)) {
            Logger.debug("udp loop skipped, no speed server");
            return;
        }
        int times = Math.max(config.pushTimes, 1);
        int len = Math.max(config.sendLen, 12);
        long[] rtt = new long[times];
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            InetAddress address = InetAddress.getByName(ip);
            socket.setSoTimeout(Math.max(config.interval, 1));
            for (int seq = 0; seq < times; seq++) {
                ByteBuffer buf = ByteBuffer.allocate(len);
                buf.putInt(seq);
                buf.putLong(System.currentTimeMillis());
                byte[] data = buf.array();
                socket.send(new DatagramPacket(data, data.length, address, port));
                sendCount++;
                if (config.doubleSend == 1) {
                    socket.send(new DatagramPacket(data, data.length, address, port));
                    sendCount++;
                }
                receive(socket, rtt, times, System.currentTimeMillis() + config.interval);
            }
            long deadline = System.currentTimeMillis() + config.checkTimeout;
            while (countReceived(rtt) < times && System.currentTimeMillis() < deadline)
                receive(socket, rtt, times, Math.min(deadline, System.currentTimeMillis() + config.interval));
        } catch (Exception e) {
            Logger.e("udp loop:" + e.getMessage());
        } finally {
            if (socket != null)
                socket.close();
        }

        long sum = 0;
        int got = 0;
        long last = -1;
        for (int i = 0; i < times; i++) {
            if (rtt[i] <= 0)
                continue;
            long delay = rtt[i] - 1;
            sum += delay;
            got++;
            if (last >= 0 && delay - last > config.jumpDvalue)
                dgnData.jumps++;
            last = delay;
        }
        dgnData.drops = times - got;
        dgnData.pdrops = (times - got) * 100L / times;
        dgnData.direct = got == 0 ? -1 : (int) (sum / got);
        Logger.debug("udp loop, send:" + sendCount + ",recv:" + recvCount + ",direct:" + dgnData.direct + ",drops:" + dgnData.drops);
    }

    /**
     * Reads echoes until the given time; a round trip is stored as rtt+1 so that 0 means lost.
     */
    private static void receive(DatagramSocket socket, long[] rtt, int times, long until) throws Exception {
        byte[] in = new byte[2048];
        while (System.currentTimeMillis() < until) {
            DatagramPacket packet = new DatagramPacket(in, in.length);
            try {
                socket.receive(packet);
            } catch (SocketTimeoutException e) {
                return;
            }
            if (packet.getLength() < 12)
                continue;
            recvCount++;
            ByteBuffer buf = ByteBuffer.wrap(packet.getData(), 0, packet.getLength());
            int seq = buf.getInt();
            long sent = buf.getLong();
            if (seq >= 0 && seq < times && rtt[seq] == 0)
                rtt[seq] = System.currentTimeMillis() - sent + 1;
        }
    }

    private static int countReceived(long[] rtt) {
        int n = 0;
        for (long r : rtt)
            if (r > 0)
                n++;
        return n;
    }

    public static int getSendCount() {
        return sendCount;
    }

    public static int getRecvCount() {
        return recvCount;
    }

    public static DgnData getDgnData() {
        return dgnData;
    }
}
