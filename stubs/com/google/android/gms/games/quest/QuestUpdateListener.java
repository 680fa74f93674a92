/*
 * Stand-in for Google Play Games services (not served here): hears that a quest was completed.
 */
package com.google.android.gms.games.quest;

public interface QuestUpdateListener {
	void onQuestCompleted(Quest quest);
}
