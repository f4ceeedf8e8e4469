/*
 * Decides when a closed or completed task becomes active again, either by moving it to its next
 * branch or by reviving it from its last branch back to branch one. Both paths compare the whole
 * seconds elapsed since task.getCloseTaskTime() with a configured wait. On success they set the
 * state to ACTIVITY, change the current branch index in TaskContent and save the task through
 * TaskDataImpl.updateTask. If the clock reads earlier than the close time, the close time is reset
 * to now and saved, so the wait starts over. The caller passes the state separately, and any state
 * other than CLOSE or COMPLETED makes both public methods return false without touching the task.
 */
package com.prirara.lib.task.manager;

import com.prirara.lib.log.DebugLog;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.bean.TaskBranch;
import com.prirara.lib.task.bean.TaskContent;
import com.prirara.lib.task.data.TaskDataImpl;
import com.prirara.lib.task.util.BranchIndex;
import com.prirara.lib.task.util.TaskState;
import com.prirara.lib.task.util.TaskUtils;

/**
 * @name TaskActiveManager
 * @description 任务的激活控制器，如1:任务切换到下一个支线，2:任务切换复活状态
 */
public class TaskActiveManager {
    private static final TaskActiveManager INSTANCE = new TaskActiveManager();

    private TaskActiveManager() {

    }

    public static TaskActiveManager getInstance() {
        return INSTANCE;
    }

    /**
     * 描述：任务关闭或完成后，激活下一个支线
     *
     * @param task
     * @param taskState
     * @return 是否激活了下一个支线
     */
    public boolean activateNextBranch(Task task, TaskState taskState) {
        // The state argument is checked, not task.getTaskState(), so the caller decides which
        // state applies.
        if (TaskState.CLOSE.equals(taskState) || TaskState.COMPLETED.equals(taskState)) {
            boolean isActiveBranch = false;
            TaskBranch taskBranch = TaskUtils.getCurrentBranch(task);
            if (taskBranch != null) {
                BranchIndex branchIndex = taskBranch.getBranchIndex();
                // nextBranchIndex hands back its argument unchanged when no branch follows, so
                // equal indexes mean the task is already on its last branch.
                BranchIndex nextTaskBranchIndex = nextBranchIndex(branchIndex);
                //没有下一个支线时直接返回
                if (!branchIndex.equals(nextTaskBranchIndex)) {
                    // getBranch may give null when the task has no branch at that index, and
                    // activateBranch then returns false.
                    TaskBranch nextBranch = TaskUtils.getBranch(task, nextTaskBranchIndex);
                    isActiveBranch = activateBranch(task, nextBranch, nextTaskBranchIndex);
                }
            }
            return isActiveBranch;
        }
        return false;
    }

    /**
     * 描述：获取下一个Branch的index
     *
     * @param branchIndex
     * @return index
     */
    private BranchIndex nextBranchIndex(BranchIndex branchIndex) {
        // Maps ONE to TWO and TWO to THREE; THREE and any other value fall through unchanged,
        // which activateNextBranch reads as having no next branch.
        switch (branchIndex) {
            case INDEX_ONE:
                branchIndex = BranchIndex.INDEX_TWO;
                break;
            case INDEX_TWO:
                branchIndex = BranchIndex.INDEX_THREE;
                break;
        }
        return branchIndex;
    }

    /**
     * 描述：切换到下一个branch
     *
     * @param task           执行任务实体
     * @param taskBranch     下一个Branch
     * @param nextBranchType 下一个Branch的类型
     */
    private boolean activateBranch(Task task, TaskBranch taskBranch, BranchIndex nextBranchType) {
        // getStartTime is read as a wait in seconds, and the elapsed time is truncated to whole
        // seconds.
        boolean isActiveBranch = false;
        if (taskBranch == null || task == null) {
            return isActiveBranch;
        }
        //下一个支线的开启间隔，单位s
        long startBranchTaskInterval = taskBranch.getStartTime();
        //取出任务关闭的时间点
        long closeTaskTime = task.getCloseTaskTime();
        //当前任务间隔时间，单位s
        long intervalTime = (System.currentTimeMillis() - closeTaskTime) / 1000;
        if (DebugLog.isEnabled()) {
            DebugLog.debug("startTime:" + startBranchTaskInterval + " closeTime:" + closeTaskTime + " intervalTime:" + intervalTime + " taskId:" + task.getId());
        }
        // Example: closed at 1,000,000 ms and now 1,030,500 ms gives 30 s, so a start time of 30
        // activates the branch and 31 does not.
        if (intervalTime >= startBranchTaskInterval) {
            TaskContent taskContent = task.getTaskContent();
            //设置任务为活动状态
            task.setTaskState(TaskState.ACTIVITY);
            // State and branch index are both changed in memory before the single updateTask call
            // saves them together.
            taskContent.setCurrentTaskBranchIndex(nextBranchType);
            //刷新任务
            TaskDataImpl.getInstance().updateTask(task);
            isActiveBranch = true;
            if (DebugLog.isEnabled()) {
                DebugLog.debug("TaskActiveManager active task next branch, taskId:" + task.getId() + " branchIndex" + nextBranchType);
            }
        } else if (intervalTime < 0) {
            //当前时间早于关闭时间，重置关闭时间，重新计时
            task.setCloseTaskTime(System.currentTimeMillis());
            //刷新任务
            TaskDataImpl.getInstance().updateTask(task);
        }
        // Still false while waiting, and also after a clock reset, so the next call measures again
        // from the new close time.
        return isActiveBranch;
    }

    /**
     * 描述：激活复活任务
     */
    public boolean reliveTask(Task task, TaskState taskState) {
        // The checks run in order: last branch, then revival limit, then elapsed time, and only
        // the time check can change the task.
        if (TaskState.CLOSE.equals(taskState) || TaskState.COMPLETED.equals(taskState)) {
            //只有处于最后一个支线的任务才能复活
            if (!isSameBranchAsLast(task)) {
                return false;
            }

            //判断是否达到最大复活次数
            if (reachedReliveLimit(task)) {
                return false;
            }
            //判断达到复活的时间
            return reliveTaskByInterval(task);
        } else {
            return false;
        }
    }

    /**
     * @param task 判断当前支线是否为最后一个支线
     * @return boolean
     */
    private boolean isSameBranchAsLast(Task task) {
        // Stays false when either the current or the last branch is missing, which blocks revival.
        boolean isSame = false;
        TaskBranch currentBranch = TaskUtils.getCurrentBranch(task);
        if (currentBranch != null) {
            BranchIndex curIndex = currentBranch.getBranchIndex();
            TaskBranch lastBranch = TaskUtils.getLastBranch(task);
            if (lastBranch != null) {
                isSame = curIndex.equals(lastBranch.getBranchIndex());
            }
        }
        return isSame;
    }

    /**
     * Same timing rule as activateBranch, but on success it also increments the revival count and
     * returns to branch one.
     */
    private boolean reliveTaskByInterval(Task task) {
        boolean isActiveTask = true;

        /**当前复活次数*/
        int alreadyReliveCount = task.getAlreadyRelivedCount();
        long closeTaskTime = task.getCloseTaskTime();
        //当前任务间隔时间，单位s
        int intervalTime = (int) ((System.currentTimeMillis() - closeTaskTime) / 1000);
        int reliveIntervalTime = task.getReliveInterval();

        // The interval is logged only for tasks that have been revived at least once.
        if (alreadyReliveCount >= 1 && DebugLog.isEnabled()) {
            DebugLog.debug("TaskActiveManager: reliveIntervalTime:" + reliveIntervalTime + ", taskId:" + task.getId());
        }

        if (intervalTime >= reliveIntervalTime) {
            // The new count is what reachedReliveLimit compares next time, and resetting to
            // INDEX_ONE lets activateNextBranch walk the branches again.
            alreadyReliveCount = alreadyReliveCount + 1;
            //设置任务复活次数
            task.setAlreadyRelivedCount(alreadyReliveCount);
            //设置任务为活动状态
            task.setTaskState(TaskState.ACTIVITY);
            //复位branch状态
            task.getTaskContent().setCurrentTaskBranchIndex(BranchIndex.INDEX_ONE);
            //刷新任务
            TaskDataImpl.getInstance().updateTask(task);
            if (DebugLog.isEnabled()) {
                DebugLog.debug("TaskActiveManagerrelive task, taskId:" + task.getId());
            }
        } else {
            isActiveTask = false;
            //当前时间早于关闭时间，重置关闭时间，重新计时
            if (intervalTime < 0) {
                task.setCloseTaskTime(System.currentTimeMillis());
                //刷新任务
                TaskDataImpl.getInstance().updateTask(task);
            }
        }
        return isActiveTask;
    }

    /**
     * 是否达到最大复活次数
     *
     * @param task
     * @return
     */
    private boolean reachedReliveLimit(Task task) {
        /**总共复活次数*/
        int reliveCount = task.getReliveTimes();
        /**当前复活次数*/
        int alreadyReliveCount = task.getAlreadyRelivedCount();
        // A total of zero or less counts as reached, so such tasks never revive; with a total of
        // 2, counts 0 and 1 pass, count 2 stops, and count 3 skips this block and also returns
        // true.
        if (reliveCount > 0 && alreadyReliveCount <= reliveCount) {
            if (DebugLog.isEnabled()) {
                DebugLog.debug("TaskActiveManager It's reLive already count:" + alreadyReliveCount + " reLiveCount:" + reliveCount + " taskId:" + task.getId());
            }
            return alreadyReliveCount >= reliveCount;
        }
        return true;
    }


}
