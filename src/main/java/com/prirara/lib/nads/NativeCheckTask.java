/*
 * When run, triggers the native controller's check; the stored manager reference is never read.
 */
package com.prirara.lib.nads;

import com.prirara.lib.nads.controller.NativeAdController;

class NativeCheckTask implements Runnable {

    final AdManager adManager;

    NativeCheckTask(AdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public void run() {
        NativeAdController.getInstance().checkNative();
    }
}
