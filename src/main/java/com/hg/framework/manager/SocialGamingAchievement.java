/*
 * The constructor stores a, b, c and e, then calls clear, which copies c into d and e into g,
 * zeroes f and h, and sets i to false. For example, an INCREMENTAL entry with 10 steps has d
 * INCREMENTAL, g 10, f and h 0 and i false after clear.
 */
package com.hg.framework.manager;

/**
 * An achievement as configured (local id, remote id, type, steps) and as last loaded from the
 * service (actual type, remote steps, progress, unlocked).
 */
public class SocialGamingAchievement {
	public static enum AchievementType {
		DEFAULT,
		INCREMENTAL
	}

	/** local identifier */
	public String a;
	/** remote identifier */
	public String b;
	/** configured type */
	public AchievementType c;
	/** actual type, as loaded */
	public AchievementType d;
	/** configured steps */
	public int e;
	/** progress on the configured scale */
	public int f;
	/** remote total steps */
	public int g;
	/** remote current steps */
	public int h;
	/** unlocked */
	public boolean i;

	public SocialGamingAchievement(String localId, String remoteId, AchievementType type, int steps) {
		this.a = localId;
		this.b = remoteId;
		this.c = type;
		this.e = steps;
		// clear has to run after the four assignments above, because it copies c and e.
		clear();
	}

	/**
	 * Forgets the loaded state; the configuration stays.
	 */
	public void clear() {
		this.d = this.c;
		this.f = 0;
		this.g = this.e;
		this.h = 0;
		this.i = false;
	}
}
