/*
 * Singleton front for task operations. Most methods pass their work to TaskInitializer,
 * TaskTriggerPresenter, TaskLoader, TaskDataImpl or TemplateManager. It keeps one static
 * single-thread executor for background work and caches assembled task data per display mode, so
 * repeat requests reuse it.
 */
package com.prirara.lib.task.presenter;

import android.app.Activity;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import com.prirara.lib.log.DebugLog;
import com.prirara.lib.task.actuator.TaskActuator;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.data.TaskDataImpl;
import com.prirara.lib.task.data.TemplateManager;
import com.prirara.lib.task.manager.TaskLoader;

/**
 * Function: 任务控制
 */
public class TaskPresenter {

    private static final TaskPresenter instance = new TaskPresenter();

    private TaskPresenter() {
    }

    public static TaskPresenter getInstance() {
        return instance;
    }

    /**
     * Created on the first runInBackground call and reused after that. Its single thread runs
     * submitted work one job at a time, in order.
     */
    private static ScheduledExecutorService executor;

    public static void runInBackground(Runnable callback) {
        if (executor == null) {
            executor = Executors.newSingleThreadScheduledExecutor();
        }
        try {
            // submit keeps any exception thrown by the runnable inside the returned Future, which
            // is dropped here. Only a failure to submit, such as a rejection, reaches this catch.
            executor.submit(callback);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    // 初始化任务
    public void initTasks() {
        TaskInitializer initializer = new TaskInitializer();
        initializer.initTasks();
    }

    // 尝试触发任务
    public boolean tryExecute(boolean isPreLoad, String receiveType, String displayMode) {
        // The argument order differs: isPreLoad is first here and last in the delegate.
        return TaskTriggerPresenter.getInstance().tryExecuteTask(receiveType, displayMode, isPreLoad);
    }

    // 刷新任务列表
    public void refreshTasks(boolean isNoticeList) {
        // A notice-list refresh loads on the calling thread; any other refresh goes to the
        // background executor.
        if (isNoticeList) {
            TaskLoader.getInstance().loadTasks();
        } else {
            try {
                runInBackground(new TaskRefreshRunnable(this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 准备任务数据
    public Object loadPrepareTask(boolean isPreLoad, String receiveType, String displayMode) {
        Object taskObj;
        TaskDataImpl taskDataImpl = TaskDataImpl.getInstance();
        // 已缓存过可直接使用
        taskObj = taskDataImpl.getShowTaskValue(displayMode);
        // A cached value for this display mode is returned without assembling the task again.
        if (taskObj != null) {
            if (DebugLog.isDebug())
                DebugLog.log("load prepare Task");
            return taskObj;
        }
        // 1、执行过滤任务
        ArrayList<Task> todayTaskList = taskDataImpl.getTodayTaskList();
        Object assembledTask = TaskLoader.getInstance().assembleTask(todayTaskList, isPreLoad, receiveType, displayMode);

        // 2、准备好任务(最终放入webView执行)
        taskObj = assembledTask;

        // 3、缓存执行任务条件
        HashMap<String, Object> showTaskMap = new HashMap<>(9);
        // Only this one display mode is passed to saveShowTaskMap. A null assembled result is also
        // put in the map.
        showTaskMap.put(displayMode, assembledTask);
        taskDataImpl.saveShowTaskMap(showTaskMap);
        return taskObj;
    }

    // 任务数据转json
    public String getTaskData(boolean isList, Object taskObj) {
        return TaskDataImpl.getInstance().buildTaskJson(isList, taskObj);
    }

    // template
    public void loadTemplate(WebView webView, String position, boolean isDetail) {
        // 模板获取
        String templatePath = TemplateManager.getInstance().getTemplateUrl(position, isDetail);
        // The template path is looked up even when there is no WebView to load it into.
        if (webView != null) {
            if (DebugLog.isDebug()) {
                DebugLog.log("TaskPresenterImpl templatePath:" + templatePath);
            }
            webView.loadUrl(templatePath);
        }
    }

    // 执行任务
    public void executeTask(Activity activity, TaskActuator actuator, boolean showTask) {
        // With no actuator the call does nothing apart from a debug log.
        if (actuator != null) {
            actuator.executeTask(activity, showTask);
        } else {
            if (DebugLog.isDebug()) {
                DebugLog.log("Task_PeiQiPig taskActuator is null");
            }
        }
    }

}
