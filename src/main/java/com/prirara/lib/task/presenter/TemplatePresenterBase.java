/*
 * Package-private base holding the trigger checks used by TaskTriggerPresenter. Each check passes
 * its work to PreloadManager, TaskCache, TemplateManager or TaskDataImpl.
 */
package com.prirara.lib.task.presenter;

import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.bean.TaskTemplate;
import com.prirara.lib.task.data.TaskCache;
import com.prirara.lib.task.data.TaskDataImpl;
import com.prirara.lib.task.data.TemplateManager;
import com.prirara.lib.task.manager.PreloadManager;

/**
 * Function: TemplatePresenter base
 */
abstract class TemplatePresenterBase {


    // 预加载时间到来
    boolean isArrivalTime() {
        return PreloadManager.getInstance().isArrivalTime();
    }

    // 模板是否准备好
    boolean isTemplateReady() {
        boolean templateExist = false;
        // Ready only if a TaskTemplate is cached under defaultTemplateKey and the file at its
        // mapped cache path exists. With nothing cached the answer is false.
        TaskTemplate defaultTemplate = (TaskTemplate) TaskCache.getInstance().getObject("defaultTemplateKey");
        if (defaultTemplate != null) {
            String templatePath = defaultTemplate.getTemplatePath();
            String cacheTempPath = TemplateManager.getInstance().getCachePath(templatePath);
            templateExist = TemplateManager.getInstance().exists(cacheTempPath);
        }
        return templateExist;
    }

    // 触发前重置缓存任务
    void resetTaskCache() {
        // Reloads today's task list in TaskDataImpl so the matching that follows reads current
        // data.
        TaskDataImpl.getInstance().loadTodayTasks();
    }

    // 触发条件过滤
    boolean checkTaskCondition(Task task, String displayMode, boolean isPreLoad) {
        return PreloadManager.getInstance().checkCondition(task, displayMode, isPreLoad);
    }

}
