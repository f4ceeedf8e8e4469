/*
 * Stand-in for the Facebook SDK, a sign-in service that is not rebuilt here (see README.md).
 * The result of a login; the token it gave is the current AccessToken.
 */
package com.facebook.login;

public class LoginResult {
}
