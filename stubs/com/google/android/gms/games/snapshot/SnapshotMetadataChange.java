/*
 * Stand-in for Google Play Games services (not served here): the metadata a commit changes.
 */
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public final class SnapshotMetadataChange {
	public static final SnapshotMetadataChange EMPTY_CHANGE = new Builder().build();

	private final String description;
	private final Long playedTimeMillis;
	private final Bitmap coverImage;

	private SnapshotMetadataChange(Builder b) {
		description = b.description;
		playedTimeMillis = b.playedTimeMillis;
		coverImage = b.coverImage;
	}

	void applyTo(SnapshotMetadata m) {
		if (description != null) m.description = description;
		if (playedTimeMillis != null) m.playedTimeMillis = playedTimeMillis;
		if (coverImage != null) m.coverImage = coverImage;
	}

	public static final class Builder {
		private String description;
		private Long playedTimeMillis;
		private Bitmap coverImage;

		public Builder setDescription(String description) {
			this.description = description;
			return this;
		}

		public Builder setPlayedTimeMillis(long playedTimeMillis) {
			this.playedTimeMillis = playedTimeMillis;
			return this;
		}

		public Builder setCoverImage(Bitmap coverImage) {
			this.coverImage = coverImage;
			return this;
		}

		public SnapshotMetadataChange build() {
			return new SnapshotMetadataChange(this);
		}
	}
}
