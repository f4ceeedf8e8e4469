/*
 * Receives the outcome of an invitable-friends fetch: the combined list, or a Graph request error
 * or a JSON parse exception, with the other argument null.
 */
package com.garmevik.facebook.appinvite;

import com.facebook.FacebookRequestError;

import java.util.List;

import org.json.JSONException;

public interface AppInvitableFriendsCallback {
    void onResponse(List<AppInvitableFriendItem> l);
    void onFailure(FacebookRequestError error, JSONException e);
}
