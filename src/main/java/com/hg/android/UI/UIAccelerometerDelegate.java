/*
 * A callback interface: each reading arrives together with the sensor it came from.
 */
package com.hg.android.UI;

import android.hardware.Sensor;

/** Receives the readings of UIAccelerometer. */
public interface UIAccelerometerDelegate {
	void accelerometer(Sensor sensor, UIAcceleration acceleration);
}
