/*
 * Runs a "follow" task: it opens the task uri inside the target package and, if that fails, falls
 * back to a named browser and then to the system browser. On resume it uses the shared commonCheck
 * from TaskActuator.
 */
package com.prirara.lib.task.actuator;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.prirara.lib.log.DebugLog;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.bean.TaskContent;
import com.prirara.lib.task.data.TaskStatistics;
import com.prirara.lib.task.util.TaskUtils;

import java.io.Serializable;

public class FollowTaskActuator extends TaskActuator implements Serializable {
    @Override
    public boolean executeTask(Activity activity, boolean showTask) {
        if (DebugLog.isDebug()) {
            DebugLog.log(TAG + " follow executeTask");
        }
        // True from the base class means the click was consumed or the task was already complete,
        // so nothing is opened.
        if (super.executeTask(activity, showTask)) {
            return true;
        }
        Task task = getTask();
        if (task == null) return false;
        TaskContent mTaskContent = task.getTaskContent();
        if (mTaskContent == null || activity == null) return false;
        if (DebugLog.isDebug()) {
            DebugLog.log(TAG + " follow executeTask, taskId:" + task.getId() + " taskType:" + mTaskContent.getTaskType());
        }
        executeFollowTask(activity, task, mTaskContent, "follow");
        // False is returned after the launch attempt as well, as in the other actuators.
        return false;
    }

    private void executeFollowTask(Activity activity, Task task, TaskContent mTaskContent, String taskType) {
        if (tryTargetFeature(activity, mTaskContent, taskType)) {
            // Only a successful app open is recorded here; the browser helpers record their own
            // statistics.
            TaskStatistics.getInstance().recordOpenUri(task);

        } else if (!executeByBrowser(activity, mTaskContent, taskType)) {
            executeBySystemBrowser(activity, mTaskContent, taskType);
        }
    }

    // open app by pkg-uri or component
    private boolean tryTargetFeature(Activity activity, TaskContent mTaskContent, String taskType) {
        boolean result = false;
        String targetPkgName = mTaskContent.getTargetPkgName();
        if (!TaskUtils.isValid(targetPkgName)) {
            return result;
        }
        String targetFeature = mTaskContent.getTargetFeature();
        // With an empty target feature the app attempt is skipped, and the browser fallback runs
        // even when a valid package is set.
        if (!TextUtils.isEmpty(targetFeature)) {
            Uri uri = null;
            String url = TaskUtils.buildUrl(activity, mTaskContent, mTaskContent.getUri(), false);
            try {
                uri = Uri.parse(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (uri != null) {
                // Any feature containing "wechat", for example "wechat_follow", opens through an
                // explicit component; every other feature uses the package-uri route.
                if (targetFeature.contains("wechat")) {
                    result = executeAppByComponentName(activity, uri, targetPkgName, taskType);
                } else {
                    result = executeAppByPkgUri(activity, uri, targetPkgName, taskType);
                }
            }
        }
        return result;
    }


    @Override
    public void checkTask(Context context) {
        super.checkTask(context);
        // Resume check: if the browser package recorded at launch is installed, the task is
        // completed; otherwise the target app is checked. Neither check runs above API 23.
        commonCheck(context);
    }
}
