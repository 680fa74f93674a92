/*
 * Stand-in for Google Play services Nearby Connections (not served here): the apps an
 * advertiser names.
 */
package com.google.android.gms.nearby.connection;

import java.util.List;

public final class AppMetadata {
	/**
	 * Drops the list; the real class keeps it.
	 */
	public AppMetadata(List<AppIdentifier> appIdentifiers) {
	}
}
