package com.tencent.rtmp.video;

import android.graphics.SurfaceTexture;
import android.view.Surface;

final class SurfaceTextureSetupTask
  implements Runnable
{
  final HwDecoder decoder;
  final int height;
  final SurfaceTexture texture;
  final int width;
  
  SurfaceTextureSetupTask(HwDecoder decoder, int width, int height, SurfaceTexture texture)
  {
    this.decoder = decoder;
    this.width = width;
    this.height = height;
    this.texture = texture;
  }
  
  @Override
  public final void run()
  {
    // Order: access$4700, then the new size, access$4800, a new Surface over the texture, and last
    // access$5500.
    HwDecoder.access$4700(this.decoder);
    this.decoder.width = this.width;
    this.decoder.height = this.height;
    HwDecoder.access$4800(this.decoder);
    this.decoder.surface = new Surface(this.texture);
    HwDecoder.access$5500(this.decoder);
  }
}
