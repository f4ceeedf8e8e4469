/*
 * Singleton that decides whether a task can be triggered now. It requires the preload delay to
 * have passed and the default template to be cached. It then reloads today's tasks and looks for
 * one whose receive type matches and that passes the display condition and the active-state check.
 */
package com.prirara.lib.task.presenter;

import java.util.ArrayList;

import com.prirara.lib.log.DebugLog;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.data.TaskDataImpl;
import com.prirara.lib.task.util.TaskState;
import com.prirara.lib.task.util.TaskUtils;

/**
 * Function: 任务触发时机控制器
 */
public class TaskTriggerPresenter extends TemplatePresenterBase {

    private static final TaskTriggerPresenter instance = new TaskTriggerPresenter();

    private TaskTriggerPresenter() {
    }

    public static TaskTriggerPresenter getInstance() {
        return instance;
    }

    public boolean tryExecuteTask(String receiveType, String displayMode, boolean isPreLoad) {
        if (!isArrivalTime()) {
            if (DebugLog.isDebug()) {
                DebugLog.log("task not arrival delay time");
            }
            return false;
        } else if (!isTemplateReady()) {
            if (DebugLog.isDebug()) {
                DebugLog.log("task template not exist");
            }
            return false;
        }
        // 切换重置任务
        resetTaskCache();
        ArrayList<Task> todayTaskList = TaskDataImpl.getInstance().getTodayTaskList();
        if (todayTaskList != null && todayTaskList.size() > 0) {
            for (Task task : todayTaskList) {
                if (TaskUtils.matchReceiveType(task.getTaskContent(), receiveType)) {
                    if (checkTaskCondition(task, displayMode, isPreLoad)) {
                        TaskState taskState = task.getTaskState();
                        if (TaskActiveChecker.getInstance().checkTaskState(task, taskState)) {
                            // Returns at the first task that passes all three checks; later tasks
                            // are not examined.
                            return true;
                        }
                    }
                }
            }
        } else {
            // Unlike the other messages in this method, this log is not limited to debug mode.
            DebugLog.log("task todayTaskList is null");
        }
        return false;
    }

}
