/*
 * Hands recording progress in milliseconds to the player's record listener on the main thread; it
 * is dropped while no listener is set.
 */
package com.tencent.rtmp.player;

final class RecordProgressTask implements Runnable {
    final VideoRecordCallback owner;
    final long timestamp;

    RecordProgressTask(VideoRecordCallback owner, long timestamp) {
        this.owner = owner;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        if (owner.player.mVideoRecordListener != null) {
            owner.player.mVideoRecordListener.onRecordProgress(timestamp);
        }
    }
}
