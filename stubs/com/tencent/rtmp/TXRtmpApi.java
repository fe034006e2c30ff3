/*
 * Stand-in for the streaming SDK's native core (libtxrtmpsdk): RTMP publish and play, audio
 * engine, encoders and the event bus between them. No media moves: publishing and playing are
 * kept as state per address, and the events the native core would raise (connected, begun,
 * stopped) go to the registered push listener and per-address play listeners. A push begins once
 * video capture is granted; an FLV stream plays once its HTTP fetch brings data (a failed fetch
 * raises the player's error event instead).
 */
package com.tencent.rtmp;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TXRtmpApi {

    public interface CompletionListener {
        void onComplete();
    }

    public interface DataAvailableListener {
        void onDataAvailable(byte[] data, int width, int height);
    }

    public interface EncoderOutputListener {
        void onOutputFormatChanged(int track, MediaFormat format);

        void onOutputBuffer(int track, ByteBuffer buffer, MediaCodec.BufferInfo info);
    }

    public interface FlvConnectListener {
        void onConnectNotify();
    }

    public interface RenderNotifyListener {
        void onRender(int texture, int width, int height);
    }

    public interface RtmpDataListener {
        void onPcmData(String id, byte[] data, int bits, int channels, long timestamp);

        void onAacData(String id, byte[] packet, int param, int timeMs, long bits);

        void onVideoData(String id, int format, byte[] data, int abr, int width, int height, int timeMs, long flag);
    }

    public interface SurfaceTextureReadyListener {
        void onSurfaceTextureReady(SurfaceTexture surfaceTexture, int width, int height);
    }

    private static final int[] SDK_VERSION = {1, 9, 0, 0};

    private static volatile ITXLivePushListener pushListener;
    private static final Map<String, ITXLivePlayListener> playListeners = new ConcurrentHashMap<>();
    private static final Map<String, Boolean> playing = new ConcurrentHashMap<>();
    private static final Map<String, RtmpDataListener> dataListeners = new ConcurrentHashMap<>();
    private static final Map<String, FlvConnectListener> flvListeners = new ConcurrentHashMap<>();
    private static final Map<String, RenderNotifyListener> renderListeners = new ConcurrentHashMap<>();
    private static final Map<String, Integer> vodDurations = new ConcurrentHashMap<>();
    private static final Map<String, Integer> loadStates = new ConcurrentHashMap<>();
    private static volatile String publishUrl;
    private static volatile boolean pushBegun;
    private static volatile Object bgmNotify;
    private static volatile String bgmPath;
    private static volatile boolean bgmPlaying;
    private static volatile boolean mute;
    private static volatile int reverb;
    private static volatile boolean hardwareAcceleration;
    private static volatile boolean videoCaptureState;
    private static volatile String tempPath;

    public static int[] getSDKVersion() {
        return SDK_VERSION.clone();
    }

    public static void initAudioEngine(Context context) {
    }

    public static void initCrashReport(Context context) {
    }

    public static void setTempPath(String path) {
        tempPath = path;
    }

    public static void setDeviceInfo(String url, Context context) {
    }

    public static void setPushListener(ITXLivePushListener listener) {
        pushListener = listener;
    }

    /** Play listener for one address; null removes it. */
    public static void setPlayListener(String url, ITXLivePlayListener listener) {
        if (url == null) {
            return;
        }
        if (listener == null) {
            playListeners.remove(url);
        } else {
            playListeners.put(url, listener);
        }
    }

    /**
     * Raises an event: a push event (isPush) goes to the push listener, any other to the play
     * listener of the address in id.
     */
    public static void onPushEvent(String id, boolean isPush, int event, Bundle param) {
        Bundle bundle = param != null ? param : new Bundle();
        if (isPush) {
            ITXLivePushListener listener = pushListener;
            if (listener != null) {
                listener.onPushEvent(event, bundle);
            }
        } else if (id != null) {
            if (event == -2301) {
                playing.remove(id);
            }
            ITXLivePlayListener listener = playListeners.get(id);
            if (listener != null) {
                listener.onPlayEvent(event, bundle);
            }
        }
    }

    public static void reportEvt40003(int code, String msg, String detail) {
    }

    public static void setPublishConfig(TXLivePushConfig config) {
    }

    /** Starts publishing: the push listener hears "connected", then "push begun" once capture is granted. */
    public static void startPublishRtmp(String url) {
        publishUrl = url;
        pushBegun = false;
        onPushEvent(url, true, 1001, description("已经连接推流服务器"));
        beginPush();
    }

    private static synchronized void beginPush() {
        String url = publishUrl;
        if (url != null && videoCaptureState && !pushBegun) {
            pushBegun = true;
            onPushEvent(url, true, 1002, description("已经与服务器握手完毕,开始推流"));
        }
    }

    public static void stopPublishRtmp() {
        publishUrl = null;
        pushBegun = false;
        bgmPath = null;
        bgmPlaying = false;
    }

    public static boolean isPublishing() {
        return publishUrl != null && pushBegun;
    }

    /**
     * Starts playing an address: an FLV address's player (play type 1 or 2) is told to connect, as
     * its stream comes over HTTP (the fetch reports the connection, its first data the play begun);
     * any other address's play listener hears "connected" then "play begun".
     */
    public static void startPlay(String url, int playType, boolean quic) {
        if (url == null) {
            return;
        }
        FlvConnectListener flv = flvListeners.get(url);
        if (flv != null && (playType == 1 || playType == 2)) {
            flv.onConnectNotify();
            return;
        }
        playing.put(url, Boolean.TRUE);
        onPushEvent(url, false, 2001, description("已经连接服务器"));
        onPushEvent(url, false, 2004, description("视频播放开始"));
    }

    public static void stopPlay(String url) {
        if (url != null) {
            playing.remove(url);
        }
    }

    public static boolean isPlaying(String url) {
        return url != null && playing.containsKey(url);
    }

    public static void pause(String url) {
    }

    public static void resume(String url) {
    }

    /** Seeks an on-demand stream; returns the file offset to read from (none here: 0). */
    public static int seek(String url, int timeMs) {
        return 0;
    }

    public static int getFileOffset(String url) {
        return 0;
    }

    /** A stream's data: its first brings "play begun". */
    public static int parseStreamData(String url, byte[] data, int length) {
        if (url != null && length > 0 && flvListeners.containsKey(url) && playing.putIfAbsent(url, Boolean.TRUE) == null) {
            onPushEvent(url, false, 2004, description("视频播放开始"));
        }
        return length;
    }

    public static void setLoadFinished(String url, int state) {
        if (url != null) {
            loadStates.put(url, state);
        }
    }

    public static void setVodDuration(String url, int duration) {
        if (url != null) {
            vodDurations.put(url, duration);
        }
    }

    public static void notifyConnectedServerIP(String url, String ip) {
    }

    public static void enableHardwareDecode(String url, boolean enable) {
    }

    public static void notifyVideoFrameConsumed(String streamId, int count) {
    }

    public static int[] getVideoSizeByStreamUrl(String url) {
        StreamInfo.VideoSize size = StreamInfo.getVideoSize(url);
        return size == null ? null : new int[] {size.width, size.height};
    }

    public static void addFlvConnectListener(String url, FlvConnectListener listener) {
        if (url != null && listener != null) {
            flvListeners.put(url, listener);
        }
    }

    public static void delFlvConnectListener(String url) {
        if (url != null) {
            flvListeners.remove(url);
        }
    }

    public static void addRenderNotify(String key, RenderNotifyListener listener) {
        if (key == null) {
            return;
        }
        if (listener == null) {
            renderListeners.remove(key);
        } else {
            renderListeners.put(key, listener);
        }
    }

    public static void addRtmpDataListener(String id, RtmpDataListener listener) {
        if (id != null && listener != null) {
            dataListeners.put(id, listener);
        }
    }

    public static void delRtmpDataListener(String id) {
        if (id != null) {
            dataListeners.remove(id);
        }
    }

    public static void addVideoRawData(String id, byte[] data) {
    }

    public static void setBGMNotify(TXLivePusher.OnBGMNotify listener) {
        bgmNotify = listener;
    }

    /** Background music: the file is kept as playing (or paused) until the push stops; no sound is mixed. */
    public static boolean playBGM(String path) {
        bgmPath = path;
        bgmPlaying = path != null;
        return bgmPlaying;
    }

    public static boolean pauseBGM() {
        if (bgmPath == null || !bgmPlaying) {
            return false;
        }
        bgmPlaying = false;
        return true;
    }

    public static boolean resumeBGM() {
        if (bgmPath == null || bgmPlaying) {
            return false;
        }
        bgmPlaying = true;
        return true;
    }

    /** The music file playing into the stream, else null. */
    public static String playingBGM() {
        return bgmPlaying ? bgmPath : null;
    }

    public static void startTraeAudioRecord() {
    }

    public static void stopTraeAudioRecord(boolean release) {
    }

    public static void OnAudioControl(int type, int action) {
    }

    public static void setTraeMute(boolean isMute) {
        mute = isMute;
    }

    public static void setReverb(int value) {
        reverb = value;
    }

    public static void setTraeReverb(int value) {
        reverb = value;
    }

    public static void setHardwareAcceleration(boolean enable) {
        hardwareAcceleration = enable;
    }

    public static void setVideoCaptureState(boolean capturing) {
        videoCaptureState = capturing;
        beginPush();
    }

    public static void setVideoEncFPS(int fps) {
    }

    public static void setVideoEncoderParam(int width, int height, int param) {
    }

    public static void setVideoPixel(int width, int height) {
    }

    public static void switchCamera(boolean front) {
    }

    public static void enableLinkMicState(boolean enable, String url, boolean sei) {
    }

    public static long getStartTick(long nanoTime) {
        return nanoTime;
    }

    public static int sendVideoWithYUV(byte[] data, int format, int width, int height, boolean flag) {
        return isPublishing() ? 0 : -1;
    }

    public static void sendVideoWithH264DataWithPTS(byte[] data, int frameType, long gopIndex, long gopFrameIndex, long pts, long dts) {
    }

    public static void sendVideoBackgroudWithRBGA(byte[] data, int width, int height) {
    }

    public static void sendAudioWithPCM(byte[] data, boolean flag, boolean devMode) {
    }

    private static Bundle description(String text) {
        Bundle bundle = new Bundle();
        bundle.putString("EVT_DESCRIPTION", text);
        return bundle;
    }
}
