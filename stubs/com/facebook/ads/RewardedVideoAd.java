/*
 * Stand-in for the Facebook Audience Network rewarded video (the SDK is not served here): a load
 * reports loaded (or an error, without a placement id); a loaded video that is shown reports its
 * impression, completion, then close, on the main looper.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class RewardedVideoAd implements Ad {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final String placementId;
	private RewardedVideoAdListener listener;
	private boolean loaded;

	public RewardedVideoAd(Context context, String placementId) {
		this.placementId = placementId;
	}

	public void setAdListener(RewardedVideoAdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		loaded = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null)
					return;
				if (placementId == null || placementId.length() == 0) {
					listener.onError(RewardedVideoAd.this, new AdError("no placement id"));
					return;
				}
				loaded = true;
				listener.onAdLoaded(RewardedVideoAd.this);
			}
		});
	}

	public boolean show() {
		if (!loaded)
			return false;
		loaded = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onLoggingImpression(RewardedVideoAd.this);
			}
		});
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener == null)
					return;
				listener.onRewardedVideoCompleted();
				listener.onRewardedVideoClosed();
			}
		});
		return true;
	}
}
