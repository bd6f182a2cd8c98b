/*
 * Test helper that brings up the real MainGroup activity under Robolectric and seeds its random
 * sources. It drives the GL renderer with a HostGL10 at 800 by 480, loads the needed sprite
 * groups, and starts the pasture of save slot 0 as the running scene. Tests then advance game time
 * only through run, which ticks the shared scheduler and drains the main looper frame by frame.
 * They finish with close. The touch and key dispatchers are destroyed first, so handlers left by
 * an earlier world do not carry over.
 */
package app.creature2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.config.SpriteCache;
import app.game.Pasture;

import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCScheduler;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.platforms.android.CCKeyDispatcher;
import com.hg.android.cocos2d.support.GLRenderer;
import com.hg.android.cocos2d.support.HostGL10;
import com.hg.cloudsandsheep.MainGroup;

import java.lang.reflect.Field;
import java.util.Random;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The game scene as the program builds it: MainGroup starts, startGame makes the pasture of a save
 * slot and the director runs it; time passes through the scheduler in steps of a frame.
 */
public final class GameWorld {

	/**
	 * Kept so that close can take the activity through pause, stop and destroy.
	 */
	private final ActivityController<MainGroup> controller;
	public final MainGroup group;
	public final Pasture pasture;
	/**
	 * The GL object handed to every renderer call.
	 */
	private final HostGL10 gl = new HostGL10();

	public GameWorld() {
		CCTouchDispatcher.destroy();
		CCKeyDispatcher.destroy();
		// the raw clips play as silent media of the default length
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		controller = Robolectric.buildActivity(MainGroup.class).setup();
		group = controller.get();
		try {
			// one world for every run
			Field random = MainGroup.class.getDeclaredField("random");
			random.setAccessible(true);
			random.set(group, new Random(7));
			// and the same draws from Math.random and the engine's generator
			Field math = Class.forName("java.lang.Math$RandomNumberGeneratorHolder").getDeclaredField("randomNumberGenerator");
			math.setAccessible(true);
			((Random) math.get(null)).setSeed(7);
			com.hg.android.CoreGraphics.CGGeometry.rand.setSeed(7);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		// The surface is created, then sized to 800 by 480, in the order a device surface reports
		// them.
		GLRenderer.sharedInstance().onSurfaceCreated(gl, null);
		GLRenderer.sharedInstance().onSurfaceChanged(gl, 800, 480);
		group.getStoreManager();
		// the sheets the loading scene asks for before the game
		for (int sheets : new int[] {3, 5, 1, 6, 4, 13, 7, 8, 17})
			SpriteCache.getInstance().requestGroup(sheets);
		pasture = group.startGame(0);
		CCDirector.sharedDirector().replaceScene(pasture);
		// the director swaps the scenes as it draws
		GLRenderer.sharedInstance().onDrawFrame(gl);
		// A first 0.1 s, that is 3 frames, before any test looks at the scene.
		run(0.1f);
	}

	/** A sky cloud of the given level at x/y, placed as a split places its parts. */
	public app.model.Critter skyCloud(float x, float y, int level) {
		app.model.Critter cloud = new app.model.Critter(pasture, new app.model.CloudAnimations());
		pasture.placeSheep(cloud, x, y, level, false);
		return cloud;
	}

	/** The rest of the herd leaves: these sheep are the only ones. */
	public void leaveAlone(BattleUnit... stay) {
		// Loops over a copy, so removing units from pasture.units does not disturb the iteration.
		for (BattleUnit other : new java.util.ArrayList<BattleUnit>(pasture.units))
			if (!java.util.Arrays.asList(stay).contains(other)) pasture.removeSheep(other, true);
	}

	/** Ends the activity as the system does; its onDestroy ends the director and the scene's actions. */
	public void close() {
		controller.pause().stop().destroy();
		// the director outlives the activity: the next one finds it running
		CCDirector.sharedDirector().resume();
	}

	/** Lets the given seconds of game time pass, 30 frames a second (no real-time frames in between). */
	public void run(float seconds) {
		// Gives about seconds × 30 ticks, with a partial frame counting as a whole: run(0.1f)
		// gives 3 ticks and run(0.05f) gives 2. A value of 0 or less gives none.
		for (int i = 0; i < seconds * 30; i++) {
			CCScheduler.sharedScheduler().tick(1f / 30f);
			// Idling after every tick runs whatever the game posted to the main thread during that
			// frame before the next one.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
