/*
 * Deferred native show at an explicit rectangle. It captures the activity, left, top, width,
 * height and placement at creation and, when run, passes them unchanged to the native controller.
 * Nothing is caught, so an exception from the controller reaches whatever runs the task.
 */
package com.prirara.lib.nads;

import android.app.Activity;

import com.prirara.lib.nads.controller.NativeAdController;

class NativeShowTask implements Runnable {

    final AdManager adManager;

    final Activity activity;
    final int left;
    final int top;
    final int width;
    final int height;

    final String placement;

    NativeShowTask(AdManager adManager, Activity activity, int left, int top, int width, int height, String placement) {
        this.adManager = adManager;
        this.activity = activity;
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.placement = placement;
    }

    @Override
    public void run() {
        NativeAdController.getInstance().showNative(activity, left, top, width, height, placement);
    }
}
