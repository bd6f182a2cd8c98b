/*
 * Declares one no-argument callback, run when the object is set off.
 */
package app.model;

/**
 * A placed object that a sheep sets off by walking into it.
 */
public interface TriggerBehavior {
	void trigger();
}
