/*
 * Ends a joiner preview: stopPlay is called first, whether or not a preview listener is set, then
 * onPreviewFinished goes to the listener if it is reachable.
 */
package com.tencent.rtmp.videoedit;

final class JoinerPreviewFinishTask implements Runnable {
   final TXVideoJoiner joiner;

   JoinerPreviewFinishTask(TXVideoJoiner joiner) {
      this.joiner = joiner;
   }

   @Override
   public final void run() {
      joiner.stopPlay();
      if(this.joiner.mTXVideoPreviewListener != null && this.joiner.mTXVideoPreviewListener.get() != null) {
         this.joiner.mTXVideoPreviewListener.get().onPreviewFinished();
      }
   }
}
