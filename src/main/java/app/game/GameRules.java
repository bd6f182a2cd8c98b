package app.game;

/**
 * Tuning shared by the sheep behaviours.
 */
public class GameRules {
	/** A need counts once its score passes this fraction of 100 (50: the condition thresholds). */
	public static float needThreshold = 0.5f;
}
