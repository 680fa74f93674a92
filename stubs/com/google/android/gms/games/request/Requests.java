/*
 * Stand-in for Google Play Games services (not served here): the player's inbox of requests. A
 * test (or a friend in the start) puts requests in with receive and takes them out with remove
 * (the registered listener hears both on the main looper). The requests pending at sign-in travel
 * in the connection hint; the inbox screen lists the pending ones and its result names those
 * picked, both under EXTRA_REQUESTS (request ids). Accepting answers each id's outcome on the main
 * looper.
 */
package com.google.android.gms.games.request;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A class here; the real Requests is an interface reached through Games.Requests.
 */
public final class Requests {
	public static final String EXTRA_REQUESTS = "requests";
	private static final int REQUEST_UPDATE_OUTCOME_SUCCESS = 0;
	private static final int REQUEST_UPDATE_OUTCOME_FAIL = 1;

	public static final class UpdateRequestsResult implements Result {
		private final Map<String, Integer> outcomes;

		UpdateRequestsResult(Map<String, Integer> outcomes) {
			this.outcomes = outcomes;
		}

		@Override
		public Status getStatus() {
			// Always STATUS_OK here, whereas the real result carries the call's own status.
			return new Status(GamesStatusCodes.STATUS_OK);
		}

		public Set<String> getRequestIds() {
			return outcomes.keySet();
		}

		public int getRequestOutcome(String requestId) {
			return outcomes.get(requestId);
		}

		/**
		 * Empty here; the real result releases the data it holds.
		 */
		public void release() {
		}
	}

	private final Map<String, GameRequest> inbox = new LinkedHashMap<String, GameRequest>();
	private GoogleApiClient listenerClient;
	private OnRequestReceivedListener listener;

	public Requests() {
	}

	private void tell(final GameRequest received, final String removed) {
		final OnRequestReceivedListener l = listener;
		if (l == null || !listenerClient.isConnected()) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (received != null) l.onRequestReceived(received);
				else l.onRequestRemoved(removed);
			}
		});
	}

	/** A request arrives in the player's inbox. */
	public void receive(GameRequest request) {
		inbox.put(request.getRequestId(), request);
		tell(request, null);
	}

	/** A request leaves the inbox without being accepted (withdrawn or expired). */
	public void remove(String requestId) {
		if (inbox.remove(requestId) != null) tell(null, requestId);
	}

	/** The connection hint: the pending requests, or null when there are none. */
	public Bundle connectionHint() {
		if (inbox.isEmpty()) return null;
		Bundle hint = new Bundle();
		hint.putStringArrayList(EXTRA_REQUESTS, new ArrayList<String>(inbox.keySet()));
		return hint;
	}

	private ArrayList<GameRequest> pending(ArrayList<String> ids) {
		ArrayList<GameRequest> found = new ArrayList<GameRequest>();
		if (ids != null) {
			for (String id : ids) {
				if (inbox.containsKey(id)) found.add(inbox.get(id));
			}
		}
		return found;
	}

	public void registerRequestListener(GoogleApiClient client, OnRequestReceivedListener l) {
		listenerClient = client;
		listener = l;
	}

	public ArrayList<GameRequest> getGameRequestsFromBundle(Bundle bundle) {
		return pending(bundle.getStringArrayList(EXTRA_REQUESTS));
	}

	public ArrayList<GameRequest> getGameRequestsFromInboxResponse(Intent data) {
		return pending(data.getStringArrayListExtra(EXTRA_REQUESTS));
	}

	/** Accepts each pending request (it leaves the inbox); ids not pending fail. */
	public PendingResult<UpdateRequestsResult> acceptRequests(GoogleApiClient client, List<String> requestIds) {
		Map<String, Integer> outcomes = new LinkedHashMap<String, Integer>();
		for (String id : requestIds) {
			GameRequest r = inbox.remove(id);
			if (r != null) r.status = GameRequest.STATUS_ACCEPTED;
			outcomes.put(id, r != null ? REQUEST_UPDATE_OUTCOME_SUCCESS : REQUEST_UPDATE_OUTCOME_FAIL);
		}
		return new PendingResult<UpdateRequestsResult>(new UpdateRequestsResult(outcomes));
	}

	public Intent getInboxIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.SHOW_INBOX")
				.putStringArrayListExtra(EXTRA_REQUESTS, new ArrayList<String>(inbox.keySet()));
	}

	public Intent getSendIntent(GoogleApiClient client, int type, byte[] data, int requestLifetimeDays, Bitmap icon, String description) {
		return new Intent("com.google.android.gms.games.SEND_REQUEST").putExtra("type", type).putExtra("data", data)
				.putExtra("lifetimeDays", requestLifetimeDays).putExtra("icon", icon).putExtra("description", description);
	}
}
