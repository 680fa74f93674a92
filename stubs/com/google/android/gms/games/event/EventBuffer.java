/*
 * Stand-in for Google Play Games services (not served here): the events one load answered.
 */
package com.google.android.gms.games.event;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class EventBuffer extends AbstractDataBuffer<Event> {
	EventBuffer(List<Event> rows) {
		super(rows);
	}
}
