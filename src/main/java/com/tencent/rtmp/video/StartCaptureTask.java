/*
 * Starts screen capture on the render thread. It points the renderer at the capture source's input
 * surface, then builds a screen-record filter chain from the video config and a weak renderer
 * reference, and installs it with a callback that stops the capture if setup fails.
 */
package com.tencent.rtmp.video;

import java.lang.ref.WeakReference;

final class StartCaptureTask
  implements Runnable
{
  final TXScreenCapture capture;
  final CameraManager.VideoConfig config;
  
  StartCaptureTask(TXScreenCapture capture, CameraManager.VideoConfig config)
  {
    this.capture = capture;
    this.config = config;
  }
  
  @Override
  public final void run()
  {
    this.capture.renderer.setSurface(this.capture.captureSource.getInputSurface());
    ScreenRecordFilter.ScreenRecordConfig recordConfig = new ScreenRecordFilter.ScreenRecordConfig();
    recordConfig.videoConfig = this.config;
    // A weak reference lets the chain reach the renderer without keeping it from being collected.
    recordConfig.filterRef = new WeakReference(this.capture.renderer);
    GLRenderer renderer = this.capture.renderer;
    // If drawer setup reports a nonzero result, this callback reports the failure and stops the
    // capture.
    CaptureInitCallback initCallback = new CaptureInitCallback(this);
    VideoDecoderFactory.getInstance();
    // createChain may return null if the config is refused, and that null is passed to setDrawer
    // as it is.
    renderer.setDrawer(initCallback, VideoDecoderFactory.createChain(1, recordConfig));
    if (this.capture.renderer != null)
    {
      this.capture.renderer.setViewport(this.config.width, this.config.height);
      this.capture.renderer.setRenderingEnabled(false);
    }
  }
}
