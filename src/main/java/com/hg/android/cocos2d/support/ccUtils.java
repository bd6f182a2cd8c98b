/*
 * Rounds an int up to a power of two by doubling from 1; for example, 100 gives 128, and 128 stays
 * 128.
 */
package com.hg.android.cocos2d.support;

/** Small number helpers. */
public class ccUtils {

	/** The smallest power of two that is not below x (1 for x below 1). */
	public static int ccNextPOT(int x) {
		int pot = 1;
		while (pot < x)
			pot <<= 1;
		return pot;
	}
}
