/*
 * Loads and unloads named sprite sheets in groups and tracks a state for each group in a
 * singleton. requestGroup loads a group that is not loaded, or marks a loaded one as in use.
 * releaseGroup marks an in-use group as loaded and ready and keeps its textures. unloadUnused then
 * frees ready groups, but unloadGroup frees only the background groups and leaves the others as
 * they are. purgeCache clears the shared sprite frame cache and drops the singleton, so the next
 * getInstance starts with every group not loaded.
 */
package app.config;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.CCTextureCache;
import com.hg.android.cocos2d.support.CCFileUtils;

import java.util.Iterator;
import java.util.Set;

/**
 * This class is a sprite cache.
 */
public class SpriteCache {
	/**
	 * Size of the states array. It must stay one more than the highest group id, 20, or
	 * requestGroup and releaseGroup index past its end.
	 */
	private static final int MAX_GROUP = 21;
	
	public static final int GROUP_MENU_RES = 0;
	public static final int GROUP_HUD_RES = 1;
	public static final int GROUP_OBJECTS_RES = 2;
	public static final int GROUP_SHEEP_RES = 3;
	public static final int GROUP_CLOUDS_RES = 4;
	public static final int GROUP_SIGN_RES = 5;
	public static final int GROUP_CHALLENGES_RES = 6;
	public static final int GROUP_CONTENT_RES = 7;
	public static final int GROUP_FX_RES = 8;
	public static final int GROUP_PAUSE_RES = 9;
	
	public static final int GROUP_BG1 = 10;
	public static final int GROUP_BG3 = 11;
	public static final int GROUP_BG4 = 12;
	public static final int GROUP_LOADING_RES = 13;
	public static final int GROUP_BG5 = 14;
	public static final int GROUP_BG6 = 15;
	public static final int GROUP_FACEBOOK_RES = 16;
	public static final int GROUP_UPDATE_RES = 17;
	public static final int GROUP_BG7 = 18;
	public static final int GROUP_BG8 = 19;
	public static final int GROUP_BG9 = 20;
	
	/**
	 * A group moves from NOT_LOADED to LOADED_AND_IN_USE when requested, to LOADED_AND_READY when
	 * released, and back to IN_USE on a new request without being reloaded.
	 */
	private static final int STATUS_NOT_LOADED = 0;
	private static final int STATUS_READY_TO_LOAD = 1;
	private static final int STATUS_LOADED_AND_READY = 2;
	private static final int STATUS_LOADED_AND_IN_USE = 3;
	
	private int states[] = new int[MAX_GROUP];

	private static SpriteCache instance;

	private SpriteCache() {
		int i;
		for (i = 0; i < states.length; i++) {
			states[i] = STATUS_NOT_LOADED;
		}
	}
	
	private void loadGroup(int group) {
		switch(group) {
			case GROUP_MENU_RES:
				loadSheet("menu1", true);
				break;
			case GROUP_HUD_RES:
				loadSheet("hud1", true);
				break;
			case GROUP_OBJECTS_RES:
				loadSheet("objects1", true);
				break;
			case GROUP_SHEEP_RES:
				// The sheep and challenge sheets and the first clouds sheet load with highColor
				// false, so their textures use the 16-bit RGBA4444 format.
				loadSheet("sheep1", false);
				loadSheet("sheep2", false);
				break;
			case GROUP_CLOUDS_RES:
				loadSheet("clouds1", false);
				loadSheet("clouds2", true);
				break;
			case GROUP_SIGN_RES:
				loadSheet("sign1", true);
				break;
			case GROUP_CHALLENGES_RES:
				loadSheet("challenge1", false);
				break;
			case GROUP_CONTENT_RES:
				loadSheet("content1", true);
				break;
			case GROUP_FX_RES:
				loadSheet("fx1", true);
				break;
			case GROUP_PAUSE_RES:
				loadSheet("pause1", true);
				break;
			case GROUP_BG1:
				loadSheet("bg1", true);
				break;
			case GROUP_BG3:
				loadSheet("bg3", true);
				break;
			case GROUP_BG4:
				loadSheet("bg4", true);
				break;
			case GROUP_LOADING_RES:
				loadSheet("loading", false);
				break;
			case GROUP_BG5:
				loadSheet("bg5", true);
				break;
			case GROUP_BG6:
				loadSheet("bg6", true);
				break;
			case GROUP_FACEBOOK_RES:
				loadSheet("facebook", true);
				break;
			case GROUP_UPDATE_RES:
				loadSheet("update1", true);
				break;
			case GROUP_BG7:
				loadSheet("bg7", true);
				break;
			case GROUP_BG8:
				loadSheet("bg8a", true);
				loadSheet("bg8b", true);
				break;
			case GROUP_BG9:
				loadSheet("bg9a", true);
				loadSheet("bg9b", true);
				break;
			default:
				return;
		}
		// Reached only after a listed group's sheets load, because the default branch returns
		// before this line and keeps the state.
		states[group] = STATUS_LOADED_AND_IN_USE;
	}
	
	/**
	 * Frees only background groups. For any other group it returns without touching the state, so
	 * a released menu or HUD group stays LOADED_AND_READY through every unloadUnused.
	 */
	private void unloadGroup(int group) {
		String dictionaryKey = null;
		switch(group) {
		case GROUP_BG1:
			dictionaryKey = "bg1";
			break;
		case GROUP_BG3:
			dictionaryKey = "bg3";
			break;
		case GROUP_BG4:
			dictionaryKey = "bg4";
			break;
		case GROUP_BG5:
			dictionaryKey = "bg5";
			break;
		case GROUP_BG6:
			dictionaryKey = "bg6";
			break;
		case GROUP_BG7:
			dictionaryKey = "bg7";
			break;
		// Two-sheet groups unload their first sheet here and leave the second to the shared call
		// below.
		case GROUP_BG8:
			unloadSheet("bg8a");
			dictionaryKey = "bg8b";
			break;
		case GROUP_BG9:
			unloadSheet("bg9a");
			dictionaryKey = "bg9b";
			break;
		default:
			return;
		}

		unloadSheet(dictionaryKey);
		states[group] = STATUS_NOT_LOADED;
	}
	
	public static SpriteCache getInstance() {
		if (instance == null) {
			instance = new SpriteCache();
		}
		return instance;
	}
	
	private void loadSheet(String dictionaryKey, boolean highColor) {
		if(!highColor) {
			// The default pixel format applies to textures created while it is set, so it must be
			// switched before addImage and restored to RGBA8888 afterwards.
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA4444);
		}
		// Dropping any cached texture under this key first makes addImage create it again, with
		// the format chosen above.
		CCTextureCache.sharedTextureCache().removeTextureForKey(dictionaryKey + ".png");
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile(dictionaryKey + ".plist", CCTextureCache.sharedTextureCache().addImage(dictionaryKey + ".png"));
		if(!highColor) {
			CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888);
		}
	}
	
	private void unloadSheet(String dictionaryKey) {
		// Manually remove the frames that reference the image
		String dictionaryPath = CCFileUtils.fullPathFromRelativePath(dictionaryKey + ".plist");
		NSDictionary dict = NSDictionary.dictionaryWithAsset(ResHandler.getContext(), dictionaryPath);
		NSDictionary frames = (NSDictionary)dict.objectForKey("frames");
		Set<String> keys = frames.getKeys();
		Iterator<String> iter = keys.iterator();
		while(iter.hasNext()) {
			CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrameByName(iter.next());
		}
		// Then remove the texture itself
		CCTexture2D texture = CCTextureCache.sharedTextureCache().textureForKey(dictionaryKey + ".png"); 
		CCTextureCache.sharedTextureCache().removeTexture(texture);

	}
	
	public static void purgeCache() {
		CCSpriteFrameCache.purgeSharedSpriteFrameCache();
		// Only the frame cache is purged here. Dropping the instance resets every group to not
		// loaded at the next getInstance.
		instance = null;
	}
	
	/**
	 * Requests the loading of a sprite group.
	 * @param group
	 */
	public void requestGroup(int group) {
		// group must lie between 0 and 20, or the array access throws. A group already in use is
		// left unchanged, so repeated requests are not counted.
		switch(states[group]) {
		case STATUS_NOT_LOADED:
			loadGroup(group);
			break;
		case STATUS_LOADED_AND_READY:
			states[group] = STATUS_LOADED_AND_IN_USE;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Releases a group. Note that this does not always mean
	 * that it will be unloaded, it may simply be released back to a cache in memory.
	 * @param group
	 */
	public void releaseGroup(int group) {
		// Releasing only changes the state; the textures stay in memory until unloadUnused.
		// Releasing a group that is already ready does nothing.
		switch(states[group]) {
		case STATUS_LOADED_AND_IN_USE:
			states[group] = STATUS_LOADED_AND_READY;
			break;
		case STATUS_READY_TO_LOAD:
			states[group] = STATUS_NOT_LOADED;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Unloads all groups that are loaded but not in use.
	 */
	public void unloadUnused() {
		int i;
		for(i = 0; i < states.length; i++) {
			// Groups that unloadGroup has no case for stay in the ready state after this call.
			if(states[i] == STATUS_LOADED_AND_READY) {
				unloadGroup(i);
			}
		}
	}
}
