/*
 * One object supplies all four: the module id string, the GoogleSignInAccount, the Player for the
 * signed-in user, and assertMainThread for thread checks. Callers must handle the null account
 * case noted below.
 */
package com.hg.framework;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Player;

/**
 * What GooglePlayAchievements and GooglePlayLeaderboards need from the Play Games social gaming
 * back-end that owns them: its id for the SocialGamingManager events, the signed-in account and
 * player, and the main-thread check.
 */
public interface SocialGamingBackendGooglePlay {
	public String getModuleIdentifier();

	/** null while nobody is signed in. */
	public GoogleSignInAccount getGoogleSignInAccount();

	public Player getPlayerInformation();

	public void assertMainThread();
}
