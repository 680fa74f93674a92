/*
 * Stand-in for the AdColony SDK (not served here): the app configures, pauses and resumes it;
 * no stand-in ad depends on that, so the calls do nothing.
 */
package com.jirbo.adcolony;

import android.app.Activity;

public final class AdColony {
	private AdColony() {
	}

	public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
	}

	public static void pause() {
	}

	public static void resume(Activity activity) {
	}
}
