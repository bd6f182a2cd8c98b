/*
 * Answers from the build's model string alone; a null model gives false rather than an exception.
 */
package com.hg.android.cocos2d.platforms.android;

import android.os.Build;

/** What the engine needs to know about the device it runs on. */
public class CCDeviceConfig {

	/** The Xperia Play models are R800 (R800i, R800a, R800at, R800x). */
	public static boolean is_SonyEricsson_XPeriaPlay() {
		return Build.MODEL != null && Build.MODEL.startsWith("R800");
	}
}
