/*
 * Fetches the current user's invitable friends from the Graph API, following paging.next links
 * until the last page, and hands the combined list to a registered callback. One shared instance
 * holds the callback, the item list and a busy flag. GetInvitableFriends registers the callback
 * and starts a run, which sends the first request asynchronously. Each completed page passes
 * through _DecodeResponse, which appends its items and then either requests the next page or
 * reports the result. A start made while a request is in flight only shows a toast.
 */
package com.garmevik.facebook.appinvite;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.garmevik.facebook.Sdk;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInvitableFriendsManager {
    /**
     * Created on the first GetInstance call and reused for every later one, so all callers share
     * the list, callback and flag below.
     */
    private static AppInvitableFriendsManager _instance = null;
    private AppInvitableFriendsManager()
    {

    }
    public static AppInvitableFriendsManager GetInstance()
    {
        if (_instance == null)
        {
            _instance = new AppInvitableFriendsManager();
        }
        return _instance;
    }
    static final String KEY_URL = "url";
    static final String KEY_NEXT = "next";
    static final String KEY_PAGING = "paging";
    static final String KEY_DATA = "data";
    static final String KEY_CODE = "code";
    static final String KEY_ERROR = "error";

    static final String GRAPH_PATH = "/me/invitable_friends?";

    /**
     * Collects items across all pages of one run; the same list object is handed to onResponse,
     * not a copy.
     */
    private ArrayList<AppInvitableFriendItem> _items = new ArrayList<AppInvitableFriendItem>();
    private AppInvitableFriendsCallback _callback = null;
    /**
     * True from the start of a run until a page completes, and raised again before each next-page
     * request.
     */
    private Boolean _isProcessing = false;

    private void RegisterCallback(AppInvitableFriendsCallback callback)
    {
        _callback = callback;
    }
    /**
     * A new run clears _items, which is the same list an earlier onResponse received, so that list is
     * emptied too.
     */
    private void GetAppInvitableFriends()
    {
        if (_isProcessing)
        {
            // A duplicate start only shows a short toast; it sends no request and invokes no
            // callback.
            Toast.makeText(Sdk.GetActivity(),"请勿重复请求",Toast.LENGTH_SHORT).show();
        }
        else {
            _isProcessing = true;
            _items.clear();
            // A null Bundle requests the first page with no extra parameters.
            _GetAppInvitableFriends(null);
        }
    }
    public void GetInvitableFriends(AppInvitableFriendsCallback callback)
    {
        Log.d("pvpsdk","GetInvitableFriends");
        AppInvitableFriendsManager fb = AppInvitableFriendsManager.GetInstance();
        // The callback is replaced even when the run is then refused as a duplicate, so the run
        // already in flight reports to the newest caller.
        fb.RegisterCallback(callback);
        fb.GetAppInvitableFriends();
    }

    private void _GetAppInvitableFriends(Bundle params) {
        // Uses whichever access token is current at call time; the callback fires once for this
        // page and passes control on to _DecodeResponse.
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                GRAPH_PATH,
                params,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // The flag drops as each page completes, and is raised again when a next
                        // page is requested.
                        _isProcessing = false;
                        _DecodeResponse(response);
                    }
                }
        ).executeAsync();
    }
    private void _GetAppPagingInvitableFriends(GraphResponse response) {
        // Builds the follow-up request from the paging data of the response just decoded, so it is
        // only called once that response is known to have paging.next.
        GraphRequest request = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
        request.setCallback(new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                _isProcessing = false;
                _DecodeResponse(response);
            }
        });
        request.executeAsync();
    }
    /**
     * Pages accumulate in _items, and onResponse fires only once, after a page without paging.next. A
     * null JSON body ends the run with no callback at all.
     */
    private void _DecodeResponse(GraphResponse response)
    {
        // A Graph error ends the run: onFailure gets the error and a null exception, and items
        // kept from earlier pages stay in _items unreported.
        if( response.getError()!= null )
        {
            Log.e("pvpsdk", "error " + response.getError().toString());
            if (_callback!=null)
            {
                _callback.onFailure(response.getError(),null);
            }
        }
        else {
            JSONObject jsonObject = response.getJSONObject();
            if (jsonObject!=null)
            {
                try {
                    // A missing or non-array data field, or an element that is not an object,
                    // throws and is reported as a JSON failure.
                    JSONArray data = jsonObject.getJSONArray(KEY_DATA);
                    int size = data.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject jo = data.getJSONObject(i);
                        _items.add(new AppInvitableFriendItem(jo));
                    }

                    // A page without a "paging" object is the last page.
                    if (!jsonObject.has(KEY_PAGING) || !jsonObject.getJSONObject(KEY_PAGING).has(KEY_NEXT))
                    {
                        Log.d("pvpsdk", "onResponse " + _items.toString());
                        if (_callback!=null)
                        {
                            _callback.onResponse(_items);
                        }
                    }
                    else
                    {
                        // Raised again before the next request so that a new start is refused
                        // while paging continues.
                        _isProcessing = true;
                        _GetAppPagingInvitableFriends(response);
                    }
                } catch (JSONException e) {
                    // Items appended from this page before the exception stay in _items.
                    e.printStackTrace();
                    Log.e("pvpsdk", "onResponse " + e.toString());
                    if (_callback!=null)
                    {
                        _callback.onFailure(null,e);
                    }
                }
            }
        }
    }
}
