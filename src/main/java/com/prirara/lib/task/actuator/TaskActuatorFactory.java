/*
 * Chooses a TaskActuator subclass from the type string given by TaskUtils.getTaskType, and returns
 * null for an empty type or for any type not listed.
 */
package com.prirara.lib.task.actuator;

import android.text.TextUtils;

import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.util.TaskUtils;

/**
 * 任务执行器的工厂类
 */
public class TaskActuatorFactory {

    public static TaskActuator create(Task task) {
        TaskActuator actuator = null;
        String taskType = TaskUtils.getTaskType(task);
        if (TextUtils.isEmpty(taskType)) return actuator;

        // Matching is exact and case-sensitive. Each call returns a new instance with no task
        // bound, which setTask supplies.
        switch (taskType) {
            case "app":
                actuator = new AppTaskActuator();
                break;
            case "web":
                actuator = new WebTaskActuator();
                break;
            case "read":
                actuator = new ReadTaskActuator();
                break;
            case "follow":
                actuator = new FollowTaskActuator();
                break;

            case "share":
                actuator = new ShareTaskActuator();
                break;

            case "shop":
                actuator = new ShopTaskActuator();
                break;

        }
        return actuator;
    }

}
