/*
 * Rebuilds the task list saved from a previous app session. It reads the raw JSON strings
 * "last_app_task" and "last_app_cfg" from ConfigStore, parses the config and saves it through
 * TaskDataImpl and saveConfig, then turns the task JSON into Task objects with the inherited
 * converter methods. The task JSON is an array of groups, each with an "ad_pubid" and a "tasks"
 * array. Each task item gets a language map, content, tactics and branches. Items are dropped when
 * they fail to parse, have weight zero or less, or lack content or branches.
 */
package com.prirara.lib.task.data;

import android.text.TextUtils;

import com.prirara.lib.common.DebugLog;
import com.prirara.lib.plugin.AppHelper;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.bean.TaskBranch;
import com.prirara.lib.task.bean.TaskConfig;
import com.prirara.lib.task.bean.TaskContent;
import com.prirara.lib.task.bean.TaskTactics;
import com.prirara.lib.task.manager.LanguageManager;
import com.prirara.lib.task.util.TaskUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskListParser extends TaskJsonParser {

    //解析上一个app的任务列表
    public ArrayList<Task> getLastAppTasks() {
        // Returns null when the store is missing or no task string was saved.
        if (AppHelper.ConfigStore != null) {
            String last = AppHelper.ConfigStore.getString("last_app_task");
            if (!TextUtils.isEmpty(last)) {
                String cfg = AppHelper.ConfigStore.getString("last_app_cfg");
                //解析配置
                JSONObject obj = null;
                // A config string that fails to parse is only logged; tasks are still parsed, and
                // the earlier saved TaskConfig stays in place.
                try {
                    obj = new JSONObject(cfg);
                } catch (JSONException e) {
                    DebugLog.error(e);
                }
                if (obj != null) {
                    TaskConfig config = parseTaskConfig(obj);
                    TaskDataImpl.getInstance().saveTaskConfig(config);
                    saveConfig(obj);
                }
                // Earlier specify-rewards tasks, keyed by id, are handed to branch parsing.
                HashMap<String, Task> tempSpecifyList = TaskUtils.listToMap(TaskDataImpl.getInstance().getSpecifyRewardsTasks());
                return parseTaskList(tempSpecifyList, last);
            }
        }
        return null;
    }

    /**
     * 解析下载下来的task列表 先是JsonArray再是JsonObject
     */
    private ArrayList<Task> parseTaskList(HashMap<String, Task> tempSpecifyList, String data) {
        // Returns null, not an empty list, when the data is not a JSON array, the array is empty,
        // or no item survives.
        ArrayList<Task> taskList = null;
        JSONArray array = null;
        try {
            array = new JSONArray(data);
        } catch (JSONException e) {
            DebugLog.error(e);
        }
        if (array == null) {
            return taskList;
        }
        int listSize = array.length();
        if (listSize <= 0) {
            return taskList;
        }
        String language = TaskUtils.getLanguage();
        for (int itemIndex = 0; itemIndex < listSize; itemIndex++) {
            JSONObject itemObject = array.optJSONObject(itemIndex);
            if (itemObject == null) {
                continue;
            }
            JSONArray tasksArray = itemObject.optJSONArray("tasks");
            // optString gives an empty string when "ad_pubid" is missing. Every task in this group
            // is tagged with the value.
            String adPubId = itemObject.optString("ad_pubid");
            if (tasksArray == null) {
                continue;
            }
            //2解析tasks
            int size = tasksArray.length();
            if (size <= 0) {
                continue;
            }
            for (int i = 0; i < size; i++) {
                JSONObject itemObj = tasksArray.optJSONObject(i);
                if (itemObj == null) {
                    continue;
                }
                String langStr = itemObj.optString("lang_str");
                // The item's "lang_str" becomes a map that content and branch parsing use,
                // together with the current language, to choose localized text.
                HashMap<String, String> langMap = LanguageManager.getInstance().parseLangMap(langStr);
                //3.1解析
                Task item = parseTask(itemObj);
                // Tasks with weight zero or below are skipped entirely.
                if (item == null || item.getWeight() <= 0) {
                    continue;
                }
                item.setAdPubId(adPubId);
                //3.2解析对应任务内容
                TaskContent content = parseTaskContent(itemObj, langMap, language);
                if (content == null) {
                    continue;
                }
                //3.3解析对应的战术
                TaskTactics tactics = parseTaskTactics(itemObj);

                //3.4解析对应的分支
                ArrayList<TaskBranch> branchList = parseTaskBranch(tempSpecifyList, itemObj, langMap, language, item.getId());
                if (branchList == null) {
                    continue;
                }
                // Must run before the branches are attached, so share tasks carry the fixed
                // experience time.
                applyExperienceTime(content, branchList);

                content.setTaskBranch(branchList);

                //3.4保存所有
                item.setTaskContentBean(content);
                item.setTaskTacticsBean(tactics);
                if (taskList == null) {
                    // Capacity is estimated from the first group that yields a task. For example,
                    // 2 groups with 3 tasks in the first give room for 6, and the list still grows
                    // if more arrive.
                    taskList = new ArrayList<>(listSize * size);
                }
                taskList.add(item);
                if (DebugLog.isEnabled()) {
                    DebugLog.log("remoteTask,taskId:" + item.getId() + " weight:" + item.getWeight() + " taskType:" + content.getTaskType());
                }
            }
            // Trimming runs after each group, not only once at the end.
            if (taskList != null && taskList.size() > 0) {
                taskList.trimToSize();
            }
        }
        return taskList;
    }

    /**
     * Only "share" content is changed, and every branch's experience time is overwritten with 10
     * whatever was parsed.
     */
    private void applyExperienceTime(TaskContent content, ArrayList<TaskBranch> branchList) {
        if (content != null && "share".equals(content.getTaskType())) {
            if (branchList != null && branchList.size() > 0) {
                for (TaskBranch branch : branchList) {
                    branch.setExperienceTime(10L);
                }
            }
        }
    }
}
