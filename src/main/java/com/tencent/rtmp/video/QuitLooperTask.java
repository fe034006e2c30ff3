/*
 * Quits the looper of whichever thread runs it, so it stops the decoder thread's message loop only
 * when posted to that thread.
 */
package com.tencent.rtmp.video;

import android.os.Looper;

import com.tencent.rtmp.TXLog;

final class QuitLooperTask
  implements Runnable
{
  final HwDecoder decoder;
  
  QuitLooperTask(HwDecoder decoder)
  {
    this.decoder = decoder;
  }
  
  @Override
  public final void run()
  {
    try
    {
      // On a thread with no looper, myLooper() returns null; the exception that follows is caught
      // and printed.
      Looper.myLooper().quit();
      TXLog.w("TXHWVideoDecoder", "quit decoder thread");
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
