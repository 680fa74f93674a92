/*
 * Stand-in for Google Play services (not served here): why a connect failed, and the screen that
 * resolves it, started for a result.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public final class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SIGN_IN_REQUIRED = 4;

	private final int errorCode;
	private final PendingIntent resolution;

	public ConnectionResult(int errorCode, PendingIntent resolution) {
		this.errorCode = errorCode;
		this.resolution = resolution;
	}

	public int getErrorCode() {
		return errorCode;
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
