/*
 * Leaderboards are named by id, and scores are sent as longs. requestScores and showLeaderboard
 * take a SocialGamingScore context and timescope. Achievements are unlocked or given progress by
 * id with an incremental flag, and requestImage asks for an image under a caller-chosen request
 * identifier.
 */
package com.hg.framework.manager;

/**
 * A leaderboard and achievement back-end, created by SocialGamingManager.create.
 */
public interface SocialGamingBackend {
	public void init();
	public void dispose();
	public void login();
	public void logout();
	public void requestImage(String requestIdentifier, SocialGamingManager.ImageRequestType type, String name);
	public void requestScores(String leaderboardId, SocialGamingScore.Context context, SocialGamingScore.Timescope timescope, boolean includePlayersWithNoScore);
	public void sendScore(String leaderboardId, long score);
	public void showLeaderboard(String leaderboardId, SocialGamingScore.Context context, SocialGamingScore.Timescope timescope);
	public void unlockAchievement(String achievementId, boolean incremental);
	public void requestAchievements();
	public void showAchievements();
	public void setAchievementProgress(String achievementId, int progress, boolean incremental);
}
