/*
 * Stand-in for Google Play Games services (not served here): the achievements one load answered.
 */
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class AchievementBuffer extends AbstractDataBuffer<Achievement> {
	AchievementBuffer(List<Achievement> rows) {
		super(rows);
	}
}
