package com.tencent.rtmp.video;

final class DecoderFlushTask
  implements Runnable
{
  final HwDecoder decoder;
  
  DecoderFlushTask(HwDecoder decoder)
  {
    this.decoder = decoder;
  }
  
  @Override
  public final void run()
  {
    // Runs flushFrames alone, without the releaseCodec/releaseSurface steps that restarts use.
    HwDecoder.flushFrames(this.decoder);
  }
}
