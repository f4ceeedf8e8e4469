/*
 * Runs task startup in a fixed order. It sets up preloading, loads the latest app tasks and stores
 * them as today's list, records the day marker and start time, and then releases the remote
 * loader.
 */
package com.prirara.lib.task.presenter;

import java.util.ArrayList;

import com.prirara.lib.log.DebugLog;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.data.TaskCache;
import com.prirara.lib.task.data.TaskDataImpl;
import com.prirara.lib.task.data.TaskListParser;
import com.prirara.lib.task.data.TaskRemoteLoader;
import com.prirara.lib.task.manager.PreloadManager;
import com.prirara.lib.task.util.TaskConfig;
import com.prirara.lib.task.util.TaskUtils;

/**
 * Function:  任务初始化
 */
public class TaskInitializer {

    public void initTasks() {
        if (DebugLog.isDebug()) {
            DebugLog.log("Task_PeiQiPig init task");
        }
        // 1、初始化预加载任务
        PreloadManager.getInstance().init();
        // 2、初始化所有任务
        ArrayList<Task> marketTasks = loadTodayTasks();
        // 3、保存任务
        saveTodayTasks(marketTasks);
        // 4、初始化日期标记
        initMarkDate();
        // 5、初始化启动时间
        initStartTime();
        // 6、初始化定时器
        initTaskTimer();
    }

    private void initTaskTimer() {
        TaskRemoteLoader.getInstance().release();
    }

    // 初始化日期标记
    private void initMarkDate() {
        long markDate = TaskCache.getInstance().getLong("markNowDateKey");
        // The day marker is written only when the stored value is not positive, so an existing
        // marker is kept across restarts.
        if (markDate <= 0) {
            String dayFormat = TaskConfig.DateFormats.DATE;
            long nowDate = TaskUtils.getTodayTime(dayFormat);
            TaskCache.getInstance().putLong("markNowDateKey", nowDate);
        }
    }

    private void initStartTime() {
        long currTime = System.currentTimeMillis();
        // The start time is set when it is unset, and reset when it lies in the future. Example: a
        // stored time 5000 ms after now gives a negative difference, so it is replaced with now.
        if (TaskConfig.startTime <= 0) {
            TaskConfig.startTime = currTime;
        } else if (currTime - TaskConfig.startTime < 0) {
            TaskConfig.startTime = currTime;
        }
    }

    // 加载所有任务
    private ArrayList<Task> loadTodayTasks() {
        if (DebugLog.isDebug()) {
            DebugLog.log("Task_PeiQiPig package task");
        }
        // A new parser is built on every call.
        TaskListParser taskListParser = new TaskListParser();
        return taskListParser.getLastAppTasks();
    }

    // 保存任务做后续判断
    private void saveTodayTasks(ArrayList<Task> tasks) {
        TaskDataImpl.getInstance().refreshTaskList(tasks, true);
    }

}
