/*
 * Runs a "read" task: it opens the content uri inside the target package and falls back to a named
 * browser and then to the system browser. executeTask defers to TaskActuator first, and checkTask
 * uses the shared commonCheck.
 */
package com.prirara.lib.task.actuator;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.net.Uri;

import com.prirara.lib.log.DebugLog;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.bean.TaskContent;
import com.prirara.lib.task.data.TaskStatistics;
import com.prirara.lib.task.util.TaskUtils;

import java.io.Serializable;

public class ReadTaskActuator extends TaskActuator implements Serializable {
    @Override
    public boolean executeTask(Activity activity, boolean showTask) {
        // A handled click or an already complete task ends here with true, and nothing opens.
        if (super.executeTask(activity, showTask)) {
            return true;
        }
        Task task = getTask();
        if (task == null) return false;
        TaskContent mTaskContent = task.getTaskContent();
        if (mTaskContent == null || activity == null) return false;
        if (DebugLog.isDebug()) {
            DebugLog.log(TAG + " read executeTask, taskId:" + task.getId() + " taskType:" + mTaskContent.getTaskType());
        }
        executeReadTask(activity, task, mTaskContent, "read");
        return false;
    }

    /**
     * 阅读任务
     */
    private void executeReadTask(Activity activity, Task task, TaskContent mTaskContent, String taskType) {
        if (tryReadUri(activity,  mTaskContent, taskType)) {
            // Only an app open counts as recordOpenUri; the browser paths record inside
            // TaskActuator.
            TaskStatistics.getInstance().recordOpenUri(task);
        } else if (!executeByBrowser(activity, mTaskContent, taskType)) {
            executeBySystemBrowser(activity, mTaskContent, taskType);
        }
    }

    /*
     * open the reading app through its uri
     */
    private boolean tryReadUri(Activity activity, TaskContent mTaskContent, String taskType) {
        boolean isOk = false;
        // Unlike follow tasks, no target feature is needed: a valid package alone triggers the uri
        // attempt.
        String targetPkgName = mTaskContent.getTargetPkgName();
        if (!TaskUtils.isValid(targetPkgName)) {
            return isOk;
        }

        Uri uri = null;
        String url = TaskUtils.buildUrl(activity, mTaskContent, mTaskContent.getUri(), false);
        try {
            uri = Uri.parse(url);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
        // True only when the uri parses and the reading app opens; otherwise the browser
        // fallback runs.
        if (uri != null) {
            isOk = executeAppByPkgUri(activity, uri, targetPkgName, taskType);
        }
        return isOk;
    }

    @Override
    public void checkTask(Context context) {
        super.checkTask(context);
        // Completes the task on resume once the recorded browser or the target app is found
        // installed, on API 23 and below.
        commonCheck(context);
    }
}
