// Stand-in for Google Play Games services (play-services-games, which no registry serves): only the
// members this project calls. There is no games service on this machine: the clients answer every
// request with a failed task, and nothing signs in (see signin.SignInClient).
package com.google.android.gms.games.achievement;

public interface Achievement {
	int TYPE_STANDARD = 0;
	int TYPE_INCREMENTAL = 1;

	String getAchievementId();
	String getName();
	/** 0 when unlocked. */
	int getState();
	int getType();
	int getCurrentSteps();
	int getTotalSteps();
}
