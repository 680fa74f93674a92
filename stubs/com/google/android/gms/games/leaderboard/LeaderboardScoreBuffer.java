/*
 * Stand-in for Google Play Games services (not served here): the scores one load answered.
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class LeaderboardScoreBuffer extends AbstractDataBuffer<LeaderboardScore> {
	LeaderboardScoreBuffer(List<LeaderboardScore> rows) {
		super(rows);
	}
}
