/*
 * Supplies the male pet's eye and pose animation frames by turning static tables of sprite-frame
 * names into lists of CCSpriteFrame objects, and by looking up single frames by name in the shared
 * CCSpriteFrameCache. A list getter either builds its list once with the inherited loadFrames,
 * keeps it in a field (some declared here, some inherited from PetFrames) and returns that same
 * list on later calls, or builds a fresh one-element list around getEmptyFrame() on each call. A
 * name repeated inside a table keeps that frame on screen for extra steps. Nothing is loaded until
 * a getter is first called.
 */
package app.sheep;

import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.util.ArrayList;

public class MaleCharacterSprites extends PetFrames {
	/**
	 * Each of these caches stays null until its getter first runs. Which table a field holds is
	 * set by that getter, not by the field's name: landingDrenchedFrames holds the happy table and
	 * thirstyFrameSet the cool-drink item table, so check the getter before reusing a field.
	 */
	private ArrayList<CCSpriteFrame> blankStandingFrames = null;
	private ArrayList<CCSpriteFrame> eatingShortSetFrames = null;
	private ArrayList<CCSpriteFrame> flyingSetFrames = null;
	private ArrayList<CCSpriteFrame> hungryFrameSet = null;
	private ArrayList<CCSpriteFrame> hungryFramesAlt = null;
	private ArrayList<CCSpriteFrame> hypnosisSetFrames = null;
	private ArrayList<CCSpriteFrame> landingDrenchedFrames = null;
	private ArrayList<CCSpriteFrame> noEyesFrames = null;
	private ArrayList<CCSpriteFrame> rollEndDrenchedFrames = null;
	private ArrayList<CCSpriteFrame> sledEarsSetFrames = null;
	private ArrayList<CCSpriteFrame> sleepDrenchedSetFrames = null;
	private ArrayList<CCSpriteFrame> standingFrames = null;
	private ArrayList<CCSpriteFrame> thirstyFrameSet = null;
	private ArrayList<CCSpriteFrame> tiredWalkingFrames = null;

	/**
	 * Three steps: eyes open, then two blink stages.
	 */
	private static final String[] walkingFrameNames = 
		    {
		        "walking_e01_open.png", "walking_e02_blinking1.png", 
		         "walking_e03_blinking2.png"
		    };
	/**
	 * 24 steps that look right, come back, then look left. Index 0 is normal and index 1 is
	 * right1. Indices 2 to 9 hold right2 for 8 steps, index 10 is right1, and indices 11 to 16 are
	 * normal for 6 steps. Index 17 is left1, indices 18 to 21 hold left2 for 4 steps, index 22 is
	 * left1 and index 23 ends on normal, so a loop restarts from the same pose.
	 */
	private static final String[] hungryFrameNames = 
		    {
		        "hungry_e01_normal.png",
		        "hungry_e02_right1.png",
				"hungry_e03_right2.png",
				"hungry_e03_right2.png",
		        "hungry_e03_right2.png",
		        "hungry_e03_right2.png",
		        "hungry_e03_right2.png",
		        "hungry_e03_right2.png",
		        "hungry_e03_right2.png",
		        "hungry_e03_right2.png",
		        "hungry_e02_right1.png",
		        "hungry_e01_normal.png",
		        "hungry_e01_normal.png",
		        "hungry_e01_normal.png",
		        "hungry_e01_normal.png",
		        "hungry_e01_normal.png",
		        "hungry_e01_normal.png",
		        "hungry_e04_left1.png",
		        "hungry_e05_left2.png",
		        "hungry_e05_left2.png",
		        "hungry_e05_left2.png",
		        "hungry_e05_left2.png",
		        "hungry_e04_left1.png",
		        "hungry_e01_normal.png"
		    };
	private static final String[] happyFrameNames = 
		    {
		        "happy_e01_open.png", "happy_e02_blinking1.png", 
		         "happy_e03_blinking2.png"
		    };
	/**
	 * Six distinct frames played once each, in order.
	 */
	private static final String[] rollEndFrameNames = 
		    {
		        "rollend_e01.png", "rollend_e02.png", "rollend_e03.png","rollend_e04.png",
		        "rollend_e05.png", "rollend_e06.png"
		    };
	private static final String[] happyWalkingFrameNames = 
		    {
		        "happywalking_e01_open.png", "happywalking_e02_blinking1.png", 
		        "happywalking_e03_blinking2.png"
		    };
	/**
	 * Only two entries, so the sequence flips between open and blinking1.
	 */
	private static final String[] angryFrameNames = 
		    {
		        "angry_e01_open.png", "angry_e02_blinking1.png"
		    };
	/**
	 * 12 steps with two blink runs: indices 1 to 3 go blinking1, blinking2, blinking1, and indices
	 * 8 to 10 repeat that run. Open frames sit between and at both ends.
	 */
	private static final String[] thirstyFrameNames = 
		    {
		        "thirsty_e01_open.png", "thirsty_e02_blinking1.png", 
		         "thirsty_e03_blinking2.png",	"thirsty_e02_blinking1.png", 
		         "thirsty_e01_open.png",		"thirsty_e01_open.png", 
		         "thirsty_e01_open.png",		"thirsty_e01_open.png", 
		         "thirsty_e02_blinking1.png",	 "thirsty_e03_blinking2.png",
		         "thirsty_e02_blinking1.png",   "thirsty_e01_open.png"
		    };
	/**
	 * 23 steps, mostly open, with three blink triples at indices 3 to 5, 11 to 13 and 15 to 17.
	 * Each triple is blinking1, blinking2, blinking1.
	 */
	private static final String[] happyCameraFrameNames = 
		    {
		        "happycamera_e01_open.png",	"happycamera_e01_open.png",	 "happycamera_e01_open.png",
		        "happycamera_e02_blinking1.png", 	"happycamera_e03_blinking2.png",	"happycamera_e02_blinking1.png",
		        "happycamera_e01_open.png",	"happycamera_e01_open.png", 	"happycamera_e01_open.png",
		        "happycamera_e01_open.png",  "happycamera_e01_open.png",  	"happycamera_e02_blinking1.png",
		        "happycamera_e03_blinking2.png",	"happycamera_e02_blinking1.png", "happycamera_e01_open.png",
		        "happycamera_e02_blinking1.png",  "happycamera_e03_blinking2.png",	"happycamera_e02_blinking1.png",
		        "happycamera_e01_open.png",	"happycamera_e01_open.png",	 "happycamera_e01_open.png",  
		        "happycamera_e01_open.png",  "happycamera_e01_open.png"
		    };
	private static final String[] standingFrameNames = 
		    {
		        "standing_e01_open.png", "standing_e02_blinking1.png", 
		         "standing_e03_blinking2.png" 
		    };
	/**
	 * Four entries but three distinct frames: left appears at index 0 and again at index 2,
	 * between right and up.
	 */
	private static final String[] standingDirectionFrameNames = 
		    {
		        "standing_e04_left.png", "standing_e05_right.png", 
		         "standing_e04_left.png" ,  "standing_e06_up.png" 
		    };
	private static final String[] cameraFrameNames = 
		    {
		        "camera_e01_open.png", "camera_e02_blinking1.png", 
		         "camera_e03_blinking2.png"
		    };
	/**
	 * Eight entries that rise from frame 1 to frame 5 and fall back to frame 2. When looped, frame
	 * 1 follows, so neither end frame is shown twice in a row.
	 */
	private static final String[] lovingFrameNames = 
		    {
		        "loving_e01_open.png", "loving_e02_blinking1.png", 
		         "loving_e03_blinking2.png", "loving_e04_blinking3.png", 
		         "loving_e05_blinking4.png", "loving_e04_blinking3.png",
		         "loving_e03_blinking2.png", "loving_e02_blinking1.png"
		    };
	/**
	 * Six steps of tired1 then one of tired2, so tired2 shows for 1 step in 7.
	 */
	private static final String[] tiredWalkingFrameNames = 
		    {
		        "walking_e04_tired1.png", "walking_e04_tired1.png", 
		         "walking_e04_tired1.png", "walking_e04_tired1.png",
		         "walking_e04_tired1.png", "walking_e04_tired1.png", "walking_e05_tired2.png"
		    };
	/**
	 * 25 steps. Blink runs start at indices 5, 11 and 17, with open frames between. The single
	 * empty.png at index 16 blanks the eyes for one step just before the last blink run.
	 */
	private static final String[] poisonedFrameNames = 
		    {
		        "poisened_e01_open.png", "poisened_e01_open.png",
		         "poisened_e01_open.png","poisened_e01_open.png",
		         "poisened_e01_open.png",
		          "poisened_e02_blinking1.png","poisened_e03_blinking2.png","poisened_e02_blinking1.png", 
		         
		         "poisened_e01_open.png", "poisened_e01_open.png",
		         "poisened_e01_open.png",
		         "poisened_e02_blinking1.png",
		          "poisened_e03_blinking2.png","poisened_e02_blinking1.png","poisened_e01_open.png",
		          "poisened_e01_open.png",
		           "empty.png",
		           "poisened_e02_blinking1.png",
		          "poisened_e03_blinking2.png","poisened_e02_blinking1.png","poisened_e01_open.png",
		          "poisened_e01_open.png",
		         "poisened_e01_open.png", "poisened_e01_open.png", "poisened_e01_open.png"
		    };
	/**
	 * 24 steps that are all empty.png except indices 12 and 13, which show standing blinking1 for
	 * two steps in the middle.
	 */
	private static final String[] blankStandingFrameNames = 
		    {
		        "empty.png", "empty.png",
		        	"empty.png", "empty.png",
		        	"empty.png", "empty.png",
		        	"empty.png", "empty.png",
		        	"empty.png", "empty.png",
		        	"empty.png", "empty.png",
		        	"standing_e02_blinking1.png", "standing_e02_blinking1.png", 
	    			"empty.png", "empty.png",
	    			"empty.png", "empty.png",
	    			"empty.png", "empty.png",
		        	"empty.png", "empty.png",
	    			"empty.png", "empty.png"
	    };
	/**
	 * Alternates the overheated frame with empty.png, which makes it flash when looped.
	 */
	private static final String[] overheatedFrameNames = 
		    {
		        "overheated_e01.png", "empty.png"
		    };
	/**
	 * 18 steps: two standing frames, seven h01/h02 pairs, then two standing frames.
	 */
	private static final String[] coolDrinkingFrameNames = 	
			{
				"standing_e01_open.png", "standing_e01_open.png",
				"cooldrinking_h01.png",   "cooldrinking_h02.png",   
				"cooldrinking_h01.png",   "cooldrinking_h02.png",     
				"cooldrinking_h01.png",   "cooldrinking_h02.png",     
				"cooldrinking_h01.png",   "cooldrinking_h02.png",     
				"cooldrinking_h01.png",   "cooldrinking_h02.png",     
				"cooldrinking_h01.png",   "cooldrinking_h02.png",     
				"cooldrinking_h01.png",   "cooldrinking_h02.png", 
				"standing_e01_open.png", "standing_e01_open.png"
			};
	/**
	 * Also 18 steps, index for index with the drinking table. The item shows only in the first two
	 * and last two steps, exactly where the drinking table shows standing frames, and is empty
	 * while the sip frames play.
	 */
	private static final String[] coolDrinkItemFrameNames = 	
			{
				 "item1_cooldrink01.png",	 "item1_cooldrink01.png",
				"empty.png", "empty.png",  
				 "empty.png", "empty.png",  
				 "empty.png", "empty.png",  
				 "empty.png", "empty.png",  
				 "empty.png", "empty.png", 
				 "empty.png", "empty.png", 
				 "empty.png", "empty.png", 
				 "item1_cooldrink08.png", 	 "item1_cooldrink08.png"
			};
	
	/**
	 * 14 steps: two blinking frames, sip frames h01 to h04 then h01 to h04 then h01 and h02, and
	 * two open frames at the end.
	 */
	private static final String[] coffeeDrinkingFrameNames = 	
	{
		"standing_e02_blinking1.png", "standing_e02_blinking1.png",
		"coffeedrinking_h01.png",   "coffeedrinking_h02.png",   
		"coffeedrinking_h03.png",   "coffeedrinking_h04.png",   
		"coffeedrinking_h01.png",   "coffeedrinking_h02.png", 
		"coffeedrinking_h03.png",   "coffeedrinking_h04.png",   
		"coffeedrinking_h01.png",   "coffeedrinking_h02.png", 
		"standing_e01_open.png", "standing_e01_open.png"
	};
	
	/**
	 * Also 14 steps, matching the coffee drinking table. The cup shows as coffee01 for the first
	 * two steps, is empty for the ten sip steps, and shows as coffee06 for the last two.
	 */
	private static final String[] coffeeItemFrameNames = 	
	{
		"item1_coffee01.png", "item1_coffee01.png",
		 "empty.png", "empty.png",  
		 "empty.png", "empty.png",  
		 "empty.png", "empty.png",  
		 "empty.png", "empty.png",  
		 "empty.png", "empty.png", 
		 "item1_coffee06.png",   "item1_coffee06.png"
	};
	/**
	 * Five steps that go from m01 up to m03 and back down to m01.
	 */
	private static final String[] witchEyesFrameNames = 
		    {
		        "witch_eyes_m01.png", "witch_eyes_m02.png", 
		         "witch_eyes_m03.png", "witch_eyes_m02.png", 
		         "witch_eyes_m01.png"
		    };
	/**
	 * Twelve distinct frames, each used once, in numeric order.
	 */
	private static final String[] hypnosisFrameNames = 
		    {
		        "hypnosis_e01.png", "hypnosis_e02.png", 
				"hypnosis_e03.png", "hypnosis_e04.png", 
				"hypnosis_e05.png", "hypnosis_e06.png",
				"hypnosis_e07.png", "hypnosis_e08.png", 
				"hypnosis_e09.png", "hypnosis_e10.png",
				"hypnosis_e11.png", "hypnosis_e12.png"
		    };
	/**
	 * Seven steps that go from eyes01 up to eyes04 and back down to eyes01.
	 */
	private static final String[] sledEyesFrameNames = 
		    {
		        "sled_eyes01.png", "sled_eyes02.png", 
		         "sled_eyes03.png", "sled_eyes04.png",
		         "sled_eyes03.png", "sled_eyes02.png",
		         "sled_eyes01.png"
		    };
	
	 /**
	  * Ten empty.png entries, so this animation runs for ten steps while showing nothing.
	  */
	 private static final String[] noEyesFrameNames = 
		    {
		        "empty.png", "empty.png", 
		         "empty.png", "empty.png",
		         "empty.png", "empty.png",
		         "empty.png", "empty.png", 
		         "empty.png",   "empty.png"
		    };
	
	/**
	 * Only sets the inherited label to "_male". No frames are loaded here; each list is built the
	 * first time its getter is called.
	 */
	public MaleCharacterSprites(){
		label = "_male";
		}

	/**
	 * Looks up "empty.png" in the shared cache on every call, without going through
	 * getEmptyFrame().
	 */
	public CCSpriteFrame getNullFrame(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty.png");
	}

	/**
	 * The walking table is cached in the inherited drinkingFrames field, so any other code that
	 * assigns drinkingFrames changes what this getter returns.
	 */
	@Override
	public ArrayList<CCSpriteFrame> getEyesWalkingFrames() {
		if(drinkingFrames == null)
            drinkingFrames = loadFrames(walkingFrameNames);
        return drinkingFrames;
    }
	
	/**
	 * Same name as the first walking table entry, fetched fresh on every call rather than taken
	 * from the cached list.
	 */
	public CCSpriteFrame getWalkingFrame() {
        return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("walking_e01_open.png");
    }
	
	/**
	 * The happy-walking table is cached in the inherited jumpFrames field.
	 */
	ArrayList<CCSpriteFrame> getHappyWalkingFrames3() {
		if(jumpFrames == null)
            jumpFrames = loadFrames(happyWalkingFrameNames);
        return jumpFrames;
	}

	/**
	 * Matches the first entry of the happy-walking table.
	 */
	public CCSpriteFrame getHappyWalkingFrame() {
        return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("happywalking_e01_open.png");
    }
	 
	 
	/**
	 * Later calls return the same list instance, so a caller that edits it changes the frames that
	 * every other caller sees.
	 */
	@Override
	public ArrayList<CCSpriteFrame> getEyesFrames() {
		if(standingFrames == null)
            standingFrames = loadFrames(standingFrameNames);
        return standingFrames;
    }
	 
	
	 
	 /**
	  * The camera table is cached in the inherited eatingFrames field.
	  */
	 @Override
	 public ArrayList<CCSpriteFrame> getCameraFrames(){
		 if(eatingFrames == null)
			 eatingFrames = loadFrames(cameraFrameNames);
	        return eatingFrames;
	 }
	 /**
	  * The happy table is cached in landingDrenchedFrames.
	  */
	 @Override
	 ArrayList<CCSpriteFrame> getHappyFrames(){
		 if(landingDrenchedFrames == null)
			 landingDrenchedFrames = loadFrames(happyFrameNames);
	        return landingDrenchedFrames;
	 }
	 
	 /**
	  * The roll-end table is cached in rollEndDrenchedFrames.
	  */
	 @Override
	ArrayList<CCSpriteFrame> getRollEndEyesFrames(){
		 if(rollEndDrenchedFrames == null)
			 rollEndDrenchedFrames = loadFrames(rollEndFrameNames);
	        return rollEndDrenchedFrames;
	 }
	 
	 /**
	  * The 24-step hungry table is cached in the inherited rollFrames field.
	  */
	 ArrayList<CCSpriteFrame> getHungryEyesFrames(){
		 if(rollFrames == null)
			 rollFrames = loadFrames(hungryFrameNames);
	        return rollFrames;		 
	 }
	 /**
	  * The cool-drinking table is cached in the inherited balloonFrames field.
	  */
	 ArrayList<CCSpriteFrame> getCoolDrinkingFrames(){
		 if(balloonFrames == null)
			 balloonFrames = loadFrames(coolDrinkingFrameNames);
	        return balloonFrames;	 
	 }
	 
	 /**
	  * Cached in thirstyFrameSet. The thirsty table itself goes into eatingShortSetFrames, so
	  * these two getters do not share a list.
	  */
	 ArrayList<CCSpriteFrame> getCoolDrinkItemFrames(){
		 if(thirstyFrameSet == null)
			 thirstyFrameSet = loadFrames(coolDrinkItemFrameNames);
	        return thirstyFrameSet;
		 	 
	 }
	 

	 /**
	  * The coffee item table is cached in the inherited poisonedFxFrames field.
	  */
	 ArrayList<CCSpriteFrame> getCoffeeItemFrames(){
		 if(poisonedFxFrames == null)
			 poisonedFxFrames = loadFrames(coffeeItemFrameNames);
	        return poisonedFxFrames;
		 	 
	 }
	 
	 
	 /**
	  * The coffee drinking table is cached in hungryFrameSet, not in the inherited hungryFrames
	  * field, which holds the happy-camera table.
	  */
	 ArrayList<CCSpriteFrame> getCoffeeDrinkingFrames(){
		 if(hungryFrameSet == null)
			 hungryFrameSet = loadFrames(coffeeDrinkingFrameNames);
	        return hungryFrameSet;	 
	 }
	 /**
	  * The direction table is cached in the inherited coffeeFrames field.
	  */
	 public ArrayList<CCSpriteFrame> getStandingDirectionFrames() {
		 if(coffeeFrames == null)
			 coffeeFrames = loadFrames(standingDirectionFrameNames);
	        return coffeeFrames;
	 }
	 /**
	  * Uses the same frame names as the direction table, but each single-frame getter here looks
	  * its frame up on every call.
	  */
	 CCSpriteFrame getRightStandingFrame() {
	        return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("standing_e05_right.png");
	    }
	 CCSpriteFrame getLeftStandingFrame() {
	        return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("standing_e04_left.png");
	    }
	 CCSpriteFrame getUpStandingFrame() {
	        return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("standing_e06_up.png");
	    }
	 /**
	  * The loving table is cached in the inherited coolDrinkFrames field.
	  */
	 @Override
	 ArrayList<CCSpriteFrame> getLovingFrames() {
		 if(coolDrinkFrames == null)
			 coolDrinkFrames = loadFrames(lovingFrameNames);
	        return coolDrinkFrames;
	    }
	 /**
	  * Returns empty.png rather than the overheated_e01 frame that opens the overheated table.
	  */
	 CCSpriteFrame getOverheatedFrame() {
		 return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty.png");
	    }
	 /**
	  * The two-step overheated table is cached in flyingSetFrames.
	  */
	 ArrayList<CCSpriteFrame> getOverheatedEyesFrames() {
		 if(flyingSetFrames == null)
			 flyingSetFrames = loadFrames(overheatedFrameNames);
	        return flyingSetFrames;
	   }
	 /**
	  * Both the poisoned start frame and the poisoned end frame below are empty.png.
	  */
	 public CCSpriteFrame getPoisonedStartFrame() {
		 return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty.png");
	
     }
	 
	 /**
	  * Same frame as the final entry of the tired-walking table.
	  */
	 public CCSpriteFrame getTiredWalkingLastFrame() {
		 return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("walking_e05_tired2.png");
	
     }
	 
	 /**
	  * Same frame as the first six entries of the tired-walking table.
	  */
	 public CCSpriteFrame getTiredWalkingFrame() {
		 return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("walking_e04_tired1.png");
	
     }
	 
	 
	 public CCSpriteFrame getPoisonedEndFrame() {
		 return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty.png");
	
     }
	 
	 /**
	  * Same frame that fills most steps of the poisoned table.
	  */
	 public CCSpriteFrame getPoisonedEyesFrame() {
		 return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("poisened_e01_open.png");
	
    }
	 
	 /**
	  * The 25-step poisoned table is cached in sleepDrenchedSetFrames.
	  */
	 public ArrayList<CCSpriteFrame> getPoisonedEyesFrames() {
		 if(sleepDrenchedSetFrames == null)
			 sleepDrenchedSetFrames = loadFrames(poisonedFrameNames);
	        return sleepDrenchedSetFrames;
	 }
	 
	 /**
	  * Matches the first entry of the angry table.
	  */
	 public CCSpriteFrame getAngryFrame() {
		 return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("angry_e01_open.png");
	
    }
	 
	 /**
	  * Matches the first entry of the happy table.
	  */
	 public CCSpriteFrame getHappyFrame() {
	        return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("happy_e01_open.png");
		}
	 
	 /**
	  * Matches the first entry of the standing table that getEyesFrames loads.
	  */
	 @Override
	public CCSpriteFrame getEyesFrame() {
		 return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("standing_e01_open.png");
	
    }
	 
	 
	 /**
	  * Builds the seven-step tired-walking list once, then returns that same list.
	  */
	 ArrayList<CCSpriteFrame> getTiredWalkingFrames() {
		 if(tiredWalkingFrames == null)
	            tiredWalkingFrames = loadFrames(tiredWalkingFrameNames);
	        return tiredWalkingFrames;
	    }
	 
	 /**
	  * Returns empty.png, so the tired state has no single frame of its own here.
	  */
	 CCSpriteFrame getTiredFrame() {
		 return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty.png");
		 }
	 
	 CCSpriteFrame getBlankFrame() {
		 return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty.png");
		 }
	 
	 /**
	  * The sled eyes table is cached in sledEarsSetFrames.
	  */
	 ArrayList<CCSpriteFrame> getSledEyesFrames() {
		 if(sledEarsSetFrames == null)
			 sledEarsSetFrames = loadFrames(sledEyesFrameNames);
	        return sledEarsSetFrames;
		 	 
	 } 
	 /**
	  * Builds a new list on each call, so unlike the cached getters, changes a caller makes to it
	  * are not seen by later callers. The one-element getters below follow the same pattern.
	  */
	 @Override
	 ArrayList<CCSpriteFrame> getTiredFrames() {
		 ArrayList<CCSpriteFrame> frames =new ArrayList<CCSpriteFrame>();
		 frames.add(getEmptyFrame());
	        return frames;
	 }
	 
	 ArrayList<CCSpriteFrame> getSweatFrames() {
		 ArrayList<CCSpriteFrame> frames =new ArrayList<CCSpriteFrame>();
		 frames.add(getEmptyFrame());
	        return frames;
	}
	
	 /**
	  * The hypnosis table is cached in hypnosisSetFrames.
	  */
	 ArrayList<CCSpriteFrame> getHypnosisSetFrames() {
		 if(hypnosisSetFrames == null)
			 hypnosisSetFrames = loadFrames(hypnosisFrameNames);
	        return hypnosisSetFrames;
		 	 
	 }
	 
	 /**
	  * Returns empty.png, while the hypnosis list holds twelve real frames.
	  */
	 CCSpriteFrame getHypnosisFrame() {
		 return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty.png");
		 }

	 CCSpriteFrame getItemFrame() {
		 return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty.png");
		 }

	 /**
	  * One-element placeholder list, rebuilt on every call.
	  */
	 ArrayList<CCSpriteFrame> getSledFrames() {
		 ArrayList<CCSpriteFrame> frames =new ArrayList<CCSpriteFrame>();
		 frames.add(getEmptyFrame());
	        return frames;
		 }
	 ArrayList<CCSpriteFrame> getIdleFrames() {
		 ArrayList<CCSpriteFrame> frames =new ArrayList<CCSpriteFrame>();
		 frames.add(getEmptyFrame());
	        return frames;
		 }
	 ArrayList<CCSpriteFrame> getAffectionFrames() {
		 ArrayList<CCSpriteFrame> frames =new ArrayList<CCSpriteFrame>();
		 frames.add(getEmptyFrame());
	        return frames;
		 }
	 /**
	  * Separate from getOverheatedEyesFrames, which returns the flashing two-step table.
	  */
	 ArrayList<CCSpriteFrame> getOverheatedSetFrames() {
		 ArrayList<CCSpriteFrame> frames =new ArrayList<CCSpriteFrame>();
		 frames.add(getEmptyFrame());
	        return frames;
		 	 
	 }
	 
	 /**
	  * The witch eyes table is cached in hungryFramesAlt.
	  */
	 ArrayList<CCSpriteFrame> getWitchEyesFrames() {
		 if(hungryFramesAlt== null)
			 hungryFramesAlt = loadFrames(witchEyesFrameNames);
	        return hungryFramesAlt;
		 	 
	 }
	 
	 /**
	  * Ten empty steps, cached after the first call.
	  */
	 ArrayList<CCSpriteFrame> getNoEyesFrames() {
		 if(noEyesFrames== null)
			 noEyesFrames = loadFrames(noEyesFrameNames);
	        return noEyesFrames;
		 	 
	 }
	 /**
	  * The angry table is cached in the inherited emptyFrames field.
	  */
	 @Override
	 ArrayList<CCSpriteFrame> getAngryFrames() {
		 if(emptyFrames == null)
			 emptyFrames = loadFrames(angryFrameNames);
	        return emptyFrames;
		 	 
	 }
	 /**
	  * Rebuilt on every call, with getEmptyFrame() as its only entry.
	  */
	 ArrayList<CCSpriteFrame> getExitFrames() {
		 ArrayList<CCSpriteFrame> frames =new ArrayList<CCSpriteFrame>();
		 frames.add(getEmptyFrame());
	        return frames;	 
	 }
	 /**
	  * Delegates to the inherited getEmptyFrame() instead of a cache lookup by name.
	  */
	 CCSpriteFrame getInitialFrame() {
		return getEmptyFrame();
	 }
	 ArrayList<CCSpriteFrame> getHideFrames() {
		 ArrayList<CCSpriteFrame> frames =new ArrayList<CCSpriteFrame>();
		 frames.add(getEmptyFrame());
	        return frames;	 
	 }
	 /**
	  * The thirsty table is cached in eatingShortSetFrames.
	  */
	 @Override
	 ArrayList<CCSpriteFrame> getThirstyFrames() {
		 if(eatingShortSetFrames == null)
			 eatingShortSetFrames = loadFrames(thirstyFrameNames);
	        return eatingShortSetFrames;
	 	}
	 
	 /**
	  * The 23-step happy camera table is cached in the inherited hungryFrames field.
	  */
	 ArrayList<CCSpriteFrame> getHappyCameraFrames3(){
		 if(hungryFrames== null)
	            hungryFrames = loadFrames(happyCameraFrameNames);
	        return hungryFrames;
	 	}
	 /**
	  * Delegates to getEmptyFrame(), the same as getInitialFrame().
	  */
	 CCSpriteFrame getStartFrame() {
		return getEmptyFrame();
	 }
	 
	 /**
	  * One-element placeholder list, rebuilt on every call.
	  */
	 ArrayList<CCSpriteFrame> getLeaveFrames() {
		 ArrayList<CCSpriteFrame> frames =new ArrayList<CCSpriteFrame>();
		 frames.add(getEmptyFrame());
	        return frames;
	 }
	 
	 ArrayList<CCSpriteFrame> getNoneFrames() {
		 ArrayList<CCSpriteFrame> frames =new ArrayList<CCSpriteFrame>();
		 frames.add(getEmptyFrame());
	        return frames;
	 }
	 /**
	  * One-element placeholder list, rebuilt on every call.
	  */
	 ArrayList<CCSpriteFrame> getEmptyListFrames() {
		 ArrayList<CCSpriteFrame> frames =new ArrayList<CCSpriteFrame>();
		 frames.add(getEmptyFrame());
	        return frames;
	 }
	 ArrayList<CCSpriteFrame> getQuietFrames() {
		 ArrayList<CCSpriteFrame> frames =new ArrayList<CCSpriteFrame>();
		 frames.add(getEmptyFrame());
	        return frames;
	 }
	 /**
	  * One-element placeholder list, rebuilt on every call.
	  */
	 ArrayList<CCSpriteFrame> getLookAroundFrames() {
		 ArrayList<CCSpriteFrame> frames =new ArrayList<CCSpriteFrame>();
		 frames.add(getEmptyFrame());
	        return frames;
	 }
	 
	 ArrayList<CCSpriteFrame> getRelaxFrames() {
		 ArrayList<CCSpriteFrame> frames =new ArrayList<CCSpriteFrame>();
		 frames.add(getEmptyFrame());
	        return frames;
	 }

	 /**
	  * Not the same as getBlankStandingFrames below, which returns the 24-step table with a
	  * two-step blink.
	  */
	 ArrayList<CCSpriteFrame> getBlankFrames() {
		 ArrayList<CCSpriteFrame> frames =new ArrayList<CCSpriteFrame>();
		 frames.add(getEmptyFrame());
	        return frames;
	 }

	 /**
	  * One-element placeholder list, rebuilt on every call.
	  */
	 ArrayList<CCSpriteFrame> getSilentFrames() {
		 ArrayList<CCSpriteFrame> frames =new ArrayList<CCSpriteFrame>();
		 frames.add(getEmptyFrame());
	        return frames;
	 }
	 
	 /**
	  * The 24-step blank standing table is cached in blankStandingFrames and reused after the
	  * first call.
	  */
	 ArrayList<CCSpriteFrame> getBlankStandingFrames() {
		 if(blankStandingFrames == null)
			 blankStandingFrames = loadFrames(blankStandingFrameNames);
	        return blankStandingFrames;
		 	
	 }

}
