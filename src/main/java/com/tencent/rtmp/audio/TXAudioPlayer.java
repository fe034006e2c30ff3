package com.tencent.rtmp.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.tencent.rtmp.TXLog;

/**
 * Plays PCM buffers of one audio source through an AudioTrack, in the order they arrive.
 */
public class TXAudioPlayer {
    private static final String TAG = "TXAudioPlayer";

    private int sampleRate = 44100;
    private int channels = 1;
    private int bits = 16;
    private AudioTrack track;
    private String sourceId;

    public void setAudioParam(int sampleRate, int channels, int bits) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bits = bits;
    }

    public synchronized void start(String id) {
        sourceId = id;
        int channelConfig = channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int encoding = bits == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        stop();
        try {
            int size = Math.max(AudioTrack.getMinBufferSize(sampleRate, channelConfig, encoding), 2048);
            track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, encoding, size, AudioTrack.MODE_STREAM);
            track.play();
        } catch (Exception e) {
            TXLog.e(TAG, "start audio player for " + id + " failed: " + e);
            if (track != null) {
                track.release();
            }
            track = null;
        }
    }

    public synchronized void play(byte[] data, long timestamp) {
        if (track != null && data != null) {
            track.write(data, 0, data.length);
        }
    }

    public synchronized void stop() {
        if (track != null) {
            try {
                track.stop();
            } catch (IllegalStateException e) {
                // not playing
            }
            track.release();
            track = null;
        }
    }
}
