/*
 * Stand-in for the Facebook SDK, a sign-in service that is not rebuilt here (see README.md).
 */
package com.facebook;

public class FacebookException extends RuntimeException {
	public FacebookException(String message) {
		super(message);
	}
}
