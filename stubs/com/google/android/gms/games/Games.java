/*
 * Stand-in for Google Play Games services (not served here): sign-in of one local player and an
 * in-memory game server. The Games connector signs the player in when a GoogleApiClient built
 * with Games.API connects (or asks for the sign-in screen first, while consentNeeded is set), and
 * ends the session on disconnect or signOut. Each service keeps what the calls put in it.
 */
package com.google.android.gms.games;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.event.Events;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.quest.Quests;
import com.google.android.gms.games.request.Requests;
import com.google.android.gms.games.snapshot.Snapshots;

public final class Games {
	public static final Api API = new Api("Games.API");
	public static final Scope SCOPE_GAMES = new Scope("games");

	public static final Achievements Achievements = new Achievements();
	public static final Events Events = new Events();
	public static final Leaderboards Leaderboards = new Leaderboards();
	public static final Quests Quests = new Quests();
	public static final Requests Requests = new Requests();
	public static final Snapshots Snapshots = new Snapshots();
	public static final Players Players = new Players();

	/**
	 * While set, connect is refused with the sign-in screen as its resolution: the player has not
	 * agreed yet. Whoever plays that screen clears it when the player agrees.
	 */
	public static boolean consentNeeded;

	private static final Player LOCAL_PLAYER = new Player("local_player", "Local player");

	static {
		GoogleApiClient.connectors.put(API.name, new GoogleApiClient.Connector() {
			@Override
			public ConnectionResult connect(GoogleApiClient client) {
				if (!consentNeeded) return null;
				Intent screen = new Intent("com.google.android.gms.games.SIGN_IN");
				return new ConnectionResult(PendingIntent.getActivity(client.getContext(), 0, screen, PendingIntent.FLAG_IMMUTABLE));
			}

			@Override
			public Bundle onConnected(GoogleApiClient client) {
				Players.current = LOCAL_PLAYER;
				return Requests.connectionHint();
			}

			@Override
			public void onDisconnect(GoogleApiClient client) {
				Players.current = null;
			}
		});
	}

	public static final class GamesOptions {
		private GamesOptions() {
		}

		public static Builder builder() {
			return new Builder();
		}

		public static final class Builder {
			public Builder setRequireGooglePlus(boolean require) {
				return this;
			}

			public GamesOptions build() {
				return new GamesOptions();
			}
		}
	}

	private Games() {
	}

	/** Ends the player's session; the client's disconnect follows. */
	public static void signOut(GoogleApiClient client) {
		Players.current = null;
	}
}
