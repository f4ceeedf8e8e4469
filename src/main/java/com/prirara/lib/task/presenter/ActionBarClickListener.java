/*
 * Click handler shared by the back and more buttons of the custom action bar. It tells them apart
 * by comparing the clicked view with the two stored views, then calls back into the owning
 * BrowserPresenter to navigate back or open the popup menu.
 */
package com.prirara.lib.task.presenter;

import android.app.ActionBar;
import android.view.View;
import android.widget.ImageView;

import com.prirara.lib.task.view.TaskBrowser;

/**
 * Function: 标题栏点击事件监听
 */
class ActionBarClickListener implements View.OnClickListener {

    final BrowserPresenter owner;
    final ImageView backView;
    final TaskBrowser browser;
    final ImageView moreView;
    final View anchorView;
    final ActionBar actionBar;

    ActionBarClickListener(BrowserPresenter owner, ImageView backView, TaskBrowser browser, ImageView moreView, View anchorView, ActionBar actionBar) {
        this.owner = owner;
        this.backView = backView;
        this.browser = browser;
        this.moreView = moreView;
        this.anchorView = anchorView;
        this.actionBar = actionBar;
    }

    @Override
    public void onClick(View v) {
        // A back click is ignored when no browser was supplied, because both the activity to
        // finish and its WebView come from it.
        if (v == backView && browser != null) {
            // 返回上一页
            owner.goBackOrFinish(browser, browser.getWebView());
        } else if (v == moreView) {
            // 显示更多菜单
            owner.showMoreMenu(browser, anchorView, actionBar);
        }
    }

}
