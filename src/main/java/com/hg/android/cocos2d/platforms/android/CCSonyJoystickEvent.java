/*
 * The base answer is always false; the API 9 subclass overrides isJoystickEvent, so callers can
 * use either one through this type.
 */
package com.hg.android.cocos2d.platforms.android;

import android.view.MotionEvent;

import com.hg.android.CoreTypes.NSObject;

/**
 * Tells touch pad events from touch screen events. Without the input source API (before API 9)
 * no event can be told to come from the pad, so every event is a touch screen event.
 */
public class CCSonyJoystickEvent extends NSObject {

	public CCSonyJoystickEvent() {
	}

	public boolean isJoystickEvent(MotionEvent event) {
		return false;
	}
}
