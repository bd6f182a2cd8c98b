/*
 * Builds the activity with Robolectric, takes its GL surface view and draws frames by calling the
 * view's private drawFrame with a HostGL10 after a real sleep, idling the main looper after each.
 * Touches and keys go in through the view's dispatch methods in screen pixels, converted from GL
 * points with SCALE and HEIGHT, and each is followed by a frame so the engine handles it. A test
 * starts a host with start, drives it with frame, frames, waitFor, tap, drag and key, and must
 * call close so the shared director is left ready for the next test.
 */
package app.loading;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.platforms.android.CCKeyDispatcher;
import com.hg.android.cocos2d.support.GLRenderer;
import com.hg.android.cocos2d.support.GLSurfaceView;
import com.hg.android.cocos2d.support.HostGL10;
import com.hg.cloudsandsheep.MainGroup;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts MainGroup as the program does and drives its GL view frame by frame: the frame's time
 * passes for real, taps and keys go in as the view's own events.
 */
final class SceneHost {
	/** 800x480 pixels show 533x320 points (canvas scale 1.5). */
	private static final float SCALE = 1.5f, HEIGHT = 320;

	/**
	 * controller drives the activity's lifecycle; group is the activity it built, and view is that
	 * activity's private glView.
	 */
	final ActivityController<MainGroup> controller;
	final MainGroup group;
	final GLSurfaceView view;
	private final GL10 gl = new HostGL10();
	/**
	 * GLSurfaceView's private drawFrame, opened by reflection so that frames are drawn on the
	 * test's own thread.
	 */
	private final Method drawFrame;

	private SceneHost(ActivityController<MainGroup> controller) throws Exception {
		this.controller = controller;
		group = controller.get();
		view = (GLSurfaceView) field(group, "glView");
		drawFrame = GLSurfaceView.class.getDeclaredMethod("drawFrame", GL10.class);
		drawFrame.setAccessible(true);
		GLRenderer renderer = GLRenderer.sharedInstance();
		// The shared renderer is told of a surface and its 800x480 size before any frame is drawn,
		// which SCALE and HEIGHT assume.
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 800, 480);
	}

	static SceneHost start() throws Exception {
		// the dispatchers outlive a test: start without the last test's delegates
		CCTouchDispatcher.destroy();
		CCKeyDispatcher.destroy();
		// the raw clips play as silent media of the default length
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		// setup takes the activity through create, start and resume; idling the main looper then
		// runs whatever those steps posted.
		ActivityController<MainGroup> c = Robolectric.buildActivity(MainGroup.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return new SceneHost(c);
	}

	/** Ends the activity as the system does; its onDestroy ends the director. */
	void close() {
		controller.pause().stop().destroy();
		// the director outlives the activity in this process: leave it unpaused for the next test
		CCDirector.sharedDirector().resume();
	}

	CCScene running() {
		return CCDirector.sharedDirector().runningScene();
	}

	void frame() throws Exception {
		// The 20 ms sleep lets real time pass between frames, so frames(1000) draws at most about
		// 50 frames.
		Thread.sleep(20);
		drawFrame.invoke(view, gl);
		shadowOf(Looper.getMainLooper()).idle();
	}

	void frames(long ms) throws Exception {
		// Draws frames until ms of wall time have gone by; a zero or negative ms draws none.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			frame();
		}
	}

	/** Draws frames until the running scene is one of the class, or 60 s have passed. */
	<T extends CCScene> T waitFor(Class<T> type) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!type.isInstance(running()) && System.currentTimeMillis() < end) {
			frame();
		}
		// On timeout an AssertionError names the scene that was running instead.
		if (!type.isInstance(running())) {
			throw new AssertionError("running " + running() + ", not a " + type.getSimpleName());
		}
		return type.cast(running());
	}

	/** Touches the centre of the node's part that is on the screen, and lets go. */
	void tap(CCNode node) throws Exception {
		CGPoint a = node.convertToWorldSpace(new CGPoint(0, 0));
		CGPoint b = node.convertToWorldSpace(new CGPoint(node.contentSize().width, node.contentSize().height));
		float w = CCDirector.sharedDirector().winSize().width, h = CCDirector.sharedDirector().winSize().height;
		// The node's corners are clipped to the window before the middle is taken; a node spanning
		// x from -40 to 60 is tapped at x 30, the middle of 0 to 60.
		float x0 = Math.max(0, Math.min(a.x, b.x)), x1 = Math.min(w, Math.max(a.x, b.x));
		float y0 = Math.max(0, Math.min(a.y, b.y)), y1 = Math.min(h, Math.max(a.y, b.y));
		tapAt((x0 + x1) / 2, (y0 + y1) / 2);
	}

	/** Touches a point (GL points, origin bottom left) and lets go. */
	void tapAt(float x, float y) throws Exception {
		// GL points have their origin at the bottom left and pixels at the top left, so y is
		// flipped against HEIGHT and both are then scaled; the point (100, 20) becomes the pixel
		// (150, 450).
		float px = x * SCALE, py = (HEIGHT - y) * SCALE;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px, py, 0));
		frame();
		// Up comes 50 ms after down in event time, and each is followed by its own frame so the
		// engine sees them apart.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, px, py, 0));
		frame();
	}

	/** Drags from one point to another (GL points). */
	void drag(float x0, float y0, float x1, float y1) throws Exception {
		long t = SystemClock.uptimeMillis();
		// Down, a single move straight to the end point and up, 30 ms apart in event time, each
		// followed by a frame; no points in between are sent.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0 * SCALE, (HEIGHT - y0) * SCALE, 0));
		frame();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x1 * SCALE, (HEIGHT - y1) * SCALE, 0));
		frame();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1 * SCALE, (HEIGHT - y1) * SCALE, 0));
		frame();
	}

	void back() throws Exception {
		key(KeyEvent.KEYCODE_BACK);
	}

	void key(int code) throws Exception {
		// Down and up are sent back to back, then one frame lets the key be handled.
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		frame();
	}

	/** A field of the object, by name, from its class or a superclass. */
	static Object field(Object o, String name) throws Exception {
		// Starts at the object's own class; getDeclaredField sees only the fields of that one
		// class, so each superclass is tried in turn.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// the superclass may hold it
			}
		}
		// No class in the chain up to Object declares the name.
		throw new NoSuchFieldException(name);
	}
}
