/*
 * Stand-in for the Amazon ads SDK's registration (not served here): it keeps the app key and the
 * logging and testing switches the app sets.
 */
package com.amazon.device.ads;

public final class AdRegistration {
	static String appKey;
	static boolean logging;
	static boolean testing;

	private AdRegistration() {
	}

	public static void enableLogging(boolean enable) {
		logging = enable;
	}

	public static void enableTesting(boolean enable) {
		testing = enable;
	}

	public static void setAppKey(String key) {
		appKey = key;
	}
}
