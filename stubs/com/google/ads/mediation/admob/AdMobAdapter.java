/*
 * Stand-in for the AdMob mediation adapter (the ads SDK is not served here): only its class is
 * used, as the key of the extras a request carries for it.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
	private AdMobAdapter() {
	}
}
