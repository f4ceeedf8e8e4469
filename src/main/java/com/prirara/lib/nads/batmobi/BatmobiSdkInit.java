/*
 * Initialises MntLib once a configured app key is present, with a config asking for 3 ads per
 * load, 320x200 creatives and channel "200". An empty key skips initialisation and only logs when
 * debug logging is on.
 */
package com.prirara.lib.nads.batmobi;

import android.text.TextUtils;

import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.nads.AdManager;
import com.prirara.lib.nads.cache.AdConfig2;
import com.prirara.lib.plugin.AppHelper;
import com.prirara.lib.utils.DebugLog;
import com.mnt.Ad;
import com.mnt.MntAdConfig;
import com.mnt.MntLib;

public class BatmobiSdkInit {
    public static void initSdk() {
        MntAdConfig adConfig = new MntAdConfig();
        adConfig.setAdsNum(3);
        adConfig.setCreatives(new String[]{Ad.AD_CREATIVE_SIZE_320X200});
        adConfig.setChannel("200");
        String appkey = AdConfig2.getInstance().batmobiAppId;
        if (!TextUtils.isEmpty(appkey)) {
            try {
                if (DebugLog.isDebug()) {
                    DebugLog.d("MntSDK", "initAd", "batmobi", null,
                            null, "batmobi start init....\uff0cAppKey = " + appkey);
                }
                // If initialisation throws, the exception is not rethrown but reported through
                // AdManager's callback as an ad error under the "batmobi" name.
                MntLib.init(AppHelper.context, appkey, adConfig);
            } catch (Exception e) {
                AdManager.getInstance().callback.onAdError(new AdBase("batmobi", "APP_KEY"), "batmobi sdk not found,if not use batmobi, please ignore!", null);
            }
        } else {
            if (DebugLog.isDebug()) {
                DebugLog.d("MntSDK", "initAd", "batmobi", null,
                        null, "batmobiAppKey is null");
            }
        }
    }
}
