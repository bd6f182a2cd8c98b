/*
 * Starts the airplane land in a GameWorld and advances it in 1/30 s frames. The test first waits
 * for the plane to show its banner, then waits for a bird that birdOnScreen finds among the
 * plane's descendants. Finally it taps the bird's icon with raw MotionEvents sent to the renderer,
 * and the bird must then report that it was collected.
 */
package app.scenery;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import app.creature2.GameWorld;
import app.model.TapCollectible;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.GLRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The airplane land: its plane tows a banner across the sky, and later brings birds that a tap collects. */
@RunWith(RobolectricTestRunner.class)
public class AirplaneTest {

	/**
	 * A depth-first search under node for a TapCollectible whose world x is between 20 and width -
	 * 60, so it can be tapped.
	 */
	private static TapCollectible birdOnScreen(CCNode node, float width) {
		for (CCNode child : node.children()) {
			if (child instanceof TapCollectible) {
				float x = child.convertToWorldSpace(new CGPoint(0, 0)).x;
				if (x > 20 && x < width - 60) return (TapCollectible) child;
			}
			TapCollectible bird = birdOnScreen(child, width);
			if (bird != null) return bird;
		}
		return null;
	}

	private static void touch(int action, float x, float y) {
		CGSize size = CCDirector.sharedDirector().winSize();
		long t = SystemClock.uptimeMillis();
		// GL points are scaled to the 800 by 480 event space and y is flipped, because MotionEvent
		// y grows downward.
		MotionEvent event = MotionEvent.obtain(t, t, action, x * 800 / size.width, (size.height - y) * 480 / size.height, 0);
		GLRenderer.sharedInstance().onTouchEvent(event);
		event.recycle();
		// Events handed to the renderer are queued, and processEvents delivers them to the touch
		// delegates.
		CCTouchDispatcher.sharedDispatcher().processEvents();
	}

	@Test
	public void thePlaneTowsItsBannerThenBringsBirdsThatATapCollects() {
		GameWorld world = new GameWorld();
		// the airplane land (type 15), as the next level starts it
		world.pasture.levelController.startLevel(1, 15);
		Airplane plane = null;
		for (CCNode child : world.pasture.children())
			if (child instanceof Airplane) plane = (Airplane) child;
		// Up to 120 s of frames at 30 per second; plane is assumed to have been found above.
		for (int i = 0; i < 120 * 30 && !plane.isBannerShowing(); i++) world.run(1f / 30f);
		assertTrue(plane.isBannerShowing());

		// after two and a half to three and a half minutes the next pass brings the birds
		float width = CCDirector.sharedDirector().winSize().width;
		TapCollectible bird = null;
		// Up to 500 s, stopping at the first bird on screen.
		for (int i = 0; i < 500 * 30 && bird == null; i++) {
			world.run(1f / 30f);
			bird = birdOnScreen(plane, width);
		}
		assertTrue(bird != null && !plane.isBannerShowing());
		CCNode icon = bird.children().get(0);
		// The centre of the bird's first child, in world coordinates, is the point to tap.
		CGPoint p = icon.convertToWorldSpace(new CGPoint(icon.contentSize().width / 2, icon.contentSize().height / 2));
		touch(MotionEvent.ACTION_DOWN, p.x, p.y);
		touch(MotionEvent.ACTION_UP, p.x, p.y);
		assertTrue(bird.isCollected());
		world.close();
	}
}
