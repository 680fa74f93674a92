/*
 * Stand-in for Google Play services analytics' tracker (not served here): it keeps the fields set
 * on it (screen name, custom dimensions and metrics) and sends each hit with them, logged and
 * kept by its GoogleAnalytics.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
	private final GoogleAnalytics owner;
	private final Map<String, String> fields = new HashMap<String, String>();

	Tracker(GoogleAnalytics owner, String trackingId) {
		this.owner = owner;
		fields.put("&tid", trackingId);
	}

	public void set(String key, String value) {
		fields.put(key, value);
	}

	public void setScreenName(String screenName) {
		set("&cd", screenName);
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		set("&ate", enabled ? "1" : "0");
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
		owner.sent.add(hit);
		Log.i("Tracker", "hit " + hit);
	}
}
