/*
 * Runs tasks in sequence, taking each from the front of the caller's own list before it runs.
 */
package com.tencent.gamehelper.task;

import java.util.List;

/**
 * 任务队列
 * 
 */
public class TaskQueue {

    private List<Task> tasks;

    public TaskQueue(List<Task> subTasks) {
        tasks = subTasks;
    }

    public void runNextTask() {
        if (tasks == null || tasks.size() == 0) {
            return;
        }
        Task itemTask = tasks.get(0);
        tasks.remove(0);
        itemTask.runTask(this);
    }

    public void onTaskFinished(boolean success) {
        // After a failure the remaining tasks stay queued, and a later runNextTask resumes with
        // them.
        if (success) {
            runNextTask();
        }
    }
}
