/*
 * A plain mutable holder of three axis values, all starting at zero.
 */
package com.hg.android.UI;

/** One accelerometer reading, with the axes following the screen orientation. */
public class UIAcceleration {
	public float x, y, z;

	public UIAcceleration() {
	}
}
