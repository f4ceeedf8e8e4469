/*
 * Facebook bidding interstitial adapter, kept as one shared instance. loadAd applies the test
 * settings, takes the app id from the ad id, reports the request and asks BidRequester for a bid
 * that InterstitialBidCallback handles. That callback stores the payload, calls handleBidResponse
 * to read the price text, parsed price and notice URLs, and may then create and load
 * interstitialAd with a listener from createAdListener. show displays a created ad for a given
 * page. sendNotification sends win or loss notices on background threads.
 */
package com.prirara.lib.nads.facebook;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.prirara.lib.util.DebugLog;
import com.prirara.lib.ads.common.AdConfig2;
import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.nads.adapter.AdNetwork;
import com.prirara.lib.plugin.AppHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookInterstitialAd extends AdNetwork {

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static FacebookInterstitialAd instance = null;
    InterstitialAd interstitialAd;
    private String adId;
    private String appId;
    String placementId;
    String bidPayload;
    float bidPrice = 0;
    String winNoticeUrl, lossNoticeUrl;
    /**
     * Counts loadAd calls. It is incremented before the app id is derived, so calls that fail
     * there are counted too.
     */
    public int loadCount = 0;
    /**
     * InterstitialBidCallback compares this with the candidate's score to decide whether to load.
     */
    float highestPrice = 0;
    /**
     * Holds the raw price string from the bid, alongside the parsed bidPrice.
     */
    String bidPriceText;

    public static FacebookInterstitialAd getInstance() {
        if (instance == null) {
            instance = new FacebookInterstitialAd();
        }
        return instance;
    }

    @Override
    public void loadAd() {

            // Unlike the banner, there is no firstLoad or null-candidate guard. With a null
            // candidate this line throws outside the try, so the exception reaches the caller.
            adId = ((AdBase)candidate).adId;
            loadCount++;
            try {
                if(!TextUtils.isEmpty(AdConfig2.testDeviceId)) {
                    AdSettings.addTestDevice(AdConfig2.testDeviceId);
                }

                if(AdConfig2.childDirected) {
                    AdSettings.setIsChildDirected(true);
                }
                // The text before the first underscore becomes the app id, so "987_654" gives
                // "987". With no underscore, substring throws and the catch logs it, so no bid is
                // requested.
                appId = adId.substring(0, adId.indexOf("_"));
                eventListener.onAdRequest(candidate);

                bidInterstitial(AppHelper.context);
            }catch (Exception e){
                DebugLog.logError("loadAd error", e);
            }
    }


    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public String getAdNetworkName() {
        return "fbidding";
    }

    final InterstitialAdListener createAdListener() {
        return new InterstitialEventListener(this);
    }

    private void bidInterstitial(Context context) {
        if(DebugLog.isEnabled()) {
            DebugLog.log("FbiddingInterstitial", "bidInterstitial", candidate.name, "interstitial", ((AdBase)candidate).page,
                    "facebook bidding placementId = " + adId + " appId = " + appId);
        }
        try {
            // A throw while starting the request is only logged. No error reaches eventListener.
            BidRequester.requestBid(context,adId,appId,appId,1,2000, new InterstitialBidCallback(this));
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    /**
     * Parses the same way as the banner, reading only seatbid[0].bid[0]. A missing price leaves
     * bidPriceText empty and bidPrice unchanged. A missing seatbid or bid key throws
     * JSONException, which is logged.
     */
    final void handleBidResponse(String responseData){
        if(DebugLog.isEnabled()) {
            DebugLog.log("FbiddingInterstitial", "handleResponseData", candidate.name, "interstitial", ((AdBase)candidate).page,
                    "facebook bidding response = " + responseData);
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
                            bidPriceText = bidObject.optString("price");
                            if (!TextUtils.isEmpty(bidPriceText)){
                                // A non-numeric price makes parseFloat throw
                                // NumberFormatException. That is not caught here, so it leaves
                                // this method.
                                bidPrice = Float.parseFloat(bidPriceText);
                            }
                            if (DebugLog.isEnabled()) {
                                DebugLog.log("FbiddingInterstitial", "handleResponseData", candidate.name, "interstitial", ((AdBase)candidate).page,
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
                DebugLog.log("FbiddingInterstitial", "handleResponseData", candidate.name, "interstitial", ((AdBase)candidate).page,
                        "facebook bidding response is empty!");
            }
        }
    }


    // Hits the win ("success") or loss ("failed") notice URL on a background thread
    final void sendNotification(final String type) {
        new Thread(new InterstitialTrackingTask(this,type)).start();
    }

    /**
     * The candidate's page is set before showing, so the log lines in InterstitialEventListener
     * report it. When interstitialAd is null, nothing is shown and nothing is reported.
     */
    @Override
    public void show(String adPage) {
        try {
            if(interstitialAd != null){
                ((AdBase)candidate).page = adPage;
                interstitialAd.show();
            }
        }catch (Exception e){
            // Exceptions from show are only logged.
            DebugLog.logError("show error", e);
        }

    }

}
