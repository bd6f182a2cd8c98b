/*
 * Shows the soccer background with three sets of blinking eyes, building on the eye-blink
 * behaviour of BlinkingEyes. The initWithSpriteFrame override sets the size and, only when not
 * externally driven, creates one eye sprite per type and sets the first blink delay.
 * createAnimation turns an eye type into a four-frame blink for that type's sprite.
 */
package app.scenery;

import app.game.Pasture;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

public class SoccerBackground extends BlinkingEyes {
	
	public SoccerBackground(Pasture game,boolean externallyDriven) {
		super(game,externallyDriven);
		initWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg_soccer_l2.png"));
	}

	@Override
	protected CCActionInterval.CCAnimate createAnimation(int type, int eye) {
		String suffix = null;
		// Types 0, 1 and 2 map to frame-name suffixes a, b and c; only these have frames.
		switch (type) {
		case 0:
			suffix="a";
			break;
		case 1:
			suffix="b";
			break;
		case 2:
			suffix="c";
			break;
		}
		// Frames run 1, 2, 3 and back to 1 at 0.13 s each, so a blink lasts about 0.52 s and ends
		// on the resting frame.
		CCAnimation anim = buildAnimation(
				0.13f,
				new String[] {
					"bg_soccer_l2_eyes_"+suffix+"1.png",
					"bg_soccer_l2_eyes_"+suffix+"2.png",
					"bg_soccer_l2_eyes_"+suffix+"3.png",
					"bg_soccer_l2_eyes_"+suffix+"1.png"
				}
			);
		return CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, anim, false);
	}
	
	protected void createEyeSprites() {
		CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
		String suffix = null;
		for (int type=0; type < 3; type++) {
			switch (type) {
			case 0:
				suffix="a";
				break;
			case 1:
				suffix="b";
				break;
			case 2:
				suffix="c";
				break;
			}
			CCSprite sprite = CCSprite.spriteWithSpriteFrame(
					cache.spriteFrameByName("bg_soccer_l2_eyes_"+suffix+"1.png")
				);
			sprite.setAnchorPoint(0,0);
			sprite.setContentSize(227, 227);
			sprite.setPosition(0,0);
			// Z order 5 draws the eyes above children added at lower z.
			addChild(sprite,5);
			// Inserting at index type keeps each sprite at the list position matching its type,
			// since types arrive in order 0 to 2.
			eyes.add(type, sprite);
		}
		// random delay between 0.5 and 1.5 seconds
		timeLeft=game.random.nextFloat() * 1.0f + 0.5f;
	}

	@Override
	public void initWithSpriteFrame(CCSpriteFrame frame) {
		super.initWithSpriteFrame(frame);
		setAnchorPoint(0,0);
		setContentSize(227,100);
		// Externally driven instances get no eye sprites and no blink timer.
		if(!externallyDriven) {
			createEyeSprites();
		}
	}
}
