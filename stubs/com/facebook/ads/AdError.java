/*
 * Stand-in for the Facebook Audience Network error (the SDK is not served here): the reason a
 * load failed, as text.
 */
package com.facebook.ads;

public final class AdError {
	private final String message;

	AdError(String message) {
		this.message = message;
	}

	public String getErrorMessage() {
		return message;
	}
}
