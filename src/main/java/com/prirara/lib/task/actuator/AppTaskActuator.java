/*
 * Runs an "app" task as a fallback chain: it launches the target package, else opens the content
 * uri in the target package, else the app store uri, else a named browser, and finally the system
 * browser. The first success stops the chain. executeTask first defers to TaskActuator and walks
 * this chain only when the base class returns false, meaning the task was started. On resume,
 * checkTask completes the task once its target package is installed, on API 23 and below only.
 */
package com.prirara.lib.task.actuator;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.prirara.lib.log.DebugLog;
import com.prirara.lib.plugin.AppHelper;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.bean.TaskBranch;
import com.prirara.lib.task.bean.TaskContent;
import com.prirara.lib.task.data.TaskStatistics;
import com.prirara.lib.task.util.TaskUtils;
import com.prirara.lib.task.view.WebActivity;

import java.io.Serializable;

public class AppTaskActuator extends TaskActuator implements Serializable {

    @Override
    public boolean executeTask(Activity activity, boolean showTask) {
        // True from the base class means the click was handled there or the task was already
        // complete, so nothing is launched.
        if (super.executeTask(activity, showTask)) {
            return true;
        }
        Task task = getTask();
        if (task == null) return false;
        TaskContent mTaskContent = task.getTaskContent();
        if (mTaskContent == null || activity == null) return false;
        if (DebugLog.isDebug()) {
            DebugLog.log(TAG + " app executeTask, taskId:" + task.getId() + " taskType:" + mTaskContent.getTaskType());
        }
        executeAppTask(activity, task, mTaskContent, "app");
        // Returns false even after a launch, matching the base class, where false means the task
        // was started.
        return false;
    }

    /**
     * app task
     */
    private void executeAppTask(Activity activity, Task task, TaskContent mTaskContent, String taskType) {
        //open targetPkgName
        if (tryTargetPkg(activity, mTaskContent, taskType)) {
            // A direct package launch records recordOpenApp, while the uri and app-store branches
            // both record recordOpenUri; the browser branches record inside TaskActuator.
            TaskStatistics.getInstance().recordOpenApp(task);
        }
        //open pkgName & schemeUri
        else if (tryUri(activity, task, mTaskContent, taskType)) {
            TaskStatistics.getInstance().recordOpenUri(task);

        } else if (tryAppStore(activity, task, mTaskContent, taskType)) {
            TaskStatistics.getInstance().recordOpenUri(task);
        } else if (!executeByBrowser(activity, mTaskContent, taskType)) {
            // The system browser is tried only when executeByBrowser returns false, whether
            // because no named browser opened or because the web url failed to parse.
            executeBySystemBrowser(activity, mTaskContent, taskType);
        }
    }

    private boolean tryTargetPkg(Activity activity, TaskContent mTaskContent, String taskType) {
        String targetPkgName = mTaskContent.getTargetId();
        // The target id is used as a package name; the launch is skipped when isVerifiedApp
        // returns true, a check that may also finish the WebActivity.
        if (TaskUtils.isValid(targetPkgName) && !isVerifiedApp(activity)) {
            // open other app by pkg
            return executeAppByPkg(activity,targetPkgName,taskType);
        }
        return false;
    }

    /**
     * True only when the branch verifies by app, this app's own package equals the task's target
     * package, the task shows at "sdk_native" and the branch shows details. For example, a native
     * task that targets this very app is not launched again.
     */
    private boolean isVerifiedApp(Activity activity) {
        Task task=getTask();
        if (task != null && AppHelper.context != null) {
            TaskBranch branch = TaskUtils.getBranch(task);
            if (branch != null && branch.isVerificationByApp()) {
                String currentPkg = AppHelper.context.getPackageName();
                String targetPkg = TaskUtils.getTargetPkg(getTask());
                if (!TextUtils.isEmpty(currentPkg) && currentPkg.equals(targetPkg)
                        && "sdk_native".equals(task.getShowLocationType()) && branch.isShowDetail()) {
                    try {
                        if (activity != null && activity instanceof WebActivity) {
                            activity.finish();
                        }
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    private boolean tryUri(Activity activity, Task task, TaskContent mTaskContent, String taskType) {
        String targetPkgName = mTaskContent.getTargetPkgName();
        if (TaskUtils.isValid(targetPkgName)) {
            // buildUrl gets false here and true for the app-store uri below.
            String url = TaskUtils.buildUrl(activity, mTaskContent, mTaskContent.getUri(), false);
            Uri uri = null;
            try {
                uri = Uri.parse(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // True only when the uri parses and the launch succeeds; otherwise the chain goes on
            // to the app store.
            if (uri != null) {
                return launchApp(activity, task, uri, targetPkgName, taskType);
            }
        }
        return false;
    }

    private boolean tryAppStore(Activity activity, Task task, TaskContent mTaskContent, String taskType) {
        // The app-store package is the launch target, so the store uri opens in that store app and
        // not in the task's target package.
        String appStorePkg = mTaskContent.getAppStore();
        if (TaskUtils.isValid(appStorePkg)) {
            String url = TaskUtils.buildUrl(activity, mTaskContent, mTaskContent.getAppStoreUri(), true);
            Uri uri = null;
            try {
                uri = Uri.parse(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (uri != null) {
                return launchApp(activity, task, uri, appStorePkg, taskType);
            }
        }
        return false;
    }

    private boolean launchApp(Activity activity, Task task, Uri uri, String targetPkgName, String taskType) {
        String targetFeature = task.getTaskContent().getTargetFeature();
        // With the feature "googleplay_search" the uri is ignored and the package opens from its
        // launcher intent; any other feature, null included, sends the uri to that package.
        if ("googleplay_search".equals(targetFeature)) {
            //open other app by pkg
            return executeAppByPkg(activity, targetPkgName, taskType);
        }
        //open other app by pkg-uri
        else {
            return executeAppByPkgUri(activity, uri, targetPkgName, taskType);
        }
    }

    @Override
    public void checkTask(Context context) {
        super.checkTask(context);
        // Returns early without a task, and on API levels above 23, so the install check runs only
        // on 23 and below.
        if (getTask() == null || checkHighVersion()) {
            return;
        }
        checkTargetApp(context);
    }
}
