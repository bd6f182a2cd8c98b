/*
 * Supplies a pet's eye and face animation frames, looked up by image name. Static name arrays give
 * each animation's frames in order; a repeated name fills several consecutive slots with one
 * image. Each list getter builds its list from its array with the inherited loadFrames on the
 * first call, stores it in a field and returns that same list afterwards. Single-frame getters ask
 * the shared cocos2d frame cache for one name on every call. The idle getters wrap getEmptyFrame
 * in a new one-element list on each call.
 */
package app.sheep;

import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.util.ArrayList;

/**
 * Lists for walking, hungry, happy, camera and the like go in fields not declared in this class.
 * The fields below hold the lists only this set builds, and both kinds follow the same
 * null-until-first-call pattern.
 */
public class PetAnimationSet extends PetAnimationBase {
	/**
	 * Each list field is null until its getter first runs and then keeps the built list for the
	 * life of this object. Null is the only sign that loading has not yet happened.
	 */
	private ArrayList<CCSpriteFrame> blankFrames = null;
	private ArrayList<CCSpriteFrame> chargingFrames = null;
	private ArrayList<CCSpriteFrame> coffeeDrinkingFrames = null;
	private ArrayList<CCSpriteFrame> coffeeItemFrames = null;
	private ArrayList<CCSpriteFrame> coolDrinkItemFrames = null;
	private ArrayList<CCSpriteFrame> coolDrinkingFrames = null;
	private ArrayList<CCSpriteFrame> emptyStandingFrames = null;
	private ArrayList<CCSpriteFrame> sledEyesFrames = null;
	private ArrayList<CCSpriteFrame> standingFrames = null;
	private ArrayList<CCSpriteFrame> standingTurnFrames = null;
	private ArrayList<CCSpriteFrame> tiredWalkFrames = null;
	private ArrayList<CCSpriteFrame> witchEyesFrames = null;


	/**
	 * Three slots: eyes open, then two blink stages.
	 */
	private static final String[] walkingFileNames = {
		"walking_e01_open.png",
		"walking_e02_blinking1.png",
		"walking_e03_blinking2.png"
	};
	
	/**
	 * 24 slots. Slot 0 is normal, 1 is right1, 2 to 9 are right2, 10 is right1, 11 to 16 are
	 * normal, 17 is left1, 18 to 21 are left2, 22 is left1 and 23 is normal. The look to the right
	 * fills eight slots and the look to the left fills four.
	 */
	private static final String[] hungryFileNames = {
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
	
	private static final String[] happyFileNames = {
		"happy_e01_open.png",
		"happy_e02_blinking1.png",
		"happy_e03_blinking2.png"	
	};
	
	private static final String[] rollEndFileNames = {
		"rollend_e01.png",
		"rollend_e02.png",
		"rollend_e03.png",
		"rollend_e04.png",
		"rollend_e05.png",
		"rollend_e06.png"
	};
	
	private static final String[] happyWalkingFileNames = {
		"happywalking_e01_open.png",
		"happywalking_e02_blinking1.png",
		"happywalking_e03_blinking2.png"	
	};
	
	/**
	 * Only two slots, open and a single blink stage.
	 */
	private static final String[] angryFileNames = new String[] {
		"angry_e01_open.png",
		"angry_e02_blinking1.png"
	};
	
	/**
	 * 12 slots with two mirrored blinks centred on slots 2 and 9. Slots 4 to 7 and the two ends
	 * stay open.
	 */
	private static final String[] thirstyFileNames = {
		"thirsty_e01_open.png",
		"thirsty_e02_blinking1.png",
		"thirsty_e03_blinking2.png",
		"thirsty_e02_blinking1.png",
		"thirsty_e01_open.png",
		"thirsty_e01_open.png",
		"thirsty_e01_open.png",
		"thirsty_e01_open.png",
		"thirsty_e02_blinking1.png",
		"thirsty_e03_blinking2.png",
		"thirsty_e02_blinking1.png",
		"thirsty_e01_open.png"
		
	};
	
	/**
	 * 23 slots. Open 0 to 2, blink 3 to 5, open 6 to 10, blink 11 to 13, open 14, blink 15 to 17,
	 * then open 18 to 22.
	 */
	private static final String[] happyCameraFileNames = {
		"happycamera_e01_open.png",
		"happycamera_e01_open.png",
		"happycamera_e01_open.png",
		"happycamera_e02_blinking1.png",
		"happycamera_e03_blinking2.png",
		"happycamera_e02_blinking1.png",
		"happycamera_e01_open.png",
		"happycamera_e01_open.png",
		"happycamera_e01_open.png",
		"happycamera_e01_open.png",
		"happycamera_e01_open.png",
		"happycamera_e02_blinking1.png",
		"happycamera_e03_blinking2.png",
		"happycamera_e02_blinking1.png",
		"happycamera_e01_open.png",
		"happycamera_e02_blinking1.png",
		"happycamera_e03_blinking2.png",
		"happycamera_e02_blinking1.png",
		"happycamera_e01_open.png",
		"happycamera_e01_open.png",
		"happycamera_e01_open.png",
		"happycamera_e01_open.png",
		"happycamera_e01_open.png"
	};
	
	private static final String[] standingFileNames = {
		"standing_e01_open.png",
		"standing_e02_blinking1.png",
		"standing_e03_blinking2.png"
	};
	
	/**
	 * Left, right, left, up. These use the same image names as getStandLeftFrame,
	 * getStandRightFrame and getStandUpFrame.
	 */
	private static final String[] standingTurnFileNames = {
		"standing_e04_left.png",
		"standing_e05_right.png",
		"standing_e04_left.png",
		"standing_e06_up.png"
	};
	
	private static final String[] cameraFileNames = {
		"camera_e01_open.png",
		"camera_e02_blinking1.png",
		"camera_e03_blinking2.png"
	};
	
	/**
	 * Goes up from e01 to e05 and back down only as far as e02. The last slot is one step from the
	 * first, so slot 0 follows without a repeat.
	 */
	private static final String[] lovingFileNames = {
		"loving_e01_open.png",
		"loving_e02_blinking1.png",
		"loving_e03_blinking2.png",
		"loving_e04_blinking3.png",
		"loving_e05_blinking4.png",
		"loving_e04_blinking3.png",
		"loving_e03_blinking2.png",
		"loving_e02_blinking1.png"
	};
	
	/**
	 * Seven slots: tired1 fills the first six and tired2 only the last. getTiredWalkStartFrame and
	 * getTiredWalkEndFrame return these two images.
	 */
	private static final String[] tiredWalkingFileNames = {
		"walking_e04_tired1.png",
		"walking_e04_tired1.png",
		"walking_e04_tired1.png",
		"walking_e04_tired1.png",
		"walking_e04_tired1.png",
		"walking_e04_tired1.png",
		"walking_e05_tired2.png"
	};
	
	/**
	 * 25 slots. Slot 16 is empty.png, set between the open run at 14 and 15 and the blink at 17 to
	 * 19.
	 */
	private static final String[] poisonedFileNames = {
		"poisened_e01_open.png",
		"poisened_e01_open.png",
		"poisened_e01_open.png",
		"poisened_e01_open.png",
		"poisened_e01_open.png",
		"poisened_e02_blinking1.png",
		"poisened_e03_blinking2.png",
		"poisened_e02_blinking1.png",
		"poisened_e01_open.png",
		"poisened_e01_open.png",
		"poisened_e01_open.png",
		"poisened_e02_blinking1.png",
		"poisened_e03_blinking2.png",
		"poisened_e02_blinking1.png",
		"poisened_e01_open.png",
		"poisened_e01_open.png",
		"empty.png",
		"poisened_e02_blinking1.png",
		"poisened_e03_blinking2.png",
		"poisened_e02_blinking1.png",
		"poisened_e01_open.png",
		"poisened_e01_open.png",
		"poisened_e01_open.png",
		"poisened_e01_open.png",
		"poisened_e01_open.png"

	};
	
	/**
	 * 24 slots, all empty.png except slots 12 and 13, which hold the blink1 standing image.
	 */
	private static final String[] emptyStandingFileNames = {
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"standing_e02_blinking1.png",
		"standing_e02_blinking1.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png"

	};
	
	/**
	 * Two slots, the overheated image and then empty.png, so the list alternates between them.
	 */
	private static final String[] overheatedFileNames = {
		"overheated_e01.png",
		"empty.png"
	};
	
	/**
	 * 18 slots, the same count as coolDrinkItemFileNames, so slot i of each list lines up. Slots
	 * 0, 1, 16 and 17 are standing open, and slots 2 to 15 alternate h01 and h02.
	 */
	private static final String[] coolDrinkingFileNames = {
		"standing_e01_open.png",
		"standing_e01_open.png",
		"cooldrinking_h01.png",
		"cooldrinking_h02.png",
		"cooldrinking_h01.png",
		"cooldrinking_h02.png",
		"cooldrinking_h01.png",
		"cooldrinking_h02.png",
		"cooldrinking_h01.png",
		"cooldrinking_h02.png",
		"cooldrinking_h01.png",
		"cooldrinking_h02.png",
		"cooldrinking_h01.png",
		"cooldrinking_h02.png",
		"cooldrinking_h01.png",
		"cooldrinking_h02.png",
		"standing_e01_open.png",
		"standing_e01_open.png"

	};
	
	/**
	 * The drink item shows only in slots 0 and 1 (cooldrink01) and 16 and 17 (cooldrink08). These
	 * are the same slots where coolDrinkingFileNames shows the standing pose. Changing either
	 * array's length breaks this alignment.
	 */
	private static final String[] coolDrinkItemFileNames = {
		"item1_cooldrink01.png",
		"item1_cooldrink01.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"item1_cooldrink08.png",
		"item1_cooldrink08.png"
	};
	
	/**
	 * 14 slots, matching coffeeItemFileNames. Slots 0 and 1 are blink1 standing, 2 to 11 run h01
	 * to h04 twice and then h01 and h02, and 12 and 13 are standing open.
	 */
	private static final String[] coffeeDrinkingFileNames = {
		"standing_e02_blinking1.png",
		"standing_e02_blinking1.png",
		"coffeedrinking_h01.png",
		"coffeedrinking_h02.png",
		"coffeedrinking_h03.png",
		"coffeedrinking_h04.png",
		"coffeedrinking_h01.png",
		"coffeedrinking_h02.png",
		"coffeedrinking_h03.png",
		"coffeedrinking_h04.png",
		"coffeedrinking_h01.png",
		"coffeedrinking_h02.png",
		"standing_e01_open.png",
		"standing_e01_open.png"
	};
	
	/**
	 * The item shows in slots 0 and 1 (coffee01) and 12 and 13 (coffee06). It is empty in slots 2
	 * to 11, where coffeeDrinkingFileNames shows the drinking pose.
	 */
	private static final String[] coffeeItemFileNames = {
		"item1_coffee01.png",
		"item1_coffee01.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"item1_coffee06.png",
		"item1_coffee06.png"
	};
	
	/**
	 * 12 slots. e01 fills slots 0 to 5 and the last two, e02 is slot 6, e03 fills slots 7 and 8,
	 * and e04 is slot 9.
	 */
	private static final String[] chargingFileNames = {
		"charginghappy_e01.png",
		"charginghappy_e01.png",
		"charginghappy_e01.png",
		"charginghappy_e01.png",
		"charginghappy_e01.png",
		"charginghappy_e01.png",
		"charginghappy_e02.png",
		"charginghappy_e03.png",
		"charginghappy_e03.png",
		"charginghappy_e04.png",
		"charginghappy_e01.png",
		"charginghappy_e01.png"
	};

	
	/**
	 * Five slots going m01, m02, m03 and back, so it starts and ends on m01.
	 */
	private static final String[] witchEyesFileNames = {
		"witch_eyes_m01.png",
		"witch_eyes_m02.png",
		"witch_eyes_m03.png",
		"witch_eyes_m02.png",
		"witch_eyes_m01.png"
	};
	
	/**
	 * Twelve distinct images played once each in numeric order.
	 */
	private static final String[] hypnosisFileNames = {
		"hypnosis_e01.png",
		"hypnosis_e02.png",
		"hypnosis_e03.png",
		"hypnosis_e04.png",
		"hypnosis_e05.png",
		"hypnosis_e06.png",
		"hypnosis_e07.png",
		"hypnosis_e08.png",
		"hypnosis_e09.png",
		"hypnosis_e10.png",
		"hypnosis_e11.png",
		"hypnosis_e12.png"
	};
	
	/**
	 * Seven slots going from sled_eyes01 up to sled_eyes04 and back down to sled_eyes01.
	 */
	private static final String[] sledEyesFileNames = {
		"sled_eyes01.png",
		"sled_eyes02.png",
		"sled_eyes03.png",
		"sled_eyes04.png",
		"sled_eyes03.png",
		"sled_eyes02.png",
		"sled_eyes01.png"
	};
	
	/**
	 * Ten slots, all empty.png.
	 */
	private static final String[] blankFileNames = {
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png"
	};
	
	/**
	 * Sets the inherited label field. No frames are loaded here; every list waits for its own
	 * getter.
	 */
	public PetAnimationSet() {
		label = "_mb";
	}

	/**
	 * On the first call this builds the list with the inherited loadFrames and stores it. Every
	 * later call returns that same list object, so a caller that edits it changes what other
	 * callers get. The other list getters below follow this pattern.
	 */
	@Override
	public ArrayList<CCSpriteFrame> getEyesWalkingFrames() {
		if (walkingFrames == null) {
			walkingFrames = loadFrames(walkingFileNames);
		}
		return walkingFrames;
	}

	/**
	 * Looks the name up in the cache on each call instead of reading walkingFrames, so it works
	 * before getEyesWalkingFrames has run. The name is slot 0 of walkingFileNames.
	 */
	public CCSpriteFrame getWalkOpenFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("walking_e01_open.png");
	}

	/**
	 * Fills the inherited hungryFrames field from the 24-slot hungry sequence.
	 */
	ArrayList<CCSpriteFrame> getHungryEyesFrames() {
		if (hungryFrames == null) {
			hungryFrames = loadFrames(hungryFileNames);
		}
		return hungryFrames;
	}

	@Override
	ArrayList<CCSpriteFrame> getHappyFrames() {
		if (happyFrames == null) {
			happyFrames = loadFrames(happyFileNames);
		}
		return happyFrames;
	}
	
	/**
	 * Fills the inherited rollEndFrames with the six roll-end images in order.
	 */
	@Override
	ArrayList<CCSpriteFrame> getRollEndEyesFrames() {
		if (rollEndFrames == null) {
			rollEndFrames = loadFrames(rollEndFileNames);
		}
		return rollEndFrames;
	}

	ArrayList<CCSpriteFrame> getHappyWalkingEyesFrames() {
		if (happyWalkingFrames == null) {
			happyWalkingFrames = loadFrames(happyWalkingFileNames);
		}
		return happyWalkingFrames;
	}

	/**
	 * Same image as slot 0 of happyWalkingFileNames, fetched straight from the cache.
	 */
	public CCSpriteFrame getHappyWalkOpenFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("happywalking_e01_open.png");
	}

	@Override
	ArrayList<CCSpriteFrame> getAngryFrames() {
		if (angryFrames == null) {
			angryFrames = loadFrames(angryFileNames);
		}
		return angryFrames;
	}

	/**
	 * Same image as slot 0 of angryFileNames.
	 */
	public CCSpriteFrame getAngryFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("angry_e01_open.png");
	}

	@Override
	ArrayList<CCSpriteFrame> getThirstyFrames() {
		if (thirstyFrames == null) {
			thirstyFrames = loadFrames(thirstyFileNames);
		}
		return thirstyFrames;
	}

	/**
	 * Fills the inherited happyCameraFrames from the 23-slot sequence.
	 */
	ArrayList<CCSpriteFrame> getHappyCameraEyesFrames() {
		if (happyCameraFrames == null) {
			happyCameraFrames = loadFrames(happyCameraFileNames);
		}
		return happyCameraFrames;
	}

	/**
	 * The general eyes getter serves the standing sequence. It stores it in standingFrames, a
	 * field declared in this class, not one from the base.
	 */
	@Override
	public ArrayList<CCSpriteFrame> getEyesFrames() {
		if (standingFrames == null) {
			standingFrames = loadFrames(standingFileNames);
		}
		return standingFrames;
	}

	/**
	 * Turn list cached in standingTurnFrames. Its images match the three single-frame stand
	 * getters below.
	 */
	public ArrayList<CCSpriteFrame> getStandingTurnFrames() {
		if (standingTurnFrames == null) {
			standingTurnFrames = loadFrames(standingTurnFileNames);
		}
		return standingTurnFrames;
	}

	/**
	 * Same image as slot 0 of standingFileNames, fetched on each call.
	 */
	public CCSpriteFrame getStandOpenFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("standing_e01_open.png");
	}

	/**
	 * These three single-frame getters look up the images used by standingTurnFileNames without
	 * building the turn list.
	 */
	CCSpriteFrame getStandLeftFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("standing_e04_left.png");
	}

	CCSpriteFrame getStandRightFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("standing_e05_right.png");
	}

	CCSpriteFrame getStandUpFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("standing_e06_up.png");
	}

	@Override
	public ArrayList<CCSpriteFrame> getCameraFrames() {
		if (cameraFrames == null) {
			cameraFrames = loadFrames(cameraFileNames);
		}
		return cameraFrames;
	}


	/**
	 * Builds the 25-slot poisoned list once. Slot 16 of the result holds the empty image.
	 */
	public ArrayList<CCSpriteFrame> getPoisonedEyesFrames() {
		if (poisonedFrames == null) {
			poisonedFrames = loadFrames(poisonedFileNames);
		}
		return poisonedFrames;
	}

	/**
	 * Single lookup of the open poisoned image, which also fills most slots of the list above.
	 */
	public CCSpriteFrame getPoisonedEyesFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("poisened_e01_open.png");
	}

	/**
	 * Built once into the field declared in this class. Only slots 12 and 13 hold a visible
	 * standing image.
	 */
	ArrayList<CCSpriteFrame> getEmptyStandingFrames() {
		if (emptyStandingFrames == null) {
			emptyStandingFrames = loadFrames(emptyStandingFileNames);
		}
		return emptyStandingFrames;
	}

	/**
	 * Ten-slot list of the empty image, cached in blankFrames.
	 */
	ArrayList<CCSpriteFrame> getBlankFrames() {
		if (blankFrames == null) {
			blankFrames = loadFrames(blankFileNames);
		}
		return blankFrames;
	}

	/**
	 * getNullFrame and getBlankFrame look up the same empty.png name as getEmptyFrame, each going
	 * to the cache on every call.
	 */
	public CCSpriteFrame getNullFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty.png");
	}

	public CCSpriteFrame getBlankFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty.png");
	}

	@Override
	ArrayList<CCSpriteFrame> getLovingFrames() {
		if (lovingFrames == null) {
			lovingFrames = loadFrames(lovingFileNames);
		}
		return lovingFrames;
	}

	/**
	 * Two-slot alternating list stored in the inherited overheatedFrames.
	 */
	ArrayList<CCSpriteFrame> getOverheatedEyesFrames() {
		if (overheatedFrames == null) {
			overheatedFrames = loadFrames(overheatedFileNames);
		}
		return overheatedFrames;
	}

	/**
	 * Must be played in step with getCoolDrinkItemFrames for the drink to appear only while the
	 * standing pose shows.
	 */
	ArrayList<CCSpriteFrame> getCoolDrinkingFrames() {
		if (coolDrinkingFrames == null) {
			coolDrinkingFrames = loadFrames(coolDrinkingFileNames);
		}
		return coolDrinkingFrames;
	}

	/**
	 * 18-slot item list, cached separately from the drinking list.
	 */
	ArrayList<CCSpriteFrame> getCoolDrinkItemFrames() {
		if (coolDrinkItemFrames == null) {
			coolDrinkItemFrames = loadFrames(coolDrinkItemFileNames);
		}
		return coolDrinkItemFrames;
	}

	/**
	 * 14 slots, paired slot by slot with getCoffeeItemFrames.
	 */
	ArrayList<CCSpriteFrame> getCoffeeDrinkingFrames() {
		if (coffeeDrinkingFrames == null) {
			coffeeDrinkingFrames = loadFrames(coffeeDrinkingFileNames);
		}
		return coffeeDrinkingFrames;
	}

	/**
	 * Item list cached in coffeeItemFrames. It is empty while the drinking list shows its h01 to
	 * h04 images.
	 */
	ArrayList<CCSpriteFrame> getCoffeeItemFrames() {
		if (coffeeItemFrames == null) {
			coffeeItemFrames = loadFrames(coffeeItemFileNames);
		}
		return coffeeItemFrames;
	}

	/**
	 * 12-slot charging list, cached in the field declared in this class.
	 */
	ArrayList<CCSpriteFrame> getChargingFrames() {
		if (chargingFrames == null) {
			chargingFrames = loadFrames(chargingFileNames);
		}
		return chargingFrames;
	}

	
	/**
	 * Fills the inherited hypnosisFrames with the twelve hypnosis images.
	 */
	ArrayList<CCSpriteFrame> getHypnosisEyesFrames() {
		if (hypnosisFrames == null) {
			hypnosisFrames = loadFrames(hypnosisFileNames);
		}
		return hypnosisFrames;
	}


	/**
	 * Five-slot list that starts and ends on m01, cached in witchEyesFrames.
	 */
	ArrayList<CCSpriteFrame> getWitchEyesFrames() {
		if (witchEyesFrames == null) {
			witchEyesFrames = loadFrames(witchEyesFileNames);
		}
		return witchEyesFrames;
	}
	
	public CCSpriteFrame getHappyOpenFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("happy_e01_open.png");
	}
	/**
	 * Returns the image that fills only the last slot of tiredWalkingFileNames.
	 */
	public CCSpriteFrame getTiredWalkEndFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("walking_e05_tired2.png");
	}

	/**
	 * Returns the image that fills the first six slots of tiredWalkingFileNames.
	 */
	public CCSpriteFrame getTiredWalkStartFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("walking_e04_tired1.png");
	}
	
	/**
	 * Seven-slot tired walk, cached in tiredWalkFrames.
	 */
	ArrayList<CCSpriteFrame> getTiredWalkFrames() {
		if (tiredWalkFrames == null) {
			tiredWalkFrames = loadFrames(tiredWalkingFileNames);
		}
		return tiredWalkFrames;
	}

	/**
	 * Seven-slot sled list, cached in sledEyesFrames.
	 */
	ArrayList<CCSpriteFrame> getSledEyesFrames() {
		if (sledEyesFrames == null) {
			sledEyesFrames = loadFrames(sledEyesFileNames);
		}
		return sledEyesFrames;
	}

	/**
	 * Unlike the cached getters, this builds a new one-element list on every call, so a caller may
	 * change it without affecting others. Its only entry is whatever getEmptyFrame returns at that
	 * moment.
	 */
	ArrayList<CCSpriteFrame> getStandingIdleFrames() {
		ArrayList<CCSpriteFrame> standingIdleFrames = new ArrayList<CCSpriteFrame>();
		standingIdleFrames.add(getEmptyFrame());
		return standingIdleFrames;
	}

	/**
	 * Same one-element pattern as getStandingIdleFrames, built fresh on each call.
	 */
	ArrayList<CCSpriteFrame> getCameraIdleFrames() {
		ArrayList<CCSpriteFrame> cameraIdleFrames = new ArrayList<CCSpriteFrame>();
		cameraIdleFrames.add(getEmptyFrame());
		
		return cameraIdleFrames;
	}

	/**
	 * New one-element list around getEmptyFrame on each call.
	 */
	ArrayList<CCSpriteFrame> getHappyIdleFrames() {
		ArrayList<CCSpriteFrame> happyIdleFrame = new ArrayList<CCSpriteFrame>();
		happyIdleFrame.add(getEmptyFrame());
		
		return happyIdleFrame;
	}

	/**
	 * New one-element list around getEmptyFrame on each call.
	 */
	ArrayList<CCSpriteFrame> getWalkIdleFrames() {

		ArrayList<CCSpriteFrame> walkIdleFrames = new ArrayList<CCSpriteFrame>();
		walkIdleFrames.add(getEmptyFrame());
		
		return walkIdleFrames;
	}



	/**
	 * Fresh one-element list, as with the other idle getters.
	 */
	ArrayList<CCSpriteFrame> getDrinkingIdleFrames() {
		ArrayList<CCSpriteFrame> drinkingIdleFrames = new ArrayList<CCSpriteFrame>();
		drinkingIdleFrames.add(getEmptyFrame());		
		return drinkingIdleFrames;
	}

	/**
	 * Fresh one-element list around getEmptyFrame.
	 */
	ArrayList<CCSpriteFrame> getCoolIdleFrames() {
		ArrayList<CCSpriteFrame> coolIdleFrames = new ArrayList<CCSpriteFrame>();
		coolIdleFrames.add(getEmptyFrame());
		
		return coolIdleFrames;
	}

	/**
	 * Fresh one-element list around getEmptyFrame.
	 */
	ArrayList<CCSpriteFrame> getThirstyIdleFrames() {
		ArrayList<CCSpriteFrame> thirstyIdleFrames = new ArrayList<CCSpriteFrame>();
		thirstyIdleFrames.add(getEmptyFrame());		
		return thirstyIdleFrames;
	}

	/**
	 * Fresh one-element list around getEmptyFrame.
	 */
	ArrayList<CCSpriteFrame> getAngryIdleFrames() {
		ArrayList<CCSpriteFrame> angryIdleFrames = new ArrayList<CCSpriteFrame>();
		angryIdleFrames.add(getEmptyFrame());
		
		return angryIdleFrames;
	}


	/**
	 * Fresh one-element list around getEmptyFrame.
	 */
	ArrayList<CCSpriteFrame> getPoisonIdleFrames() {
		ArrayList<CCSpriteFrame> poisonIdleFrames = new ArrayList<CCSpriteFrame>();
		poisonIdleFrames.add(getEmptyFrame());
		
		return poisonIdleFrames;
	}

	/**
	 * Fresh one-element list around getEmptyFrame.
	 */
	ArrayList<CCSpriteFrame> getCoffeeIdleFrames() {
		ArrayList<CCSpriteFrame> coffeeIdleFrames = new ArrayList<CCSpriteFrame>();
		coffeeIdleFrames.add(getEmptyFrame());
		
		return coffeeIdleFrames;	
	}

	/**
	 * Fresh one-element list around getEmptyFrame.
	 */
	ArrayList<CCSpriteFrame> getChargingIdleFrames() {
		ArrayList<CCSpriteFrame> chargingIdleFrames = new ArrayList<CCSpriteFrame>();
		chargingIdleFrames.add(getEmptyFrame());
		
		return chargingIdleFrames;	
	}

	/**
	 * Fresh one-element list around getEmptyFrame.
	 */
	ArrayList<CCSpriteFrame> getSleepIdleFrames() {
		ArrayList<CCSpriteFrame> sleepIdleFrames = new ArrayList<CCSpriteFrame>();
		sleepIdleFrames.add(getEmptyFrame());
		
		return sleepIdleFrames;
	}

	/**
	 * Fresh one-element list around getEmptyFrame.
	 */
	ArrayList<CCSpriteFrame> getSledIdleFrames() {
		ArrayList<CCSpriteFrame> sledIdleFrames = new ArrayList<CCSpriteFrame>();
		sledIdleFrames.add(getEmptyFrame());
		
		return sledIdleFrames;
	}

	/**
	 * Fresh one-element list around getEmptyFrame.
	 */
	ArrayList<CCSpriteFrame> getCenterIdleFrames() {
		ArrayList<CCSpriteFrame> centerIdleFrames = new ArrayList<CCSpriteFrame>();
		centerIdleFrames.add(getEmptyFrame());
		
		return centerIdleFrames;
	}

	/**
	 * Fresh one-element list around getEmptyFrame.
	 */
	ArrayList<CCSpriteFrame> getFrontIdleFrames() {
		ArrayList<CCSpriteFrame> frontIdleFrames = new ArrayList<CCSpriteFrame>();
		frontIdleFrames.add(getEmptyFrame());
		
		return frontIdleFrames;
	}

	/**
	 * Fresh one-element list around getEmptyFrame.
	 */
	ArrayList<CCSpriteFrame> getHungryIdleFrames() {
		ArrayList<CCSpriteFrame> hungryIdleFrames = new ArrayList<CCSpriteFrame>();
		hungryIdleFrames.add(getEmptyFrame());
		
		return hungryIdleFrames;
	}

	/**
	 * Reads empty.png straight from the cache and does not go through getEmptyFrame.
	 */
	CCSpriteFrame getVoidFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty.png");
	}
	
	/**
	 * Every idle list in this class is built from this frame. Because it is looked up on each
	 * call, each idle list gets whatever the shared cache holds under this name at that moment.
	 */
	@Override
	public CCSpriteFrame getEmptyFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty.png");
	}
	/**
	 * getSpacerFrame, getFillerFrame, getClearFrame and getPlaceholderFrame read the cache
	 * directly. A subclass that overrides getEmptyFrame does not change what they return.
	 */
	CCSpriteFrame getSpacerFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty.png");
	}
	CCSpriteFrame getFillerFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty.png");
	}
	CCSpriteFrame getClearFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty.png");
	}
	CCSpriteFrame getPlaceholderFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty.png");
	}

	/**
	 * Calls getEmptyFrame rather than the cache, so an override of getEmptyFrame in a subclass
	 * changes this result too.
	 */
	CCSpriteFrame getDefaultFrame() {
		return getEmptyFrame();
	}
	
	/**
	 * Also calls getEmptyFrame, so it follows any override of it.
	 */
	CCSpriteFrame getBaseFrame() {
		return getEmptyFrame();
	}

	/**
	 * Looks up the same empty.png name directly, bypassing getEmptyFrame.
	 */
	public CCSpriteFrame getUnusedFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty.png");
	}

}
