/*
 * Stand-in for Google Play Games services (not served here): the quests one load answered.
 */
package com.google.android.gms.games.quest;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class QuestBuffer extends AbstractDataBuffer<Quest> {
	QuestBuffer(List<Quest> rows) {
		super(rows);
	}
}
