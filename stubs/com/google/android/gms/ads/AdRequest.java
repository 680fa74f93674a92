/*
 * Stand-in for the Google Mobile Ads request (the ads SDK is not served here): it keeps what the
 * builder was given (keywords, the extras per adapter, the child-directed tag).
 */
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class AdRequest {
	final Set<String> keywords;
	final Map<Class<?>, Bundle> extras;
	final boolean childDirected;

	private AdRequest(Builder b) {
		keywords = new LinkedHashSet<String>(b.keywords);
		extras = new HashMap<Class<?>, Bundle>(b.extras);
		childDirected = b.childDirected;
	}

	public static final class Builder {
		private final Set<String> keywords = new LinkedHashSet<String>();
		private final Map<Class<?>, Bundle> extras = new HashMap<Class<?>, Bundle>();
		private boolean childDirected;

		public Builder addKeyword(String keyword) {
			keywords.add(keyword);
			return this;
		}

		public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle bundle) {
			extras.put(adapter, bundle);
			return this;
		}

		public Builder tagForChildDirectedTreatment(boolean tag) {
			childDirected = tag;
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
