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
    HwDecoder.releaseCodec(this.decoder);
    HwDecoder.releaseSurface(this.decoder);
    // The surface is assigned after releaseSurface and before startCodec, as in the texture variant.
    this.decoder.surface = this.surface;
    HwDecoder.startCodec(this.decoder);
  }
}
