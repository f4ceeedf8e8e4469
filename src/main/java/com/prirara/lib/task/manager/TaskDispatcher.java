/*
 * Gives the host app entry points into the task SDK: styling the task list header, registering
 * per-task rewards, reporting that the host checked one of its own app tasks, asking whether a
 * task is ready for a placement, and reporting interstitial pop closes. Reward registrations are
 * stored as a list of Task objects through TaskDataImpl's specify-rewards store, and each
 * addReward call adds one branch to the entry with that id. hasTask first looks for preloaded or
 * cached data and falls back to TaskPresenter.tryExecute.
 */
package com.prirara.lib.task.manager;

import android.text.TextUtils;

import com.prirara.lib.log.DebugLog;
import com.prirara.lib.plugin.AppContext;
import com.prirara.lib.plugin.AppHelper;
import com.prirara.lib.plugin.PluginConstants;
import com.prirara.lib.task.actuator.TaskActuator;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.bean.TaskBranch;
import com.prirara.lib.task.bean.TaskContent;
import com.prirara.lib.task.data.TaskDataImpl;
import com.prirara.lib.task.data.TaskRemoteLoader;
import com.prirara.lib.task.data.TaskStatistics;
import com.prirara.lib.task.presenter.ActuatorPresenter;
import com.prirara.lib.task.presenter.TaskPresenter;
import com.prirara.lib.task.util.BranchIndex;
import com.prirara.lib.task.util.TaskConfig;
import com.prirara.lib.task.util.TaskUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description SDK的分发控制器
 */
public class TaskDispatcher {
    private static final TaskDispatcher INSTANCE = new TaskDispatcher();

    private TaskDispatcher() {
    }

    public static TaskDispatcher getInstance() {
        return INSTANCE;
    }


    /**
     * 描述：配置任务列表顶部的样式
     *
     * @param headTitle            任务列表头部的title
     * @param backgroundColor      背景颜色，默认为#DC2625
     * @param backgroundImageColor 背景图片
     */
    public void setHeaderStyle(String headTitle, String backgroundColor, String backgroundImageColor) {
        // Capacity 1 is only a starting hint; the map ends up holding three keys, spelled as
        // written here.
        HashMap<String, String> map = new HashMap<>(1);

        String imageSuffix = PluginConstants.imageSuffix;
        if (!TextUtils.isEmpty(imageSuffix) && !TextUtils.isEmpty(backgroundImageColor)) {
            // The index of the first underscore is the insertion point for the suffix; with no
            // underscore, indexOf gives -1 and that value is passed to insertString.
            int splitIndex = backgroundImageColor.indexOf("_");
            backgroundImageColor = TaskUtils.insertString(backgroundImageColor, "_" + imageSuffix, splitIndex);
        }

        // The image value is stored even when empty, but a remote load is started only for a
        // non-empty one.
        map.put("backgroudimg", backgroundImageColor);
        if (!TextUtils.isEmpty(backgroundImageColor)) {
            TaskRemoteLoader.getInstance().loadUrl(backgroundImageColor);
        }
        // An empty title falls back to TaskTextConfig's default, and an empty colour falls back
        // to #DC2625, so the saved map always holds both keys.
        if (!TextUtils.isEmpty(headTitle)) {
            map.put("headTitle", headTitle);
        } else {
            map.put("headTitle", TaskTextConfig.getInstance().getDefaultHeadTitle());
        }
        if (!TextUtils.isEmpty(backgroundColor)) {
            map.put("backgroudColor", backgroundColor);
        } else {
            map.put("backgroudColor", "#DC2625");
        }
        TaskDataImpl.getInstance().saveTaskListHead(map);
    }

    /**
     * @param taskId            任务id，必传
     * @param rewardsName       奖励的名称，必传
     * @param rewardsIcon       奖励的图标，必传
     * @param rewardsCount      奖励的数量，必传
     * @param rewardsTypeAmount 获取奖励的所需的任务折合的数量，必传
     *                          描述：根据任务id，配置任务按钮的样式
     */
    public void addReward(String taskId, String rewardsName, String rewardsIcon, int rewardsCount, float rewardsTypeAmount) {
        if (TextUtils.isEmpty(taskId)) {
            return;
        }
        Task task = new Task();
        ArrayList<TaskBranch> taskBranches = new ArrayList<>();
        TaskBranch branch = new TaskBranch();

        // Existing registrations are loaded and indexed by id to find a cached entry for this
        // task.
        ArrayList<Task> taskList = TaskDataImpl.getInstance().getSpecifyRewardsTasks();
        HashMap<String, Task> taskMap = TaskUtils.toTaskMap(taskList);
        if (taskMap != null && taskMap.containsKey(taskId)) {
            //已经配置的任务
            task.setId(taskId);
            // findBranches returns the cached branch list and sets the new branch's index to the
            // first of TWO or THREE not yet present.
            taskBranches = findBranches(taskMap, taskId, branch);
        }
        //没配置过的任务
        if (taskMap == null || !taskMap.containsKey(taskId) || taskBranches == null) {
            // A newly configured id, or one with no cached branches, starts at branch INDEX_ONE.
            task.setId(taskId);
            branch.setBranchIndex(BranchIndex.INDEX_ONE);
            // When findBranches gave null, the new branch starts a fresh list.
            if (taskBranches == null) {
                taskBranches = new ArrayList<>();
            }
        }
        // The saved task holds only the id and a new TaskContent with the branch list, so other
        // fields of a cached entry are not carried over.
        setupReward(task, taskBranches, branch, rewardsName, rewardsIcon, rewardsCount, rewardsTypeAmount);
        upsertTask(taskList, task, taskId);
    }

    /**
     * The first entry with the same id is removed and the new task is appended, so updated tasks
     * move to the end; break stops the for-each right after removal, so the iterator is never
     * advanced past it.
     */
    private void upsertTask(ArrayList<Task> taskList, Task task, String taskId) {
        if (taskList != null && taskList.size() > 0) {
            for (Task item : taskList) {
                if (taskId.equals(item.getId())) {
                    taskList.remove(item);
                    break;
                }
            }
        } else {
            taskList = new ArrayList<>();
        }
        taskList.add(task);
        TaskDataImpl.getInstance().saveSpecifyRewardsTasks(taskList);
    }

    //创建一个指定任务
    private void setupReward(Task task, ArrayList<TaskBranch> taskBranches, TaskBranch branch, String rewardsName, String rewardsIcon, int rewardsCount, float rewardsTypeAmount) {
        branch.setRewardsName(rewardsName);
        branch.setRewardsRate(rewardsTypeAmount);
        branch.setRewardsCount(rewardsCount);
        branch.setRewardsIcon(rewardsIcon);
        taskBranches.add(branch);

        TaskContent content = new TaskContent();
        content.setTaskBranch(taskBranches);
        task.setTaskContentBean(content);
    }

    //寻找本地缓存是否存在
    private ArrayList<TaskBranch> findBranches(Map<String, Task> taskMap, String taskId, TaskBranch branch) {
        // The caller checked containsKey first, so get finds an entry here.
        TaskContent content = taskMap.get(taskId).getTaskContent();
        if (content == null) {
            return null;
        }

        ArrayList<TaskBranch> branches = content.getTaskBranch();
        if (branches != null && branches.size() > 0) {
            List<BranchIndex> list = new ArrayList<>();
            for (TaskBranch b : branches) {
                list.add(b.getBranchIndex());
            }
            // Example: cached branches ONE give the new branch TWO, and ONE and TWO give THREE; if
            // both TWO and THREE exist, no index is set here.
            if (!list.contains(BranchIndex.INDEX_TWO)) {
                //支线2
                branch.setBranchIndex(BranchIndex.INDEX_TWO);
            } else if (!list.contains(BranchIndex.INDEX_THREE)) {
                //支线3
                branch.setBranchIndex(BranchIndex.INDEX_THREE);
            }

            return branches;
        } else {
            return null;
        }
    }

    /**
     * @param taskId      任务id
     * @param needComplete 是否需要完成
     * @desc 宿主app检验任务
     */
    public void handleAppTask(String taskId, boolean needComplete) {
        // Nothing happens unless an id is given and completion is requested.
        if (TextUtils.isEmpty(taskId) || !needComplete) {
            return;
        }

        if (AppHelper.context == null) {
            return;
        }

        ArrayList<Task> todayTask = TaskDataImpl.getInstance().getTodayTaskList();
        // Only today's tasks are searched, and only an app task whose target package is this
        // host's own package is completed and then settled on the current activity.
        Task task = TaskDataImpl.getInstance().findTaskInList(todayTask, taskId);

        if (!TaskUtils.isAppTask(task)) {
            return;
        }

        String pkg = TaskUtils.getTargetPackage(task);
        if (!TextUtils.isEmpty(pkg) && pkg.equals(AppHelper.context.getPackageName())) {
            //去结算
            TaskManager.getInstance().completeTask(task);
            TaskManager.getInstance().settleRewards(AppContext.currentActivity, false);
        }
    }

    /**
     * @param taskType     任务类型
     * @param isPreLoad    是否是预加载的任务
     * @param locationType 代码位置信息
     * @return 是否拉取到任务
     */
    public boolean hasTask(int taskType, boolean isPreLoad, String locationType) {

        // The numeric type becomes the id string used for logging and every lookup below.
        String taskId = TaskIdMapper.getInstance().getTaskTypeName(taskType);
        if (DebugLog.isEnabled()) {
            DebugLog.debug("task hasData,locationType:" + locationType + " taskType:" + taskId);
        }
        boolean hasPreparedTask;

        // The preload path needs all three conditions; when skipPreload is true, hasTaskData is
        // not called at all and tryExecute decides.
        if (!TaskUtils.skipPreload() && hasTaskData(locationType, isPreLoad, taskId)
                && PreloadManager.getInstance().isReady()) {
            hasPreparedTask = true;
            if (DebugLog.isEnabled()) {
                DebugLog.debug("has preload task!");
            }
        } else {
            hasPreparedTask = TaskPresenter.getInstance().tryExecute(isPreLoad, taskId, locationType);
            if (DebugLog.isEnabled()) {
                DebugLog.debug("Task_PeiQiPig has task:" + hasPreparedTask);
            }
        }
        return hasPreparedTask;
    }

    private boolean hasTaskData(String locationType, boolean isPreLoad, String taskId) {
        // Preloaded data is expected as a list of tasks, cached data as a single Task.
        return isPreLoad ? hasPreloadTask(locationType, taskId) : hasCachedTask(locationType, taskId);
    }

    @SuppressWarnings("unchecked")
    private boolean hasPreloadTask(String locationType, String taskId) {
        ArrayList<Task> taskList = null;
        try {
            // If the data is not an ArrayList, the ClassCastException is caught, taskList stays
            // null and the result is false.
            Object data = TaskPresenter.getInstance().loadPrepareTask(true, taskId, locationType);
            if (data != null) {
                taskList = (ArrayList<Task>) data;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean hasTask = false;

        if (taskList != null && taskList.size() > 0) {
            for (Task task : taskList) {
                // One task that TaskUtils.isTaskInvalid does not reject is enough.
                if (!TaskUtils.isTaskInvalid(task)) {
                    hasTask = true;
                    break;
                }
            }
        }
        return hasTask;
    }

    private boolean hasCachedTask(String locationType, String taskId) {
        boolean hasTask = false;
        try {
            Object data = TaskPresenter.getInstance().loadPrepareTask(false, taskId, locationType);
            // Any result that is not a Task, or any exception, counts as no cached task.
            if (data != null && data instanceof Task) {
                hasTask = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasTask;
    }

    /**
     * 描述：上报interPop的关闭
     */
    public void reportIntersPopClose(String locationType) {
        if (DebugLog.isEnabled()) {
            DebugLog.debug("statisticsIntersPopClose:" + locationType);
        }
        // Nothing is reported while the pop is still flagged as showing, for an empty location, or
        // for a location that is neither "sdk_inter" nor the configured interPopLocation.
        if (TaskConfig.isInterPopShowing) {
            return;
        }
        if (TextUtils.isEmpty(locationType)) {
            return;
        }
        if (!"sdk_inter".equals(locationType)
                && !locationType.equals(TaskConfig.interPopLocation)) {
            return;
        }
        // The task comes from the actuator registered for this location, and no report is sent if
        // either is missing.
        TaskActuator taskActuator = ActuatorPresenter.getInstance().getActuator(locationType);
        if (taskActuator == null) {
            return;
        }
        Task task = taskActuator.getTask();
        if (task == null) {
            return;
        }
        TaskStatistics.getInstance().reportPopClose(task, locationType);
    }
}
