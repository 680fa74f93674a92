/*
 * Stand-in for Google Play Games services (not served here): a quest's milestone, reached when its
 * event has been incremented up to the target, then claimed.
 */
package com.google.android.gms.games.quest;

public final class Milestone {
	public static final int STATE_NOT_COMPLETED = 2;
	public static final int STATE_COMPLETED_NOT_CLAIMED = 3;
	public static final int STATE_CLAIMED = 4;

	private final String milestoneId;
	private final String eventId;
	private final long targetProgress;
	private final byte[] completionRewardData;
	int state = STATE_NOT_COMPLETED;
	long currentProgress;

	public Milestone(String milestoneId, String eventId, long targetProgress, byte[] completionRewardData) {
		this.milestoneId = milestoneId;
		this.eventId = eventId;
		this.targetProgress = targetProgress;
		this.completionRewardData = completionRewardData;
	}

	public String getMilestoneId() {
		return milestoneId;
	}

	public String getEventId() {
		return eventId;
	}

	public int getState() {
		return state;
	}

	public long getTargetProgress() {
		return targetProgress;
	}

	public long getCurrentProgress() {
		return currentProgress;
	}

	public byte[] getCompletionRewardData() {
		return completionRewardData;
	}
}
