package com.prirara.lib.ads.manager;

import com.prirara.lib.util.DebugLog;

/**
 * Runnable that showWithType posts to the main handler. It calls show on InterstitialManager's
 * current adapter as it stands when the task runs, and logs any exception rather than letting it
 * reach the handler.
 */
class InterstitialShowTask implements Runnable {
    final String page;
    final InterstitialManager outer;

    InterstitialShowTask(InterstitialManager outer, String page) {
        this.outer = outer;
        this.page = page;
    }

    public void run() {
        try {
            outer.currentAdapter.show(page);
        } catch (Exception e) {
            DebugLog.error("showInterstitial e", e);
        }
    }
}
