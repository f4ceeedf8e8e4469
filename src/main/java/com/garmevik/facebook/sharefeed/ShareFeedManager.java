/*
 * Shows a feed share dialog and reports its outcome. RegisterCallback has to come before Show,
 * since Show registers each new dialog with the stored CallbackManager and one shared inner
 * callback. _isShowing is set when a dialog is requested and cleared by each of the inner
 * callback's three outcomes. A Show made while it is set only toasts, logs and returns false. The
 * inner callback clears the flag and then forwards the result to the caller's callback, if one is
 * set.
 */
package com.garmevik.facebook.sharefeed;

import android.util.Log;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.internal.ShareFeedContent;
import com.facebook.share.widget.ShareDialog;
import com.garmevik.facebook.Sdk;

public class ShareFeedManager {
    private static ShareFeedManager _instance = null;
    private FacebookCallback<Sharer.Result> _callback;
    private CallbackManager _callbackManager;
    /**
     * Built once in the constructor and registered with every dialog, so each one clears the same
     * _isShowing.
     */
    private FacebookCallback<Sharer.Result> _insideCallback = null;
    private boolean _isShowing = false;

    private ShareFeedManager() {
        _insideCallback = new FacebookCallback<Sharer.Result>(){
            @Override
            public void onSuccess(Sharer.Result result) {
                // Cleared before forwarding so the caller may call Show again from inside its own
                // callback.
                _isShowing = false;
                if (_callback != null) {
                    _callback.onSuccess(result);
                }
            }

            @Override
            public void onError(FacebookException error) {
                _isShowing = false;
                if(_callback != null) {
                    _callback.onError(error);
                }
            }

            @Override
            public void onCancel() {
                _isShowing = false;
                if (_callback != null) {
                    _callback.onCancel();
                }
            }
        };
    }

    public static ShareFeedManager GetInstance() {
        if(_instance == null) {
            _instance = new ShareFeedManager();
        }
        return _instance;
    }

    public void RegisterCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        _callbackManager = callbackManager;
        _callback = callback;
    }

    public boolean Show(String linkName, String link, String caption, String description, String picture) {
        // False only when refused as busy; true once the dialog has been asked to show.
        boolean res = false;
        if(_isShowing) {
            CharSequence text = "正在请求分享对话框，请勿重复请求";
            Toast.makeText(Sdk.GetActivity(), text, Toast.LENGTH_SHORT).show();
            Log.d(ShareDialog.class.getSimpleName(), text.toString());
        } else {
            _isShowing = true;
            ShareFeedContent.Builder builder = new ShareFeedContent.Builder();
            ShareDialog shareDialog = new ShareDialog(Sdk.GetActivity());

            // Each field is set only when its argument is non-null, so omitted parts keep the
            // builder's defaults.
            if(link != null) {
                builder.setLink(link);
            }
            if(linkName != null) {
                builder.setLinkName(linkName);
            }
            if(caption != null) {
                builder.setLinkCaption(caption);
            }
            if(description != null) {
                builder.setLinkDescription(description);
            }
            if(picture != null) {
                builder.setPicture(picture);
            }

            ShareFeedContent feedContent = builder.build();
            Log.d("PVPSDk", "shareDialog.show(feedContent)");
            // Registered before show so the dialog's result reaches _insideCallback and frees
            // _isShowing.
            shareDialog.registerCallback(_callbackManager, _insideCallback);
            shareDialog.show(feedContent);
            res = true;
        }
        return res;
    }
}
