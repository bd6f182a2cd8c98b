/*
 * Builds a soccer background sprite with an optional flag overlay and five eye sprites, and
 * supplies the blink that BlinkingEyes plays on them. The constructor stores flagIndex before
 * calling initWithSpriteFrame, whose override adds the flag and eyes only when the node is not
 * externally driven. The base update picks an index into the five eyes, which createAnimation maps
 * to the letters a to e.
 */
package app.scenery;

import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import app.game.Pasture;

public class SoccerEyes extends BlinkingEyes {
	private int flagIndex;
	private CCSprite flag;
	
	// returning null is allowed
	private CCSpriteFrame flagFrame(int i) {
		// Indices 1 to 5 name a flag frame; any other gives null.
		String name = null;
		switch(i) {
		case 1:
			name = "bg_soccer_2016_l1_flags1.png";
			break;
		case 2:
			name = "bg_soccer_2016_l1_flags2.png";
			break;
		case 3:
			name = "bg_soccer_2016_l1_flags3.png";
			break;
		case 4:
			name = "bg_soccer_2016_l1_flags4.png";
			break;
		case 5:
			name = "bg_soccer_2016_l1_flags5.png";
			break;
		default:
			return null;
		}
		CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return cache.spriteFrameByName(name);
	}
	
	private void addFlag() {
        // A flagIndex of 0 means no flag is added.
        if (flagIndex!=0) {
	        flag = CCSprite.spriteWithSpriteFrame(flagFrame(flagIndex));
	        flag.setAnchorPoint(0,0);
	        flag.setPosition(0,0);
	        // The flag sits at z 1, below the eyes at z 5.
	        addChild(flag,1);
        }
	}
	
	@Override
	protected CCActionInterval.CCAnimate createAnimation(int i,int cycle) {
		String letter = null;
		switch (i) {
		case 0:
			letter = "a";
			break;
		case 1:
			letter = "b";
			break;
		case 2:
			letter = "c";
			break;
		case 3:
			letter = "d";
			break;
		case 4:
			letter = "e";
			break;
		}
        
		// Frames 1, 2, 3 and back to 1 at 0.13 s each take 0.52 s and leave the eye on its first
		// frame.
		return CCActionInterval.CCAnimate.actionWithAnimation(
                    CCActionInterval.CCAnimate.class,
                    buildAnimation(
                    	0.13f,
                    	new String[]{
                    			"bg_soccer_l1_eyes_"+letter+"1.png",
                    			"bg_soccer_l1_eyes_"+letter+"2.png",
                    			"bg_soccer_l1_eyes_"+letter+"3.png",
                    			"bg_soccer_l1_eyes_"+letter+"1.png"
                    	}),
                    false);
                    
	}
	
	protected void createEyes() {
       CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
       String letter = null;
       // Eyes are added in index order, so eyes.get(i) is the sprite whose letter createAnimation
       // picks for i.
       for(int i=0;i<5;i++) {
	       switch(i) {
	       case 0:
	    	   letter = "a";
	    	   break;
	       case 1:
	    	   letter = "b";
	    	   break;
	       case 2:
	    	   letter = "c";
	    	   break;
	       case 3:
	    	   letter = "d";
	    	   break;
	       case 4:
	    	   letter = "e";
	       }
		   CCSprite eye = CCSprite.spriteWithSpriteFrame(cache.spriteFrameByName("bg_soccer_l1_eyes_"+letter+"1.png"));
		   eye.setAnchorPoint(0,0);
		   // All five eyes share the origin and a 134 by 134 size.
		   eye.setContentSize(134.0f,134.0f);
		   eye.setPosition(0,0);
		   addChild(eye, 5);
		   eyes.add(i,eye);
       }
       
       
       // The first blink comes 0.5 to 1.5 s after the eyes are made.
       timeLeft = game.random.nextFloat()*1.0f+0.5f;
	}
	
	public SoccerEyes(Pasture game,int flagIndex,boolean self) {
		super(game,self);
		// Must be set before initWithSpriteFrame below, which reads it through addFlag.
		this.flagIndex = flagIndex;
		
		initWithSpriteFrame(
				CCSpriteFrameCache.sharedSpriteFrameCache()
				.spriteFrameByName("bg_soccer_2016_l1.png"));
	}
	
	@Override
	public void initWithSpriteFrame(CCSpriteFrame frame) {
		super.initWithSpriteFrame(frame);
		setAnchorPoint(0,0);
		setContentSize(134.0f,100.0f);
		// externallyDriven was set by the superclass constructor, so it already holds its value
		// here.
		if (!externallyDriven) {
			addFlag();
			createEyes();
		}
	}
}
