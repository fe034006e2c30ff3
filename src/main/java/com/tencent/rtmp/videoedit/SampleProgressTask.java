/*
 * Hands one sampled frame bitmap and its position to the reader's listener through sampleProcess,
 * reaching the reader via the owning FrameSampler's reader field.
 */
package com.tencent.rtmp.videoedit;

import android.graphics.Bitmap;

final class SampleProgressTask implements Runnable {
   final TXVideoInfoReader.FrameSampler owner;
   final int position;
   final Bitmap bitmap;

   SampleProgressTask(TXVideoInfoReader.FrameSampler owner, int position, Bitmap bitmap) {
      this.owner = owner;
      this.position = position;
      this.bitmap = bitmap;
   }

   @Override
   public final void run() {
      // Nothing is delivered if the listener holder or its referent is null; the bitmap is passed
      // on as is.
      if(this.owner.reader.mListener != null && this.owner.reader.mListener.get() != null) {
         this.owner.reader.mListener.get().sampleProcess(this.position, this.bitmap);
      }
   }
}
