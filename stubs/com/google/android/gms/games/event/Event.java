/*
 * Stand-in for Google Play Games services (not served here): one event and the sum of its
 * increments. The stand-in holds no game configuration, so name and description are unknown.
 */
package com.google.android.gms.games.event;

public final class Event {
	private final String eventId;
	private final long value;

	Event(String eventId, long value) {
		this.eventId = eventId;
		this.value = value;
	}

	public String getEventId() {
		return eventId;
	}

	public String getName() {
		return null;
	}

	public String getDescription() {
		return null;
	}

	public long getValue() {
		return value;
	}
}
