/*
 * Singleton that builds and drives the in-app task browser screen. It installs a custom action bar
 * layout and wires its back and more buttons. It shows a popup menu for refresh, copy link and
 * open in browser, and it builds the root layout and WebView. The click listeners hold this
 * presenter and call back into goBackOrFinish, showMoreMenu and handleMoreMenuClick. Setup has a
 * fixed order: initActionBar must install the custom view before createWebView looks up the title
 * TextView inside it, and showPage attaches the views last.
 */
package com.prirara.lib.task.presenter;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prirara.lib.R;
import com.prirara.lib.log.DebugLog;
import com.prirara.lib.task.manager.TaskTextConfig;
import com.prirara.lib.task.util.TaskUtils;
import com.prirara.lib.task.view.TaskBrowser;
import com.prirara.lib.task.view.TaskShowMsg;

/**
 * Function: 浏览器界面
 */
public class BrowserPresenter {

    /**
     * Created eagerly and has no fields, so every caller shares one stateless instance.
     */
    private static final BrowserPresenter instance = new BrowserPresenter();

    private BrowserPresenter() {
    }

    public static BrowserPresenter getInstance() {
        return instance;
    }

    // 初始化自定义布局
    public ActionBar initActionBar(TaskBrowser browser, View anchorView, ActionBar actionBar) {
        if (browser == null) {
            return null;
        }
        // Setup runs only when no action bar is passed in. Passing back the value returned by an
        // earlier call skips inflating and binding, so listeners are not attached a second time.
        if (actionBar == null) {
            actionBar = browser.getActionBar();
            // An activity without an action bar gets null back, and nothing is inflated or bound.
            if (actionBar != null) {
                // 设置自定义布局
                setupActionBar(browser, actionBar);
                // 绑定事件
                bindActionBar(browser, anchorView, actionBar);
            }
        }
        return actionBar;
    }

    // 设定ActionBar自定义标题栏
    private void setupActionBar(Activity activity, ActionBar mActionBar) {
        mActionBar.setIcon(R.mipmap.magic_task_white_back);
        int width = ActionBar.LayoutParams.MATCH_PARENT;
        int height = ActionBar.LayoutParams.MATCH_PARENT;
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(width, height, Gravity.CENTER);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With no inflater the method returns before any custom view is set. bindActionBar then
        // finds no custom view and skips binding.
        if (inflater == null) {
            return;
        }
        View customActionBarView = inflater.inflate(R.layout.magic_task_actionbar_view, null);
        mActionBar.setCustomView(customActionBarView, layout);

        View customActionBar = mActionBar.getCustomView();
        // 显示自定义布局
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        customActionBar.findViewById(R.id.magic_task_actionbar_more);
        customActionBar.findViewById(R.id.magic_task_actionbar_title);
        mActionBar.show();
    }

    // 绑定标题栏事件
    private void bindActionBar(TaskBrowser browser, View anchorView, ActionBar actionBar) {
        View customActionBar = actionBar.getCustomView();
        if (customActionBar != null) {
            ImageView backBtn = customActionBar.findViewById(R.id.magic_task_actionbar_back);
            ImageView moreBtn = customActionBar.findViewById(R.id.magic_task_actionbar_more);
            // One listener serves both buttons and picks the action by comparing the clicked view
            // with backBtn and moreBtn.
            ActionBarClickListener listener = new ActionBarClickListener(this, backBtn, browser, moreBtn, anchorView, actionBar);
            backBtn.setOnClickListener(listener);
            moreBtn.setOnClickListener(listener);
        }
    }

    // 返回上一页
    void goBackOrFinish(Activity activity, WebView webView) {
        // With no WebView nothing happens, not even finishing the activity. Otherwise the WebView
        // history is walked back one page at a time, and the activity closes only when no history
        // is left.
        if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else if (activity != null) {
                activity.finish();
            }
        }
    }

    // 显示更多菜单
    final void showMoreMenu(TaskBrowser browser, View anchorView, ActionBar actionBar) {
        int statusBarHeight = TaskUtils.getStatusBarHeight(browser);
        int actionBarHeight = actionBar.getHeight();
        // Places the popup below both bars. Example: a 24 px status bar and a 56 px action bar
        // give offsetY 80. The 5 dip horizontal inset from the end edge is converted to pixels by
        // TaskUtils.
        int offsetY = statusBarHeight + actionBarHeight;
        int offsetX = TaskUtils.dip2px(browser, 5f);
        LayoutInflater inflater = browser.getLayoutInflater();
        // A new menu view and popup are built on every click, so no popup state carries over
        // between openings.
        View moreView = inflater.inflate(R.layout.magic_task_actionbar_more_view, null);
        PopupWindow pw = createMoreMenu(browser, moreView);
        bindMoreMenu(browser, moreView, pw);
        if (pw != null) {
            pw.showAtLocation(anchorView, Gravity.TOP | Gravity.END, offsetX, offsetY);
        }
    }

    // 创建更多菜单
    private PopupWindow createMoreMenu(Activity activity, View anchorView) {
        // The last argument makes the popup focusable while it is shown. With outside touches
        // enabled and a background set, tapping outside the popup dismisses it.
        PopupWindow pw = new PopupWindow(anchorView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setOutsideTouchable(true);
        pw.setAnimationStyle(android.R.style.Animation_Dialog);
        // A drawable over a null bitmap gives the popup a background that is not null but draws
        // nothing.
        BitmapDrawable empty = new BitmapDrawable(activity.getResources(), (Bitmap) null);
        pw.setBackgroundDrawable(empty);
        return pw;
    }

    // 绑定更多菜单
    private void bindMoreMenu(TaskBrowser browser, View moreMenu, PopupWindow pw) {
        // Only three labels get text from TaskTextConfig; the clean label keeps its layout text. All
        // four items share one listener, which dismisses the popup before dispatching.
        if (moreMenu != null) {
            TextView refreshLabel = moreMenu.findViewById(R.id.magic_task_refresh);
            TextView copyLabel = moreMenu.findViewById(R.id.magic_task_copy);
            TextView cleanLabel = moreMenu.findViewById(R.id.magic_task_default_clean);
            TextView browserLabel = moreMenu.findViewById(R.id.magic_task_default_browser);
            refreshLabel.setText(TaskTextConfig.getInstance().getRefreshText());
            copyLabel.setText(TaskTextConfig.getInstance().getCopyText());
            browserLabel.setText(TaskTextConfig.getInstance().getOpenBrowserText());
            // more menu click
            MoreMenuClickListener listener = new MoreMenuClickListener(this, pw, browser);
            refreshLabel.setOnClickListener(listener);
            copyLabel.setOnClickListener(listener);
            cleanLabel.setOnClickListener(listener);
            browserLabel.setOnClickListener(listener);
        }
    }

    // 处理更多菜单点击事件
    void handleMoreMenuClick(TaskBrowser browser, View v) {
        if (v == null || browser == null) {
            return;
        }
        // The clean item has no branch here, so clicking it only dismisses the popup. Other
        // unknown ids are ignored in the same way.
        if (v.getId() == R.id.magic_task_refresh) {// 刷新
            DebugLog.log("task browser click more menu refresh");
            refreshPage(browser);
        } else if (v.getId() == R.id.magic_task_copy) {// 复制链接
            copyUrl(browser);
        } else if (v.getId() == R.id.magic_task_default_browser) {// 浏览器打开
            openInBrowser(browser);
        }
    }

    // 刷新页面
    private void refreshPage(TaskBrowser browser) {
        WebView webView = browser.getWebView();
        if (webView != null) {
            webView.reload();
        }
    }

    // 复制链接
    private void copyUrl(TaskBrowser browser) {
        Intent intent = browser.getIntent();
        if (intent != null) {
            // The URL comes from the launching intent's webUrlKey extra, the same key
            // openInBrowser reads. The success message is shown after the copy call returns.
            String mUrl = intent.getStringExtra("webUrlKey");
            TaskUtils.copyText(browser, mUrl);
            String copySuccessMsg = TaskTextConfig.getInstance().getCopySuccessText();
            TaskShowMsg.getInstance().showCopySuccessMsg(browser, copySuccessMsg);
        }
    }

    // 系统浏览器打开
    private void openInBrowser(TaskBrowser browser) {
        Intent intent = browser.getIntent();
        if (intent != null) {
            String url = intent.getStringExtra("webUrlKey");
            Intent viewIntent = new Intent();
            viewIntent.setAction(Intent.ACTION_VIEW);
            // A null URL (Uri.parse throws on null) and a missing handler for ACTION_VIEW
            // (startActivity throws) both end in the catch, so the click then does nothing
            // visible.
            try {
                viewIntent.setData(Uri.parse(url));
                browser.startActivity(viewIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 创建主布局
    public RelativeLayout createRootLayout(Activity activity, RelativeLayout rootLayout) {
        // An existing layout is reused. Either way its background is forced to transparent.
        if (rootLayout == null) {
            rootLayout = new RelativeLayout(activity);
        }
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        return rootLayout;
    }

    // 创建WebView
    public WebView createWebView(Activity activity, WebView webView, ActionBar actionBar) {
        if (webView == null) {
            webView = new WebView(activity);
        }
        // Needs a non-null action bar that already holds the custom view from initActionBar. The
        // title TextView found here is passed to WebViewHelper.
        View customActionBar = actionBar.getCustomView();
        TextView titleText = customActionBar.findViewById(R.id.magic_task_actionbar_title);
        WebViewHelper.getInstance().initWebView(activity, webView, true, titleText);
        // applySettings takes no arguments, so it is called right after initWebView has given the
        // helper this WebView.
        WebViewHelper.getInstance().applySettings();
        int width = RelativeLayout.LayoutParams.MATCH_PARENT;
        int height = RelativeLayout.LayoutParams.MATCH_PARENT;
        webView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        return webView;
    }

    // 展示页面
    public void showPage(Activity activity, RelativeLayout rootLayout, WebView webView, String url) {
        if (activity == null || webView == null || rootLayout == null) {
            return;
        }
        // The URL starts loading before the views are attached. A view can have only one parent,
        // so calling this twice with the same WebView or root fails when the view is added again.
        webView.loadUrl(url);
        rootLayout.addView(webView);
        int width = RelativeLayout.LayoutParams.MATCH_PARENT;
        int height = RelativeLayout.LayoutParams.MATCH_PARENT;
        // addContentView puts the root on top of the activity's existing content rather than
        // replacing it.
        activity.addContentView(rootLayout, new RelativeLayout.LayoutParams(width, height));
    }

}
