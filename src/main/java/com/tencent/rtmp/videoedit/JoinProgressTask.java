/*
 * Passes one join progress value to the joiner's listener, but only if mIsJoinStart is true when
 * the task runs.
 */
package com.tencent.rtmp.videoedit;

final class JoinProgressTask implements Runnable {
   final TXVideoJoiner joiner;
   final float progress;

   JoinProgressTask(TXVideoJoiner joiner, float progress) {
      this.joiner = joiner;
      this.progress = progress;
   }

   @Override
   public final void run() {
      // Both checks happen at run time, so a listener removed in the meantime simply gets nothing.
      if(joiner.mVideoJoinListener != null && joiner.mVideoJoinListener.get() != null) {
         if(joiner.mIsJoinStart) {
            joiner.mVideoJoinListener.get().onJoinProgress(this.progress);
         }
      }
   }
}
