/*
 * update has no arguments and no result, so any input state stays inside the back-end.
 */
package com.hg.framework.manager;

/**
 * An input device back-end, created by InputManager.create.
 */
public interface InputBackend {
	public void init();
	public void dispose();
	public void update();
}
