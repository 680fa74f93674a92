/*
 * Stand-in for the Unity Ads SDK (not served here): one shared state for the app. initialize
 * fetches a video and reports it ready (or an error, without a game id) to the listener given
 * last; show plays a ready video: start, finish completed, then the next video is fetched and
 * reported ready, all on the main looper.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {
	public enum UnityAdsError {
		INVALID_ARGUMENT
	}

	public enum FinishState {
		COMPLETED
	}

	private static final String PLACEMENT = "video";
	private static IUnityAdsListener listener;
	private static String gameId;
	private static boolean ready;

	private UnityAds() {
	}

	public static void initialize(Activity activity, String id, IUnityAdsListener l) {
		listener = l;
		gameId = id;
		ready = false;
		if (id == null || id.length() == 0) {
			post(new Runnable() {
				@Override
				public void run() {
					if (listener != null)
						listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "no game id");
				}
			});
			return;
		}
		fetch();
	}

	public static boolean isReady() {
		return ready;
	}

	public static void show(Activity activity) {
		if (!ready)
			return;
		ready = false;
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onUnityAdsStart(PLACEMENT);
			}
		});
		// Always finishes COMPLETED, unlike the Unity Ads SDK, which can also report SKIPPED or
		// ERROR.
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onUnityAdsFinish(PLACEMENT, FinishState.COMPLETED);
			}
		});
		fetch();
	}

	private static void fetch() {
		final String id = gameId;
		post(new Runnable() {
			@Override
			public void run() {
				if (id != gameId)
					return;
				ready = true;
				if (listener != null)
					listener.onUnityAdsReady(PLACEMENT);
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
