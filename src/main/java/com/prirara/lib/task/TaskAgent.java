/*
 * Static entry point for the task library. Display requests (popup, list, banner, native,
 * interstitial) go to TaskManager, with numeric task ids first mapped to string ids through
 * TaskIdMapper. Availability queries go through TaskDispatcher, and the host's settings are
 * written straight into TaskConfig's static fields. Two lifecycle hooks shape later calls:
 * selfOnResume clears the showing flags that hasBannerTaskData checks and then settles rewards,
 * while onDestroy drops both listeners and resets TaskConfig.lastShowTime. All state here is
 * static and unsynchronized.
 */
package com.prirara.lib.task;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.prirara.lib.log.DebugLog;
import com.prirara.lib.plugin.AppContext;
import com.prirara.lib.plugin.TaskActiveListener;
import com.prirara.lib.task.data.TaskDataImpl;
import com.prirara.lib.task.data.TaskStatistics;
import com.prirara.lib.task.manager.TaskDispatcher;
import com.prirara.lib.task.manager.TaskIdMapper;
import com.prirara.lib.task.manager.TaskManager;
import com.prirara.lib.task.presenter.TaskCheckPresenter;
import com.prirara.lib.task.presenter.TaskPresenter;
import com.prirara.lib.task.util.TaskConfig;
import com.prirara.lib.task.view.TaskShowMsg;

public class TaskAgent {
    /**
     * Flips on every initData call, so initTasks runs only on calls made while it is false: the
     * first, third, fifth and so on.
     */
    private static boolean isInit = false;
    /**
     * Set when a "home" interstitial is requested and consumed by the next hasBannerTaskData call,
     * which then returns false once.
     */
    private static boolean showHomeInter = false;
    /**
     * Public static listeners that the caller assigns directly; onDestroy sets both back to null.
     */
    public static RewardsListener rewardsListener;
    public static TaskActiveListener taskActiveListener;

    /**
     * init task data; a repeated call only resets the init flag
     */
    public static void initData(Context activity) {
        if (!isInit) {
            isInit = true;
            // Tasks load only when the flag goes from false to true, so a call made after a reset
            // loads them again.
            TaskPresenter.getInstance().initTasks();
        } else {
            isInit = false;
        }
    }

    /**
     * check task data
     */
    public static boolean hasData(int taskId, boolean isBannerRequest, String locationType) {
        // The result is whatever TaskDispatcher.hasTask decides for this id, banner flag and
        // location; the sdk_* helpers below pass the task type looked up for their location as the
        // taskId.
        return TaskDispatcher.getInstance().hasTask(taskId, isBannerRequest, locationType);
    }

    /**
     * show the task in a popup window
     */
    public static void showTaskByDialog(Activity activity, int taskId, String taskType) {
        // The applyId "popwindow" is used when the caller gives none.
        showTaskByDialog(activity, taskId, taskType, "popwindow");
    }

    /**
     * show the task in a popup window
     */
    public static void showTaskByDialog(Activity activity, int taskId, String taskType, String applyId) {
        // The int id the caller knows becomes the library's string id before TaskManager sees it;
        // showTaskList uses the same mapping.
        String adid = TaskIdMapper.getInstance().getTaskId(taskId);
        TaskManager.getInstance().showPopWindow(activity, adid, taskType, applyId, null);
    }

    /**
     * show the task list
     */
    public static void showTaskList(Activity activity, int taskId, String taskType) {
        String adid = TaskIdMapper.getInstance().getTaskId(taskId);
        TaskManager.getInstance().showTaskList(activity, adid, taskType);
    }

    /**
     * show the task banner ad
     */
    public static View getTaskBannerView(int adType, TaskViewListener viewListener) {
        // Banner, native and interstitial views are built against whatever activity
        // AppContext.activity holds at the moment of the call, not one passed by the caller.
        Activity activity = AppContext.activity;
       return TaskManager.getInstance().showBanner(activity, adType,viewListener);
    }

    /**
     * show the task native ad
     */
    public static View getTaskNativeView(TaskViewListener viewListener) {
        Activity activity = AppContext.activity;
      return  TaskManager.getInstance().showNative(activity, viewListener);
    }

    public static void showTaskInterstitialView(String applyId, TaskViewListener viewListener) {
        Activity activity = AppContext.activity;
        // Only the exact applyId "home" sets the flag, which makes the next hasBannerTaskData call
        // return false.
        if ("home".equals(applyId)) {
            showHomeInter = true;
        }
        TaskManager.getInstance().showInterstitial(activity, applyId, viewListener);
    }

    /**
     * whether a banner task can be shown now
     */
    public static boolean hasBannerTaskData() {
        // Checks run in order and the first true one returns false; only when no native, detail,
        // home interstitial, banner-rule or task-list display is flagged does it ask hasData for
        // "sdk_banner". Of these flags, only showHomeInter is cleared here.
        if (TaskConfig.isShowingNative) {
            if (DebugLog.isDebug()) {
                DebugLog.log("showing native");
            }
        } else if (TaskConfig.isShowingDetail) {
            if (DebugLog.isDebug()) {
                DebugLog.log("showIngDetailIng");
            }
        } else if (showHomeInter) {
            // Clearing makes the home gate one-shot: after showTaskInterstitialView("home", l),
            // the first call returns false and a second call falls through to the later checks.
            showHomeInter = false;
            if (DebugLog.isDebug()) {
                DebugLog.log("showing home interstitial");
            }
        } else if (TaskConfig.isShowingBannerRule) {
            if (DebugLog.isDebug()) {
                DebugLog.log("showing showBannerRule");
            }
        } else if (TaskConfig.isExecutingBannerRule) {
            if (DebugLog.isDebug()) {
                DebugLog.log("executeIng showBannerRule");
            }
        } else if (TaskConfig.isShowingTaskList) {
            if (DebugLog.isDebug()) {
                DebugLog.log("showTaskListIng");
            }
        } else {
            return hasData(TaskDataImpl.getInstance().getTaskTypeByLocation("sdk_banner"),
                    false, "sdk_banner");

        }
        return false;
    }

    /**
     * Native and interstitial checks skip the showing-state gates used for banners and go straight
     * to hasData with their own location strings.
     */
    public static boolean hasNativeTaskData() {
        return hasData(TaskDataImpl.getInstance().getTaskTypeByLocation("sdk_native"),
                false, "sdk_native");
    }

    public static boolean hasInterstitialTaskData() {
        return hasData(TaskDataImpl.getInstance().getTaskTypeByLocation("sdk_inter"),
                false, "sdk_inter");
    }

    public static void statisticalWindowEvent(String key) {
        TaskStatistics.getInstance().reportEvent(key);
    }

    /**
     * Set the unit of coins
     *
     * @param coinUnit like dollar, euro, coin, diamond etc.
     */
    public static void setCoinUnit(String coinUnit) {
        // These setters write TaskConfig with no checks, so a null unit or a zero rate is stored
        // exactly as given and seen by every later reader.
        TaskConfig.coinUnit = coinUnit;
    }

    /**
     * Set the coin currency rate
     */
    public static void setCoinCurrency(float coinCurrency) {
        TaskConfig.coinCurrency = coinCurrency;
    }

    /**
     * offer task does not show coins
     */
    public static void setOfferNotShowCoins() {
        TaskConfig.offerShowCoins = false;
    }

    public static void setRewardsIcon(String rewardsIcon) {
        TaskConfig.rewardsIcon = rewardsIcon;
    }

    public static void setRewardsCount(int rewardsCount) {
        TaskConfig.rewardsCount = rewardsCount;
    }

    /**
     * enable or disable the remind dialog
     */
    public static void isOpenRemindDialog(boolean isOpen) {
        TaskConfig.remindDialogOpen = isOpen;
    }

    /**
     * set the rewards
     */
    public static void setRewards(String source,String type,String unit,int amount,float rate) {
        // All five values go unchanged to TaskDispatcher.addReward, which decides how repeated
        // sources are handled.
        TaskDispatcher.getInstance().addReward(source,type,unit,amount,rate);
    }

    /**
     * set the head of the task list
     */
    public static void setTaskListHead(String title, String color, String icon) {
        TaskDispatcher.getInstance().setHeaderStyle(title, color, icon);
    }

    public static void setTaskFinished(String taskId, boolean direct) {
        if (DebugLog.isDebug()) {
            DebugLog.log("complete task:" + taskId);
        }
        // The string task id and the direct flag are passed unchanged to handleAppTask.
        TaskDispatcher.getInstance().handleAppTask(taskId, direct);
    }

    public static void selfOnResume(Activity activity) {
        if (DebugLog.isDebug()) {
            DebugLog.log("Task_PeiQiPig selfOnResume");
        }
        // Clearing these four TaskConfig flags reopens the banner gate in hasBannerTaskData;
        // isShowingNative and showHomeInter are left as they are. Popups are then dismissed,
        // arrived tasks are checked and rewards are settled against the resumed activity, in that
        // order.
        TaskShowMsg.showRewardsTask = null;

        TaskConfig.isExecutingBannerRule = false;
        TaskConfig.isShowingDetail = false;
        TaskConfig.isShowingBannerRule = false;
        TaskConfig.isShowingTaskList = false;
        TaskManager.getInstance().dismissPopup();
        TaskCheckPresenter.getInstance().handleArrivedTask(false);
        TaskManager.getInstance().settleRewards(activity, false);
    }

    public static void onDestroy(Context activity) {
        DebugLog.log("task onDestroy");
        if (taskActiveListener != null) {
            taskActiveListener = null;
        }
        if (rewardsListener != null) {
            rewardsListener = null;
        }
        // Only the listeners and lastShowTime are reset; isInit keeps its value, so the next
        // initData call follows the toggle and does not always load tasks.
        TaskConfig.lastShowTime = 0;
    }
}
