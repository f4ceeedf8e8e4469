/*
 * Loads and shows one native ad through a server-side bid. loadAd takes the app id from the
 * placement id and asks BidRequester for a bid. NativeBidListener receives the reply, parses it
 * with handleBidResponse, scores the ad and, unless the bid ranks last, loads a NativeAd from the
 * payload. NativeAdEventListener then sets the loaded and loading flags inherited from
 * BaseNativeAd and reports win or loss through notifyBidResult. bindView shows the ad only once
 * nativeAd has been created, so a successful bid must come before it. The fields are
 * package-private so these helper classes can read and write them.
 */
package com.prirara.lib.nads.facebook;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.prirara.lib.R;
import com.prirara.lib.ads.common.AdConfig2;
import com.prirara.lib.ads.model.AdBase;
import com.prirara.lib.nads.adapter.BaseNativeAd;
import com.prirara.lib.plugin.AppHelper;
import com.prirara.lib.util.DebugLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FbiddingNativeAd extends BaseNativeAd {
    /**
     * One shared instance serves every load, so each bid overwrites the fields below instead of
     * getting its own object.
     */
    private static FbiddingNativeAd _Instance = null;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private FbiddingNativeAd() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static FbiddingNativeAd getInstance() {
        if (_Instance == null)
            _Instance = new FbiddingNativeAd();
        return _Instance;
    }

    /**
     * Set by NativeBidListener when a bid is accepted. It stays null until then, and bindView does
     * nothing while it is null.
     */
    NativeAd nativeAd;
    private AdChoicesView adChoicesView;
    private String adId;
    private String appId;
    String bidPayload;
    /**
     * Win and loss notice URLs taken from the first bid of the first seat. optString gives "" for
     * a missing key, so after any parsed response they are non-null, possibly empty.
     */
    String nurl;
    String lurl;

    /**
     * Stays 0 until a price is parsed. A later response without a price leaves the previous bid's
     * price in place, because the instance is shared.
     */
    float bidPrice = 0;
    String placementId;
    /**
     * Counts loadAd calls that get past reading adId.
     */
    public int loadCount = 0;

    @Override
    public void loadAd() {
        // Any exception here is only logged, and the listener hears no error. For example, a
        // placement id with no underscore makes substring(0, -1) throw, so neither onLoadStart nor
        // the bid request runs.
        try {
            adId = ((AdBase) ad).adId;
            loadCount++;

            if (!TextUtils.isEmpty(AdConfig2.testDeviceId)) {
                AdSettings.addTestDevice(AdConfig2.testDeviceId);
            }

            // This call only ever sets the flag to true. A false config does not undo an earlier
            // true.
            if (AdConfig2.childDirected) {
                AdSettings.setIsChildDirected(true);
            }

            // The app id is the part of the placement id before the first underscore.
            appId = adId.substring(0, adId.indexOf("_"));

            // The listener learns of the load before the bid request is sent.
            listener.onLoadStart(ad);
            bidNative(AppHelper.activity);
        } catch (Exception e) {
            DebugLog.logError("loadAd error", e);
        }
    }

    @Override
    public boolean isAdLoaded() {
        return loaded;
    }

    @Override
    public String getProviderName() {
        return "fbidding";
    }

    @Override
    public void bindView(String sceneName) {
        try {
            // Records the scene on the ad model, which later log events read as its page.
            if (ad != null) ((AdBase) ad).page = sceneName;

            if (nativeAd != null) {
                LayoutInflater inflater = (LayoutInflater) AppHelper.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    // The layout is inflated without a parent, so its root layout attributes are
                    // dropped. Size and centring come from the params set just below, using width
                    // and height from BaseNativeAd.
                    ViewGroup adView = (ViewGroup) inflater.inflate(R.layout.magic_native_mediaview, null);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    adView.setLayoutParams(params);

                    // The AdChoices view is made anew for each bind, for the native ad bound now.
                    // If creating it throws, the error is reported and the layout is shown without it.
                    adChoicesView = null;
                    try {
                        adChoicesView = new AdChoicesView(AppHelper.activity, nativeAd, true);

                    } catch (Exception e) {
                        listener.onError(ad, "add adChoicesView error!", e);
                    }

                    View adInfoView = adView.findViewById(R.id.magic_adLayout);
                    LinearLayout adChoicesParent = adView.findViewById(R.id.magic_adTagLayout);
                    AdIconView nativeAdIcon = adView.findViewById(R.id.magic_nativeAdIcon);
                    TextView nativeAdTitle = adView.findViewById(R.id.magic_nativeAdTitle);
                    TextView nativeAdBody = adView.findViewById(R.id.magic_nativeAdDesc);
                    MediaView nativeAdMedia = adView.findViewById(R.id.magic_nativeAdMedia);
                    TextView nativeAdCallToAction = adView.findViewById(R.id.magic_nativeAdCallToAction);

                    String adCallToAction = nativeAd.getAdCallToAction();
                    String advertiserName = nativeAd.getAdvertiserName();
                    String adBodyText = nativeAd.getAdBodyText();

                    nativeAdCallToAction.setText(adCallToAction);
                    nativeAdTitle.setText(advertiserName);
                    nativeAdBody.setText(adBodyText);

                    // Label for the ad tag. NativeTouchBlocker consumes every touch on it, so taps
                    // on the label go nowhere.
                    TextView adTag = new TextView(AppHelper.activity);
                    adTag.setTextSize(12f);
                    adTag.setTextColor(Color.GRAY);
                    adTag.setText(R.string.magic_adTag);
                    adTag.setOnTouchListener(new NativeTouchBlocker(this));
                    adChoicesParent.addView(adTag);
                    if (adChoicesView != null) {
                        // A view can have only one parent. One that already has a parent has to
                        // leave it first, or addView throws IllegalStateException.
                        if (adChoicesView.getParent() != null) {
                            ((ViewGroup) adChoicesView.getParent()).removeView(adChoicesView);
                        }
                        // Measuring with UNSPECIFIED gives the view's natural size. That size is
                        // used below: the slot's width is the measured height, and its height
                        // wraps content.
                        int iw = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        int ih = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                        adChoicesView.measure(iw, ih);
                        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(adChoicesView.getMeasuredHeight(), RelativeLayout.LayoutParams.WRAP_CONTENT);
                        rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        adChoicesParent.addView(adChoicesView, rlParams);
                    }

                    // Only the info layout is passed as clickable.
                    ArrayList<View> ads = new ArrayList<View>(1);
                    ads.add(adInfoView);

                    // Without a container the layout is built but neither attached nor registered.
                    // onShown is still reported below.
                    if (container != null) {
                        // Removing earlier children keeps only one ad view in the container.
                        container.removeAllViews();
                        container.addView(adView);
                        nativeAd.registerViewForInteraction(adInfoView, nativeAdMedia, nativeAdIcon, ads);
                    }
                    if (container != null) container.setBackgroundColor(Color.TRANSPARENT);
                    // After showing, both flags are cleared, so isAdLoaded reports false until a
                    // new bid loads another ad.
                    loading = false;
                    loaded = false;
                    listener.onShown(ad);
                }
            }
        } catch (Exception e) {
            // Failures are only logged. The listener is not told.
            DebugLog.logError("bindView error", e);
        }
    }

    @Override
    public View getView() {
        // Returns the host container, not the inflated ad layout.
        return container;
    }

    private void bidNative(Context context) {
        if (DebugLog.isEnabled()) {
            DebugLog.logEvent("FbiddingNative", "bidNative", ad.name, "banner", ((AdBase) ad).page,
                    "facebook Native bidding placementId = " + adId +
                            " appId = " + appId);
        }
        try {
            // The bid result arrives in NativeBidListener. Exceptions thrown by the request call
            // itself are only logged.
            BidRequester.requestBid(context, adId, appId, appId,
                    2, 2000, new NativeBidListener(this));
        } catch (Exception e) {
            DebugLog.logError(e);
        }
    }

    /**
     * A new listener is made for each NativeAd that NativeBidListener creates.
     */
    final NativeAdListener createAdListener() {
        return new NativeAdEventListener(this);
    }

    /**
     * Reads seatbid[0].bid[0] from the response. For example,
     * {"seatbid":[{"bid":[{"price":"1.25","nurl":"a","lurl":"b"}]}]} sets bidPrice to 1.25, nurl
     * to "a" and lurl to "b". A missing seatbid or bid key throws a JSONException, which is logged
     * and leaves the fields as they were.
     */
    final void handleBidResponse(String response) {
        if (DebugLog.isEnabled()) {
            DebugLog.logEvent("FbiddingNative", "handleResponseData", ad.name, "native", ((AdBase) ad).page,
                    "facebook Native bidding response = " + response);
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
                                // A price that is not a number throws NumberFormatException. That
                                // exception is not a JSONException, so the catch below does not
                                // take it, and it reaches the caller.
                                bidPrice = Float.parseFloat(priceStr);
                            }
                            if (DebugLog.isEnabled()) {
                                DebugLog.logEvent("FbiddingNative", "handleResponseData", ad.name, "native", ((AdBase) ad).page,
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
            // For an empty or null response only a log line is written, and earlier nurl, lurl and
            // price values stay.
            if (DebugLog.isEnabled()) {
                DebugLog.logEvent("FbiddingNative", "handleResponseData", ad.name, "native", ((AdBase) ad).page,
                        "facebook Native bidding response is empty!");
            }
        }
    }

    final void notifyBidResult(String result) {
        // The notice is sent on its own thread to keep network work off the caller. "success"
        // selects nurl and "failed" selects lurl.
        Thread task = new Thread(new NativeRedirectTask(this, result));
        task.start();
    }

}
