package com.hg.android.cocos2d.platforms.android;

import android.graphics.Typeface;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSObject;

import java.util.HashMap;

/**
 * Lazily created singleton mapping asset paths to loaded typefaces; not synchronized, so callers
 * share it from one thread.
 */
public class CCFontCache extends NSObject {

	private CCFontCache() { }
	
	HashMap<String, Typeface> fonts_;
	
	//
	// Shared Font Cache
	//
	
	private static CCFontCache sharedFontCache_;
	
	/**
	 * Purges the cache. It releases the retained instance.
	 */
	public static void purgeSharedSpriteFrameCache() {
		// After purging, the next sharedFontCache() call builds a fresh, empty cache.
		if (sharedFontCache_ != null) {
			sharedFontCache_.release();
			sharedFontCache_ = null;
		}
	}
	
	@Override
	public void init() {
		fonts_ = new HashMap<String, Typeface>();
	}

	/** returns The shared instance of the font cache */
	public static CCFontCache sharedFontCache() {
	    if (sharedFontCache_ == null) {
	    	sharedFontCache_ = new CCFontCache();
	    	sharedFontCache_.init();	// retained by sharedFontCache_
	    }
	    
	    return sharedFontCache_;
	}
	
	/**
	 * Loads a font from the assets and caches it. Falls back to the default typeface
	 * if the font can't be loaded.
	 * 
	 * @param fntFile Is the asset path of the font file.
	 * @return The cached font.
	 */
	public Typeface addFont(String fntFile) {
		// A cache hit is stored again under the same key; a failed load caches Typeface.DEFAULT,
		// so the asset is not retried on later calls.
		Typeface font = fonts_.get(fntFile);
		if (font == null) {
			font = null;
			try {
				font = Typeface.createFromAsset(ResHandler.getContext().getAssets(), fntFile);
			} catch(Exception e) {
				
			}
			if (font == null) {
				font = Typeface.DEFAULT;
			}
		}
		
		fonts_.put(fntFile, font);
		return font;
	}
	
	/**
	 * Overwrites any typeface already cached under the same path without loading anything.
	 */
	public Typeface addFontWithTypeFace(String fntFile,Typeface typeF) {
		
		fonts_.put(fntFile, typeF);
		return typeF;
	}
	
}
