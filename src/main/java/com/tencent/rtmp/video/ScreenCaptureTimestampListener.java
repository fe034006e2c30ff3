/*
 * Passes each frame timestamp from the renderer on to the capture's source, so the source records
 * when each frame was drawn.
 */
package com.tencent.rtmp.video;

final class ScreenCaptureTimestampListener
  implements GLRenderer.FrameListener
{
  final TXScreenCapture capture;
  
  ScreenCaptureTimestampListener(TXScreenCapture capture)
  {
    this.capture = capture;
  }
  
  @Override
  public final void onFrameAvailable(long timestamp)
  {
    // If no source is set, the timestamp is dropped without error.
    if (this.capture.captureSource != null) {
      this.capture.captureSource.addTimestamp(timestamp);
    }
  }
}
