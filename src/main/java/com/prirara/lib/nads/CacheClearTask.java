/*
 * When run, clears the banner controller's cache; run never reads the stored manager.
 */
package com.prirara.lib.nads;

import com.prirara.lib.nads.controller.BannerController;

class CacheClearTask implements Runnable {

    final AdManager adManager;

    CacheClearTask(AdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public void run() {
        BannerController.getInstance().clearCache();
    }
}
