/*
 * Full-screen activity hosting one WebView that shows either the task list or one task's detail
 * page, chosen by the intent extras taskListKey, taskDetailKey and locationTypeKey. Each onResume
 * tries the list and then the detail page. The isBack, showRule and showDetail flags record what
 * is on screen, so resumes and back presses can return to the list or close the activity. Pages
 * load through TaskPresenter, shared state lives in static TaskConfig fields, and onDestroy
 * releases the WebView and resets taskListRunning.
 */
package com.prirara.lib.task.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.prirara.lib.log.DebugLog;
import com.prirara.lib.task.actuator.TaskActuator;
import com.prirara.lib.task.data.TaskStatistics;
import com.prirara.lib.task.manager.TaskDispatcher;
import com.prirara.lib.task.bean.Task;
import com.prirara.lib.task.bean.TaskBranch;
import com.prirara.lib.task.presenter.ActuatorPresenter;
import com.prirara.lib.task.presenter.TaskCheckPresenter;
import com.prirara.lib.task.presenter.TaskPresenter;
import com.prirara.lib.task.presenter.WebViewHelper;
import com.prirara.lib.task.util.TaskConfig;
import com.prirara.lib.task.util.TaskUtils;

public class WebActivity extends Activity implements IWebActivity {

    /**
     * True once a detail page has been loaded. onCreate resets it to false so the first resume
     * opens the detail page, while a later resume treats the return as leaving that detail.
     */
    public boolean isBack = true;

    /**
     * Set while the rule module is open; onBackPressed closes it through JavaScript and returns to
     * the list.
     */
    public boolean showRule = false;

    private boolean showDetail = false;

    private RelativeLayout containerView;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isBack = false;

        TaskUtils.setupWindow(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        initContentView();
    }

    @Override
    public void initContentView() {
        // 创建容器视图
        containerView = new RelativeLayout(this);

        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );

        webView = new WebView(this);
        webView.setLayoutParams(webViewParams);
        WebViewHelper.getInstance().init();
        WebViewHelper.getInstance().bindWebView(this, webView, true, null);

        containerView.addView(webView);

        addContentView(containerView, webViewParams);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (DebugLog.isEnabled()) {
            DebugLog.print("web onResume");
        }

        // Both run on every resume. The list loads only with taskListKey, and the detail path uses
        // isBack to tell a fresh open from a return.
        showTaskList();
        showDetailPage(null, null);

    }


    @Override
    protected void onPause() {
        if (DebugLog.isEnabled()) {
            DebugLog.print("web onPause");
        }

        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (DebugLog.isEnabled()) {
            DebugLog.print("web onRestart");
        }
    }


    @Override
    public void showTaskList() {
        showRule = false;
        showDetail = false;
        // Without the taskListKey extra this only resets the flags, so a detail-only launch never
        // loads the list.
        boolean taskListKey = getIntent().getBooleanExtra("taskListKey", false);
        if (taskListKey) {

            // taskListRunning limits handleArrivedTask to once per list session; onDestroy clears
            // it.
            if (!TaskConfig.taskListRunning){
                TaskConfig.taskListRunning = true;
                TaskCheckPresenter.getInstance().handleArrivedTask(true);
            }

            // Any reward still pending in TaskShowMsg.showRewardsTask is shown before the list
            // template loads. The list is loaded with no URL and false, while the detail call
            // passes the branch's template and true.
            TaskShowMsg.getInstance().showRewardsMsg(this);
            TaskPresenter.getInstance().loadTemplate(webView, null, false);
        }
    }


    @Override
    public void showDetailPage(Task task, TaskBranch branch) {

        if (webView != null) {

            // A non-empty pending detail id is discarded together with its data each time this
            // runs.
            if(!TextUtils.isEmpty(TaskConfig.pendingDetailId)) {
                TaskConfig.pendingDetailData = null;
                TaskConfig.pendingDetailId = null;
            }

            boolean taskDetailKey = getIntent().getBooleanExtra("taskDetailKey", false);
            // Only the resume call passes a null task. The intent's location then selects the
            // actuator whose task and branch give the detail page.
            if (task == null && taskDetailKey) {

                String location = getIntent().getStringExtra("locationTypeKey");

                // True means the activity has already navigated to the list or finished.
                boolean cameBack = detailPageComeBack(location);

                if (cameBack) {
                    return;
                }

                TaskActuator actuator = ActuatorPresenter.getInstance().getActuator(location);
                if (actuator != null) {
                    task = actuator.getTask();
                    branch = TaskUtils.findBranch(task);
                }
            }

            // With no branch, for example when no actuator exists for the location, no detail page
            // loads and isBack stays unchanged.
            if (branch != null) {
                // Setting isBack here makes the next resume take the come-back path instead of
                // reloading this detail.
                isBack = true;
                TaskStatistics.getInstance().recordDetail(task);

                String detailUrl = branch.getDetailTemplet();

                showDetail = true;
                TaskConfig.detailShown = true;
                TaskPresenter.getInstance().loadTemplate(webView, detailUrl, true);
            }
        }
    }

    /**
     * Returns true when isBack shows a detail page was already displayed. For location "list" it
     * switches back to the list; for any other location, including null, it reports the popup
     * closed and finishes. Returns false on a first open.
     */
    private boolean detailPageComeBack(String location) {
        boolean cameBack = false;
        if (isBack) {
            cameBack = true;
            if ("list".equals(location)) {
                showTaskList();
            } else {
                TaskDispatcher.getInstance().reportIntersPopClose(location);
                finish();
            }
        }
        return cameBack;
    }

    @Override
    public void onBackPressed() {

        if (DebugLog.isEnabled()) {
            DebugLog.print("onBackPressed: showRule:" + showRule + " showDetail:" + showDetail);
        }

        if (webView != null) {
            if (showRule) {
                // Tasks are refreshed and the page's closeModule script is run before the list is
                // shown again.
                TaskPresenter.getInstance().refreshTasks(false);
                webView.loadUrl("javascript:closeModule()");
                showRule = false;
                showTaskList();
                return;
            } else if (showDetail) {
                // Leaving a detail returns to the list only when the activity was opened with a
                // list; otherwise control falls through and the activity closes.
                showDetail = false;
                boolean taskListKey = getIntent().getBooleanExtra("taskListKey", false);
                if (taskListKey) {
                    showTaskList();
                    return;
                }
            }
        }

        // Every other back press reports the close for the launch location and finishes.
        String location = getIntent().getStringExtra("locationTypeKey");
        TaskDispatcher.getInstance().reportIntersPopClose(location);
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (DebugLog.isEnabled()) {
            DebugLog.print("web onDestroy");
        }

        if (DebugLog.isEnabled()) {
            DebugLog.print("Task_WebActivity onDestroy，markTaskListExecute:" + TaskConfig.taskListExecuted);
        }

        TaskPresenter.getInstance().refreshTasks(false);
        String location = getIntent().getStringExtra("locationTypeKey");
        boolean taskListKey = getIntent().getBooleanExtra("taskListKey", false);

        // Leaving a list session that was not marked as executed is recorded through
        // trackListLeave.
        if (!TaskConfig.taskListExecuted && taskListKey){
            TaskStatistics.getInstance().trackListLeave();
        }

        if ("list".equals(location)) {
            // For location "list" the intent is rewritten to list mode, so it no longer asks for a
            // detail page.
            getIntent().putExtra("taskDetailKey", false);
            getIntent().putExtra("taskListKey", true);
        }

        // The WebView is detached from its container before TaskUtils.destroyWebView, and both
        // references are dropped.
        if (containerView != null){
            containerView.removeView(webView);
            TaskUtils.destroyWebView(webView);
            webView = null;
            containerView = null;
        }

        // Reset so the next list session runs handleArrivedTask again.
        TaskConfig.taskListRunning = false;

        if (!taskListKey){
            finish();
        }

    }


}
