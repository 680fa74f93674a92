/*
 * Stand-in for the Google Mobile Ads entry point (the ads SDK is not served here): one rewarded
 * video object per activity, which each caller gets back.
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
	private static RewardedVideoAd rewardedVideoAd;
	private static Context rewardedVideoContext;

	private MobileAds() {
	}

	public static void initialize(Context context) {
	}

	public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
		if (rewardedVideoAd == null || rewardedVideoContext != context) {
			rewardedVideoAd = new RewardedVideoAd();
			rewardedVideoContext = context;
		}
		return rewardedVideoAd;
	}
}
