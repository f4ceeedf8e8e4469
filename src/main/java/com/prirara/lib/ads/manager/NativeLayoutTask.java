/*
 * Runnable that NativeManager.fillContainer posts to the container, which fills the container and
 * reads its size when the task runs. Mode 1 loads a native ad source, detaches its view from any
 * old parent, prepares it for the page, scales it to the container and wraps it in a FrameLayout
 * of the container's size. Mode 2 does the same with a new banner from NadsBannerManager. The
 * container's old children are removed only when a replacement view exists, and exceptions are
 * logged.
 */
package com.prirara.lib.ads.manager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.prirara.lib.ads.adapter.NativeAdSource;
import com.prirara.lib.nads.manager.NadsBannerManager;
import com.prirara.lib.nads.view.AdView;
import com.prirara.lib.plugin.AppHelper;
import com.prirara.lib.util.DebugLog;

class NativeLayoutTask implements Runnable {
    final ViewGroup container;
    final int mode;
    final NativeManager manager;
    final String page;

    NativeLayoutTask(NativeManager manager, ViewGroup container, int mode, String page) {
        this.manager = manager;
        this.container = container;
        this.mode = mode;
        this.page = page;
    }

    public void run() {
        try {
            // Sizes are read at run time; a container that has not been measured yet reports 0,
            // which gives a zero-size wrapper and scale.
            int width = this.container.getWidth();
            int height = this.container.getHeight();
            FrameLayout fl;
            ViewGroup.LayoutParams params;

            if (mode == 1) {
                NativeAdSource nativeSource = NativeManager.getInstance().loadNative(page);
                if (nativeSource != null) {
                    View nativeView = (View) nativeSource.getView();

                    // A view still attached elsewhere must be removed first, because Android
                    // rejects adding a view that already has a parent.
                    if ((nativeView != null)
                            && (nativeView.getParent() != null)) {
                        ((ViewGroup) nativeView.getParent()).removeView(nativeView);
                    }

                    // prepare runs before the view null check, so it is called even when the
                    // source returns no view.
                    nativeSource.prepare(page);

                    if (nativeView != null) {
                        // fitAdToScreen also asks the registry to reload native ads, so every
                        // successful fill triggers a reload.
                        NativeManager.getInstance().fitAdToScreen(nativeView, width, height);
                        fl = new FrameLayout(AppHelper.context);
                        params = new ViewGroup.LayoutParams(width, height);
                        fl.setLayoutParams(params);
                        fl.addView(nativeView);
                        this.container.removeAllViews();
                        this.container.addView(fl);
                        return;
                    }
                }
            } else if (mode == 2) {
                // Mode 2 passes the application context from AppHelper, not the activity that owns
                // the container.
                AdView bannerView = NadsBannerManager.getInstance().createBanner(AppHelper.context);
                if (bannerView != null) {
                    fl = new FrameLayout(AppHelper.context);
                    params = new ViewGroup.LayoutParams(width, height);
                    fl.setLayoutParams(params);
                    fl.addView(bannerView);
                    // The container's pixel size is applied after the banner is added to the
                    // wrapper.
                    bannerView.setSize(width, height);
                    this.container.removeAllViews();
                    this.container.addView(fl);
                }
            }
        } catch (Exception e) {
            DebugLog.error(e);
        }
    }
}
