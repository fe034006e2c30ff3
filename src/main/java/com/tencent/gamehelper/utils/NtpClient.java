/*
 * Queries an NTP server over UDP once and estimates the server's wall-clock time, in Unix
 * milliseconds, at the moment the reply arrived. queryNtpServer writes the local send time into
 * the request, sends it, reads the server's three timestamps back from the same buffer, and
 * combines them with monotonic elapsed time. The private helpers convert between 64-bit NTP
 * timestamps and Unix milliseconds. The fields hold the result of the last successful query, and a
 * failed query leaves them as they were.
 */
package com.tencent.gamehelper.utils;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class NtpClient {
    private long serverTime;
    /**
     * Taken at the same instant as serverTime, so current server time can be estimated as
     * serverTime + (SystemClock.elapsedRealtime() - syncElapsedTime).
     */
    private long syncElapsedTime;
    private long roundTripDelay;

    /**
     * 向NTP服务器同步时间
     * @param ntpUri NTP服务器地址
     * @param timeout 超时时间，单位ms
     * @return 同步成功返回true
     */
    public boolean queryNtpServer(String ntpUri, int timeout){
        boolean result = false;
        DatagramSocket s = null;
        try {

            s = new DatagramSocket();
            // The timeout bounds receive; expiry throws, which the catch turns into a false
            // result.
            s.setSoTimeout(timeout);
            InetAddress inet = InetAddress.getByName(ntpUri);
            byte[] buf = new byte[48];
            DatagramPacket n = new DatagramPacket(buf, buf.length, inet, 123);
            // 0x1b sets leap indicator 0, version 3 and mode 3 (client) in the first header byte;
            // every other request byte stays zero.
            buf[0] = 0x1b;

            long beginTime = System.currentTimeMillis();
            long beginElapsedTime = SystemClock.elapsedRealtime();
            // The local send time goes into the transmit timestamp at byte 40; the server echoes
            // it as the originate timestamp at byte 24, which is read back as T1.
            writeNtpTime(buf, 40, beginTime);

            s.send(n);
            // The reply lands in the same 48-byte buffer and overwrites the request.
            DatagramPacket m = new DatagramPacket(buf, buf.length);
            s.receive(m);

            long endElapsedTime = SystemClock.elapsedRealtime();
            // Derived from the monotonic elapsed delta, so a wall-clock change during the exchange
            // does not skew endTime.
            long endTime = beginTime + (endElapsedTime - beginElapsedTime);
            // Example: T1 = 1000, T2 = 1600, T3 = 1610 and endTime = 1020 give an offset of (600 +
            // 590) / 2 = 595, so serverTime is 1615.
            long T1 = readNtpTime(buf, 24);
            long T2 = readNtpTime(buf, 32);
            long T3 = readNtpTime(buf, 40);

            //时差 = ((T2 - T1) + (T3 - endTime)) / 2，服务器时间 = endTime + 时差
            this.serverTime = (T3 - endTime + (T2 - T1))/2 + endTime;
            this.syncElapsedTime = endElapsedTime;

            // Local elapsed time minus the server's own processing time T3 - T2; for example, 20
            // ms elapsed and 10 ms at the server give 10.
            roundTripDelay = (syncElapsedTime - beginElapsedTime) - (T3 - T2);
            result = true;
        } catch (Exception e) {
            // Unknown hosts, timeouts and other I/O failures are only printed, and the method
            // returns false.
            e.printStackTrace();
        } finally {
            if(s != null){
                s.close();
            }
        }
        return result;
    }

    public long getServerTime() {
        return serverTime;
    }

    public long getSyncElapsedTime() {
        return syncElapsedTime;
    }

    /**
     * 读取四字节32位无符号整数
     */
    private long readUInt32(byte[] buf, int offset) {
        // Java bytes are signed, so the branches map negatives to 0..255; for example, 0xFF read
        // as -1 becomes 127 + 128 = 255.
        int b0 = buf[offset];
        int b1 = buf[offset + 1];
        int b2 = buf[offset + 2];
        int b3 = buf[offset + 3];

        if ((b0 & 0x80) == 0x80) {
            b0 = (b0 & 0x7F) + 128;
        }
        if ((b1 & 0x80) == 0x80) {
            b1 = (b1 & 0x7F) + 128;
        }
        if ((b2 & 0x80) == 0x80) {
            b2 = (b2 & 0x7F) + 128;
        }
        if ((b3 & 0x80) == 0x80) {
            b3 = (b3 & 0x7F) + 128;
        }

        long a = ((long) b0) << 24;
        long b = ((long) b1) << 16;
        long c = ((long) b2) << 8;
        long d = ((long) b3) << 0;
        return a + b + c + d;
    }

    /**
     * 读取ntp时间戳，可以看作64位无符号整数，只不过重新设置了基准点
     *
     * @return 从1970/1/1 00:00:00开始的毫秒时间戳
     */
    private long readNtpTime(byte[] buf, int offset) {
        long totalSecond = readUInt32(buf, offset);
        // Shifts from the NTP era start to the Unix epoch by subtracting 2208988800 seconds.
        long totalMilliseconds = 1000L * totalSecond - 1000L * 2208988800L;
        // Scales the 32-bit fraction to whole milliseconds, truncating; 0x80000000 gives 500, and
        // 1000 * (2^32 - 1) still fits in a long.
        return totalMilliseconds + (1000L * readUInt32(buf, offset + 4)) / (1L << 32);
    }


    /**
     * 写入ntp时间戳
     *
     * @param value     写入的从1970/1/1 00:00:00开始的毫秒时间戳
     */
    private void writeNtpTime(byte[] buf, int offset, long value) {
        long second = value / 1000L;
        // For value 1234567, second is 1234 and fraction is 567.
        long fraction = (value - 1000L * second);

        second += 2208988800L;
        int index = offset;
        buf[index++] = (byte) (second >> 24);
        buf[index++] = (byte) (second >> 16);
        buf[index++] = (byte) (second >> 8);
        buf[index++] = (byte) (second >> 0);

        // Turns milliseconds into a 32-bit fraction; 500 gives 2^31. Only its upper three bytes
        // are written.
        long d = (fraction * (1L << 32)) / 1000L;
        buf[index++] = (byte) (d >> 24);
        buf[index++] = (byte) (d >> 16);
        buf[index++] = (byte) (d >> 8);

        //最低字节填随机数
        buf[index] = (byte) (Math.random() * 255.0);
    }
}
