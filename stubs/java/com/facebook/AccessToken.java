/*
 * Stand-in for the Facebook SDK, a sign-in service that is not rebuilt here (see README.md).
 * The access token that a login answered with; the current one is kept for the process.
 */
package com.facebook;

import java.util.Date;

public final class AccessToken {
	private static AccessToken currentAccessToken;

	private final String token;
	private final String userId;
	private final Date expires;

	public AccessToken(String token, String userId, Date expires) {
		this.token = token;
		this.userId = userId;
		this.expires = expires;
	}

	public static AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		currentAccessToken = accessToken;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public Date getExpires() {
		return expires;
	}
}
