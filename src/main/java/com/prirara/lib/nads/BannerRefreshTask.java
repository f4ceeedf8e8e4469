/*
 * When run, refreshes the banner controller's banner and then asks the manager to refresh the
 * banner ad type, in that order.
 */
package com.prirara.lib.nads;

import com.prirara.lib.nads.controller.BannerController;

class BannerRefreshTask implements Runnable {

    final AdManager adManager;

    BannerRefreshTask(AdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public void run() {
        BannerController.getInstance().refreshBanner();
        adManager.refreshAdType("banner");
    }
}
