/*
 * Coordinates ad networks through one shared instance. On start it registers one adapter singleton
 * per enabled network in four per-type tables (interstitial, banner, native and video), then
 * reloads config and asks each type to be cached. Caching runs on the AppContext handler: cacheAds
 * gets the candidates that still need ads, maps each to its adapter, and either binds an ad that
 * is already usable or starts a load. Show calls pick a ready adapter through AdStrategyChecker,
 * record it in activeAdapters by type and post a task; onAdShown and onAdHidden then hide or
 * restore banners and natives by the mutex rules. start must run before caching or showing, since
 * the tables stay empty until initAdapters fills them.
 */
package com.prirara.lib.nads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.ViewGroup;

import com.prirara.lib.core.Condition;
import com.prirara.lib.core.DebugLog;
import com.prirara.lib.ads.AdCallback;
import com.prirara.lib.ads.FallbackHandler;
import com.prirara.lib.ads.common.AdFlags;
import com.prirara.lib.ads.common.AdSize;
import com.prirara.lib.ads.common.AdType;
import com.prirara.lib.ads.config.AdSwitches;
import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.nads.adapter.AdNetwork;
import com.prirara.lib.nads.adapter.AdPoolItem;
import com.prirara.lib.nads.adapter.admob.AdMobBannerAd;
import com.prirara.lib.nads.adapter.admob.AdMobInterstitialAd;
import com.prirara.lib.nads.adapter.admob.AdMobNativeAd;
import com.prirara.lib.nads.adapter.admob.AdMobNativeBannerAd;
import com.prirara.lib.nads.adapter.admob.AdMobNativeCardAd;
import com.prirara.lib.nads.adapter.admob.AdMobNativeInterstitialAd;
import com.prirara.lib.nads.adapter.admob.AdMobVideoAd;
import com.prirara.lib.nads.adapter.applovin.AppLovinBannerAd;
import com.prirara.lib.nads.adapter.applovin.AppLovinHelper;
import com.prirara.lib.nads.adapter.applovin.AppLovinInterstitialAd;
import com.prirara.lib.nads.adapter.applovin.AppLovinNativeAd;
import com.prirara.lib.nads.adapter.applovin.AppLovinNativeBannerAd;
import com.prirara.lib.nads.adapter.applovin.AppLovinNativeInterstitialAd;
import com.prirara.lib.nads.adapter.applovin.AppLovinVideoAd;
import com.prirara.lib.nads.adapter.appnext.AppNextBannerAd;
import com.prirara.lib.nads.adapter.appnext.AppNextInterstitialAd;
import com.prirara.lib.nads.adapter.appnext.AppNextNativeAd;
import com.prirara.lib.nads.adapter.appnext.AppNextNativeCardAd;
import com.prirara.lib.nads.adapter.appnext.AppNextVideoAd;
import com.prirara.lib.nads.batmobi.BatmobiBannerAd;
import com.prirara.lib.nads.batmobi.BatmobiInterstitialAd;
import com.prirara.lib.nads.batmobi.BatmobiNativeAd;
import com.prirara.lib.nads.batmobi.BatmobiSdkInit;
import com.prirara.lib.nads.adapter.duapps.DuAppsHelper;
import com.prirara.lib.nads.adapter.duapps.DuAppsInterstitialAd;
import com.prirara.lib.nads.adapter.duapps.DuAppsNativeAd;
import com.prirara.lib.nads.adapter.duapps.DuAppsNativeBannerAd;
import com.prirara.lib.nads.adapter.duapps.DuAppsNativeCardAd;
import com.prirara.lib.nads.adapter.duapps.DuAppsVideoAd;
import com.prirara.lib.nads.adapter.facebook.FacebookBannerManager;
import com.prirara.lib.nads.adapter.facebook.FacebookInterstitialLoader;
import com.prirara.lib.nads.adapter.facebook.FacebookNativeAd;
import com.prirara.lib.nads.adapter.facebook.FacebookNativeBannerAd;
import com.prirara.lib.nads.adapter.facebook.FacebookNativeCardAd;
import com.prirara.lib.nads.adapter.facebook.FacebookVideoAd;
import com.prirara.lib.nads.facebook.FacebookBannerAd;
import com.prirara.lib.nads.facebook.FacebookInterstitialAd;
import com.prirara.lib.nads.facebook.FbiddingNativeAd;
import com.prirara.lib.nads.facebook.FbiddingVideoAd;
import com.prirara.lib.nads.adapter.fineadboost.FineAdBoostBannerAd;
import com.prirara.lib.nads.adapter.fineadboost.FineAdBoostInterstitialAd;
import com.prirara.lib.nads.adapter.fineadboost.FineAdBoostNativeAd;
import com.prirara.lib.nads.adapter.heyzap.HeyzapBannerAd;
import com.prirara.lib.nads.adapter.heyzap.HeyzapHelper;
import com.prirara.lib.nads.adapter.heyzap.HeyzapInterstitialAd;
import com.prirara.lib.nads.adapter.heyzap.HeyzapNativeAd;
import com.prirara.lib.nads.adapter.heyzap.HeyzapVideoAd;
import com.prirara.lib.nads.adapter.inneractive.InneractiveBannerAd;
import com.prirara.lib.nads.adapter.inneractive.InneractiveHelper;
import com.prirara.lib.nads.adapter.inneractive.InneractiveInterstitialAd;
import com.prirara.lib.nads.adapter.inneractive.InneractiveNativeAd;
import com.prirara.lib.nads.inneractive.VideoAdHost;
import com.prirara.lib.nads.ironsource.IronSourceInterstitial;
import com.prirara.lib.nads.ironsource.IronSourceUtils;
import com.prirara.lib.nads.ironsource.IronSourceRewardedVideo;
import com.prirara.lib.nads.adapter.mobvista.MobvistaHelper;
import com.prirara.lib.nads.adapter.mobvista.MobvistaInterstitialAd;
import com.prirara.lib.nads.adapter.mobvista.MobvistaVideoAd;
import com.prirara.lib.nads.tapjoy.TapjoyBootstrap;
import com.prirara.lib.nads.tapjoy.TapjoyVideoAd;
import com.prirara.lib.nads.unityads.UnityAdsInterstitial;
import com.prirara.lib.nads.unityads.UnityAdsVideo;
import com.prirara.lib.nads.vungle.VungleHelper;
import com.prirara.lib.nads.vungle.VungleInterstitialAd;
import com.prirara.lib.nads.vungle.VungleVideoAd;
import com.prirara.lib.nads.cache.AdCacheManager;
import com.prirara.lib.nads.cache.AdConfig2;
import com.prirara.lib.nads.cache.AdStrategyChecker;
import com.prirara.lib.nads.cache.BannerNativeMutex;
import com.prirara.lib.nads.items.AdCandidate;
import com.prirara.lib.nads.listener.AdapterListener;
import com.prirara.lib.nads.mutex.BannerMutexController;
import com.prirara.lib.nads.mutex.NativeMutexController;
import com.prirara.lib.nads.util.AdLogger;
import com.prirara.lib.nads.util.CollectionUtil;
import com.prirara.lib.plugin.AppContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each per-type table maps the hashCode of a network name string to that network's adapter
 * singleton, so a lookup needs both the type string and the name string; two names with equal
 * hashes would share one slot.
 */
public class AdManager {
    /**
     * Keyed by network-name hash; 7 is only the initial capacity, and the SparseArray grows as
     * more networks are put in.
     */
    public SparseArray<AdPoolItem> interstitialAdapters = new SparseArray<>(7);
    public SparseArray<AdPoolItem> bannerAdapters = new SparseArray<>(7);
    public SparseArray<AdPoolItem> nativeAdapters = new SparseArray<>(7);
    public SparseArray<AdPoolItem> videoAdapters = new SparseArray<>(7);
    /**
     * Keyed by type-name hash, such as "interstitial".hashCode(); holds the adapter currently
     * shown for that type. hideAdapter stops and removes it, and onAdShown checks it to decide
     * which other formats must be hidden.
     */
    public SparseArray<AdPoolItem> activeAdapters = new SparseArray<>(4);
    /**
     * Holds the four tables above under the AdType hash constants, so findAdapter, the lifecycle
     * loops and resetAllAds reach every adapter through this one map.
     */
    public SparseArray<SparseArray<AdPoolItem>> adaptersByType = new SparseArray<>(4);
    /**
     * Per type hash, the ads recorded as cached; AdCacheManager.getAbleAds reads this list to
     * decide what still needs caching. The copy-on-write list lets a removal happen while another
     * caller iterates.
     */
    public SparseArray<CopyOnWriteArrayList<AdBase>> cachedAds = new SparseArray<>(4);

    ArrayList<AdCandidate> timeoutAds;

    public AdCallback callback;
    /**
     * Assigned only when the fineadboost switch is on and stays null otherwise, which is why
     * showInterstitialGift checks it before use.
     */
    public FallbackHandler fallbackHandler = null;
    /**
     * Set when an interstitial is shown while a native is active; cleared when an interstitial
     * with the native:interstitial rule is hidden. While set, showBanner refuses whenever
     * BannerNativeMutex disallows the banner.
     */
    public boolean nativeMutexActive = false;
    /**
     * Given to every adapter just before it loads or binds, so load results flow back to this
     * manager through the bridge.
     */
    public AdapterListener adapterListener = new AdListenerBridge(this);
    SparseIntArray requestCounts = new SparseIntArray();
    /**
     * Null until startTimer runs; stopTimer resets it to null so a later startTimer can create a
     * fresh Timer.
     */
    private Timer refreshTimer;
    private int shortTimeoutSeconds = 30;
    private int longTimeoutSeconds = 60;

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialization
     * runs only once even when several threads call at the same moment.
     */
    private static class InstanceHolder {
        private static final AdManager INSTANCE = new AdManager();
    }

    public static AdManager getInstance() {
        return AdManager.InstanceHolder.INSTANCE;
    }

    /**
     * For each network whose switch is on, puts its adapter singleton into the matching type
     * tables; some entries are also dropped when AdFlags.adsRemoved is true. Putting a name twice
     * into one table keeps only the last value. Example: with admob on and adsRemoved true, the
     * interstitial table gets "admob" but not "adnative", while the banner and native tables still
     * get both admob entries.
     */
    private void initAdapters() {
        // The fallback handler exists only with fineadboost, because showInterstitialGift uses it
        // only when the boost adapter is picked but its condition fails.
        if (AdSwitches.isEnabled("fineadboost")) {
            fallbackHandler = FallbackHandler.getInstance();
        }
        // interstitial adapters
        if (AdSwitches.isEnabled("fineadboost") && !AdFlags.adsRemoved) {
            // The boost interstitial is left out when ads are removed, whereas the boost banner
            // and native entries below are registered regardless.
            interstitialAdapters.put("fineadboost".hashCode(), FineAdBoostInterstitialAd.getInstance());
        }
        if (AdSwitches.isEnabled("admob")) {
            interstitialAdapters.put("admob".hashCode(), AdMobInterstitialAd.getInstance());
            if (!AdFlags.adsRemoved) {
                interstitialAdapters.put("adnative".hashCode(), AdMobNativeInterstitialAd.getInstance());
            }
        }
        if (AdSwitches.isEnabled("facebook")) {
            interstitialAdapters.put("facebook".hashCode(), FacebookInterstitialLoader.getInstance());
            interstitialAdapters.put("fbidding".hashCode(), FacebookInterstitialAd.getInstance());
            if (!AdFlags.adsRemoved) {
                interstitialAdapters.put("fbnative".hashCode(), FacebookNativeAd.getInstance());
            }
        }
        // appnext
        if (AdSwitches.isEnabled("appnext")) {
            interstitialAdapters.put("appnext".hashCode(), AppNextInterstitialAd.getInstance());
        }
        // The native AppNext interstitial is gated by its own "annative" switch, separately from
        // the plain "appnext" switch above.
        if (AdSwitches.isEnabled("annative")) {
            if ( !AdFlags.adsRemoved) {
                interstitialAdapters.put("annative".hashCode(), AppNextNativeAd.getInstance());
            }
        }
        // applovin
        if (AdSwitches.isEnabled("applovin")) {
            // Both AppLovin interstitial entries depend on adsRemoved, so a user without ads gets
            // no AppLovin interstitial at all, while AppLovin banner and video stay registered.
            if ( !AdFlags.adsRemoved) {
                interstitialAdapters.put("applovin".hashCode(), AppLovinInterstitialAd.getInstance());
                interstitialAdapters.put("alnative".hashCode(), AppLovinNativeInterstitialAd.getInstance());
            }
        }
        if (AdSwitches.isEnabled("vungle")) {
            interstitialAdapters.put("vungle".hashCode(), VungleInterstitialAd.getInstance());
        }
        if (AdSwitches.isEnabled("unityads")) {
            interstitialAdapters.put("unityads".hashCode(), UnityAdsInterstitial.getInstance());
        }

        if (AdSwitches.isEnabled("duapps")) {
            if ( !AdFlags.adsRemoved) {
                interstitialAdapters.put("duapps".hashCode(), DuAppsInterstitialAd.getInstance());
                interstitialAdapters.put("dunative".hashCode(), DuAppsNativeAd.getInstance());
            }
        }
        if (AdSwitches.isEnabled("ironsrc")) {
            interstitialAdapters.put("ironsrc".hashCode(), IronSourceInterstitial.getInstance());
        }
        if (AdSwitches.isEnabled("mobvista")) {
            interstitialAdapters.put("mobvista".hashCode(), MobvistaInterstitialAd.getInstance());
        }
        if (AdSwitches.isEnabled("batmobi")) {
            interstitialAdapters.put("batmobi".hashCode(), BatmobiInterstitialAd.getInstance());
        }
        if (AdSwitches.isEnabled("inneractive")) {
            interstitialAdapters.put("inneractive".hashCode(), InneractiveInterstitialAd.getInstance());
        }
        if (AdSwitches.isEnabled("heyzap")) {
            interstitialAdapters.put("heyzap".hashCode(), HeyzapInterstitialAd.getInstance());
        }
        // banner adapters
        if (AdSwitches.isEnabled("fineadboost")) {
            // Banner entries ignore AdFlags.adsRemoved; only the network switches decide them.
            bannerAdapters.put("fineadboost".hashCode(), FineAdBoostBannerAd.getInstance());
        }
        if (AdSwitches.isEnabled("admob")) {
            bannerAdapters.put("admob".hashCode(), AdMobBannerAd.getInstance());
            bannerAdapters.put("adnative".hashCode(), AdMobNativeBannerAd.getInstance());
        }
        if (AdSwitches.isEnabled("facebook")) {
            bannerAdapters.put("facebook".hashCode(), FacebookBannerManager.getInstance());
            bannerAdapters.put("fbnative".hashCode(), FacebookNativeBannerAd.getInstance());
            bannerAdapters.put("fbidding".hashCode(), FacebookBannerAd.getInstance());
        }
        if (AdSwitches.isEnabled("annative")) {
            bannerAdapters.put("annative".hashCode(), AppNextBannerAd.getInstance());
        }
        if (AdSwitches.isEnabled("inneractive")) {
            bannerAdapters.put("inneractive".hashCode(), InneractiveBannerAd.getInstance());
        }
        if (AdSwitches.isEnabled("duapps")) {
            bannerAdapters.put("dunative".hashCode(), DuAppsNativeBannerAd.getInstance());
        }
        if (AdSwitches.isEnabled("batmobi")) {
            bannerAdapters.put("batmobi".hashCode(), BatmobiBannerAd.getInstance());
        }
        if (AdSwitches.isEnabled("applovin")) {
            bannerAdapters.put("applovin".hashCode(), AppLovinBannerAd.getInstance());
        }
        // The AppLovin native banner has its own "alnative" switch, while the AppLovin native
        // interstitial above sits under the "applovin" switch.
        if (AdSwitches.isEnabled("alnative")) {
            bannerAdapters.put("alnative".hashCode(), AppLovinNativeBannerAd.getInstance());
        }
        if (AdSwitches.isEnabled("heyzap")) {
            bannerAdapters.put("heyzap".hashCode(), HeyzapBannerAd.getInstance());
        }

        // native
        if (AdSwitches.isEnabled("fineadboost")) {
            nativeAdapters.put("fineadboost".hashCode(), FineAdBoostNativeAd.getInstance());
        }
        if (AdSwitches.isEnabled("admob")) {
            nativeAdapters.put("admob".hashCode(), AdMobNativeAd.getInstance());
            nativeAdapters.put("adnative".hashCode(), AdMobNativeCardAd.getInstance());
        }
        if (AdSwitches.isEnabled("facebook")) {
            nativeAdapters.put("facebook".hashCode(), FacebookNativeCardAd.getInstance());
            nativeAdapters.put("fbidding".hashCode(), FbiddingNativeAd.getInstance());
        }
        if (AdSwitches.isEnabled("annative")) {
            // Gated by the "annative" switch but stored under the "appnext" key, so a native
            // candidate must be named "appnext" to reach this adapter.
            nativeAdapters.put("appnext".hashCode(), AppNextNativeCardAd.getInstance());
        }
        if (AdSwitches.isEnabled("applovin")) {
            nativeAdapters.put("applovin".hashCode(), AppLovinNativeAd.getInstance());
        }

        if (AdSwitches.isEnabled("duapps")) {
            nativeAdapters.put("duapps".hashCode(), DuAppsNativeCardAd.getInstance());
        }
        if (AdSwitches.isEnabled("batmobi")) {
            nativeAdapters.put("batmobi".hashCode(), BatmobiNativeAd.getInstance());
        }
        if (AdSwitches.isEnabled("heyzap")) {
            nativeAdapters.put("heyzap".hashCode(), HeyzapNativeAd.getInstance());
        }
        if (AdSwitches.isEnabled("inneractive")) {
            nativeAdapters.put("inneractive".hashCode(), InneractiveNativeAd.getInstance());
        }

        // video
        if (AdSwitches.isEnabled("unityads")) {
            videoAdapters.put("unityads".hashCode(), UnityAdsVideo.getInstance());
        }
        if (AdSwitches.isEnabled("vungle")) {
            videoAdapters.put("vungle".hashCode(), VungleVideoAd.getInstance());
        }
        if (AdSwitches.isEnabled("applovin")) {
            videoAdapters.put("applovin".hashCode(), AppLovinVideoAd.getInstance());
        }

        if (AdSwitches.isEnabled("appnext")) {
            videoAdapters.put("appnext".hashCode(), AppNextVideoAd.getInstance());
        }

        if (AdSwitches.isEnabled("admob")) {
            videoAdapters.put("admob".hashCode(), AdMobVideoAd.getInstance());
        }
        if (AdSwitches.isEnabled("ironsrc")) {
            videoAdapters.put("ironsrc".hashCode(), IronSourceRewardedVideo.getInstance());
        }
        if (AdSwitches.isEnabled("mobvista")) {
            videoAdapters.put("mobvista".hashCode(), MobvistaVideoAd.getInstance());
        }

        if (AdSwitches.isEnabled("facebook")) {
            videoAdapters.put("facebook".hashCode(), FacebookVideoAd.getInstance());
            videoAdapters.put("facebook".hashCode(), FbiddingVideoAd.getInstance());
        }

        if (AdSwitches.isEnabled("tapjoy")) {
            videoAdapters.put("tapjoy".hashCode(), TapjoyVideoAd.getInstance());
        }
        if (AdSwitches.isEnabled("duapps")) {
            videoAdapters.put("duapps".hashCode(), DuAppsVideoAd.getInstance());
        }
        if (AdSwitches.isEnabled("heyzap")) {
            videoAdapters.put("heyzap".hashCode(), HeyzapVideoAd.getInstance());
        }
        if (AdSwitches.isEnabled("inneractive")) {
            videoAdapters.put("inneractive".hashCode(), VideoAdHost.getInstance());
        }

        // maps
        adaptersByType.put(AdType.TYPE_INTERSTITIAL_HASH, interstitialAdapters);
        // cacheAds and findAdapter look this map up by the hashCode of the type string, so a type
        // is found only when its AdType constant equals that hash.
        adaptersByType.put(AdType.TYPE_VIDEO_HASH, videoAdapters);
        adaptersByType.put(AdType.TYPE_BANNER_HASH, bannerAdapters);
        adaptersByType.put(AdType.TYPE_NATIVE_HASH, nativeAdapters);

        // Started last, so the first timeout check already sees the filled tables.
        startTimer();
    }


    /**
     * The null check makes repeat calls do nothing; LoadTimeoutTask first runs after 5000 ms and
     * then every 5000 ms on the Timer's own background thread.
     */
    private void startTimer() {
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTimer.schedule(new LoadTimeoutTask(this), 5000, 5000);
        }
    }

    /**
     * cancel discards any still-scheduled runs; setting the field to null afterwards lets
     * startTimer create a new timer later. Exceptions are only logged.
     */
    public void stopTimer() {
        // stop timer
        if (refreshTimer != null) {
            try {
                refreshTimer.cancel();
                refreshTimer = null;
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
    }


    private AdManager() {
    }

    /**
     * Two-step lookup: the type string picks the table, then the name string picks the adapter.
     * Returns null for null data, an empty type, an unknown type or an unknown name.
     */
    AdPoolItem findAdapter(AdBase adData) {
        AdPoolItem adapter = null;
        if (adData != null && !TextUtils.isEmpty(adData.type) && !CollectionUtil.isEmpty(adaptersByType)) {
            SparseArray<AdPoolItem> adAdapters = adaptersByType.get(adData.type.hashCode());
            // adData.name must be non-null here; only the type is checked above.
            int hashCode = adData.name.hashCode();

            if (!CollectionUtil.isEmpty(adAdapters) && CollectionUtil.containsKey(adAdapters, hashCode)) {
                adapter = adAdapters.get(hashCode);
            }
        }
        return adapter;
    }

    // Set AdCallback
    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    /**
     * Must run with a live Activity before banners or natives are shown, so the mutex controllers
     * have a host for their later hide and resume calls.
     */
    public void initSdks(Activity activity) {
        AdSize.init(activity);
        // mutex controller
        BannerMutexController.getInstance().init(activity);
        NativeMutexController.getInstance().init(activity);
    }

    /**
     * Calls destroy on every adapter in all four tables, skipping null slots, then does the
     * IronSource call and, if the config still has a request pending, starts the config update
     * again.
     */
    public void onDestroy(Activity activity) {
        // destroy active views
        if (adaptersByType != null) {
            int arraySize = adaptersByType.size();
            if (arraySize > 0) {
                SparseArray<AdPoolItem> adAdapters;
                int adapterSize;
                for (int i = 0; i < arraySize; i++) {
                    adAdapters = adaptersByType.valueAt(i);
                    if (adAdapters != null) {
                        adapterSize = adAdapters.size();
                        if (adapterSize > 0) {
                            for (int j = 0; j < adapterSize; j++) {
                                AdPoolItem aa = adAdapters.valueAt(j);
                                if (aa != null) {
                                    aa.destroy();
                                }
                            }
                        }
                    }
                }

            }
        }
        if (AdSwitches.isEnabled("ironsrc")) {
            IronSourceUtils.onResume(activity);
        }
        // requestPending marks a config request that has not finished yet, so checkUpdate is run
        // again here.
        if (AdConfig2.getInstance().requestPending) {
            AdConfig2.getInstance().checkUpdate();
        }
    }

    /**
     * Pauses every registered adapter in every table, then forwards the pause to IronSource when
     * that network is switched on.
     */
    public void onPause(Activity activity) {
        if (adaptersByType != null) {
            int arraySize = adaptersByType.size();
            if (arraySize > 0) {
                SparseArray<AdPoolItem> adAdapters;
                int aSize;
                for (int i = 0; i < arraySize; i++) {
                    adAdapters = adaptersByType.valueAt(i);
                    if (adAdapters != null) {
                        aSize = adAdapters.size();
                        if (aSize > 0) {
                            for (int j = 0; j < aSize; j++) {
                                AdPoolItem aa = adAdapters.valueAt(j);
                                if (aa != null) {
                                    aa.pause();
                                }
                            }
                        }
                    }
                }
            }
        }
        if (AdSwitches.isEnabled("ironsrc")) {
            IronSourceUtils.onPause(activity);
        }
    }

    /**
     * Resumes every registered adapter, then IronSource, then both mutex controllers with the
     * current Activity.
     */
    public void onResume(Activity activity) {
        if (adaptersByType != null) {
            int arraySize = adaptersByType.size();
            if (arraySize > 0) {
                SparseArray<AdPoolItem> adAdapters;
                int adapterSize;
                for (int i = 0; i < arraySize; i++) {
                    adAdapters = adaptersByType.valueAt(i);
                    if (adAdapters != null) {
                        adapterSize = adAdapters.size();
                        if (adapterSize > 0) {
                            for (int j = 0; j < adapterSize; j++) {
                                AdPoolItem aa = adAdapters.valueAt(j);
                                if (aa != null) {
                                    aa.resume();
                                }
                            }
                        }
                    }
                }
            }
        }
        if (AdSwitches.isEnabled("ironsrc")) {
            IronSourceUtils.onResume(activity);
        }
        // mutex controller
        BannerMutexController.getInstance().onResume(activity);
        NativeMutexController.getInstance().onResume(activity);
    }

    // init ad sdks
    public void start() {
        // Order matters: the tables must be filled before refreshAllAds posts the caching tasks,
        // since cacheAds finds adapters only through adaptersByType.
        initAdapters();

        // The config update check runs after the first refresh, so the first caching pass uses the
        // config already stored.
        refreshAllAds();

        AdConfig2.getInstance().checkUpdate();
    }

    // reload config and re-cache all ad types
    public void refreshAllAds() {
        // Does nothing unless loadConfig returns true. For each network candidate allowed by
        // AdStrategyChecker it runs the per-SDK cleanup, then empties cachedAds so getAbleAds
        // treats every slot as needing an ad, and posts caching for all four types. Any exception
        // is logged and the refresh stops at that point.
        try {
            // reload config
            if (AdConfig2.getInstance().loadConfig()) {
                // Iterates over a copy of the config list, so a config change during the loop does
                // not alter this pass.
                CopyOnWriteArrayList<AdCandidate> list = new CopyOnWriteArrayList<>(AdConfig2.getInstance().getAdNetList());
                int size = list.size();
                AdCandidate ac;
                boolean able;
                for (int i = 0; i < size; i++) {
                    ac = list.get(i);
                    able = AdStrategyChecker.getInstance().isAllowed(ac.type, ac.name);
                    if (!able) continue;

                    // clean up
                    cleanupSdkAd(ac);
                }
                // Cleared after the cleanup loop, so the four caching tasks posted next start from
                // an empty cache for every type.
                cachedAds.clear();
                // re-caching
                scheduleRefresh("banner");
                scheduleRefresh("interstitial");
                scheduleRefresh("video");
                scheduleRefresh("native");
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * An else-if chain: at most one SDK action per candidate, and only when that network's switch
     * is on; names not listed here do nothing. The same network can appear in several candidates
     * (banner and video, for example), and then its action runs once for each. IronSource is
     * initialized with the candidate's adId.
     */
    private void cleanupSdkAd(AdBase adData) {

        if (AdSwitches.isEnabled("applovin") && ("applovin".equals(adData.name) || "alnative".equals(adData.name))) {
            AppLovinHelper.cleanup();
        } else if (AdSwitches.isEnabled("mobvista") && "mobvista".equals(adData.name)) {
            MobvistaHelper.cleanup();
        } else if (AdSwitches.isEnabled("duapps") && ("duapps".equals(adData.name) || "dunative".equals(adData.name))) {
            DuAppsHelper.cleanup();
        } else if (AdSwitches.isEnabled("batmobi") && "batmobi".equals(adData.name)) {
            BatmobiSdkInit.initSdk();
        } else if (AdSwitches.isEnabled("ironsrc") && "ironsrc".equals(adData.name)) {
            IronSourceUtils.initSdk(adData.adId);
        } else if (AdSwitches.isEnabled("heyzap") && "heyzap".equals(adData.name)) {
            HeyzapHelper.cleanup();
        } else if (AdSwitches.isEnabled("tapjoy") && "tapjoy".equals(adData.name)) {
            TapjoyBootstrap.init();
        } else if (AdSwitches.isEnabled("inneractive") && "inneractive".equals(adData.name)) {
            InneractiveHelper.cleanup();
        } else if (AdSwitches.isEnabled("vungle") && "vungle".equals(adData.name)) {
            VungleHelper.init();
        }
    }

    public void scheduleRefresh(final String type) {
        // Caching is posted to the handler rather than run inline, so it happens later on the
        // handler's thread; each call posts a separate CacheTypeTask.
        AppContext.handler.post(new CacheTypeTask(this, type));
    }

    public void cacheAds(final String adType) {
        // An empty or null type is logged and ignored before any hashing.
        if (TextUtils.isEmpty(adType)) {
            if (DebugLog.isEnabled()) {
                DebugLog.print("NGAds_AdManager_[cache]_adType is empty!!!");
            }
            return;
        }
        int adTypeHash = adType.hashCode();
        int boostHash = "fineadboost".hashCode();
        SparseArray<AdPoolItem> adapters = adaptersByType.get(adTypeHash);
        // The boost adapter of this type, when registered, is checked first and loaded if it has
        // no ad ready for the empty page, independently of the candidate list below.
        if (CollectionUtil.containsKey(adapters, boostHash)) {
            AdPoolItem boost = adapters.get(boostHash);
            // is ready?
            if (boost != null) {
                boost.setListener(adapterListener);
                boolean isReady = boost.isAvailable("");
                // not ready then pre-cache
                if (!isReady) {
                    boost.loadAd(boost.getAdData());
                }
            }
        }
        // filter all AdCandidates of needed type
        AdConfig2.getInstance().buildLoadCloseNames(adType);

        // The cached list may be null when nothing of this type has been cached yet; getAbleAds
        // receives it as it is.
        List<AdCandidate> needCacheCandidates = AdCacheManager.getInstance().getAbleAds(adType, cachedAds.get(adTypeHash));
        if (needCacheCandidates == null || needCacheCandidates.isEmpty()) {
            if (DebugLog.isEnabled()) {
                DebugLog.print("NGAds_AdManager_[cache]_need cache ads are null! " + adType);
            }
            return;
        }
        // cache
        int size = needCacheCandidates.size();
        if (DebugLog.isEnabled()) DebugLog.print("NGAds_AdManager_[cache]_" + adType + "_adsDatas.size:" + size);
        AdPoolItem adapter;
        // LinkedHashMap keeps the order returned by getAbleAds, drops candidates with no
        // registered adapter and drops repeats by AdCandidate equality. Example: [A(admob),
        // B(unknown name), A] becomes {A → admob adapter}.
        LinkedHashMap<AdCandidate, AdPoolItem> cacheMap = new LinkedHashMap<>(size);
        AdCandidate candidate;
        for (int j = 0; j < size; j++) {
            candidate = needCacheCandidates.get(j);
            adapter = findAdapterForCandidate(candidate);
            if (adapter != null && !cacheMap.containsKey(candidate)) {
                if (DebugLog.isEnabled()) {
                    AdLogger.log("NGAds_AdManager_[getAd]: ", candidate);
                }
                cacheMap.put(candidate, adapter);
            }
        }

        Set<Map.Entry<AdCandidate, AdPoolItem>> cacheSet = cacheMap.entrySet();
        Iterator<Map.Entry<AdCandidate, AdPoolItem>> iterator = cacheSet.iterator();
        while (iterator.hasNext()) {
            Map.Entry<AdCandidate, AdPoolItem> entry = iterator.next();
            candidate = entry.getKey();

            if (DebugLog.isEnabled()) AdLogger.log("NGAds_AdManager_[cacheAd]: ", candidate);

            adapter = entry.getValue();
            if (adapter == null) continue;
            // The listener is set before bind or load, so the adapter's result callbacks reach the
            // bridge.
            adapter.setListener(adapterListener);

            // If the strategy allows using what the adapter already holds, it is bound to the
            // candidate, the load time is stamped and any matching entry leaves the cached list;
            // otherwise the matching entry is discarded and a fresh load starts.
            if (AdStrategyChecker.getInstance().isCacheAllowed(candidate, adapter, adType)) {
                adapter.bind(candidate);
                candidate.adLoadedTime = System.currentTimeMillis();
                onAutoSuccess(candidate);
            } else {
                discardCachedAd(candidate);
                adapter.loadAd(candidate);
            }
        }
    }

    /**
     * Same two-step lookup as findAdapter but without null or empty checks; the candidate's type
     * and name must be non-null, or a NullPointerException is thrown.
     */
    private AdPoolItem findAdapterForCandidate(AdCandidate ac) {
        int typeHash = ac.type.hashCode();
        if (CollectionUtil.containsKey(adaptersByType, typeHash)) {
            SparseArray<AdPoolItem> adAdapters = adaptersByType.get(typeHash);
            int nameHash = ac.name.hashCode();
            if (CollectionUtil.containsKey(adAdapters, nameHash)) {
                return adAdapters.get(nameHash);
            }
        }
        return null;
    }

    // cached
    private void removeCachedAd(AdBase adData) {
        try {
            int adType = adData.type.hashCode();
            if (CollectionUtil.containsKey(cachedAds, adType)) {
                CopyOnWriteArrayList<AdBase> list = cachedAds.get(adType);
                AdBase old = findCachedAd(list, adData);
                if (old != null) list.remove(old);
            }
            scheduleRefresh(adData.type);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Same removal as removeCachedAd but schedules nothing, because cacheAds starts the
     * replacement load right after calling it.
     */
    private void discardCachedAd(AdBase adData) {
        try {
            int adType = adData.type.hashCode();
            if (CollectionUtil.containsKey(cachedAds, adType)) {
                CopyOnWriteArrayList<AdBase> list = cachedAds.get(adType);
                AdBase old = findCachedAd(list, adData);
                if (old != null) list.remove(old);
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Removes the matching entry after a bind from an existing ad; no refresh is posted here.
     */
    private void onAutoSuccess(AdBase adData) {
        if (DebugLog.isEnabled()) {
            AdLogger.log("NGAds_AdManager_[autoSuccess] ", adData);
        }
        try {
            int adType = adData.type.hashCode();
            if (CollectionUtil.containsKey(cachedAds, adType)) {
                CopyOnWriteArrayList<AdBase> list = cachedAds.get(adType);
                AdBase old = findCachedAd(list, adData);
                if (old != null)
                    list.remove(old);
            }

        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Creates the type's list on its first add, adds the ad only when AdCacheManager reports it
     * absent, and then schedules caching so the type's remaining slots get filled.
     */
    private void addCachedAd(AdBase adData) {
        try {
            int adType = adData.type.hashCode();
            CopyOnWriteArrayList<AdBase> list;
            if (CollectionUtil.containsKey(cachedAds, adType)) {
                list = cachedAds.get(adType);
            } else {
                list = new CopyOnWriteArrayList<>();
                cachedAds.put(adType, list);
            }
            if (!AdCacheManager.getInstance().containsAd(list, adData)) {
                list.add(adData);
            }
            scheduleRefresh(adData.type);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Drops the active adapter for the ad's type, runs onAdShown with this ad, empties that type's
     * cached list in place and schedules recaching.
     */
    private void resetAdType(AdBase adData) {
        try {
            int type = adData.type.hashCode();
            if (CollectionUtil.containsKey(activeAdapters, type)) {
                activeAdapters.remove(type);
            }
            onAdShown(adData);
            // cached ad
            if (CollectionUtil.containsKey(cachedAds, type)) {
                cachedAds.get(type).clear();
            }
            // re-caching
            scheduleRefresh(adData.type);
        } catch (Exception ex) {
            DebugLog.logException(ex);
        }
    }

//*******************  BANNER  *****************************
    public boolean isBannerReady() {
        // Uses an empty page; when no adapter is ready, isAdReady also posts a recache of banners.
        return isAdReady("banner", "");
    }

    public void showBanner(Activity activity, int gravity) {
        // Refused only when both hold: the native mutex flag is set and BannerNativeMutex
        // disallows the banner.
        if (getInstance().nativeMutexActive && !BannerNativeMutex.getInstance().isAllowed("banner", "")) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("NGAds_AdManager", "showBanner", null, "banner", null, "show banner failed because banner_native_mutex = 1 and nativeShow = true");
            }
            return;
        }
        // The banner itself is placed later by ActivityShowTask on the handler.
        AppContext.handler.post(new ActivityShowTask(this, activity, gravity));
    }

    public void showBannerAtBottom(Activity activity) {
        showBanner(activity, Gravity.BOTTOM);
    }

    public void hideBanner() {
        // The hide work is posted to the handler rather than done inline.
        AppContext.handler.post(new BannerRefreshTask(this));
    }

    //**********************  INTERSTITIAL ******************************

    public boolean isInterstitialReady(String page) {
        // Checks readiness for one page; a miss also posts recaching of interstitials.
        return isAdReady("interstitial", page);
    }

    /**
     * A null adapter only triggers recaching. Otherwise the adapter becomes the active
     * interstitial, its ad data gets the page, onAdHidden runs for that data and then the ad is
     * shown. An adapter that is not an AdNetwork makes the cast throw, and the exception is
     * logged.
     */
    public void showInterstitialAdapter(AdPoolItem adapter, String page) {
        if (adapter == null) {
            if (DebugLog.isEnabled()) {
                DebugLog.print("NGAds_AdManager_showInterstitial fail!");
            }
            scheduleRefresh("interstitial");
            return;
        }
        try {
            activeAdapters.put("interstitial".hashCode(), adapter);
            ((AdBase) adapter.getAdData()).page = page;

            onAdHidden(adapter.getAdData());
            ((AdNetwork) adapter).showAd(page);
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    public void showInterstitial(String page) {
        // Applies both the gap rule and the frequency rule before looking for an adapter.
        if (!getInstance().canShowInterstitial(page, true)) {
            return;
        }
        AdPoolItem adapter = getReadyAdapter("interstitial", page);
        if (adapter != null) {
            // Recorded as active before the show task runs, so hideInterstitial can stop it even
            // before the post is handled.
            activeAdapters.put("interstitial".hashCode(), adapter);

            AppContext.handler.post(new PageUpdateTask(this, adapter, page));
        } else {
            if (DebugLog.isEnabled()) {
                DebugLog.print("NGAds_AdManager_showInterstitial fail!");
            }
            scheduleRefresh("interstitial");
        }
    }

    /**
     * Returns true only when both the gap and the frequency checks pass. For "home" or "switchin"
     * neither check runs and both flags stay false, so the result is false. Example: page "level"
     * with needGapCtl false sets gapCtl true, and the result then equals the frequency check
     * alone.
     */
    public boolean canShowInterstitial(String adPage, boolean needGapCtl) {
        // page condition
        boolean gapCtl = false;
        boolean checkFrequency = false;
        if (!"home".equals(adPage) && !"switchin".equals(adPage)) {
            // gap control
            if (needGapCtl) {
                gapCtl = AdStrategyChecker.getInstance().isGapAllowed("interstitial", adPage);
            } else {
                gapCtl = true;
            }
            // frequency control
            checkFrequency = AdStrategyChecker.getInstance().isFrequencyAllowed("interstitial", adPage, true);
        }
        if (DebugLog.isEnabled()) {
            DebugLog.print("NGAds_AdManager_showInterstitial_needGapCtl: " + needGapCtl + "_GapCtrl: " + gapCtl + ",checkFrequency: " + checkFrequency);
        }
        return gapCtl && checkFrequency;
    }

    public void hideInterstitial() {
        hideAdapter("interstitial");
    }

    /**
     * Unlike showInterstitial, no gap or frequency check runs here; a missing adapter only
     * schedules recaching, and any exception is logged.
     */
    public void showInterstitialGift(String page) {
        try {
            AdPoolItem adapter = getReadyAdapter("interstitial", page);
            if (adapter == null) {
                if (DebugLog.isEnabled()) {
                    DebugLog.print("NGAds_AdManager_showInterstitialGift fail!");
                }
                scheduleRefresh("interstitial");
                return;
            }
            // is AdBoost
            if (adapter instanceof FineAdBoostInterstitialAd && !Condition.isMet()) {
                if (fallbackHandler != null)
                    fallbackHandler.handleFallback("interstitial");
                return;
            }

            AdBase adData = adapter.getAdData();
            boolean app = false;
            // The adapter becomes the active interstitial only if its name is a registered
            // interstitial key. That same flag is passed on to AdStateTask.
            if(adData != null && !TextUtils.isEmpty(adData.name) && CollectionUtil.containsKey(interstitialAdapters, adData.name.hashCode())) {
                app = true;
            }
            if (app) {
                activeAdapters.put("interstitial".hashCode(), adapter);
            }
            AppContext.handler.post(new AdStateTask(this, adapter, page, app, adData));
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                DebugLog.logException("showInterstitialGift error!",e);
            }
        }
    }

    //******************  VIDEO  **************************
    public boolean isVideoReady(String type) {
        return isAdReady("video", type);
    }

    /**
     * Picks a ready video for the page and marks it active before posting; autoLoad is handed on
     * unchanged to VideoShowTask.
     */
    public void showVideo(String page, boolean autoLoad) {
        AdPoolItem adapter = getReadyAdapter("video", page);
        if (adapter != null) {
            activeAdapters.put("video".hashCode(), adapter);
            AppContext.handler.post(new VideoShowTask(this, adapter, autoLoad, page));
        } else {
            if (DebugLog.isEnabled()) {
                DebugLog.print("NGAds_AdManager_showVideo fail!");
            }
            scheduleRefresh("video");
        }
    }

    //*****************************************************
    public boolean isNativeReady(String page) {
        return isAdReady("native", page);
    }

    /**
     * Nothing is posted when no native is ready; the readiness check itself has already posted a
     * native recache in that case.
     */
    public void showNative(Activity activity, int gravity, int margin, int topMargin, int adIndex, String page) {
        if (isNativeReady(page))
            AppContext.handler.post(new NativeShowTask(this, activity, gravity, margin, topMargin, adIndex, page));

    }

    // *****************************************************
    public void showNativeInContainer(ViewGroup parent, int index, String page) {
        // Same readiness gate as showNative, but the ad is placed into the given parent view at
        // the given index.
        if (isNativeReady(page))
            AppContext.handler.post(new NativeAdShowTask(this, parent, index, page));
    }

    public void hideNative() {
        // HideNativeTask runs later on the handler, while hideAdapter below stops and removes the
        // active native at once.
        AppContext.handler.post(new HideNativeTask(this));
        hideAdapter("native");
    }

    /**
     * Empties this type's cached list in place before asking AdStrategyChecker for a ready
     * adapter, so every readiness check also clears cachedAds for that type; returns null when
     * none is found.
     */
    public AdPoolItem getReadyAdapter(String adType, String page) {
        clearCache(adType);
        AdPoolItem adapter = AdStrategyChecker.getInstance().findReadyAdapter(adType, page);
        boolean isReady = adapter != null;
        if (DebugLog.isEnabled()) {
            DebugLog.print("NGAds_AdManager_getReadyAdAdapter_" + adType + "_isReady: " + isReady);
        }
        return isReady ? adapter : null;
    }

    /**
     * A miss schedules recaching of the type, so frequent readiness polling keeps refilling it.
     */
    private boolean isAdReady(String adType, String page) {
        boolean isReady = getReadyAdapter(adType, page) != null;
        if (!isReady) {
            scheduleRefresh(adType);
        }
        return isReady;
    }

    //******************************

    private void hideAdapter(String type) {
        if (type != null) {
            int adTypeHash = type.hashCode();
            if (activeAdapters != null) {
                AdPoolItem adapter = activeAdapters.get(adTypeHash);
                if (adapter != null) {
                    adapter.stop();
                    activeAdapters.remove(adTypeHash);
                }
            }
        }
    }

    //******************************
    public void onAdShown(AdBase adData) {
        if (adData == null) return;
        if ("interstitial".equals(adData.type)) {
            if (AdStrategyChecker.getInstance().isMutexRequired("native:interstitial", "native", adData.page)) {
                if (CollectionUtil.containsKey(activeAdapters, AdType.TYPE_NATIVE_HASH)) {
                    AppContext.handler.post(new NativeCheckTask(this));
                    nativeMutexActive = true;
                    if (DebugLog.isEnabled()) {
                        DebugLog.print("NGAds_AdManager_mutexShow_native:interstitial");
                    }
                }
            }
            if (AdStrategyChecker.getInstance().isMutexRequired("banner:interstitial", "banner", adData.page)) {
                if (CollectionUtil.containsKey(activeAdapters, AdType.TYPE_BANNER_HASH)) {
                    // The flag may have been set just above in this same call, which sends the
                    // banner down the native-aware branch.
                    if (nativeMutexActive) {
                        if (!AdStrategyChecker.getInstance().isMutexRequired("banner:native", "banner", adData.page)) {
                            AppContext.handler.post(new CacheClearTask(this));
                            if (DebugLog.isEnabled()) {
                                DebugLog.print("NGAds_AdManager_mutexShow_banner:interstitial");
                            }
                        }
                    } else {
                        AppContext.handler.post(new BannerMutexShowTask(this));
                        if (DebugLog.isEnabled()) {
                            DebugLog.print("NGAds_AdManager_mutexShow_banner:interstitial" + "_oooo");
                        }
                    }
                }
            }
        } else if ("native".equals(adData.type)) {
            if (AdStrategyChecker.getInstance().isMutexRequired("banner:native", "banner", adData.page)) {
                if (CollectionUtil.containsKey(activeAdapters, AdType.TYPE_BANNER_HASH)) {
                    AppContext.handler.post(new NativeBannerMutexTask(this));
                    if (DebugLog.isEnabled()) {
                        DebugLog.print("NGAds_AdManager_mutexShow_banner:native");
                    }
                }
            }

        }


    }

    /**
     * For an interstitial, hides the banner and the native through their controllers when each
     * rule applies, and clears the native flag along with the native. For a native, sets the flag
     * and hides the banner when banner:native applies. Other types only log.
     */
    public void onAdHidden(AdBase adData) {
        if (adData == null) return;
        if (DebugLog.isEnabled()) {
            DebugLog.print("NGAds_AdManager_mutexHide_name: " + adData.name + "_type: " + adData.type + "_page: " + adData.page);
        }
        if ("interstitial".equals(adData.type)) {
            if (AdStrategyChecker.getInstance().isMutexRequired("banner:interstitial", "banner", adData.page)) {
                BannerMutexController.getInstance().hide();
                if (DebugLog.isEnabled()) {
                    DebugLog.print("NGAds_AdManager_mutexHide_banner:interstitial");
                }
            }
            if (AdStrategyChecker.getInstance().isMutexRequired("native:interstitial", "native", adData.page)) {
                NativeMutexController.getInstance().hide();
                nativeMutexActive = false;
                if (DebugLog.isEnabled()) {
                    DebugLog.print("NGAds_AdManager_mutexHide_native:interstitial");
                }
            }

        } else if ("native".equals(adData.type)) {
            nativeMutexActive = true;
            if (AdStrategyChecker.getInstance().isMutexRequired("banner:native", "banner", adData.page)) {
                BannerMutexController.getInstance().hide();
                if (DebugLog.isEnabled()) {
                    DebugLog.print("NGAds_AdManager_mutexHide_banner:native");
                }
            }
        }
    }

    /**
     * Resets every registered adapter, clears the active and cached state and schedules caching of
     * all four types; each table in adaptersByType must be non-null here.
     */
    public void resetAllAds() {
        int adTypeSize = adaptersByType.size();
        if (adTypeSize > 0) {
            SparseArray<AdPoolItem> adapters;
            AdPoolItem adapter;
            int apSize;
            for (int i = 0; i < adTypeSize; i++) {
                adapters = adaptersByType.valueAt(i);
                apSize = adapters.size();
                if (apSize > 0) {
                    for (int j = 0; j < apSize; j++) {
                        adapter = adapters.valueAt(j);
                        adapter.reset();
                    }
                }
            }
        }
        activeAdapters.clear();
        cachedAds.clear();
        if (DebugLog.isEnabled()) {
            DebugLog.print("NGAds_AdManager_resetAd_[cache]");
        }
        scheduleRefresh("interstitial");
        scheduleRefresh("native");
        scheduleRefresh("banner");
        scheduleRefresh("video");

    }

    /**
     * Empties the list in place, so the same list object stays registered for later adds; adType
     * must be non-null.
     */
    public void clearCache(String adType) {
        CopyOnWriteArrayList<AdBase> list = cachedAds.get(adType.hashCode());
        if (list != null) {
            list.clear();
        }
    }

    /**
     * Returns the first entry that is the same object or has equal type, name and adId; the fields
     * of another must be non-null for the equals calls. Example: list [X(banner, admob, id1)] and
     * another(banner, admob, id1) returns X even when they are different objects.
     */
    private AdBase findCachedAd(CopyOnWriteArrayList<AdBase> list, final AdBase another) {
        if (list == null || another == null) return null;
        AdBase ia;
        int size = list.size();
        for (int i = 0; i < size; ) {
            if (i >= size) return null;
            ia = list.get(i);
            if (ia == another || (
                    ia != null &&
                            another.type.equals(ia.type) &&
                            another.name.equals(ia.name) &&
                            another.adId.equals(ia.adId))) {
                return ia;
            }
            ++i;
        }
        return null;
    }

}
