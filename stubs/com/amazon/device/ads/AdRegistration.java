/*
 * Stand-in for the Amazon ads SDK's registration (not served here): the app sets its key and the
 * logging and testing switches; no stand-in ad depends on them, so the calls do nothing.
 */
package com.amazon.device.ads;

public final class AdRegistration {
	private AdRegistration() {
	}

	public static void enableLogging(boolean enable) {
	}

	public static void enableTesting(boolean enable) {
	}

	public static void setAppKey(String key) {
	}
}
