/*
 * One polling step of the install check. Each run counts the attempt and stops at the limit. When
 * the target package is running it stamps the start time, records the successful open, marks the
 * task as executing, hands it to TaskCheckPresenter, and then resets the poller.
 */
package com.prirara.lib.task.presenter;

import android.text.TextUtils;

import com.prirara.lib.log.DebugLog;
import com.prirara.lib.plugin.AppHelper;
import com.prirara.lib.task.data.TaskDataImpl;
import com.prirara.lib.task.data.TaskStatistics;
import com.prirara.lib.task.util.TaskUtils;

/**
 * Function: 安装检测
 */
class InstallCheckRunnable implements Runnable {

    final InstallCheckPresenter presenter;

    InstallCheckRunnable(InstallCheckPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        // Incremented before the limit test. From a start of 0, runs 1 to 19 check the app and run
        // 20 resets, so with 3 s between rechecks polling lasts about 54 s at most.
        presenter.checkCount++;
        if (DebugLog.isDebug())
            DebugLog.log("check install app is open,check count:" + presenter.checkCount);
        // A cleared target package means the poller was reset, so this run only resets again.
        if (!TextUtils.isEmpty(presenter.targetPackage)) {
            if (presenter.checkCount >= presenter.maxCheckCount) {
                // 停止监控
                presenter.resetInstallCheck();
            } else {
                if (presenter.pendingTask == null) {
                    presenter.resetInstallCheck();
                }
                // 检测打开状态
                boolean isInstalled = TaskUtils.isAppRunning(AppHelper.context, presenter.targetPackage);
                if (isInstalled) {
                    presenter.pendingTask.setStartTaskTime(System.currentTimeMillis());
                    TaskDataImpl.getInstance().updateTask(presenter.pendingTask);
                    // App 打开成功
                    TaskStatistics.getInstance().recordOpenSuccess(presenter.pendingTask);
                    // 完成任务事件 checkTask
                    TaskDataImpl.getInstance().executeTask(presenter.pendingTask);
                    TaskCheckPresenter.getInstance().checkAndStartTask(presenter.pendingTask);
                    // 重置数据及定时器
                    presenter.resetInstallCheck();
                } else {
                    // 继续检查
                    boolean isAppInstalled = presenter.isTargetInstalled(AppHelper.context, presenter.pendingTask);
                    // The next check is posted only while the target or app store package is
                    // running. If neither is, no further check is queued and the fields stay set
                    // until a reset.
                    if (isAppInstalled)
                        presenter.handler.postDelayed(presenter.checkRunnable, 3 * 1000L);
                }
            }
        } else {
            // 重置
            presenter.resetInstallCheck();
        }
    }

}
