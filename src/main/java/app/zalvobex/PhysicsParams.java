/*
 * Clamps each need into the range from minNeed to maxNeed; all three need methods use one shared
 * rule.
 */
package app.zalvobex;

/**
 * Limits the world puts on a sheep's needs after each update; all needs run from -100 to 100.
 */
public class PhysicsParams {
	public float minNeed = -100f;
	public float maxNeed = 100f;

	public float limitAffection(float value, float delta) {
		return limit(value);
	}

	public float limitSatiety(float value, float delta) {
		return limit(value);
	}

	public float limitHydration(float value, float delta) {
		return limit(value);
	}

	private float limit(float value) {
		// With the default bounds, 130 becomes 100, -120 becomes -100, and 40 stays 40.
		return Math.max(minNeed, Math.min(value, maxNeed));
	}
}
