// Stand-in for Google Play Games services (play-services-games, which no registry serves): only the
// members this project calls. There is no games service on this machine: the clients answer every
// request with a failed task, and nothing signs in (see signin.SignInClient).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {
	public interface LeaderboardScores {
		Leaderboard getLeaderboard();
		LeaderboardScoreBuffer getScores();
		void release();
	}

	/**
	 * Always a failed task in this stub, where Play Games services load the requested scores.
	 */
	public Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(String leaderboardId, int span, int collection, int maxResults) {
		return GamesUnavailable.task();
	}

	public Task<AnnotatedData<LeaderboardScores>> loadTopScores(String leaderboardId, int span, int collection, int maxResults) {
		return GamesUnavailable.task();
	}

	/** Fire and forget, as in the service: with no service the score goes nowhere. */
	public void submitScore(String leaderboardId, long score) {
	}

	public Task<Intent> getAllLeaderboardsIntent() {
		return GamesUnavailable.task();
	}

	public Task<Intent> getLeaderboardIntent(String leaderboardId) {
		return GamesUnavailable.task();
	}
}
