/*
 * Base class of the per-type task runners. executeTask lets TaskActuatorManager handle the click
 * first. If the task is already complete it refreshes the list; otherwise it marks the task
 * running, records the execution and returns false so the subclass launches the target. The
 * helpers for package name, uri, component, browser and WebView pass the bound task to
 * TaskActuatorManager. The check methods run on resume and complete a task when a recorded browser
 * package or its target app is installed.
 */
package com.prirara.lib.task.actuator;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.prirara.lib.log.DebugLog;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.bean.TaskBranch;
import com.prirara.lib.task.bean.TaskContent;
import com.prirara.lib.task.data.TaskDataImpl;
import com.prirara.lib.task.data.TaskStatistics;
import com.prirara.lib.task.manager.TaskActuatorManager;
import com.prirara.lib.task.manager.TaskManager;
import com.prirara.lib.task.presenter.TaskCheckPresenter;
import com.prirara.lib.task.presenter.ActuatorPresenter;
import com.prirara.lib.task.presenter.TaskPresenter;
import com.prirara.lib.task.util.TaskState;
import com.prirara.lib.task.util.TaskUtils;

import java.io.Serializable;

public abstract class TaskActuator implements Serializable {
    static final String TAG = "TaskActuator";

    /**
     * The task being run, bound through setTask; executeTask and the system-browser helper read it
     * directly, while getTask logs when it is null.
     */
    private Task task;

    public boolean executeTask(Activity activity, boolean showTask) {
        if (DebugLog.isDebug()) {
            DebugLog.log("Task_PeiQiPig executeTask, showLocationType:" + task.getShowLocationType() + " enterType:" + task.getEnterType());
        }
        // The show flags are set true first and reset to false only on the path that starts the
        // task; the handled and complete paths leave them set.
        TaskActuatorManager.getInstance().updateShowFlags(task, true);
        if (showTask) {
            TaskDataImpl mTaskService = TaskDataImpl.getInstance();
            // When the manager handles the click, the task is closed, unless it is a banner popup
            // window, and true tells the subclass to stop.
            if (checkAndExecute(activity, task, mTaskService)) {
                if (!task.isBannerPopWindow()) {
                    TaskManager.getInstance().onTaskClosed(task, false);
                }
                return true;
            }
        }
        TaskManager.getInstance().dismissPopup();
        // A complete task only triggers a refresh and returns true. Otherwise the task is started,
        // marked executed, recorded and refreshed, and false tells the subclass to launch its app
        // or browser.
        if (TaskUtils.isTaskComplete(task)) {
            if (DebugLog.isDebug()) {
                DebugLog.log("TaskActuator task is complete");
            }
            TaskPresenter.getInstance().refreshTasks(false);
        } else {
            String locationType = task.getShowLocationType();
            if (DebugLog.isDebug()) {
                DebugLog.log("TaskActuatorstart execute task, locationType:" + locationType);
            }
            startTask(task);
            TaskDataImpl.getInstance().executeTask(task);
            ActuatorPresenter.getInstance().recordExecution(task, locationType);
            TaskStatistics.getInstance().recordExecute(task);
            TaskPresenter.getInstance().refreshTasks(false);
            TaskActuatorManager.getInstance().updateShowFlags(task, false);
            return false;
        }
        return true;
    }

    private void startTask(Task task) {
        if (task == null) return;
        // A timed task gets a new start time only when it is time limited, while an untimed task
        // is always stamped. The state becomes RUNNING and is saved before TaskCheckPresenter
        // begins checking it.
        if (TaskUtils.isTimedTask(task)) {
            if (TaskUtils.isTimeLimited(task)) {
                task.setStartTaskTime(System.currentTimeMillis());
            }
        } else {
            task.setStartTaskTime(System.currentTimeMillis());
        }
        task.setTaskState(TaskState.RUNNING);
        TaskDataImpl.getInstance().updateTask(task);

        TaskCheckPresenter.getInstance().checkAndStartTask(task);
    }

    private boolean checkAndExecute(Activity activity, Task task, TaskDataImpl mTaskService) {
        if (task == null) {
            return false;
        } else {
            TaskBranch branch = TaskUtils.getBranch(task);
            return TaskActuatorManager.getInstance().handleTaskClick(activity, task, branch, mTaskService);
        }
    }


    /**
     * open app by pkg-name
     *
     * @param activity the activity
     * @param pkgName  app package name
     */
    boolean executeAppByPkg(Activity activity, String pkgName, String taskType) {
        if (DebugLog.isDebug()) {
            DebugLog.log("TaskActuator executeAppByPkg taskId:" + task.getId() + " pkg:" + pkgName + " taskType:" + taskType);
        }
        boolean result = false;
        if (activity != null) {
            PackageManager pm = activity.getPackageManager();
            if (pm != null) {
                Intent intent = pm.getLaunchIntentForPackage(pkgName);
                // A package that is not installed or has no launcher gives no intent, and false.
                if (intent != null) {
                    try {
                        // ActivityNotFoundException is logged and gives false, so the caller moves
                        // to its next fallback.
                        activity.startActivity(intent);
                        result = true;
                    } catch (ActivityNotFoundException e) {
                        DebugLog.log(e);
                    }
                }
            }
        }
        return result;
    }

    /**
     * open other app by uri
     */
    boolean executeAppByPkgUri(Activity activity, Uri pkgUri, String pkgName, String taskType) {
        if (task != null) {
            // Without a bound task this returns false and nothing is launched.
            return TaskActuatorManager.getInstance().executeByPackageUri(activity, task, pkgUri, pkgName, taskType);
        }
        return false;
    }

    /**
     * open app by component name
     */
    boolean executeAppByComponentName(Activity activity, Uri pkgUri, String pkgName, String taskType) {
        boolean result = false;
        if (task != null) {
            result = TaskActuatorManager.getInstance().executeByComponentName(activity, task, pkgUri, pkgName, taskType);
        }
        return result;
    }

    /**
     * open browser
     */
    boolean executeByBrowser(Activity activity, TaskContent content, String taskType) {
        if (content == null) return false;
        String browser = content.getBrowser();
        if (DebugLog.isDebug()) {
            DebugLog.log("TaskActuatorbrowser name:" + browser);
        }
        boolean isOk = false;
        // The browser name from the content picks the app. A parse or launch exception counts as
        // failure, and the false result lets the caller try the system browser.
        String url = TaskUtils.buildUrl(activity, content, content.getWebUrl(), false);
        try {
            Uri uri = Uri.parse(url);
            isOk = TaskActuatorManager.getInstance().openBrowserByName(activity, task, uri, browser, taskType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isOk) {
            TaskStatistics.getInstance().recordBrowserOpen(task);
            return true;
        }
        return false;
    }

    /**
     * open system browser
     */
    void executeBySystemBrowser(Activity activity, TaskContent content, String taskType) {
        if (content == null) return;
        Uri uri = null;
        String url = TaskUtils.buildUrl(activity, content, content.getWebUrl(), false);
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // package of the system browser
        String browserPkg = TaskUtils.getOpenBrowserPkg(activity);
        // When no browser package is found, nothing opens and nothing is recorded. The package is
        // stored on the task so that checkBrowserPkg can look for it on resume.
        if (!TextUtils.isEmpty(browserPkg)) {
            task.setOpenBrowserPkg(browserPkg);
            TaskStatistics.getInstance().recordSystemBrowser(task);
            try {
                // The launch result is not checked; the task is marked executed and recorded
                // whenever a browser package was found.
                TaskActuatorManager.getInstance().executeByComponentName(activity, task, uri, browserPkg, taskType);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // execute task
            TaskDataImpl.getInstance().executeTask(task);
            ActuatorPresenter.getInstance().recordExecution(task, task.getShowLocationType());
        }
    }

    /**
     * open WebView
     */
    boolean executeByWebView(Activity activity, TaskContent content, String taskType) {
        return TaskActuatorManager.getInstance().executeByWebView(activity, task, content, taskType);
    }

    public Task getTask() {
        if (task == null) {
            if (DebugLog.isDebug()) {
                DebugLog.log("TaskActuator task is null");
            }
        }
        return task;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    /**
     * check the task when resume
     */
    public void checkTask(Context context) {

    }

    boolean checkHighVersion() {
        // True on API levels above 23 (M); the check methods then return without doing anything.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.M;
    }

    /**
     * checkTargetApp
     */
    void checkTargetApp(Context context) {
        // Acts only on a time-limited task. It completes the task when the target package is
        // installed and TaskUtils does not report the task as already checked.
        if (context == null || !TaskUtils.isTimeLimited(task))
            return;
        if (TaskUtils.isPkgInstalled(context, TaskUtils.getTargetPkg(task))) {
            if (!TaskUtils.isCheckedTask(task)) {
                TaskManager.getInstance().completeTask(getTask());
            }
        }
    }

    /**
     * checkBrowserPkg
     */
    private boolean checkBrowserPkg(Context context, Task task) {
        if (task == null) return false;
        String browserPkgName = task.getOpenBrowserPkg();
        if (DebugLog.isDebug()) {
            DebugLog.log("check browser pkgName:" + browserPkgName);
        }
        // Returns true whenever the recorded browser package is installed, even for a task already
        // checked, so commonCheck then skips the target-app check.
        if (TaskUtils.isPkgInstalled(context, browserPkgName)) {
            if (!TaskUtils.isCheckedTask(task)) {
                TaskManager.getInstance().completeTask(task);
            }
            return true;
        }
        return false;
    }


    void commonCheck(Context context) {
        if (task != null) {
            if (checkHighVersion()) {
                return;
            }
            // The browser check comes first, and the target app is checked only when no recorded
            // browser package is installed.
            if (!checkBrowserPkg(context, task)) {
                checkTargetApp(context);
            }
        }
    }
}
