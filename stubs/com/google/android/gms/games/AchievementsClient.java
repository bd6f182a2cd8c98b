// Stand-in for Google Play Games services (play-services-games, which no registry serves): only the
// members this project calls. There is no games service on this machine: the clients answer every
// request with a failed task, and nothing signs in (see signin.SignInClient).
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

public class AchievementsClient {
	/**
	 * Always a failed task in this stub; Play Games services load the player's achievements.
	 */
	public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
		return GamesUnavailable.task();
	}

	/** Fire and forget, as in the service: with no service nothing is recorded. */
	public void unlock(String achievementId) {
	}

	public void increment(String achievementId, int steps) {
	}

	public void setSteps(String achievementId, int steps) {
	}

	public Task<Intent> getAchievementsIntent() {
		return GamesUnavailable.task();
	}
}
