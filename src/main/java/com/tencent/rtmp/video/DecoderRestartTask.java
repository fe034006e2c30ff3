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
    // The same three steps as the surface setup tasks, keeping the current surface.
    HwDecoder.access$4700(this.decoder);
    HwDecoder.access$4800(this.decoder);
    HwDecoder.access$5500(this.decoder);
  }
}
