/*
 * Delivers accelerometer readings to one delegate, with the axes remapped to the current display
 * rotation. The shared instance is created and initialized once. Initialization picks the first
 * accelerometer the sensor service lists and caches the display rotation. Setting a non-null
 * delegate registers the inner listener at game rate, and setting null unregisters it. Each sensor
 * event is rotated into screen axes using the cached rotation and then handed to the delegate.
 */
package com.hg.android.UI;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.hg.android.CoreGraphics.ResHandler;

import java.util.List;

public class UIAccelerometer
{
	private static UIAccelerometer	sharedAccelerometer_;
	
	private UIAccelerometerDelegate delegate_;

	private SensorManager sensorManager_;
	/**
	 * Display rotation cached by updateRotation(). It stays at 0, the ROTATION_0 case, when no
	 * accelerometer exists, because updateRotation returns early.
	 */
	private int rotationIndex;
	
	private Sensor accelerometer_;
	
	private DefaultSensorEventListener sensorListener = new DefaultSensorEventListener();
	
	/**
	 * Synchronized so that concurrent first calls construct and initialize only one instance.
	 */
	public static synchronized UIAccelerometer sharedAccelerometer()
	{
		if (sharedAccelerometer_ == null) 
		{
			sharedAccelerometer_ = new UIAccelerometer();
			sharedAccelerometer_.init();
		}
		return sharedAccelerometer_;
	}
	
	public boolean hasAccelerometer()
	{
		return accelerometer_ != null;
	}

	public void init()
	{
		sensorManager_ = (SensorManager) ResHandler.getContext().getSystemService(Context.SENSOR_SERVICE);
		List<Sensor> sensors = sensorManager_.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if (sensors.size() > 0) {
			accelerometer_ = sensors.get(0);
		}

		updateRotation();
	}

	
	public void setDelegate(UIAccelerometerDelegate delegate)
	{
		delegate_ = delegate;
		
		// Without an accelerometer only the field is stored, so the delegate never receives
		// events.
		if (accelerometer_ != null)
		{
			if (delegate != null)
				sensorManager_.registerListener(sensorListener, accelerometer_,
						SensorManager.SENSOR_DELAY_GAME);
			else 
				sensorManager_.unregisterListener(sensorListener);
		}
	}
	
	/**
	 * Call this again after the display rotates, because the listener reads only this cached
	 * value.
	 */
	public void updateRotation() {
		if (accelerometer_ == null)
			return;
		
		WindowManager windowManager =  (WindowManager) ResHandler.getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		rotationIndex = display.getOrientation();
	}
	
	private class DefaultSensorEventListener implements SensorEventListener
	{
		/**
		 * A single instance is overwritten on every event and passed to the delegate, so a
		 * delegate that keeps it must copy its values.
		 */
		private UIAcceleration acceleration = new UIAcceleration();
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy)
		{
		}

		@Override
		public void onSensorChanged(SensorEvent event)
		{
	        // Example: at ROTATION_90 a raw reading of (x=2, y=5) becomes x=5, y=-2, and z is
	        // never remapped. A rotation outside the four cases leaves the previous event's values
	        // in place.
	        switch (rotationIndex)
	        {
	            	case Surface.ROTATION_0:
	            		acceleration.x = event.values[0] * -1;
	            		acceleration.y = event.values[1] * -1;
	            		acceleration.z = event.values[2];
	            		break;
	            	case Surface.ROTATION_90:
	            		acceleration.x = event.values[1] * 1;
	            		acceleration.y = event.values[0] * -1;
	            		acceleration.z = event.values[2];
	            		break;
	            	case Surface.ROTATION_180:
	            		acceleration.x = event.values[0] * 1;
	            		acceleration.y = event.values[1] * 1;
	            		acceleration.z = event.values[2];
	            		break;
	            	case Surface.ROTATION_270:
	            		acceleration.x = event.values[1] * -1;
	            		acceleration.y = event.values[0] * 1;
	            		acceleration.z = event.values[2];
	            		break;
	        }
		
			if (delegate_ != null)
				delegate_.accelerometer(event.sensor, acceleration);
		}
	};
}
