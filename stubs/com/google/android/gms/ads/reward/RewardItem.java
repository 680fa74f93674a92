/*
 * Stand-in for the Google Mobile Ads reward (the ads SDK is not served here): what a watched
 * rewarded video hands to its listener.
 */
package com.google.android.gms.ads.reward;

public final class RewardItem {
	RewardItem() {
	}
}
