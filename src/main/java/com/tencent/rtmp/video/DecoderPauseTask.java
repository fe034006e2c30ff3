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
    // Runs pause alone, without the releaseCodec/releaseSurface steps that restarts use.
    HwDecoder.pause(this.decoder);
  }
}
