/*
 * Ends a join run: run calls cancel on the joiner before passing the stored result to its join
 * listener, so cancel happens even when no listener is set.
 */
package com.tencent.rtmp.videoedit;

final class JoinCompleteNotifyTask implements Runnable {
   final TXVideoJoiner joiner;
   final TXVideoEditConstants.TXJoinerResult result;

   JoinCompleteNotifyTask(TXVideoJoiner joiner, TXVideoEditConstants.TXJoinerResult result) {
      this.joiner = joiner;
      this.result = result;
   }

   @Override
   public final void run() {
      joiner.cancel();
      // A null holder or an empty referent means the result is discarded.
      if(this.joiner.mVideoJoinListener != null && this.joiner.mVideoJoinListener.get() != null) {
         this.joiner.mVideoJoinListener.get().onJoinComplete(this.result);
      }
   }
}
