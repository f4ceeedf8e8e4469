/*
 * Click handler for every more-menu item. It holds the popup to close and the browser to act on,
 * and leaves the choice of action to BrowserPresenter.handleMoreMenuClick, which decides by view
 * id.
 */
package com.prirara.lib.task.presenter;

import android.view.View;
import android.widget.PopupWindow;

import com.prirara.lib.log.DebugLog;
import com.prirara.lib.task.view.TaskBrowser;

/**
 * Function: 更多菜单点击事件监听
 */
class MoreMenuClickListener implements View.OnClickListener {

    final BrowserPresenter owner;
    final PopupWindow window;
    final TaskBrowser browser;

    MoreMenuClickListener(BrowserPresenter owner, PopupWindow window, TaskBrowser browser) {
        this.owner = owner;
        this.window = window;
        this.browser = browser;
    }

    @Override
    public void onClick(View view) {
        DebugLog.log("task browser click more menu");
        // A null window skips dismissal, but the click is still dispatched.
        if (window != null) {
            window.dismiss();
        }
        owner.handleMoreMenuClick(browser, view);
    }

}
