/*
 * Stand-in for Google Play Games services (not served here): keeps each player's best score per
 * leaderboard (higher is better), answers loads ranked on the main looper, and gives the
 * leaderboard screens.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps each player's highest score per leaderboard in memory, always treating higher as better,
 * whereas Play services follows each leaderboard's configured sort order.
 */
public final class Leaderboards {
	public static final class LoadScoresResult implements Result {
		private final LeaderboardScoreBuffer scores;

		LoadScoresResult(LeaderboardScoreBuffer scores) {
			this.scores = scores;
		}

		@Override
		public Status getStatus() {
			return new Status(GamesStatusCodes.STATUS_OK);
		}

		public LeaderboardScoreBuffer getScores() {
			return scores;
		}

		public void release() {
			scores.close();
		}
	}

	/** Per leaderboard, the best score of each player (rank 0 until a load ranks it). */
	private final Map<String, Map<String, LeaderboardScore>> boards = new HashMap<String, Map<String, LeaderboardScore>>();

	public Leaderboards() {
	}

	public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		Player me = Games.Players.getCurrentPlayer(client);
		Map<String, LeaderboardScore> board = boards.get(leaderboardId);
		if (board == null) {
			board = new LinkedHashMap<String, LeaderboardScore>();
			boards.put(leaderboardId, board);
		}
		LeaderboardScore best = board.get(me.getPlayerId());
		if (best == null || best.rawScore < score) {
			board.put(me.getPlayerId(), new LeaderboardScore(0, score, me, System.currentTimeMillis()));
		}
	}

	/**
	 * span, leaderboardCollection and forceReload are ignored here, while Play services filters
	 * the scores by time span and collection.
	 */
	public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String leaderboardId, int span,
			int leaderboardCollection, int maxResults, boolean forceReload) {
		List<LeaderboardScore> best = new ArrayList<LeaderboardScore>();
		if (boards.containsKey(leaderboardId)) best.addAll(boards.get(leaderboardId).values());
		Collections.sort(best, new Comparator<LeaderboardScore>() {
			@Override
			public int compare(LeaderboardScore a, LeaderboardScore b) {
				return Long.compare(b.rawScore, a.rawScore);
			}
		});
		// The window of maxResults rows is centred on the signed-in player's rank.
		int me = 0;
		for (int i = 0; i < best.size(); i++) {
			if (best.get(i).getScoreHolder().getPlayerId().equals(Games.Players.getCurrentPlayerId(client))) me = i;
		}
		int from = Math.max(0, Math.min(me - maxResults / 2, best.size() - maxResults));
		List<LeaderboardScore> rows = new ArrayList<LeaderboardScore>();
		for (int i = from; i < best.size() && i < from + maxResults; i++) {
			LeaderboardScore s = best.get(i);
			rows.add(new LeaderboardScore(i + 1, s.rawScore, s.getScoreHolder(), s.getTimestampMillis()));
		}
		return new PendingResult<LoadScoresResult>(new LoadScoresResult(new LeaderboardScoreBuffer(rows)));
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
		return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
	}
}
