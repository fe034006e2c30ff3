/*
 * A VideoRenderer step that makes the given frame the renderer's current frame. Unless the frame
 * is end-of-stream, it waits on the renderer's frameSemaphore and then has the renderer process
 * that frame.
 */
package com.tencent.rtmp.videoedit;

import android.media.MediaCodec;

import com.tencent.rtmp.TXLog;

import java.util.concurrent.TimeUnit;

final class FrameAcquireCallback implements VideoRenderer.ProcessStep {
   final VideoRenderer owner;
   final AudioFrame frame;

   FrameAcquireCallback(VideoRenderer renderer, AudioFrame frame) {
      this.owner = renderer;
      this.frame = frame;
   }

   @Override
   public final boolean execute() {
      this.owner.currentFrame = this.frame;
      // 结束帧（BUFFER_FLAG_END_OF_STREAM）不再处理
      if((this.owner.currentFrame.getFlags() & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
         return false;
      } else {
         try {
            // Waits at most one second. A timeout or interrupt is only logged, and the frame is
            // still processed.
            if(!this.owner.frameSemaphore.tryAcquire(1000L, TimeUnit.MILLISECONDS)) {
               TXLog.w("VideoSourceProcessor", "tryAcquire timeout");
            }
         } catch (InterruptedException e) {
            e.printStackTrace();
            TXLog.e("VideoSourceProcessor", "tryAcquire semaphore InterruptedException: " + e);
         }

         return this.owner.processCurrentFrame();
      }
   }
}
