// Stand-in for Google Play Games services (play-services-games, which no registry serves): only the
// members this project calls. There is no games service on this machine: the clients answer every
// request with a failed task, and nothing signs in (see signin.SignInClient).
package com.google.android.gms.games.leaderboard;

public interface LeaderboardVariant {
	/** -1 when the player has no rank. */
	long getPlayerRank();
}
