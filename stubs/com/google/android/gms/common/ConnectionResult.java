/*
 * Stand-in for Google Play services (not served here): a refused connect, and the screen that
 * resolves it, started for a result.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public final class ConnectionResult {
	private final PendingIntent resolution;

	public ConnectionResult(PendingIntent resolution) {
		this.resolution = resolution;
	}

	public boolean hasResolution() {
		return resolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		if (resolution != null) {
			activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
		}
	}
}
