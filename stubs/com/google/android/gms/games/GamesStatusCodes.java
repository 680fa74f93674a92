/*
 * Stand-in for Google Play Games services (not served here): the status codes its results carry.
 */
package com.google.android.gms.games;

public final class GamesStatusCodes {
	public static final int STATUS_OK = 0;
	public static final int STATUS_SNAPSHOT_CONFLICT = 4000;

	private GamesStatusCodes() {
	}
}
