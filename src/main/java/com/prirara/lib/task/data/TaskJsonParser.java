/*
 * Package-private abstract base whose methods each forward to the TaskJsonConverter singleton. It
 * gives subclasses such as TaskListParser one place to parse tasks, config, content, tactics and
 * branches from JSONObjects, and to turn a Task back into JSON. No abstract methods are declared,
 * so the abstract modifier only blocks direct instantiation.
 */
package com.prirara.lib.task.data;

import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.bean.TaskBranch;
import com.prirara.lib.task.bean.TaskConfig;
import com.prirara.lib.task.bean.TaskContent;
import com.prirara.lib.task.bean.TaskTactics;
import com.prirara.lib.task.manager.TaskJsonConverter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

abstract class TaskJsonParser {

    Task parseTask(JSONObject itemObject) {
        return TaskJsonConverter.getInstance().parseTask(itemObject);
    }

    TaskConfig parseTaskConfig(JSONObject itemObj) {
        return TaskJsonConverter.getInstance().parseConfig(itemObj);
    }

    TaskContent parseTaskContent(JSONObject jsonObject, HashMap<String, String> langMap, String language) {
        return TaskJsonConverter.getInstance().parseContent(jsonObject, langMap, language);
    }

    /**
     * The map of earlier tasks and the task id are passed through to the converter; TaskListParser
     * supplies the specify-rewards tasks keyed by id here.
     */
    ArrayList<TaskBranch> parseTaskBranch(HashMap<String, Task> oldMap, JSONObject itemObj, HashMap<String, String> langMap, String language, String taskId) {
        return TaskJsonConverter.getInstance().parseBranches(oldMap, itemObj, langMap, language, taskId);
    }

    TaskTactics parseTaskTactics(JSONObject itemObj) {
        return TaskJsonConverter.getInstance().parseTactics(itemObj);
    }

    public JSONObject toJson(Task task) {
        return TaskJsonConverter.getInstance().toJson(task);
    }

    /**
     * Passes the TaskCache singleton together with the JSON, so the converter works through
     * TaskCache's typed store methods.
     */
    void saveConfig(JSONObject obj) {
        TaskCache cache = TaskCache.getInstance();
        TaskJsonConverter.getInstance().saveConfig(cache, obj);
    }
}
