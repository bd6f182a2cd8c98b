/*
 * A mutable holder: the constructor sets the public fields, which can change later. Context and
 * Timescope are the filters SocialGamingBackend takes for scores.
 */
package com.hg.framework.manager;

/**
 * One leaderboard entry: the player and the score.
 */
public class SocialGamingScore {
	public static enum Context {
		Global,
		Friends,
		UserOnly
	}

	public static enum Timescope {
		Day,
		Week,
		AllTime
	}

	public String playerId;
	public String displayName;
	public long score;

	public SocialGamingScore(String playerId, String displayName, long score) {
		this.playerId = playerId;
		this.displayName = displayName;
		this.score = score;
	}
}
