/*
 * Singleton that shows reward feedback over an activity. showRewardsMsg reads the pending task in
 * showRewardsTask, turns its branch reward into text and posts a TaskRewardsMsgDialog that closes
 * itself after three seconds. showCopySuccessMsg posts a centered long toast. Both post through
 * AppContext.mainHandler and show nothing when that handler is null.
 */
package com.prirara.lib.task.view;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import com.prirara.lib.log.DebugLog;
import com.prirara.lib.plugin.AppContext;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.bean.TaskBranch;
import com.prirara.lib.task.util.TaskConfig;
import com.prirara.lib.task.util.TaskUtils;

public class TaskShowMsg {

    private final static String TAG = "TaskShowMsg";

    private static final TaskShowMsg taskShowMsg = new TaskShowMsg();

    /**
     * Holds the task whose reward has not been announced yet. showRewardsMsg clears it once a
     * dialog is requested, so one reward is shown at most once.
     */
    public static Task showRewardsTask = null;

    private TaskShowMsg(){ }

    public static TaskShowMsg getInstance(){
        return taskShowMsg;
    }

    public void showCopySuccessMsg(final Activity activity, final String msg){
        if (AppContext.mainHandler != null) {
            AppContext.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast toast=Toast.makeText(activity, msg, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    if (DebugLog.isEnabled()) {
                        DebugLog.print("TaskShowMsg show rewards msg dialog");
                    }
                }
            });
        }
    }

    public void showRewardsMsg(final Activity activity) {

        TaskBranch taskBranch = TaskUtils.findBranch(showRewardsTask);
        // Nothing happens when no branch is found for the task or rewards are disabled; the task
        // then stays pending for a later call.
        if (taskBranch!=null && TaskConfig.rewardsEnabled) {

            String currencyName = taskBranch.getRewardsName();
            int currencyAmount = TaskUtils.rewardsAmount(showRewardsTask, taskBranch);
            if (currencyAmount > 0) {
                // With amount 50 and name "gold" this gives " 50 gold", where the leading space
                // separates the amount from the dialog's prefix.
                String msg = " " + currencyAmount + " " + currencyName;
                if (DebugLog.isEnabled()) {
                    DebugLog.print(" remind rewards msg dialog:" + msg + " taskId:" + showRewardsTask.getId());
                }
                showRewardsDialog(activity,  msg);
                // Cleared even when mainHandler is null and the dialog was never posted.
                showRewardsTask = null;
            }
        }
    }

    private void showRewardsDialog(final Activity activity, final String msg){
        if (AppContext.mainHandler != null) {
            AppContext.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    TaskRewardsMsgDialog rewardsDialog = new TaskRewardsMsgDialog(activity, android.R.style.Theme_Translucent, msg);
                    rewardsDialog.show();
                    if (AppContext.mainHandler != null) {
                        // A second post schedules the automatic dismiss 3000 ms after the dialog
                        // is shown.
                        AppContext.mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rewardsDialog.dismiss();
                            }
                        }, 3000);
                    }

                }
            });


        }
    }


}
