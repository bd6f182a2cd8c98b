/*
 * Relies on getSource; an event counts as coming from the touch pad only if every bit of
 * SOURCE_TOUCHPAD is set in its source.
 */
package com.hg.android.cocos2d.platforms.android;

import android.view.InputDevice;
import android.view.MotionEvent;

/** Tells touch pad events apart by their input source (API 9 and later). */
public class CCSonyJoystickEventAPI9 extends CCSonyJoystickEvent {

	public CCSonyJoystickEventAPI9() {
	}

	@Override
	public boolean isJoystickEvent(MotionEvent event) {
		return (event.getSource() & InputDevice.SOURCE_TOUCHPAD) == InputDevice.SOURCE_TOUCHPAD;
	}
}
