/*
 * Stand-in for Google Play services analytics' hit builders (not served here): an app view
 * hit is built as its parameters.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
	public static class AppViewBuilder {
		private final Map<String, String> params = new HashMap<String, String>();

		public AppViewBuilder() {
			params.put("&t", "screenview");
		}

		public Map<String, String> build() {
			return new HashMap<String, String>(params);
		}
	}
}
