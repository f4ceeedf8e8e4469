/*
 * Server result codes: zero for success, 14002 for a repeated inviter upload.
 */
package com.garmevik.facebook.core.server;

public class ErrorCode {
    public static final int SUCCESS = 0;
    public static final int FACEBOOK_REPEATED_UPLOAD_INVITER = 14002;
}
