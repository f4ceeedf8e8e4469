/*
 * Combines saved, server and cached task lists and picks the set of tasks for the current day.
 * mergeTaskLists first swaps saved entries for the server copies with the same id, then, when a
 * cache exists, merges that result with the cached list by version and save time. updateTodayTasks
 * rebuilds the day's list from scratch, re-filters it after a date change, or re-checks it on the
 * same day. The last two paths top the list up to maxSize through fillTodayTasks. toJsonString
 * turns a task or task list into JSON through a TaskListParser, with installed-app tasks written
 * last.
 */
package com.prirara.lib.task.manager;

import com.prirara.lib.log.DebugLog;
import com.prirara.lib.task.data.TaskCache;
import com.prirara.lib.task.data.TaskDataImpl;
import com.prirara.lib.task.data.TaskListParser;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.bean.TaskFilter;
import com.prirara.lib.task.presenter.TaskActiveChecker;
import com.prirara.lib.task.presenter.TaskFilterPresenter;
import com.prirara.lib.task.presenter.TaskSelectionFilter;
import com.prirara.lib.task.util.TaskGlobals;
import com.prirara.lib.task.util.TaskUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskMerger {

    private static final TaskMerger INSTANCE = new TaskMerger();

    public static TaskMerger getInstance() {
        return INSTANCE;
    }

    private TaskMerger() {
    }

    /**
     * Example: saved [A1,B1] and server [A2,C2] first give [A2,B1]; C2 is not added because only
     * saved entries are walked. With cacheExist that list is then merged against the cache by
     * mergeNewer, otherwise it is returned as is.
     */
    public ArrayList<Task> mergeTaskLists(ArrayList<Task> cacheTaskList, ArrayList<Task> filterSavedList, ArrayList<Task> totalTaskList, boolean cacheExist) {
        ArrayList<Task> mergedList = replaceById(filterSavedList, totalTaskList);
        ArrayList<Task> finalTaskList = cacheExist ? mergeNewer(cacheTaskList, mergedList) : mergedList;
        return finalTaskList;
    }

    /**
     * An empty or null server list returns the saved list untouched, and an empty or null saved
     * list returns null. Otherwise the result keeps the saved order, taking the server copy of
     * each id when one exists.
     */
    private ArrayList<Task> replaceById(ArrayList<Task> savedFilteredList, ArrayList<Task> totalTasks) {
        if (totalTasks != null && totalTasks.size() > 0) {
            if (savedFilteredList != null && savedFilteredList.size() > 0) {
                ArrayList<Task> replaceIDList = new ArrayList<>(savedFilteredList.size());
                HashMap<String, Task> totalMap = TaskUtils.toTaskMap(totalTasks);
                Iterator<Task> iterator = savedFilteredList.iterator();

                while (iterator.hasNext()) {
                    Task t = iterator.next();
                    String tIdx = t.getId();
                    // Matching is by id only, so the server copy replaces the saved one even when
                    // the saved copy has a different state or weight.
                    if (totalMap.keySet().contains(tIdx)) {
                        replaceIDList.add(totalMap.get(tIdx));
                    } else {
                        replaceIDList.add(t);
                    }
                }

                replaceIDList.trimToSize();
                return replaceIDList;
            } else {
                return null;
            }
        } else {
            return savedFilteredList;
        }
    }

    // Keeps the cached task when it has a newer version or a later save time, otherwise the server one.
    private ArrayList<Task> mergeNewer(ArrayList<Task> cacheTotalList, ArrayList<Task> serverTasks) {
        // Only cache keys are walked, so a server task whose id is not in the cache is dropped,
        // and the result order follows HashMap iteration rather than either input. Example: cache
        // {A v2, B weight 0, D}, server {A v1, B v3, C} gives A from the cache, no B, D from the
        // cache, no C. An empty server list returns the cache list unchanged.
        if (serverTasks != null && serverTasks.size() > 0) {
            ArrayList<Task> finalTaskList = new ArrayList<>();
            HashMap<String, Task> cacheMap = TaskUtils.toTaskMap(cacheTotalList);
            HashMap<String, Task> serverMap = TaskUtils.toTaskMap(serverTasks);
            Iterator<String> keyIterator = cacheMap.keySet().iterator();

            while (keyIterator.hasNext()) {
                String key = keyIterator.next();
                if (serverMap.containsKey(key)) {
                    Task cacheTask = cacheMap.get(key);
                    Task serverTask = serverMap.get(key);
                    // A cached task with zero or negative weight that the server also has is left
                    // out entirely, neither copy is kept; a low-weight cache task absent from the
                    // server still goes to the last branch and is kept.
                    if (cacheTask.getWeight() <= 0) {
                        continue;
                    }

                    // Version wins first and save time second; when both are equal or lower the
                    // server copy is used.
                    if (this.isNewerVersion(cacheTask, serverTask)) {
                        finalTaskList.add(cacheTask);
                        if (DebugLog.isEnabled()) {
                            DebugLog.log("TaskDataManager add new version task:" + key + " weight:" + cacheTask.getWeight() + " state:" + cacheTask.getTaskState());
                        }
                    } else if (this.isSavedLater(cacheTask, serverTask)) {
                        finalTaskList.add(cacheTask);
                        if (DebugLog.isEnabled()) {
                            DebugLog.log("TaskDataManager add new task save time task:" + key + " weight:" + cacheTask.getWeight() + " state:" + cacheTask.getTaskState());
                        }
                    } else {
                        finalTaskList.add(serverTask);
                        if (DebugLog.isEnabled()) {
                            DebugLog.log("TaskDataManager add cache task:" + key + " weight:" + serverTask.getWeight() + " state:" + serverTask.getTaskState());
                        }
                    }
                } else {
                    Task cacheTask = cacheMap.get(key);
                    finalTaskList.add(cacheTask);
                    if (DebugLog.isEnabled()) {
                        DebugLog.log("TaskDataManager add new task:" + key + " weight:" + cacheTask.getWeight() + " state:" + cacheTask.getTaskState());
                    }
                }
            }

            return finalTaskList;
        } else {
            return cacheTotalList;
        }
    }

    private boolean isNewerVersion(Task cacheTask, Task serverTask) {
        return cacheTask.getVersion() > serverTask.getVersion();
    }

    private boolean isSavedLater(Task cacheTask, Task serverTask) {
        return cacheTask.getTaskSaveTime() > serverTask.getTaskSaveTime();
    }

    /**
     * When today's list is empty or null the list is rebuilt from the saved tasks. After a date
     * change the new date is stored under "markNowDateKey" and today's list is re-filtered and
     * refilled from the saved tasks. On the same day it is re-checked and refilled from the total
     * list. Any exception is caught and printed, and the result is then null because the local is
     * only set when a path returns.
     */
    public ArrayList<Task> updateTodayTasks(ArrayList<Task> savedTasks, ArrayList<Task> todayTasks, int maxSize) {
        ArrayList<Task> todayFilteredList = null;

        try {
            ArrayList<Task> validSaved = TaskUtils.copyTaskList(savedTasks);
            if (todayTasks != null && todayTasks.size() > 0) {
                if (TaskUtils.isDateChanged()) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log("task date change update todayTaskList");
                    }

                    long timeMillis = TaskUtils.getTimeMillis(TaskGlobals.DateFormats.DATE);
                    TaskCache.getInstance().putLong("markNowDateKey", timeMillis);
                    todayFilteredList = this.filterCachedTasks(validSaved, todayTasks, maxSize);
                } else {
                    todayFilteredList = this.updateTodayTasksCommon(todayTasks, maxSize);
                }
            } else {
                if (DebugLog.isEnabled()) {
                    DebugLog.log("task todayTaskList is null, update");
                }

                todayFilteredList = this.rebuildTodayTasks(validSaved, maxSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return todayFilteredList;
    }

    /**
     * The first pass adds every fixed task without looking at maxSize, so many fixed tasks can
     * make the result longer than maxSize. The second pass adds non-fixed tasks only while the
     * list is under maxSize. Example: maxSize 5 with 2 fixed tasks leaves at most 3 slots for
     * others.
     */
    private ArrayList<Task> rebuildTodayTasks(ArrayList<Task> totalList, int maxSize) {
        ArrayList<Task> todayFilteredList = new ArrayList<>(maxSize);
        TaskFilterPresenter filterPresenter = TaskFilterPresenter.getInstance();
        TaskFilter tf = TaskController.getInstance().getFilter();
        Iterator<Task> iterator = totalList.iterator();

        Task t;
        while(iterator.hasNext()) {
            t = iterator.next();
            if (TaskUtils.isFixedTask(t)) {
                todayFilteredList.add(t);
            }
        }

        // Fixed tasks are always kept; the other tasks only fill the remaining slots.
        iterator = totalList.iterator();

        while(iterator.hasNext()) {
            t = iterator.next();
            // The size is read after the previous filterList call, so a list that filterList
            // shrank can take more tasks.
            if (todayFilteredList.size() < maxSize && !TaskUtils.isFixedTask(t)) {
                // Checks run in a fixed order of weight, installed app, expiry, tactics and
                // filter-none; the first one that rejects a task skips it and logs that reason
                // only.
                if (filterPresenter.filterByWeight(t)) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log("task filterWeight,taskId:" + t.getId() + " weight:" + t.getWeight());
                    }
                    continue;
                }

                if (filterPresenter.filterInstalledApp(t)) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log("task filterInstallApp,taskId:" + t.getId());
                    }
                    continue;
                }

                if (filterPresenter.filterExpired(t)) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log("task filterExpireTask,taskId:" + t.getId());
                    }
                    continue;
                }

                if (filterPresenter.filterByTactics(t, tf)) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log("task filterTactics,taskId:" + t.getId());
                    }
                    continue;
                }

                if (TaskUtils.isFilterNone(t)) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log("filterNone,taskId:" + t.getId());
                    }
                    continue;
                }

                todayFilteredList.add(t);
                // filterList is re-applied to the whole list after each add, so an earlier pick
                // can be removed by a later one.
                todayFilteredList = filterPresenter.filterList(todayFilteredList);
            }
        }

        if (DebugLog.isEnabled()) {
            DebugLog.log("Task_PeiQiPig cache today task size:" + todayFilteredList.size());
        }

        return todayFilteredList;
    }

    /**
     * Used after a date change: today's tasks stay only if they are active, not expired, not
     * excluded by tactics and not for an installed app. If fewer than maxSize remain, the saved
     * list is passed through filterList and used to top the list up.
     */
    private ArrayList<Task> filterCachedTasks(ArrayList<Task> cacheList, ArrayList<Task> todayTasks, int maxSize) {
        ArrayList<Task> todayFilteredList = new ArrayList<>();
        TaskActiveChecker activeChecker = TaskActiveChecker.getInstance();
        TaskSelectionFilter selectionFilter = TaskSelectionFilter.getInstance();
        TaskFilter tf = TaskController.getInstance().getFilter();
        Iterator<Task> iterator = todayTasks.iterator();

        Task task;
        while(iterator.hasNext()) {
            task = iterator.next();
            boolean activeSavedTask = activeChecker.isActive(task, task.getTaskState());
            if (!activeSavedTask) {
                if (DebugLog.isEnabled()) {
                    DebugLog.log("!active,taskId:" + task.getId());
                }
            } else {
                // An expired task falls through to the expiry log line below; only a task that
                // clears the tactics and installed-app checks is added.
                if (!selectionFilter.filterExpired(task)) {
                    if (selectionFilter.filterByTactics(task, tf)) {
                        if (DebugLog.isEnabled()) {
                            DebugLog.log("filterTactics,taskId:" + task.getId());
                        }
                        continue;
                    }

                    if (selectionFilter.filterInstalledApp(task)) {
                        if (DebugLog.isEnabled()) {
                            DebugLog.log("filterInstallApp,taskId:" + task.getId());
                        }
                        continue;
                    }

                    todayFilteredList.add(task);
                    continue;
                }

                if (DebugLog.isEnabled()) {
                    DebugLog.log("filterExpireTask,taskId:" + task.getId());
                }
            }
        }

        if (todayFilteredList.size() < maxSize) {
            ArrayList<Task> weightList = selectionFilter.filterList(cacheList);
            todayFilteredList = this.fillTodayTasks(weightList, todayFilteredList, maxSize, selectionFilter, activeChecker, tf);
        }

        return todayFilteredList;
    }

    /**
     * Used on the same day: today's tasks stay if they are not expired and not excluded by
     * tactics. If fewer than maxSize remain, the kept list is passed to refreshTaskList and the
     * total task list is then used to top it up.
     */
    private ArrayList<Task> updateTodayTasksCommon(ArrayList<Task> todayTasks, int maxSize) {
        if (DebugLog.isEnabled()) {
            DebugLog.log("task updateTodayTaskCommon");
        }

        ArrayList<Task> todayFilteredList = new ArrayList<>(todayTasks.size());
        TaskActiveChecker activeChecker = TaskActiveChecker.getInstance();
        TaskSelectionFilter selectionFilter = TaskSelectionFilter.getInstance();
        TaskFilter tf = TaskController.getInstance().getFilter();
        Iterator<Task> iterator = todayTasks.iterator();

        while(iterator.hasNext()) {
            Task task = iterator.next();
            activeChecker.isActive(task, task.getTaskState());
            boolean expiredTask = selectionFilter.filterExpired(task);
            if (!expiredTask && !selectionFilter.filterByTactics(task, tf)) {
                todayFilteredList.add(task);
            }
        }

        if (todayFilteredList.size() < maxSize) {
            TaskDataImpl.getInstance().refreshTaskList(todayFilteredList, false);
            ArrayList<Task> validList = TaskDataImpl.getInstance().getTotalTaskList();
            todayFilteredList = this.fillTodayTasks(validList, todayFilteredList, maxSize, selectionFilter, activeChecker, tf);
        }

        return todayFilteredList;
    }

    /**
     * Skips ids already present in the map built once from the starting list, then applies the
     * active, expiry, tactics and installed-app checks in that order. An accepted task is appended
     * to the passed list itself before filterList runs, so the caller's list object also grows
     * unless filterList returns a new one; later adds go to whatever list filterList returned.
     */
    private ArrayList<Task> fillTodayTasks(ArrayList<Task> validList, ArrayList<Task> todayTasks, int maxSize, TaskSelectionFilter selectionFilter, TaskActiveChecker activeChecker, TaskFilter tf) {
        HashMap<String, Task> todayTaskMap = TaskUtils.toTaskMap(todayTasks);
        Iterator<Task> iterator = validList.iterator();

        while(iterator.hasNext()) {
            Task t = iterator.next();
            // The size test sits at the top of each iteration, so it sees the list after the
            // previous filterList call and stops as soon as maxSize is reached.
            if (todayTasks.size() >= maxSize) {
                break;
            }

            if (!todayTaskMap.containsKey(t.getId())) {
                boolean active = activeChecker.isActive(t, t.getTaskState());
                if (!active) {
                    if (DebugLog.isEnabled()) {
                        DebugLog.log("!active,taskId:" + t.getId());
                    }
                } else if (!selectionFilter.filterExpired(t)) {
                    if (selectionFilter.filterByTactics(t, tf)) {
                        if (DebugLog.isEnabled()) {
                            DebugLog.log("filterTactics,taskId:" + t.getId());
                        }
                        continue;
                    }

                    boolean filter = selectionFilter.filterInstalledApp(t);
                    if (filter) {
                        if (DebugLog.isEnabled()) {
                            DebugLog.log("filterInstallApp,taskId:" + t.getId());
                        }
                        continue;
                    }

                    todayTasks.add(t);
                    todayTasks = selectionFilter.filterList(todayTasks);
                } else if (DebugLog.isEnabled()) {
                    DebugLog.log("filterExpireTask,taskId:" + t.getId());
                }
            }
        }

        return todayTasks;
    }

    /**
     * isList decides whether the object is read as one Task or as a list of tasks.
     */
    public String toJsonString(TaskListParser parser, boolean isList, Object object) {
        return isList ? this.toJsonList(parser, object) : this.toJsonSingle(parser, object);
    }

    /**
     * Casts the object to Task; a null JSON object from the parser yields null instead of a
     * string.
     */
    private String toJsonSingle(TaskListParser parser, Object object) {
        Task task = (Task)object;
        JSONObject entity = parser.toJson(task);
        return entity != null ? entity.toString() : null;
    }

    /**
     * Returns null for a null or empty list and when the final JSON cannot be built; otherwise the
     * shape is {"list":[...]}. Example: [A installed, B, C installed] gives {"list":[B,A,C]},
     * since non-installed tasks keep their order first and installed ones follow in their own
     * order.
     */
    private String toJsonList(TaskListParser parser, Object object) {
        String jsonString = null;
        ArrayList taskList = null;

        try {
            // A failed cast is caught and printed, leaving taskList null.
            taskList = (ArrayList)object;
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<Task> validList = TaskUtils.copyTaskList(taskList);
        if (validList != null && validList.size() > 0) {
            JSONArray taskJsonArray = new JSONArray();
            ArrayList<Task> installedAppList = new ArrayList<>(validList.size());
            Iterator<Task> iterator = validList.iterator();

            while(iterator.hasNext()) {
                Task t = iterator.next();
                if (TaskUtils.isAppInstalled(t)) {
                    installedAppList.add(t);
                } else {
                    taskJsonArray.put(parser.toJson(t));
                }
            }

            // Installed-app tasks are moved to the end of the list.
            if (installedAppList.size() > 0) {
                iterator = installedAppList.iterator();

                while(iterator.hasNext()) {
                    Task task = iterator.next();
                    taskJsonArray.put(parser.toJson(task));
                }
            }

            JSONObject jsonObject = new JSONObject();

            try {
                // A JSONException here is caught and printed, so the method returns null rather
                // than a partial string.
                jsonObject.put("list", taskJsonArray);
                jsonString = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonString;
    }
}
