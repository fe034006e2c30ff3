/*
 * Restarts the hardware decoder on the thread it is posted to: release the codec, then the
 * surface, then start the codec again.
 */
package com.tencent.rtmp.video;

final class DecoderRestartTask
  implements Runnable
{
  final HwDecoder decoder;
  
  DecoderRestartTask(HwDecoder decoder)
  {
    this.decoder = decoder;
  }
  
  @Override
  public final void run()
  {
    HwDecoder.releaseCodec(this.decoder);
    HwDecoder.releaseSurface(this.decoder);
    HwDecoder.startCodec(this.decoder);
  }
}
