package com.tencent.rtmp.video;

/**
 * Runnable that sets the decoder's stream id on whichever thread runs it.
 */
final class StringFieldSetter
  implements Runnable
{
  final HwDecoder decoder;
  final String value;
  
  StringFieldSetter(HwDecoder paramHwDecoder, String paramString)
  {
    this.decoder = paramHwDecoder;
    this.value = paramString;
  }
  
  @Override
  public final void run()
  {
    this.decoder.streamId = this.value;
  }
}
