/*
 * Runnable that showInterstitialNow posts to the main handler. It shows whichever adapter
 * InterstitialManager holds when the task runs, so a later selection replaces the one chosen at
 * posting, and it logs any exception.
 */
package com.prirara.lib.ads.manager;

import com.prirara.lib.util.DebugLog;

class InterstitialGiftShowTask implements Runnable {
    final String page;
    final InterstitialManager outer;

    InterstitialGiftShowTask(InterstitialManager outer, String page) {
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
