/*
 * Stand-in for Google Play services Nearby Connections (not served here): the status codes the
 * in-process medium answers with (0 is success).
 */
package com.google.android.gms.nearby.connection;

public final class ConnectionsStatusCodes {
	public static final int STATUS_OK = 0;
	public static final int STATUS_ERROR = 13;
	public static final int STATUS_ALREADY_ADVERTISING = 8001;
	public static final int STATUS_ALREADY_DISCOVERING = 8002;
	public static final int STATUS_CONNECTION_REJECTED = 8004;
	public static final int STATUS_NOT_CONNECTED_TO_ENDPOINT = 8005;

	private ConnectionsStatusCodes() {
	}
}
