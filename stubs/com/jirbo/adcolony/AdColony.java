/*
 * Stand-in for the AdColony SDK (not served here): it keeps the options, app id and zones it was
 * configured with, and whether the app has paused it.
 */
package com.jirbo.adcolony;

import android.app.Activity;

public final class AdColony {
	static String clientOptions;
	static String appId;
	static String[] zoneIds;
	static Activity activity;
	static boolean paused;

	private AdColony() {
	}

	public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
		AdColony.activity = activity;
		AdColony.clientOptions = clientOptions;
		AdColony.appId = appId;
		AdColony.zoneIds = zoneIds;
		paused = false;
	}

	public static void pause() {
		paused = true;
	}

	public static void resume(Activity activity) {
		AdColony.activity = activity;
		paused = false;
	}
}
