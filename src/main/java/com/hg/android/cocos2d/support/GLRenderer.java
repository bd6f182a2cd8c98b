/*
 * Connects a GLSurfaceView's render, surface, touch and key callbacks to the cocos2d director, the
 * texture cache and the application callbacks. onSurfaceCreated marks a fresh surface, or restores
 * GL state after onSurfaceLost, and the next onSurfaceChanged works out the pixel-to-point scale
 * and launches the application once. Later size changes reshape the director's projection, but
 * only while registerTimer has set directorRegistered. Until then, frames are only cleared. The
 * constructor publishes the newest instance through sharedInstance.
 */
package com.hg.android.cocos2d.support;

import android.graphics.Rect;
import android.opengl.GLES10;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCTextureCache;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.ccConfig;
import com.hg.android.cocos2d.platforms.android.CCKeyDispatcher;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLRenderer extends TouchDelegate implements GLSurfaceView.Renderer, View.OnKeyListener {
	
	//======================================================================
	// CLASS FIELDS
	// =====================================================================

	private static GLRenderer sharedInstance_;
	
	//======================================================================
	// INSTANCE FIELDS
	// =====================================================================

	private boolean gameStarted = false;
	/**
	 * Set by onSurfaceCreated and cleared by the next onSurfaceChanged, so launching or resuming
	 * happens on the first resize after creation.
	 */
	private boolean created;
	/**
	 * Set by onSurfaceLost so that the next onSurfaceCreated rebuilds GL state and textures.
	 */
	private boolean recoverSurface;
	/**
	 * Toggled by registerTimer and removeTimer, and gates both drawing and projection reshapes.
	 */
	private boolean directorRegistered;
	/**
	 * Pixels per point, recomputed by setScale whenever the content scale changes.
	 */
	private float canvasScale;
	private boolean manualScaleEnable;
	/**
	 * Scale chosen on the first onSurfaceChanged, and used to convert pixels to points on every
	 * later resize.
	 */
	public  float defaultScale;
	public  float contentScaleFactor;
	
	// OpenGL State
	private GL10 gl;
	private GLSurfaceView glView;
	/**
	 * Frame interval in milliseconds, as passed to the view.
	 */
	public int delay;
	
	// Render size
	private CGGeometry.CGSize sizeInPoints = new CGGeometry.CGSize();
	private CGGeometry.CGSize sizeInPixels = new CGGeometry.CGSize();
	
	private boolean inTouchMode;
	
	//======================================================================
	// INSTANCE DELEGATES
	// =====================================================================
	
	public IApplication app;
	
	private CCTouchDispatcher touchDelegate;
	private CCKeyDispatcher keyDelegate;
	
   public GLRenderer(IApplication app, Rect clampedView, GLSurfaceView v) {
        super(clampedView, v);
        
        this.app = app;
        glView = v;
        directorRegistered = false;       
        // The last instance built replaces any earlier shared one.
        sharedInstance_ = this;
        manualScaleEnable = false;
        contentScaleFactor = 1;
        
        setIsInTouchMode(true);
    }

   public static GLRenderer sharedInstance () {
	  return sharedInstance_; 
   }
   
   public float canvasScale() {
	  return canvasScale;
   }
   
   public GL10 gl() {
	   return gl;
   }
   
   public boolean isInTouchMode() {
	   return inTouchMode;
   }
   
	@Override
	public void onDrawFrame(GL10 ignore) {		
		// Without a registered director nothing is drawn and the buffers are only cleared.
		if (directorRegistered) {
			CCDirector.sharedDirector().drawScene();
		} else {
			GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT | GLES10.GL_DEPTH_BUFFER_BIT);
		}
		
	}

	@Override
	public boolean onKey(View ignore, int keyCode, KeyEvent event) {
		
		if (keyDelegate == null)
			return false;
		
		keyDelegate.keyPress(event);
		
		// Returns false even after dispatching, so the view still handles the key.
		return false;
	}
	
	/** Called when the surface changed size. */
	@Override
	public void onSurfaceChanged(GL10 g, int width, int height) {
		
		if (!gameStarted) {
			final DisplayMetrics metrics = ResHandler.getResources().getDisplayMetrics();
			// For example, at 800x480 with density 1.5, sl is about 1.667 and ss is 1.5. Because
			// ss matches the density, the scale is 1.5 and the size in points becomes about
			// 533x320.
			final float sl = Math.max(width, height) / 480.0f, ss = Math.min(width, height) / 320.0f;
			
			if (ccConfig.CC_DROID_DISABLE_LDPI_SCALING_FIX) {
				defaultScale = canvasScale = Math.min(sl, ss);
			} else {
				if (Math.abs(sl - metrics.density) < Math.abs(ss - metrics.density)) {
					defaultScale = canvasScale = sl;
				} else {
					defaultScale = canvasScale = ss;
				}
			}
		}
		
		sizeInPixels.width = width;
		sizeInPixels.height = height;		
		sizeInPoints.width = width / defaultScale;
		sizeInPoints.height = height / defaultScale;
		
		gl = g;
		
		// Skips the projection reshape on this pass, so the app is launched or resumed before the
		// director reshapes.
		if (created) {
			if (! gameStarted) {
				app.applicationDidFinishLaunching();
				gameStarted = true;
			}
			
			created = false;
		} else if (directorRegistered) {
			CCDirector.sharedDirector().reshapeProjection(sizeInPixels, sizeInPoints);
		}
	}

	/** Called when the surface is created. */
	@Override
	public void onSurfaceCreated(GL10 g, EGLConfig config) {
				
		// The GL context was lost, so defaults, the projection and every texture must be restored
		// before resuming.
		if (recoverSurface) {
			CCDirector.sharedDirector().setGLDefaultValues();
			CCDirector.sharedDirector().setProjection(CCDirector.sharedDirector().projection());
			
			app.onContextLost(g);
			CCTextureCache.sharedTextureCache().reloadTextures();
			
			app.onAppResumed();
			app.setLoaderVisibility(false);
			recoverSurface = false;
		} else {			
			// a started game is resumed when its surface is created again
			if (gameStarted)
				app.onAppResumed();
			
			// The next onSurfaceChanged launches the application if it has not started yet.
			created = true;
			
			// raise our rendering thread priority
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
		}
	}
	
	@Override
	public void onSurfaceLost() {
		recoverSurface = true;
		app.setLoaderVisibility(true);

		// Hands the CPU to other threads while the loader is shown.
		Thread.yield();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// notify application user has interacted
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			app.userInteraction();
				
		if (touchDelegate == null)
			return true;
		
		touchDelegate.touch(event);
		
		// give the system some CPU time while moving
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			try {
				Thread.sleep(5);
			} catch (Exception e) {
				// ignore
			}
		}
		
		// Every touch is consumed, even when no dispatcher is set.
		return true;
	}
	
	public void queueEvent(Runnable runnable) {
		glView.queueEvent(runnable);
	}
	
	public void registerTimer(NSTimer unused) {
		directorRegistered = true; 
	}
	
	public void removeTimer(NSTimer unusued) {
		directorRegistered = false;
	}

	public void setAnimationInterval(float speed) {
		// Turns seconds into whole milliseconds, so 0.0166f becomes 16 because the cast truncates.
		delay = (int) (speed * 1000);
		glView.setDelay(delay);
	}
	
	public void setIsInTouchMode(boolean newIsInTouchMode) {
		inTouchMode = newIsInTouchMode;
	}

	public void setKeyDelegate(CCKeyDispatcher del) {
		keyDelegate = del;
	}
	
	public void setManualScale(final boolean enabled) {
		manualScaleEnable = enabled;
	}
	
	public void setScale(final float scale) {
		contentScaleFactor = scale;
		
		// A scale of 1 restores the launch scale, and manual scaling pins one pixel per point.
		if (scale == 1) {
			canvasScale = defaultScale;
		} else if (manualScaleEnable) {
			canvasScale = 1.0f;
		} else {
			// For example, at 533x320 points, 800x480 pixels and scale 2, w is about 1067 and h is
			// 640, so sw and sh are both 0.75.
			float w = sizeInPoints.width * scale, h = sizeInPoints.height * scale;
			
			if (ccConfig.CC_DROID_DISABLE_LDPI_SCALING_FIX) {
				canvasScale = Math.min(sizeInPixels.width / w, sizeInPixels.height / h);
			} else {
				final DisplayMetrics metrics = ResHandler.getResources().getDisplayMetrics();
				final float sw = sizeInPixels.width / w;
				final float sh = sizeInPixels.height / h;
				
				// Picks whichever axis ratio lies closer to the screen density, just as
				// onSurfaceChanged does.
				if (Math.abs(sw - metrics.density) < Math.abs(sh - metrics.density))
					canvasScale = sw;
				else
					canvasScale = sh;
			}
		}
	}


	public void setTouchDelegate(CCTouchDispatcher del) {
		touchDelegate = del;
	}

	public CGGeometry.CGSize size() {
		return sizeInPoints;
	}
	
	public CGGeometry.CGSize sizeInPixels() {
		return sizeInPixels;
	}
	

	public GLSurfaceView view() {
		return glView;
	}

}
