// Stand-in for Google Play Games services (play-services-games, which no registry serves): only the
// members this project calls. There is no games service on this machine: the clients answer every
// request with a failed task, and nothing signs in (see signin.SignInClient).
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** The failure every stand-in client answers with. */
final class GamesUnavailable {
	static <T> Task<T> task() {
		return Tasks.forException(new IllegalStateException("Play Games services are not available"));
	}
}
