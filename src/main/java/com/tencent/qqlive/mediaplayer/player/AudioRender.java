/*
 * Plays decoded 16-bit PCM audio through an Android AudioTrack, depending on the configured render
 * type. With type 0 it uses a bounded ring buffer drained by a dedicated handler thread; otherwise
 * it writes directly on the caller's thread. In queued mode writeAudioData copies each frame into
 * the ring with enqueue and posts a message; the handler then dequeues one frame and passes it to
 * renderAudio. stopRender posts a release message to the same looper, so it is handled after the
 * write messages already queued. The track is rebuilt lazily whenever a frame's sample rate or
 * channel layout differs from the current one, and once the stopped flag is set nothing resets it.
 */
package com.tencent.qqlive.mediaplayer.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.utils.Logger;

public class AudioRender {
    /**
     * Ring capacity is one less than this value, because one slot is kept free to tell full
     * (newTail == head) from empty (tail == head); with 4, at most 3 frames wait.
     */
    private static final int queueSize = MediaPlayerConfig.PlayerConfig.audio_render_queue_size;
    /**
     * Holds a private copy of one PCM buffer; because slots are reused, data can be longer than
     * size, and only the first size bytes are valid.
     */
    private class AudioFrame {
        public byte[] data;
        public int size;
        public int sampleRate;
        public int channelLayout;
    }

    protected AudioTrack audioTrack = null;
    private boolean muted = false;
    /**
     * Allocated on the first valid enqueue; slots and their byte arrays are reused across frames.
     */
    private AudioFrame[] frameQueue;
    // ring buffer indices: tail is the last written slot, head the last read slot
    private int tail = 0;
    private int head = 0;
    protected int sampleRate = 0;
    protected int channelLayout = 12;
    private HandlerThread renderThread = null;
    private AudioRenderHandler renderHandler = null;
    /**
     * Runs on renderThread, so all writes and the final release happen one at a time, in the order
     * they were posted.
     */
    private class AudioRenderHandler extends Handler {
        public AudioRenderHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Each message renders at most one frame. When enqueue dropped the oldest frame,
                // the surplus message later finds the queue empty and dequeue returns null.
                case 30000: { //write data to audio track

                    if(!stopped) {
                        AudioFrame frame = dequeue();
                        if (frame != null) {
                            renderAudio(frame.data, frame.size, frame.sampleRate, frame.channelLayout);
                        }
                    }
                    break;
                }
                // Releasing on the render thread keeps it from overlapping a write from this
                // looper; quitting the looper then ends the thread.
                case 30001: {
                    releaseAudioTrack();
                    if(renderThread != null) {
                        renderThread.quit();
                        renderThread = null;
                    }
                    break;
                }
                default: {
                    Logger.log("AudioRender.java", 0, 20, "MediaPlayerMgr", "msg coming: unknown=" + msg.what);
                }
            }
        }
    }

    private boolean stopped = false;
    /**
     * The render thread exists only for render type 0; if creating it throws, renderHandler stays
     * null and writeAudioData only fills the queue.
     */
    public AudioRender() {
        if(MediaPlayerConfig.PlayerConfig.audio_render_type == 0) {
            try {
                renderThread = new HandlerThread("TXAudioRenderThread");
                renderThread.start();
                renderHandler = new AudioRenderHandler(renderThread.getLooper());
            }
            catch (Throwable e) {
                Logger.logException("MediaPlayerMgr", e);
            }
        }
    }

    /**
     * While muted, renderAudio drops frames instead of writing silence, so the existing track is
     * kept open.
     */
    public void setOutputMute(boolean muted) {
        Logger.log("AudioRender.java", 0, 40, "MediaPlayerMgr", "setOutputMute: " + muted);
        this.muted = muted;
    }

    public void onPause() {

    }

    public void onResume() {

    }

    /**
     * In queued mode the bytes are copied before return, so the caller may reuse data; in direct
     * mode the write runs on the caller's thread.
     */
    public void writeAudioData(byte[] data, int size, int sampleRate, int channelLayout) {
        if(!stopped) {
            if (MediaPlayerConfig.PlayerConfig.audio_render_type == 0) {
                enqueue(data, size, sampleRate, channelLayout);
                if (renderHandler != null) {
                    renderHandler.sendEmptyMessage(30000);
                }
            } else {
                renderAudio(data, size, sampleRate, channelLayout);
            }
        }
    }

    /**
     * Sets only the flag; the track is not released here, which stopRender does.
     */
    public void markStopped() {
        stopped = true;
    }

    /**
     * In queued mode the release happens later on the render thread; otherwise it runs immediately
     * on the caller's thread.
     */
    public void stopRender() {
        if(MediaPlayerConfig.PlayerConfig.audio_render_type == 0) {
            stopped = true;
            if(renderHandler != null) {
                renderHandler.sendEmptyMessage(30001);
            }
        }
        else {
            releaseAudioTrack();
        }
    }

    private void renderAudio(byte[] data, int size, int sampleRate, int channelLayout) {
        try {
            if (stopped) {
                return;
            }
            if (this.muted) {
                return;
            }
            if (data == null || data.length < size || size <=0 || data.length <= 0) {
                Logger.log("AudioRender.java", 0, 10, "MediaPlayerMgr",
                        "dealAudioRender, length is error, size: " + size +
                                ", length: " + (data == null ? 0 : data.length));
                return;
            }
            // Clearing sampleRate and releasing the track forces a fresh AudioTrack on the next
            // valid frame.
            if (sampleRate <= 0) {
                Logger.log("AudioRender.java", 0, 10, "MediaPlayerMgr", "createAudioTrack error, sample-rate=" + sampleRate);
                this.sampleRate = 0;
                releaseAudioTrack();
                return;
            }

            // For example, frames at 44100 Hz followed by one at 48000 Hz release the old track
            // and build a new one. The fields are updated first, so a failed build leaves
            // audioTrack null and the next frame retries.
            if (null == audioTrack || this.sampleRate != sampleRate || this.channelLayout != channelLayout ) { //初始化，或者audio track的sample rate改变
                this.channelLayout = channelLayout;
                this.sampleRate = sampleRate;
                try {
                    releaseAudioTrack();
                    // The minimum buffer size reported for these parameters is also used as the
                    // track's buffer size.
                    int minBufferSize = AudioTrack.getMinBufferSize(this.sampleRate, channelLayout, AudioFormat.ENCODING_PCM_16BIT);
                    // The thrown exception is caught just below, leaving audioTrack null so this
                    // frame is skipped.
                    if (AudioTrack.ERROR_BAD_VALUE == minBufferSize || AudioTrack.ERROR == minBufferSize || minBufferSize <= 0  ) {
                        throw new Exception("Failed to AudioTrack.getMinBufferSize()!!");
                    }
                    Logger.log("AudioRender.java", 0, 40, "MediaPlayerMgr",
                            "create AudioTrack!! sample-rate=" + this.sampleRate + ", channel-layout=" + this.channelLayout + ", minBuffer: " + minBufferSize);
                    audioTrack = new AudioTrack(
                            AudioManager.STREAM_MUSIC,
                            this.sampleRate,
                            channelLayout,
                            AudioFormat.ENCODING_PCM_16BIT,
                            minBufferSize,
                            AudioTrack.MODE_STREAM);
                    audioTrack.play();
                } catch (IllegalArgumentException e) {
                    Logger.logException("MediaPlayerMgr", e);
                } catch (Throwable e) {
                    Logger.logException("MediaPlayerMgr", e);
                }
            }
            if (audioTrack != null) {
                // Locks on the same track object as releaseAudioTrack; stopped is checked again
                // inside the lock because stopRender may run concurrently.
                synchronized (audioTrack) {
                    if (audioTrack != null && !stopped) {
                        audioTrack.write(data, 0, size);
                    }
                }
            }
        }
        catch (Throwable e) {
            Logger.logException("MediaPlayerMgr", e);
        }
    }

    /**
     * flush discards queued samples before stop; the finally block makes sure release and nulling
     * happen even if flush or stop throws.
     */
    private void releaseAudioTrack() {
        try {
            if (audioTrack != null) {
                synchronized (audioTrack) {
                    try {
                        audioTrack.flush();
                        audioTrack.stop();
                    } finally {
                        audioTrack.release();
                        audioTrack = null;
                    }
                }
            }
        }catch (Throwable e){
            Logger.logException("MediaPlayerMgr", e);
        }
    }

    /**
     * Synchronized with dequeue because the producer thread and the render thread share head, tail
     * and the slots.
     */
    private synchronized void enqueue(byte[] data, int size, int sampleRate, int channelLayout) {
        if (data == null || data.length < size || size <= 0 || data.length <= 0) {
            Logger.log("AudioRender.java", 0, 10, "MediaPlayerMgr",
                    "inputQueue, length is error, size: " + size +
                            ", length: " + (data == null ? 0 : data.length));
            return;
        }
        if (frameQueue == null) {
            frameQueue = new AudioFrame[queueSize];
        }
        // Wraps around; with queueSize 4, tail 3 gives newTail 0.
        int newTail = (tail + 1) % queueSize;
        // Full: advancing head discards the oldest unread frame to make room for the new one.
        if (newTail == head) {
            Logger.log("AudioRender.java", 0, 10, "MediaPlayerMgr",
                    "inputQueue, audio queue filled full, head: " + head + ", tail: " + tail + ", queuesize: " + queueSize);
            head = (head + 1) % queueSize;
            // The slot at the old head may still be in use by the render thread, so it gets a
            // fresh frame instead of being overwritten.
            frameQueue[newTail] = null;
            Logger.log("AudioRender.java", 0, 10, "MediaPlayerMgr",
                    "inputQueue, discard the last one!!!");
        }
        if (frameQueue[newTail] == null) {
            frameQueue[newTail] = new AudioFrame();
            frameQueue[newTail].data = new byte[size];
        }

        // A reused slot's buffer is replaced only when too small, so buffers grow to the largest
        // frame seen.
        if (frameQueue[newTail].data.length < size) {
            frameQueue[newTail].data = new byte[size];
        }
        System.arraycopy(data, 0, frameQueue[newTail].data, 0, size);
        frameQueue[newTail].size = size;
        frameQueue[newTail].sampleRate = sampleRate;
        frameQueue[newTail].channelLayout = channelLayout;
        // tail advances only after the slot is completely filled.
        tail = newTail;
    }

    /**
     * Returns the slot object itself rather than a copy, and the render thread reads it after the
     * lock is released.
     */
    private synchronized AudioFrame dequeue() {
        if (tail == head) {
            Logger.log("AudioRender.java", 0, 10, "MediaPlayerMgr",
                    "outputQueue, head equal tail, no data to get, head: " + head + ", tail: " + tail);
            return null;
        }
        if (frameQueue == null) {
            Logger.log("AudioRender.java", 0, 10, "MediaPlayerMgr",
                    "outputQueue, queue is null, head: " + head + ", tail: " + tail);
            return null;
        }
        // head marks the last slot read, so the next frame sits at head + 1.
        head = (head + 1) % queueSize;
        try {
            return frameQueue[head];
        }
        catch (Throwable e)
        {
            Logger.logException("MediaPlayerMgr", e);
            return null;
        }
    }
}
