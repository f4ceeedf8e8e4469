/*
 * Singleton that prepares a WebView for task pages. setupWebView hides the scrollbars, enables
 * JavaScript, turns off app cache and DOM storage and loads without cache. Unless a custom user
 * agent is requested, it replaces the user agent string. Finally it attaches a TaskWebViewClient
 * and a TaskChromeClient, each built with this manager.
 */
package com.prirara.lib.task.manager;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.prirara.lib.common.DeviceUtil;

/**
 * @Description: 任务web配置管理类
 */
public class TaskWebManager {

    private static final TaskWebManager instance = new TaskWebManager();

    private final String tag = "TaskWebActivityManager";

    private TaskWebManager() {
    }

    public static TaskWebManager getInstance() {
        return instance;
    }

    /**
     * A null WebView makes this a no-op. The title view may be null, because TaskChromeClient
     * checks for it.
     */
    public void setupWebView(Activity activity, WebView webView, boolean isCustomUA, TextView webTitleText) {
        if (webView == null) {
            return;
        }
        //去掉滚动条
        webView.setVerticalScrollBarEnabled(false);
        // Turning off the scroll container as well keeps the view from resizing itself for
        // scrolling content.
        webView.setHorizontalScrollBarEnabled(false);
        webView.setScrollContainer(false);

        //设置参数
        configSettings(activity, webView, isCustomUA);
        //设置客户端
        bindWebViewClient(webView);
        bindChromeClient(activity, webView, webTitleText);
    }

    private void configSettings(Activity activity, WebView webView, boolean isCustomUA) {
        WebSettings settings = webView.getSettings();
        //支持javascript
        settings.setJavaScriptEnabled(true); // 可用JS
        settings.setAppCacheEnabled(false);
        settings.setDomStorageEnabled(false);
        //设置缓存模式
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (!isCustomUA) {
            // The whole user agent string is replaced, not appended to, with a tablet or phone
            // marker chosen by DeviceUtil.isPad.
            settings.setUserAgentString("ua" + (DeviceUtil.isPad(activity) ? "device_pad" : "device_phone"));
        }
    }

    private void bindWebViewClient(WebView webView) {
        webView.setWebViewClient(new TaskWebViewClient(this));
    }

    /**
     * A new client is created on each call, so calling setup again replaces the WebView's earlier
     * chrome client.
     */
    private void bindChromeClient(Activity activity, WebView webView, TextView webTitleText) {
        webView.setWebChromeClient(new TaskChromeClient(this, activity, webTitleText));
    }
}
