/*
 * Singleton that keeps the task module's state and saves it under fixed string keys in
 * AppHelper.ConfigStore. That state covers the total task list, today's list, actuators per
 * location, config, the show map, completed tasks, the rewards tally, persona, specify-rewards
 * tasks and the executing task. The total list and the persona are kept both in a field and in the
 * store; reads use the field and fall back to the store. Today's list and the actuator map live
 * only in memory. loadTodayTasks may first merge today's tasks into the total list, then filters
 * the total list, caps it at the daily maximum and merges the result into today's list through
 * TaskMerger. updateTask swaps a changed task into both lists and merges them again. Every setter
 * that writes the store first checks that ConfigStore is not null and otherwise does nothing.
 */
package com.prirara.lib.task.data;

import com.prirara.lib.common.DebugLog;
import com.prirara.lib.plugin.AppHelper;
import com.prirara.lib.task.actuator.TaskActuator;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.bean.TaskBranch;
import com.prirara.lib.task.bean.TaskConfig;
import com.prirara.lib.task.bean.TaskFilter;
import com.prirara.lib.task.manager.TaskManager;
import com.prirara.lib.task.manager.TaskMerger;
import com.prirara.lib.task.presenter.TaskActiveChecker;
import com.prirara.lib.task.presenter.TaskPresenter;
import com.prirara.lib.task.util.TaskConstants;
import com.prirara.lib.task.util.TaskUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class TaskDataImpl {

    private static final TaskDataImpl instance = new TaskDataImpl();

    private TaskDataImpl() {

    }

    public static TaskDataImpl getInstance() {
        return instance;
    }

    /**
     * Memory copy of the total list, always replaced together with the stored copy in
     * saveTotalTaskList.
     */
    private ArrayList<Task> totalTaskList;

    /**
     * A null list is accepted: it clears the field and is written to the store as null, so the
     * next getTotalTaskList reads null from the store.
     */
    public void saveTotalTaskList(ArrayList<Task> taskList) {
        if (AppHelper.ConfigStore != null) {
            if (taskList != null) {
                if (DebugLog.isEnabled()) {
                    DebugLog.log("save total taskList:" + taskList.size());
                }
            }
            totalTaskList = taskList;
            AppHelper.ConfigStore.putObject("totalCacheTaskKey", taskList);
        }
    }

    /**
     * 刷新并保存任务列表
     */
    public void refreshTaskList(ArrayList<Task> taskList, boolean isRemote) {
        //2.1获取原来的今日任务
        ArrayList<Task> todayTaskList = getTodayTaskList();
        //2.2获取本地总任务列表
        ArrayList<Task> cacheTotalList = getTotalTaskList();
        //2.6.1合并二者
        taskList = TaskMerger.getInstance().mergeTaskLists(taskList, cacheTotalList, todayTaskList, isRemote);
        //2.6.2重新保存总的网络任务列表
        saveTotalTaskList(taskList);
    }

    /**
     * A non-empty field wins. An empty or null field makes this read the store, and the stored
     * value is not copied back into the field.
     */
    public ArrayList<Task> getTotalTaskList() {
        ArrayList<Task> last = null;
        try {
            if (totalTaskList != null && totalTaskList.size() > 0) {
                last = totalTaskList;
            } else {
                // A null store or a stored value that is not an ArrayList throws here; the catch
                // below turns either case into a null return.
                last = (ArrayList<Task>) AppHelper.ConfigStore.getObject("totalCacheTaskKey");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return last;
    }

    /**
     * Never written to the store, so after a restart this stays null until loadTodayTasks or
     * updateTask sets it.
     */
    private ArrayList<Task> todayTaskList;

    public void setTodayTaskList(ArrayList<Task> todayList) {
        if (AppHelper.ConfigStore != null) {
            todayTaskList = todayList;
            if (DebugLog.isEnabled()) {
                DebugLog.log("task mTodayTaskList:" + todayList.size());
            }
        }
    }

    public void loadTodayTasks() {
        //获取今天的任务列表
        ArrayList<Task> todayTasks = getTodayTaskList();
        // When a refresh is due, today's tasks are merged into the saved total list first (as
        // non-remote), so the filter below sees their latest state.
        if (TaskUtils.needRefreshToday()) {
            refreshTaskList(todayTasks, false);
        }
        //获取所有的任务列表 并刷新
        ArrayList<Task> netTasks = getTotalTaskList();
        // filterTasks returns null, not an empty list, when there is nothing to filter.
        netTasks = filterTasks(netTasks);

        //获取当天任务最大数量
        int maxCount = TaskConstants.taskMaxDaily;
        // A saved TaskConfig overrides the TaskConstants default for the daily maximum.
        TaskConfig taskConfig = getTaskConfig();
        if (taskConfig != null) {
            maxCount = taskConfig.getTaskMaxDaily();
        }

        // If nothing survives filtering, today's list is left exactly as it was.
        if (netTasks != null && netTasks.size() > 0) {
            setTodayTaskList(TaskMerger.getInstance().updateTodayTasks(netTasks, todayTasks, maxCount));
        }
    }

    /**
     * Acts only when the task's id is already in today's list. Otherwise, or when today's list
     * gives no map, nothing changes.
     */
    public void updateTask(Task task) {
        if (task == null) {
            return;
        }
        //1.获取今日任务
        ArrayList<Task> todayList = getTodayTaskList();
        //1.1获取今日任务HashMap
        HashMap<String, Task> todayMap = TaskUtils.listToMap(todayList);
        if (todayMap == null) {
            return;
        }
        String taskId = task.getId();
        //2.更新今日任务表
        if (todayMap.containsKey(taskId)) {
            Task oldTask = todayMap.get(taskId);
            // The old instance is removed and the new one appended, so the updated task moves to
            // the end of the list.
            todayList.remove(oldTask);
            todayList.add(task);
            //更新今日任务
            setTodayTaskList(todayList);
            //3.更新总任务列表 比较复杂!
            ArrayList<Task> totalList = getTotalTaskList();
            // When the field is non-empty, getTotalTaskList returns that same list object, so
            // these edits change the held total list in place before the merge saves it.
            totalList.remove(oldTask);
            totalList.add(task);
            // Merges the edited today list into the total list and saves the result through
            // saveTotalTaskList.
            refreshTaskList(todayList, false);
        }
    }

    /**
     * Edits taskList in place and returns it. If the id is not present, the list comes back
     * unchanged; null inputs or a null map give null.
     */
    private ArrayList<Task> replaceTask(ArrayList<Task> taskList, Task task) {
        if (taskList == null || task == null) {
            return null;
        }
        HashMap<String, Task> map = TaskUtils.listToMap(taskList);
        if (map == null) {
            return null;
        }
        String taskId = task.getId();
        if (map.containsKey(taskId)) {
            Task oldTask = map.get(taskId);
            taskList.remove(oldTask);
            taskList.add(task);
        }
        return taskList;
    }

    public ArrayList<Task> getTodayTaskList() {
        return todayTaskList;
    }

    public void saveShowTaskMap(HashMap<String, Object> map) {
        if (AppHelper.ConfigStore != null) {
            AppHelper.ConfigStore.putObject("showTaskKey", map);
        }
    }

    /**
     * Reads the whole map from the store on every call. A missing store, a missing map or a wrong
     * type all give null.
     */
    public Object getShowTaskValue(String key) {
        try {
            HashMap<String, Object> map = (HashMap<String, Object>) AppHelper.ConfigStore.getObject("showTaskKey");
            if (map != null) {
                return map.get(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Changes only the "list" entry of a non-empty saved show map, then writes the whole map back.
     */
    public void updateShowTaskList(Task task) {
        if (AppHelper.ConfigStore == null) return;
        Object object = AppHelper.ConfigStore.getObject("showTaskKey");
        if (object == null) return;
        try {
            HashMap<String, Object> map = (HashMap<String, Object>) object;
            if (map.size() > 0) {
                if (map.containsKey("list")) {
                    // If the stored "list" is null, replaceTask returns null, and null is put back
                    // under "list".
                    ArrayList<Task> list = (ArrayList<Task>) getShowTaskValue("list");
                    list = replaceTask(list, task);
                    map.put("list", list);
                    saveShowTaskMap(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created lazily with room for a few location types. A later put for the same location
     * replaces the earlier actuator.
     */
    private HashMap<String, TaskActuator> taskCacheMap;

    public void putTaskCache(String locationType, TaskActuator cache) {
        if (taskCacheMap == null) {
            taskCacheMap = new HashMap<>(6);
        }
        taskCacheMap.put(locationType, cache);
    }

    /**
     * Returns null when nothing has been registered for this location yet.
     */
    public TaskActuator getTaskCache(String locationType) {
        TaskActuator actuator = null;
        if (taskCacheMap != null && taskCacheMap.size() > 0) {
            actuator = taskCacheMap.get(locationType);
        }
        return actuator;
    }

    public void saveTaskConfig(TaskConfig taskConfig) {
        if (AppHelper.ConfigStore != null) {
            AppHelper.ConfigStore.putObject("controlKey", taskConfig);
        }
    }

    /**
     * Null when the store is missing, nothing is saved, or the saved value is not a TaskConfig.
     */
    public TaskConfig getTaskConfig() {
        TaskConfig taskConfig = null;
        try {
            taskConfig = (TaskConfig) AppHelper.ConfigStore.getObject("controlKey");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskConfig;
    }

    /**
     * A task is kept if it is active for its current state or TaskUtils.shouldKeep accepts it. An
     * exception mid-loop is logged and the tasks gathered so far are returned.
     */
    public ArrayList<Task> filterTasks(ArrayList<Task> taskList) {
        if (taskList == null || taskList.size() == 0) {
            return null;
        }
        int size = taskList.size();
        ArrayList<Task> result = new ArrayList<>(size);
        try {
            for (int i = 0; i < size; i++) {
                Task task = taskList.get(i);
                if (TaskActiveChecker.getInstance().isActive(task, task.getTaskState()) || TaskUtils.shouldKeep(task)) {
                    result.add(task);
                }
            }
        } catch (Exception e) {
            DebugLog.error(e);
        }
        return result;
    }

    /**
     * Builds a new parser on each call and lets TaskMerger produce the JSON from it.
     */
    public String buildTaskJson(boolean isSave, Object tacticsBean) {
        TaskListParser parser = new TaskListParser();
        return TaskMerger.getInstance().toJsonString(parser, isSave, tacticsBean);
    }

    /**
     * Searches only the list that TaskPresenter.loadPrepareTask returns for the insert-task id,
     * not the total or today lists. Any exception, including a bad cast, gives null.
     */
    public Task findTaskById(String taskId) {
        Task target = null;
        //特殊处理insertTask
        try {
            ArrayList<Task> netTasks = (ArrayList<Task>) TaskPresenter.getInstance().loadPrepareTask(true, TaskConstants.netInsertTaskId, "list");
            target = findTaskInList(netTasks, taskId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return target;
    }

    /**
     * Null when the list gives no map or the id is absent.
     */
    public Task findTaskInList(ArrayList<Task> taskList, String taskId) {
        Task target = null;
        HashMap<String, Task> map = TaskUtils.listToMap(taskList);
        if (map != null && map.containsKey(taskId)) {
            target = map.get(taskId);
        }
        return target;
    }

    public void saveTaskListHead(HashMap<String, String> map) {
        if (AppHelper.ConfigStore != null) {
            AppHelper.ConfigStore.putObject("taskListHeadKey", map);
        }
    }

    public HashMap<String, String> getTaskListHead() {
        HashMap<String, String> head = null;
        try {
            head = (HashMap<String, String>) AppHelper.ConfigStore.getObject("taskListHeadKey");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return head;
    }

    /**
     * Needs a prior putTaskCache for this location; without one it returns null.
     */
    public String loadTaskData(String locationType) {
        String taskData = null;
        TaskActuator actuator = TaskDataImpl.getInstance().getTaskCache(locationType);
        if (actuator == null) {
            return taskData;
        }
        Task task = actuator.getTask();
        // Stamps the location onto the actuator's Task object itself, so anyone holding the same
        // task sees the change.
        task.setShowLocationType(locationType);
        // For the interstitial location the task is reported as closed before its data is built.
        if ("sdk_inter".equals(locationType)) {
            TaskManager.getInstance().onTaskClosed(task, true);
        }
        if (DebugLog.isEnabled()) {
            DebugLog.log("TaskDataImpl load task data，taskId:" + task.getId() + " locationType:" + locationType);
        }
        taskData = TaskPresenter.getInstance().getTaskData(false, task);
        return taskData;
    }

    /**
     * 保存完成的任务
     */
    public void addCompleteTask(Task task) {
        if (AppHelper.ConfigStore != null) {
            // A missing stored list starts a new one.
            ArrayList<Task> list = getCompleteTasks();
            if (list == null) {
                list = new ArrayList<>();
            }
            // There is no duplicate check: adding the same task twice stores it twice and also
            // counts its reward twice.
            list.add(task);
            saveRewardsMsg(task);
            AppHelper.ConfigStore.putObject("completeTaskKey", list);
        }
    }

    /**
     * Adds the task's reward count to a running total keyed by reward name. For example, a map
     * holding 5 under a name plus a task worth 3 under that name saves 8. Nothing is written when
     * the task has no reward branch.
     */
    private void saveRewardsMsg(Task task) {
        try {
            HashMap<String, Integer> map = (HashMap<String, Integer>) AppHelper.ConfigStore.getObject("completeTaskRewardsMsg");
            if (map == null) {
                map = new HashMap<>(5);
            }
            TaskBranch branch = TaskUtils.getRewardBranch(task);
            if (branch != null) {
                String key = branch.getRewardsName();
                int saveCount = TaskUtils.getRewardCount(task, branch);
                if (map.size() > 0 && map.containsKey(key)) {
                    map.put(key, map.get(key) + saveCount);
                } else {
                    map.put(key, saveCount);
                }
                if (DebugLog.isEnabled()) {
                    DebugLog.log("task saveCompleteTaskRewardsMsg count:" + saveCount);
                }
                AppHelper.ConfigStore.putObject("completeTaskRewardsMsg", map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public HashMap<String, Integer> getRewardsMsg() {
        HashMap<String, Integer> map = null;
        try {
            map = (HashMap<String, Integer>) AppHelper.ConfigStore.getObject("completeTaskRewardsMsg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    public void clearRewardsMsg() {
        clearKey("completeTaskRewardsMsg");
    }

    /**
     * 获取已完成任务showUp的任务
     */
    public ArrayList<Task> getCompleteTasks() {
        ArrayList<Task> completeTaskList = null;
        try {
            completeTaskList = (ArrayList<Task>) AppHelper.ConfigStore.getObject("completeTaskKey");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return completeTaskList;
    }

    /**
     * 清空已完成任务showUp的任务
     */
    public void clearCompleteTasks() {
        clearKey("completeTaskKey");
    }

    /**
     * Stores null under the key instead of removing it, so the matching getters return null
     * afterwards.
     */
    private void clearKey(String key) {
        if (AppHelper.ConfigStore != null) {
            AppHelper.ConfigStore.putObject(key, null);
        }
    }

    //保存任务画像
    private TaskFilter taskPersona;

    /**
     * Updates the field and the store together.
     */
    public void saveTaskPersona(TaskFilter filter) {
        if (AppHelper.ConfigStore != null) {
            taskPersona = filter;
            AppHelper.ConfigStore.putObject("taskPersonaKey", filter);
        }
    }

    /**
     * When the field is null, this reads the store on each call and never caches the result back
     * into the field.
     */
    public TaskFilter getTaskPersona() {
        try {
            if (taskPersona == null) {
                if (DebugLog.isEnabled()) {
                    DebugLog.log("task persona is null");
                }
                return (TaskFilter) AppHelper.ConfigStore.getObject("taskPersonaKey");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return taskPersona;
    }

    /**
     * Only the native, interstitial and banner locations map to a config value; any other
     * location, a missing config or a negative value gives 0.
     */
    public int getTaskTypeByLocation(String locationType) {
        int taskType = 0;
        TaskConfig config = TaskDataImpl.getInstance().getTaskConfig();
        if (config != null) {
            switch (locationType) {
                case "sdk_native":
                    taskType = config.getNativeTaskType();
                    break;
                case "sdk_inter":
                    taskType = config.getInterstitialTaskType();
                    break;
                case "sdk_banner":
                    taskType = config.getBannerTaskType();
                    break;
            }
            if (taskType < 0) {
                taskType = 0;
            }
        }
        return taskType;
    }

    //=======================特殊处理专区的任务=========================//

    public void saveSpecifyRewardsTasks(ArrayList<Task> list) {
        if (AppHelper.ConfigStore != null) {
            AppHelper.ConfigStore.putObject("specifyRewardsTaskKey", list);
        }
    }

    /**
     * Null when the store is missing or nothing is saved. A value that is not an ArrayList fails
     * the cast, which is caught and logged.
     */
    public ArrayList<Task> getSpecifyRewardsTasks() {
        ArrayList<Task> list = null;
        if (AppHelper.ConfigStore != null) {
            Object object = AppHelper.ConfigStore.getObject("specifyRewardsTaskKey");
            if (object != null) {
                try {
                    list = (ArrayList<Task>) object;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }


    //执行中的任务
    public void executeTask(Task task) {
        // A null task is saved as a new empty Task, so once this has run getExecuteTask returns a
        // Task, never null.
        if (AppHelper.ConfigStore != null) {
            AppHelper.ConfigStore.putObject("executeTask", task != null ? task : new Task());
        }
    }

    public Task getExecuteTask() {
        Task task = null;
        if (AppHelper.ConfigStore != null) {
            Object object = AppHelper.ConfigStore.getObject("executeTask");
            // The instanceof test also rejects null, so the null check only adds clarity.
            if (object != null && object instanceof Task) {
                task = (Task) object;
            }
        }
        return task;
    }
}
