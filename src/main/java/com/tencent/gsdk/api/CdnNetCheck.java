/*
 * Runs two latency probe series over the same window and decides whether the forward series is
 * enough faster to be chosen. check starts a CdnCheckThread that appends direct results
 * (cdnDoNetCheckOnce with true) to mDResults, while the calling thread appends forward results to
 * mFResults for time ms; both lists are shared Vectors. After the window, check stops the thread,
 * publishes each list through SpeedManager as an underscore-joined string, and lets choose compare
 * the averages. The thread, once stopped or past twice the window, reports the last value of each
 * list to Speed.cdnCheckAllDelay.
 */
package com.tencent.gsdk.api;

import com.tencent.gsdk.SpeedManager;
import com.tencent.gsdk.jni.Speed;
import com.tencent.gsdk.utils.Logger;

import java.util.Vector;

public class CdnNetCheck {

    /**
     * Filled only by check's loop on the calling thread and never cleared, so a second check on
     * the same instance averages over both runs.
     */
    private Vector<Integer> mFResults = new Vector<Integer>();
    /**
     * Written by CdnCheckThread and read on the calling thread by check, choose and the thread's
     * final report; Vector's synchronized methods guard each single add or get. Like mFResults, it
     * is never cleared between checks.
     */
    private Vector<Integer> mDResults = new Vector<Integer>();
    private CdnCheckThread mDirectThread;

    /**
     * Returns -1 when time is not positive, 1 when choose accepts the forward path, else 0. time
     * is in milliseconds because it is compared with currentTimeMillis differences; interval
     * becomes choose's delay limit.
     */
    public int check(int time, int dvalue, int interval) {
        int ret = 0;
        if (time <= 0) {
            ret = -1;
        } else {
            Logger.w("start check, time: " + time);
            mDirectThread = new CdnCheckThread(time);
            mDirectThread.start();

            // The forward loop gets its own socket from Speed and closes it after the window; the
            // thread opens and closes a separate one.
            int fd = Speed.getSocketFd();
            int repeat = 0;
            long startTime = System.currentTimeMillis();
            long curTime = System.currentTimeMillis();
            // Each pass probes once, records the value and sleeps 2 ms, so the count depends on
            // how long each probe takes; repeat passes 0, 1, 2 and so on to successive calls.
            while (curTime - startTime < time) {
                int delay = Speed.cdnDoNetCheckOnce(false, fd, repeat++);
                mFResults.add(delay);
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                curTime = System.currentTimeMillis();
            }
            // Only sets the flag; the thread is not joined and may still be in a probe, but its
            // guard keeps that late value out of mDResults once the flag is seen.
            mDirectThread.stopCheck();
            Speed.closeSocketFd(fd);

            // Each value is followed by an underscore, so [40, 35] becomes "40_35_".
            StringBuilder sb = new StringBuilder();
            int size = mFResults.size();
            for (int i = 0; i < size; i++) {
                sb.append(mFResults.get(i) + "_");
            }
            SpeedManager.getInstance().setDataKey(sb.toString());

            sb = new StringBuilder();
            size = mDResults.size();
            for (int i = 0; i < size; i++) {
                sb.append(mDResults.get(i) + "_");
            }
            SpeedManager.getInstance().setCloudToken(sb.toString());

            if (choose(dvalue, interval)) {
                ret = 1;
            }
        }
        return ret;
    }

    /**
     * Returns true only when the direct average exceeds the forward average by more than dValue
     * and the forward average is below delay. An empty forward list logs a failure line and
     * returns false; an empty direct list counts as an average of 500. Example: forward 40, direct
     * 150, dValue 100, delay 200 gives 110 > 100 and 40 < 200, so true.
     */
    public boolean choose(int dValue, int delay) {
        boolean result = false;

        int fc = mFResults.size();
        int dc = mDResults.size();

        int fs = 0;
        int ds = 0;

        for (int i = 0; i < fc; i++) {
            fs += mFResults.get(i);
        }
        for (int i = 0; i < dc; i++) {
            ds += mDResults.get(i);
        }

        if (fc == 0) {
            Speed.addDetailInfo("", 0, "转发测速失败\n", true);
        } else {
            // The division is done on ints before widening, so the average is a whole number: a
            // sum of 7 over 2 values gives 3.0.
            double fa = fs / fc;

            double da = 0;

            if (dc == 0) {
                da = 500;
            } else {
                da = ds / dc;
            }

            String info = "转发次数:" + fc + ",平均值：" + fa + ", 直连次数:" + dc + ",平均值：" + da + "\n";
            Logger.d("fsum:" + fs + ",dsum:" + ds + "," + info);
            Speed.addDetailInfo("", 0, info, true);

            if (da - fa > dValue && fa < delay) {
                result = true;
            }
        }

        return result;
    }

    class CdnCheckThread extends Thread {
        /**
         * volatile so that stopCheck, called on the calling thread, is seen by this loop.
         */
        volatile boolean stopped = false;
        int timeout;

        public CdnCheckThread(int time) {
            timeout = time;
        }

        @Override
        public void run() {
            final int FAIL_NUM = 3000;

            int fd = Speed.getSocketFd();
            int repeat = 0;
            long startTime = System.currentTimeMillis();
            long checkTime = System.currentTimeMillis();

            // Runs until stopCheck or until twice timeout has passed, so the thread still ends if
            // check never stops it.
            while (!stopped) {
                int result = Speed.cdnDoNetCheckOnce(true, fd, repeat++);
                // Rechecking after the probe keeps a result that finished after stopCheck out of
                // the list check is reading.
                if (!stopped) {
                    mDResults.add(result);
                }
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                long currentTime = System.currentTimeMillis();
                if (currentTime - startTime > timeout * 2) {
                    stopped = true;
                    break;
                }
            }

            Logger.d("CDN CHECK ALL DELAY, isStopped: " + stopped);

            // Sends the newest direct and forward values, reading mFResults across threads; an
            // empty list is reported as 3000, so lastElement is never called on an empty Vector.
            if (stopped) {
                int tcpDelay = FAIL_NUM;
                int udpDelay = FAIL_NUM;
                if (mDResults.size() > 0) {
                    tcpDelay = mDResults.lastElement();
                }

                if (mFResults.size() > 0) {
                    udpDelay = mFResults.lastElement();
                }

                Speed.cdnCheckAllDelay(tcpDelay, udpDelay);
            }

            Speed.closeSocketFd(fd);
        }

        public void stopCheck() {
            stopped = true;
        }
    }
}
