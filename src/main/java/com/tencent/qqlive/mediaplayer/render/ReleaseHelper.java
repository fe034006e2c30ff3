/*
 * Wraps a counting semaphore that limits how many frame buffers are in use; callers take a permit
 * before use and give it back afterwards.
 */
package com.tencent.qqlive.mediaplayer.render;

import com.tencent.qqlive.mediaplayer.utils.Logger;

import java.util.concurrent.Semaphore;

//资源使用帮助类，用于控制缓冲区的申请和释放
public class ReleaseHelper {
    Semaphore semaphore = null;
    public ReleaseHelper(int semPermits) {
        semaphore = new Semaphore(semPermits);
    }
    public void release() {
        // There is no upper bound: extra releases raise the permits above the starting count.
        semaphore.release();
    }
    public void acquire() {
        try {
            semaphore.acquireUninterruptibly();
        } catch (Throwable ex) {
            Logger.d("MediaPlayerMgr" , ex);
        }
    }
    public int getAvailablePermits() {
        return semaphore.availablePermits();
    }
}
