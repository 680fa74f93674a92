/*
 * Stand-in for the version 1 analytics tracker (not served here; the analytics service is not
 * rebuilt): page views wait in a queue and dispatch sends them, each one logged, so a run shows
 * them. Tests read the queued and sent pages.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
	private static final String TAG = "GoogleAnalyticsTracker";
	private static GoogleAnalyticsTracker instance;

	public final List<String> queued = new ArrayList<String>();
	public final List<String> sent = new ArrayList<String>();
	public String accountId;

	private GoogleAnalyticsTracker() {
	}

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (instance == null) instance = new GoogleAnalyticsTracker();
		return instance;
	}

	public void startNewSession(String accountId, Context context) {
		this.accountId = accountId;
		Log.i(TAG, "session started for " + accountId);
	}

	public void trackPageView(String page) {
		queued.add(page);
	}

	public void dispatch() {
		for (String page : queued) {
			sent.add(page);
			Log.i(TAG, "hit " + accountId + " page " + page);
		}
		queued.clear();
	}

	public void stopSession() {
		Log.i(TAG, "session stopped for " + accountId);
	}
}
