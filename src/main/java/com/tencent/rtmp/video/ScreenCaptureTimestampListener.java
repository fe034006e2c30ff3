package com.tencent.rtmp.video;

final class ScreenCaptureTimestampListener
  implements GLRenderer.FrameListener
{
  final TXScreenCapture capture;
  
  ScreenCaptureTimestampListener(TXScreenCapture paramTXScreenCapture)
  {
    this.capture = paramTXScreenCapture;
  }
  
  @Override
  public final void onFrameAvailable(long paramLong)
  {
    // Timestamps that arrive while captureSource is null are ignored.
    if (this.capture.captureSource != null) {
      this.capture.captureSource.addTimestamp(paramLong);
    }
  }
}
