// Stand-in for Google Play Games services (play-services-games, which no registry serves): only the
// members this project calls. There is no games service on this machine: the clients answer every
// request with a failed task, and nothing signs in (see signin.SignInClient).
package com.google.android.gms.games.snapshot;

import android.net.Uri;
import android.os.Parcelable;

public interface SnapshotMetadata extends Parcelable {
	String getSnapshotId();
	String getUniqueName();
	String getTitle();
	String getDescription();
	long getPlayedTime();
	long getLastModifiedTimestamp();
	Uri getCoverImageUri();
	SnapshotMetadata freeze();
}
