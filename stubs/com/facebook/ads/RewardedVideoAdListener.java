/*
 * Stand-in for the Facebook Audience Network rewarded video listener (the SDK is not served
 * here): the ad listener plus the video's completion and close.
 */
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
	void onRewardedVideoCompleted();

	void onRewardedVideoClosed();
}
