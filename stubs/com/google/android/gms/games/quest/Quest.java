/*
 * Stand-in for Google Play Games services (not served here): a quest as the game reads it.
 */
package com.google.android.gms.games.quest;

public interface Quest {
	int STATE_UPCOMING = 1;
	int STATE_OPEN = 2;
	int STATE_ACCEPTED = 3;
	int STATE_COMPLETED = 4;

	String getQuestId();

	String getName();

	String getDescription();

	int getType();

	int getState();

	boolean isEndingSoon();

	long getStartTimestamp();

	long getEndTimestamp();

	long getAcceptedTimestamp();

	Milestone getCurrentMilestone();
}
