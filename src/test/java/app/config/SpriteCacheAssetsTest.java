/*
 * Checks shipped data against the names the code asks for. Configuration.init reads the packaged
 * config and its features, and SpriteCache loads three sheet groups into the shared frame cache.
 * tearDown purges the sprite, texture and configuration caches so that later tests load afresh.
 */
package app.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.hg.android.Configuration;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTextureCache;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shipped data files: config.plist read by Configuration, sheets loaded by SpriteCache group. */
@RunWith(RobolectricTestRunner.class)
public class SpriteCacheAssetsTest {

	@After
	public void tearDown() {
		SpriteCache.purgeCache();
		CCTextureCache.purgeSharedTextureCache();
		Configuration.purge();
	}

	@Test
	public void configAndSheetsHoldWhatTheCodeLooksUp() {
		Context context = RuntimeEnvironment.getApplication();
		// ResHandler needs the context and package name before any resource is read.
		ResHandler.setup(context, context.getPackageName());
		// the program loads its sheets once the director exists, which sets the content scale
		CCDirector.sharedDirector();

		Configuration.init(context);
		assertNotNull(Configuration.getFeature("photo.sharing"));
		// One feature is present and one is absent; getFeature returns null for a name the file
		// lacks.
		assertNull(Configuration.getFeature("interstitials.ingame"));

		CCSpriteFrameCache frames = CCSpriteFrameCache.sharedSpriteFrameCache();
		SpriteCache cache = SpriteCache.getInstance();
		// Each requested group puts its sheets' frames into the shared CCSpriteFrameCache, where
		// they are then found by file name.
		cache.requestGroup(SpriteCache.GROUP_PAUSE_RES);
		cache.requestGroup(SpriteCache.GROUP_SHEEP_RES);
		cache.requestGroup(SpriteCache.GROUP_BG8);

		CCSpriteFrame panel = frames.spriteFrameByName("pause_panel.png");
		// The panel's width is checked exactly (delta 0) at the scale the director set.
		assertEquals(482, panel.rect().size.width, 0);
		assertNotNull(frames.spriteFrameByName("standing01.png"));
		assertNotNull(frames.spriteFrameByName("black_standing01.png"));
		assertNotNull(frames.spriteFrameByName("train_02.png"));
		// A frame from outside the three requested groups is not in the cache.
		assertNull(frames.spriteFrameByName("menu_main_sun.png"));
	}
}
