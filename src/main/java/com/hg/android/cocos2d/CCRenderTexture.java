/*
 * Renders into an offscreen texture through a GL framebuffer object. initWithWidth creates a
 * texture from a blank bitmap sized in pixels, attaches it to a new framebuffer and adds a
 * y-flipped child sprite that shows it. begin or beginWithClear saves the clear colour, pushes the
 * matrix, scales the projection and viewport to the texture, remembers the bound framebuffer and
 * binds its own. end must follow to rebind that framebuffer, pop the matrix, reset the viewport to
 * the display and restore the clear colour. The image export methods always throw.
 */
package com.hg.android.cocos2d;

import android.graphics.Bitmap;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLES11Ext;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.platforms.CCGL;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class CCRenderTexture extends CCNode {

	public static final int kCCImageFormatJPG = 0;

	public static final int kCCImageFormatPNG = 1;

	public static final int kCCImageFormatRawData = 2;

	/**
	 * Allocates an instance of the given subclass and initializes it with RGBA8888.
	 */
	public static CCRenderTexture renderTextureWithWidth(Class<? extends CCRenderTexture> type, int w, int h) {
		CCRenderTexture ret = NSObject.alloc(type);
		ret.initWithWidth(w, h, CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
		return ret;
	}

	public static CCRenderTexture renderTextureWithWidth(Class<? extends CCRenderTexture> type, int w, int h, CCTexture2D.Texture2DPixelFormat eFormat) {
		CCRenderTexture ret = NSObject.alloc(type);
		ret.initWithWidth(w, h, eFormat);
		return ret;
	}

	/**
	 * The clear colour that saveGLstate saves, as four floats.
	 */
	FloatBuffer clearColor_;
	int fbo_;
	CCSprite sprite_;
	CCTexture2D texture_;
	/**
	 * A one-int buffer reused to read the framebuffer binding; it is allocated in initWithWidth,
	 * which must run before begin.
	 */
	private IntBuffer bufferCache;
	/**
	 * The framebuffer bound before the last begin, which end binds again.
	 */
	int oldFBO_;

	/* starts grabbing */
	public void begin() {
		saveGLstate();

		CCMacros.CC_DISABLE_DEFAULT_GL_STATES();

		GLES10.glPushMatrix();

		CGGeometry.CGSize texSize = this.texture_.contentSizeInPixels();

		// Calculate the adjustment ratios based on the old and new projections
		CGGeometry.CGSize size = CCDirector.sharedDirector().displaySizeInPixels();
		// Display size over texture size: a 960 x 640 display and a 480 x 320 texture give ratios
		// 2 and 2, so glOrthof gets -0.5 to 0.5 on both axes.
		float widthRatio = size.width / texSize.width;
		float heightRatio = size.height / texSize.height;

		//Adjust the orthographic propjection and viewport
		GLES10.glOrthof((float) -1.0 / widthRatio, (float) 1.0 / widthRatio, (float) -1.0 / heightRatio, (float) 1.0 / heightRatio, -1, 1);
		// The viewport covers the texture in pixels; end resets it to the full display.
		GLES10.glViewport(0, 0, (int) texSize.width, (int) texSize.height);

		((Buffer) bufferCache).position(0);
		// The position is reset first so the value lands in slot 0.
		GLES10.glGetIntegerv(GLES11Ext.GL_FRAMEBUFFER_BINDING_OES, bufferCache);
		oldFBO_ = bufferCache.get(0);

		// bind
		CCGL.ccglBindFramebuffer(GLES11Ext.GL_FRAMEBUFFER_OES, fbo_);

		CCMacros.CC_ENABLE_DEFAULT_GL_STATES();
	}

	public void beginWithClear(float r, float g, float b, float a) {
		saveGLstate();

		CCMacros.CC_DISABLE_DEFAULT_GL_STATES();

		// Save the current matrix
		GLES10.glPushMatrix();

		CGGeometry.CGSize texSize = this.texture_.contentSizeInPixels();

		// Calculate the adjustment ratios based on the old and new projections
		CGGeometry.CGSize size = CCDirector.sharedDirector().displaySizeInPixels();
		float widthRatio = size.width / texSize.width;
		float heightRatio = size.height / texSize.height;

		//Adjust the orthographic propjection and viewport
		GLES10.glOrthof((float) -1.0 / widthRatio, (float) 1.0 / widthRatio, (float) -1.0 / heightRatio, (float) 1.0 / heightRatio, -1, 1);
		GLES10.glViewport(0, 0, (int) texSize.width, (int) texSize.height);

		((Buffer) bufferCache).position(0);
		GLES10.glGetIntegerv(GLES11Ext.GL_FRAMEBUFFER_BINDING_OES, bufferCache);
		oldFBO_ = bufferCache.get(0);

		// Bind the new frame buffer
		CCGL.ccglBindFramebuffer(GLES11Ext.GL_FRAMEBUFFER_OES, fbo_);

		GLES10.glClearColor(r, g, b, a);
		// This clear runs after the framebuffer switch, so it clears the texture, not the screen.
		GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT | GLES10.GL_DEPTH_BUFFER_BIT);

		CCMacros.CC_ENABLE_DEFAULT_GL_STATES();
	}

	public void clear( float r, float g, float b, float a) {
		// Clears the texture alone by wrapping the clear in begin and end.
		begin();

		GLES10.glClearColor(r, g, b, a);
		GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT | GLES10.GL_DEPTH_BUFFER_BIT);

		end();
	}

	@Override
	public void dealloc() {
		fbo_ = CCGL.ccglDeleteFramebuffers(1, fbo_);
		super.dealloc();
	}

	/* end grabbing */
	public void end() {
		// Before any begin, this is the binding read in initWithWidth.
		CCGL.ccglBindFramebuffer(GLES11Ext.GL_FRAMEBUFFER_OES, oldFBO_);

		// Restore the original matrix and viewport
		GLES10.glPopMatrix();
		CGGeometry.CGSize size = CCDirector.sharedDirector().displaySizeInPixels();
		// Resets to the full display size, not to whatever viewport was set before begin.
		GLES10.glViewport(0, 0, (int) size.width, (int) size.height);

		restoreGLstate();
	}

	/**
	 * Always throws UnsupportedOperationException, as do both saveBuffer methods.
	 */
	public Object getUIImageAsDataFromBuffer( int format) {
		throw new UnsupportedOperationException("CCRenderTexture::getUIImageAsDataFromBuffer() not implemented");
	}

	public void initWithWidth(int width, int height) {
		initWithWidth(width, height, CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
	}

	/* initializes with width and height in points; the format only appears in the error message */
	public void initWithWidth(int w, int h, CCTexture2D.Texture2DPixelFormat eFormat) {
		super.init();

		int powW = 0;
		int powH = 0;

		// Points become pixels with truncation: 100 x 50 at scale 2 gives 200 x 100.
		powW = (int) (w * CCMacros.CC_CONTENT_SCALE_FACTOR());
		powH = (int) (h * CCMacros.CC_CONTENT_SCALE_FACTOR());

		bufferCache = IntBuffer.allocate(1);
		// Records the current binding so it can be restored once setup is done.
		GLES10.glGetIntegerv(GLES11Ext.GL_FRAMEBUFFER_BINDING_OES, bufferCache);
		oldFBO_ = bufferCache.get(0);

		Bitmap bm = Bitmap.createBitmap(powW, powH, Bitmap.Config.ARGB_8888);

		texture_ = new CCTexture2D();
		texture_.initWithImage(bm);
		bm.recycle();

		//Associate FBO with texture

		fbo_ = CCGL.ccglGenFramebuffers(1);
		/* Will delete this FBO in 'dealloc' */

		CCGL.ccglBindFramebuffer(GLES11Ext.GL_FRAMEBUFFER_OES, fbo_);

		// Attaches mipmap level 0 of the texture as colour attachment 0.
		CCGL.ccglFramebufferTexture2D(GLES11Ext.GL_FRAMEBUFFER_OES, GLES11Ext.GL_COLOR_ATTACHMENT0_OES, GLES10.GL_TEXTURE_2D, texture_.name(), 0);

		// check if it worked
		int status = CCGL.ccglCheckFramebufferStatus(GLES11Ext.GL_FRAMEBUFFER_OES);
		// Any incomplete status aborts init with an IllegalStateException.
		if (status != GLES11Ext.GL_FRAMEBUFFER_COMPLETE_OES) {
			throw new IllegalStateException("Render Texture: " + eFormat + " Could not attach texture to framebuffer");
		}
		texture_.setAliasTexParameters();

		// retained
		sprite_ = CCSprite.spriteWithTexture(texture_);

		texture_.release();

		// set the flipping y
		sprite_.setScaleY(-1.0f);
		addChild(sprite_);

		sprite_.setBlendFunc(new int[] {GLES10.GL_ONE,GLES10.GL_ONE_MINUS_SRC_ALPHA});

		/* restore */
		CCGL.ccglBindFramebuffer(GLES11Ext.GL_FRAMEBUFFER_OES, oldFBO_);
	}

	protected void restoreGLstate() {
		((Buffer) clearColor_).position(0);
		// Java evaluates arguments left to right, so the four reads return red, green, blue and
		// alpha in order.
		GLES10.glClearColor(clearColor_.get(), clearColor_.get(), clearColor_.get(), clearColor_.get());
	}

	public boolean saveBuffer( String name) {
		throw new UnsupportedOperationException("CCRenderTexture::saveBuffer() not implemented");
	}

	public boolean saveBuffer( String name, int format) {
		throw new UnsupportedOperationException("CCRenderTexture::saveBuffer() not implemented");
	}

	protected void saveGLstate() {
		// Allocated on the first save and reused afterwards.
		if (clearColor_ == null) {
			clearColor_ = FloatBuffer.allocate(4);
		}

		((Buffer) clearColor_).position(0);
		GLES11.glGetFloatv(GLES11.GL_COLOR_CLEAR_VALUE, clearColor_);
	}

	public void setSprite(CCSprite sprite) {
		// Only the reference changes; the new sprite is not added as a child, and the old one
		// stays.
		sprite_ = sprite;
	}

	public CCSprite sprite() {
		return sprite_;
	}
}
