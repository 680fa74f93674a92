/*
 * Stand-in for Google Play services analytics (not served here; the analytics service is not
 * rebuilt): one instance per process that makes trackers and keeps every hit they send, in
 * order, logging each one. Tests read the sent hits.
 */
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;

	public final List<Map<String, String>> sent = new ArrayList<Map<String, String>>();

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) instance = new GoogleAnalytics();
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(this, trackingId);
	}
}
