package com.tencent.rtmp.video;

/**
 * Runs only access$4700; the setup and restart tasks also begin with it.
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
    HwDecoder.access$4700(this.decoder);
  }
}
