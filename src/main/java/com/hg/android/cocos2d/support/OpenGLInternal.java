/*
 * glGetError returns and clears one error flag per call, so this logs at most one error per call,
 * in hex under the cocos2d tag.
 */
package com.hg.android.cocos2d.support;

import android.opengl.GLES10;
import android.util.Log;

/** GL checks used while the engine sets itself up. */
public class OpenGLInternal {

	/** Logs the pending GL error, if there is one. */
	public static void CHECK_GL_ERROR() {
		int error = GLES10.glGetError();
		if (error != GLES10.GL_NO_ERROR)
			Log.e("cocos2d", "OpenGL error 0x" + Integer.toHexString(error));
	}
}
