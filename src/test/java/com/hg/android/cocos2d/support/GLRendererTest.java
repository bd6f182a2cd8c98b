/*
 * Runs the engine's whole frame path here without a device. A GLRenderer attached to a
 * GLSurfaceView launches App, which starts SheetScene through CCDirector, and the test drives
 * frames by calling drawFrame itself. The scene loads a sprite from a sheet, runs a move followed
 * by a callback, registers for touches when it enters, and records the key it gets. The director,
 * scheduler, dispatchers and texture cache are shared across the process, so the test resets them
 * first and then checks each effect through them.
 */
package com.hg.android.cocos2d.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCScheduler;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTexture2D;
import com.hg.android.cocos2d.CCTextureCache;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.platforms.android.CCKeyDispatcher;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The render loop on this host: GLRenderer with the GL stand-in drives a scene. */
@RunWith(RobolectricTestRunner.class)
public class GLRendererTest {

	/** Loads a sprite from the test sheet, moves it, and records the touch and the key it gets. */
	public static class SheetScene extends CCScene implements CCTargetedTouchDelegate {
		/**
		 * Written by engine callbacks during drawFrame and read by the test afterwards.
		 */
		CCSprite sprite;
		boolean moved;
		CGPoint touchedAt;
		/**
		 * -1 means no key has been released yet; KEYCODE_BACK is positive.
		 */
		int keyReleased = -1;

		@Override
		public void init() {
			super.init();
			// The frames must be in the cache before spriteWithSpriteFrameName looks up blue.png.
			CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFramesWithFile("enginetest/sheet.plist");
			sprite = CCSprite.spriteWithSpriteFrameName("blue.png");
			sprite.setPosition(10, 20);
			addChild(sprite);
			// Moves 100 points right over 0.05 seconds, then calls onMoved, which is found by the
			// name given here, so renaming the method breaks the callback.
			sprite.runAction(CCActionInterval.CCSequence.actions(
					CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class, 0.05f, 100, 0),
					CCActionInstant.CCCallFunc.actionWithTarget(CCActionInstant.CCCallFunc.class, this, "onMoved")));
		}

		public void onMoved() {
			moved = true;
		}

		@Override
		public void onEnter() {
			super.onEnter();
			// Registered at priority 0 with swallowing on, in onEnter so that it happens once the
			// scene is entered.
			CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
		}

		@Override
		public boolean ccTouchBegan(UITouch touch) {
			// Converts the view location into GL coordinates, whose y axis points up.
			touchedAt = CCDirector.sharedDirector().convertToGL(touch.locationInView());
			// Returning true claims the touch.
			return true;
		}

		@Override
		public void ccTouchMoved(UITouch touch) {
		}

		@Override
		public void ccTouchEnded(UITouch touch) {
		}

		@Override
		public void ccTouchCancelled(UITouch touch) {
		}

		@Override
		public void ccKeyUp(KeyEvent event, int keyCode) {
			keyReleased = keyCode;
		}
	}

	private static class App implements IApplication {
		GLRenderer renderer;
		SheetScene scene;

		@Override
		public void applicationDidFinishLaunching() {
			CCDirector director = CCDirector.sharedDirector();
			// applicationDidFinishLaunching reads renderer, so the test assigns it before any
			// surface callback or frame.
			director.setOpenGLView(renderer);
			// Kept so the test can reach the scene the director runs.
			scene = (SheetScene) CCScene.node(SheetScene.class);
			director.runWithScene(scene);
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
	public void drivesASceneWithASheetAnActionATouchAndTheBackKey() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ResHandler.setup(context, context.getPackageName());
		// the dispatchers live as long as the process: start without other tests' delegates
		CCTouchDispatcher.destroy();
		CCKeyDispatcher.destroy();
		// and at the content scale of plain (not high-resolution) art
		CCDirector.sharedDirector().enableRetinaDisplay(false);
		// A director left paused by an earlier test would stop the action. Time scale 1 keeps the
		// 0.05 second move at normal speed.
		CCDirector.sharedDirector().resume();
		CCScheduler.sharedScheduler().setTimeScale(1);
		GLSurfaceView view = new GLSurfaceView(context);
		App app = new App();
		// An 800x480 pixel surface.
		GLRenderer renderer = new GLRenderer(app, new Rect(0, 0, 800, 480), view);
		app.renderer = renderer;
		view.setEventDelegate(renderer);
		GL10 gl = new HostGL10();

		// Creation and size come before the first frame. By the end of that frame the app has
		// launched and the scene is running, as the assertion after it checks.
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, 800, 480);
		view.drawFrame(gl);
		SheetScene scene = app.scene;
		assertSame(scene, CCDirector.sharedDirector().runningScene());

		// the sprite shows the frame from the sheet and its texture is cached under the sheet's name
		CCTexture2D sheet = CCTextureCache.sharedTextureCache().textureForKey("enginetest/sheet.png");
		assertNotNull(sheet);
		assertSame(sheet, scene.sprite.texture());
		// The blue frame starts at x 8 in the sheet texture.
		assertEquals(8, scene.sprite.textureRect().origin.x, 0);

		// the sequence moves the sprite by 100 and then calls back
		long deadline = System.currentTimeMillis() + 30000;
		// Frames are drawn every 5 ms until the callback fires. The 30 second deadline makes a
		// broken action fail instead of hanging.
		while (!scene.moved && System.currentTimeMillis() < deadline) {
			Thread.sleep(5);
			view.drawFrame(gl);
		}
		assertTrue(scene.moved);
		// The sprite started at x 10 and moved by 100.
		assertEquals(110, scene.sprite.position.x, 0.01f);

		// 800x480 pixels at canvas scale 1.5: pixel (300,150) is point (200,100), GL y 320 - 100
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 150, 0);
		// The view consumes the event, and a frame is drawn before checking so the touch has
		// reached the scene.
		assertTrue(view.dispatchTouchEvent(down));
		view.drawFrame(gl);
		assertNotNull(scene.touchedAt);
		assertEquals(200, scene.touchedAt.x, 0.01f);
		assertEquals(220, scene.touchedAt.y, 0.01f);

		// Back reaches the running scene's ccKeyUp
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Both down and up are sent; the scene records the code on key up.
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		view.drawFrame(gl);
		assertEquals(KeyEvent.KEYCODE_BACK, scene.keyReleased);

		// removing a texture by key drops its entry, so the sheet loads again as a new texture
		CCTextureCache.sharedTextureCache().removeTextureForKey("enginetest/sheet.png");
		assertNull(CCTextureCache.sharedTextureCache().textureForKey("enginetest/sheet.png"));
		// With the entry gone, addImage loads the file again and caches a different texture
		// object.
		assertNotSame(sheet, CCTextureCache.sharedTextureCache().addImage("enginetest/sheet.png"));
	}
}
