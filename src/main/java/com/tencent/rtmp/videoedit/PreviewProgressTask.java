/*
 * Delivers one preview position, as the timeMs value passed by the forwarder, to the editer's
 * preview listener on the handler thread.
 */
package com.tencent.rtmp.videoedit;

final class PreviewProgressTask implements Runnable {
   final PreviewCallbackForwarder owner;
   final int progress;

   PreviewProgressTask(PreviewCallbackForwarder owner, int progress) {
      this.owner = owner;
      this.progress = progress;
   }

   @Override
   public final void run() {
      if(owner.editer.mTXVideoPreviewListener != null && owner.editer.mTXVideoPreviewListener.get() != null) {
         // Rechecked when the task runs, so a stop between posting and running drops this update.
         if(owner.editer.mIsPreviewStart) {
            owner.editer.mTXVideoPreviewListener.get().onPreviewProgress(this.progress);
         }
      }
   }
}
