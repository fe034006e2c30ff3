package com.tencent.rtmp.video;

import android.view.Surface;

final class SurfaceSetupTask
  implements Runnable
{
  final HwDecoder decoder;
  final Surface surface;
  
  SurfaceSetupTask(HwDecoder decoder, Surface surface)
  {
    this.decoder = decoder;
    this.surface = surface;
  }
  
  @Override
  public final void run()
  {
    HwDecoder.access$4700(this.decoder);
    HwDecoder.access$4800(this.decoder);
    // The surface is assigned after access$4800 and before access$5500, as in the texture variant.
    this.decoder.surface = this.surface;
    HwDecoder.access$5500(this.decoder);
  }
}
