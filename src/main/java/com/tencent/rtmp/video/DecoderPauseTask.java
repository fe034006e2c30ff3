package com.tencent.rtmp.video;

final class DecoderPauseTask
  implements Runnable
{
  final HwDecoder decoder;
  
  DecoderPauseTask(HwDecoder decoder)
  {
    this.decoder = decoder;
  }
  
  @Override
  public final void run()
  {
    // Runs access$4900 alone, without the access$4700/access$4800 steps that restarts use.
    HwDecoder.access$4900(this.decoder);
  }
}
