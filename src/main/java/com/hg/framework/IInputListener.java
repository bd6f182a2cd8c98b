/*
 * The key methods take the key code first, then its event; the motion method gets non-touch events
 * such as joystick or mouse input.
 */
package com.hg.framework;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Receives the main activity's key and motion events.
 */
public interface IInputListener {
	public void onKeyDown(int keyCode, KeyEvent event);
	public void onKeyUp(int keyCode, KeyEvent event);
	public void onGenerericMotionEvent(MotionEvent event);
}
