/*
 * Stand-in for the Google Mobile Ads listener (the ads SDK is not served here): what an
 * interstitial tells its owner; each call does nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}
}
