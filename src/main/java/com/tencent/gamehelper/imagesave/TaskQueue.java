/*
 * Runs its tasks in the order they were added, on whichever thread calls run. add returns the
 * queue, so calls chain, as in save then clear.
 */
package com.tencent.gamehelper.imagesave;

import java.util.ArrayList;
import java.util.List;

public class TaskQueue implements Runnable {

	List<ImageTask> tasks = new ArrayList<ImageTask>();
	
	public TaskQueue add(ImageTask task) {
	    tasks.add(task);
		return this;
	}
	
	@Override public void run() {
		if (tasks.size() > 0) {
	        for (ImageTask task : tasks) {
	            task.execute();
	        }
		}
	}
}
