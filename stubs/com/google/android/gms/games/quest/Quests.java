/*
 * Stand-in for Google Play Games services (not served here): holds the quests a test (or the
 * start's game console) puts in, counts event increments toward the current milestone of accepted
 * quests, completes a quest when its milestone is reached (telling the registered listener on the
 * main looper), claims milestones, answers loads on the main looper and gives the quests screen.
 * The quest the player picks there comes back in the result under EXTRA_QUEST.
 */
package com.google.android.gms.games.quest;

import android.content.Intent;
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

public final class Quests {
	public static final String EXTRA_QUEST = "quest";

	public static final class LoadQuestsResult implements Result {
		private final QuestBuffer quests;

		LoadQuestsResult(QuestBuffer quests) {
			this.quests = quests;
		}

		@Override
		public Status getStatus() {
			return new Status(GamesStatusCodes.STATUS_OK);
		}

		public QuestBuffer getQuests() {
			return quests;
		}

		public void release() {
			quests.close();
		}
	}

	private final Map<String, QuestEntity> quests = new LinkedHashMap<String, QuestEntity>();
	private GoogleApiClient listenerClient;
	private QuestUpdateListener listener;

	public Quests() {
	}

	/** Puts a quest on the server (replacing one with the same id). */
	public void put(QuestEntity quest) {
		quests.put(quest.getQuestId(), quest);
	}

	QuestEntity held(String questId) {
		return quests.get(questId);
	}

	public void registerQuestUpdateListener(GoogleApiClient client, QuestUpdateListener l) {
		listenerClient = client;
		listener = l;
	}

	/** Called by the Events stand-in for each increment. */
	public void onEvent(String eventId, long amount) {
		for (final QuestEntity q : quests.values()) {
			Milestone m = q.getCurrentMilestone();
			if (q.state != Quest.STATE_ACCEPTED || !eventId.equals(m.getEventId())) continue;
			m.currentProgress += amount;
			if (m.currentProgress >= m.getTargetProgress()) {
				m.state = Milestone.STATE_COMPLETED_NOT_CLAIMED;
				q.state = Quest.STATE_COMPLETED;
				final QuestUpdateListener l = listener;
				if (l != null && listenerClient.isConnected()) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							l.onQuestCompleted(q);
						}
					});
				}
			}
		}
	}

	public Intent getQuestsIntent(GoogleApiClient client, int[] questSelectors) {
		return new Intent("com.google.android.gms.games.SHOW_QUESTS").putExtra("questSelectors", questSelectors);
	}

	/**
	 * Answers the quests whose state is one of questSelectors, or that selector 101 (completed,
	 * milestone not claimed) or 102 (ending soon) picks; sortOrder is not kept.
	 */
	public PendingResult<LoadQuestsResult> load(GoogleApiClient client, int[] questSelectors, int sortOrder, boolean forceReload) {
		List<Quest> rows = new ArrayList<Quest>();
		for (QuestEntity q : quests.values()) {
			for (int s : questSelectors) {
				if (q.state == s || s == 101 && q.getCurrentMilestone().state == Milestone.STATE_COMPLETED_NOT_CLAIMED
						|| s == 102 && q.isEndingSoon()) {
					rows.add(q);
					break;
				}
			}
		}
		return new PendingResult<LoadQuestsResult>(new LoadQuestsResult(new QuestBuffer(rows)));
	}

	/**
	 * Returns nothing in this stub, unlike Play services, which answers with a PendingResult of
	 * the claim's outcome.
	 */
	public void claim(GoogleApiClient client, String questId, String milestoneId) {
		QuestEntity q = quests.get(questId);
		if (q == null) return;
		Milestone m = q.getCurrentMilestone();
		if (m.getMilestoneId().equals(milestoneId) && m.state == Milestone.STATE_COMPLETED_NOT_CLAIMED) {
			m.state = Milestone.STATE_CLAIMED;
		}
	}
}
