/*
 * Delivers a finished generate result: run calls cancel on the editer first, then passes the
 * stored result to its generate listener.
 */
package com.tencent.rtmp.videoedit;

final class GenerateCompleteTask implements Runnable {
   final TXVideoEditer editer;
   final TXVideoEditConstants.TXGenerateResult result;

   GenerateCompleteTask(TXVideoEditer editer, TXVideoEditConstants.TXGenerateResult result) {
      this.editer = editer;
      this.result = result;
   }

   @Override
   public final void run() {
      editer.cancel();
      // Both the holder and the object it returns are checked, so a cleared listener is skipped
      // silently.
      if(editer.mVideoGenerateListener != null && editer.mVideoGenerateListener.get() != null) {
         editer.mVideoGenerateListener.get().onGenerateComplete(this.result);
      }
   }
}
