/*
 * Stand-in for Google Play services Nearby Connections (not served here): names an app (by
 * package) that an advertiser offers to nearby devices.
 */
package com.google.android.gms.nearby.connection;

public final class AppIdentifier {
	/**
	 * Drops the identifier; the real class keeps it.
	 */
	public AppIdentifier(String identifier) {
	}
}
