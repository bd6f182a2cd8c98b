/*
 * Plays sparkles on every unit in a list it shares with its creator, drawing from a single pool of
 * sprites. On each update the pool is built on first use. Then, every 0.02 to 0.04 seconds, each
 * unit takes the first sprite whose tagged animation has finished, and that sprite is moved onto
 * the unit at a random spot in its lower middle.
 */
package app.shop;

import app.creature2.BattleUnit;
import app.game.Pasture;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCAnimationCache;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;

import java.util.ArrayList;

public class SelectionEffects {

	private Pasture stage;
	private ArrayList<BattleUnit> sheeps;

	public SelectionEffects(Pasture stage, ArrayList<BattleUnit> sheeps) {
		this.stage = stage;
		this.sheeps = sheeps;
	}

	private float fxTimer = 0;
	private CCSprite fxSprites[] = null;
	private CCAnimation fxAnimation;

	private void createSprites() {

		int numFx = sheeps.size();
		if (numFx == 0)
			return;

		// The pool size is 350 divided by the unit count, clamped to 5..20: 10 units give 20
		// sprites, 100 units give 5. With no units nothing is built and the next update tries
		// again.
		int numSprites = Math.max(5, Math.min(350 / numFx, 20));
		fxSprites = new CCSprite[numSprites];

		for (int i = 0; i < fxSprites.length; ++i) {
			CCSprite s = CCSprite.spriteWithSpriteFrameName("empty.png");
			fxSprites[i] = s;
		}

		// The animation is cached under a name that TouchController also uses, so whichever class
		// runs first builds it; ten frames at 0.09 seconds last 0.9 seconds.
		CCAnimation anim = CCAnimationCache.sharedAnimationCache().animationByName("control_select_fx_sheep");
		if (anim == null) {

			ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();

			String[] frameNames = new String[] { "fx13_01.png", "fx13_02.png", "fx13_03.png", "fx13_04.png",
					"fx13_05.png", "fx13_04.png", "fx13_03.png", "fx13_02.png", "fx13_01.png",
					"empty.png" };

			for (int i = 0; i < frameNames.length; ++i)
				frames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frameNames[i]));

			anim = CCAnimation.animationWithFrames(CCAnimation.class, frames, 0.09f);
			CCAnimationCache.sharedAnimationCache().addAnimation(anim, "control_select_fx_sheep");

		}

		fxAnimation = anim;

	}

	public void clear() {

		if (fxSprites != null) {
			for (int i = 0; i < fxSprites.length; ++i)
				fxSprites[i].removeFromParentAndCleanup(true);
		}

		// Empties the very list passed to the constructor, since that list object is held rather
		// than a copy.
		sheeps.clear();

	}

	public boolean update(float dt) {

		if (fxSprites == null)
			createSprites();

		fxTimer -= dt;
		if (fxTimer <= 0 && sheeps.size() != 0) {

			fxTimer = 0.02f + 0.02f * stage.random.nextFloat();

			for (int i = 0; i < sheeps.size(); ++i) {

				BattleUnit p = sheeps.get(i);

				for (int j = 0; j < fxSprites.length; ++j) {

					CCSprite s = fxSprites[j];

					// Tag 42 marks a running sparkle; a sprite without it is free and may be
					// pulled off another unit.
					CCAction action = s.getActionByTag(42);
					if (action == null) {

						if (s.parent() != p) {
							s.removeFromParentAndCleanup(true);
							p.addChild(s, 10);
						}

						CGSize size = p.contentSize();
						float w = size.width;
						s.setPosition(w * 0.25f + w * 0.5f * stage.random.nextFloat(), size.height * 0.5f * stage.random.nextFloat());

						action = CCAnimate.actionWithAnimation(CCAnimate.class, fxAnimation, false);
						action.setTag(42);
						s.runAction(action);

						break;

					}

				}

			}

		}

		// The timer is reset only while units exist, so this stays true until 0.2 seconds after
		// the last interval expires with no units left.
		return fxTimer > -0.2f;

	}

}
