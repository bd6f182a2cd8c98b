package com.hg.android.cocos2d;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.support.CCFileUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class CCTextureCache extends NSObject {

	private Hashtable<String, CCTexture2D> textures_;

	private static CCTextureCache sharedTextureCache;

	private CCTextureCache() {
	}

	/**
	 * purges the cache. It releases the retained instance.
	 */
	public static void purgeSharedTextureCache() {
		// This throws a NullPointerException if the cache was never created or has already been
		// purged.
		sharedTextureCache.release();
		sharedTextureCache = null;
	}

	/**
	 * Returns the shared instance of the cache
	 */
	public static CCTextureCache sharedTextureCache() {

		if (sharedTextureCache == null) {
			sharedTextureCache = new CCTextureCache();
			sharedTextureCache.init();
		};

		return sharedTextureCache;
	}

	/**
	 * Returns the Texture2D object of the file. If the file was already loaded and its texture is not dirty,
	 * the cached texture is returned; a dirty texture is loaded again.
	 * Returns null if the file can't be opened.
	 */
	public CCTexture2D addFile(final String file) {
		boolean exists = false;

		// Textures are cached under the given file name as passed, unlike addImage(String,
		// format), which strips the HD suffix first.
		CCTexture2D texture = this.textures_.get(file);

		// A dirty cached texture is reloaded into the same object, so references held elsewhere
		// stay valid and the cache entry is not replaced.
		if (texture != null) {
			if (texture.isDirty() == true)
				exists = true;
			else
				return texture;
		} else {
			texture = new CCTexture2D();
		}

		// The dirty flag is cleared before loading. If opening the file fails, a reloaded texture
		// stays clean and keeps its old state.
		texture.setIsDirty(false);

		Resources res = com.hg.android.CoreGraphics.ResHandler.getResources();
		
		String fullpath = CCFileUtils.fullPathFromRelativePath(file);

		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(res.getAssets().open(
					fullpath));
		} catch (IOException ioe) {
			CCMacros.CCLOGERROR("cocos2d: Couldn't add image:" + fullpath + "in CCTextureCache");
			// A dirty texture that fails to load is still left in the cache.
			return null;
		}
		texture.initWithImage(bitmap);

		if (exists == false)
			this.textures_.put(file, texture);

		// The Bitmap is recycled only after initWithImage has consumed it.
		bitmap.recycle();
		
		return texture;
	}

	/**
	 * adds the name and texture
	 */
	public CCTexture2D addImage(android.graphics.Bitmap bitmap, String key) {
		// An existing key wins, and the passed bitmap is then ignored.
		CCTexture2D texture = this.textures_.get(key);
		if (texture == null) {
			texture = new CCTexture2D();
			texture.initWithImage(bitmap);
			this.textures_.put(key, texture);
		}
		return  texture;
	}

	/**
	 * Returns the Texture2D object given an file image
	 * If the file image was not previously loaded, it will create a new CCTexture2D object and it will return it.
	 * Similar to addFile.
	 * @return Returns the Texture2D object of the image file
	 *
	 */
	public CCTexture2D addImage(String file) {
		
		return addImage(file,  CCTexture2D.defaultAlphaPixelFormat());
	}

	/**
	 * Purges the dictionary of loaded textures.
	 * The GL textures are deleted and the cache is cleared.
	 */
	public void removeAllTextures() {
		Set<String> strSet = new HashSet<String>(textures_.keySet());
		Iterator<String> keyEached = strSet.iterator();
		
		while(keyEached.hasNext()) {
			// Deletes the GL texture and removes its entry; the loop walks a copy of the keys,
			// so removing entries does not disturb it.
			removeTextureForKey(keyEached.next().toString());
		}
		
		textures_.clear();
	}

	/**
	 * Not supported; always throws UnsupportedOperationException.
	 */
	public void removeUnusedTextures() {
		throw new UnsupportedOperationException("CCTexture2D:removeUnusedTextures");
	}

	/**
	 * Deletes a texture from the cache given a texture
	 */
	public void removeTexture(CCTexture2D tex) {
		if (tex == null)
			return;

		Set<String> strSet = textures_.keySet();
		Iterator<String> keyEached = strSet.iterator();

		while(keyEached.hasNext()) {
			String key = keyEached.next();
			// Entries match by identity, and only the first matching key is removed.
			if (textures_.get(key) == tex) {
				CCDirector dic = CCDirector.sharedDirector();
				dic.openGLView().gl().glDeleteTextures(1, tex.name_, 0);
				// Removing through the map while iterating its key set is followed by break, so
				// the iterator is never advanced again.
				textures_.remove(key);
				break;
			}
		}
		
	}

	/**
	 * Deletes the GL texture stored under the given key name and removes its entry from the cache
	 */
	public void removeTextureForKey(String textureKeyName) {
		if (textureKeyName == null)
			return;

		CCTexture2D tex = textures_.get(textureKeyName);
		if (tex != null) {
			CCDirector dic = CCDirector.sharedDirector();
			dic.openGLView().gl().glDeleteTextures(1, tex.name_, 0);
			textures_.remove(textureKeyName);
		}
	}

	/**
	 * Returns the texture cached under the given key, or null
	 */
	public CCTexture2D textureForKey(String key) {
		return textures_.get(key);
	}

	/**
	 * Returns a Texture2D object given an file image
	 * If the file image was not previously loaded, it will create a new Texture2D  object and it will return it. It will use the format given in the second argument.
	 */
	public CCTexture2D addImage(String file, CCTexture2D.Texture2DPixelFormat format) {
		CCTexture2D texture = null;

		// The key has the HD suffix stripped, so the plain and HD file names share one cache
		// entry.
		String key = CCFileUtils.ccRemoveHDSuffixFromFile(file);

		texture = textures_.get(key);
		if (texture == null) {
			String lowerCase = key.toLowerCase();
			
			// PVR files take the unsupported branch, which throws.
			if ( lowerCase.endsWith(".pvr") || lowerCase.endsWith(".pvr.gz") || lowerCase.endsWith(".pvr.ccz") ) {
				texture = addPVRTCImage(key);
			} else {
				String fullpath = CCFileUtils.fullPathFromRelativePath(key);
				Bitmap bitmap = null;
				try {
					BitmapFactory.Options opt = new BitmapFactory.Options();
					// The pixel format chooses the Bitmap config used for decoding.
					opt.inPreferredConfig = format.toBitmapConfig();
					bitmap = BitmapFactory.decodeStream(ResHandler
							.getResources().getAssets().open(fullpath), null, opt);
				} catch (IOException ioe) {
					CCMacros.CCLOGERROR("cocos2d: Couldn't add image:" + fullpath + "in CCTextureCache", ioe);
					return null;
				}
				texture = new CCTexture2D();
				
				texture.initWithImage(bitmap);

				bitmap.recycle();
				
				textures_.put(key, texture);
			}
		}

		return texture;
	}

	/**
	 * PVR textures are not supported; always throws UnsupportedOperationException.
	 */
	public CCTexture2D addPVRTCImage(String file) {
		throw new UnsupportedOperationException("CCTexture2D:addPVRTCImage");
	}

	/**
	 * Reloads the textures
	 */
	public void reloadTextures() {
		// The global load settings are saved here and restored after the loop, because each reload
		// applies the texture's own settings.
		CCTexture2D.TexturePreMultiplied tpm = CCTexture2D.PreMultipliedAlpha();
		CCTexture2D.Texture2DPixelFormat tpf = CCTexture2D.defaultAlphaPixelFormat();

		Set<String> txs = this.textures_.keySet();
		Iterator<String> txIte = txs.iterator();

		while(txIte.hasNext()) {
			String key = txIte.next();
			
			CCTexture2D tex = textures_.get(key);
			
			if (tex != null) {
				// Marking the texture dirty makes addFile reload it rather than return the cached
				// object.
				tex.setIsDirty(true);
			}
			
			CCTexture2D.setLoadWithPreMultipliedAlpha(tex.preMulitpliedAlhpaValue());
			CCTexture2D.setDefaultAlphaPixelFormat(tex.pixelFormat());
			
			// Since addFile only replaces the object in place, no key is added during this key-set
			// iteration.
			sharedTextureCache().addFile(key);
		}
		
		CCTexture2D.setLoadWithPreMultipliedAlpha(tpm);
		CCTexture2D.setDefaultAlphaPixelFormat(tpf);
	}

	/**
	 * Asynchronous loading is not supported; always throws UnsupportedOperationException.
	 */
	public void addImageAsync(int callback, Object arg, String object) {
		throw new UnsupportedOperationException("CCTexture2D:addImage");
	}

	/**
	 * PVR textures are not supported; always throws UnsupportedOperationException.
	 */
	public CCTexture2D addPVRTCImage(String file, int bpp, boolean hasAlpha,
			int width) {
		throw new UnsupportedOperationException("CCTexture2D:addPVRTCImage");
	}

	@Override
	public String toString() {
			return "<" + this.getClass() + " = " + hashCode() + " | num of textures = " + textures_.size() + " | keys: " + textures_.keySet() + ">";
	}

	/**
	 * WARNING: Do not call this method manually. The method is called automatically when the object gets deleted.
	 */
	@Override
	public void dealloc() {
		
		removeAllTextures();

		// The static reference is cleared so the next sharedTextureCache() call builds a fresh
		// cache.
		sharedTextureCache = null;
		
		super.dealloc();
	}

	@Override
	public void init() {
		textures_ = new Hashtable<String, CCTexture2D>(10);
	}
	
}
