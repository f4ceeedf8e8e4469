/*
 * Stand-in for the Facebook SDK, a sign-in service that is not rebuilt here (see README.md).
 */
package com.facebook.share;

public interface Sharer {
	final class Result {
	}
}
