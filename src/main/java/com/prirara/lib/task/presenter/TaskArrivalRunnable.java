/*
 * Timer callback posted by TaskCheckPresenter; when the experience delay ends it calls
 * onExperienceArrived.
 */
package com.prirara.lib.task.presenter;

/**
 * Function: 任务到达
 */
class TaskArrivalRunnable implements Runnable {

    final TaskCheckPresenter presenter;

    TaskArrivalRunnable(TaskCheckPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.onExperienceArrived();
    }

}
