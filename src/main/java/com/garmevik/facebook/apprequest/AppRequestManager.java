/*
 * Reads every app request the current user has received, following Graph paging to the last page,
 * and hands those sent from this app to one registered callback. GetAllAppRequest clears the
 * shared item list and starts an async GET. Each completed page goes through _DecodeResponse,
 * which appends matching items and then either requests the next page or calls onSuccess with the
 * whole list. The _isProcessing flag refuses a new read while one runs, and the singleton from
 * GetInstance keeps list, flag and callback between calls.
 */
package com.garmevik.facebook.apprequest;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.garmevik.facebook.Sdk;
import com.garmevik.facebook.core.server.FacebookInviteSubmitInviterFacebookUidList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App Request Manager
 */
public class AppRequestManager {

    public static final String 	LOG_TAG             = "AppRequestManager";
    static final String         GRAPH_PATH          = "/me/apprequests";
    static final String		    KEY_PAGING          = "paging";
    static final String         KEY_NEXT            = "next";
    static final String			KEY_DATA			= "data";

    public static final int HANDLER_Create = 1;
    public static final int HANDLER_Read = 2;
    public static final int HANDLER_Update = 3;
    public static final int HANDLER_Delete = 4;

    private static AppRequestManager _instance = null;
    /**
     * Set by the constructor to the default callback; RegisterCallback replaces it, and
     * _DecodeResponse skips reporting while it is null.
     */
    private AppRequestCallback _callback            = null;
    /**
     * Accumulates matching items across pages; this same list object is handed to onSuccess, so a
     * later GetAllAppRequest clears what the callback received.
     */
    private ArrayList<AppRequestItem> _items        = new ArrayList<AppRequestItem>();
    /**
     * True from the start of a read until its last page is decoded; each completed page resets it
     * first, so an error leaves it false.
     */
    private boolean _isProcessing                   = false;
    private static Handler mHandler;

    private AppRequestManager() {
        // Default callback function.
        RegisterCallback(new AppRequestCallback() {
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
                // Collects each item's sender id in list order, duplicates kept, and passes them
                // to Submit in one call; an empty list is passed as well when no request matched.
                ArrayList<String> ls = new ArrayList<>();
                for (AppRequestItem item : l) {
                    ls.add(item.getFromId());
                }
                FacebookInviteSubmitInviterFacebookUidList.Submit(ls);
            }
        });
    }

    /**
     * Get an app request manager instance.
     * @return An instance.
     */
    public static AppRequestManager GetInstance() {
        // Lazily creates the single instance and a Handler on the main looper; later calls return
        // the same instance.
        if (_instance == null) {
            _instance = new AppRequestManager();
        }
        if(mHandler==null)
        {
            mHandler=new Handler(Looper.getMainLooper());
        }
        return _instance;
    }

    /**
     * Register a callback function.
     * @param callback A callback function.
     */
    public void RegisterCallback(AppRequestCallback callback) {
        // Replaces the previous callback; passing null stops reporting of both results and errors.
        this._callback = callback;
    }

    /**
     * Get app request
     */
    public boolean GetAllAppRequest() {
        // Returns true when a new read was started, and false when one is already running, in
        // which case only a toast is shown and the list is left as it is.
        boolean ret = false;
        Log.d(LOG_TAG, "GetAppRequest");
        if (this._isProcessing) {
            Log.d(LOG_TAG, "_isProcessing");
            CharSequence text = "正在请求用户接收到的邀请列表，请勿重复请求";
            Toast toast = Toast.makeText(Sdk.GetActivity(), text, Toast.LENGTH_SHORT);
            toast.show();
        }
        else {
            this._isProcessing = true;
            // Cleared before the request so items from a previous read are not counted twice.
            this._items.clear();
            _GetAllAppRequest();
            ret = true;
        }
        return ret;
    }

    private void _GetAllAppRequest() {
        Log.d(LOG_TAG, "_GetAppRequest safsfsfsferwer");
        // Uses the access token current at call time; the null parameter bundle means a GET of the
        // first page with no extra fields.
        new GraphRequest(AccessToken.getCurrentAccessToken(), GRAPH_PATH,
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        Log.d(LOG_TAG, "onCompleted");
                        // Cleared before decoding so an error or parse failure leaves a new read
                        // possible; _DecodeResponse sets it again when another page follows.
                        _isProcessing = false;
                        _DecodeResponse(response);
                    }
                }).executeAsync();
    }

    private void _GetAppPagingAppRequest(GraphResponse response) {
        GraphRequest request = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
        request.setCallback(new GraphRequest.Callback() {
            public void onCompleted(GraphResponse response) {
                _isProcessing = false;
                _DecodeResponse(response);
            }
        });
        request.executeAsync();
    }

    /**
     * A Graph error goes to onFailure with only the error. Otherwise this page's items whose app
     * id matches are appended to _items. onSuccess fires once, with the whole list, after a page that
     * has no "next" link. A missing "data" array reports the JSONException, and items from earlier
     * pages stay in _items.
     */
    private void _DecodeResponse(GraphResponse response) {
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
                    // Keeps only requests whose application id equals Sdk.GetFacebookAppId(); the
                    // rest of the page is dropped.
                    if (item.getAppId().equals(Sdk.GetFacebookAppId())) {
                        _items.add(item);
                    }
                }

                String nextPagingUrl = "";
                try {
                    // A missing paging block or next link leaves the URL empty, which ends the
                    // read; a malformed paging block is only printed and also ends it.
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
                    // The read goes on, so a second GetAllAppRequest is refused until it ends.
                    _isProcessing = true;
                    _GetAppPagingAppRequest(response);
                } else {
                    if (_callback != null) {
                        _callback.onSuccess(_items);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                if (_callback != null) {
                    _callback.onFailure(null, e);
                }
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

    public void deleteRequest(String requestId) {
        // Deletes one request by its id; the response is ignored, so a failure reaches neither the
        // log nor the callback.
        GraphRequest.newDeleteObjectRequest(AccessToken.getCurrentAccessToken(), requestId, new GraphRequest.Callback(){
            @Override
            public void onCompleted(GraphResponse response) {

            }
        }).executeAsync();
    }



}
