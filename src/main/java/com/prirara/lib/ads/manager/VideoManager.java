/*
 * Singleton that shows video ads and reports whether one is available. showVideo applies
 * BaseManager's level control, then the AdManager block, then AdStrategy's pick. It stores the
 * matching source as currentVideo and posts a VideoShowTask to the main handler, which reads
 * currentVideo when it runs.
 */
package com.prirara.lib.ads.manager;

import com.prirara.lib.ads.AdManager;
import com.prirara.lib.ads.AdSourceRegistry;
import com.prirara.lib.ads.adapter.VideoAdSource;
import com.prirara.lib.ads.common.AdStrategy;
import com.prirara.lib.ads.model.AdResult2;
import com.prirara.lib.plugin.AppContext;
import com.prirara.lib.util.DebugLog;

public final class VideoManager extends BaseManager {
    VideoAdSource currentVideo;

    private static class VideoManagerHolder {
        private static final VideoManager INSTANCE = new VideoManager();
    }

    public static VideoManager getInstance() {
        return VideoManagerHolder.INSTANCE;
    }

    private VideoManager() {
    }

    public void showVideo(String page) {

        // Level control alone suppresses a video, without the gap check interstitials use, and
        // each call advances the level counter.
        if (hasLevelsCtrl("video", page)) {
            return;
        }

        if (AdManager.isBlocked("video", page)) {
            return;
        }

        AdResult2 targetAd = AdStrategy.getInstance().getAdData("video", page, true);
        if (targetAd == null) {
            if (DebugLog.isDebug()) {
                DebugLog.print("showVideo adData is null");
            }
            return;
        }

        // targetAd.name must be a key in videoSources, because getName is called on the lookup
        // result without a null check.
        currentVideo = AdSourceRegistry.videoSources.get(targetAd.name);
        targetAd.name = currentVideo.getName();
        try {
            if (DebugLog.isDebug())
                DebugLog.log("VideoManager", "showVideo", targetAd.name, targetAd.type, null, "==>will show!");
            AppContext.mainHandler.post(new VideoShowTask(this, page));
        } catch (Exception e) {
            DebugLog.error("showVideo e", e);
        }
    }

    public boolean hasVideo(String page) {
        boolean result = false;
        try {
            // The block check passes a null page, unlike showVideo's check, while the source check
            // is per page; an exception yields false.
            if (!AdManager.isBlocked("video", null)) {
                result = AdSourceRegistry.getInstance().hasVideoSource(page);
            }
        } catch (Exception e) {
            DebugLog.error("hasVideo e", e);
        }
        return result;
    }
}
