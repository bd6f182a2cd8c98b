/*
 * Supplies sprite frames and cocos2d actions for clouds, weather and sunrays. Frame names are
 * built from size categories and variants and resolved through the shared sprite frame cache. The
 * action builders turn named frame lists into animations with loadSpriteFrames and then
 * loadAnimation, which reuses any animation already registered under the same name. Each builder
 * wraps its action in a TimedAction with a duration and a tag, and putActions stores them in a
 * SparseArray keyed by that tag, 1 to 5. The sunray frame lists are loaded on first request and
 * then kept in fields.
 */
package app.model;

import android.util.SparseArray;

import app.game.Pasture;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCScaleBy;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCAnimationCache;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.util.ArrayList;

public class CloudAnimations {
	
	/**
	 * The first flash frame is listed twice, so at 0.1s per frame it stays on screen for 0.2s of
	 * the 0.4s flash.
	 */
	private static final String[] flashFrameNames = new String[]{
		"cloud_s16_flash1.png",
		"cloud_s16_flash1.png",
		"cloud_s16_flash2.png",
		"cloud_s16_flash3.png",
	};
	
	private static final String[] sunrayUpFrameNames = new String[]{
		"sunrays1_up.png",
		"sunrays2_up.png",
	};
	
	private static final String[] sunrayDownFrameNames = new String[]{
		"sunrays1_down01.png",
		"sunrays1_down02.png",
		"sunrays1_down03.png",
		"sunrays1_down04.png",
		"sunrays1_down05.png",
		"sunrays2_down01.png",
		"sunrays2_down02.png",
		"sunrays2_down03.png",
		"sunrays2_down04.png",
		"sunrays2_down05.png",
	};
	
	/**
	 * Filled lazily by getSunrayUpFrames and getSunrayDownFrames and null until their first call.
	 */
	protected ArrayList<CCSpriteFrame> sunrayUpFrames;
	protected ArrayList<CCSpriteFrame> sunrayDownFrames;
	
	/**
	 * Number of frame variants per size category. A variant index is reduced modulo these counts,
	 * so any non-negative index maps onto an existing frame number.
	 */
	private final int s01Variants = 7;
	private final int s02Variants = 3;
	private final int s04Variants = 1;
	private final int s08Variants = 1;
	private final String thunderFrameNames[] = new String[]{
		"cloud_s16_thunder1.png",
		"cloud_s16_thunder2.png",
		"cloud_s16_thunder3.png",
		"cloud_s16_thunder4.png",
		"cloud_s16_thunder5.png"
	};
	
	private final String rainFrameNames[] = new String[]{
		"cloud_s08_1_rain1.png",
		"cloud_s08_1_rain2.png",
		"cloud_s08_1_rain3.png",
		"cloud_s08_1_rain4.png"
	};

	
	/**
	 * Looks the animation up by name in the shared cache and builds it from frames only when it is
	 * absent, then registers it under that name. Later calls with the same name ignore
	 * timeOfEachFrame and frames and return the cached animation.
	 */
	private CCAnimation loadAnimation(String animationName, float timeOfEachFrame, ArrayList<CCSpriteFrame> frames) {
		CCAnimation animation = CCAnimationCache.sharedAnimationCache().animationByName(animationName);
		if (animation == null) {
			animation = CCAnimation.animationWithFrames(CCAnimation.class, frames, timeOfEachFrame);
			CCAnimationCache.sharedAnimationCache().addAnimation(animation, animationName);
		} else {
			animation.retain();
		}
		return animation;
	}

	/**
	 * Resolves each name through the shared sprite frame cache and keeps the array order. A null
	 * array gives null, not an empty list.
	 */
	private ArrayList<CCSpriteFrame> loadSpriteFrames(String[] frameNames) {
		if (frameNames == null) {
			return null;
		}
		final ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>(frameNames.length);
		for (int i = 0; i < frameNames.length; ++i) {
			frames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frameNames[i]));
		}
		return frames;
	}

	/**
	 * Keys match the tags that each builder sets on its action and TimedAction. The scale action
	 * uses the pasture's top limit as the cloud height.
	 */
	public void putActions(SparseArray<TimedAction> actions, Pasture pasture) {
		actions.put(1, createThunderAction());
		actions.put(2, createRepeatingThunderAction());
		actions.put(3, createFlashAction());
		actions.put(4, createScaleAction(pasture.getTopLimit()));
		actions.put(5, createRainAction());
	}
	

	/**
	 * Only size categories 1 and 2 have black cloud frames, and any other category returns null.
	 * For example, variant 9 in category 1 gives 9 % 7 = 2, plus 1, so the frame is
	 * "black_cloud_s01_03.png".
	 */
	public CCSpriteFrame getBlackCloudFrame(final int sizeCategory, final int variant) {
		CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
		switch(sizeCategory) {
		case 1:
			return cache.spriteFrameByName("black_cloud_s01_0" + ((variant % s01Variants) + 1) + ".png");
		case 2:
			return cache.spriteFrameByName("black_cloud_s02_0" + ((variant % s02Variants) + 1) + ".png");
		default:
			return null;
		}
	}

	public CCSpriteFrame getShadowFrame() {
		CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return cache.spriteFrameByName("cloud_shadow1.png");
	}
	
	/**
	 * Categories 4 and 8 have a single variant, so every variant resolves to frame 1 there.
	 * Category 16 ignores the variant, and unlisted categories return null.
	 */
	public CCSpriteFrame getNormalCloudFrame(final int sizeCategory, final int variant) {
		CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
		switch(sizeCategory) {
		case 1:
			return cache.spriteFrameByName("cloud_s01_0" + ((variant % s01Variants) + 1) + ".png");
		case 2:
			return cache.spriteFrameByName("cloud_s02_0" + ((variant % s02Variants) + 1) + ".png");
		case 4:
			return cache.spriteFrameByName("cloud_s04_" + ((variant % s04Variants) + 1) + "_normal.png");
		case 8:
			return cache.spriteFrameByName("cloud_s08_" + ((variant % s08Variants) + 1) + "_normal.png");
		case 16:
			return cache.spriteFrameByName("cloud_s16_normal.png");
		}
		return null;
	}

	public CCSpriteFrame getEmptyFrame() {
		CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return cache.spriteFrameByName("empty.png");
	}
	
	public CCSpriteFrame getFlashFrame() {
		CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return cache.spriteFrameByName("flash01.png");
	}
	
	/**
	 * Retrieves the moving frame for the given size category.
	 * @param sizeCategory the size category to get the moving frame for.
	 * @param orientation determines whether to get a normal, left or right oriented frame.
	 * negative = right
	 * 0 = normal
	 * positive = left
	 * For non-zero values the absolute value determines the frame variant.
	 * @return corresponding moving cloud frame.
	 * @throws IllegalArgumentException when an invalid size category is given
	 */
	public CCSpriteFrame getMovingCloudFrame(final int sizeCategory, final int orientation) {
		String framePrefix;
		switch(sizeCategory) {
		case 4:
			framePrefix = "cloud_s04_1_";
			break;
		case 8:
			framePrefix = "cloud_s08_1_";
			break;
		case 16:
			framePrefix = "cloud_s16_";
			break;
		default:
			throw new IllegalArgumentException("No moving frame available for size category " + sizeCategory + " and/or frame " + orientation);
		}
		// The sign of orientation picks the direction and its magnitude picks the frame number.
		// With category 16, -2 yields "cloud_s16_right2.png" and 0 yields "cloud_s16_normal.png".
		final int variant = Math.abs(orientation);
		final String frameName = orientation < 0 
				? framePrefix + "right" + variant + ".png" 
						: (orientation > 0 ? framePrefix + "left" + variant + ".png" : framePrefix + "normal.png");
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frameName);
	}
	
	public ArrayList<CCSpriteFrame> getSunrayDownFrames() {
		if (sunrayDownFrames == null) {
			sunrayDownFrames = loadSpriteFrames(sunrayDownFrameNames);
		}
		return sunrayDownFrames;
	}
	
	public CCSpriteFrame getSunshineFrame() {
		CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return cache.spriteFrameByName("sunshine_01.png");
	}
	
	public ArrayList<CCSpriteFrame> getSunrayUpFrames() {
		if (sunrayUpFrames == null) {
			sunrayUpFrames = loadSpriteFrames(sunrayUpFrameNames); 
		}
		return sunrayUpFrames;
	}
	
	/**
	 * Pairs an action with how long it runs and the tag it was given. The builders assign action
	 * after construction, so runOn needs it set first.
	 */
	public static class TimedAction {
		public final float duration;
		public final int tag;
		CCAction action;
		
		TimedAction(float duration, int tag) {
			this.duration = duration;
			this.tag = tag;
		}
		
		public void runOn(CCNode node) {
			node.runAction(action);
		}
	}
	
	protected TimedAction createFlashAction() {
		ArrayList<CCSpriteFrame> frames = loadSpriteFrames(flashFrameNames);
		CCAnimation flashAnimation = loadAnimation("cloud_flash", .1f, frames);
		
		CCAction flashAction = CCAnimate.actionWithAnimation(CCAnimate.class, flashAnimation);
		flashAction.setTag(3);

		// Duration is the frame count times the 0.1s frame time, so 4 flash frames give 0.4s.
		TimedAction timedAction = new TimedAction(frames.size() * .1f, 3);
		timedAction.action = flashAction;
		return timedAction;
	}
	
	protected TimedAction createScaleAction(final float cloudHeight) {
		// This scale makes the flash frame's height match cloudHeight. The sequence first sets the
		// width to 80% of that scale and the height to zero almost at once, then holds, then grows
		// to full scale over 0.1s. The CCScaleBy steps with factor 1 change nothing and act only
		// as 0.05s pauses.
		float scale = cloudHeight / getFlashFrame().rect().size.height;
		CCScaleTo scaleTo = CCScaleTo.actionWithDuration(CCScaleTo.class, .001f, scale*.8f, 0);
		CCScaleBy scaleBy = CCScaleBy.actionWithDuration(CCScaleBy.class, .05f, 1);
		CCAction action = CCSequence.actions(
				scaleTo, 
				scaleBy,
				scaleBy, 
				scaleBy,
				CCScaleTo.actionWithDuration(CCScaleTo.class, .1f, scale, scale),
				scaleBy, 
				scaleBy,
				scaleBy,
				scaleBy 
		);
		action.setTag(4);
		
		// The reported duration is a fixed 0.4s and is not derived from the sequence.
		TimedAction timedAction = new TimedAction(.4f, 4);
		timedAction.action = action;
		return timedAction;
	}
	
	protected TimedAction createRainAction() {
		final ArrayList<CCSpriteFrame> frames = loadSpriteFrames(rainFrameNames);
		final CCAnimation rainAnimation = loadAnimation("cloud_rain", .1f, frames);
		CCAction rainAction = CCRepeatForever.actionWithAction(
				CCRepeatForever.class, 
				CCAnimate.actionWithAnimation(CCAnimate.class, rainAnimation)
		);
		rainAction.setTag(5);
		
		// Reports one loop of the repeating rain animation, 4 frames × 0.1s = 0.4s, although the
		// action itself never ends.
		TimedAction timedAction = new TimedAction(frames.size() * .1f, 5);
		timedAction.action = rainAction;
		return timedAction;
	}
	
	protected TimedAction createThunderAction() {
		final ArrayList<CCSpriteFrame> frames = loadSpriteFrames(thunderFrameNames);
		final CCAnimation thunderAnimation = loadAnimation("cloud_thunder", .1f, frames);
		CCAction thunderAction = CCAnimate.actionWithAnimation(CCAnimate.class, thunderAnimation);
		thunderAction.setTag(1);
		
		// 5 thunder frames × 0.1s give 0.5s.
		TimedAction timedAction = new TimedAction(frames.size() * .1f, 1);
		timedAction.action = thunderAction;
		return timedAction;
	}
	
	protected TimedAction createRepeatingThunderAction() {
		// Builds a fresh single thunder animation and loops it. The cast holds because
		// createThunderAction always stores a CCAnimate, and the duration is infinite because the
		// loop never ends.
		final CCAction repeatingThunderAction = CCRepeatForever.actionWithAction(
				CCRepeatForever.class,
				(CCAnimate) createThunderAction().action
		);
		repeatingThunderAction.setTag(2);
		
		TimedAction timedAction = new TimedAction(Float.POSITIVE_INFINITY, 2);
		timedAction.action = repeatingThunderAction;
		return timedAction;
	}

}
