/*
 * Deferred native show into a container. When run, it asks the native controller to place the ad
 * in the view group at the given position with the given tag; run never reads the stored manager.
 */
package com.prirara.lib.nads;

import android.view.ViewGroup;

import com.prirara.lib.nads.controller.NativeAdController;

class NativeAdShowTask implements Runnable {

    final AdManager adManager;

    final int position;
    final String tag;
    final ViewGroup viewGroup;

    NativeAdShowTask(AdManager adManager, ViewGroup viewGroup, int position, String tag) {
        this.adManager = adManager;
        this.viewGroup = viewGroup;
        this.position = position;
        this.tag = tag;
    }

    @Override
    public void run() {
        NativeAdController.getInstance().showNativeIn(viewGroup, position, tag);
    }
}
