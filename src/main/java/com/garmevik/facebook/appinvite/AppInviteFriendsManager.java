/*
 * Opens the game request dialog and the app invite dialog, and asks the game server which friends
 * were successfully invited. One shared instance keeps an internal dialog callback, built in the
 * constructor, that clears a showing flag, uploads the request id and recipients, then passes the
 * outcome to the callback set by RegisterCallback. ShowDialog refuses to open while that flag is
 * set. GetSuccessfullyInviteFacebookUidList posts the access token and app id as form data and
 * parses a reply made of a four-character header followed by JSON.
 */
package com.garmevik.facebook.appinvite;

import android.app.Activity;
import android.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.GameRequestDialog;
import com.garmevik.facebook.Sdk;
import com.garmevik.facebook.core.Common;
import com.garmevik.facebook.core.server.FacebookInviteUploadInviteFacebookUidList;
import com.garmevik.facebook.core.server.PostBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInviteFriendsManager {
    private static final String LOG_TAG = "GameRequestDialog";
    private static AppInviteFriendsManager _instance = null;
    private AppInviteFriendsManager()
    {
        _insideCallBack = new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                // Each of the three outcomes clears _isShowing first, so ShowDialog can open again
                // after any result.
                _isShowing = false;
                Log.d(LOG_TAG, "onSuccess");
                Log.d(LOG_TAG, "result.getRequestId:" + result.getRequestId());
                List<String> rl = result.getRequestRecipients();
                for (String r :
                        rl) {
                    Log.d(LOG_TAG, r);
                }
                // Uploads the request id and recipients before the registered callback is told of
                // the success.
                FacebookInviteUploadInviteFacebookUidList.UploadList(result.getRequestId(),rl);
                if (_callback!=null)
                {
                    _callback.onSuccess(result);
                }
            }
            @Override
            public void onCancel() {
                _isShowing = false;
                Log.d(LOG_TAG, "onCancel");
                if (_callback!=null)
                {
                    _callback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                _isShowing = false;
                Log.d(LOG_TAG, "onError " + error.getMessage());
                if (_callback!=null)
                {
                    _callback.onError(error );
                }
            }
        };
    }
    public static AppInviteFriendsManager GetInstance()
    {
        if (_instance == null)
        {
            _instance = new AppInviteFriendsManager();
        }
        return _instance;
    }

    private Activity _activity;
    private android.app.Fragment _fragment;
    private FacebookCallback<GameRequestDialog.Result> _callback = null;
    /**
     * Set when ShowDialog opens a dialog and cleared only by the internal callback's three
     * outcomes.
     */
    private Boolean _isShowing = false;
    private FacebookCallback<GameRequestDialog.Result> _insideCallBack = null;

    /**
     * Holds the callback from the latest GetSuccessfullyInviteFacebookUidList call; a later call
     * replaces it, so a request still pending reports to the newer callback.
     */
    private GetInvitedFriendsCallback _getInvitedFriendsCallback = null;
    /**
     * Replacing this while a dialog is open changes who receives that dialog's result.
     */
    public void RegisterCallback(FacebookCallback<GameRequestDialog.Result> callback)
    {
        _callback = callback;
    }

    public boolean getIsShowing() {
        return _isShowing;
    }


    public void ShowDialog(CallbackManager callbackManager, String message, String title, ArrayList<String> ids)
   {
       if (_isShowing)
       {
           Toast.makeText(Sdk.GetActivity(),"请勿重复提交邀请好友界面",Toast.LENGTH_SHORT).show();
       }
       else
       {
           _isShowing = true;
           // The request's data payload is always an empty string.
           String data = "";
           GameRequestContent.Builder b = new GameRequestContent.Builder();
           b.setMessage(message)
                   .setFilters(GameRequestContent.Filters.APP_NON_USERS)
                   .setTitle(title)
                   .setData(data);
           // Recipients are preset only for a non-empty list; null or empty leaves the choice to
           // the user in the dialog.
           if (ids!=null)
           {
               if (ids.size()>0)
               {
                   b.setRecipients(ids);
               }
           }
           GameRequestContent requestContent = b.build();
           GameRequestDialog requestDialog = new GameRequestDialog(Sdk.GetActivity());
           // The result reaches _insideCallBack only if the activity forwards onActivityResult to
           // this CallbackManager.
           requestDialog.registerCallback(callbackManager, _insideCallBack);
           requestDialog.show(requestContent);
       }
   }
    public void showInviteDialog(String appLinkUrl, String previewImageUrl)
    {
        // When the dialog can't be shown, nothing happens and the caller is not told.
        if(AppInviteDialog.canShow())
        {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(appLinkUrl)
                    .setPreviewImageUrl(previewImageUrl)
                    .build();
            AppInviteDialog.show(Sdk.GetActivity(), content);
        }
    }
    /**
     * Asks the game server for the uids listed under invited_facebook_uid; results arrive through
     * the given callback on OkHttp's background thread.
     */
    public void GetSuccessfullyInviteFacebookUidList(GetInvitedFriendsCallback callback)
    {
        _getInvitedFriendsCallback = callback;
        OkHttpClient client = new OkHttpClient();
        String url = "https://api.game.example/FacebookInvite/GetSuccessfullyInviteFacebookUidList.json";
        JSONObject jo = new JSONObject();
        try {
            jo.put("facebook_access_token", AccessToken.getCurrentAccessToken().getToken());
            jo.put("facebook_app_id", Sdk.GetFacebookAppId());
        } catch (JSONException e) {
            e.printStackTrace();
            // A JSON failure returns before any request is sent, and no callback is invoked.
            return;
        }
        // PostBuilder turns the JSON fields into the request body, which is sent with a
        // form-urlencoded content type.
        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8"),PostBuilder.BuildPostString(jo));
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w("com.garmevik.facebook","FacebookInviteGetSuccessfullyInviteFacebookUidList onFailure" + e.getMessage());
                if (_getInvitedFriendsCallback!=null)
                {
                    _getInvitedFriendsCallback.onFailure();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                int length = body.length();
                // A reply shorter than four characters ends handling with no callback.
                if (length < 4)
                {
                    Log.w("com.garmevik.facebook","FacebookInviteGetSuccessfullyInviteFacebookUidList onResponse length < 4");
                    return;
                }
                else {
                    Log.d("com.garmevik.facebook",body);
                    // The first four characters are a header, the JSON payload follows
                    Common.Unpack(body.substring(0,4));
                }
                // Exactly four characters means a header with no payload, so nothing is parsed and
                // no callback fires; a 10-character body parses characters 4 to 9 as JSON.
                if (length>4)
                {
                    try {
                        JSONObject jo = new JSONObject(body.substring(4));
                        // A missing invited_facebook_uid array throws and is reported through
                        // onFailure.
                        JSONArray ja = jo.getJSONArray("invited_facebook_uid");
                        ArrayList<String> as = new ArrayList<String>();
                        for (int i = 0; i < ja.length(); i++)
                        {
                            // getString also turns numeric uids into text.
                            as.add(ja.getString(i));
                        }
                        if(_getInvitedFriendsCallback!=null)
                        {
                            _getInvitedFriendsCallback.OnSuccess(as);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (_getInvitedFriendsCallback!=null)
                        {
                            _getInvitedFriendsCallback.onFailure();
                        }
                        return;
                    }


                }
            }
        });
    }
}
