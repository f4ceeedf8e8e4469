/*
 * Receives the result of an app request read: the item list, or a Graph error or JSON parse error
 * with the other argument null.
 */
package com.garmevik.facebook.apprequest;

import com.facebook.FacebookRequestError;

import java.util.List;

import org.json.JSONException;

public interface AppRequestCallback {
    public void onSuccess(List<AppRequestItem> l);
    public void onFailure(FacebookRequestError fe, JSONException je);
}
