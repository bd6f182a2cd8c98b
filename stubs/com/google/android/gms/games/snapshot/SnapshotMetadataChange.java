// Stand-in for Google Play Games services (play-services-games, which no registry serves): only the
// members this project calls. There is no games service on this machine: the clients answer every
// request with a failed task, and nothing signs in (see signin.SignInClient).
package com.google.android.gms.games.snapshot;

import android.graphics.Bitmap;

/** The description, played time and cover image to store with a snapshot. */
public class SnapshotMetadataChange {
	private final String description;
	private final Long playedTimeMillis;
	private final Bitmap coverImage;

	SnapshotMetadataChange(String description, Long playedTimeMillis, Bitmap coverImage) {
		this.description = description;
		this.playedTimeMillis = playedTimeMillis;
		this.coverImage = coverImage;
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

		/**
		 * Nothing can read these values back, unlike the library's SnapshotMetadataChange, which
		 * offers getDescription, getPlayedTimeMillis and getCoverImage.
		 */
		public SnapshotMetadataChange build() {
			return new SnapshotMetadataChange(description, playedTimeMillis, coverImage);
		}
	}
}
