/*
 * Collects static helpers: default blend factors, logging hooks, random numbers, angle and
 * point/pixel conversions, director setup, and toggles for the four GL states textured drawing
 * expects. The point/pixel conversions read the director's content scale factor on each call, so
 * they follow any change to it.
 */
package com.hg.android.cocos2d;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGGeometry.CGRect;
import com.hg.android.cocos2d.support.GLRenderer;

import javax.microedition.khronos.opengles.GL10;

public class CCMacros {
	public static final int CC_BLEND_SRC = 1; // GL_ONE
	public static final int CC_BLEND_DST = 0x0303; // GL_ONE_MINUS_SRC_ALPHA

	/**
	 * The logging helpers have empty bodies, so messages passed to them produce no output.
	 */
	public static void CCLOG(final String message) {
	}

	public static void CCLOGERROR(final String string) {
	}

	public static void CCLOGERROR(final String string, final Exception cause) {
	}

	public static void CCLOGINFO(final String message) {
	}

	public static float CCRANDOM_0_1() {
		return (float) Math.random();
	}

	public static float CCRANDOM_MINUS1_1() {
		// Maps [0,1) to [-1,1): 0.25 gives -0.5.
		return (float) Math.random() * 2.0f - 1.0f;
	}

	public static float CC_CONTENT_SCALE_FACTOR() {
		return CCDirector.ccContentScaleFactor();
	}

	public static float CC_DEGREES_TO_RADIANS(final float angle) {
		return (float) Math.toRadians(angle);
	}

	public static void CC_DIRECTOR_INIT(final GLRenderer controller) {
		// fall back to the timer director if the display link one is unavailable
		if (!CCDirector.setDirectorType(CCDirector.ccDirectorType.CCDirectorTypeDisplayLink))
			CCDirector.setDirectorType(CCDirector.ccDirectorType.CCDirectorTypeNSTimer);

		final CCDirector director = CCDirector.sharedDirector();

		director.setOpenGLView(controller);

		director.setDeviceOrientation(CCDirector.ccDeviceOrientation.kCCDeviceOrientationPortrait);

		director.setDisplayFPS(false);

		// One sixtieth of a second, which is 60 frames per second.
		director.setAnimationInterval(0.016666668f);
	}

	public static void CC_DISABLE_DEFAULT_GL_STATES() {
		// Turns off the same four states that CC_ENABLE_DEFAULT_GL_STATES turns on, for drawing
		// that uses none of them.
		GLES10.glDisable(GL10.GL_TEXTURE_2D);
		GLES10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glDisableClientState(GL10.GL_COLOR_ARRAY);
		GLES10.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}

	public static void CC_ENABLE_DEFAULT_GL_STATES() {
		GLES10.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		GLES10.glEnableClientState(GL10.GL_COLOR_ARRAY);
		GLES10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glEnable(GL10.GL_TEXTURE_2D);
	}

	public static float CC_RADIANS_TO_DEGREES(final float angle) {
		return (float) Math.toDegrees(angle);
	}

	public static void CC_RECT_PIXELS_TO_POINTS(final CGRect pixels, final CGRect points) {
		// Divides by the scale factor: with factor 2, a 100-pixel width becomes 50 points. One
		// rect may be passed as both arguments, since each field is read before it is written.
		points.origin.x = pixels.origin.x / CC_CONTENT_SCALE_FACTOR();
		points.origin.y = pixels.origin.y / CC_CONTENT_SCALE_FACTOR();
		points.size.width = pixels.size.width / CC_CONTENT_SCALE_FACTOR();
		points.size.height = pixels.size.height / CC_CONTENT_SCALE_FACTOR();
	}

	public static void CC_RECT_POINTS_TO_PIXELS(final CGRect points, final CGRect pixels) {
		// Inverse of the method above: with factor 2, 50 points become 100 pixels.
		pixels.origin.x = points.origin.x * CC_CONTENT_SCALE_FACTOR();
		pixels.origin.y = points.origin.y * CC_CONTENT_SCALE_FACTOR();
		pixels.size.width = points.size.width * CC_CONTENT_SCALE_FACTOR();
		pixels.size.height = points.size.height * CC_CONTENT_SCALE_FACTOR();
	}
}
