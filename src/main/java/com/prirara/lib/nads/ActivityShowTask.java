/*
 * Runnable that, when run, shows the banner controller's banner in the given activity at the given
 * gravity; run never reads the stored manager.
 */
package com.prirara.lib.nads;

import android.app.Activity;

import com.prirara.lib.nads.controller.BannerController;

class ActivityShowTask implements Runnable {

    final AdManager adManager;

    final Activity activity;
    final int gravity;

    ActivityShowTask(AdManager adManager, Activity activity, int gravity) {
        this.adManager = adManager;
        this.activity = activity;
        this.gravity = gravity;
    }

    @Override
    public void run() {
        BannerController.getInstance().showBanner(activity, gravity);
    }
}
