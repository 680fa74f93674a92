/*
 * Stand-in for the Amazon ads SDK's interstitial (not served here): a load reports loaded, and a
 * loaded ad that is shown reports expanded then dismissed, on the main looper.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd implements Ad {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd() {
		loaded = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				if (listener != null)
					listener.onAdLoaded(InterstitialAd.this, new AdProperties());
			}
		});
	}

	public void showAd() {
		if (!loaded)
			return;
		loaded = false;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onAdExpanded(InterstitialAd.this);
			}
		});
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onAdDismissed(InterstitialAd.this);
			}
		});
	}
}
