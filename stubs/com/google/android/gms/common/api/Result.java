/*
 * Stand-in for Google Play services (not served here): the outcome of one call.
 */
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
