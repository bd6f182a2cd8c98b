/*
 * Wraps a native haptics library as a lazily created singleton that plays, pauses, resumes and
 * stops vibration patterns. While the static enabled flag is false, play, stop, pause, resume and
 * release do nothing. The device is opened on demand by play and resume, with the group from
 * setGroup as the context, and closed by pause and release. One pattern at a time is tracked as
 * the current effect.
 */
package com.hg.cloudsandsheep.hapticlayer;

import android.content.Context;

import com.hg.cloudsandsheep.MainGroup;

import app.behaviors.HapticPattern;

public class HapticLayer
{
	/**
	 * Read only in the constructor. It must be set before the first getInstance call, or the
	 * native libraries and the default pattern are never loaded.
	 */
	static public boolean enabled;
	private static HapticLayer instance;
	private MainGroup group = null;
	private boolean deviceOpen;
	/**
	 * Last pattern started. Its level is what pause, resume and the is-playing check address.
	 */
	private HapticPattern currentEffect;
	private HapticPattern defaultEffect;
	
	private HapticLayer()
	{
		if (enabled)
		{
			System.loadLibrary("ImmEmulatorJ");
			System.loadLibrary("hg_haptic");
			
			defaultEffect = HapticPattern.create(-1, 26, 8, 4, 0.0f);
		}
	}
	
	public static HapticLayer getInstance()
	{
		if (instance == null)
			instance = new HapticLayer();
		return instance;
	}
	
	// native methods
	private native boolean jniOpenDevice(Context context);
	private native void jniCloseDevice();
	private native int jniPlayEffect(int effect, int loop, int attribs);// returns effect level
	private native void jniStop(int levelNumber);
	private native void jniPause(int levelNumber);
	private native void jniResume(int levelNumber);
	private native boolean jniIsPlaying(int levelNumber);
	
	public void release()
	{
		if (! enabled) {return;}
		
		if (deviceOpen)
			closeDevice();
		deviceOpen = false;
		currentEffect = null;
	}
	
	public void pause()
	{
		if (! enabled) {return;}
		
		// currentEffect stays set so that resume can resume the same level after the device is
		// reopened.
		if (currentEffect != null)
			jniPause(currentEffect.getLevel());
		closeDevice();
	}
	
	public void playDefault()
	{
		play(defaultEffect);
	}
	
	public void play(HapticPattern effect)
	{
		if (group == null || group.isVibrationActive() == false || !enabled)
			return;
		if (!openDevice())
			return;
		// A different pattern replaces a still-playing one only when its repeat value is strictly
		// higher. With a current repeat of 3, a new pattern of repeat 2 or 3 is ignored. One of
		// repeat 5 first stops the current level.
		if (currentEffect != null && jniIsPlaying(currentEffect.getLevel()))
		{
			// we're already playing this effect or a higher one
			if (currentEffect == effect || currentEffect.getRepeat() >= effect.getRepeat())
				return;
			jniStop(currentEffect.getLevel());
			currentEffect = null;
		}
		// The native call gets the pattern's stored level and returns the level it plays on.
		// Writing that back lets later stop, pause, resume and is-playing calls address it.
		effect.setLevel(jniPlayEffect(effect.getLevel(),
				effect.getRepeat(),
				effect.getValue(group.getVibrationLevel())));
		currentEffect = effect;
	}

	public void resume()
	{
		if (group == null || group.isVibrationActive() == false || !enabled)
			return;
		if (!openDevice())
			return;
		if (deviceOpen)
		{
			if (currentEffect != null)
				jniResume(currentEffect.getLevel());
		}
	}
	
	public void setGroup(MainGroup group)
	{
		this.group = group;
	}
	
	public void stop(HapticPattern effect)
	{
		if (! enabled) {return;}
		jniStop(effect.getLevel());
		if (effect == currentEffect)
		{
			currentEffect = null;
		}
	}
	
	/**
	 * Caches a successful open. A failed open leaves the flag false, so the next play or resume
	 * tries again. play and resume check the group for null before calling this.
	 */
	private boolean openDevice()
	{
		if (! deviceOpen)
			deviceOpen = jniOpenDevice(group);
		return deviceOpen;
	}
	
	private void closeDevice()
	{
		jniCloseDevice();
		deviceOpen = false;
	}
}
