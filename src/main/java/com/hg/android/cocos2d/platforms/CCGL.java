/*
 * Thin static wrappers over the OES framebuffer calls that take and return single names as ints
 * instead of arrays; callers bind, attach a texture and check status on the thread holding the GL
 * context.
 */
package com.hg.android.cocos2d.platforms;

import android.opengl.GLES11Ext;

/** Framebuffer objects through the OES extension of OpenGL ES 1.1. */
public class CCGL {

	/** Returns the first of n new framebuffer names. */
	public static int ccglGenFramebuffers(int n) {
		int[] fbos = new int[n];
		GLES11Ext.glGenFramebuffersOES(n, fbos, 0);
		return fbos[0];
	}

	public static void ccglBindFramebuffer(int target, int fbo) {
		GLES11Ext.glBindFramebufferOES(target, fbo);
	}

	/** Deletes the framebuffer and returns 0, the name of no framebuffer. */
	public static int ccglDeleteFramebuffers(int n, int fbo) {
		GLES11Ext.glDeleteFramebuffersOES(n, new int[] { fbo }, 0);
		return 0;
	}

	public static void ccglFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
		GLES11Ext.glFramebufferTexture2DOES(target, attachment, textarget, texture, level);
	}

	/**
	 * GL_FRAMEBUFFER_COMPLETE_OES means the bound framebuffer can be drawn to.
	 */
	public static int ccglCheckFramebufferStatus(int target) {
		return GLES11Ext.glCheckFramebufferStatusOES(target);
	}
}
