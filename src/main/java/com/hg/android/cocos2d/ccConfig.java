package com.hg.android.cocos2d;

public class ccConfig {
	
	//
	// cocos2d Debug
	//
	public static boolean CC_SPRITE_DEBUG_DRAW = false;
	public static boolean CC_SPRITEBATCHNODE_DEBUG_DRAW = false;
	public static boolean CC_LABELATLAS_DEBUG_DRAW = false;
	public static boolean CC_BITMAPFONTATLAS_DEBUG_DRAW = false;

	//
	// cocos2d supported features
	//

	public static boolean CC_FONT_LABEL_SUPPORT = true;
	
	// Interval in seconds between fetching new value for 
	// the display debug fps string
	public static float CC_DIRECTOR_FPS_INTERVAL = 0.1f;

	/**
	 * Flags are plain static fields read at use time; changing them at runtime affects later
	 * checks only.
	 */
	public static boolean CC_DIRECTOR_FAST_FPS = true;
	
	// Support for Non Power Of Two (NPOT) textures
	public static boolean CC_TEXTURE_NPOT_SUPPORT = false;
	
	/**
	 * When enabled, files are looked up with CC_RETINA_DISPLAY_FILENAME_SUFFIX appended.
	 */
	public static boolean CC_RETINA_DISPLAY_SUPPORT = true;
	
	// The filename suffix for retina display files.
	public static String CC_RETINA_DISPLAY_FILENAME_SUFFIX = "-hd";
	
	// Handle 0.8 compatibility
	public static boolean CC_COMPATIBILITY_WITH_0_8 = false;
	
	public static boolean CC_USES_VBO = false;
	
	//
	// Profiling
	//

	public static boolean CC_ENABLE_PROFILERS = false;
	
	//
	// Director
	//
	public static boolean CC_DIRECTOR_DISPATCH_FAST_EVENTS = false;

	//
	// Subpixel rendering
	//
	public static boolean CC_COCOSNODE_RENDER_SUBPIXEL = true;

	public static boolean CC_SPRITEBATCHNODE_RENDER_SUBPIXEL = true;

	//
	// Blending
	//
	public static boolean CC_OPTIMIZE_BLEND_FUNC_FOR_PREMULTIPLIED_ALPHA = true;

	//
	// Fixes
	//
	public static boolean CC_FIX_ARTIFACTS_BY_STRECHING_TEXEL = true;
	
	
	//
	// Transforms
	//
	public static boolean CC_NODE_TRANSFORM_USING_AFFINE_MATRIX = true;
	
	//
	// Texture Atlas
	//

	// Selects whether CCTextureAtlas draws using GL_TRIANGLE_STRIP or GL_TRIANGLES
	public static boolean CC_TEXTURE_ATLAS_USE_TRIANGLE_STRIP = false;
	
	  /**
	   * Defaults to false, leaving the low-density scaling handling enabled.
	   */
	  public static boolean CC_DROID_DISABLE_LDPI_SCALING_FIX = false;
}
