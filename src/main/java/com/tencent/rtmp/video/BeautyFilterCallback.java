/*
 * When a player reports it has finished, posts a ReleasePlayerTask for that player onto the
 * filter's handler thread.
 */
package com.tencent.rtmp.video;

final class BeautyFilterCallback
  implements GpuVideoPlayer.PlaybackListener
{
  final BeautyFilter filter;
  
  BeautyFilterCallback(BeautyFilter filter)
  {
    this.filter = filter;
  }
  
  @Override
  public final void onFinished(Object player)
  {
    this.filter.mHandler.post(new ReleasePlayerTask(this, player));
  }
}
