/*
 * Shows a full-screen loader view over the game's root view and removes it once hiding is
 * requested and a minimum display time has passed. displayLoader records the loader, root view and
 * timeout in static fields and adds the view on the UI thread. The hide time stays at
 * Long.MAX_VALUE until the loader's first dispatchDraw restarts its animations and sets it to the
 * current time plus the timeout. hideLoader only raises a flag. onHideLoader removes the view
 * after the hide time has passed and on its second call that gets past that check.
 * waitForLoaderTimeout reports whether the loader is still showing inside its wait.
 */
package com.hg.android.cocos2d;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hg.framework.FrameworkWrapper;

public class Cocos2D {
	
	public static final int COCOS2D_DEBUG = 0;

	static String	version							= "cocos2d v0.99.5-beta";
	
	public static String cocos2dVersion() {
		return version;
	}
	
	static private View loader = null;
	static private ViewGroup rootView = null;
	static private long loaderTimeout;
	/**
	 * Wall-clock time in ms. Long.MAX_VALUE means the loader has not been drawn yet, and 0 means
	 * there is nothing to wait for.
	 */
	static private long loaderHideTime;
	static private boolean requestHideLoader = false;
	/**
	 * Counts onHideLoader calls made after the hide time has passed. Removal happens when it
	 * reaches 2.
	 */
	static private int renderCount;
	
	public static class LoaderView extends RelativeLayout {

		boolean animStarted = false;
		
		public LoaderView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}
		
		public LoaderView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		
		public LoaderView(Context context) {
			super(context);
		}
		
		@Override
		protected void dispatchDraw(Canvas canvas) {
			// start() has no effect on an AnimationDrawable that is already running, so stop()
			// comes first to restart it.
			if (!animStarted) {
				int n = getChildCount();
				for (int i = 0; i < n; ++i) {
					View child = getChildAt(i);
					Drawable bg = child.getBackground();
					if (bg instanceof AnimationDrawable) {
						AnimationDrawable anim = (AnimationDrawable)bg;
						anim.stop();
						anim.start();
					}
				}
				animStarted = true;
				// The timer starts at the first draw. For example, with a 2000 ms timeout and a
				// first draw at 10000, the hide time is 12000.
				loaderHideTime = System.currentTimeMillis() + loaderTimeout;
			}
			super.dispatchDraw(canvas);
		}
		
		@Override
		protected void onAttachedToWindow() {
			super.onAttachedToWindow();
			animStarted = false;
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// Sets the layout params to the full display size before measuring. This needs layout
			// params to exist, which addView supplies.
			DisplayMetrics dm = FrameworkWrapper.getDisplayMetrics();
			ViewGroup.LayoutParams lp = getLayoutParams();
			lp.width = dm.widthPixels;
			lp.height = dm.heightPixels;
			setLayoutParams(lp);
			
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
	
	public static LoaderView createLoaderView(Context context, int layoutId) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout's root element must be a LoaderView, or the cast fails.
		return (LoaderView)inflater.inflate(layoutId, null);
	}
	
	public static LoaderView createLoaderView(Context context, int rid_drawable, int color) {
		LoaderView lv = new LoaderView(context);
		ImageView iv = new ImageView(context);
		iv.setImageResource(rid_drawable);
		iv.setBackgroundColor(color);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		rlp.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
		iv.setLayoutParams(rlp);
		lv.addView(iv);
		
		return lv;
	}
	
	/**
	 * Displays a loader animation over the game view.
	 * @param loader the loader view to display.
	 * @param timeout minimum time to display the loader in ms. 0 for no minimum time.
	 */
	public static void displayLoader(Activity activity, ViewGroup rootView, LoaderView loader, int timeout) {
		// Only one loader can be shown at a time. A call made while one is up is ignored,
		// including its timeout.
		if (Cocos2D.loader != null) return;

		Cocos2D.loaderTimeout = timeout;
		// Kept at Long.MAX_VALUE until the first draw, so the timeout counts from when the loader
		// actually appears.
		Cocos2D.loaderHideTime = Long.MAX_VALUE;
		Cocos2D.loader = loader;
		Cocos2D.rootView = rootView;
		Cocos2D.renderCount = 0;
		// Views may be changed only on the UI thread, so adding the loader is posted there.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Cocos2D.rootView.addView(Cocos2D.loader);
				Cocos2D.loader.bringToFront();
			}
		});
		Thread.yield();			
	}
	
	public static void hideLoader() {
		requestHideLoader = true;
	}
	
	public static void ignoreTimeout() {
		// Setting 0 lets the time check in onHideLoader pass on its next call.
		loaderHideTime = 0;
	}
	
	static void onHideLoader() {
		if (requestHideLoader) {
			if (System.currentTimeMillis() > loaderHideTime) {
				// After hideLoader, the first call past the time check makes renderCount 1 and
				// returns. The second makes it 2 and removes the loader.
				if (++renderCount >= 2) {
					Activity activity = (Activity)CCDirector.sharedDirector().openGLView().app;
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Checked again because this runs later on the UI thread.
							if (loader != null && rootView != null) {
								rootView.removeView(loader);
								rootView = null;
								loader = null;
							}
						}
					});
					Thread.yield();			
					requestHideLoader = false;
					renderCount = 0;
					loaderTimeout = 0;
					loaderHideTime = 0;
				}
			}
		}
	}
	
	public static boolean waitForLoaderTimeout() {
		// True while a loader is showing and either has not been drawn yet or its hide time has
		// not come. Once onHideLoader sets the hide time to 0 this returns false, even before the
		// UI thread has removed the view.
		if (loader != null && (System.currentTimeMillis() < loaderHideTime || loaderHideTime == Long.MAX_VALUE)) return true;
		return false;
	}
}
