/*
 * Same steps as the join-complete notify task: cancel the joiner, then hand the join result to the
 * listener if one is still reachable.
 */
package com.tencent.rtmp.videoedit;

final class JoinCompleteTask implements Runnable {
   final TXVideoJoiner joiner;
   final TXVideoEditConstants.TXJoinerResult result;

   JoinCompleteTask(TXVideoJoiner joiner, TXVideoEditConstants.TXJoinerResult result) {
      this.joiner = joiner;
      this.result = result;
   }

   @Override
   public final void run() {
      // cancel runs first and unconditionally.
      joiner.cancel();
      if(joiner.mVideoJoinListener != null && joiner.mVideoJoinListener.get() != null) {
         joiner.mVideoJoinListener.get().onJoinComplete(this.result);
      }
   }
}
