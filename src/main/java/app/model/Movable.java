/*
 * Contract for objects that move, hit-test, measure distance and report state.
 */
package app.model;

public interface Movable
{
	boolean isActive();
	void reset();

	void stop();

	void moveBy(float dx, float dy);
	boolean contains(float x, float y);
	float distanceTo(float px, float py);

	int getState();
}
