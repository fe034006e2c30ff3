package com.tencent.rtmp.video;

/**
 * Runs the decoder's startCodec step on the thread it is posted to.
 */
final class DecoderStartTask
  implements Runnable
{
  final HwDecoder decoder;
  
  DecoderStartTask(HwDecoder decoder)
  {
    this.decoder = decoder;
  }
  
  @Override
  public final void run()
  {
    HwDecoder.startCodec(this.decoder);
  }
}
