package com.tencent.rtmp.video;

/**
 * Runs only releaseCodec; the setup and restart tasks also begin with it.
 */
final class DecoderStopTask
  implements Runnable
{
  final HwDecoder decoder;
  
  DecoderStopTask(HwDecoder decoder)
  {
    this.decoder = decoder;
  }
  
  @Override
  public final void run()
  {
    HwDecoder.releaseCodec(this.decoder);
  }
}
