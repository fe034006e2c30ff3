/*
 * A VideoRenderer step that passes the renderer's source to its listener's onRelease when a
 * listener is set, then returns false.
 */
package com.tencent.rtmp.videoedit;

final class ReleaseCallback implements VideoRenderer.ProcessStep {
   final VideoRenderer owner;

   ReleaseCallback(VideoRenderer renderer) {
      this.owner = renderer;
   }

   @Override
   public final boolean execute() {
      if(this.owner.listener != null) {
         this.owner.listener.onRelease(this.owner.source);
      }

      return false;
   }
}
