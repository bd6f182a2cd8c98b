/*
 * Spins a child sprite continuously at a rate that follows the Pasture's horizontal tilt. Each
 * update moves angle toward target.getTiltX() by at most maxRate per second, then adds
 * gain*angle*dt to the child's rotation, so angle acts as a smoothed spin speed rather than a
 * fixed heading.
 */
package app.scenery;

import app.game.Pasture;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTypes;

public class RotatingSprite extends CCSprite {

	private CCSprite sprite;

	private Pasture target;

	private float angle = 20f;
	private float gain = 2.0f;
	private float maxRate = 15f;
	
	public RotatingSprite(Pasture game, CCSpriteFrame frame, boolean externallyDriven) {
		super.initWithSpriteFrame(frame);

		scheduleUpdate();
		this.target = game;

		// init the sprite
		sprite = new CCSprite();
		sprite.initWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg1_l1_3b.png"));
		this.addChild(sprite);
		sprite.setAnchorPoint(0.5f, 0.5f);
		sprite.setPosition(0.5f * contentSize().width, 0.75f * contentSize().height);
		// Externally driven instances tint the child black at opacity 50.
		if (externallyDriven){
			sprite.setColor(new CCTypes.ccColor3B(0,0,0));
			sprite.setOpacity(50);
		}
	}

	@Override
	public void update (float dt) {
		// Snap when within one step so angle settles exactly on the tilt; e.g. angle 20, tilt 21,
		// dt 0.05 gives step 0.75, so angle only moves to 20.75.
		if (Math.abs(angle - target.getTiltX()) < dt*maxRate) {
			angle = target.getTiltX();
		}
		if (angle < target.getTiltX()) {
			angle += maxRate * dt;
		} else if (angle > target.getTiltX()){
			angle -= maxRate * dt;
		}
		sprite.setRotation(sprite.rotation() + gain*angle*dt);
	}
}
