/*
 * Runs on the thread started by FbiddingVideoAd.notifyBidResult. It reads nurl or lurl from the
 * owner when it runs, so a newer bid that rewrites those fields changes the URL sent.
 */
package com.prirara.lib.nads.facebook;

import com.prirara.lib.util.DebugLog;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one GET to the video's win or loss notice URL. Only the response code is read.
 */
class VideoRedirectTask implements Runnable {
    final FbiddingVideoAd owner;
    final String action;

    VideoRedirectTask(FbiddingVideoAd host, String action) {
        this.owner = host;
        this.action = action;
    }

    @Override
    public void run() {
        HttpURLConnection urlConnection = null;
        try {
            URL url = null;
            // Any action other than these two leaves url null, and the task returns without
            // network access.
            if ("success".equals(action)) {
                // A null or empty URL string throws MalformedURLException, which is caught and
                // logged below.
                url = new URL(owner.nurl);
            } else if ("failed".equals(action)) {
                url = new URL(owner.lurl);
            }
            if (url == null) {
                return;
            }
            urlConnection = (HttpURLConnection) url.openConnection();
            // Each notice waits at most 30 seconds to connect and 30 seconds to read.
            urlConnection.setReadTimeout(30000);
            urlConnection.setConnectTimeout(30000);
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            // Asking for the response code sends the request.
            urlConnection.getResponseCode();
        } catch (Exception e) {
            DebugLog.logError(e);
        } finally {
            // Disconnecting in finally releases the connection on every path.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
