/*
 * Runnable that showVideo posts to the main handler. It calls show on VideoManager's current video
 * source when it runs and logs any exception.
 */
package com.prirara.lib.ads.manager;

import com.prirara.lib.util.DebugLog;

class VideoShowTask implements Runnable {
    final String page;
    final VideoManager manager;

    VideoShowTask(VideoManager manager, String page) {
        this.manager = manager;
        this.page = page;
    }

    public void run() {
        try {
            manager.currentVideo.show(this.page);
        } catch (Exception e) {
            DebugLog.error("showVideo e", e);
        }
    }
}
