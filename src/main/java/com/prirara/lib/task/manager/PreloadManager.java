/*
 * Decides when task preloading may run and warms the image cache for SDK interstitial and native
 * tasks. isDelayElapsed compares the seconds passed since the static TaskGlobals.lastCheckTime
 * against the configured task delay. The two preload methods ask TaskRemoteLoader for a task's
 * photo image when its loader has not cached it yet. preloadInBackground hands
 * TaskController.preloadTasks to TaskPresenter's background runner. isLocationMatched checks a
 * task's location type list against a location code. The single eagerly built instance holds no
 * fields; the stored check time is its only shared state.
 */
package com.prirara.lib.task.manager;

import android.content.Context;
import android.text.TextUtils;

import com.prirara.lib.log.DebugLog;
import com.prirara.lib.task.data.TaskDataImpl;
import com.prirara.lib.task.data.TaskRemoteLoader;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.bean.TaskConfig;
import com.prirara.lib.task.bean.TaskContent;
import com.prirara.lib.task.presenter.TaskPresenter;
import com.prirara.lib.task.util.TaskGlobals;
import com.prirara.lib.task.util.TaskUtils;

import java.util.ArrayList;

public class PreloadManager {

    private static final PreloadManager instance = new PreloadManager();

    public static PreloadManager getInstance() {
        return instance;
    }

    private PreloadManager() {
    }

    /**
     * Returns false on the first call and only records the time; later calls compare whole seconds
     * since that stored time with the configured delay. Example: stored 10:00:00.000, now
     * 10:00:59.900, delay 60 gives 59 seconds after integer division, so false; at 10:01:00.000 it
     * gives 60 and returns true. With no config loaded it returns true. A true result does not
     * move the stored time forward.
     */
    public boolean isDelayElapsed() {
        long now = System.currentTimeMillis();
        if (TaskGlobals.lastCheckTime <= 0L) {
            TaskGlobals.lastCheckTime = now;
            return false;
        } else {
            TaskConfig taskConfig = TaskDataImpl.getInstance().getTaskConfig();
            if (taskConfig == null) {
                return true;
            } else {
                long delayTime = taskConfig.getTaskDelayTime();
                // Integer division drops the partial second, so the check only flips once a full
                // delayTime of seconds has passed.
                long newDelay = (now - TaskGlobals.lastCheckTime) / 1000L;
                if (DebugLog.isEnabled()) {
                    DebugLog.log("delayTime:" + delayTime + " intervalTime:" + newDelay);
                }

                // A negative interval means the clock went back; restart the measurement.
                if (newDelay < 0L) {
                    TaskGlobals.lastCheckTime = now;
                    return false;
                } else {
                    return newDelay >= delayTime;
                }
            }
        }
    }

    /**
     * Only tasks whose interstitial style is "photo" preload anything; a null task or null content
     * does nothing.
     */
    public void preloadSdkInterstitial(Context context, Task task) {
        if (task != null) {
            TaskContent c = task.getTaskContent();
            if (c != null) {
                String style = c.getSdkInterStyle();
                if ("photo".equals(style)) {
                    String url;
                    // The screen orientation decides which of the two interstitial images is
                    // wanted, so only the image that would be shown now is fetched.
                    if (TaskUtils.isPortrait(context)) {
                        url = c.getSdkIntersPortraitImg();
                    } else {
                        url = c.getSdkIntersLandscapeImg();
                    }

                    // A photo style with no image for this orientation is switched to "default" on
                    // the content itself, so later readers of the style see the fallback.
                    if (TextUtils.isEmpty(url)) {
                        c.setSdkInterStyle("default");
                    }

                    // Checking the cache first means repeated calls for the same URL do not start
                    // another download.
                    if (!TaskRemoteLoader.getInstance().getLoader().isCached(url)) {
                        TaskRemoteLoader.getInstance().loadUrl(url);
                    }
                }

            }
        }
    }

    /**
     * Native tasks use a single promote image whatever the orientation, with the same "default"
     * fallback when it is empty.
     */
    public void preloadSdkNative(Task task) {
        if (task != null) {
            TaskContent c = task.getTaskContent();
            String style = c.getSdkNativeStyle();
            if ("photo".equals(style)) {
                String url = c.getSdkNativePromoteImg();
                if (TextUtils.isEmpty(url)) {
                    c.setSdkNativeStyle("default");
                }

                if (!TaskRemoteLoader.getInstance().getLoader().isCached(url)) {
                    TaskRemoteLoader.getInstance().loadUrl(url);
                }
            }

        }
    }

    /**
     * Runs TaskController.preloadTasks on TaskPresenter's background runner, so the calling thread
     * only posts the work.
     */
    public void preloadInBackground() {
        TaskPresenter.runInBackground(new Runnable() {
            @Override
            public void run() {
                TaskController.getInstance().preloadTasks();
            }
        });
    }

    /**
     * A null or empty location list matches everything, and a list containing "none" never
     * matches. With update false, a list that is exactly ["list"] fails and otherwise the code
     * must be in the list; with update true only "none" blocks. Example: ["home","list"] with code
     * "home" and update false gives true, while ["list"] with code "list" gives false because the
     * single "list" entry fails the middle clause.
     */
    public boolean isLocationMatched(Task task, String code, boolean update) {
        boolean matched = false;
        ArrayList<String> locationTypeList = task.getLocationTypeList();
        if (locationTypeList != null && locationTypeList.size() > 0) {
            if (!locationTypeList.contains("none") && (update || locationTypeList.size() != 1 || !locationTypeList.contains("list")) && (update || locationTypeList.contains(code))) {
                matched = true;
            }
        } else {
            matched = true;
        }

        return matched;
    }
}
