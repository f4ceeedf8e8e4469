/*
 * Result of an invite upload; failure carries an IO or JSON error.
 */
package com.garmevik.facebook.core.server;

import java.io.IOException;

import org.json.JSONException;

public interface UploadInviteCallback {
    void onFailure(IOException e, JSONException je);
    void onSuccess();
}
