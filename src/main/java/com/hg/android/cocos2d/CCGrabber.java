/*
 * Wraps one framebuffer object created in init. grab attaches a texture to it once, and each
 * beforeRender/afterRender pair then sends drawing into that texture and back. Both grab and
 * beforeRender save the currently bound framebuffer in oldFBO_ so it can be bound again
 * afterwards.
 */
package com.hg.android.cocos2d;

import android.opengl.GLES10;
import android.opengl.GLES11Ext;

import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.platforms.CCGL;

/** Renders into a texture through a framebuffer object (used by the grid effects). */
public class CCGrabber extends NSObject {

	protected int fbo_;
	/**
	 * Shared by grab and beforeRender, so a second beforeRender before afterRender would overwrite
	 * the saved binding.
	 */
	protected int[] oldFBO_ = new int[1];

	@Override
	public void init() {
		super.init();
		fbo_ = CCGL.ccglGenFramebuffers(1);
	}

	/** Attaches the texture to the framebuffer object. */
	public void grab(CCTexture2D texture) {
		GLES10.glGetIntegerv(GLES11Ext.GL_FRAMEBUFFER_BINDING_OES, oldFBO_, 0);
		CCGL.ccglBindFramebuffer(GLES11Ext.GL_FRAMEBUFFER_OES, fbo_);
		CCGL.ccglFramebufferTexture2D(GLES11Ext.GL_FRAMEBUFFER_OES, GLES11Ext.GL_COLOR_ATTACHMENT0_OES,
				GLES10.GL_TEXTURE_2D, texture.name(), 0);

		// Throws IllegalStateException when the texture cannot serve as the colour attachment.
		int status = CCGL.ccglCheckFramebufferStatus(GLES11Ext.GL_FRAMEBUFFER_OES);
		if (status != GLES11Ext.GL_FRAMEBUFFER_COMPLETE_OES)
			throw new IllegalStateException("Frame Grabber: could not attach texture to framebuffer");

		CCGL.ccglBindFramebuffer(GLES11Ext.GL_FRAMEBUFFER_OES, oldFBO_[0]);
	}

	/** From here on, drawing goes into the texture, which starts cleared. */
	public void beforeRender(CCTexture2D texture) {
		GLES10.glGetIntegerv(GLES11Ext.GL_FRAMEBUFFER_BINDING_OES, oldFBO_, 0);
		CCGL.ccglBindFramebuffer(GLES11Ext.GL_FRAMEBUFFER_OES, fbo_);
		GLES10.glClearColor(0, 0, 0, 0);
		// Clears to transparent black, and the depth buffer is cleared too.
		GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT | GLES10.GL_DEPTH_BUFFER_BIT);
	}

	/** Drawing goes back to the framebuffer that was bound before. */
	public void afterRender(CCTexture2D texture) {
		CCGL.ccglBindFramebuffer(GLES11Ext.GL_FRAMEBUFFER_OES, oldFBO_[0]);
	}

	@Override
	public void dealloc() {
		fbo_ = CCGL.ccglDeleteFramebuffers(1, fbo_);
		super.dealloc();
	}
}
