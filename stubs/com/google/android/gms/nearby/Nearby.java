/*
 * Stand-in for Google Play services Nearby (not served here): the Api a GoogleApiClient is built
 * with and the Connections entry point, answered by an in-process medium (no radio).
 */
package com.google.android.gms.nearby;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Nearby {
	public static final Api CONNECTIONS_API = new Api("Nearby.CONNECTIONS_API");

	public static final com.google.android.gms.nearby.connection.Connections Connections = new Medium();

	static {
		GoogleApiClient.connectors.put(CONNECTIONS_API.name, (Medium) Connections);
	}

	private Nearby() {
	}
}
