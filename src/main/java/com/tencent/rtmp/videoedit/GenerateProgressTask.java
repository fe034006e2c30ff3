/*
 * Passes one generation progress value to the editer's generate listener when run.
 */
package com.tencent.rtmp.videoedit;

final class GenerateProgressTask implements Runnable {
   final TXVideoEditer editer;
   final float progress;

   GenerateProgressTask(TXVideoEditer editer, float progress) {
      this.editer = editer;
      this.progress = progress;
   }

   @Override
   public final void run() {
      if(editer.mVideoGenerateListener != null && editer.mVideoGenerateListener.get() != null) {
         // The flag is read when the task runs, not when it is built, so a task created before
         // generation stops is dropped once the flag is false.
         if(editer.mIsGenerationStart) {
            editer.mVideoGenerateListener.get().onGenerateProgress(this.progress);
         }
      }
   }
}
