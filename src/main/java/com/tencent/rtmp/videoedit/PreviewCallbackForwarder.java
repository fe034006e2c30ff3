/*
 * Receives preview callbacks and re-posts each one as a task on the editer's mHandler, so the
 * app's listener is invoked on that handler's thread rather than the caller's. Callbacks that
 * arrive while no listener is reachable or mIsPreviewStart is false are dropped before posting.
 */
package com.tencent.rtmp.videoedit;

final class PreviewCallbackForwarder implements TXVideoEditer.TXVideoPreviewListener {
   final TXVideoEditer editer;

   /**
    * Construct a new instance that forwards preview callbacks of the given editer
    */
   PreviewCallbackForwarder(TXVideoEditer editer) {
      this.editer = editer;
   }

   @Override
   public final void onPreviewProgress(final int timeMs) {
      if(editer.mTXVideoPreviewListener != null && editer.mTXVideoPreviewListener.get() != null) {
         // Checked here and again inside the task, since the preview may stop between posting and
         // running.
         if(editer.mIsPreviewStart) {
            editer.mHandler.post(new PreviewProgressTask(this, timeMs));
         }
      }
   }

   @Override
   public final void onPreviewFinished() {
      if(editer.mTXVideoPreviewListener != null && editer.mTXVideoPreviewListener.get() != null) {
         if(editer.mIsPreviewStart) {
            editer.mHandler.post(new PreviewFinishTask(this));
         }
      }
   }
}
