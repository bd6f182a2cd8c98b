/*
 * Checks GLSurfaceView's render thread. Once the view has a surface, tasks queued with queueEvent
 * run on a thread named GLThread. The app launches only after window focus arrives, and queued
 * tasks stop running after the surface is destroyed. Latches with timeouts carry the signals
 * between threads, so a failure shows as a timed-out wait rather than a hang.
 */
package com.hg.android.cocos2d.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;

import com.hg.android.CoreGraphics.ResHandler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The view's render thread: it draws while there is a surface and focus, and runs queued tasks. */
@RunWith(RobolectricTestRunner.class)
public class GLSurfaceViewTest {

	private static class App implements IApplication {
		/**
		 * Counted down on the render thread when the app launches, so the test can wait for it.
		 */
		final CountDownLatch launched = new CountDownLatch(1);

		@Override
		public void applicationDidFinishLaunching() {
			launched.countDown();
		}

		@Override
		public void onContextLost(GL10 gl) {
		}

		@Override
		public void onAppResumed() {
		}

		@Override
		public void setLoaderVisibility(boolean visible) {
		}

		@Override
		public void userInteraction() {
		}
	}

	@Test
	public void rendersOnItsThreadWhileFocusedAndRunsQueuedTasksThere() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ResHandler.setup(context, context.getPackageName());
		GLSurfaceView view = new GLSurfaceView(context);
		App app = new App();
		view.setEventDelegate(new GLRenderer(app, new Rect(0, 0, 800, 480), view));
		view.setDelay(5);

		// The surface callbacks are called directly, as the holder would, giving the thread an
		// 800x480 surface.
		view.surfaceCreated(view.getHolder());
		view.surfaceChanged(view.getHolder(), 0, 800, 480);
		final CountDownLatch ran = new CountDownLatch(1);
		final AtomicReference<String> thread = new AtomicReference<String>();
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				thread.set(Thread.currentThread().getName());
				ran.countDown();
			}
		});
		// without window focus nothing is drawn, and the task runs all the same
		assertTrue(ran.await(5, TimeUnit.SECONDS));
		// The task ran on the view's own thread, not the test thread.
		assertEquals("GLThread", thread.get());
		// A short negative wait: no launch happens within 100 ms while focus is missing.
		assertFalse(app.launched.await(100, TimeUnit.MILLISECONDS));

		view.onWindowFocusChanged(true);
		// Focus alone lets the loop draw, and the first drawing pass launches the app.
		assertTrue(app.launched.await(5, TimeUnit.SECONDS));

		view.surfaceDestroyed(view.getHolder());
		final CountDownLatch later = new CountDownLatch(1);
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				later.countDown();
			}
		});
		// With the surface destroyed, the new task does not run within 100 ms.
		assertFalse(later.await(100, TimeUnit.MILLISECONDS));
	}
}
