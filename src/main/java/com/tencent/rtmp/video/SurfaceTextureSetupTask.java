/*
 * Rebinds the hardware decoder to a new SurfaceTexture at a new size, on the thread it is posted
 * to; unlike the plain surface task, it also updates the width and height.
 */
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
    // Order: releaseCodec, then the new size, releaseSurface, a new Surface over the texture, and last
    // startCodec.
    HwDecoder.releaseCodec(this.decoder);
    this.decoder.width = this.width;
    this.decoder.height = this.height;
    HwDecoder.releaseSurface(this.decoder);
    // This new Surface is the one that the startCodec call below finds on the decoder.
    this.decoder.surface = new Surface(this.texture);
    HwDecoder.startCodec(this.decoder);
  }
}
