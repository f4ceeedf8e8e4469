/*
 * WebViewClient that TaskWebManager installs. It logs page starts and finishes when debug logging
 * is on. When a page finishes it notifies JsBridge with the view. For every navigation it loads
 * the URL into the same view itself.
 */
package com.prirara.lib.task.manager;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prirara.lib.common.DebugLog;
import com.prirara.lib.common.bridge.JsBridge;

class TaskWebViewClient extends WebViewClient {

    final TaskWebManager owner;

    TaskWebViewClient(TaskWebManager owner) {
        this.owner = owner;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (DebugLog.isEnabled()) {
            DebugLog.log("TaskWebActivityManager onPageStarted");
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs after the base handler, so JsBridge acts on a page the WebView already reports as
        // finished.
        JsBridge.onPageFinished(view);
        if (DebugLog.isEnabled()) {
            DebugLog.log("TaskWebActivityManager onPageFinished");
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (view != null) {
            if (DebugLog.isEnabled()) {
                DebugLog.log("TaskWebActivityManager shouldOverrideUrlLoading");
            }
            // Loads each requested URL into this same view, then returns whatever the base class
            // decides.
            view.loadUrl(url);
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
