/*
 * Stand-in for Google Play Games services (not served here): a quest the server holds. Nothing in
 * the project creates quests: a test, or the start's game console, puts them in through
 * Games.Quests.put. In a parcel it travels by id and comes back as the quest the server holds.
 */
package com.google.android.gms.games.quest;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.games.Games;

public final class QuestEntity implements Quest, Parcelable {
	private static final long ENDING_SOON_MILLIS = 24L * 60 * 60 * 1000;

	private final String questId;
	private final String name;
	private final String description;
	private final int type;
	int state;
	private final long startTimestamp;
	private final long endTimestamp;
	long acceptedTimestamp = -1;
	private final Milestone milestone;

	public QuestEntity(String questId, String name, String description, int type, int state, long endTimestamp, Milestone milestone) {
		this.questId = questId;
		this.name = name;
		this.description = description;
		this.type = type;
		this.state = state;
		this.startTimestamp = System.currentTimeMillis();
		this.endTimestamp = endTimestamp;
		if (state == STATE_ACCEPTED) acceptedTimestamp = startTimestamp;
		this.milestone = milestone;
	}

	@Override
	public String getQuestId() {
		return questId;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public int getState() {
		return state;
	}

	@Override
	public boolean isEndingSoon() {
		return endTimestamp - System.currentTimeMillis() < ENDING_SOON_MILLIS;
	}

	@Override
	public long getStartTimestamp() {
		return startTimestamp;
	}

	@Override
	public long getEndTimestamp() {
		return endTimestamp;
	}

	@Override
	public long getAcceptedTimestamp() {
		return acceptedTimestamp;
	}

	@Override
	public Milestone getCurrentMilestone() {
		return milestone;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(questId);
	}

	public static final Parcelable.Creator<QuestEntity> CREATOR = new Parcelable.Creator<QuestEntity>() {
		@Override
		public QuestEntity createFromParcel(Parcel in) {
			return Games.Quests.held(in.readString());
		}

		@Override
		public QuestEntity[] newArray(int size) {
			return new QuestEntity[size];
		}
	};
}
