package com.tencent.rtmp.video;

/**
 * Runs the decoder's access$5500 step on the thread it is posted to.
 */
final class DecoderReleaseTask
  implements Runnable
{
  final HwDecoder decoder;
  
  DecoderReleaseTask(HwDecoder decoder)
  {
    this.decoder = decoder;
  }
  
  @Override
  public final void run()
  {
    HwDecoder.access$5500(this.decoder);
  }
}
