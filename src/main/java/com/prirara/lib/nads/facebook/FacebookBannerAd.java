/*
 * Facebook bidding banner adapter, kept as one shared instance. loadAd runs only while firstLoad
 * is true and a candidate is set. It applies the test-device and child-directed settings, splits
 * the app id from the ad id, reports the request and asks BidRequester for a bid that
 * BannerBidCallback handles. That callback stores the payload, calls handleBidResponse to read the
 * price and notice URLs, and builds adView, whose events go to BannerEventListener. Win and loss
 * notices go out on new threads through sendNotification.
 */
package com.prirara.lib.nads.facebook;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdView;
import com.prirara.lib.util.DebugLog;
import com.prirara.lib.ads.common.AdConfig2;
import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.nads.adapter.BaseBannerAd;
import com.prirara.lib.plugin.AppHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookBannerAd extends BaseBannerAd {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static FacebookBannerAd instance = null;
    AdView adView;
    private String adId;
    private String appId;
    String placementId;
    String bidPayload;
    float bidPrice = 0;
    /**
     * These come from the bid's nurl and lurl. optString returns an empty string for a missing
     * key, so after a parsed bid both fields are non-null.
     */
    String winNoticeUrl, lossNoticeUrl;
    public int loadCount = 0;
    /**
     * BannerEventListener clears this on the first successful load. After that, loadAd does
     * nothing.
     */
    Boolean firstLoad = true;

    public static FacebookBannerAd getInstance() {
        if (instance == null) {
            instance = new FacebookBannerAd();
        }
        return instance;
    }

    private FacebookBannerAd() {

    }

    @Override
    public void loadAd() {
        if (firstLoad&&candidate !=null){
            loadCount++;
            try {
                if(!TextUtils.isEmpty(AdConfig2.testDeviceId)) {
                    AdSettings.addTestDevice(AdConfig2.testDeviceId);
                }

                if(AdConfig2.childDirected) {
                    AdSettings.setIsChildDirected(true);
                }

                adId = ((AdBase)candidate).adId;
                // The app id is the ad id text before its first underscore, so "123_456" gives
                // "123". With no underscore, indexOf returns -1 and substring throws. The catch
                // below logs that, and no bid is requested, although loadCount has already gone
                // up.
                appId = adId.substring(0, adId.indexOf("_"));
                eventListener.onAdRequest(candidate);
                bidBanner(AppHelper.context);
            }catch (Exception e){
                DebugLog.logError("loadAd error", e);
            }


        }

    }

    private void bidBanner(Context context) {
        if(DebugLog.isEnabled()) {
            DebugLog.log("FbiddingBanner", "bidBanner", candidate.name, "banner", ((AdBase)candidate).page,
                    "facebookBanner bidding placementId = " + adId + " appId = " + appId);
        }
        try {
            // A throw here is only logged. No error reaches eventListener.
            BidRequester.requestBid(context,adId,appId,appId,3,2000, new BannerBidCallback(this));
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Reads OpenRTB-style JSON and looks only at seatbid[0].bid[0], taking its nurl, lurl and
     * price. For example, a price of "1.25" sets bidPrice to 1.25. A missing seatbid or bid key
     * makes getJSONArray throw JSONException, which is logged, and the earlier values stay in
     * place.
     */
    void handleBidResponse(String responseData){
        if(DebugLog.isEnabled()) {
            DebugLog.log("FbiddingBanner", "handleResponseData", candidate.name, "banner", ((AdBase)candidate).page,
                    "facebookBanner bidding response = " + responseData);
        }
        if (!TextUtils.isEmpty(responseData)){
            try {
                JSONObject response = new JSONObject(responseData);
                JSONArray seatbid = response.getJSONArray("seatbid");
                if(seatbid != null && seatbid.length() > 0){
                    JSONObject seatObject = (JSONObject) seatbid.get(0);
                    JSONArray bids = seatObject.getJSONArray("bid");
                    if(bids != null && bids.length() > 0){
                        JSONObject bidObject = bids.getJSONObject(0);
                        if(bidObject != null){
                            winNoticeUrl = bidObject.optString("nurl");
                            lossNoticeUrl = bidObject.optString("lurl");
                            String price = bidObject.optString("price");
                            if (!TextUtils.isEmpty(price)){
                                // A non-numeric price makes parseFloat throw
                                // NumberFormatException. That is not a JSONException, so it leaves
                                // this method.
                                bidPrice = Float.parseFloat(price);
                            }
                            if (DebugLog.isEnabled()) {
                                DebugLog.log("FbiddingBanner", "handleResponseData", candidate.name, "banner", ((AdBase)candidate).page,
                                        "nurl = " + winNoticeUrl + " lurl = " + lossNoticeUrl);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                DebugLog.logException(e);
            }
        }else {
            if(DebugLog.isEnabled()) {
                DebugLog.log("FbiddingBanner", "handleResponseData", candidate.name, "banner", ((AdBase)candidate).page,
                        "facebookBanner bidding response is empty!");
            }
        }
    }

    final AdListener createAdListener() {
        return new BannerEventListener(this);
    }

    @Override
    public View getView() {
        // Returns null until an AdView has been assigned.
        return adView;
    }


    // Hits the win ("success") or loss ("failed") notice URL on a background thread
    final void sendNotification(final String type) {
          new Thread(new BannerTrackingTask(this,type)).start();
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public String getAdNetworkName() {
        return "fbidding";
    }
}
