/*
 * Wraps the Play Games snapshot (saved game) client so callers can open, list, pick, commit,
 * delete and resolve conflicts on saved games for the account held by a sign-in client. Every
 * method first uses isAvailable to check that the client exists and reports signed in. It then
 * asks the client for its signed-in account, builds a fresh SnapshotsClient from the framework
 * activity and that account, and returns the pending Task unchanged. No state is kept between
 * calls. When the check fails or the account is null, each method returns null instead of a Task,
 * so callers must test for null before adding listeners.
 */
package com.hg.framework;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

class GamesSnapshots
{
	/**
	 * The save bytes are written into the snapshot's contents before commitAndClose so that the
	 * commit carries them. The snapshot comes from an earlier open result and this call closes it.
	 * When no account is found, the bytes are not written at all.
	 */
	static Task<SnapshotMetadata> commitSnapshot(signin.SignInClient plugin, Snapshot snapshot, SnapshotMetadataChange metadataChange, byte[] saveData)
	{
		if (!isAvailable(plugin))
		{
			return(null);
		}
		final GoogleSignInAccount account = plugin.getSignedInAccount();

		// Commit and close.
		Task<SnapshotMetadata> result = null;
		if (account != null)
		{
			SnapshotContents contents = snapshot.getSnapshotContents();
			contents.writeBytes(saveData);

			result = Games.getSnapshotsClient(FrameworkWrapper.getActivity(), account).commitAndClose(snapshot, metadataChange);
		}

		return result;
	}

	static Task<String> deleteSnapshot(signin.SignInClient plugin, SnapshotMetadata metadata)
	{
		// Unlike the other methods here, any exception thrown while checking sign-in or starting
		// the delete is caught and logged, and null is returned just as for a signed-out client.
		try
		{
			if (!isAvailable(plugin))
			{
				return(null);
			}
			final GoogleSignInAccount account = plugin.getSignedInAccount();

			if (account != null)
			{
				return Games.getSnapshotsClient(FrameworkWrapper.getActivity(), account).delete(metadata);
			}
		}
		catch (Exception ex)
		{
			FrameworkWrapper.logError("Error getting deleting snapshot: " + ex.getMessage());
		}
		return(null);
	}

	static Task<Intent> selectSnapshotIntent(signin.SignInClient plugin, String title, boolean allowAddButton, boolean allowDelete)
	{
		if (!isAvailable(plugin))
		{
			return(null);
		}
		final GoogleSignInAccount account = plugin.getSignedInAccount();

		if (account != null)
		{
			// DISPLAY_LIMIT_NONE lets the picker list every saved game rather than a capped
			// number.
			return Games.getSnapshotsClient(FrameworkWrapper.getActivity(), account).getSelectSnapshotIntent(title, allowAddButton, allowDelete, SnapshotsClient.DISPLAY_LIMIT_NONE);
		}
		return(null);
	}

	private static boolean isAvailable(signin.SignInClient s)
	{
		return(s != null && s.isSignedIn());
	}

	static Task<AnnotatedData<SnapshotMetadataBuffer>> loadSnapshots(signin.SignInClient plugin, boolean forceReload)
	{
		if (!isAvailable(plugin))
		{
			return(null);
		}
		final GoogleSignInAccount account = plugin.getSignedInAccount();

		if (account != null)
		{
			return Games.getSnapshotsClient(FrameworkWrapper.getActivity(), account).load(forceReload);
		}
		return(null);
	}

	static Task<SnapshotsClient.DataOrConflict<Snapshot>> openSnapshot(signin.SignInClient plugin, String fileName, boolean createIfNotFound, int conflictPolicy)
	{
		if (!isAvailable(plugin))
		{
			return(null);
		}
		final GoogleSignInAccount account = plugin.getSignedInAccount();

		if (account != null)
		{
			return Games.getSnapshotsClient(FrameworkWrapper.getActivity(), account).open(fileName, createIfNotFound, conflictPolicy);
		}
		return(null);
	}

	static Task<SnapshotsClient.DataOrConflict<Snapshot>> resolveConflict2(signin.SignInClient plugin, String conflictId, String snapshotId, SnapshotMetadataChange metadataChange, SnapshotContents snapshotContents)
	{
		if (!isAvailable(plugin))
		{
			return(null);
		}
		final GoogleSignInAccount account = plugin.getSignedInAccount();

		if (account != null)
		{
			return Games.getSnapshotsClient(FrameworkWrapper.getActivity(), account).resolveConflict(conflictId, snapshotId, metadataChange, snapshotContents);
		}
		return(null);
	}
}
