/*
 * Wraps the Facebook SDK's login manager singleton. RegisterCallback hooks one forwarder into the
 * SDK so that login success, cancel and error reach the stored callback. The LogIn methods start a
 * login from the Sdk activity with read or publish permissions. IsLogined and GetFacebookUid read
 * only the SDK's current access token.
 */
package com.garmevik.facebook.login;

import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.garmevik.facebook.Sdk;

import java.util.Arrays;
import java.util.List;

public class LoginManager {
    private FacebookCallback<LoginResult> _callback = null;
    private static LoginManager _instance = null;
    private LoginManager() {

    }

    public static LoginManager GetInstance() {
        if(_instance == null) {
            _instance = new LoginManager();
        }
        return _instance;
    }

    public void RegisterCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // Kept in a field so the forwarder reads the latest value at each event; a null callback
        // just drops events.
        _callback = callback;
        com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.d("", "kwjqwepqwiepqweipskfksjfdlsfj");
                if (_callback != null) {
                    _callback.onSuccess(loginResult);
                }
            }

            @Override
            public void onCancel() {
                if(_callback != null) {
                    _callback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException exception) {
                if(_callback != null) {
                    _callback.onError(exception);
                }
            }
        });
    }
    public void LogInWithDefaultReadPermissions() {
        // Default read set: profile, friend list and status.
        LogInWithReadPermissions(Arrays.asList("public_profile", "user_friends","user_status"));
    }

    public void LogInWithReadPermissions(List<String> permissions) {
        com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(Sdk.GetActivity(), permissions);
    }

    public void LogInWithDefaultPublishPermissions() {
        Log.d("pvpsdk", "LogInWithDefaultPublishPermissions");
        LogInWithPublishPermissions(Arrays.asList("publish_actions"));
    }

    public void LogInWithPublishPermissions(List<String> permissions) {
        Log.d("pvpsdk", "LogInWithPublishPermissions");
        com.facebook.login.LoginManager.getInstance().logInWithPublishPermissions(Sdk.GetActivity(), permissions);
    }

    /**
     * True whenever the SDK holds any current token; expiry and granted permissions are not
     * checked.
     */
    public boolean IsLogined() {
        boolean res = false;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if(accessToken != null) {
            res = true;
        }
        return res;
    }

    public String GetFacebookUid() {
        if(IsLogined()) {
            return AccessToken.getCurrentAccessToken().getUserId();
        }
        // An empty uid when logged out; InviteLocalInfo then builds its file name from the prefix
        // alone.
        return "";
    }
}
