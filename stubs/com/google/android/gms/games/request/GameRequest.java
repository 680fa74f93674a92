/*
 * Stand-in for Google Play Games services (not served here): a gift or wish sent to the player.
 * Nothing in the project sends one to it: a test, or a friend in the start, makes it and hands it
 * to Games.Requests.receive.
 */
package com.google.android.gms.games.request;

import com.google.android.gms.games.Player;

/**
 * Here a class built directly; the real GameRequest is an interface.
 */
public final class GameRequest {
	public static final int STATUS_PENDING = 0;
	public static final int STATUS_ACCEPTED = 1;

	private final String requestId;
	private final Player sender;
	private final int type;
	private final byte[] data;
	private final long creationTimestamp;
	private final long expirationTimestamp;
	int status = STATUS_PENDING;

	public GameRequest(String requestId, Player sender, int type, byte[] data, long expirationTimestamp) {
		this.requestId = requestId;
		this.sender = sender;
		this.type = type;
		this.data = data;
		this.creationTimestamp = System.currentTimeMillis();
		this.expirationTimestamp = expirationTimestamp;
	}

	public int getStatus() {
		return status;
	}

	public int getType() {
		return type;
	}

	public String getRequestId() {
		return requestId;
	}

	public long getCreationTimestamp() {
		return creationTimestamp;
	}

	public long getExpirationTimestamp() {
		return expirationTimestamp;
	}

	public byte[] getData() {
		return data;
	}

	public Player getSender() {
		return sender;
	}
}
