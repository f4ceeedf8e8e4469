/*
 * Runnable that InterstitialManager posts with a delay. It shows the manager's current
 * interstitial adapter for the page, reading currentAdapter when it runs rather than when it was
 * posted, and logs any exception.
 */
package com.prirara.lib.ads.manager;

import com.prirara.lib.util.DebugLog;

class InterstitialDelayTask implements Runnable {
    final String page;
    final InterstitialManager outer;

    InterstitialDelayTask(InterstitialManager outer, String page) {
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
