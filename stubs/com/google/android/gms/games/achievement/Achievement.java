/*
 * Stand-in for Google Play Games services (not served here): one achievement as the server keeps
 * it. The stand-in holds no game configuration, so name, description and total steps are unknown
 * (null, null, 0).
 */
package com.google.android.gms.games.achievement;

public final class Achievement {
	public static final int TYPE_STANDARD = 0;
	public static final int TYPE_INCREMENTAL = 1;
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;

	private final String achievementId;
	final int type;
	int state = STATE_REVEALED;
	int currentSteps;

	Achievement(String achievementId, int type) {
		this.achievementId = achievementId;
		this.type = type;
	}

	Achievement(Achievement a) {
		this(a.achievementId, a.type);
		state = a.state;
		currentSteps = a.currentSteps;
	}

	public String getAchievementId() {
		return achievementId;
	}

	public String getName() {
		return null;
	}

	public String getDescription() {
		return null;
	}

	public int getType() {
		return type;
	}

	public int getState() {
		return state;
	}

	public int getTotalSteps() {
		return 0;
	}

	public int getCurrentSteps() {
		return currentSteps;
	}
}
