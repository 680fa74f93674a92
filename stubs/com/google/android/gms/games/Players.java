/*
 * Stand-in for Google Play Games services (not served here): the player signed in through Games,
 * or none.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Players {
	Player current;

	Players() {
	}

	public String getCurrentPlayerId(GoogleApiClient client) {
		return current == null ? null : current.getPlayerId();
	}

	public Player getCurrentPlayer(GoogleApiClient client) {
		return current;
	}
}
