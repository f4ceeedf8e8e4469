/*
 * Shared constants: a log tag, string keys for Facebook ids, tokens, requests and invite lists,
 * and a server base address with a form-encoded UTF-8 content type and three invite endpoint
 * paths.
 */
package com.garmevik.facebook.core;

public class Define {
    public static final String LOG_TAG = "com.garmevik.facebook";
    public static final String KEY_FACEBOOK_UID = "facebook_uid";
    public static final String KEY_FACEBOOK_ACCESS_TOKEN = "facebook_access_token";
    public static final String KEY_FACEBOOK_APP_ID = "facebook_app_id";
    public static final String KEY_REQUEST_ID = "request_id";
    public static final String KEY_RECIPIENTS = "recipients";
    public static final String KEY_INVITED_FACEBOOK_UID = "invited_facebook_uid";
    public static final String KEY_INVITER_FACEBOOK_UID = "inviter_facebook_uid";
    /**
     * No trailing slash here, and every PATH_ value starts with one, so joining the two gives a
     * single separator.
     */
    public static final String URL = "http://api.server.example";
    public static final String MediaType = "application/x-www-form-urlencoded; charset=UTF-8";
    public static final String PATH_GETLIST = "/FacebookInvite/GetSuccessfullyInviteFacebookUidList.json";
    public static final String PATH_Upload = "/FacebookInvite/UploadInviteFacebookUidList.json";
    public static final String PATH_SUBMIT = "/FacebookInvite/SubmitInviterFacebookUidList.json";
}
