/*
 * A lamp post that switches its light between a dark frame and a two-frame flashing animation on
 * each tap. onPlace builds the light sprite and a black translucent copy on the owner's shadow,
 * then applies the current lit flag. As a result, a lit state read by loadState before placement
 * shows once the lamp is placed. Only the lit flag is saved.
 */
package app.entities;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 
 * Lamp post whose light is switched on and off by tapping it.
 */
public class LampPost extends EntityBehavior {
	
	private CCSprite lampSprite = null;
	
	/**
	 * Elapsed world time of the last tap, used to ignore a second tap reported at the same time.
	 */
	private float lastTime = 0.0f;
	
	private boolean lit = false;
	
	
	public LampPost(WorldEntity owner) {
		super(owner, true);
		setFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("lamp1.png"));
	}
	
	
	private void toggle() {
		this.lit = !this.lit;
		updateFrame();
	}
	
	
	/**
	 * Relies on onPlace having created lampSprite.
	 */
	private void updateFrame() {
		if (this.lit) {
			CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
			lampSprite.setDisplayFrame(cache.spriteFrameByName("lamp3.png"));
			lampSprite.stopAllActions();
			ArrayList<CCSpriteFrame> flashFrames = new ArrayList<CCSpriteFrame>(2);
			flashFrames.add(cache.spriteFrameByName("lamp3.png"));
			flashFrames.add(cache.spriteFrameByName("lamp4.png"));
			// Alternates the two lit frames every 0.25, repeating without end until the lamp is
			// switched off.
			CCAnimation anim = CCAnimation.animationWithFrames(CCAnimation.class, flashFrames, 0.25f); 
			CCAction flashAction = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, 
					CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, anim));
			lampSprite.runAction((CCAction.CCRepeatForever) flashAction);
		} else {
			lampSprite.stopAllActions();
			lampSprite.setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("lamp2.png"));
		}
	}
	
	
	@Override
	public void saveState(DataOutputStream out) throws IOException {

		out.writeBoolean(this.lit);
	}
	
	
	@Override
	public int getTypeCode() {
		return 21;
	}

	
	@Override
	public void onPlace() {
		super.onPlace();
		
		this.lampSprite = CCSprite.spriteWithSpriteFrameName("lamp2.png");
		lampSprite.setAnchorPoint(0, 0);
		this.owner.addChild(lampSprite);
		
		CCSprite shadowSprite = CCSprite.spriteWithSpriteFrameName("lamp2.png");
		shadowSprite.setAnchorPoint(0, 0);
		// The shadow copy is black at an opacity of 50 out of 255.
		shadowSprite.setColor(0, 0, 0);
		shadowSprite.setOpacity(50);
		shadowSprite.setOpacityModifyRGB(true);
		owner.shadow.addChild(shadowSprite);
		
		updateFrame();
	}
	
	@Override
	public boolean onTapped(float x, float y) {
		float t = this.owner.world.elapsedTime;
		// Several tap calls at the same elapsed time toggle the lamp only once; the time is stored
		// either way.
		if (t != lastTime) {
			toggle();
		}
		this.lastTime = t;
		return super.onTapped(x, y);
	}

	
	@Override
	public void loadState(DataInputStream in) throws IOException {
		this.lit = in.readBoolean();
	}
}
