/*
 * Abstraction for running a task elsewhere; SensorListener hands its renderer update task to post.
 */
package com.tencent.qqlive.mediaplayer.vr.sensor;

public abstract class PostExecutor {
	public abstract void post(Runnable r);

}
