/*
 * GetFriends stores the caller's callback, then starts an asynchronous Graph GET of the friends
 * path. Each response appends its entries to one shared list, and while the page carries a next
 * link the next page is requested with the same decoding. The last page hands the whole list to
 * the callback. _isProcessing is set when a fetch starts, cleared on each response and set again
 * before a further page, so a GetFriends during a fetch shows a toast and requests nothing. That
 * refused call has still replaced the callback, so the running fetch reports to the newer caller.
 */
package com.garmevik.facebook.friends;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.garmevik.facebook.Sdk;
import com.garmevik.facebook.appinvite.AppInvitableFriendItem;
import com.garmevik.facebook.appinvite.AppInvitableFriendsCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that gathers every page of /me/friends into _items, then hands the full list to the
 * callback once.
 */
public class FriendsManager {
    static final String GRAPH_PATH = "/me/friends?";
    static final String KEY_PAGING = "paging";
    static final String KEY_NEXT = "next";
    static final String KEY_DATA = "data";
    static final String KEY_CODE = "code";
    static final String KEY_ERROR = "error";
    static final String KEY_URL = "url";

    private static FriendsManager _instance = null;
    private ArrayList<AppInvitableFriendItem> _items = new ArrayList<AppInvitableFriendItem>();
    private AppInvitableFriendsCallback _callback = null;
    /**
     * A Boolean, unboxed in the if test; it only becomes false when a response arrives.
     */
    private Boolean _isProcessing = false;

    private FriendsManager() {

    }

    public static FriendsManager GetInstance() {
        if (_instance == null) {
            _instance = new FriendsManager();
        }
        return _instance;
    }

    private void RegisterCallback(AppInvitableFriendsCallback callback) {
        _callback = callback;
    }

    private void GetAppFriends() {
        if (_isProcessing) {
            CharSequence text = "请勿重复请求";
            Toast.makeText(Sdk.GetActivity(), text, Toast.LENGTH_SHORT).show();
        } else {
            _isProcessing = true;
            // Cleared when a new fetch starts, not on delivery, so the list a callback received is
            // the same object that the next fetch empties.
            _items.clear();
            // A null Bundle sends the bare path; later pages reuse the response's own paging
            // request instead.
            _GetAppFriends(null);
        }
    }

    public void GetFriends(AppInvitableFriendsCallback callback) {
        Log.d("pvpsdk", "GetInvitableFriends");
        FriendsManager fb = FriendsManager.GetInstance();
        // Set before the busy check, so even a refused call replaces the callback.
        fb.RegisterCallback(callback);
        fb.GetAppFriends();
    }

    private void _GetAppFriends(Bundle b) {
        new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                GRAPH_PATH,
                b,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    public void onCompleted(GraphResponse response) {
                        // Cleared before decoding so an error or the last page leaves the manager
                        // ready; decoding sets it again when another page follows.
                        _isProcessing = false;
                        _DecodeResponse(response);
                    }
                }
        ).executeAsync();
    }

    private void _GetAppPagingFriends(GraphResponse response) {
        // Only reached when "paging" has a "next" entry, so the SDK can build the next-page
        // request from this response.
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
     * Appends this page's items, then either fetches the next page or delivers the accumulated
     * list. A null JSON body produces no callback. A missing "data" key fails with the
     * JSONException, and a page without "paging" is the last page.
     */
    private void _DecodeResponse(GraphResponse response) {
        // On a Graph error the items gathered from earlier pages are kept but never delivered.
        if (response.getError() != null) {
            Log.e("pvpsdk", "error " + response.getError().toString());

            if (_callback != null) {
                _callback.onFailure(response.getError(), null);
            }
        } else {
            JSONObject j = response.getJSONObject();
            if (j != null) {
                try {
                    JSONArray data = j.getJSONArray(KEY_DATA);
                    int size = data.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject friend = data.getJSONObject(i);
                        _items.add(new AppInvitableFriendItem(friend));
                    }

                    JSONObject page = j.optJSONObject(KEY_PAGING);
                    if (page != null && page.has(KEY_NEXT)) {
                        // The fetch goes on, so a second GetFriends is refused until it ends.
                        _isProcessing = true;
                        _GetAppPagingFriends(response);
                    } else {
                        Log.d("pvpsdk", "onResponse " + _items.toString());
                        if (_callback != null) {
                            // Hands over the live list rather than a copy.
                            _callback.onResponse(_items);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    Log.e("pvpsdk", "onResponse " + e.toString());
                    if (_callback != null) {
                        _callback.onFailure(null, e);
                    }
                }
            }
        }
    }

}
