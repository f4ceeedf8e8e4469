/*
 * Carries out a task's action from an Activity. It can handle a click on the task's rule or detail
 * view, launch an external app by package and URI or by its launcher component, open the first
 * installed browser from a list, or open the in-app TaskBrowser web view. The browser and web view
 * paths mark the task executed with TaskDataImpl.executeTask and record it with ActuatorPresenter,
 * and the web view path also reports to TaskStatistics. It coordinates with views mostly through
 * static TaskConfig flags such as isBannerTaskShowing, isDetailShowing, isListShowing,
 * isInterPopShowing and isNativeShowing, which it sets and other code reads.
 */
package com.prirara.lib.task.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.prirara.lib.log.DebugLog;
import com.prirara.lib.plugin.AppHelper;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.bean.TaskBranch;
import com.prirara.lib.task.bean.TaskContent;
import com.prirara.lib.task.data.TaskCache;
import com.prirara.lib.task.data.TaskDataImpl;
import com.prirara.lib.task.data.TaskStatistics;
import com.prirara.lib.task.presenter.ActuatorPresenter;
import com.prirara.lib.task.util.TaskConfig;
import com.prirara.lib.task.util.TaskState;
import com.prirara.lib.task.util.TaskUtils;
import com.prirara.lib.task.view.TaskBrowser;
import com.prirara.lib.task.view.WebActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 任务执行器管理者（APP, H5, WebView）
 */
public class TaskActuatorManager {
    private static final TaskActuatorManager INSTANCE = new TaskActuatorManager();
    /**
     * Prefix for the debug messages of the two app-launch methods.
     */
    private final String tag = "TaskActuatorManager";

    private TaskActuatorManager() {

    }

    public static TaskActuatorManager getInstance() {
        return INSTANCE;
    }

    /**
     * 描述：处理点击互动
     */
    public boolean handleTaskClick(Activity activity, Task task, TaskBranch taskBranch, TaskDataImpl taskDataImpl) {
        // The rule view is checked before the detail view, and true is returned only when a list,
        // pop window or detail page was handled.
        boolean isHandledClick = false;
        if (activity == null) {
            return false;
        }
        if (taskBranch.isShowRule()) { //首先判断规则视图
            String locationType = task.getShowLocationType();
            // "list" goes to openTaskList and "sdk_banner" to the pop window; any other location
            // type leaves the click unhandled.
            if ("list".equals(locationType)) {
                isHandledClick = openTaskList(activity, task, taskBranch, taskDataImpl);
            } else if ("sdk_banner".equals(locationType)) {
                // The flag is consumed here, so a click that came from the pop window returns
                // false and the next click shows it again.
                if (task.isBannerPopWindow()) {
                    //从popwindow行为，不拉起popwindow
                    task.setBannerPopWindow(false);
                } else {
                    TaskConfig.isBannerTaskShowing = true;
                    TaskContent taskContent = task.getTaskContent();
                    TaskManager.getInstance().showPopWindow(activity, taskContent.getTaskType(), task.getEnterType(), locationType, task);
                    isHandledClick = true;
                }
            }
        } else if (taskBranch.isShowDetail()) { //详情视图
            // The task is saved only when detail copy is configured, but the detail page is shown
            // either way.
            if (!TextUtils.isEmpty(taskBranch.getDetailCopy())) { //有任务详情配置
                TaskDataImpl.getInstance().updateTask(task);
            }
            showTaskDetail(activity, task, taskBranch);
            isHandledClick = true;
        }
        return isHandledClick;
    }

    /**
     * 描述：打开任务列表
     */
    private boolean openTaskList(Activity activity, Task task, TaskBranch taskBranch, TaskDataImpl taskDataImpl) { //任务的子任务配置为判断是否由App判断
        // Handled only when the branch defers verification to the app and the task's target id
        // equals this app's own package name; otherwise nothing changes and false is returned.
        boolean isHandledClick = false;
        //是否由App判断
        boolean isVerifyByApp = taskBranch.isVerificationByApp();
        if (isVerifyByApp) { //由App判断
            TaskContent taskContent = task.getTaskContent();
            String targetId = taskContent.getTargetId();
            String packageName = AppHelper.context.getPackageName();
            if (!TextUtils.isEmpty(targetId) && targetId.equals(packageName)) {
                if (activity != null && activity instanceof WebActivity) {
                    WebActivity webActivity = (WebActivity) activity;
                    webActivity.showTaskList();
                }
                // The task becomes RUNNING and is saved even when the activity is not a
                // WebActivity and no list was shown.
                task.setTaskState(TaskState.RUNNING);
                taskDataImpl.updateTask(task);
                isHandledClick = true;
            }
        }
        return isHandledClick;
    }

    /**
     * 描述：打开任务详情页
     */
    private void showTaskDetail(Activity activity, Task task, TaskBranch taskBranch) {
        if (activity == null || task == null || taskBranch == null) {
            return;
        }
        // The location type is cached under "detailLocationTypeKey" so the detail page can read
        // it.
        TaskConfig.isDetailShowing = true;
        String locationType = task.getShowLocationType();
        //存起来，供detail使用
        TaskCache.getInstance().putString("detailLocationTypeKey", locationType);
        // Inside a WebActivity the detail page is shown in place with the task and branch;
        // otherwise a new WebActivity gets only the taskDetailKey flag and the location type as
        // extras.
        if (activity instanceof WebActivity) {
            WebActivity webActivity = (WebActivity) activity;
            webActivity.showDetailPage(task, taskBranch);
        } else {
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("taskDetailKey", true);
            // isFromOutsideDetail is cleared before the detail activity starts, and a failed start
            // is only printed.
            TaskConfig.isFromOutsideDetail = false;
            intent.putExtra("locationTypeKey", locationType);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 描述：根据app的包名启动app
     *
     * @param activity       activity
     * @param task           执行的任务
     * @param uri            跳转的uri
     * @param openPkg        打开的包名
     * @param executeTaskType 任务类型
     * @return 是否启动成功
     */
    public Boolean executeByPackageUri(Activity activity, Task task, Uri uri, String openPkg, String executeTaskType) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug(tag + " executeAppByPkgUri taskId:" + task.getId() + " pkg:" + openPkg + " uri:" + uri + " taskType:" + executeTaskType);
        }
        // An ACTION_VIEW intent limited to one package, started with FLAG_ACTIVITY_NEW_TASK; only
        // ActivityNotFoundException maps to false.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(openPkg);
        addReferrer(intent, task, executeTaskType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException ex) {
            return false;
        }
    }

    /**
     * 描述：给intent设置referrer
     */
    private void addReferrer(Intent intent, Task task, String executeTaskType) {
        // A referrer is added only for the "follow" task type when the task asks for it. API 22
        // and above use EXTRA_REFERRER_NAME, API 17 to 21 use the literal key, and older versions
        // get nothing.
        boolean setReferrer = "follow".equals(executeTaskType) && task.isSetReferrer();
        if (!setReferrer) {
            return;
        }
        String referrerSource = task.getReferrer();
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            intent.putExtra(Intent.EXTRA_REFERRER_NAME, referrerSource);
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            intent.putExtra("android.intent.extra.REFERRER", referrerSource);
        }
    }

    /**
     * 启动app
     *
     * @param activity       activity
     * @param task           执行的任务
     * @param uri            跳转的uri
     * @param pkg            打开的包名
     * @param executeTaskType 任务类型
     * @return 是否启动成功
     */
    public boolean executeByComponentName(Activity activity, Task task, Uri uri, String pkg, String executeTaskType) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug(tag + " executeAppByComponentName taskId:" + task.getId() + " pkg:" + pkg + " uri:" + uri + " taskType:" + executeTaskType);
        }
        if (activity == null) {
            return false;
        }
        PackageManager packageManager = activity.getPackageManager();
        if (packageManager == null) {
            return false;
        }
        // getPackageInfo confirms the package is installed, and NameNotFoundException is logged
        // and turned into false.
        PackageInfo packageinfo = null;
        try {
            packageinfo = packageManager.getPackageInfo(pkg, 0);
            if (packageinfo == null) {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.error(e);
            return false;
        }
        // Finds the package's launcher activities so the VIEW intent below can be aimed at one of
        // them by component name.
        Intent intent_gen = new Intent("android.intent.action.MAIN", null);
        intent_gen.addCategory("android.intent.category.LAUNCHER");
        intent_gen.setPackage(packageinfo.packageName);
        List<ResolveInfo> app = packageManager.queryIntentActivities(intent_gen, 0);
        if (app == null || app.size() == 0) {
            return false;
        }
        // Only the first non-null entry is tried: a start returns true, and a failure is logged
        // and breaks out, so later entries are never attempted.
        for (ResolveInfo ranInfo : app) {
            if (ranInfo == null) {
                continue;
            }
            ActivityInfo actInfo = ranInfo.activityInfo;
            String packageName = actInfo.packageName;
            String className = actInfo.name;
            Intent intent_launch = new Intent(Intent.ACTION_VIEW, uri);
            intent_launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // This referrer check uses the task content's type, not the executeTaskType argument.
            addReferrer(intent_launch, task, task.getTaskContent().getTaskType());
            ComponentName cop = new ComponentName(packageName, className);
            intent_launch.setComponent(cop);
            try {
                activity.startActivity(intent_launch);
                return true;
            } catch (ActivityNotFoundException ex) {
                DebugLog.error(ex);
            }
            break;
        }
        return false;
    }

    /**
     * 描述：用第一个可用的浏览器打开
     */
    public boolean openBrowserByName(Activity activity, Task task, Uri uri, String browserNames, String executeTaskType) {
        // Names are tried in split order, and the first one TaskUtils.isAppInstalled accepts is
        // used; if none qualifies, false is returned and nothing is recorded.
        boolean isOpenBrowser = false;
        ArrayList<String> browserList = TaskUtils.splitNames(browserNames);
        if (browserList != null && browserList.size() > 0) {
            String browserName = null;
            for (String browser : browserList) {
                if (TaskUtils.isAppInstalled(browser)) {
                    browserName = browser;
                    break;
                }
            }
            //没有可用的浏览器
            if (browserName == null) {
                return isOpenBrowser;
            }
            if (DebugLog.isEnabled()) {
                DebugLog.debug("open browser,browserName:" + browserName);
            }
            isOpenBrowser = executeByPackageUri(activity, task, uri, browserName, executeTaskType);
            // The chosen package is stored, and the task is marked executed and recorded whatever
            // executeByPackageUri returned.
            task.setOpenBrowserPkg(browserName);
            //标记任务已执行
            TaskDataImpl.getInstance().executeTask(task);
            ActuatorPresenter.getInstance().recordExecution(task, task.getShowLocationType());
        }
        return isOpenBrowser;
    }

    /**
     * 描述：启动webview
     */
    public boolean executeByWebView(Activity activity, Task task, TaskContent taskContent, String executeTaskType) {
        // Besides the null checks, the content must be flagged to run by web view, or nothing
        // starts.
        if (activity == null || task == null || taskContent == null || AppHelper.context == null || !taskContent.isRunByWebView()) {
            return false;
        }
        String webUrl = taskContent.getWebUrl();
        webUrl = TaskUtils.buildWebUrl(activity, taskContent, webUrl, false);
        boolean isOpenWebView = false;
        if (DebugLog.isEnabled()) {
            DebugLog.debug("TaskActuatorManager executeByWebView：taskId:" + task.getId() + " taskType:" + executeTaskType + " link:" + webUrl);
        }
        // TaskBrowser receives the built URL and the location type as its only extras.
        Intent intent = new Intent(activity, TaskBrowser.class);
        intent.putExtra("webUrlKey", webUrl);
        intent.putExtra("locationTypeKey", task.getShowLocationType());
        try {
            activity.startActivity(intent);
            isOpenWebView = true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // A NullPointerException during the start is caught too, and leaves isOpenWebView
            // false.
            e.printStackTrace();
        }
        // Reporting and execution happen only after a successful start, with this app's own
        // package recorded as the opened browser.
        if (isOpenWebView) { //上报统计
            task.setOpenBrowserPkg(AppHelper.context.getPackageName());
            TaskStatistics.getInstance().reportWebViewOpen(task);
            //执行任务
            TaskDataImpl.getInstance().executeTask(task);
            ActuatorPresenter.getInstance().recordExecution(task, task.getShowLocationType());
        }
        return isOpenWebView;
    }

    /**
     * 描述：更新任务展示相关flag
     */
    public void updateShowFlags(Task task, boolean isOpenApp) {
        // Flags are set only when isOpenApp is false. "sdk_inter" and "popwindow" share
        // isInterPopShowing, and "sdk_banner" also clears bannerView and remembers the task id.
        // Unlisted location types change nothing.
        if (task == null) {
            return;
        }
        String locationType = task.getShowLocationType();
        switch (locationType) {
            case "list":
                if (!isOpenApp) {
                    TaskConfig.isListShowing = true;
                }
                break;
            case "sdk_inter":
            case "popwindow":
                if (!isOpenApp) {
                    TaskConfig.isInterPopShowing = true;
                }
                break;
            case "sdk_banner":
                if (!isOpenApp) {
                    //准备打开
                    TaskConfig.bannerView = null;
                    TaskConfig.isInterPopShowing = true;
                    TaskConfig.bannerTaskId = task.getId();
                }
                break;
            case "sdk_native":
                if (!isOpenApp) {
                    TaskConfig.isNativeShowing = true;
                }
                break;
        }
    }
}
