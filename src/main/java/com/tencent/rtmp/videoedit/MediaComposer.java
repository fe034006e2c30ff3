/*
 * Drives a single media pipeline in two modes: preview, where decoded frames are drawn to a view's
 * surface and audio is played, and composition, where frames are drawn into the encoder's input
 * surface and audio and encoded frames go to the encoder. The reader decodes sources and calls
 * back into this class, and the shared previewing flag decides where each frame goes. Sources and
 * the target path are set first. Then init() switches to composition, or startPreview() switches
 * to preview. stop() tears the pipeline down and rebuilds the renderer with the stored settings,
 * so the composer can be reused.
 */
package com.tencent.rtmp.videoedit;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.tencent.rtmp.TXLog;

import java.io.File;
import java.io.IOException;

@TargetApi(16)
public final class MediaComposer implements MediaSourceReader.SourceFrameListener, VideoEncoder.EncoderListener,
        TexturePreview.SurfaceReadyListener, VideoRenderer.RendererListener {

    private FormatHelper formatHelper;
    private MediaSourceReader sourceReader;

    private TexturePreview previewSource;
    /**
     * Null until onSurfaceReady delivers it. It is package-visible because PreviewStartTask polls
     * it from the main thread.
     */
    Surface previewSurface;

    private Bitmap watermark;
    private TXVideoEditConstants.TXRect watermarkRect;
    private Bitmap filterBitmap;

    private VideoEncoder videoEncoder;

    /**
     * Read by every frame callback to route output. init() sets it false and
     * startPreviewInternal() sets it true, each before the reader is started.
     */
    private boolean previewing = true;

    private VideoRenderer renderer;

    private ComposeListener progressListener;

    private final Context context;

    private int renderMode;

    Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Reposts itself every 10 ms until previewSurface is set. stop() removes it so a pending retry
     * cannot restart preview afterwards.
     */
    Runnable startPreviewTask = new PreviewStartTask(this);

    private Surface encoderSurface;

    private int sourceCount;

    private float playbackRate = 1;

    public MediaComposer(Context context) {
        this.context = context;
        sourceReader = new MediaSourceReader();
        sourceReader.setSourceFrameListener(this);
        renderer = new VideoRenderer(context);
        previewSource = new TexturePreview(context);
        formatHelper = new FormatHelper();
        videoEncoder = new VideoEncoder();
    }

    public final void setJoinDecodeListener(JoinDecodeListener joinDecodeListener) {
        sourceReader.setJoinDecodeListener(joinDecodeListener);
    }

    public final void setAudioEnabled(boolean enabled) {
        sourceReader.setAudioEnabled(enabled);
    }

    public final void setPreviewCompletionListener(PreviewCompletionListener previewCompletionListener) {
        sourceReader.setPreviewCompletionListener(previewCompletionListener);
    }

    public final void setComposeListener(ComposeListener listener) {
        progressListener = listener;
    }

    public final void setDuration(long duration) {
        TXLog.d(MediaComposer.class.getSimpleName(), "setDuration: " + duration);
        videoEncoder.setDuration(duration);
    }

    /**
     * Counted only while composing, and end-of-stream frames are included in the count.
     */
    private int videoFrameCount = 0;
    private int audioFrameCount = 0;

    public final void setFilter(Bitmap bitmap) {
        TXLog.d(MediaComposer.class.getSimpleName(), "setFilter: " + bitmap);
        filterBitmap = bitmap;
        renderer.setFilter(bitmap);
    }

    public final void setWaterMark(Bitmap bitmap, TXVideoEditConstants.TXRect rect) {
        TXLog.d(MediaComposer.class.getSimpleName(), "setWaterMark: " + bitmap);
        watermark = bitmap;
        watermarkRect = rect;
        renderer.setWaterMark(bitmap, rect);
    }

    /**
     * The encoder takes both formats from the reader right after the source is added. The audio
     * format is applied only when the reader reports one, and formatHelper is updated only for a
     * non-null video format.
     */
    public final void setVideoPath(String videoPath) throws IOException {
        TXLog.d(MediaComposer.class.getSimpleName(), "setVideoPath: " + videoPath);

        sourceReader.addSource(videoPath);

        videoEncoder.setVideoFormat(sourceReader.getVideoFormat());

        MediaFormat audioFormat = sourceReader.getAudioFormat();
        if (audioFormat != null) {
            videoEncoder.setAudioFormat(audioFormat);
        }

        MediaFormat videoFormat = sourceReader.getVideoFormat();
        if (videoFormat != null) {
            formatHelper.setFormat(videoFormat);
        }
    }

    /**
     * Unlike setVideoPath, this adds a source without touching encoder formats. The total reaches
     * the encoder through getSourceCount() in init().
     */
    public final void addSourcePath(String videoPath) throws IOException {
        TXLog.d(MediaComposer.class.getSimpleName(), "addSourcePath: " + videoPath);
        sourceReader.addSource(videoPath);
    }

    public final void setVideoCompressed(final int compressed) {
        TXLog.d(MediaComposer.class.getSimpleName(), "setVideoCompressed: " + compressed);
        videoEncoder.setVideoCompressed(compressed);
    }

    public final boolean hasAudioTrack() {
        return sourceReader.hasAudioTrack();
    }

    public final boolean hasVideoTrack() {
        return sourceReader.hasVideoTrack();
    }

    public final boolean hasMoreFrames() {
        return sourceReader.hasMoreFrames();
    }

    /**
     * A creation failure is only printed, and the encoder is still given the path.
     */
    public final void setTargetPath(String targetPath) {
        TXLog.d(MediaComposer.class.getSimpleName(), "setTargetPath: " + targetPath);
        try {
            File targetFile = new File(targetPath);
            if (!targetFile.exists()) {
                targetFile.createNewFile();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        videoEncoder.setTargetPath(targetPath);
    }

    public final void setCurrentType(int type){
        TXLog.d(MediaComposer.class.getSimpleName(), "setCurrentType: " + type);
        sourceReader.setCurrentType(type);
    }

    /**
     * If the preview view has not yet produced a surface, startup is deferred to the main thread
     * and retried in 10 ms steps.
     */
    public final synchronized void startPreview() {
        TXLog.d(MediaComposer.class.getSimpleName(), "startPreview");
        if (previewSurface == null) {
            mainHandler.postDelayed(startPreviewTask, 10);
        } else {
            startPreviewInternal();
        }
    }

    public final synchronized void start() {
        TXLog.d(MediaComposer.class.getSimpleName(), "start");
        sourceReader.start();
    }

    /**
     * The encoder must be prepared before its input surface is requested, and that surface becomes
     * the renderer's target at the encoder's size.
     */
    public final synchronized void init() {
        TXLog.d(MediaComposer.class.getSimpleName(), "init");

        sourceCount = sourceReader.getSourceCount();

        videoEncoder.setSourceCount(sourceCount);

        videoEncoder.setEncoderListener(this);

        videoEncoder.prepare();

        encoderSurface = videoEncoder.getInputSurface();

        // With this listener set, rendered output comes back through onEncodeFrameAvailable.
        renderer.setRendererListener(this);
        // Cleared before the reader restarts, so the first callbacks already route to the encoder
        // instead of the preview.
        previewing = false;

        renderer.setSurface(encoderSurface);

        renderer.setSize(videoEncoder.getWidth(), videoEncoder.getHeight());
        renderer.start();

        int status = sourceReader.getStatus();
        TXLog.d("status","init status : "+ status);
        // STATUS_FINISHED selects a different frame receiver from the renderer; the same test is used for
        // preview.
        sourceReader.setFrameReceiver(renderer.getFrameReceiver(status == MediaSourceReader.STATUS_FINISHED));
        sourceReader.start();
    }

    final synchronized void startPreviewInternal() {
        TXLog.d(MediaComposer.class.getSimpleName(), "startPreviewImpl");

        // Clearing the listener stops rendered frames from reaching onEncodeFrameAvailable while
        // previewing.
        renderer.setRendererListener((VideoRenderer.RendererListener) null);
        previewing = true;

        renderer.setSurface(previewSurface);
        // The preview view's size replaces the encoder size that init() may have applied.
        renderer.setSize(previewSource.getWidth(), previewSource.getHeight());

        renderer.start();

        int status = sourceReader.getStatus();
        // A running reader is stopped before it is restarted with the new receiver.
        if(status == MediaSourceReader.STATUS_RUNNING){
            sourceReader.stop();
        }
        TXLog.d("status","startPreviewImpl status : "+ status);
        sourceReader.setFrameReceiver(renderer.getFrameReceiver(status == MediaSourceReader.STATUS_FINISHED));
        sourceReader.start();
    }

    /**
     * The encoder listener is detached first, so callbacks raised while the encoder stops no
     * longer reach progressListener.
     */
    public final synchronized void stop() {
        TXLog.d("jdoe", "MediaComposer stop");
        videoEncoder.setEncoderListener((VideoEncoder.EncoderListener) null);
        videoEncoder.stop();
        mainHandler.removeCallbacks(startPreviewTask);
        sourceReader.stop();

        renderer.release();

        // A fresh renderer keeps the previously configured filter, watermark and render mode
        renderer = new VideoRenderer(context);
        renderer.setFilter(filterBitmap);
        renderer.setWaterMark(watermark, watermarkRect);

        renderer.setRenderMode(renderMode);
    }

    /**
     * Registers this composer as the preview's surface listener. The render mode is stored so
     * stop() can apply it to the replacement renderer.
     */
    public final void setPreviewParam(TXVideoEditConstants.TXPreviewParam previewParam) {
        previewSource.setupPreview(previewParam.videoView, this);
        renderMode = previewParam.renderMode;
        renderer.setRenderMode(previewParam.renderMode);
    }

    /**
     * While composing, an end-of-stream frame stops the encoder instead of being rendered. In
     * preview, every frame, end-of-stream included, goes to the renderer.
     */
    @Override
    public final void onVideoFrameAvailable(AudioFrame frame) {
        if (!previewing) {
            videoFrameCount++;
            if ((frame.getFlags() & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                TXLog.d(MediaComposer.class.getSimpleName(), "newAudioFrameAvailable VideoSourceWriter stop");
                videoEncoder.stop();
            } else {
                renderer.renderFrame(frame);
            }
        } else {
            renderer.renderFrame(frame);
        }
    }

    @Override
    public final void onAudioFrameAvailable(AudioFrame frame) {
        // Composition writes audio straight to the encoder, bypassing the renderer, and
        // end-of-stream stops the encoder. In preview, audio goes to the preview for playback.
        if (!previewing) {
            audioFrameCount++;
            if ((frame.getFlags() & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                TXLog.d(MediaComposer.class.getSimpleName(), "newAudioFrameAvailable VideoSourceWriter stop");
                videoEncoder.stop();
            } else {
                videoEncoder.writeAudioFrame(frame);
            }
        } else {
            previewSource.playAudio(frame);
        }
    }

    /**
     * Each bound is multiplied by 1000 before reaching the reader, so 3 and 8 become 3000 and
     * 8000. Int arithmetic overflows for inputs above 2147483.
     */
    public final void setCutRange(int startTime, int endTime) {
        TXLog.d("jdoe", "setCutFromTime startTime=" + startTime * 1000 + ",endTime=" + endTime * 1000);
        sourceReader.setCutRange(startTime * 1000, endTime * 1000);
    }

    /**
     * The renderer is retargeted only in preview mode, so a surface that arrives during
     * composition does not divert frames away from the encoder.
     */
    @Override
    public final void onSurfaceReady(Surface surface) {
        TXLog.d(MediaComposer.class.getSimpleName(), "onSurfaceTextureAvailable. surface = " + surface);
        previewSurface = surface;
        if (previewing) {
            renderer.setSurface(previewSurface);
        }
    }

    public final synchronized void pause() {
        TXLog.d(MediaComposer.class.getSimpleName(), "pause");
        sourceReader.pause();
    }

    public final synchronized void resume() {
        TXLog.d(MediaComposer.class.getSimpleName(), "resume");
        sourceReader.resume();
    }

    public final void setPreviewListener(TXVideoEditer.TXVideoPreviewListener videoPreviewListener) {
        sourceReader.setPreviewListener(videoPreviewListener);
    }

    @Override
    public final void onEncodeFrameAvailable(AudioFrame frame) {
        // The guard also drops any rendered frame that arrives after preview has taken over.
        if (!previewing) {
            videoEncoder.writeEncodeFrame(frame);
        }
    }

    @Override
    public final void onWriteProgress(float progress) {
        // Progress is forwarded only if a listener was set, and with no listener it is silently
        // dropped.
        if (progressListener != null) {
            progressListener.onProgress(progress);
        }
    }

    @Override
    public final void onWriteComplete(int errCode, String errMsg) {
        TXLog.d(MediaComposer.class.getSimpleName(), "onWriteComplete. errcode = " + errCode + ", errmsg = " + errMsg);
        if (progressListener != null) {
            progressListener.onComplete(errCode, errMsg);
        }
    }

    /**
     * Receives encoder progress and the final result, which carries an error code and message.
     */
    public interface ComposeListener {

        void onProgress(float progress);

        void onComplete(int errCode, String errMsg);
    }

    /**
     * Passed through to the reader, which decides when preview completion fires.
     */
    public interface PreviewCompletionListener {
        void onPreviewCompletion();
    }

    /**
     * Passed through to the reader, which reports when decoding of joined sources completes.
     */
    public interface JoinDecodeListener {
        void onJoinDecodeCompletion();
    }

}
