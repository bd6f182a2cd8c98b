// Stand-in for Google Play Games services (play-services-games, which no registry serves): only the
// members this project calls. There is no games service on this machine: the clients answer every
// request with a failed task, and nothing signs in (see signin.SignInClient).
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {
	/**
	 * Activity and account are ignored in this stub; Play Games services bind the client to them.
	 */
	public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount account) {
		return new LeaderboardsClient();
	}

	public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
		return new AchievementsClient();
	}

	public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
		return new PlayersClient();
	}

	public static SnapshotsClient getSnapshotsClient(Activity activity, GoogleSignInAccount account) {
		return new SnapshotsClient();
	}
}
