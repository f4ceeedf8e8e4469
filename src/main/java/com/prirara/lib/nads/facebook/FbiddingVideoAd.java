/*
 * Plays rewarded videos won through a server-side bid. loadAd takes the app id from the placement
 * id and creates the shared VideoAdEventListener once. It then asks BidRequester for a bid, which
 * VideoBidListener parses through handleBidResponse before it may load a RewardedVideoAd from the
 * payload. VideoAdEventListener sets the inherited loaded and loading flags and sends win or loss
 * notices through notifyBidResult on a new thread. showAd plays the loaded video.
 */
package com.prirara.lib.nads.facebook;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.AdSettings;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.prirara.lib.ads.common.AdConfig2;
import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.nads.adapter.RewardedAdNetwork;
import com.prirara.lib.plugin.AppHelper;
import com.prirara.lib.util.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FbiddingVideoAd extends RewardedAdNetwork {
    /**
     * One shared instance serves every load, so each bid overwrites the fields below.
     */
    private static FbiddingVideoAd _Instance = null;

    private FbiddingVideoAd() {
    }

    public static FbiddingVideoAd getInstance() {
        if (_Instance == null)
            _Instance = new FbiddingVideoAd();
        return _Instance;
    }

    private String adId;
    private String appId;
    String bidPayload;
    /**
     * Win and loss notice URLs from the first bid. After any parsed response they are non-null,
     * possibly empty.
     */
    String nurl;
    String lurl;
    RewardedVideoAdListener adListener;
    /**
     * Created by VideoBidListener for each accepted bid, replacing the previous one.
     */
    RewardedVideoAd rewardedVideoAd = null;

    /**
     * Stays 0 until a price is parsed. A later response without a price keeps the old value.
     */
    float bidPrice = 0;
    String placementId;
    public int loadCount = 0;

    @Override
    public void loadAd() {
        // Exceptions are only logged. For example, a placement id without an underscore throws in
        // substring, so the bid is never requested.
        try {
            adId = ((AdBase) ad).adId;
            loadCount++;

            // The listener must exist before a bid succeeds, because VideoBidListener attaches
            // owner.adListener to every RewardedVideoAd it creates.
            if (adListener == null) {
                adListener = createAdListener();
            }
            if (!TextUtils.isEmpty(AdConfig2.testDeviceId)) {
                AdSettings.addTestDevice(AdConfig2.testDeviceId);
            }

            if (AdConfig2.childDirected) {
                AdSettings.setIsChildDirected(true);
            }
            // The app id is the part of the placement id before the first underscore.
            appId = adId.substring(0, adId.indexOf("_"));

            listener.onLoadStart(ad);

            bidVideo(AppHelper.activity);
        } catch (Exception e) {
            DebugLog.logError("loadAd error", e);
        }
    }

    private RewardedVideoAdListener createAdListener() {
        return new VideoAdEventListener(this);
    }

    @Override
    public boolean isAdLoaded() {
        // True only when an ad object exists, the SDK reports it loaded and not invalidated, and
        // the flag has not been cleared by showAd or an error.
        return rewardedVideoAd != null && rewardedVideoAd.isAdLoaded() && !rewardedVideoAd.isAdInvalidated() && loaded;
    }

    @Override
    public String getProviderName() {
        return "fbidding";
    }

    @Override
    public void showAd(String page) {
        try {
            // The flag is cleared even when no ad exists, so isAdLoaded is false after any showAd
            // call. The page is recorded only after show() returns without throwing.
            loaded = false;
            if (rewardedVideoAd != null) {
                rewardedVideoAd.show();
                ((AdBase) ad).page = page;
            }
        } catch (Exception e) {
            DebugLog.logError("show error", e);
        }
    }

    final void notifyBidResult(String result) {
        // "success" sends nurl and "failed" sends lurl, on a new thread.
        Thread task = new Thread(new VideoRedirectTask(this, result));
        task.start();
    }

    /**
     * Uses the same seatbid[0].bid[0] parsing as the native ad. A missing key is logged and keeps
     * the old values, while a non-numeric price throws NumberFormatException to the caller.
     */
    final void handleBidResponse(String response) {
        if (DebugLog.isEnabled()) {
            DebugLog.logEvent("FbiddingVideo", "handleResponseData", ad.name, "video", ((AdBase) ad).page,
                    "facebook bidding response = " + response);
        }
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonResponse = new JSONObject(response);
                JSONArray seatArray = jsonResponse.getJSONArray("seatbid");
                if (seatArray != null && seatArray.length() > 0) {
                    JSONObject seatObj = (JSONObject) seatArray.get(0);
                    JSONArray bidArray = seatObj.getJSONArray("bid");
                    if (bidArray != null && bidArray.length() > 0) {
                        JSONObject bidObj = bidArray.getJSONObject(0);
                        if (bidObj != null) {
                            nurl = bidObj.optString("nurl");
                            lurl = bidObj.optString("lurl");
                            String priceStr = bidObj.optString("price");
                            if (!TextUtils.isEmpty(priceStr)) {
                                bidPrice = Float.parseFloat(priceStr);
                            }
                            if (DebugLog.isEnabled()) {
                                DebugLog.logEvent("FbiddingVideo", "handleResponseData", ad.name, "video", ((AdBase) ad).page,
                                        "nurl = " + nurl +
                                                " lurl = " + lurl);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                DebugLog.logError(e);
            }
        } else {
            if (DebugLog.isEnabled()) {
                DebugLog.logEvent("FbiddingVideo", "handleResponseData", ad.name, "video", ((AdBase) ad).page,
                        "facebook bidding response is empty!");
            }
        }
    }

    private void bidVideo(Context context) {
        if (DebugLog.isEnabled()) {
            DebugLog.logEvent("FbiddingVideo", "bidVideo", ad.name, "video", ((AdBase) ad).page,
                    "facebook bidding placementId = " + adId +
                            " appId = " + appId);
        }
        try {
            // VideoBidListener receives the result. Exceptions thrown by the request call itself
            // are only logged.
            BidRequester.requestBid(context, adId, appId, appId,
                    4, 2000, new VideoBidListener(this));
        } catch (Exception e) {
            DebugLog.logError(e);
        }
    }
}
