/*
 * A lazily created singleton that reads the GL driver's limits and extension list once and caches
 * them in fields for later getters. The first call to sharedConfiguration() runs init(). init()
 * records the OS SDK level, queries the maximum texture size and modelview stack depth, and
 * derives four extension flags through checkForGLExtension. It then logs these values and the
 * compile-time ccConfig switches. Because init() calls glGetString and glGetIntegerv, that first
 * call must happen while a GL context is current.
 */
package com.hg.android.cocos2d;

import android.opengl.GLES10;
import android.os.Build;

import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.support.OpenGLInternal;

import java.nio.IntBuffer;

public class CCConfiguration extends NSObject
{

	protected static CCConfiguration _sharedConfiguration = null;

	protected int OSVersion_;
	protected int maxTextureSize_;
	protected int maxModelviewStackDepth_;
	protected int maxSamplesAllowed_;
	protected static String glExtensions;

	// OpenGL Extensions
	protected boolean supportsPVRTC_;
	protected boolean supportsNPOT_;
	protected boolean supportsBGRA8888_;
	protected boolean supportsDiscardFramebuffer_;

	protected CCConfiguration() {
	}

	// returns a singleton instance of the CCConfiguration
	public static CCConfiguration sharedConfiguration()
	{
		// Only the first call builds and initializes the instance. Later calls return the cached
		// one without querying GL again.
		if (_sharedConfiguration == null)
		{
			_sharedConfiguration = new CCConfiguration();
			_sharedConfiguration.init();
		}
		return _sharedConfiguration;
	}


	public int OSVersion()
	{
		return OSVersion_;
	}


	/**
	 * Fetches the extension string anew on each call instead of reading the cached glExtensions
	 * field. It splits that string on single spaces and needs an exact name match, so searching
	 * for "GL_EXT_texture_format" does not match "GL_EXT_texture_format_BGRA8888".
	 */
	public boolean checkForGLExtension(String searchName)
	{
		// extensions are separated by ' '; compare whole names only
		String extentionsNameString = GLES10.glGetString(GLES10.GL_EXTENSIONS);

		String[] split = extentionsNameString.split(" ");

		for (int index = 0; index < split.length; index++) {
			String extension = split[index];
			if (extension.equals(searchName))
				return true;
		}

		return false;

	}

	@Override
	public void init()
	{
		super.init();

		// Detect OS version
		OSVersion_ = android.os.Build.VERSION.SDK_INT;

		CCMacros.CCLOG("cocos2d: OS version: " + OSVersion_ + " (" + android.os.Build.FINGERPRINT + ")");
		CCMacros.CCLOG("cocos2d: GL_VENDOR:   " + GLES10.glGetString(GLES10.GL_VENDOR));
		CCMacros.CCLOG("cocos2d: GL_RENDERER: " + GLES10.glGetString(GLES10.GL_RENDERER));
		CCMacros.CCLOG("cocos2d: GL_VERSION:  " + GLES10.glGetString(GLES10.GL_VERSION));

		glExtensions = GLES10.glGetString(GLES10.GL_EXTENSIONS);

		// A single one-int buffer is reused for every integer query.
		IntBuffer buffer = IntBuffer.allocate(1);

		// Resetting the position to 0 makes glGetIntegerv write at index 0. get() then reads that
		// slot and moves the position to 1, which is why the reset is repeated before the second
		// query.
		buffer.position(0);
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, buffer);
		maxTextureSize_ = buffer.get();

		buffer.position(0);
		GLES10.glGetIntegerv(GLES10.GL_MAX_MODELVIEW_STACK_DEPTH, buffer);
		maxModelviewStackDepth_ = buffer.get();

		// multisampling is not queried
		maxSamplesAllowed_ = 0;

		buffer.clear();

		// cache gl extensions
		supportsPVRTC_ = checkForGLExtension("GL_IMG_texture_compression_pvrtc");
		supportsNPOT_ = checkForGLExtension("GL_ARB_texture_non_power_of_two");
		// Either vendor's extension name is enough. The non-short-circuit | evaluates both checks.
		supportsBGRA8888_ = checkForGLExtension("GL_IMG_texture_format_BGRA8888") | checkForGLExtension("GL_EXT_texture_format_BGRA8888");
		supportsDiscardFramebuffer_ = checkForGLExtension("GL_EXT_discard_framebuffer");

		CCMacros.CCLOG("cocos2d: GL_MAX_TEXTURE_SIZE: " + maxTextureSize_);
		CCMacros.CCLOG("cocos2d: GL_MAX_MODELVIEW_STACK_DEPTH: " + maxModelviewStackDepth_);
		CCMacros.CCLOG("cocos2d: GL_MAX_SAMPLES: " + maxSamplesAllowed_);
		CCMacros.CCLOG("cocos2d: GL supports PVRTC: " + ((supportsPVRTC_) ? "YES" : "NO"));
		CCMacros.CCLOG("cocos2d: GL supports BGRA8888 textures: " + ((supportsBGRA8888_) ? "YES" : "NO"));
		CCMacros.CCLOG("cocos2d: GL supports NPOT textures: " + ((supportsNPOT_) ? "YES" : "NO"));
		CCMacros.CCLOG("cocos2d: GL supports discard_framebuffer: " + ((supportsDiscardFramebuffer_) ? "YES" : "NO"));

		CCMacros.CCLOG("cocos2d: compiled with NPOT support: " + ((ccConfig.CC_TEXTURE_NPOT_SUPPORT) ? "YES" : "NO"));
		CCMacros.CCLOG("cocos2d: compiled with VBO support in TextureAtlas :" + ((ccConfig.CC_USES_VBO) ? "YES" : "NO"));
		CCMacros.CCLOG("cocos2d: compiled with Affine Matrix transformation in CCNode :" + ((ccConfig.CC_NODE_TRANSFORM_USING_AFFINE_MATRIX) ? "YES" : "NO"));
		CCMacros.CCLOG("cocos2d: compiled with Profiling Support: " + ((!ccConfig.CC_ENABLE_PROFILERS) ? "NO" : "YES"));

		// Reports any GL error raised by the queries above.
		OpenGLInternal.CHECK_GL_ERROR();

	}


	public int maxModelviewStackDepth()
	{
		return maxModelviewStackDepth_;
	}


	public int maxTextureSize()
	{
		return maxTextureSize_;
	}


	public boolean supportsBGRA8888()
	{
		return supportsBGRA8888_;
	}


	public boolean supportsDiscardFramebuffer()
	{
		return supportsDiscardFramebuffer_;
	}


	public boolean supportsNPOT()
	{
		return supportsNPOT_;
	}


	public boolean supportsPVRTC()
	{
		return supportsPVRTC_;
	}

}
