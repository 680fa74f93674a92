/*
 * Stand-in for the Google Mobile Ads interstitial (the ads SDK is not served here): a load
 * reports loaded, and a loaded ad that is shown reports opened then closed, on the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		loaded = false;
		// The SDK throws IllegalStateException without an ad unit id; this stub just never loads.
		if (adUnitId == null || adUnitId.length() == 0)
			return;
		handler.post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				if (listener != null)
					listener.onAdLoaded();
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
				if (listener != null)
					listener.onAdOpened();
			}
		});
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onAdClosed();
			}
		});
	}
}
