/*
 * Serves as a base sprite that makes one randomly chosen sprite from its eyes list play a blink
 * animation every 0.5 to 1.5 seconds. Subclasses fill eyes and override createAnimation to return
 * the blink for a given index; update passes that index and a running cycle count. When
 * externallyDriven is true the node does not schedule itself, so update runs only if something
 * else calls it.
 */
package app.scenery;

import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.util.ArrayList;

import app.game.Pasture;

public class BlinkingEyes extends CCSprite {
	
	protected float timeLeft = 0;
	/**
	 * cycle counts blinks started and is handed to createAnimation.
	 */
	protected int cycle = 0;
	protected boolean externallyDriven;
	protected Pasture game;
	
	protected ArrayList<CCSprite> eyes = new ArrayList<CCSprite>(); 
	
	// k keyframes
	protected CCAnimation buildAnimation(float duration, String[] k) {
		ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>(k.length);
		for(String name : k) {
			frames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name));
		}
		return CCAnimation.animationWithFrames(CCAnimation.class, frames, duration);
	}
	
	// subclasses supply the animation
	protected CCActionInterval.CCAnimate createAnimation(int i,int cycle) {
		// update calls this for every blink and the base version throws, so every subclass that
		// updates must override it.
		throw new NullPointerException();
	}
	
	public BlinkingEyes(Pasture game, boolean self) {
		this.game = game;
		externallyDriven = self;
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		if(!externallyDriven) {
			scheduleUpdate();
		}
	}
	
	@Override
	public void onExit() {
		if(!externallyDriven) {
			unscheduleUpdate();
		}
		super.onExit();
	}
	
	@Override
	public void update(float dt) {
		// animate
		timeLeft -= dt;
		
		if (timeLeft <= 0) {
			cycle++;
			// nextInt needs a positive bound, so eyes must hold at least one sprite before the
			// timer first runs out.
			int pick = game.random.nextInt(eyes.size());
			
			CCActionInterval animation = createAnimation(pick,cycle);
			eyes.get(pick).runAction(animation);
			
			// interval between 0.5 and 1.5 seconds
			timeLeft = game.random.nextFloat()*1.0f+0.5f;
		}
	}
}
