/*
 * Callbacks for score changes against a threshold and for a finish event.
 */
package app.model;

public interface ScoreListener
{
	void onFinish();

	void onScore(int oldValue, int newValue, int threshold);
}
