/*
 * Holds tuning numbers of the rules: a static need threshold shared by every sheep and a
 * per-instance flower weight for picking props.
 */
package app.game;

/**
 * Tuning values of the world's rules.
 */
public class GameRules {

	/** A sheep's need (a share, 0..1) must pass this before the need drives what it does. */
	public static float needThreshold = 0.5f;

	/** Flower entries drawn against the four grass entries when a prop is picked. */
	private int flowerWeight = 2;

	public int getFlowerWeight() {
		return flowerWeight;
	}
}
