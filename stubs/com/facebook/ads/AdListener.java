/*
 * Stand-in for the Facebook Audience Network listener (the SDK is not served here): what an ad
 * tells its owner.
 */
package com.facebook.ads;

public interface AdListener {
	void onError(Ad ad, AdError error);

	void onAdLoaded(Ad ad);

	void onAdClicked(Ad ad);

	void onLoggingImpression(Ad ad);
}
