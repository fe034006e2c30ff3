package com.tencent.rtmp.video;

import java.lang.ref.WeakReference;

final class StartCaptureTask
  implements Runnable
{
  final TXScreenCapture capture;
  final CameraManager.VideoConfig config;
  
  StartCaptureTask(TXScreenCapture paramTXScreenCapture, CameraManager.VideoConfig paramVideoConfig)
  {
    this.capture = paramTXScreenCapture;
    this.config = paramVideoConfig;
  }
  
  @Override
  public final void run()
  {
    // The shared context is taken from the capture source before the recording chain is created.
    this.capture.renderer.setSurface(this.capture.captureSource.getInputSurface());
    ScreenRecordFilter.ScreenRecordConfig localScreenRecordConfig = new ScreenRecordFilter.ScreenRecordConfig();
    localScreenRecordConfig.videoConfig = this.config;
    localScreenRecordConfig.filterRef = new WeakReference(this.capture.renderer);
    GLRenderer localGLRenderer = this.capture.renderer;
    CaptureInitCallback localCaptureInitCallback = new CaptureInitCallback(this);
    VideoDecoderFactory.getInstance();
    // createDecoder may return null if the config is refused, and that null is passed to setDrawer
    // as it is.
    localGLRenderer.setDrawer(localCaptureInitCallback, VideoDecoderFactory.createDecoder(1, localScreenRecordConfig));
    if (this.capture.renderer != null)
    {
      // Viewport and rotation come from the same config that was handed to the recorder.
      this.capture.renderer.setViewport(this.config.width, this.config.height);
      this.capture.renderer.setRenderingEnabled(false);
    }
  }
}
