/*
 * Stand-in for the Google Mobile Ads rewarded video (the ads SDK is not served here): a load
 * reports loaded (or failed, without an ad unit id); a loaded video that is shown reports opened,
 * started, the reward, then closed, all on the main looper to the listener set last.
 */
package com.google.android.gms.ads.reward;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public final class RewardedVideoAd {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private RewardedVideoAdListener listener;
	private boolean loaded;

	public RewardedVideoAd() {
	}

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
		this.listener = listener;
	}

	public void loadAd(final String adUnitId, AdRequest request) {
		loaded = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null)
					return;
				if (adUnitId == null || adUnitId.length() == 0) {
					listener.onRewardedVideoAdFailedToLoad(1);
					return;
				}
				loaded = true;
				listener.onRewardedVideoAdLoaded();
			}
		});
	}

	public void show() {
		if (!loaded)
			return;
		loaded = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null)
					return;
				listener.onRewardedVideoAdOpened();
				listener.onRewardedVideoStarted();
			}
		});
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null)
					return;
				listener.onRewarded(new RewardItem());
				listener.onRewardedVideoAdClosed();
			}
		});
	}
}
