/*
 * Stand-in for Google Play Games services (not served here): the metadata a commit changes.
 * Nothing reads a save's description, played time or cover image back, so none is kept.
 */
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

public final class SnapshotMetadataChange {
	public static final SnapshotMetadataChange EMPTY_CHANGE = new Builder().build();

	private SnapshotMetadataChange() {
	}

	public static final class Builder {
		/**
		 * These setters ignore their values; the real builder keeps them.
		 */
		public Builder setDescription(String description) {
			return this;
		}

		public Builder setPlayedTimeMillis(long playedTimeMillis) {
			return this;
		}

		public Builder setCoverImage(Bitmap coverImage) {
			return this;
		}

		public SnapshotMetadataChange build() {
			return new SnapshotMetadataChange();
		}
	}
}
