/*
 * Stand-in for Google Play Games services (not served here): sums each event's increments, tells
 * the quests (whose milestones count events), and answers loads on the main looper.
 */
package com.google.android.gms.games.event;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sums increments per event id in memory and forwards each one to Games.Quests, which stands in
 * for the quest progress that Play services tracks on its server.
 */
public final class Events {
	public static final class LoadEventsResult implements Result {
		private final EventBuffer events;

		LoadEventsResult(EventBuffer events) {
			this.events = events;
		}

		@Override
		public Status getStatus() {
			return new Status(GamesStatusCodes.STATUS_OK);
		}

		public EventBuffer getEvents() {
			return events;
		}

		public void release() {
			events.close();
		}
	}

	private final Map<String, Long> values = new LinkedHashMap<String, Long>();

	public Events() {
	}

	public void increment(GoogleApiClient client, String eventId, int incrementAmount) {
		Long v = values.get(eventId);
		values.put(eventId, (v == null ? 0 : v) + incrementAmount);
		Games.Quests.onEvent(eventId, incrementAmount);
	}

	public PendingResult<LoadEventsResult> load(GoogleApiClient client, boolean forceReload) {
		return loadByIds(client, forceReload, values.keySet().toArray(new String[0]));
	}

	public PendingResult<LoadEventsResult> loadByIds(GoogleApiClient client, boolean forceReload, String... eventIds) {
		List<Event> rows = new ArrayList<Event>();
		for (String id : eventIds) {
			if (values.containsKey(id)) rows.add(new Event(id, values.get(id)));
		}
		return new PendingResult<LoadEventsResult>(new LoadEventsResult(new EventBuffer(rows)));
	}
}
