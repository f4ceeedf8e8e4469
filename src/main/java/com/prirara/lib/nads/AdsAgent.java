/*
 * Static facade the host app calls for ad lifecycle and display; most methods delegate to the
 * AdManager singleton or a controller singleton. The activity callbacks keep one ActivityWatcher
 * at a time and manage the needSwitchInAd flag. Pause clears the flag, the watcher's listener sets
 * it when no interstitial is recorded as shown, and the next resume may then show a switch-in
 * interstitial. showInterstitialAd runs a two-call protocol keyed by startPos, with delayPending
 * carried from the first call to the second.
 */
package com.prirara.lib.nads;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.prirara.lib.ads.ActivityWatcher;
import com.prirara.lib.ads.AdListener;
import com.prirara.lib.ads.common.AdSettings;
import com.prirara.lib.ads.sdk.AdSource;
import com.prirara.lib.ads.sdk.SdkChecker;
import com.prirara.lib.nads.adapter.AdPoolItem;
import com.prirara.lib.nads.unityads.UnityAdsManager;
import com.prirara.lib.nads.cache.AdConfig2;
import com.prirara.lib.nads.controller.BannerController;
import com.prirara.lib.nads.controller.InterstitialController;
import com.prirara.lib.nads.items.AdDelayConfig;
import com.prirara.lib.plugin.HandlerHolder;
import com.prirara.lib.util.Condition;
import com.prirara.lib.util.Connectivity;
import com.prirara.lib.util.DebugLog;

public class AdsAgent {

    /**
     * Set by InterstitialStateListener; onPause clears it, and so does onResume before it tries a
     * switch-in show.
     */
    static boolean needSwitchInAd;
    private static ActivityWatcher activityWatcher;
    /**
     * Carries the outcome of a startPos 1 call over to the next startPos 2 call; when it is true,
     * that second call returns without showing.
     */
    private static boolean delayPending;

    /**
     * 初始化
     */
    public static void init(Context context) {
        // Manager init runs first. If it throws, the version checks are skipped and the exception
        // is only logged.
        try {
            AdManager.getInstance().init();
            initAdapters();
        } catch (Exception e) {
            DebugLog.exception(e);
        }
    }

    private static void initAdapters() {
        // Checks run only when version checking is on, and only for SDKs enabled for this app. One
        // SDK's version is read from the app's manifest metadata.
        if (AdSettings.versionCheckEnabled) {
            if (SdkChecker.isEnabled("facebook")) {
                AdSource.checkVersion("com.facebook.ads.BuildConfig", "VERSION_NAME", "4.99.1", "facebook");
            }
            if (SdkChecker.isEnabled("unityads")) {
                AdSource.checkVersion("com.unity3d.ads.BuildConfig", "VERSION_NAME", "2.2.1", "unityads");
            }
            if (SdkChecker.isEnabled("vungle")) {
                AdSource.compareVersion("6.3.12", "6.3.12", "vungle");
            }
            if (SdkChecker.isEnabled("admob")) {
                AdSource.compareVersion(String.valueOf(Connectivity.getMetaDataValue("com.google.android.gms.version")), "11910000", "admob");
            }
        }
    }

    public static void onPause(Activity activity) {
        AdManager.getInstance().onPause(activity);
        needSwitchInAd = false;
    }

    public static void onResume(Activity activity) {
        try {
            AdManager.getInstance().onResume(activity);
            // Each resume stops the previous watcher and makes a new one, whose listener decides
            // whether a switch-in ad is needed.
            if (activityWatcher != null) {
                activityWatcher.setListener(null);
                activityWatcher.stop();
            }
            activityWatcher = new ActivityWatcher(activity);
            activityWatcher.setListener(new InterstitialStateListener());
            activityWatcher.start();
            // A switch-in interstitial is tried only when no load is in progress, the feature is
            // enabled and the watcher has flagged a switch. The flag is cleared before the skip
            // check, so a skipped show is not retried on the next resume unless the watcher sets
            // the flag again.
            if ((AdManager.getInstance().adLoader == null || !AdManager.getInstance().adLoader.isLoading()) && AdSettings.switchInAdEnabled && needSwitchInAd) {
                needSwitchInAd = false;
                if (!Condition.shouldSkip("interstitial", "switchin", null)) {
                    if (DebugLog.isDebug()) {
                        DebugLog.trace("NGAdsAdsAgent", "onResume", null, "interstitial", "switchin", "interstitial page==>switch action==>show");
                    }
                    showInterstitial("switchin");
                }
            }
        } catch (Exception e) {
            DebugLog.error("AdsAgent onResume error==>", e);
        }
    }

    public static void onDestroy(Activity activity) {
        AdManager.getInstance().onDestroy(activity);
        // The watcher from the most recent resume is the only one still running.
        if (activityWatcher != null) {
            activityWatcher.setListener(null);
            activityWatcher.stop();
        }
    }

    public static void onStop(Activity activity) {
        AdManager.getInstance().onStop(activity);
    }

    public static void start(Context appContext) {
        AdManager.getInstance().start();
    }

    /**
     * The page argument is ignored; the answer comes from the banner controller alone.
     */
    public static boolean hasBanner(String page) {
        return BannerController.getInstance().hasBanner();
    }

    public static void showBanner(Activity activity) {
        AdManager.getInstance().showBannerAtBottom(activity);
    }

    public static void showBanner(Activity activity, int gravity) {
        AdManager.getInstance().showBanner(activity, gravity);
    }

    /**
     * The activity argument is ignored.
     */
    public static void hideBanner(Activity activity) {
        AdManager.getInstance().hideBanner();
    }

    public static boolean hasInterstitial(String page) {
        return AdManager.getInstance().isInterstitialReady(page);
    }

    public static void showInterstitial(String page) {
        AdManager.getInstance().showInterstitial(page);
    }

    public static void hideInterstitial() {
        AdManager.getInstance().hideInterstitial();
    }

    /**
     * Two-phase show. If call 1 (startPos 1) passes both the gap check and the weight test, it
     * shows at once and sets delayPending, so call 2 (startPos 2) returns without showing. If call
     * 1 fails the weight test, it returns with delayPending false, and call 2 shows after the
     * delay. If the gap check blocks call 1, delayPending is set and call 2 also returns.
     */
    public static void showInterstitialAd(boolean isGap, int startPos, int delayTime, String page, int reserved) {
        if (DebugLog.isDebug()) {
            DebugLog.trace("NGAdsAgent", "showInterstitial", null, "interstitial", page, "intersitital isgap=" + isGap + ",startpos=" + startPos + ",page=" + page);
        }
        AdPoolItem adPoolItem = AdManager.getInstance().getReadyAdapter("interstitial", page);
        // With no ready adapter, a refresh of interstitials is scheduled and nothing is shown.
        if (adPoolItem == null) {
            if (DebugLog.isDebug()) {
                DebugLog.debug("NGAdsAgent_showInterstitial_Before_After_adAdapter is null!! Try cache!");
            }
            AdManager.getInstance().scheduleRefresh("interstitial");
        } else {
            AdDelayConfig delayCtrl = AdConfig2.getInstance().getDelayCtrl();
            int delay = 0;
            // Without a delay config, or for a startPos other than 1 or 2, the show is posted with
            // delay 0.
            if (delayCtrl != null) {
                if (startPos == 1) {
                    if (AdManager.getInstance().checkGap(page, isGap)) {
                        delayPending = true;
                        return;
                    }
                    // The name "default" stands in when the adapter has no ad.
                    if (!delayCtrl.passesWeight(adPoolItem.getAd() != null ? adPoolItem.getAd().name : "default")) {
                        delayPending = false;
                        return;
                    } else {
                        delayPending = true;
                    }
                } else if (startPos == 2) {
                    if (delayPending) {
                        delayPending = false;
                        return;
                    }
                    delayPending = false;
                    // The caller's delayTime is used unless the config returns something other
                    // than -1 for this ad name. For example, delayTime 500 with a configured 2000
                    // gives 2000, while a configured -1 keeps 500.
                    delay = delayTime;
                    int configuredDelay = delayCtrl.getDelayTime(adPoolItem.getAd() != null ? adPoolItem.getAd().name : "default");
                    if (configuredDelay != -1) {
                        delay = configuredDelay;
                    }
                    if (DebugLog.isDebug()) {
                        DebugLog.debug("NGAdsAgent_showInterstitial_After_delayTime: " + delay);
                    }
                }
            }
            // The adapter chosen now is the one handed to the deferred show.
            HandlerHolder.handler.postDelayed(new InterstitialShowTask(adPoolItem, page), delay);
        }
    }

    public static void showInterstitialGift(String page) {
        try {
            InterstitialController.getInstance().show(page);
        } catch (Exception e) {
            DebugLog.error("AdsAgent showInterstitial error! with adListener", e);
        }
    }

    public static boolean hasInterstitialGift(String page) {
        boolean ready = InterstitialController.getInstance().isReady(page);
        // The result only ever reflects the interstitial controller; the interstitial and video
        // checks below do not change the return value.
        if (ready) {
            return ready;
        }
        hasInterstitial(page);
        hasVideo(page);
        return ready;
    }

    public static boolean hasVideo(String page) {
        return AdManager.getInstance().isVideoReady(page);
    }

    public static void showVideo(String page) {
        AdManager.getInstance().showVideo(page, true);
    }

    public static boolean hasNative(String page) {
        return AdManager.getInstance().isNativeReady(page);
    }

    public static void showNative(Activity activity, int left, int top, int width, int height, String placement) {
        AdManager.getInstance().showNative(activity, left, top, width, height, placement);
    }

    public static void showNativeInto(ViewGroup container, int position, String tag) {
        AdManager.getInstance().showNativeInContainer(container, position, tag);
    }

    public static void hideNative() {
        AdManager.getInstance().hideNative();
    }

    public static void setAdListener(AdListener adListener) {
        AdManager.getInstance().setAdListener(adListener);
    }

    public static void resetAd() {
        AdManager.getInstance().resetAllAds();
    }

    public static void setUnityZoneId(@NonNull String zoneId) {
        // Only stores the zone id; no ad is loaded here.
        UnityAdsManager.rewardedVideoType = zoneId;
    }

    public static void setUnityInterstitialZoneId(@NonNull String zoneId) {
        UnityAdsManager.interstitialType = zoneId;
    }
}
