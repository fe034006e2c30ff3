package com.tencent.rtmp.video;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;

final class DecodeFrameTask
  implements Runnable
{
  final HwDecoder decoder;
  final byte[] data;
  final int length;
  
  DecodeFrameTask(HwDecoder decoder, byte[] data, int length)
  {
    this.decoder = decoder;
    this.data = data;
    this.length = length;
  }
  
  @Override
  public final void run()
  {
    try
    {
      int size;
      if (this.decoder.hwVideoDecoder != null)
      {
        HwDecoder.queueFrame(this.decoder, this.data, this.length);
        // drain buffered frames until the decoder stops accepting them
        for (;;)
        {
          // The loop stops when the list is empty or when one feedCodec call leaves the size
          // unchanged, so a stalled decoder cannot keep it spinning.
          if (this.decoder.bufferList.isEmpty()) {
            break;
          }
          size = this.decoder.bufferList.size();
          HwDecoder.feedCodec(this.decoder);
          if (size == this.decoder.bufferList.size()) {
            break;
          }
        }
        size = this.decoder.bufferList.size();
        // At 100 or more pending frames, each frame is j consumed one at a time, and then
        // the list is dropped.
        if (size >= 100)
        {
          int j = 0;
          while (j < size)
          {
            TXRtmpApi.notifyVideoFrameConsumed(this.decoder.streamId, 1);
            j += 1;
          }
          TXLog.e("TXHWVideoDecoder", "clear buffer list, size = " + size);
          this.decoder.bufferList.clear();
          return;
        }
      }
      else
      {
        // With no hardware decoder, a zero-length call reports all buffered frames as consumed and
        // drops them before queueFrame.
        if (this.length == 0)
        {
          TXRtmpApi.notifyVideoFrameConsumed(this.decoder.streamId, this.decoder.bufferList.size());
          TXLog.e("TXHWVideoDecoder", "mHWVideoDecoder is null, drop " + this.decoder.bufferList.size() + " video frames");
          this.decoder.bufferList.clear();
        }
        HwDecoder.queueFrame(this.decoder, this.data, this.length);
        return;
      }
    }
    catch (Exception e)
    {
      TXLog.e("TXHWVideoDecoder", "doDecode exception: " + e.toString());
      // Any exception here leads to restartCodec on the decoder.
      HwDecoder.restartCodec(this.decoder);
      e.printStackTrace();
    }
  }
}
