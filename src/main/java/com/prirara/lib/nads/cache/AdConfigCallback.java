/*
 * Handles the answer to AdConfig2.requestConfig, and both outcomes clear loading so the next
 * request can start. A response body is read as UTF-8, decoded with the app id and stored as
 * LAST_AD_CONFIG_DATA for loadConfig to parse. Then lastUpdateTime is stamped and AdManager is
 * notified.
 */
package com.prirara.lib.nads.cache;

import com.prirara.lib.util.DebugLog;
import com.prirara.lib.util.RandomUtil;
import com.prirara.lib.util.http.HttpCallback;
import com.prirara.lib.util.http.HttpRequest;
import com.prirara.lib.util.http.HttpResponse;
import com.prirara.lib.nads.AdManager;
import com.prirara.lib.plugin.AppHelper;
import com.prirara.lib.plugin.PluginConstants;

import java.io.IOException;

class AdConfigCallback implements HttpCallback {
    final AdConfig2 config;

    AdConfigCallback(AdConfig2 config) {
        this.config = config;
    }

    @Override
    public void onFailure(HttpRequest req, IOException e) {
        DebugLog.logError(e);
        this.config.loading = false;
    }

    @Override
    public void onResponse(HttpResponse response) {
        // Cleared before parsing, so an exception below still lets the next request start and
        // leaves lastUpdateTime unchanged, so checkUpdate asks again.
        this.config.loading = false;
        try {
            String data = RandomUtil.decodeData(new String(response.body, "utf-8"), PluginConstants.appId);
            AppHelper.ConfigStore.putString("LAST_AD_CONFIG_DATA", data);

            // Stored in seconds, the unit checkUpdate expects.
            AdConfig2.lastUpdateTime=(System.currentTimeMillis() / 1000L);
            DebugLog.print("NGAds_AdConfigService_loadRemoteData ---> " + data);

            AdManager.getInstance().onConfigUpdated();
        } catch (Exception e) {
            DebugLog.logError("Receive cfg data Error!!!", e);
        }
    }
}
