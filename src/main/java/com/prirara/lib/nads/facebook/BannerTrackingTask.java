/*
 * Runs on the thread that FacebookBannerAd.sendNotification starts. It reads the banner's URL
 * field when it runs, so it sees any placeholder replacement made before the thread started.
 */
package com.prirara.lib.nads.facebook;

import com.prirara.lib.util.DebugLog;

import java.net.HttpURLConnection;
import java.net.URL;

 /**
  * Sends one GET to the banner's win or loss notice URL. Only the response code is read.
  */
 class BannerTrackingTask implements Runnable {
    final FacebookBannerAd banner;
    final String eventType;


     BannerTrackingTask(FacebookBannerAd banner , String eventType){
        this.banner = banner;
        this.eventType = eventType;
    }
    @Override
    public void run() {
        HttpURLConnection httpURLConnection = null;

        try {
            URL url = null;
            if("success".equals(eventType)){
                url = new URL(banner.winNoticeUrl);
            }else if("failed".equals(eventType)) {
                url = new URL(banner.lossNoticeUrl);
            }
            // An event type other than "success" or "failed" leaves url null and returns before
            // any connection opens.
            if(url == null) return;
            httpURLConnection = (HttpURLConnection)url.openConnection();
            // Both timeouts are 30000 ms, so a stalled endpoint can hold this thread for up to 30
            // s to connect and again for each read.
            httpURLConnection.setReadTimeout(30000);
            httpURLConnection.setConnectTimeout(30000);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.connect();
            // Asking for the response code sends the request.
            httpURLConnection.getResponseCode();
        } catch (Exception e) {
            // Errors are only logged and nothing is retried. This includes the
            // MalformedURLException that new URL throws for a null field.
            DebugLog.logException(e);
        }finally {
            // Disconnecting in finally releases the connection whether or not the request
            // succeeded.
            if(httpURLConnection != null){
                httpURLConnection.disconnect();
            }
        }
    }
}
