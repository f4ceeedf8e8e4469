/*
 * Turns one app request JSON object into six string fields, read once in the constructor and
 * exposed through getters. Every field falls back to an empty string when its key is missing or
 * has the wrong type, so callers compare against empty strings and never see null.
 */
package com.garmevik.facebook.apprequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * App Request Item
 * The App Requests that the current user has received from an app
 */
public class AppRequestItem {
    /**
     * JSON keys of a Graph app request; the same id key is read at the top level, inside
     * application and inside from.
     */
    static final String KEY_FROM 				= "from";
    static final String KEY_TO 					= "to";
    static final String KEY_ID 					= "id";
    static final String KEY_CREATE_TIME 		= "created_time";
    static final String KEY_NAME 				= "name";
    static final String KEY_APPLICATION 		= "application";
    static final String KEY_MESSAGE             = "message";

    private String _fromName                    = "";	// User name.
    private String _fromId						= "";	// User id.
    private String _id                          = "";	// App request id.
    private String _createdTime                 = "";	// App request created time.
    private String _message                     = "";	// App request message
    private String _appId                       = "";	// App id

    public AppRequestItem(JSONObject j) {
        // Created time
        try {
            _createdTime = j.getString(KEY_CREATE_TIME);
        } catch (JSONException e) {
            _createdTime = "";
        }
        // Message
        try {
            _message = j.getString(KEY_MESSAGE);
        } catch (JSONException e) {
            _message = "";
        }
        // Application id
        try {
            // Needs both the application object and its id inside it; if either is absent the app
            // id stays empty.
            _appId = j.getJSONObject(KEY_APPLICATION).getString(KEY_ID);
        } catch (JSONException e1) {
            _appId = "";
        }
        // From name and id
        try {
            // Name and id share one try, so a failure on either clears both: for from =
            // {"name":"A"} the id read throws, and the name A stored just before is reset to
            // empty.
            JSONObject fromObject = j.getJSONObject(KEY_FROM);
            _fromName = fromObject.getString(KEY_NAME);
            _fromId = fromObject.getString(KEY_ID);
        } catch (JSONException e1) {
            _fromId = "";
            _fromName = "";
        }
        // App request id
        try {
            _id = j.getString(KEY_ID);
        } catch (JSONException e) {
            _id = "";
        }
    }

    @Override
    public String toString() {
        return "AppRequestItem{" +
                "_fromName='" + _fromName + '\'' +
                ", _fromId='" + _fromId + '\'' +
                ", _id='" + _id + '\'' +
                ", _createdTime='" + _createdTime + '\'' +
                ", _message='" + _message + '\'' +
                ", _appId='" + _appId + '\'' +
                '}';
    }
// Getter
    public String getFromName() {
        return _fromName;
    }

    public String getFromId() {
        return _fromId;
    }

    public String getId() {
        return _id;
    }

    public String getCreateTime() {
        return _createdTime;
    }

    public String getMessage() {
        return _message;
    }

    public String getAppId() {
        return _appId;
    }
}
