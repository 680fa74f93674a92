/*
 * Stand-in for Google Play Games services (not served here): hears requests arrive in, or leave,
 * the player's inbox.
 */
package com.google.android.gms.games.request;

public interface OnRequestReceivedListener {
	void onRequestReceived(GameRequest request);

	void onRequestRemoved(String requestId);
}
