/*
 * Builds and shows an interstitial dialog for the prepared interstitial task, on the app handler
 * that TaskManager.showInterstitial posts it to. The new dialog is stored in the manager's shared
 * popWindow field, so TaskManager.onTaskClosed and dismissPopup can later close and recycle it.
 * The global TaskConfig.popupShowing flag decides whether the dialog is actually shown.
 */
package com.prirara.lib.task.manager;

import android.app.Activity;

import com.prirara.lib.task.TaskViewListener;
import com.prirara.lib.task.actuator.TaskActuator;
import com.prirara.lib.task.actuator.TaskActuatorFactory;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.presenter.TaskPresenter;
import com.prirara.lib.task.util.TaskConfig;
import com.prirara.lib.task.util.TaskUtils;
import com.prirara.lib.task.view.TaskInterstitial;

class ShowInterstitialTask implements Runnable {
    final Activity activity;
    final String interstitialPage;
    final TaskViewListener listener;
    final TaskManager manager;

    ShowInterstitialTask(TaskManager taskManager, Activity activity, String page, TaskViewListener taskViewListener) {
        this.manager = taskManager;
        this.activity = activity;
        this.interstitialPage = page;
        this.listener = taskViewListener;
    }

    @Override
    public void run() {
        Task task = (Task) TaskPresenter.getInstance().loadPrepareTask(false, TaskConfig.interstitialLocation, "sdk_inter");
        PreloadManager.getInstance().preload(this.activity, task);
        TaskActuator taskActuator = TaskActuatorFactory.create(task);
        if (taskActuator != null) {
            task.setInterstitialPage(this.interstitialPage);
            task.setShowLocationType("sdk_inter");
            task.setEnterType("sdk_interstitial");
            taskActuator.setTask(task);
            this.manager.popWindow = new TaskInterstitial(this.activity,
                    TaskUtils.getInterstitialType(task),
                    task, taskActuator, this.listener);
            // The flag is set before showing, so any later popup request sees the slot as taken;
            // while another popup holds the flag, the dialog is built and stored but not shown.
            if (!TaskConfig.popupShowing) {
                TaskConfig.popupShowing = true;
                ((TaskInterstitial) this.manager.popWindow).showTask();
            }
        }
    }
}
