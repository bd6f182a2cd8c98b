/*
 * Builds the running game for tests and drives it. The constructor launches MainGroup under
 * Robolectric, uses reflection to reach its private renderer and GL view, creates an 800 by 480
 * surface, runs past the splash, requests sprite sheet groups and starts slot 0. run pumps frames
 * by invoking the view's private drawFrame on wall-clock time. touch converts GL points to view
 * pixels and dispatches through the view, and tapAt, tap, drag, scroll and throwASheep are all
 * built on it. Because each touch runs 0.03 s of frames afterwards, gestures advance the game as
 * well. close tears down the activity and resumes the shared director for the next test.
 */
package app.shop;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.khronos.opengles.GL10;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.platforms.android.CCKeyDispatcher;
import com.hg.android.cocos2d.support.GLRenderer;
import com.hg.android.cocos2d.support.HostGL10;
import com.hg.cloudsandsheep.MainGroup;

import app.config.SpriteCache;
import app.game.Pasture;

/**
 * The game scene as the program builds it: MainGroup under Robolectric, its renderer driven with
 * the GL stand-in until the menu is up, the level sheets the loading scene requests, then
 * MainGroup.startGame, and the game replaces the menu.
 */
public class GameScene {

	/**
	 * The activity, exposed so tests can start other save slots.
	 */
	public final MainGroup group;
	private final ActivityController<MainGroup> controller;
	public final Pasture pasture;
	private final GLRenderer renderer;
	private final HostGL10 gl = new HostGL10();
	private final Object glView;
	/**
	 * The GL view's private frame method, which runs queued tasks and then the renderer.
	 */
	private final Method drawFrame;

	public GameScene() throws Exception {
		// every sound resource plays as a short clip (Robolectric's player knows no media by itself)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(100, 0));
		// the dispatchers outlive a test: start without the last test's delegates
		CCTouchDispatcher.destroy();
		CCKeyDispatcher.destroy();
		// setup takes the activity through create, start and resume.
		controller = Robolectric.buildActivity(MainGroup.class).setup();
		group = controller.get();
		Field field = MainGroup.class.getDeclaredField("glRenderer");
		field.setAccessible(true);
		renderer = (GLRenderer) field.get(group);
		Field view = MainGroup.class.getDeclaredField("glView");
		view.setAccessible(true);
		glView = view.get(group);
		drawFrame = glView.getClass().getDeclaredMethod("drawFrame", GL10.class);
		drawFrame.setAccessible(true);
		renderer.onSurfaceCreated(gl, null);
		// The same 800 by 480 size is the one that touch scales to.
		renderer.onSurfaceChanged(gl, 800, 480);
		// the splash hands over to the menu after a second
		run(1.2f);
		for (int sheets : new int[] {3, 5, 1, 6, 4, 13, 7, 8, 17})
			SpriteCache.getInstance().requestGroup(sheets);
		// startGame builds the pasture for slot 0, and the scene replacement below puts it on
		// screen.
		pasture = group.startGame(0);
		// as the loading scene hands over to the game
		CCDirector.sharedDirector().replaceScene(pasture);
		run(0.1f);
	}

	/** Draws frames (the GL view's queued tasks, then the renderer) for the given seconds of real time. */
	public void run(float seconds) throws Exception {
		// Wall-clock time: each frame is followed by a 20 ms sleep, so one second gives at most
		// about 50 frames, and a run of 0 still draws one frame.
		long end = System.currentTimeMillis() + (long) (seconds * 1000);
		do {
			drawFrame.invoke(glView, gl);
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	/** Touches a point of the screen (GL points, origin bottom left) through the GL view, and lets go. */
	public void tapAt(float x, float y) throws Exception {
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, x, y);
		touch(MotionEvent.ACTION_UP, t, x, y);
	}

	/** Touches the point of the node (in its own coordinates). */
	public void tap(CCNode node, float x, float y) throws Exception {
		CGPoint p = node.convertToWorldSpace(new CGPoint(x, y));
		tapAt(p.x, p.y);
	}

	/** Drags a finger from one screen point to another in ten steps. */
	public void drag(float x0, float y0, float x1, float y1) throws Exception {
		long t = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, t, x0, y0);
		// Step i moves i tenths of the way, so step 5 is at the midpoint.
		for (int i = 1; i <= 10; i++)
			touch(MotionEvent.ACTION_MOVE, t, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
		touch(MotionEvent.ACTION_UP, t, x1, y1);
	}

	/**
	 * Lifts a sheep on the screen, standing or walking, more than 60 points from signX, and throws it
	 * sideways, every 0.1 s for at most 4 s until done holds (a short hold may only drop it: the sheep
	 * is thrown again).
	 */
	public void throwASheep(float signX, java.util.function.BooleanSupplier done) throws Exception {
		// 40 tries of 0.1 s each, or 4 s at most, checking done before each try.
		for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
			run(0.1f);
			for (app.creature2.BattleUnit sheep : pasture.units) {
				CGPoint p = sheep.getRenderPosition();
				int state = (Integer) field(sheep, "state");
				// Only standing or walking sheep (state 1 or 2) that are at least 40 points inside
				// the view edges and more than 60 from signX qualify.
				if ((state == 1 || state == 2) && p.x > 40 && p.x < pasture.getViewSize().width - 40
						&& Math.abs(p.x - signX) > 60) {
					// The throw goes toward the middle: a sheep on the left half is thrown +120,
					// one on the right half -120.
					float side = p.x < pasture.getViewSize().width / 2 ? 120 : -120;
					drag(p.x, p.y + 20, p.x + side, p.y + 120);
					// At most one throw per try, after which done is checked again.
					break;
				}
			}
		}
	}

	/**
	 * Scrolls the pasture: a drag along the view's bottom that starts where no sheep or sign stands
	 * (a sign stands up at the middle of the view, and a drag that starts on it opens its board).
	 */
	public void scroll(float dx) throws Exception {
		float middle = pasture.getViewSize().width / 2, x = middle;
		// 30, 60 and 90 to the left and right of the middle in turn
		for (int i = 1; i < 7 && standsAt(x); i++) x = middle + (i % 2 == 0 ? 30 : -30) * ((i + 1) / 2);
		drag(x, 2, x + dx, 2);
	}

	private boolean standsAt(float x) {
		for (app.model.GameObject o : pasture.getNodes())
			if (o instanceof app.model.Movable && !Float.isInfinite(((app.model.Movable) o).distanceTo(x, 2))) return true;
		return false;
	}

	private void touch(int action, long downTime, float x, float y) throws Exception {
		CGSize size = CCDirector.sharedDirector().winSize();
		// GL points are scaled to 800 by 480 pixels, with y flipped so that the origin is at the
		// top.
		float px = x * 800 / size.width, py = (size.height - y) * 480 / size.height;
		// All events of one gesture share the same downTime.
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, px, py, 0);
		((View) glView).dispatchTouchEvent(event);
		event.recycle();
		// The frames after each event let the game handle it before the next one.
		run(0.03f);
	}

	/** A private field of the program's object, to see the state a job left. */
	public static Object field(Object owner, String name) throws Exception {
		// getDeclaredField sees only one class, so the search walks up through the superclasses.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			} catch (NoSuchFieldException e) {
				// declared higher up
			}
		}
		// Thrown when no class in the chain declares the field.
		throw new NoSuchFieldException(name);
	}

	/** Ends the activity as the system does: its onDestroy ends the director and drops the sheets. */
	public void close() {
		// Pause, stop and destroy are called in that order, the same order the system uses.
		controller.pause().stop().destroy();
		// the director outlives the activity in this process: the next test finds it unpaused, as a new process has it
		CCDirector.sharedDirector().resume();
	}
}
