/*
 * Stand-in for Google Play Games services (not served here): keeps the achievements unlocked or
 * incremented, answers a load with them on the main looper, and gives the achievements screen.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps achievements in memory, creating one for any id it is given, where Play services knows
 * only the game's configured achievements.
 */
public final class Achievements {
	public static final class LoadAchievementsResult implements Result {
		private final AchievementBuffer achievements;

		LoadAchievementsResult(AchievementBuffer achievements) {
			this.achievements = achievements;
		}

		@Override
		public Status getStatus() {
			return new Status(GamesStatusCodes.STATUS_OK);
		}

		public AchievementBuffer getAchievements() {
			return achievements;
		}

		public void release() {
			achievements.close();
		}
	}

	private final Map<String, Achievement> stored = new LinkedHashMap<String, Achievement>();

	public Achievements() {
	}

	private Achievement get(String id, int type) {
		Achievement a = stored.get(id);
		if (a == null) {
			a = new Achievement(id, type);
			stored.put(id, a);
		}
		return a;
	}

	public void unlock(GoogleApiClient client, String id) {
		get(id, Achievement.TYPE_STANDARD).state = Achievement.STATE_UNLOCKED;
	}

	/**
	 * Steps only add up here; Play services would also unlock the achievement once it reaches its
	 * total steps.
	 */
	public void increment(GoogleApiClient client, String id, int numSteps) {
		get(id, Achievement.TYPE_INCREMENTAL).currentSteps += numSteps;
	}

	public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
		List<Achievement> rows = new ArrayList<Achievement>();
		for (Achievement a : stored.values()) rows.add(new Achievement(a));
		return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult(new AchievementBuffer(rows)));
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
	}
}
