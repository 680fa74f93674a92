/*
 * Stand-in for the Google Mobile Ads rewarded video listener (the ads SDK is not served here):
 * what a rewarded video tells its owner.
 */
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
	void onRewardedVideoAdLoaded();

	void onRewardedVideoAdOpened();

	void onRewardedVideoStarted();

	void onRewardedVideoAdClosed();

	void onRewarded(RewardItem reward);

	void onRewardedVideoAdLeftApplication();

	void onRewardedVideoAdFailedToLoad(int errorCode);
}
