/*
 * Runnable that calls startAudioRecorder on the given publisher when it is run, on whatever thread
 * runs it.
 */
package com.tencent.rtmp;

final class AudioRecorderStarter implements Runnable {

    final LivePusher publisher;

    AudioRecorderStarter(final LivePusher publisher) {
        this.publisher = publisher;
        return;
    }

    @Override
    public final void run() {
        publisher.startAudioRecorder();
        return;
    }

}
