/*
 * Probes one host and port over two paths at once and decides whether the forward path is better.
 * check starts a NetCheckThread that probes directly until stopped, while the calling thread
 * probes the forward path for time ms. It then stops the thread, takes a snapshot of its delays,
 * publishes both series through SpeedManager, and lets choose compare their averages. The thread,
 * when it ends, reports its newest direct delay and the forward delay handed to it to
 * Speed.checkAllDelay.
 */
package com.tencent.gsdk.api;

import com.tencent.gsdk.SpeedManager;
import com.tencent.gsdk.jni.Speed;
import com.tencent.gsdk.utils.Logger;

import java.util.Vector;

public class NetCheck {

    /**
     * Replaced with a new Vector on every check, so each run averages only its own forward
     * results.
     */
    private Vector<Integer> mFResults;
    /**
     * Holds the snapshot returned by stopAndGetDelays, not the thread's live list.
     */
    private Vector<Integer> mDResults;
    private NetCheckThread mDirectThread;



    /**
     * Returns -1 for a non-positive time, 1 when choose accepts the forward path, and 0 otherwise;
     * dvalue becomes choose's margin and interval its delay limit.
     */
    public int check(String ip, int port, int time, int dvalue, int interval) {
        int ret = 0;
        if (time <= 0) {
            ret = -1;
        } else {
            Logger.w("start check, time: " + time);
            // start direct check
            mDirectThread = new NetCheckThread(ip, port, time, true);
            mDirectThread.start();

            // do forward check
            mFResults = new Vector<Integer>();

            int fd = Speed.getSocketFd();
            long startTime = System.currentTimeMillis();
            long curTime = System.currentTimeMillis();
            while (curTime - startTime < time) {
                int delay = Speed.doNetCheckOnce(ip, port, false, fd);
                mFResults.add(delay);
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                curTime = System.currentTimeMillis();
            }

            // Hands the last forward value to the thread for its final report and takes a copy of
            // the direct delays, so later appends by the still-running thread do not change what
            // is averaged here. lastElement needs at least one forward result.
            mDResults = mDirectThread.stopAndGetDelays(mFResults.lastElement());
            Speed.closeSocketFd(fd);

            // Each value is followed by an underscore, so [12, 9] gives "12_9_".
            StringBuilder sb = new StringBuilder();
            for (int i : mFResults) {
                sb.append(i + "_");
            }

            SpeedManager.getInstance().setDataKey(sb.toString());

            sb = new StringBuilder();
            for (int i : mDResults) {
                sb.append(i + "_");
            }

            SpeedManager.getInstance().setCloudToken(sb.toString());

            if (choose(ip, port, mFResults, mDResults, dvalue, interval)) {
                ret = 1;
            }
        }
        return ret;
    }

    /**
     * Returns true only when the direct average minus the forward average exceeds dValue and the
     * forward average is below delay; ip and port go into the detail info. Example: forward [30,
     * 50] averages 40 and an empty direct list counts as 500, so with dValue 100 and delay 200 the
     * difference 460 passes and the result is true.
     */
    public boolean choose(String ip, int port, Vector<Integer> results1,
                          Vector<Integer> results2, int dValue, int delay) {
        boolean result = false;

        int fs = 0;
        int fc = 0;
        for (Integer i : results1) {
            fs += i;
            fc++;
        }

        int ds = 0;
        int dc = 0;
        for (Integer i : results2) {
            ds += i;
            dc++;
        }

        if (fc == 0) {
            Speed.addDetailInfo(ip, port, "转发测速失败\n", true);
        } else {
            // The division is done on ints before widening, so both averages are whole numbers.
            double fa = fs / fc;

            double da = 0;
            if (dc == 0) {
                da = 500;
            } else {
                da = ds / dc;
            }

            String info = "转发次数:" + fc + ",平均值：" + fa + ", 直连次数:" + dc
                    + ",平均值：" + da + "\n";
            Logger.d("fsum:" + fs + ",dsum:" + ds + "," + info);
            Speed.addDetailInfo(ip, port, info, true);

            if (da - fa > dValue && fa < delay) {
                result = true;
            }
        }

        return result;
    }

    class NetCheckThread extends Thread {
        private volatile boolean stopped = false;
        /**
         * Appended to only by this thread; check sees it through the copy made in
         * stopAndGetDelays.
         */
        private Vector<Integer> delays = new Vector<Integer>();
        private String host;
        private int port;
        private long checkTime;
        private boolean isDirect;
        /**
         * Set by stopAndGetDelays; if the twice-checkTime limit ends the loop first, it still
         * holds 0 when reported.
         */
        private int lastDelay;

        public NetCheckThread(String host, int port, long checkTime,
                              boolean isDirect) {
            this.checkTime = checkTime;
            this.host = host;
            this.port = port;
            this.isDirect = isDirect;
        }

        /**
         * Sets the stop flag and returns a shallow copy made by Vector.clone, or null if cloning
         * throws. It does not wait for the thread, so a probe already in flight may still be
         * appended to the live list after the copy.
         */
        public Vector<Integer> stopAndGetDelays(int lastDelay) {
            stopped = true;
            this.lastDelay = lastDelay;
            Vector<Integer> clone = null;
            try {
                clone = (Vector<Integer>) delays.clone();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return clone;
        }

        @Override
        public void run() {
            int fd = Speed.getSocketFd();
            long startTime = System.currentTimeMillis();
            long curTime = System.currentTimeMillis();
            // Stops on the flag or after twice checkTime, so the thread ends even if
            // stopAndGetDelays is never called.
            while (!stopped) {
                int delayValue = Speed.doNetCheckOnce(host, port, isDirect, fd);
                delays.add(delayValue);
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                curTime = System.currentTimeMillis();
                if (curTime - startTime > checkTime * 2) {
                    stopped = true;
                    break;
                }
            }

            Logger.d("CHECK ALL DELAY, isStopped: " + stopped + ",mCheckTime:"
                    + checkTime);

            // Reports the newest direct delay together with the forward value received through
            // stopAndGetDelays.
            if (stopped) {
                Speed.checkAllDelay(delays.lastElement(), lastDelay);
            }
            Speed.closeSocketFd(fd);
        }
    }
}
