/*
 * Handles the renderer's drawer setup result when a screen capture starts; a failed setup is
 * reported as events and the capture is stopped.
 */
package com.tencent.rtmp.video;

import android.os.Bundle;

import com.tencent.rtmp.TXRtmpApi;

final class CaptureInitCallback
  implements GLRenderer.DrawerListener
{
  final StartCaptureTask parent;
  
  CaptureInitCallback(StartCaptureTask parent)
  {
    this.parent = parent;
  }
  
  @Override
  public final void onDrawerChanged(int result)
  {
    // Zero means success and nothing happens; any other value reports event 2003, pushes event
    // -1308 with param 500, then stops the parent capture.
    if (0 != result)
    {
      TXRtmpApi.reportEvt40003(2003, "TXScreenCapture Init Fail", "2input init failed");
      Bundle bundle = new Bundle();
      bundle.putString("EVT_DESCRIPTION", "TXScreenCapture内部初始化失败");
      bundle.putInt("EVT_PARAM1", 500);
      TXRtmpApi.onPushEvent("TXRTMPSDK_PUSHEVENT_SOURCE_OPENCAMERA", true, -1308, bundle);
      this.parent.capture.stop();
    }
  }
}
