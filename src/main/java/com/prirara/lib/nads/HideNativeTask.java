/*
 * When run, marks the manager's native ad as not showing, then asks the native controller to hide
 * it. A failure is logged, and the flag stays cleared even then.
 */
package com.prirara.lib.nads;

import com.prirara.lib.nads.controller.NativeAdController;
import com.prirara.lib.util.DebugLog;

class HideNativeTask implements Runnable {

    final AdManager adManager;

    HideNativeTask(AdManager adManager) {
        this.adManager = adManager;
    }

    @Override
    public void run() {
        try {
            adManager.nativeShowing = false;
            NativeAdController.getInstance().hideNative();
        } catch (Exception e) {
            DebugLog.error("AdsAgent hideNative error", e);
        }
    }
}
