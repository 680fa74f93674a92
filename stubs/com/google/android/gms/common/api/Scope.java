/*
 * Stand-in for Google Play services (not served here): an OAuth scope asked for at sign-in.
 */
package com.google.android.gms.common.api;

public final class Scope {
	public final String uri;

	public Scope(String uri) {
		this.uri = uri;
	}
}
