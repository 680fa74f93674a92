/*
 * Stand-in for Google Play Games services (not served here): one player's score on a leaderboard,
 * with its rank at load time. No images or score tags are kept.
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public final class LeaderboardScore {
	private final long rank;
	final long rawScore;
	private final Player holder;
	private final long timestampMillis;

	LeaderboardScore(long rank, long rawScore, Player holder, long timestampMillis) {
		this.rank = rank;
		this.rawScore = rawScore;
		this.holder = holder;
		this.timestampMillis = timestampMillis;
	}

	public String getDisplayRank() {
		return String.valueOf(rank);
	}

	public String getDisplayScore() {
		return String.valueOf(rawScore);
	}

	public String getScoreHolderDisplayName() {
		return holder.getDisplayName();
	}

	public String getScoreHolderHiResImageUrl() {
		return null;
	}

	public String getScoreHolderIconImageUrl() {
		return null;
	}

	public String getScoreTag() {
		return null;
	}

	public long getTimestampMillis() {
		return timestampMillis;
	}

	public Player getScoreHolder() {
		return holder;
	}
}
