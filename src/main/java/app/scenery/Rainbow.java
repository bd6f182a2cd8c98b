/*
 * Shows a rainbow sprite on a repeating fade cycle driven by timeLeft and phase, inside an empty
 * zero-size container sprite. The rainbow starts fully shown for 30 s in phase 0, fades out over 6
 * s in phase 2, stays hidden for 10–20 s in phase 3, fades in over 6 s in phase 1, then stays
 * shown for 30–45 s before fading out again.
 */
package app.scenery;

import com.hg.android.cocos2d.CCSprite;

import app.game.Pasture;

public class Rainbow extends CCSprite {
	private Pasture game;
	private CCSprite rainbow;
	private float timeLeft = 30;
	
	private int phase = 0;
	
	public Rainbow(Pasture world) {
		super();
        game = world;
        this.initWithSpriteFrameName("empty.png");
        setAnchorPoint(0,0);
        setContentSize(0,0);
        rainbow = CCSprite.spriteWithSpriteFrameName("bg5_l3_rainbow.png");
        rainbow.setAnchorPoint(0,0);
        addChild(rainbow);
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		scheduleUpdate();
	}
	
	@Override
	public void onExit() {
		unscheduleUpdate();	
		super.onExit();
	}
	
	@Override
	public void update(float dt) {
		timeLeft -= dt;
		float u;
		switch(phase) {
		// initial cooldown
		case 0:
			if(timeLeft<0) {
				timeLeft = 6;
				phase = 2;
				rainbow.setOpacity(255);
			}
			break;
		case 1:
			if(timeLeft<0) {
				timeLeft = game.random.nextFloat()*15+30;
				phase = 0;
				rainbow.setOpacity(255);
			} else {
				// Opacity rises as the 6 s run out: with 3 s left u is 0.5 and opacity 128.
				u = 1-timeLeft/6f;
				rainbow.setOpacity(Math.round(255*u));
			}
			break;
		case 2:
			if(timeLeft<0) {
				timeLeft = game.random.nextFloat()*10+10;
				phase = 3;
				rainbow.setOpacity(255);
				rainbow.setVisible(false);
			} else {
				u = timeLeft;
				// Opacity falls with the time left: 6 s gives 255, 3 s gives 128.
				rainbow.setOpacity(Math.round(255*u/6f));
			}
			break;
		case 3:
			if(timeLeft<0) {
				timeLeft = 6;
				phase = 1;
				// Made visible at opacity 0 so the fade-in starts fully transparent.
				rainbow.setOpacity(0);
				rainbow.setVisible(true);
			}
			break;
		}
	}
}
