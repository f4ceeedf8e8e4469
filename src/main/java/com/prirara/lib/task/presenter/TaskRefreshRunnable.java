/*
 * Background job that reloads tasks through TaskLoader and prints any exception instead of leaving
 * it hidden in the executor's Future.
 */
package com.prirara.lib.task.presenter;

import com.prirara.lib.task.manager.TaskLoader;

/**
 * Function: 任务刷新
 */
class TaskRefreshRunnable implements Runnable {

    final TaskPresenter presenter;

    TaskRefreshRunnable(TaskPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        try {
            TaskLoader.getInstance().loadTasks();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
