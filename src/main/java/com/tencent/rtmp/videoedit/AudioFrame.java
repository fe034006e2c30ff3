/*
 * Holds one decoded media frame: a ByteBuffer with its MediaCodec.BufferInfo, plus the codec
 * buffer index, track id and stream properties such as rotation, fps, audio sample rate, channel
 * count, bit rate and video width and height. Size, presentation time (microseconds) and flags
 * have no fields of their own. Their getters and setters read and write the BufferInfo, so anyone
 * holding the same BufferInfo sees the same values. The other properties are plain values set by
 * the caller, with no checks.
 */
package com.tencent.rtmp.videoedit;

import android.annotation.TargetApi;
import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * 音视频解码的帧信息
 */
@TargetApi(16)
public final class AudioFrame {
    private int             trackId; // 轨道ID
    /**
     * Set only by the five-argument constructor and stays 0 otherwise; it is the codec's buffer
     * slot, not a position inside the ByteBuffer.
     */
    private int             bufferIndex; // 在codec中的index
    private ByteBuffer      buffer;  // 解码buffer
    /**
     * Never replaced after construction. If the label constructor is given null, the size, time
     * and flag accessors and toString throw NullPointerException.
     */
    private MediaCodec.BufferInfo   bufferInfo; // 解码信息
    private int             rotation; // 视频旋转角度
    private int             fps;
    private int             audioBitRate;  // 音频码率
    private int             channelCount;
    private int             sampleRate;
    private int             width; // 视频宽
    private int             height; // 视频高
    private String          label;

    /**
     * Leaves buffer null and every number 0, so the frame is filled later through the setters.
     */
    public AudioFrame(){
        bufferInfo = new MediaCodec.BufferInfo();
    }

    /**
     * Keeps the caller's BufferInfo object itself, so later setSize, setFlags or
     * setPresentationTimeUs calls also change it for the caller.
     */
    public AudioFrame(String label, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
        this.label = label;
        this.buffer = byteBuffer;
        this.bufferInfo = bufferInfo;
    }

    /**
     * BufferInfo.offset stays 0 and trackId is 0, so data is taken to start at the buffer's
     * beginning. For example, size 4096, pts 33000 and index 2 describe 4096 bytes shown at 33 ms
     * from codec slot 2.
     */
    public AudioFrame(ByteBuffer buffer, int size, long pts, int index,
                      int flags) {
        this.buffer = buffer;
        this.trackId = 0;
        this.bufferInfo = new MediaCodec.BufferInfo();
        this.bufferInfo.flags = flags;
        this.bufferInfo.presentationTimeUs = pts;
        this.bufferIndex = index;
        this.bufferInfo.size = size;
    }

    public final ByteBuffer getBuffer() {
        return buffer;
    }

    public final int getBufferIndex() {
        return bufferIndex;
    }

    public final void setBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    public final void setTrackId(int trackId) {
        this.trackId = trackId;
    }

    public final void setPresentationTimeUs(long presentationTimeUs) {
        bufferInfo.presentationTimeUs = presentationTimeUs;
    }

    public final long getPresentationTimeUs() {
        return bufferInfo.presentationTimeUs;
    }

    public final void setFlags(int flags) {
        bufferInfo.flags = flags;
    }

    public final void setSize(int size) {
        bufferInfo.size = size;
    }

    public final int getFlags() {
        return bufferInfo.flags;
    }

    public final int getSize() {
        return bufferInfo.size;
    }

    public final int getRotation() {
        return rotation;
    }

    public final void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public final int getFps() {
        return fps;
    }

    public final void setFps(int fps) {
        this.fps = fps;
    }

    public final int getSampleRate() {
        return sampleRate;
    }

    public final void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public final int getChannelCount() {
        return channelCount;
    }

    public final void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public final int getAudioBitRate() {
        return audioBitRate;
    }

    public final void setAudioBitRate(int audioBitRate) {
        this.audioBitRate = audioBitRate;
    }

    public final int getWidth() {
        return width;
    }

    public final void setWidth(int width) {
        this.width = width;
    }

    public final int getHeight() {
        return height;
    }

    public final void setHeight(int height) {
        this.height = height;
    }

    public final MediaCodec.BufferInfo getBufferInfo() {
        return bufferInfo;
    }

    @Override
    public final String toString() {
        // The plain fields are always printed, even when unset, so a frame from the default
        // constructor shows zeros here.
        String res = "Frame{" + "trackId=" + trackId + ", "
                + "bufferIndex=" + bufferIndex + ", "
                + "rotation=" + rotation + ", "
                + "fps=" + fps + ", "
                + "sampleRate=" + sampleRate + ", "
                + "channelCount=" + channelCount + ", "
                + "audioBitRate=" + audioBitRate + ", "
                + "width=" + width + ", "
                + "height=" + height;
        StringBuilder sb = new StringBuilder(res);
        // The buffer part is added only when a buffer is set, because the default constructor
        // leaves it null.
        if (buffer != null) {
            sb.append(", byteBuffer.remining=" + buffer.remaining());
        }
        sb.append(", bufferInfo.size=" + bufferInfo.size + ", bufferInfo.pts="
                + bufferInfo.presentationTimeUs + ", bufferInfo.offset="
                + bufferInfo.offset + ", bufferInfo.flag=" + bufferInfo.flags + "}");

        return sb.toString();
    }
}
