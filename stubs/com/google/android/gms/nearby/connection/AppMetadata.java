/*
 * Stand-in for Google Play services Nearby Connections (not served here): the apps an
 * advertiser names, kept with its advertisement.
 */
package com.google.android.gms.nearby.connection;

import java.util.ArrayList;
import java.util.List;

public final class AppMetadata {
	private final List<AppIdentifier> appIdentifiers;

	public AppMetadata(List<AppIdentifier> appIdentifiers) {
		this.appIdentifiers = new ArrayList<AppIdentifier>(appIdentifiers);
	}
}
