/*
 * A unit of work run by a TaskQueue: runTask records the queue, startItemTask begins the work, and
 * the subclass reports the outcome through runResult.
 */
package com.tencent.gamehelper.task;

/**
 * 任务
 * 
 */
public abstract class Task {

    private TaskQueue mTaskHandler;

    /** 执行任务 */
    public void runTask(TaskQueue taskQueue) {
        this.mTaskHandler = taskQueue;
        startItemTask();
    }

    protected abstract void startItemTask();

    /** 通知任务结果 */
    public void runResult(boolean success) {
        if (mTaskHandler != null) {
            mTaskHandler.onTaskFinished(success);
            // Cleared so that a task reports at most once per run.
            mTaskHandler = null;
        }
    }
}
