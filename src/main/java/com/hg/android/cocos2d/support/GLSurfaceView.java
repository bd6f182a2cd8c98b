/*
 * Surface callbacks and focus changes set flags under lock, and updateThread starts or stops the
 * render thread from them. The thread waits until it may draw, makes its EGL context lazily,
 * reports pending size changes, runs drawFrame, swaps and sleeps out the rest of the frame period.
 * Queued tasks have their own lock, always taken after lock and never before it. When no EGL
 * display exists, the renderer gets a HostGL10 and swaps always succeed.
 */
package com.hg.android.cocos2d.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * The engine's GL view. Its render thread calls the Renderer once every getDelay() ms: first the
 * tasks given to queueEvent, then onDrawFrame. The thread lives while the view has a surface, and
 * draws only while the window has focus; tasks queued while it does not draw, or before it ends,
 * run at once. Touches and keys go to the event delegate. When the GL context is lost (or went
 * with the surface), the renderer hears onSurfaceLost before it gets the new context through
 * onSurfaceCreated.
 */
public class GLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	/** What the render thread calls; onSurfaceLost comes before the context is made again. */
	public interface Renderer {
		void onSurfaceCreated(GL10 gl, EGLConfig config);

		void onSurfaceChanged(GL10 gl, int width, int height);

		void onDrawFrame(GL10 gl);

		void onSurfaceLost();
	}

	/**
	 * Read by the render thread; it must be set before surfaceCreated, since only the surface
	 * callbacks start the thread.
	 */
	private GLRenderer renderer;
	/**
	 * 16 ms gives at most 1000 / 16 = 62.5 frames per second.
	 */
	private int delay = 16;
	private final ArrayList<Runnable> eventQueue = new ArrayList<Runnable>();

	/**
	 * Guards hasSurface, hasFocus, width, height, sizeChanged and thread; a waiting render thread
	 * is woken by notifyAll after focus, size and stop changes.
	 */
	private final Object lock = new Object();
	private RenderThread thread;
	private boolean hasSurface;
	private boolean hasFocus;
	private int width, height;
	private boolean sizeChanged;
	/** A context was made before, so the next one replaces a lost context. */
	private boolean hadContext;

	public GLSurfaceView(Context context) {
		this(context, null);
	}

	public GLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/** The renderer draws the frames and gets the touches and keys of this view. */
	public void setEventDelegate(GLRenderer renderer) {
		this.renderer = renderer;
		setTouchDelegate(renderer);
		setOnKeyListener(renderer);
	}

	/** The frame period in ms. */
	public void setDelay(int delay) {
		this.delay = delay;
	}

	public int getDelay() {
		return delay;
	}

	/** Runs the task on the render thread, before the next frame is drawn. */
	public void queueEvent(Runnable r) {
		// The queue lock is released before lock is taken, which keeps the lock-then-eventQueue
		// order that queued() uses.
		synchronized (eventQueue) {
			eventQueue.add(r);
		}
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		synchronized (lock) {
			hasSurface = true;
		}
		updateThread();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Only records the size; a waiting thread wakes and starts drawing once both sides are
		// above 0.
		synchronized (lock) {
			width = w;
			height = h;
			sizeChanged = true;
			lock.notifyAll();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		synchronized (lock) {
			hasSurface = false;
		}
		updateThread();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		synchronized (lock) {
			hasFocus = hasWindowFocus;
			lock.notifyAll();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		synchronized (lock) {
			hasSurface = false;
		}
		updateThread();
		super.onDetachedFromWindow();
	}

	/** Starts the render thread when there is a surface, else stops it. */
	private void updateThread() {
		RenderThread stopped = null;
		synchronized (lock) {
			boolean run = hasSurface && renderer != null;
			if (run && thread == null) {
				thread = new RenderThread();
				thread.start();
			} else if (!run && thread != null) {
				stopped = thread;
				// Set under lock and followed by notifyAll, so a thread waiting to draw, or
				// sleeping out a frame, leaves its loop.
				stopped.done = true;
				thread = null;
				lock.notifyAll();
			}
		}
		// Joined outside lock, since the stopping thread must take lock again to leave its wait; a
		// call from the render thread itself skips the join.
		if (stopped != null && stopped != Thread.currentThread()) {
			try {
				stopped.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/** One frame step: the queued tasks in their order, then the renderer draws. */
	void drawFrame(GL10 gl) {
		runQueue();
		renderer.onDrawFrame(gl);
	}

	/** Runs the queued tasks in their order. */
	private void runQueue() {
		// Each task runs with the queue unlocked, so it may queue more tasks, which this same pass
		// then runs.
		while (true) {
			Runnable r;
			synchronized (eventQueue) {
				if (eventQueue.isEmpty())
					break;
				r = eventQueue.remove(0);
			}
			r.run();
		}
	}

	private boolean queued() {
		synchronized (eventQueue) {
			return !eventQueue.isEmpty();
		}
	}

	private class RenderThread extends Thread {
		volatile boolean done;
		private final Egl egl = new Egl();

		RenderThread() {
			super("GLThread");
		}

		@Override
		public void run() {
			try {
				GL10 gl = null;
				while (!done) {
					long start = System.currentTimeMillis();
					int w = 0, h = 0;
					boolean changed, draw;
					synchronized (lock) {
						// as on a device, nothing is drawn before the surface has its size
						while (!(draw = hasFocus && width > 0 && height > 0) && !done && !queued())
							lock.wait();
						if (done)
							break;
					}
					// Not drawing but tasks are waiting: they run here, possibly before any
					// context has been made.
					if (!draw) {
						runQueue();
						continue;
					}
					if (gl == null)
						gl = startContext();
					// Read and cleared under lock, so a size change that arrives during the frame
					// is reported on the next one.
					synchronized (lock) {
						changed = sizeChanged;
						sizeChanged = false;
						w = width;
						h = height;
					}
					if (changed)
						renderer.onSurfaceChanged(gl, w, h);

					drawFrame(gl);

					if (!egl.swap()) {
						// the context is gone: make a new one and tell the renderer first
						egl.finish();
						gl = startContext();
						continue;
					}

					// Example: with delay 16, a 10 ms frame waits 6 ms; a 20 ms frame gives -4,
					// and the next frame starts at once.
					long wait = delay - (System.currentTimeMillis() - start);
					if (wait > 0) {
						synchronized (lock) {
							long end = start + delay;
							while (!done && wait > 0) {
								// A notifyAll from queueEvent or surfaceChanged ends this wait
								// early, but the loop waits again until end, so only done cuts the
								// frame short.
								lock.wait(wait);
								wait = end - System.currentTimeMillis();
							}
						}
					}
				}
				runQueue();
			} catch (InterruptedException e) {
				// stop
			} finally {
				// Runs on every exit, including an exception from the renderer or EGL; finish
				// returns early when nothing is held.
				egl.finish();
			}
		}

		/** Makes the context (the host's stand-in when there is no GPU) and tells the renderer. */
		private GL10 startContext() {
			GL10 gl = egl.start(getHolder());
			if (gl == null)
				gl = new HostGL10();
			// The renderer hears of a loss only from the second context on; the first context is a
			// plain start.
			if (hadContext)
				renderer.onSurfaceLost();
			hadContext = true;
			synchronized (lock) {
				// Every new context forces onSurfaceChanged, so the renderer also gets the size
				// for the new context.
				sizeChanged = true;
			}
			renderer.onSurfaceCreated(gl, egl.config);
			return gl;
		}
	}

	/** The EGL display, context and window surface of the render thread. */
	private static class Egl {
		EGL10 egl;
		EGLDisplay display;
		EGLConfig config;
		EGLContext context;
		EGLSurface surface;

		/** Returns the context's GL, or null when the host has no EGL (library or display). */
		GL10 start(SurfaceHolder holder) {
			try {
				egl = (EGL10) EGLContext.getEGL();
				// LinkageError covers a host without the EGL classes or native library; both
				// failure paths leave display null, which makes swap and finish no-ops.
				display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			} catch (LinkageError noEglLibrary) {
				display = null;
				return null;
			}
			if (display == EGL10.EGL_NO_DISPLAY || !egl.eglInitialize(display, new int[2])) {
				display = null;
				return null;
			}
			EGLConfig[] configs = new EGLConfig[1];
			int[] count = new int[1];
			// Asks for a depth buffer of at least 16 bits and takes the first config EGL returns.
			int[] attributes = { EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE };
			if (!egl.eglChooseConfig(display, attributes, configs, 1, count) || count[0] == 0)
				throw new IllegalStateException("no EGL config");
			config = configs[0];
			context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
			surface = egl.eglCreateWindowSurface(display, config, holder, null);
			if (context == EGL10.EGL_NO_CONTEXT || surface == EGL10.EGL_NO_SURFACE
					|| !egl.eglMakeCurrent(display, surface, surface, context))
				throw new IllegalStateException("EGL error 0x" + Integer.toHexString(egl.eglGetError()));
			return (GL10) context.getGL();
		}

		/** Shows the frame; false when the context was lost. */
		boolean swap() {
			if (display == null)
				return true;
			// A failed swap gives false only when the error is EGL_CONTEXT_LOST; any other error
			// still gives true.
			return egl.eglSwapBuffers(display, surface) || egl.eglGetError() != EGL11.EGL_CONTEXT_LOST;
		}

		void finish() {
			if (display == null)
				return;
			// Unbinds before destroying, then terminates and nulls the fields, so a second call
			// does nothing.
			egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			if (surface != null)
				egl.eglDestroySurface(display, surface);
			if (context != null)
				egl.eglDestroyContext(display, context);
			egl.eglTerminate(display);
			display = null;
			surface = null;
			context = null;
		}
	}
}
