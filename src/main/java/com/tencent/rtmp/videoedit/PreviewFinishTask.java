/*
 * Posted by the forwarder when a preview ends; when run, it stops playback through the editer and
 * then tells the editer's preview listener.
 */
package com.tencent.rtmp.videoedit;

final class PreviewFinishTask implements Runnable {
   final PreviewCallbackForwarder owner;

   PreviewFinishTask(PreviewCallbackForwarder owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      // No mIsPreviewStart check here, so stopPlay runs even when no listener is set.
      this.owner.editer.stopPlay();
      if(this.owner.editer.mTXVideoPreviewListener != null && this.owner.editer.mTXVideoPreviewListener.get() != null) {
         this.owner.editer.mTXVideoPreviewListener.get().onPreviewFinished();
      }
   }
}
