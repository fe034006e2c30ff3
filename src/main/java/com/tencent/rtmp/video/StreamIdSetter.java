/*
 * Sets the decoder's stream id on the thread it is posted to; the decoder tags its frame-consumed
 * notifications with this id.
 */
package com.tencent.rtmp.video;

final class StreamIdSetter
  implements Runnable
{
  final HwDecoder decoder;
  final String value;
  
  StreamIdSetter(HwDecoder decoder, String value)
  {
    this.decoder = decoder;
    this.value = value;
  }
  
  @Override
  public final void run()
  {
    this.decoder.streamId = this.value;
  }
}
