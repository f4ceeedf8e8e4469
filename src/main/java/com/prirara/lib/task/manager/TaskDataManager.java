/*
 * Holds per-task checks used when choosing tasks: a cap on follow tasks per target platform,
 * app-task eligibility, tactics filtering and expiry. filterFollowMax walks the list in order and
 * passes top tasks and non-follow tasks straight through. For each follow task it asks
 * shouldFilterFollow, which reads and updates a count map that lives only for that call. The other
 * checks combine the task's own fields with TaskUtils, TaskController and the global date format.
 * One eager instance serves all callers and keeps nothing between calls.
 */
package com.prirara.lib.task.manager;

import com.prirara.lib.log.DebugLog;
import com.prirara.lib.task.data.TaskDataImpl;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.bean.TaskBranch;
import com.prirara.lib.task.bean.TaskConfig;
import com.prirara.lib.task.bean.TaskContent;
import com.prirara.lib.task.bean.TaskFilter;
import com.prirara.lib.task.util.BranchIndex;
import com.prirara.lib.task.util.TaskGlobals;
import com.prirara.lib.task.util.TaskState;
import com.prirara.lib.task.util.TaskUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TaskDataManager {

    private static final TaskDataManager INSTANCE = new TaskDataManager();

    public static TaskDataManager getInstance() {
        return INSTANCE;
    }

    private TaskDataManager() {
    }

    /**
     * Returns null for a null or empty input, otherwise a new list in the input order minus the
     * follow tasks over their cap. Counting happens per call, so each call starts every group at
     * zero.
     */
    public ArrayList<Task> filterFollowMax(ArrayList<Task> config) {
        ArrayList<Task> followFilteredList = null;
        if (config != null && config.size() > 0) {
            followFilteredList = new ArrayList<>(config.size());
            Map<String, Integer> followCountMap = new HashMap<>(config.size() / 2);
            TaskConfig taskConfig = TaskDataImpl.getInstance().getTaskConfig();
            HashMap<String, Integer> configFollowMaxMap = null;
            // The fallback cap per group is 3 unless the config maps "default" to another value.
            int maxPer = 3;
            if (taskConfig != null) {
                configFollowMaxMap = taskConfig.getTaskFollowMaxMap();
                if (configFollowMaxMap != null && configFollowMaxMap.size() > 0 && configFollowMaxMap.containsKey("default")) {
                    maxPer = configFollowMaxMap.get("default");
                }
            }

            String[] needFilterFeature = new String[]{"facebook", "youtube", "googleplus"};
            Iterator<Task> iterator = config.iterator();

            while(iterator.hasNext()) {
                Task t = iterator.next();
                if (t.isTopTask()) {
                    followFilteredList.add(t);
                } else {
                    TaskContent c = t.getTaskContent();
                    String taskType = c.getTaskType();
                    if (!"follow".equals(taskType)) {
                        followFilteredList.add(t);
                    } else {
                        String targetFeature = c.getTargetFeature();
                        // Group the target by the first known platform it mentions.
                        // The first match in array order wins, so a target naming both youtube and
                        // facebook counts as facebook. A target with no match uses its full string
                        // as its own group.
                        for (int i = 0; i < needFilterFeature.length; ++i) {
                            String feature = needFilterFeature[i];
                            if (targetFeature.contains(feature)) {
                                targetFeature = feature;
                                break;
                            }
                        }

                        // A kept follow task also has its target feature rewritten to the group
                        // name, so "youtube channel" becomes "youtube" on the content.
                        boolean filter = this.shouldFilterFollow(c, followCountMap, configFollowMaxMap, targetFeature, maxPer);
                        if (filter) {
                            if (DebugLog.isEnabled()) {
                                DebugLog.log("filterFollowMax:" + t.getId());
                            }
                        } else {
                            followFilteredList.add(t);
                        }
                    }
                }
            }
        }

        return followFilteredList;
    }

    /**
     * The cap comes from the group's own config entry when it is above zero, else from maxPer when
     * it is above zero, else 3. Only kept tasks raise the count and get their target rewritten.
     * Example: config {"facebook":2,"default":3} and three facebook follows: the first two pass
     * with counts 1 and 2, the third is filtered since 2 >= 2, while youtube follows may reach 3.
     */
    private boolean shouldFilterFollow(TaskContent content, Map<String, Integer> followCountMap, HashMap<String, Integer> configFollowMap, String targetFeature, int maxPer) {
        int maxCount = 0;
        int followCount = 0;
        if (followCountMap.size() > 0 && followCountMap.containsKey(targetFeature)) {
            followCount = followCountMap.get(targetFeature);
        }

        if (configFollowMap != null && configFollowMap.size() > 0 && configFollowMap.containsKey(targetFeature)) {
            maxCount = configFollowMap.get(targetFeature);
        }

        boolean filter = false;
        if (maxCount > 0) {
            if (followCount >= maxCount) {
                filter = true;
            } else {
                content.setTargetFeature(targetFeature);
                followCountMap.put(targetFeature, followCount + 1);
            }
        } else if (maxPer > 0) {
            if (followCount >= maxPer) {
                filter = true;
            } else {
                content.setTargetFeature(targetFeature);
                followCountMap.put(targetFeature, followCount + 1);
            }
        } else if (followCount >= 3) {
            filter = true;
        } else {
            content.setTargetFeature(targetFeature);
            followCountMap.put(targetFeature, followCount + 1);
        }

        return filter;
    }

    /**
     * An app task is valid only if its type is "app", it is not RUNNING, it is not disabled, its
     * branch index is INDEX_ONE and its target id is valid; the target check runs only after the
     * cheaper checks pass.
     */
    public boolean isAppTaskValid(Task task) {
        TaskContent c = task.getTaskContent();
        boolean appLogic = "app".equals(c.getTaskType()) && !TaskState.RUNNING.equals(task.getTaskState()) && !TaskUtils.isTaskDisabled(task) && this.isBranchIndexOne(task);
        if (appLogic) {
            appLogic = this.hasValidTarget(task);
        }

        return appLogic;
    }

    /**
     * A task with no branch is treated as not being on branch one.
     */
    private boolean isBranchIndexOne(Task task) {
        boolean validIndex = false;
        TaskBranch b = TaskUtils.getTaskBranch(task);
        if (b != null) {
            BranchIndex index = b.getBranchIndex();
            validIndex = BranchIndex.INDEX_ONE.equals(index);
        }

        return validIndex;
    }

    private boolean hasValidTarget(Task task) {
        TaskContent c = task.getTaskContent();
        String targetId = c.getTargetId();
        return TaskUtils.isTargetValid(targetId);
    }

    /**
     * Delegates to the filter logic held by TaskController, using the caller's filter.
     */
    public boolean isFilteredByTactics(Task task, TaskFilter filter) {
        return TaskController.getInstance().isFiltered(task, filter);
    }

    /**
     * An expiry that converts to 0 millis counts as no expiry, so the task never expires.
     * Otherwise the task expires once the current time, taken through the minutes date format,
     * reaches the expiry; for an expiry of 12:30, a current time of 12:30 already counts as
     * expired because the test is >=.
     */
    public boolean isExpired(Task task) {
        String timeExpire = task.getExpireTime();
        long expireMillis = TaskUtils.toMillis(timeExpire);
        if (expireMillis != 0L) {
            long nowDate = TaskUtils.getTimeMillis(TaskGlobals.DateFormats.MINUTES);
            return nowDate >= expireMillis;
        } else {
            return false;
        }
    }
}
