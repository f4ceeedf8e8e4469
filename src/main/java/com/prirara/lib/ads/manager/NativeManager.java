/*
 * Singleton that places native ads over activities and tracks the source currently shown. Each
 * activity gets a transparent RelativeLayout overlay with bottom gravity, keyed by its hashCode
 * and attached to the content view or the decor view according to DisplayOptions; showNative needs
 * ensureContainer to have run first. Sources come from AdStrategy's pick looked up in
 * AdSourceRegistry.nativeSources, and their view is detached from any previous parent before
 * reuse. nativeShown is read by BannerManager and cleared by removeNative.
 */
package com.prirara.lib.ads.manager;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.prirara.lib.ads.AdManager;
import com.prirara.lib.ads.AdSourceRegistry;
import com.prirara.lib.ads.adapter.NativeAdSource;
import com.prirara.lib.ads.common.AdSize;
import com.prirara.lib.ads.common.AdStrategy;
import com.prirara.lib.ads.common.DisplayOptions;
import com.prirara.lib.ads.model.AdConfig2;
import com.prirara.lib.ads.model.AdResult2;
import com.prirara.lib.nads.manager.NadsBannerManager;
import com.prirara.lib.plugin.AppContext;
import com.prirara.lib.util.Condition;
import com.prirara.lib.util.DebugLog;
import com.prirara.lib.util.ViewTransform;

import java.util.HashMap;
import java.util.Map;

public final class NativeManager {
    private NativeAdSource currentNative;
    /**
     * Keyed by Activity.hashCode; an entry and its overlay stay until removeContainer is called
     * with the same activity.
     */
    private Map<Integer, RelativeLayout> containers = new HashMap<>();
    public boolean nativeShown;

    public static NativeManager getInstance() {
        return NativeManagerHolder.INSTANCE;
    }

    private NativeManager() {
    }

    /**
     * A second call with the same activity adds nothing, so repeated calls are harmless.
     */
    public void ensureContainer(Activity activity) {
        int activityHashCode = activity.hashCode();
        if (!this.containers.containsKey(activityHashCode)) {
            RelativeLayout container = new RelativeLayout(activity);
            container.setBackgroundColor(Color.TRANSPARENT);
            container.setGravity(Gravity.BOTTOM);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // When useContentView is set, the overlay goes under android.R.id.content; otherwise
            // it is added to the window's decor view.
            ViewGroup parent = DisplayOptions.useContentView ? (ViewGroup) activity.findViewById(android.R.id.content) : (ViewGroup) activity.getWindow().getDecorView();
            parent.addView(container, params);
            this.containers.put(activityHashCode, container);
        }
    }

    /**
     * The overlay's children are cleared and the overlay is detached before the key is dropped, so
     * the activity's view tree no longer holds the ad views.
     */
    public void removeContainer(Activity activity) {
        int activityHashCode = activity.hashCode();
        if (this.containers.containsKey(activityHashCode)) {
            RelativeLayout container = this.containers.get(activityHashCode);
            container.removeAllViews();
            if (container.getParent() != null) {
                ((ViewGroup) container.getParent()).removeView(container);
            }
            this.containers.remove(activityHashCode);
        }
    }

    /**
     * type becomes NativeLayoutTask's mode (1 native, 2 banner) once AdManager.isAllowed approves
     * it; container.post moves the work to the UI thread.
     */
    public void fillContainer(final ViewGroup container, final int type, final String page) {
        if ((container == null) || (!AdManager.isAllowed(type, page))) {
            return;
        }

        container.post(new NativeLayoutTask(this, container, type, page));
    }

    /**
     * Only a view that is still attached is made visible again; a detached view is left as it is.
     */
    public void showCurrentNative() {
        if ((this.currentNative != null) && (this.currentNative.getView() != null) && (this.currentNative.getView().getParent() != null)) {
            this.currentNative.getView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires hasNative and an overlay registered by ensureContainer, so the ensureContainer call
     * below never creates a new overlay.
     */
    public void showNative(Activity activity, int x, int y, int width, int height, String page) {
        if ((activity == null) || (!hasNative(page))) {
            return;
        }

        if (!this.containers.containsKey(activity.hashCode())) {
            return;
        }

        AdResult2 adData = AdStrategy.getInstance().getAdData("native", page, true);

        if (adData != null) {
            this.currentNative = AdSourceRegistry.nativeSources.get(adData.name);
            // adData.name must be a key in nativeSources, because getName is called on the lookup
            // result without a null check.
            adData.name = this.currentNative.getName();
            if (DebugLog.isDebug())
                DebugLog.log("NativeManager", "showNative", adData.name, adData.type, adData.page, "will show");
            // The view is removed from its previous parent before it is added to this activity's
            // overlay, since a view can have only one parent.
            detachCurrentNative();
            View nativeView = this.currentNative.getView();
            ensureContainer(activity);
            this.containers.get(activity.hashCode()).addView(nativeView);
            this.currentNative.show(x, y, width, height, page);
            this.currentNative.getView().setVisibility(View.VISIBLE);
        }
        // The registry reload runs whether or not an ad was shown.
        getInstance().reloadNative();
    }

    /**
     * Returns the selected source with its view detached, or null. A false result from
     * Condition.isAllowed yields null.
     */
    public NativeAdSource loadNative(String page) {
        if (Condition.isAllowed("native", page, null)) {

            AdResult2 adData = AdStrategy.getInstance().getAdData("native", page, true);
            if (adData != null) {
                // Unlike showNative, no overlay or activity is involved here; the caller attaches
                // the returned view itself.
                this.currentNative = AdSourceRegistry.nativeSources.get(adData.name);
                detachCurrentNative();
                return this.currentNative;
            }
        }

        return null;
    }

    /**
     * Sets the ad to a 320x250 dp box, then scales it uniformly so it fits inside the target and
     * centers it by translation.
     */
    public void fitAdToScreen(View nativeView, int width, int height) {
        int nativeWidth = (int) (AdSize.density * 320.0F);
        int nativeHeight = (int) (AdSize.density * 250.0F);

        if (nativeView.getLayoutParams() != null) {
            ViewGroup.LayoutParams params = nativeView.getLayoutParams();
            // Only existing layout params are changed; a view without params keeps its own size.
            params.width = nativeWidth;
            params.height = nativeHeight;
        }

        float scale;
        // If the box is narrower in ratio than the target, height decides the scale; otherwise
        // width does. At density 1, a 300x600 px target has ratio 0.5 < 1.28, so scale = 300/320 =
        // 0.9375 and the ad fits the width.
        if (nativeWidth * 1.0F / (nativeHeight * 1.0F) < width * 1.0F / (height * 1.0F)) {
            scale = height * 1.0F / nativeHeight;
        } else {
            scale = width * 1.0F / nativeWidth;
        }

        // The translation centers the unscaled box in the target, and Android's default pivot at
        // the view center keeps it centered while scaling; for the 300x600 target, dx = -10 and dy
        // = 175.
        float dx = -((nativeWidth - width) / 2.0F);
        float dy = -((nativeHeight - height) / 2.0F);
        ViewTransform.setTranslationX(nativeView,dx);
        ViewTransform.setTranslationY(nativeView,dy);
        ViewTransform.setScaleX(nativeView,scale);
        ViewTransform.setScaleY(nativeView,scale);
        ViewTransform.setRotation(nativeView,0.0F);

        // Each fit also asks the registry to reload native ads.
        getInstance().reloadNative();
    }

    public void reloadNative() {
        AdSourceRegistry.getInstance().reloadAd("native");
    }

    /**
     * Posts a task to the current activity's UI thread that sets the current native's view to
     * GONE; any failure only logs a warning.
     */
    public void hideNative() {
        try {
            if (this.currentNative == null) {
                return;
            }

            final ViewGroup container = (ViewGroup) this.currentNative.getView();
            if (container == null) {
                return;
            }
            AppContext.currentActivity.runOnUiThread(new NativeHideTask(this, container));
        } catch (Exception e) {
            DebugLog.warn("hide native failed");
        }
    }

    /**
     * Reports the close to the tracker and clears nativeShown. When the banner/native mutex is 1,
     * it asks NadsBannerManager to show a banner again before detaching the native view.
     */
    public void removeNative() {
        try {
            if (this.currentNative != null) {
                AdManager.tracker.onAdClosed(this.currentNative.adData);
                getInstance().nativeShown = false;
                if (AdConfig2.getInstance().bannerNativeMutex == 1) {
                    if (DebugLog.isDebug())
                        DebugLog.log("NativeManager", "removeNative", this.currentNative.adData.name, this.currentNative.adData.type, this.currentNative.adData.page, "show banner because banner_native_mutex = 1 and nativeShow = false");
                    NadsBannerManager.getInstance().showBanner(null, 0);
                }
            }
            // Detaching runs even when there is no current native, in which case it returns at
            // once.
            detachCurrentNative();
        } catch (Exception e) {
            DebugLog.error(e);
        }
    }

    /**
     * Removes the current view from its parent; the source itself stays as currentNative, so
     * showCurrentNative and hideNative still reference it.
     */
    private void detachCurrentNative() {
        if (this.currentNative == null) {
            return;
        }

        ViewGroup currentNativeView = (ViewGroup) this.currentNative.getView();
        if ((currentNativeView != null)
                && (currentNativeView.getParent() != null)) {
            ((ViewGroup) currentNativeView.getParent()).removeView(currentNativeView);
        }
    }

    /**
     * The block check passes a null page, so only a block on the whole native type applies, while
     * the source check is per page; an exception yields false.
     */
    public boolean hasNative(String page) {
        boolean result = false;
        try {
            if (!AdManager.isBlocked("native", null)) {
                result = AdSourceRegistry.getInstance().hasNativeSource(page);
            }
        } catch (Exception e) {
            DebugLog.error("hasNative error", e);
        }
        return result;
    }

    private static class NativeManagerHolder {
        private static final NativeManager INSTANCE = new NativeManager();
    }
}
