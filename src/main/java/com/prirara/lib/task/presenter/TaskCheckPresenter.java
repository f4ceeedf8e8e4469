/*
 * Singleton that times an experience task and judges whether it is complete. checkAndStartTask
 * marks the task as executing in TaskDataImpl and posts a timer for its experience time. When the
 * timer fires, onExperienceArrived asks the task's actuator to check it. handleArrivedTask then
 * takes the executing task, swaps in the actuator's cached copy with the start time carried over,
 * tests the elapsed seconds and completes the task. The executing task held in TaskDataImpl is the
 * shared state, and takePendingTask and cancelPending clear it.
 */
package com.prirara.lib.task.presenter;

import android.os.Handler;

import com.prirara.lib.log.DebugLog;
import com.prirara.lib.plugin.AppHelper;
import com.prirara.lib.task.actuator.TaskActuator;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.bean.TaskBranch;
import com.prirara.lib.task.bean.TaskContent;
import com.prirara.lib.task.data.TaskDataImpl;
import com.prirara.lib.task.manager.TaskManager;
import com.prirara.lib.task.util.TaskState;
import com.prirara.lib.task.util.TaskUtils;

/**
 * Function: 任务点击完成处理:
 * 体验任务开启定时器 体验时间到校验完成状态
 */
public class TaskCheckPresenter {

    private static final TaskCheckPresenter instance = new TaskCheckPresenter();

    /**
     * Bound to the Looper of the thread that first loads this class; the timer fires on that
     * thread.
     */
    private final Handler handler = new Handler();
    private final Runnable arrivalRunnable = new TaskArrivalRunnable(this);

    private TaskCheckPresenter() {
    }

    public static TaskCheckPresenter getInstance() {
        return instance;
    }

    // 检查任务完成状态
    public void checkAndStartTask(Task task) {
        // App tasks go on only when they are return-monitored and not limited. Other task types
        // skip this filter.
        if (TaskUtils.isAppTask(task)) {
            if (!TaskUtils.isReturnMonitorTask(task) || TaskUtils.isLimitTask(task)) {
                return;
            }
        }

        TaskBranch branch = TaskUtils.getTaskBranch(task);
        if (branch != null) {
            long experienceTime = branch.getExperienceTime();
            if (experienceTime <= 0) {
                // 完成任务
                TaskManager.getInstance().completeTask(task);
            } else {
                // 标记任务状态
                if (DebugLog.isDebug()) {
                    DebugLog.log("mark execute task time, experience:" + experienceTime);
                }
                TaskDataImpl.getInstance().executeTask(task);
                // 开始定时器
                handler.postDelayed(arrivalRunnable, experienceTime * 1000);
            }
        }
    }

    // 校验任务完成(体验时间)
    public void handleArrivedTask(boolean completed) {
        // cancelPending runs in the finally block, so the timer and the executing task are cleared
        // on every path, including early returns and a caught NullPointerException.
        try {
            Task pendingTask = takePendingTask();
            if (pendingTask != null) {
                if (TaskUtils.isAppTask(pendingTask)) {
                    if (!TaskUtils.isReturnMonitorTask(pendingTask)) {
                        cancelPending();
                        return;
                    } else if (TaskUtils.isLimitTask(pendingTask)) {
                        cancelPending();
                        return;
                    }
                }
                // 验证...体验时间
                TaskBranch branch = TaskUtils.getTaskBranch(pendingTask);
                if (branch != null) {
                    boolean isArrival = isExperienceElapsed(pendingTask, branch);
                    if (isArrival) {
                        // Without completed, the task is not marked COMPLETED or saved, but
                        // TaskManager still finishes it once the time has elapsed.
                        if (completed) {
                            completeTask(pendingTask);
                        }
                        // 任务结束
                        TaskManager.getInstance().completeTask(pendingTask);
                    }
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        } finally {
            // 取消监听
            cancelPending();
        }
    }

    // 时间到来
    final void onExperienceArrived() {
        // Reads the executing task without clearing it, so handleArrivedTask can still take it
        // afterwards.
        Task pendingTask = TaskDataImpl.getInstance().getExecuteTask();
        if (pendingTask != null) {
            if (DebugLog.isDebug()) {
                DebugLog.log("arrival experience time!");
            }
            String showLocType = pendingTask.getShowLocationType();
            TaskActuator actuator = ActuatorPresenter.getInstance().getActuator(showLocType);
            if (actuator != null) {
                actuator.setTask(pendingTask);
                actuator.checkTask(AppHelper.context);
            }
        }
    }

    // 体验时间是否到达
    private boolean isExperienceElapsed(Task task, TaskBranch branch) {
        long currTime = System.currentTimeMillis();
        long startTaskTime = task.getStartTaskTime();
        long experienceTime = branch.getExperienceTime();
        if (experienceTime > 0) {
            // Integer division truncates. Example: 29,900 ms elapsed becomes 29 s, which is below
            // an experience time of 30, so the result is false. An experience time that is not
            // positive always gives false.
            long intervalTime = (currTime - startTaskTime) / 1000;
            if (DebugLog.isDebug()) {
                DebugLog.log("checkTaskExperienceTime, intervalTime:" + intervalTime + " experienceTime:" + experienceTime + " taskId:" + task.getId());
            }
            return intervalTime >= experienceTime;
        }
        return false;
    }

    // 标记任务完成
    private void completeTask(Task task) {
        // The close time and state are set before both update calls, so the stored task and the
        // shown task list both receive them.
        task.setCloseTaskTime(System.currentTimeMillis());
        task.setTaskState(TaskState.COMPLETED);
        TaskDataImpl.getInstance().updateTask(task);
        TaskDataImpl.getInstance().updateShowTaskList(task);
    }

    // 获取等待中的任务
    private Task takePendingTask() {
        Task pendingTask = TaskDataImpl.getInstance().getExecuteTask();
        if (pendingTask != null) {
            if (DebugLog.isDebug()) {
                DebugLog.log("startTaskTime:" + pendingTask.getStartTaskTime());
            }
            // 移除
            TaskDataImpl.getInstance().executeTask(null);
            // 获取执行器缓存的任务信息
            String showLocType = pendingTask.getShowLocationType();
            TaskActuator actuator = ActuatorPresenter.getInstance().getActuator(showLocType);
            if (actuator != null) {
                Task currTask = actuator.getTask();
                if (currTask != null) {
                    // 记录开始时间
                    currTask.setStartTaskTime(pendingTask.getStartTaskTime());
                }
                // 分享任务体验时间复制
                if (currTask != null) {
                    copyExperienceTime(pendingTask, currTask);
                }
                // Null when the actuator holds no task, even though the executing task has already
                // been cleared. A missing actuator also leads to null.
                return currTask;
            }
        }
        return null;
    }


    // 分享任务体验时间复制
    private void copyExperienceTime(Task pendingTask, Task currTaskCache) {
        if (pendingTask == null) {
            return;
        }
        TaskContent taskContent = pendingTask.getTaskContent();
        if (taskContent == null) {
            return;
        }
        String taskType = taskContent.getTaskType();
        // Only share tasks get the stored task's experience time copied onto the branch of the
        // actuator's cached task.
        if ("share".equals(taskType)) {
            // 任务体验时间复制
            TaskBranch currBranch = TaskUtils.getTaskBranch(currTaskCache);
            TaskBranch branch = TaskUtils.getTaskBranch(pendingTask);
            if (branch != null) {
                long experienceTime = branch.getExperienceTime();
                if (currBranch != null) {
                    currBranch.setExperienceTime(experienceTime);
                }
            }
        }
    }

    // 取消定时器
    private void cancelPending() {
        handler.removeCallbacks(arrivalRunnable);
        // Passing null clears the executing task in TaskDataImpl.
        TaskDataImpl.getInstance().executeTask(null);
    }

}
