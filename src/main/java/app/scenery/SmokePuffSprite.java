/*
 * Plays a puff of smoke over a background sprite at random intervals. update accumulates elapsed
 * time and advanceFrame steps a child sprite through the smoke frames every frameDuration seconds,
 * then shows the empty frame for a random pause before the next puff. elapsed and nextFrameTime
 * share one time base, so nextFrameTime is only ever pushed forward.
 */
package app.scenery;

import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

public class SmokePuffSprite extends CCSprite {

	/**
	 * Index 0 is the empty frame shown between puffs; indices 1 to 8 are the puff itself.
	 */
	CCSpriteFrame[] frames = {
			CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty.png"),
			CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg4_smoke01.png"),
			CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg4_smoke02.png"),
			CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg4_smoke03.png"),
			CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg4_smoke04.png"),
			CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg4_smoke05.png"),
			CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg4_smoke06.png"),
			CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg4_smoke07.png"),
			CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg4_smoke08.png")
	};
	
	private float elapsed = 0;
	private float nextFrameTime = 0;
	private int frameIndex = 0;
	private final float frameDuration = .13f;
	private final float minPause = 1f;
	private final float maxPause = 3f;
	CCSprite smokeSprite;

	public SmokePuffSprite() {
		initWithSpriteFrameName("bg4_l3_4.png");

		scheduleUpdate();

		smokeSprite = CCSprite.spriteWithSpriteFrameName("empty.png");
		smokeSprite.setAnchorPoint(0, 0);
		addChild(smokeSprite);
	}

	private void advanceFrame() {
		// The inner loop catches up when dt spans several frame durations, so frameIndex can skip
		// frames; e.g. elapsed 0.30 with nextFrameTime 0.26 and index 2 moves to 0.39 and index 3.
		if (elapsed > nextFrameTime) {
			while (elapsed > nextFrameTime) {
				nextFrameTime = nextFrameTime + frameDuration;
				frameIndex++;
			}
			if (frameIndex < frames.length) {
				smokeSprite.setDisplayFrame(frames[frameIndex]);
			} else {
				// After the last smoke frame, the next puff waits Math.random()*3 + 1, between 1
				// and 4 seconds, on top of one frame duration.
				frameIndex = 0;
				smokeSprite.setDisplayFrame(frames[0]);
				nextFrameTime += Math.random() * maxPause + minPause;
			}
		}
	}

	@Override
	public void update(float dt) {
		elapsed += dt;
		advanceFrame();
	}
}
