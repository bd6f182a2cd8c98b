/*
 * Builds a static scenery sprite with two looping children: a bear that cycles through three
 * breathing frames and a "zzz" sprite that pulses in size. Both loops are started in the
 * constructor with repeat-forever actions and need no further calls or update scheduling.
 */
package app.scenery;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.util.ArrayList;

public class SleepingBearSprite extends CCSprite {
	
	public SleepingBearSprite() {
		initWithSpriteFrameName("bg8_l2_4.png");
		CCSprite bearSprite = CCSprite.spriteWithSpriteFrameName("bg8_l2_4_bear01.png");
		// A zero anchor with the default position lays the bear's lower-left corner on the
		// parent's origin, so both frames line up with the background.
		bearSprite.setAnchorPoint(0f, 0f);

		// Eight entries at 0.5 s each make a 4 s cycle: 1.5 s on bear01, 0.5 s on bear02, 1.5 s on
		// bear03, then 0.5 s on bear02 before repeating, which holds the end poses and passes
		// quickly through the middle frame.
		ArrayList<CCSpriteFrame> animFrames = new ArrayList<CCSpriteFrame>();
		animFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg8_l2_4_bear01.png"));
		animFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg8_l2_4_bear01.png"));
		animFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg8_l2_4_bear01.png"));
		animFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg8_l2_4_bear02.png"));
		animFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg8_l2_4_bear03.png"));
		animFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg8_l2_4_bear03.png"));
		animFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg8_l2_4_bear03.png"));
		animFrames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg8_l2_4_bear02.png"));
		
		
		CCAnimation bearAnimation = CCAnimation.animationWithFrames(CCAnimation.class, animFrames, 0.5f);
		CCActionInterval.CCAnimate bearAnimate = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, bearAnimation);
		CCAction.CCRepeatForever bearAction = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, bearAnimate);
		bearSprite.runAction(bearAction);
		// The animation is attached before the child is added, so it begins as soon as this node
		// is on stage.
		addChild(bearSprite);

		CCSprite zzzSprite = CCSprite.spriteWithSpriteFrameName("bg8_l2_4_zzz.png");
		zzzSprite.setPosition(140f,20f);
		// Scales by 1.1 horizontally and 0.9 vertically over 0.5 s.
		CCActionInterval.CCScaleBy scaleZzzTo = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleBy.class, 0.5f, 1.1f, 0.9f);
		// Playing the action and then its reverse returns the sprite to its starting scale, so
		// each repeated 1 s cycle pulses without drifting.
		CCActionInterval.CCSequence scaleZzz = CCActionInterval.CCSequence.actions(scaleZzzTo, scaleZzzTo.reverse());
		CCAction.CCRepeatForever scaleFairyForever= CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, scaleZzz);
		zzzSprite.runAction(scaleFairyForever);

		addChild(zzzSprite);
	}
}
