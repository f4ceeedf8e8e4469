/*
 * WebChromeClient that TaskWebManager installs. It routes JavaScript prompt() calls through
 * JsBridge, so page scripts get a native result back, and copies the page title into an optional
 * TextView.
 */
package com.prirara.lib.task.manager;

import android.app.Activity;
import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.prirara.lib.common.bridge.JsBridge;

class TaskChromeClient extends WebChromeClient {

    final TaskWebManager owner;
    final Activity activity;

    final TextView titleView;

    TaskChromeClient(TaskWebManager owner, Activity activity, TextView titleView) {
        this.owner = owner;
        this.activity = activity;
        this.titleView = titleView;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        try {
            // The prompt's return value to the page is JsBridge's result. Any exception cancels
            // the prompt, so the script sees no value.
            result.confirm(JsBridge.handlePrompt(activity, view, message));
        } catch (Exception e) {
            e.printStackTrace();
            result.cancel();
        }
        // Returning true tells the WebView the prompt is handled, so it shows no dialog of its
        // own.
        return true;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (titleView != null) {
            // Titles longer than 13 characters are cut to 13 plus "...". For example, a
            // 20-character title shows its first 13 characters and then the dots.
            if (!TextUtils.isEmpty(title) && title.length() > 13) {
                title = title.substring(0, 13) + "...";
            }
            titleView.setText(title);
        }
        // The base class receives the shortened title, not the page's original one.
        super.onReceivedTitle(view, title);
    }
}
