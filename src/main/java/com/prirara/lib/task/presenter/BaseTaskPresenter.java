/*
 * Abstract base whose methods pass task filtering, validation and removal on to the
 * TaskDataManager singleton, plus one local test on a task's weight.
 */
package com.prirara.lib.task.presenter;

import java.util.ArrayList;

import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.bean.TaskFilter;
import com.prirara.lib.task.manager.TaskDataManager;

/**
 * Function: 任务基础控制器
 */
public abstract class BaseTaskPresenter {

    // 过滤任务
    public ArrayList<Task> filterTasks(ArrayList<Task> originTaskList) {
        // A null list, or an exception thrown by the manager, falls through to returning the list
        // that was passed in.
        if (originTaskList != null) {
            try {
                return TaskDataManager.getInstance().filterTasks(originTaskList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return originTaskList;
    }

    // 校验任务是否有效
    public boolean checkTask(Task task) {
        return TaskDataManager.getInstance().checkTask(task);
    }

    // 校验任务是否有效
    public boolean checkTaskWithFilter(Task task, TaskFilter filter) {
        return TaskDataManager.getInstance().checkTaskWithFilter(task, filter);
    }

    // 移除任务
    public boolean removeTask(Task task) {
        return TaskDataManager.getInstance().removeTask(task);
    }

    // 权重为 0
    public boolean isZeroWeight(Task task) {
        Integer weight = task.getWeight();
        // Any weight that is not positive counts as zero, so a weight of -1 also returns true.
        return weight <= 0;
    }

}
