/*
 * Turns prepared tasks from TaskPresenter into UI surfaces: the task-list web page, banner and
 * native views, full popups and interstitials. It also handles task completion and reward
 * settlement. Each show method loads or receives a Task, builds a TaskActuator for it, tags the
 * task with enter and show-location types, then builds the matching view. Full popups and
 * interstitials share one Dialog field, popWindow, gated by the global TaskConfig.popupShowing
 * flag, and onTaskClosed and dismissPopup release it. completeTask records finished tasks, and
 * settleRewards later pays out the accumulated reward map to a registered listener and moves the
 * completed tasks to CLOSE.
 */
package com.prirara.lib.task.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.prirara.lib.R;
import com.prirara.lib.common.DebugLog;
import com.prirara.lib.task.TaskAgent;
import com.prirara.lib.task.TaskViewListener;
import com.prirara.lib.task.actuator.TaskActuator;
import com.prirara.lib.task.actuator.TaskActuatorFactory;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.data.TaskDataImpl;
import com.prirara.lib.task.data.TaskStatistics;
import com.prirara.lib.task.presenter.ActuatorPresenter;
import com.prirara.lib.task.presenter.TaskPresenter;
import com.prirara.lib.task.util.TaskConfig;
import com.prirara.lib.task.util.TaskState;
import com.prirara.lib.task.util.TaskUtils;
import com.prirara.lib.task.view.TaskBanner;
import com.prirara.lib.task.view.TaskInterstitial;
import com.prirara.lib.task.view.TaskNative;
import com.prirara.lib.task.view.TaskPopWindow;
import com.prirara.lib.task.view.TaskShowMsg;
import com.prirara.lib.task.view.WebActivity;
import com.prirara.lib.plugin.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class TaskManager {

    /**
     * Eagerly created singleton; popWindow is its only instance field, and the other shared state
     * lives in static TaskConfig fields.
     */
    private static final TaskManager INSTANCE = new TaskManager();
    /**
     * The dialog currently held for a full popup or an interstitial, or null when none is held. It
     * is package-private because ShowInterstitialTask assigns it and DismissPopupTask reads it.
     */
    Dialog popWindow;

    private TaskManager() {
    }

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the location and enter type in the global TaskConfig and forces a task refresh, then
     * opens WebActivity with the taskListKey extra. An ActivityNotFoundException is caught and
     * only printed.
     */
    public void showTaskList(Activity activity, String location, String taskEnterType) {
        if (DebugLog.isEnabled()) {
            DebugLog.log("TaskManager reset markTaskListExecute");
        }
        //reset
        TaskConfig.taskListExecuted = false;
        TaskConfig.taskListMarked = true;

        if (DebugLog.isEnabled()) {
            DebugLog.log("Task_PeiQiPig showTaskList:" + location + " taskEnterType:" + taskEnterType);
        }

        TaskConfig.taskListLocation = location;
        TaskConfig.taskEnterType = taskEnterType;

        TaskPresenter.getInstance().refreshTasks(true);

        Intent intent = new Intent(activity, WebActivity.class);
        TaskConfig.taskListMode = false;
        intent.putExtra("taskListKey", true);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns null when the activity is null, no task is prepared, or no actuator can be built;
     * otherwise the returned banner has already had showTask called. Unlike showNative, it hands
     * nothing to PreloadManager.
     */
    public View showBanner(Activity activity, int height, TaskViewListener listener) {
        TaskBanner view = null;
        if (activity != null) {
            Task task = (Task) TaskPresenter.getInstance().loadPrepareTask(false, TaskConfig.bannerLocation, "sdk_banner");
            if (task != null) {
                TaskActuator taskActuator = TaskActuatorFactory.create(task);
                if (taskActuator != null) {
                    task.setEnterType("sdk_banner");
                    task.setShowLocationType("sdk_banner");
                    taskActuator.setTask(task);
                    view = new TaskBanner(activity, taskActuator, height, listener);
                    view.showTask();
                }
            }
        }
        return view;
    }

    /**
     * Same flow as showBanner but with the native location and types, and the task is passed to
     * PreloadManager first. It returns null in the same three cases.
     */
    public View showNative(Activity activity, TaskViewListener listener) {
        TaskNative view = null;
        if (activity != null) {
            Task task = (Task) TaskPresenter.getInstance().loadPrepareTask(false, TaskConfig.nativeLocation, "sdk_native");
            if (task != null) {
                PreloadManager.getInstance().preload(task);
                TaskActuator taskActuator = TaskActuatorFactory.create(task);
                if (taskActuator != null) {
                    task.setEnterType("sdk_native");
                    task.setShowLocationType("sdk_native");
                    taskActuator.setTask(task);
                    view = new TaskNative(activity, task, taskActuator, listener);
                    view.showTask();
                }
            }
        }
        return view;
    }

    /**
     * A non-null preloadTask is used as is, flagged as a banner popup and with its interstitial
     * page cleared; otherwise a task is loaded for popLocation. popLocation and showLocationType
     * are stored in TaskConfig even when nothing ends up shown, and onTaskClosed compares later
     * closes against popShowLocation.
     */
    public void showPopWindow(Activity activity, String popLocation, String enterType, String showLocationType, Task preloadTask) {
        Task task;
        TaskConfig.popLocation = popLocation;
        TaskConfig.popShowLocation = showLocationType;
        if (preloadTask == null) {
            task = (Task) TaskPresenter.getInstance().loadPrepareTask(false, popLocation, showLocationType);
        } else {
            task = preloadTask;
            task.setBannerPopWindow(true);
            task.setInterstitialPage(null);
        }
        TaskActuator taskActuator = TaskActuatorFactory.create(task);
        if (taskActuator != null) {
            task.setEnterType(enterType);
            task.setShowLocationType(showLocationType);
            taskActuator.setTask(task);
            // While another popup is marked showing, no new dialog is built, so popWindow keeps
            // the showing one.
            if (!TaskConfig.popupShowing) {
                popWindow = new TaskPopWindow(activity, R.style.magic_task_full_dialog, task, taskActuator);
                TaskConfig.popupShowing = true;
                ((TaskPopWindow) popWindow).showTask();
            }
        }
    }

    /**
     * All work is deferred to ShowInterstitialTask on AppContext.handler; when that handler is
     * null, the call does nothing.
     */
    public void showInterstitial(Activity activity, String page, TaskViewListener listener) {
        if (AppContext.handler != null) {
            AppContext.handler.post(new ShowInterstitialTask(this, activity, page, listener));
        }
    }

    /**
     * Order matters here. updateStatistics runs while isStatisticRunning still holds its old
     * value, and only afterwards is the flag set true, so a later completion of the same task
     * skips startStatistic. The task is then saved as complete and tasks are refreshed, and the
     * actuator presenter dispatches on its show-location type. A null task is ignored.
     */
    public void completeTask(Task task) {
        if (task != null) {
            TaskShowMsg.showRewardsTask = task;
            task.setTaskState(TaskState.COMPLETED);
            TaskDataImpl.getInstance().executeTask(null);
            updateStatistics(task);
            task.setStatisticRunning(true);
            task.setCloseTaskTime(System.currentTimeMillis());
            TaskDataImpl.getInstance().addCompleteTask(task);
            TaskDataImpl.getInstance().updateTask(task);
            TaskPresenter.getInstance().refreshTasks(true);
            String locationType = task.getShowLocationType();
            if (DebugLog.isEnabled()) {
                DebugLog.log(" complete task, taskId:" + task.getId() + " locationType:" + locationType);
            }
            ActuatorPresenter.getInstance().dispatch(task, locationType);
        }
    }

    /**
     * Starts statistics only for statistic tasks on platform levels newer than M that are not
     * already running and are allowed. stopStatistic is then called in every case.
     */
    private void updateStatistics(Task task) {
        if (TaskUtils.isStatisticTask(task) && Build.VERSION.SDK_INT > Build.VERSION_CODES.M
                && !task.isStatisticRunning() && TaskUtils.isStatisticAllowed(task)) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("statistics running");
            }
            TaskStatistics.getInstance().startStatistic(task);
        }
        TaskStatistics.getInstance().stopStatistic(task);
    }

    /**
     * Synchronized on the singleton, so concurrent settlements run one after another. Completed
     * tasks are closed and both the completed list and the reward messages are cleared at the end,
     * whether or not anything was paid.
     */
    public synchronized void settleRewards(Activity activity, boolean b) {
        HashMap<String, Integer> msg = TaskDataImpl.getInstance().getRewardsMsg();
        if (msg != null && msg.size() > 0) {
            boolean reward = false;
            // rewardsListener takes precedence: when it is set, the reward flag makes
            // dispatchActiveRewards skip its own listener. For example, a map of {coins:5, gems:0}
            // yields one onReward(activity, "coins", 5) call.
            if (TaskAgent.rewardsListener != null) {
                reward = true;
                dispatchRewards(activity, msg);
            }
            dispatchActiveRewards(activity, msg, reward);
        }
        closeTasks();
        TaskDataImpl.getInstance().clearCompleteTasks();
        TaskDataImpl.getInstance().clearRewardsMsg();
    }

    /**
     * Calls the listener once for each entry with a positive amount; entries of zero or below are
     * skipped.
     */
    private void dispatchRewards(Activity activity, HashMap<String, Integer> msg) {
        Set<String> keys = msg.keySet();
        for (String k : keys) {
            int reward = msg.get(k);
            if (reward > 0) {
                if (DebugLog.isEnabled()) {
                    DebugLog.log("Task_PeiQiPig rewards user:" + reward + " " + k);
                }
                TaskAgent.rewardsListener.onReward(activity, k, reward);
            }
        }
    }

    /**
     * Fallback used only when no rewardsListener handled the map. This listener receives the
     * amount without its key, once per positive entry.
     */
    private void dispatchActiveRewards(Activity activity, HashMap<String, Integer> msg, boolean reward) {
        if (TaskAgent.taskActiveListener != null && !reward) {
            Set<String> keys = msg.keySet();
            for (String k : keys) {
                int r = msg.get(k);
                if (r > 0) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log("Task_PeiQiPig rewards user:" + r + " " + k);
                    }
                    TaskAgent.taskActiveListener.onReward(activity, r);
                }
            }
        }
    }

    /**
     * Moves each task completed since the last settlement to CLOSE, saves it and closes its
     * statistics. A null or empty list does nothing.
     */
    private void closeTasks() {
        ArrayList<Task> completeTasks = TaskDataImpl.getInstance().getCompleteTasks();
        if (completeTasks != null && completeTasks.size() > 0) {
            for (Task task : completeTasks) {
                task.setTaskState(TaskState.CLOSE);
                TaskDataImpl.getInstance().updateTask(task);
                TaskStatistics.getInstance().closeStatistic(task);
            }
        }
    }

    /**
     * When a dialog is held and the task's interstitial page is home, the close only schedules a
     * dismissal 8 seconds later. Otherwise, unless the close came from a banner, the dialog is
     * dismissed at once only when the task's show-location type equals TaskConfig.popShowLocation
     * or is sdk_inter. For example, an sdk_native close leaves the dialog open unless
     * showPopWindow was last called with sdk_native.
     */
    public void onTaskClosed(Task task, boolean isBannerClosed) {
        if (task == null) {
            return;
        }
        if (popWindow != null) {
            boolean delay = scheduleDelayedDismiss(task);
            if (!delay) {
                if (!isBannerClosed) {
                    String showLocationType = task.getShowLocationType();
                    if (!TextUtils.isEmpty(showLocationType) && (TaskConfig.popShowLocation.equals(showLocationType) || "sdk_inter".equals(showLocationType))) {
                        dismissPopup();
                    }
                }
            }
        }
    }

    /**
     * Returns true only when the handler exists and the interstitial page is home. The posted
     * DismissPopupTask acts on whatever popWindow holds once the 8000 ms have passed.
     */
    private boolean scheduleDelayedDismiss(Task task) {
        boolean delay = false;
        if (AppContext.handler != null && "home".equals(task.getInterstitialPage())) {
            delay = true;
            AppContext.handler.postDelayed(new DismissPopupTask(this), 8000L);
        }
        return delay;
    }

    /**
     * Dismisses the dialog only if it is showing, and recycles it according to its concrete class.
     */
    public void dismissPopup() {
        if (popWindow != null) {
            if (popWindow.isShowing()) {
                popWindow.dismiss();
            }
            if (popWindow instanceof TaskPopWindow) {
                TaskPopWindow taskPopWindow = (TaskPopWindow) popWindow;
                taskPopWindow.recycle();
            }
            if (popWindow instanceof TaskInterstitial) {
                TaskInterstitial interstitial = (TaskInterstitial) popWindow;
                interstitial.recycle();
            }
            // Clearing the field makes later dismissPopup calls, DismissPopupTask and onTaskClosed
            // treat the popup as gone.
            popWindow = null;
        }
    }

}
