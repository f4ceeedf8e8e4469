/*
 * Sends strength game requests through a game request dialog, manages Graph objects of a given
 * type, and reads the user's received app requests. CreateObject, ReadObject, UpdateObject and
 * DeleteObject each run a blocking Graph call on a new thread and store the response in a public
 * field. getObjectId, getReadObjectArray, RequestNo and strengthUpdate read those fields later, so
 * they return empty results or skip their work until the matching call has finished. The request
 * reading path works as in AppRequestManager: readAllRequest, paging through _DecodeResponse, and
 * a default callback that submits sender ids. Each object call first checks for publish_actions
 * and starts a login instead when it is missing.
 */
package com.garmevik.facebook.apprequest;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.garmevik.facebook.Sdk;
import com.garmevik.facebook.core.server.FacebookInviteSubmitInviterFacebookUidList;
import com.garmevik.facebook.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Strength requests: game requests that ask for or send strength, and the objects they carry
 */
public class StrengthManager {

    public static final String LOG_TAG  = "pvpsdk";
    static final String GRAPH_PATH      = "/me/apprequests";
    static final String KEY_PAGING      = "paging";
    static final String KEY_NEXT        = "next";
    static final String KEY_DATA        = "data";

    /**
     * Created once in the constructor; every Request* method shows its content through it.
     */
    GameRequestDialog requestDialog;
    /**
     * Receives the dialog's results; each handler registered on requestDialog is bound to it.
     */
    CallbackManager callbackManager;
    private static StrengthManager _instance    = null;
    /**
     * Fixed to the default callback in the constructor; this class's RegisterCallback adds a
     * dialog handler and does not change it.
     */
    private AppRequestCallback _callback        = null;
    /**
     * Collects matching app requests across the pages of one read and is passed as is to
     * onSuccess.
     */
    private ArrayList<AppRequestItem> _items    = new ArrayList<AppRequestItem>();
    /**
     * Blocks a second readAllRequest from the start of a read until its last page is decoded.
     */
    private boolean _isProcessing               = false;

    /**
     * response_create, response_read, response_update and response_delete are written by the
     * background threads of the four object calls; each holds null until its first call completes,
     * and every later call overwrites it.
     */
    public GraphResponse response_create;
    public GraphResponse response_read;
    public GraphResponse response_update;
    public GraphResponse response_delete;
    public GraphResponse readResponse;

    private Boolean _isCreate=false;
    private Boolean _isRead=false;
    private Boolean _isUpdate=false;
    private Boolean _isDelete=false;





    /**
     * Private so the one instance comes from GetInstance; it installs the default read callback
     * and builds the dialog with empty result handlers.
     */
    private StrengthManager() {
        // Default callback function.
        _callback = new AppRequestCallback() {
            @Override
            public void onFailure(FacebookRequestError fe, JSONException je) {
                if (fe != null) {
                    Log.d(LOG_TAG, String.format("FacebookRequestError %s", fe.getErrorMessage()));
                }
                if (je != null) {
                    Log.d(LOG_TAG, String.format("JSONException %s", je.getMessage()));
                    je.printStackTrace();
                }
            }

            @Override
            public void onSuccess(List<AppRequestItem> l) {
                // Same as the default in AppRequestManager: the sender ids, in order with
                // duplicates, go to Submit in one call.
                ArrayList<String> ls = new ArrayList<>();
                for (AppRequestItem item : l) {
                    ls.add(item.getFromId());

                }
                FacebookInviteSubmitInviterFacebookUidList.Submit(ls);
            }
        };
        // FB Game Request

        callbackManager = CallbackManager.Factory.create();
        // Takes the activity current at the first GetInstance call; the dialog keeps that activity
        // afterwards.
        requestDialog = new GameRequestDialog(Sdk.GetActivity());
        requestDialog.registerCallback(callbackManager,
                new FacebookCallback<GameRequestDialog.Result>() {

                    public void onSuccess(GameRequestDialog.Result result) {
                    }

                    public void onCancel() {
                    }

                    public void onError(FacebookException error) {
                    }



                });
    }

    /**
     * Returns the id field of the last create response, or an empty string when no create has
     * finished (the field is null and the call throws), when the request failed, or when the body
     * has no id; every failure is caught, so callers only test for empty.
     */
    public String getObjectId(){
        try {
            Log.d(LOG_TAG,"getObjectId try");
            JSONObject jsonObjectId = response_create.getJSONObject();

            String objectID = jsonObjectId.getString("id");

            return objectID;
        }catch (Exception e){
            e.printStackTrace();
            Log.d(LOG_TAG,"getObjectId catch");
            return "";
        }
    }

    /**
     * Builds one StrengthObjectItem per element of the last read response's data array; with no
     * read done it returns an empty list, and a parse error stops the loop but keeps what was
     * added, e.g. an error at element 2 returns elements 0 and 1.
     */
    public ArrayList<StrengthObjectItem> getReadObjectArray(){
        ArrayList<StrengthObjectItem> arrayList = new ArrayList<>();
        if(response_read != null) {
            try {
                Log.d(LOG_TAG, "getObjectId try");
                JSONArray objectsArray = response_read.getJSONObject().getJSONArray("data");

                for (int i = 0; i < objectsArray.length(); i++) {
                    StrengthObjectItem item = new StrengthObjectItem(objectsArray.getJSONObject(i));
                    arrayList.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(LOG_TAG, "getObjectId catch");
            }
        }
        return arrayList;



    }

    public void RequestAskFor(List<String> recipients,String objectId){
        Log.d(LOG_TAG,"RequestAskFor");


        // Rejects null and empty ids with a toast; the empty test comes first but handles null
        // too, since equals is called on the literal.
        if("".equals(objectId) || objectId ==null){
            Toast toast = Toast.makeText(Sdk.GetActivity().getApplicationContext(),  "RequestAskFor:No objectId", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }


        // ASKFOR ties the request to objectId, and the APP_USERS filter limits the choice to
        // people who use the app.
        GameRequestContent content = new GameRequestContent.Builder()
                .setMessage("give me a little Strength")
                .setRecipients(recipients)                      //选择好友ID，无则弹框
                .setActionType(GameRequestContent.ActionType.ASKFOR)
                .setObjectId(objectId)
                .setFilters(GameRequestContent.Filters.APP_USERS)
                .build();
        requestDialog.show(content);
    }


    public void RequestSend(List<String> recipients,String objectId){
        Log.d(LOG_TAG,"RequestSend");

        if("".equals(objectId) || objectId ==null){
            Toast toast = Toast.makeText(Sdk.GetActivity().getApplicationContext(),  "RequestSend:No objectId", Toast.LENGTH_SHORT);
            toast.show();
            return;
        }

        // SEND uses the same object id and also writes it into the message text.
        GameRequestContent content = new GameRequestContent.Builder()
                .setTitle("Strength")
                .setMessage("give you a Strength,Objectid:" + objectId)
                .setRecipients(recipients)                      //选择好友ID，无则弹框
                .setActionType(GameRequestContent.ActionType.SEND)
                .setFilters(GameRequestContent.Filters.APP_USERS)
                .setObjectId(objectId)
                .build();
        // Shows the dialog and returns at once; the outcome goes only to the handlers registered
        // on requestDialog.
        requestDialog.show(content);
    }

    public void RequestNo(String userId, String objectId){
        // Sends a SEND request to one user for the object from the last create; nothing is shown
        // while getObjectId() is empty, e.g. right after CreateObject before its thread has stored
        // the response.
        String createdObjectId = getObjectId();

        if("".equals(createdObjectId)==false){
            GameRequestContent content = new GameRequestContent.Builder()
                    .setMessage("No")
                    .setTo(userId)
                    .setActionType(GameRequestContent.ActionType.SEND)
                    .setObjectId(createdObjectId)
                    .build();
            requestDialog.show(content);
        }
    }

    /**
     * Posts the given title as og:title to the object from the last create. It is skipped while
     * getObjectId() returns an empty string.
     */
    public void strengthUpdate(String title,String userId,String objectId){
        String createdObjectId = getObjectId();

        if("".equals(createdObjectId)==false){
            Bundle params = new Bundle();
            // JSONObject.quote adds the surrounding quotes and escapes the title, so a title with
            // quotes or backslashes still yields valid JSON.
            params.putString("object", "{\"og:title\":" + JSONObject.quote(title) + "}");
            UpdateObject(createdObjectId, params);
        }
    }


    /**
     * Get app request
     */
    public boolean readAllRequest() {
        // Same contract as GetAllAppRequest in AppRequestManager: true when a read starts, false
        // with a toast while one is running.
        boolean ret = false;
        Log.d(LOG_TAG, "readAllRequest");
        if (this._isProcessing) {
            Log.d(LOG_TAG, "_isProcessing");
            CharSequence text = "正在请求用户接收到的邀请列表，请勿重复请求";
            Toast toast = Toast.makeText(Sdk.GetActivity(), text, Toast.LENGTH_SHORT);
            toast.show();
        }
        else {
            this._isProcessing = true;
            this._items.clear();
            _GetAllAppRequest();
            ret = true;
        }
        return ret;
    }



    /**
     * Public, so calling it directly starts a read without setting _isProcessing or clearing
     * _items.
     */
    public void _GetAllAppRequest() {
        new GraphRequest(AccessToken.getCurrentAccessToken(), GRAPH_PATH,
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        Log.d(LOG_TAG, " _GetAllAppRequest  onCompleted");
                        // Reset before decoding so an error leaves a new read possible;
                        // _DecodeResponse sets it again if another page follows.
                        _isProcessing = false;
                        _DecodeResponse(response);
                    }
                }).executeAsync();
    }

    /**
     * Does not set _isProcessing or clear _items. Items it decodes are added to whatever the last read
     * left, and the default callback receives that combined list.
     */
    public void _GetRequest(String requestid) {

        Log.d(LOG_TAG, " _GetRequest  onCompleted");

        // Fetches the object at the given Graph id and decodes it as a page; the decoder expects a
        // data array, and without one onFailure receives the JSONException.
        GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(),
                requestid,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        _DecodeResponse(response);
                    }
                }
        ).executeAsync();
    }

    /**
     * Get an app request manager instance.
     * @return An instance.
     */
    public static StrengthManager GetInstance() {
        if (_instance == null) {
            _instance = new StrengthManager();
        }

        return _instance;
    }

    /**
     * Register a callback function.
     * @param callback A callback function.
     */
    public void RegisterCallback(FacebookCallback<GameRequestDialog.Result> callback) {
        // Adds a dialog result handler on the same callbackManager; the AppRequestCallback used
        // for reads is left as it is.
        this.requestDialog.registerCallback(callbackManager,callback);
    }

    private void _GetAppPagingAppRequest(GraphResponse response) {
        // Built by the SDK from this response's paging data; its callback reuses the same decode
        // step.
        GraphRequest request = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
        request.setCallback(new GraphRequest.Callback() {
            public void onCompleted(GraphResponse response) {
                _isProcessing = false;
                _DecodeResponse(response);
            }
        });
        request.executeAsync();
    }

    private void _DecodeResponse(GraphResponse response) {
        Log.d(LOG_TAG, " _DecodeResponse");
        if (response.getError() != null) {
            Log.e(LOG_TAG, "error " +response.getError().toString());
            if (_callback != null) {
                _callback.onFailure(response.getError(), null);
            }
        }
        else {
            JSONObject jsonObject = response.getJSONObject();
            Log.d(LOG_TAG, response.getRawResponse());
            try {
                JSONArray data = jsonObject.getJSONArray(KEY_DATA);
                int nData = data.length();
                for (int i = 0; i < nData; i++) {
                    JSONObject jo = data.getJSONObject(i);
                    AppRequestItem item = new AppRequestItem(jo);
                    // Keeps only requests whose application id equals Sdk.GetFacebookAppId().
                    if (item.getAppId().equals(Sdk.GetFacebookAppId())) {
                        _items.add(item);
                    }
                }

                String nextPagingUrl = "";
                try {
                    // Missing paging or next ends the read; a malformed paging block is printed
                    // and also ends it, so onSuccess gets what was collected.
                    if (jsonObject.has(KEY_PAGING)) {
                        JSONObject paging = jsonObject.getJSONObject(KEY_PAGING);
                        if (paging.has(KEY_NEXT)) {
                            nextPagingUrl = paging.getString(KEY_NEXT);
                        }

                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }

                if (!nextPagingUrl.isEmpty()) {
                    // The read goes on, so a second readAllRequest is refused until it ends.
                    _isProcessing = true;
                    _GetAppPagingAppRequest(response);
                } else {
                    if (_callback != null) {
                        _callback.onSuccess(_items);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(LOG_TAG, " JSONException e");
                _callback.onFailure(null, e);
            }
        }
    }
    private void _Delete() {
        new GraphRequest(AccessToken.getCurrentAccessToken(), GRAPH_PATH, null, HttpMethod.DELETE, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                Log.d(LOG_TAG, response.getRawResponse());
            }
        }).executeAsync();
    }



    /**
     * True only when a user is logged in and the token grants "publish_actions".
     */
    private boolean isPermissions(){

        boolean isPermissions = false;

        if(AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")){
            Log.d(LOG_TAG,"isPermissions true");
            isPermissions = true;
        }else {
            Log.d(LOG_TAG,"isPermissions false");
            isPermissions = false;
        }

        return isPermissions;

    }

    /**
     * Posts a new object of objectType with a fixed title. Without publish_actions it only starts
     * a login and returns, so the caller has to call again once login completes.
     */
    public void CreateObject(String objectType){
        Bundle params = new Bundle();
        params.putString("object", "{\"og:title\":\"my title \"}");

        if (!isPermissions()){
            Log.d(LOG_TAG,"Create  return");
            LoginManager.GetInstance().LogInWithDefaultPublishPermissions();

        }else{

            Log.d(LOG_TAG,"Create ing");

            // Built on the calling thread with the token current then; executeAndWait blocks, so
            // it runs on a new thread, and getObjectId stays empty until that thread stores the
            // response.
            final GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                    "me/objects/"+ objectType,

                    params,
                    HttpMethod.POST);
            new Thread(new Runnable() {
                public void run() {
                    Log.d(LOG_TAG,"Create     run");
                    response_create = request.executeAndWait();
                }
            }).start();
        }
    }



    /**
     * Lists the user's objects of objectType into response_read, which getReadObjectArray parses;
     * same permission check and threading as CreateObject.
     */
    public void ReadObject(String objectType){
        Log.d(LOG_TAG,"Read");
        if (!isPermissions()){
            LoginManager.GetInstance().LogInWithDefaultPublishPermissions();

        }else {

            final GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                    "me/objects/"+ objectType,

                    null,
                    HttpMethod.GET);
            new Thread(new Runnable() {
                public void run() {
                    response_read = request.executeAndWait();
                }
            }).start();
        }
    }

    /**
     * Posts params to the object id; strengthUpdate calls it with the created object id and an
     * og:title change, and the response lands in response_update.
     */
    public void UpdateObject(String objectId, Bundle params){
        Log.d(LOG_TAG,"Updata");
        if (!isPermissions()){
            LoginManager.GetInstance().LogInWithDefaultPublishPermissions();

        }else {
            final GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                    objectId,
                    params,
                    HttpMethod.POST);
            new Thread(new Runnable() {
                public void run() {
                    response_update = request.executeAndWait();
                }
            }).start();
        }
    }

    /**
     * Deletes the object by id on a background thread and stores the response in response_delete.
     */
    public void DeleteObject(String objectId){
        Log.d(LOG_TAG,"Delete");
        if (!isPermissions()){
            LoginManager.GetInstance().LogInWithDefaultPublishPermissions();

        }else {
            final GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                    objectId,
                    null,
                    HttpMethod.DELETE);
            new Thread(new Runnable() {
                public void run() {
                    response_delete = request.executeAndWait();
                }
            }).start();
        }
    }







}
