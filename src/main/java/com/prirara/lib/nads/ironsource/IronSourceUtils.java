/*
 * Shared helpers for the ironSource adapters: one-time SDK initialisation guarded by a lock,
 * lifecycle forwarding that runs only after initialisation, and mapping between configured ads and
 * instance ids. The adapters call parseInstanceId to turn an adId into the instance id sent to the
 * SDK. Their listeners call getAdData to turn a callback's instance id back into the configured
 * AdBase.
 */
package com.prirara.lib.nads.ironsource;

import android.app.Activity;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.prirara.lib.util.DebugLog;
import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.nads.AdManager;
import com.prirara.lib.nads.cache.AdConfig2;
import com.prirara.lib.plugin.AppContext;

public class IronSourceUtils {

    /**
     * Written under lock by initSdk and read without it by onResume and onPause.
     */
    public static boolean initialized = false;
    static final Object lock = new Object();

    public static void initSdk(String source) {
        synchronized (lock) {
            final String appId = AdConfig2.getInstance().ironsrcAppId;
            if (!TextUtils.isEmpty(appId) && !initialized) {
                // Set before the SDK call, so a failed init is not retried, and onInitialized is
                // still sent after the onError.
                initialized = true;
                // An AdBase carrying the app id identifies the SDK in the init events.
                AdBase ad = new AdBase("ironsrc", "SDK");
                ad.adId = appId;
                try {
                    IronSource.initISDemandOnly(AppContext.context, appId, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO);
                } catch (Exception e) {
                    AdManager.getInstance().adListener.onError(ad, "init failed!", e);
                }

                AdManager.getInstance().adListener.onInitialized(ad);
            }
        }
    }

    public static void onResume(Activity activity) {
        try {
            if (initialized) {
                IronSource.onResume(activity);
            }
        } catch (Exception e) {
            DebugLog.error(e);
        }
    }

    public static void onPause(Activity activity) {
        try {
            if (initialized) {
                IronSource.onPause(activity);
            }
        } catch (Exception e) {
            DebugLog.error(e);
        }
    }

    /**
     * AdBase#adId 以 "_" 分隔，第二段为 instance id
     * 没有第二段时返回null
     */
    protected static String parseInstanceId(String adId) {
        String res = null;
        if (!TextUtils.isEmpty(adId)) {
            // split drops trailing empty parts, so "abc_" yields one part and returns null, while
            // "abc_7_x" returns "7".
            final String[] ids = adId.split("_");
            if (ids.length>=2) {
                res = ids[1];
            }
        }
        return res;
    }
    
    protected static AdBase getAdData(String type, String instanceId) {
    	if (DebugLog.isEnabled()) {
    		DebugLog.debug("NGAds_IronsrcSdk_getAdData_instanceId: "+instanceId);
    	}
    	
    	AdBase ad = null;
    	if (!TextUtils.isEmpty(instanceId)) {
    		// The key is the hash of the joined text: instance "3" and type "video" look up
    		// "ironsrc3video".hashCode(). A missing entry gives null.
    		ad = AdConfig2.getInstance().adByKey.get(("ironsrc" + instanceId + type).hashCode());
    	}
    	
    	return ad;
    }
}
