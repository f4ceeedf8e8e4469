package com.prirara.lib.ads.duapps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duapps.ad.DuAdDataCallBack;
import com.duapps.ad.DuAdListener;
import com.duapps.ad.DuNativeAd;
import com.duapps.ad.entity.strategy.NativeAd;
import com.prirara.lib.R;
import com.prirara.lib.ads.adapter.NativeAdSource;
import com.prirara.lib.ads.common.AdStrategy;
import com.prirara.lib.ads.common.ClickConfig;
import com.prirara.lib.ads.model.AdData;
import com.prirara.lib.plugin.AppHelper;
import com.prirara.lib.util.DebugLog;
import com.prirara.lib.util.ImageLoader;

public class DuNativeAdProvider extends NativeAdSource {
    private static DuNativeAdProvider instance = new DuNativeAdProvider();
    private LinearLayout rootLayout;
    private TextView ctaView;
    private TextView titleView;
    private TextView descView;
    private ImageView iconView;
    private ImageView mediaView;
    boolean touched;

    public static DuNativeAdProvider getInstance() {
        return instance;
    }

    private DuNativeAd duNativeAd;
    private NativeAd nativeAd;

    @Override
    public void loadAd(AdData adData) {
        if (this.loading && adData != null) {
            return;
        }
        super.loadAd(adData);
        if (canLoad()) {
            loadNativeAd();
        }
    }

    private void loadNativeAd() {
        int index = this.adData.adId.indexOf("_");
        String id = this.adData.adId.substring(index + 1);
        this.listener.onAdInit(this.adData, id);
        try {
            int adID = Integer.parseInt(id);
            if (this.duNativeAd == null) {
                this.duNativeAd = new DuNativeAd(AppHelper.context, adID);
                this.duNativeAd.setMobulaAdListener(createListener());
            }
            this.duNativeAd.load();
            this.listener.onAdStartLoad(this.adData);
        } catch (Exception e) {
            DebugLog.logException(e);
        }

    }

    @Override
    public void bindView(String page) {
        this.adData.page = page;
        nativeAd = getRealNativeAd();
        if (nativeAd == null) {
            if (DebugLog.isDebugEnabled()) {
                DebugLog.logEvent("DuNative", "bindView", "duapps", "native", page, "duNativeAd=null");
            }
            if (!isReady()) {
                loadNativeAd();
            }
        } else {
            nativeAd.setMobulaAdListener(createCallback());
            inflateView();
            if (!isReady()) {
                loadNativeAd();
            }
        }
    }

    private DuAdDataCallBack createCallback() {
        return new NativeAdCallback(this);
    }

    @Override
    public boolean isReady() {
        return this.duNativeAd != null && this.duNativeAd.isAdLoaded() && this.duNativeAd.isHasCached();
    }

    @Override
    public String getSourceName() {
        return "duapps";
    }

    private DuAdListener createListener() {
        return new NativeAdListener(this);
    }

    public synchronized NativeAd getRealNativeAd() {
        try {
            if (this.duNativeAd == null || !this.duNativeAd.isHasCached()) {
                return null;
            }
            return this.duNativeAd.getCacheAd().getRealSource();
        } catch (Exception e) {
            DebugLog.logException(e);
            return null;
        }
    }

    private void inflateView() {
        LayoutInflater inflater = (LayoutInflater) AppHelper.context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            ViewGroup adView = (ViewGroup) inflater.inflate(R.layout.magic_native_2, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            if (adView != null) {
                adView.setLayoutParams(layoutParams);
                View adLayout = adView.findViewById(R.id.magic_adLayout);
                rootLayout = adView.findViewById(R.id.magic_rootLayout);
                iconView = adView.findViewById(R.id.magic_nativeAdIcon);
                titleView = adView.findViewById(R.id.magic_nativeAdTitle);
                descView = adView.findViewById(R.id.magic_nativeAdDesc);
                mediaView = adView.findViewById(R.id.magic_nativeAdMedia);
                ctaView = adView.findViewById(R.id.magic_nativeAdCallToAction);


                String callToAction = nativeAd.getAdCallToAction();
                String titleText = nativeAd.getAdTitle();
                String descText = nativeAd.getAdBody();
                ctaView.setText(callToAction);
                titleView.setText(titleText);
                descView.setText(descText);

                String icon = nativeAd.getAdIconUrl();
                ImageLoader.getInstance().display(icon, iconView);

                String coverImg = nativeAd.getAdCoverImageUrl();
                ImageLoader.getInstance().display(coverImg, mediaView);

                if (container != null) {
                    nativeAd.registerViewForInteraction(adLayout);
                    bindTouchListeners();
                    container.removeAllViews();
                    container.addView(adView);
                }
            } else {
                DebugLog.logWarning("DuNative adview is null");
            }
        }
    }

    private void bindTouchListeners() {
        ClickConfig config = AdStrategy.getInstance().getNativeClickConfig();
        if (config != null) {
            int state = config.getClickType("duapps", "native");
            if (state != 0) {
                rootLayout.setOnTouchListener(new TouchMarkListener(this));
            }
            switch (state) {
                case 1:
                    ctaView.setOnTouchListener(new TouchMarkListener(this));
                    return;
                case 2:
                    mediaView.setOnTouchListener(new TouchMarkListener(this));
                    ctaView.setOnTouchListener(new TouchMarkListener(this));
                    return;
                case 3:
                    iconView.setOnTouchListener(new TouchMarkListener(this));
                    ctaView.setOnTouchListener(new TouchMarkListener(this));
                    return;
                case 4:
                    mediaView.setOnTouchListener(new TouchMarkListener(this));
                    iconView.setOnTouchListener(new TouchMarkListener(this));
                    ctaView.setOnTouchListener(new TouchMarkListener(this));
                    return;
                case 5:
                    mediaView.setOnTouchListener(new TouchMarkListener(this));
                    iconView.setOnTouchListener(new TouchMarkListener(this));
                    titleView.setOnTouchListener(new TouchMarkListener(this));
                    descView.setOnTouchListener(new TouchMarkListener(this));
                    ctaView.setOnTouchListener(new TouchMarkListener(this));
                    return;
                default:
                    return;
            }
        }
    }
}
