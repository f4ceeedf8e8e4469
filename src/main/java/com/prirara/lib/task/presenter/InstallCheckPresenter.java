/*
 * Singleton that decides how completion is tracked after a task launches an app. With no
 * experience time the task completes at once. On Android 7.0 and newer, tracking is left to the
 * actuator's return check. On older versions it polls with InstallCheckRunnable. The polling state
 * (count, package, pending task) lives in package-private fields that the runnable reads and
 * writes directly, and resetInstallCheck returns that state to idle.
 */
package com.prirara.lib.task.presenter;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.prirara.lib.log.DebugLog;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.bean.TaskBranch;
import com.prirara.lib.task.bean.TaskContent;
import com.prirara.lib.task.data.TaskDataImpl;
import com.prirara.lib.task.data.TaskStatistics;
import com.prirara.lib.task.manager.TaskManager;
import com.prirara.lib.task.util.TaskUtils;

/**
 * Function: 安装App 检测是否打开成功
 */
public class InstallCheckPresenter {

    /**
     * Run limit for polling; InstallCheckRunnable steps the count against it.
     */
    final int maxCheckCount = 20;

    private static final InstallCheckPresenter instance = new InstallCheckPresenter();

    /**
     * Starting at the limit marks the poller as idle. startInstallCheck sets it to 0 to begin
     * polling.
     */
    int checkCount = maxCheckCount;
    String targetPackage;
    Task pendingTask;

    /**
     * Takes the Looper of the thread that first loads this class, so that thread must have one,
     * and every check runs on it.
     */
    final Handler handler = new Handler();
    final Runnable checkRunnable = new InstallCheckRunnable(this);

    private InstallCheckPresenter() {
    }

    public static InstallCheckPresenter getInstance() {
        return instance;
    }

    // 开启安装检测
    public void startInstallCheck(Task task, String packageName) {
        // App打开统计
        TaskStatistics.getInstance().recordOpenStart(task);

        TaskBranch branch = TaskUtils.getTaskBranch(task);
        if (branch != null) {
            long experienceTime = branch.getExperienceTime();
            if (DebugLog.isDebug())
                DebugLog.log("experience time:" + experienceTime);
            // An experience time of zero or less needs no waiting. Limited tasks are not completed
            // here.
            if (experienceTime <= 0) {
                // 无体验时间
                if (!TaskUtils.isLimitTask(task)) {
                    // 完成任务
                    TaskManager.getInstance().completeTask(task);
                }
            } else {
                // android 7.0 及以上返回时检测体验时间
                int sdkInt = Build.VERSION.SDK_INT;
                // SDK_INT above M (API 23) means API 24, Android 7.0, or newer. The start time is
                // stored on the task so the later elapsed-time check can measure from it.
                if (sdkInt > Build.VERSION_CODES.M) {
                    if (DebugLog.isDebug())
                        DebugLog.log("version is 7.0, come back to check experience :" + experienceTime);
                    task.setStatisticRunning(false);
                    task.setStartTaskTime(System.currentTimeMillis());
                    // 缓存并执行任务
                    TaskDataImpl.getInstance().updateTask(task);
                    TaskDataImpl.getInstance().executeTask(task);
                    // 执行任务完成检测
                    ActuatorPresenter.getInstance().checkTask(task, task.getShowLocationType());
                } else {
                    // 启动检测
                    checkCount = 0;
                    // The task and package are stored for the runnable, and the first check is
                    // posted with no delay.
                    pendingTask = task;
                    targetPackage = packageName;
                    // 完成第一阶段
                    TaskDataImpl.getInstance().executeTask(task);
                    // 开始计时
                    handler.postDelayed(checkRunnable, 0L);
                }
            }
        }

    }

    /**
     * True when either the task's target package or its app store package is reported running. The
     * poller reschedules only while this holds.
     */
    boolean isTargetInstalled(Context context, Task pendingTask) {
        TaskContent taskContent = pendingTask.getTaskContent();
        String targetPkgName = taskContent.getTargetPkgName();
        boolean isTargetInstalled = TaskUtils.isAppRunning(context, targetPkgName);
        if (isTargetInstalled) {
            return true;
        }
        String appStore = taskContent.getAppStore();
        isTargetInstalled = TaskUtils.isAppRunning(context, appStore);
        return isTargetInstalled;
    }

    // 重置
    final void resetInstallCheck() {
        checkCount = maxCheckCount;
        if (pendingTask != null) {
            pendingTask = null;
        }
        if (!TextUtils.isEmpty(targetPackage)) {
            targetPackage = null;
        }
        // Removing callbacks drops any queued check, so a reset called from outside the runnable
        // also stops polling.
        handler.removeCallbacks(checkRunnable);
    }

}
