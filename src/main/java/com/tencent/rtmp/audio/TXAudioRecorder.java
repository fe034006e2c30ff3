package com.tencent.rtmp.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;

import java.util.Arrays;

/**
 * Captures microphone PCM on its own thread and hands each buffer to the streaming core; muted
 * capture sends silence of the same length.
 */
public class TXAudioRecorder {
    private static final String TAG = "TXAudioRecorder";

    private int sampleRate = 44100;
    private int channels = 1;
    private int bits = 16;
    private volatile boolean mute;
    private volatile boolean running;
    private Thread thread;

    /** Whether the microphone can be opened at this sample rate (permission and device). */
    public static boolean checkPermission(int sampleRate) {
        AudioRecord record = null;
        try {
            int size = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 2048));
            return record.getState() == AudioRecord.STATE_INITIALIZED;
        } catch (Exception e) {
            TXLog.e(TAG, "audio record permission check failed: " + e);
            return false;
        } finally {
            if (record != null) {
                record.release();
            }
        }
    }

    public void setAudioParam(int sampleRate, int channels, int bits) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bits = bits;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        running = true;
        thread = new Thread("TXAudioRecorder") {
            @Override
            public void run() {
                capture();
            }
        };
        thread.start();
    }

    public synchronized void stop() {
        running = false;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
    }

    private void capture() {
        int channelConfig = channels == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        int encoding = bits == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        AudioRecord record = null;
        try {
            int size = Math.max(AudioRecord.getMinBufferSize(sampleRate, channelConfig, encoding), 2048);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, encoding, size);
            record.startRecording();
            byte[] buffer = new byte[size];
            while (running) {
                int read = record.read(buffer, 0, buffer.length);
                if (read <= 0) {
                    break;
                }
                byte[] data = Arrays.copyOf(buffer, read);
                if (mute) {
                    Arrays.fill(data, (byte) 0);
                }
                TXRtmpApi.sendAudioWithPCM(data, false, false);
            }
        } catch (Exception e) {
            TXLog.e(TAG, "audio capture failed: " + e);
        } finally {
            if (record != null) {
                try {
                    record.stop();
                } catch (IllegalStateException e) {
                    // not recording
                }
                record.release();
            }
        }
    }
}
