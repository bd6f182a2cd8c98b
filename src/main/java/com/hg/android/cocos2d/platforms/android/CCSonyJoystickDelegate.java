/*
 * Mirrors CCKeyDelegate for touch pad pointers: each callback receives the dispatcher's
 * PointerData object for one pointer.
 */
package com.hg.android.cocos2d.platforms.android;

/**
 * Receives the touch pad events of the Xperia Play from CCSonyJoystickDispatcher. Only a delegate
 * that returns true from ccJoystickDown gets the moves and the up of that pointer.
 */
public interface CCSonyJoystickDelegate {
	boolean ccJoystickDown(CCSonyJoystickDispatcher.PointerData pointer);

	void ccJoystickMoved(CCSonyJoystickDispatcher.PointerData pointer);

	void ccJoystickUp(CCSonyJoystickDispatcher.PointerData pointer);
}
