/*
 * Supplies a pet's sprite frames: ordered lists of frames for each animated action, plus single
 * frames for fixed poses, on top of PetAnimationBase. Each list getter hands one static name array
 * to the inherited loadFrames on its first call and keeps the returned list in a field. Some of
 * these fields are declared here and the rest are inherited. Later calls return that same list.
 * Single-frame getters keep nothing and look their name up in the cocos2d shared
 * CCSpriteFrameCache on every call, so that frame must already be registered there when the getter
 * runs.
 */
package app.sheep;

import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.util.ArrayList;

public class PetAnimations extends PetAnimationBase {
	/**
	 * Cached lists used only by getters in this class. Each stays null until its getter first
	 * runs, then holds the list loadFrames returned. Every later call returns that same instance,
	 * so a caller that edits a returned list changes it for every other caller too.
	 */
	private ArrayList<CCSpriteFrame> angryCameraFrames = null;
	private ArrayList<CCSpriteFrame> chargingHappyFrames = null;
	private ArrayList<CCSpriteFrame> coffeeDrinkingFrames = null;
	private ArrayList<CCSpriteFrame> coffeeItemFrames = null;
	private ArrayList<CCSpriteFrame> coolDrinkItemFrames = null;
	private ArrayList<CCSpriteFrame> coolDrinkingFrames = null;
	private ArrayList<CCSpriteFrame> eatingLoopFrames = null;
	private ArrayList<CCSpriteFrame> gainLoopFrames = null;
	private ArrayList<CCSpriteFrame> sledEyesFrames = null;
	private ArrayList<CCSpriteFrame> sneezeLoopFrames = null;
	private ArrayList<CCSpriteFrame> standingFrames = null;
	private ArrayList<CCSpriteFrame> standingLookFrames = null;
	private ArrayList<CCSpriteFrame> tiredWalkingFrames = null;
	private ArrayList<CCSpriteFrame> witchEyesFrames = null;
	/**
	 * All animation frame name sequences for the respective pet action.
	 */
	private static final String[] walkingNames = new String[] { 
		"walking_ef01_open.png", "walking_ef02_blinking1.png",
		"walking_ef03_blinking2.png" };
	/**
	 * 24 names forming one eye sweep: normal, right1, right2 held for 8 entries, right1, normal
	 * held for 6, left1, left2 held for 4, left1, normal. A name repeated n times in a row reaches
	 * loadFrames n times, which is how a pose is held longer.
	 */
	private static final String[] hungryNames = new String[] {
		"hungry_ef01_normal.png", "hungry_ef02_right1.png",
		"hungry_ef03_right2.png", "hungry_ef03_right2.png",
		"hungry_ef03_right2.png", "hungry_ef03_right2.png",
		"hungry_ef03_right2.png", "hungry_ef03_right2.png",
		"hungry_ef03_right2.png", "hungry_ef03_right2.png",
		"hungry_ef02_right1.png", "hungry_ef01_normal.png",
		"hungry_ef01_normal.png", "hungry_ef01_normal.png",
		"hungry_ef01_normal.png", "hungry_ef01_normal.png",
		"hungry_ef01_normal.png", "hungry_ef04_left1.png",
		"hungry_ef05_left2.png", "hungry_ef05_left2.png",
		"hungry_ef05_left2.png", "hungry_ef05_left2.png",
		"hungry_ef04_left1.png", "hungry_ef01_normal.png"
	};
	private static final String[] happyNames = new String[] {
		"happy_ef01_open.png",
		"happy_ef02_blinking1.png",
		"happy_ef03_blinking2.png"
	};
	private static final String[] happyWalkingNames = new String[] {
		"happywalking_ef01_open.png",
		"happywalking_ef02_blinking1.png",
		"happywalking_ef03_blinking2.png"
	};
	private static final String[] angryNames = new String[] { 
		"angry_ef01_open.png",
		"angry_ef02_blinking1.png"
	};
	/**
	 * 12 names: open, blink1, blink2, blink1, four opens, then the same blink again ending on
	 * open. Two blinks are separated by a held open run.
	 */
	private static final String[] thirstyNames = new String[] { 
		"thirsty_ef01_open.png",
		"thirsty_ef02_blinking1.png",
		"thirsty_ef03_blinking2.png",
		"thirsty_ef02_blinking1.png",
		"thirsty_ef01_open.png",
		"thirsty_ef01_open.png",
		"thirsty_ef01_open.png",
		"thirsty_ef01_open.png",
		"thirsty_ef02_blinking1.png",
		"thirsty_ef03_blinking2.png",
		"thirsty_ef02_blinking1.png",
		"thirsty_ef01_open.png"
	};
	/**
	 * 23 names: open held for 3, a blink (blink1, blink2, blink1), open held for 5, two blinks
	 * joined by one open, then open held for 5 to close.
	 */
	private static final String[] happyCameraNames = new String[] { 
		"happycamera_ef01_open.png",
		"happycamera_ef01_open.png",
		"happycamera_ef01_open.png",
		"happycamera_ef02_blinking1.png",
		"happycamera_ef03_blinking2.png",
		"happycamera_ef02_blinking1.png",
		"happycamera_ef01_open.png",
		"happycamera_ef01_open.png",
		"happycamera_ef01_open.png",
		"happycamera_ef01_open.png",
		"happycamera_ef01_open.png",
		"happycamera_ef02_blinking1.png",
		"happycamera_ef03_blinking2.png",
		"happycamera_ef02_blinking1.png",
		"happycamera_ef01_open.png",
		"happycamera_ef02_blinking1.png",
		"happycamera_ef03_blinking2.png",
		"happycamera_ef02_blinking1.png",
		"happycamera_ef01_open.png",
		"happycamera_ef01_open.png",
		"happycamera_ef01_open.png",
		"happycamera_ef01_open.png",
		"happycamera_ef01_open.png"
	};
	private static final String[] standingNames = new String[] { 
		"standing_ef01_open.png",
		"standing_ef02_blinking1.png",
		"standing_ef03_blinking2.png"
	};
	/**
	 * The repeating tail of eatingNames: h03, h04, h05 twice, 6 names, without the h01/h02
	 * lead-in.
	 */
	private static final String[] eatingLoopNames = new String[]{
		"eating_h03_ef.png", 
		"eating_h04_ef.png", 
		"eating_h05_ef.png",
		"eating_h03_ef.png", 
		"eating_h04_ef.png", 
		"eating_h05_ef.png"
	};
	/**
	 * Left, right, left, up. These same four names back getStandingLeftFrame,
	 * getStandingRightFrame and getStandingUpFrame.
	 */
	private static final String[] standingLookNames = new String[] { 
		"standing_ef04_left.png",
		"standing_ef05_right.png",
		"standing_ef04_left.png",
		"standing_ef06_up.png" 
	};
	private static final String[] cameraNames = new String[] { 
	 	"camera_ef01_open.png",
		"camera_ef02_blinking1.png",
		"camera_ef03_blinking2.png"
	};
	/**
	 * 8 names climbing ef01 to ef05 and back down to ef02. Because it stops before ef01,
	 * restarting the list at index 0 continues the sweep without showing ef01 twice.
	 */
	private static final String[] lovingNames = new String[] { 
		"loving_ef01_open.png",
		"loving_ef02_blinking1.png",
		"loving_ef03_blinking2.png",
		"loving_ef04_blinking3.png",
		"loving_ef05_blinking4.png",
		"loving_ef04_blinking3.png",
		"loving_ef03_blinking2.png",
		"loving_ef02_blinking1.png"
	};
	/**
	 * tired1 held for 6 entries, then tired2 once. getTiredWalkStartFrame and getTiredWalkEndFrame
	 * return exactly the first and last of these names.
	 */
	private static final String[] tiredWalkNames = new String[] { 
		"walking_ef04_tired1.png",
		"walking_ef04_tired1.png",
		"walking_ef04_tired1.png",
		"walking_ef04_tired1.png",
		"walking_ef04_tired1.png",
		"walking_ef04_tired1.png",
		"walking_ef05_tired2.png"
	};
	private static final String[] sleepNames = new String[] { 
		"sleep_h01_ef.png",
		"sleep_h02_ef.png",
		"sleep_h03_ef.png",
		"sleep_h04_ef.png",
		"sleep_h05_ef.png",
		"sleep_h06_ef.png",
		"sleep_h07_ef.png"
	};
	/**
	 * 11 names: h01, h02, h03 held for 4, h01 twice, h02 twice, h01.
	 */
	private static final String[] angryCameraNames = new String[] { 
		"angrycamera_h01_ef.png",
		"angrycamera_h02_ef.png",
		"angrycamera_h03_ef.png",
		"angrycamera_h03_ef.png",
		"angrycamera_h03_ef.png",
		"angrycamera_h03_ef.png",
		"angrycamera_h01_ef.png",
		"angrycamera_h01_ef.png",
		"angrycamera_h02_ef.png",
		"angrycamera_h02_ef.png",
		"angrycamera_h01_ef.png" 
	};
	private static final String[] angryMaehNames = new String[]{
		"angrymaeh_h01_ef.png", 
		"angrymaeh_h02_ef.png"
	};
	private static final String[] drinkingNames = new String[] { 
		"drinking01_ef.png",
		"drinking02_ef.png",
		"drinking03_ef.png",
		"drinking04_ef.png"
	};
	private static final String[] rollEndNames = new String[] { 
		"rollend_ef01.png",
		"rollend_ef02.png", 
		"rollend_ef03.png", 
		"rollend_ef04.png",
		"rollend_ef05.png", 
		"rollend_ef06.png"
	};
	/**
	 * 12 names: h01, h02 twice, then h03, h04, h05 three times. eatingLoopNames copies only that
	 * h03 to h05 cycle, two rounds of it.
	 */
	private static final String[] eatingNames = new String[] { 
		"eating_h01_ef.png",
		"eating_h02_ef.png",
		"eating_h02_ef.png", 
		"eating_h03_ef.png", 
		"eating_h04_ef.png",
		"eating_h05_ef.png",
		"eating_h03_ef.png",
		"eating_h04_ef.png", 
		"eating_h05_ef.png",
		"eating_h03_ef.png", 
		"eating_h04_ef.png",
		"eating_h05_ef.png" 
	};
	private static final String[] flyingNames = new String[] { 
		"flying_h01_ef.png", 
		"flying_h02_ef.png",
		"flying_h03_ef.png"
	};
	/**
	 * 7 names: h01 to h05, then h01 twice. gainLoopNames is this array without its first entry.
	 */
	private static final String[] gainNames = new String[] {
		"gain_h01_ef.png",
		"gain_h02_ef.png",
		"gain_h03_ef.png",
		"gain_h04_ef.png",
		"gain_h05_ef.png",
		"gain_h01_ef.png",
		"gain_h01_ef.png"
	};
	/**
	 * gainNames from index 1 on: 6 names, h02 to h05 then h01 twice. Starting on h02 skips the h01
	 * that the end of this list already shows.
	 */
	private static final String[] gainLoopNames = new String[] {
		"gain_h02_ef.png", 
		"gain_h03_ef.png", 
		"gain_h04_ef.png", 
		"gain_h05_ef.png", 
		"gain_h01_ef.png",
		"gain_h01_ef.png"
	};
	/**
	 * Starts at h02. The h01 frame is served on its own by getHappyMaehFrame and
	 * getHappyMaehStartFrame.
	 */
	private static final String[] happyMaehNames = new String[]{
		"happymaeh_h02_ef.png",
		"happymaeh_h03_ef.png"
	};
	private static final String[] landingNames = new String[]{
		"landing_h01_ef.png",
		"landing_h02_ef.png",
		"landing_h03_ef.png"
	};
	/**
	 * Like happyMaehNames, starts at h02. maeh_h01 comes from getMaehFrame.
	 */
	private static final String[] maehNames = new String[]{
		"maeh_h02_ef.png",
		"maeh_h03_ef.png"
	};
	private static final String[] overheatedNames = new String[]{
		"overheated_ef01.png",
		"overheated_ef02.png"
	};
	/**
	 * 25 names built from open runs and blinks (blink1, blink2, blink1), with poisened02_ef.png at
	 * index 16. The name prefix is spelled as it stands and must match the frame names exactly.
	 * getPoisonedEyesFrame returns entry 0.
	 */
	private static final String[] poisonedNames = new String[]{
		"poisened_ef01_open.png",
		"poisened_ef01_open.png",
		"poisened_ef01_open.png",
		"poisened_ef01_open.png",
		"poisened_ef01_open.png",
		"poisened_ef02_blinking1.png",
		"poisened_ef03_blinking2.png",
		"poisened_ef02_blinking1.png",
		"poisened_ef01_open.png",
		"poisened_ef01_open.png",
		"poisened_ef01_open.png",
		"poisened_ef02_blinking1.png",
		"poisened_ef03_blinking2.png",
		"poisened_ef02_blinking1.png",
		"poisened_ef01_open.png",
		"poisened_ef01_open.png",
		"poisened02_ef.png",
		"poisened_ef02_blinking1.png",
		"poisened_ef03_blinking2.png",
		"poisened_ef02_blinking1.png",
		"poisened_ef01_open.png",
		"poisened_ef01_open.png",
		"poisened_ef01_open.png",
		"poisened_ef01_open.png",
		"poisened_ef01_open.png"
	};
	private static final String[] shiveringNames = new String[]{
		"shivering01_ef.png",
		"shivering02_ef.png"
	};
	/**
	 * 15 names: sneeze02 twice, sneeze03, two standing blink1 frames, then sneeze04/sneeze05
	 * alternating five times. sneezeLoopNames holds only those last 10.
	 */
	private static final String[] sneezeNames = new String[]{
		"sneeze02_ef.png",
		"sneeze02_ef.png",
		"sneeze03_ef.png",
		"standing_ef02_blinking1.png",
		"standing_ef02_blinking1.png",
		"sneeze04_ef.png",
		"sneeze05_ef.png",
		"sneeze04_ef.png",
		"sneeze05_ef.png",
		"sneeze04_ef.png",
		"sneeze05_ef.png",
		"sneeze04_ef.png",
		"sneeze05_ef.png",
		"sneeze04_ef.png",
		"sneeze05_ef.png"
	};
	private static final String[] sniffNames = new String[]{
		"sniff_h01_ef.png",
		"sniff_h02_ef.png"
	};
	/**
	 * 26 names: h01 to h03 shown in pairs, h03 held for 5, h04 to h06 once each, h07 held for 5,
	 * h08, and h09 held for 4 at the end.
	 */
	private static final String[] partyHornNames = new String[]{
		"partyhorn_h01_ef.png",
		"partyhorn_h01_ef.png",
		"partyhorn_h02_ef.png",
		"partyhorn_h02_ef.png",
		"partyhorn_h03_ef.png",
		"partyhorn_h03_ef.png",
		"partyhorn_h02_ef.png",
		"partyhorn_h02_ef.png",
		"partyhorn_h03_ef.png",
		"partyhorn_h03_ef.png",
		"partyhorn_h03_ef.png",
		"partyhorn_h03_ef.png",
		"partyhorn_h03_ef.png",
		"partyhorn_h04_ef.png",
		"partyhorn_h05_ef.png",
		"partyhorn_h06_ef.png",
		"partyhorn_h07_ef.png",
		"partyhorn_h07_ef.png",
		"partyhorn_h07_ef.png",
		"partyhorn_h07_ef.png",
		"partyhorn_h07_ef.png",
		"partyhorn_h08_ef.png",
		"partyhorn_h09_ef.png",
		"partyhorn_h09_ef.png",
		"partyhorn_h09_ef.png",
		"partyhorn_h09_ef.png"
	};
	private static final String[] tiredNames = new String[]{
		"tired_h01_ef.png",
		"tired_h01_ef.png",
		"tired_h02_ef.png",
		"tired_h03_ef.png",
		"tired_h03_ef.png",
		"tired_h04_ef.png",
		"tired_h03_ef.png",
		"tired_h03_ef.png",
		"tired_h04_ef.png",
		"tired_h02_ef.png"
	};
	/**
	 * 18 names: standing open twice, cooldrinking h01/h02 alternating seven times, standing open
	 * twice. coolDrinkItemNames has the same length, with its _ef variants at the same indexes as
	 * the h01/h02 names here.
	 */
	private static final String[] coolDrinkingNames = new String[]{
		"standing_ef01_open.png",
		"standing_ef01_open.png",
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
		"standing_ef01_open.png",
		"standing_ef01_open.png"
	};
	/**
	 * Matches coolDrinkingNames entry for entry across all 18 names. item1_cooldrink01 sits where
	 * that array has standing at the start, and item1_cooldrink08 where it has standing at the
	 * end.
	 */
	private static final String[] coolDrinkItemNames = new String[]{
		"item1_cooldrink01.png",
		"item1_cooldrink01.png",
		"cooldrinking_h01_ef.png",
		"cooldrinking_h02_ef.png",
		"cooldrinking_h01_ef.png",
		"cooldrinking_h02_ef.png",
		"cooldrinking_h01_ef.png",
		"cooldrinking_h02_ef.png",
		"cooldrinking_h01_ef.png",
		"cooldrinking_h02_ef.png",
		"cooldrinking_h01_ef.png",
		"cooldrinking_h02_ef.png",
		"cooldrinking_h01_ef.png",
		"cooldrinking_h02_ef.png",
		"cooldrinking_h01_ef.png",
		"cooldrinking_h02_ef.png",
		"item1_cooldrink08.png",
		"item1_cooldrink08.png"
	};
	/**
	 * 14 names: standing blink1 twice, h01 to h04 twice, h01, h02, then standing open twice.
	 * coffeeItemNames has the same 14-name shape.
	 */
	private static final String[] coffeeDrinkingNames = new String[]{
		"standing_ef02_blinking1.png",
		"standing_ef02_blinking1.png",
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
		"standing_ef01_open.png",
		"standing_ef01_open.png"
	};
	/**
	 * Index-aligned with coffeeDrinkingNames. item1_coffee01 fills the first two slots,
	 * item1_coffee06 the last two, and the _ef variants fill the 10 slots between them.
	 */
	private static final String[] coffeeItemNames = new String[]{
		"item1_coffee01.png",
		"item1_coffee01.png",
		"coffeedrinking_h01_ef.png",
		"coffeedrinking_h02_ef.png",
		"coffeedrinking_h03_ef.png",
		"coffeedrinking_h04_ef.png",
		"coffeedrinking_h01_ef.png",
		"coffeedrinking_h02_ef.png",
		"coffeedrinking_h03_ef.png",
		"coffeedrinking_h04_ef.png",
		"coffeedrinking_h01_ef.png",
		"coffeedrinking_h02_ef.png",
		"item1_coffee06.png",
		"item1_coffee06.png"
	};
	/**
	 * 12 names: ef01 held for 6, ef02, ef03 twice, ef04, ef01 twice.
	 */
	private static final String[] chargingHappyNames = new String[]{
		"charginghappy_ef01.png",
		"charginghappy_ef01.png",
		"charginghappy_ef01.png",
		"charginghappy_ef01.png",
		"charginghappy_ef01.png",
		"charginghappy_ef01.png",
		"charginghappy_ef02.png",
		"charginghappy_ef03.png",
		"charginghappy_ef03.png",
		"charginghappy_ef04.png",
		"charginghappy_ef01.png",
		"charginghappy_ef01.png"
	};
	/**
	 * Mirrored sequence f01, f02, f03, f02, f01. It starts and ends on the same frame.
	 */
	private static final String[] witchEyesNames = new String[]{
		"witch_eyes_f01.png",
		"witch_eyes_f02.png",
		"witch_eyes_f03.png",
		"witch_eyes_f02.png",
		"witch_eyes_f01.png"
	};
	/**
	 * Twelve distinct frames in order, none repeated. The trailing comma after the last name is
	 * legal in a Java array initializer and adds no entry.
	 */
	private static final String[] hypnosisNames = new String[]{
		"hypnosis_ef01.png",
		"hypnosis_ef02.png",
		"hypnosis_ef03.png",
		"hypnosis_ef04.png",
		"hypnosis_ef05.png",
		"hypnosis_ef06.png",
		"hypnosis_ef07.png",
		"hypnosis_ef08.png",
		"hypnosis_ef09.png",
		"hypnosis_ef10.png",
		"hypnosis_ef11.png",
		"hypnosis_ef12.png",
	};
	/**
	 * Mirrored: f01 up to f04 and back to f01, 7 names.
	 */
	private static final String[] sledEyesNames = new String[]{
		"sled_eyes_f01.png",
		"sled_eyes_f02.png",
		"sled_eyes_f03.png",
		"sled_eyes_f04.png",
		"sled_eyes_f03.png",
		"sled_eyes_f02.png",
		"sled_eyes_f01.png"
	};
	/**
	 * The last 10 entries of sneezeNames on their own: sneeze04/sneeze05 alternating five times.
	 */
	private static final String[] sneezeLoopNames = new String[]{
		"sneeze04_ef.png",
		"sneeze05_ef.png",
		"sneeze04_ef.png",
		"sneeze05_ef.png",
		"sneeze04_ef.png",
		"sneeze05_ef.png",
		"sneeze04_ef.png",
		"sneeze05_ef.png",
		"sneeze04_ef.png",
		"sneeze05_ef.png"
	};

	/**
	 * Sets the inherited label field to "_fb". Nothing in this class reads it.
	 */
	public PetAnimations(){
		label = "_fb";
	}
	
	/**
	 * Shows the pattern every list getter here follows: a null check, one loadFrames call, the
	 * result stored, then the cached field returned. flyingFrames is not declared in this class,
	 * so it is inherited.
	 */
	@Override
	ArrayList<CCSpriteFrame> getFlyingHeadFrames(){
		if (flyingFrames == null){
			flyingFrames = loadFrames(flyingNames);
		}
		return flyingFrames;
	}

	/**
	 * Backed by a field declared in this class rather than an inherited one.
	 */
	ArrayList<CCSpriteFrame> getTiredWalkingFrames(){
		if (tiredWalkingFrames == null){
			tiredWalkingFrames = loadFrames(tiredWalkNames);
		}
		return tiredWalkingFrames;
	}

	/**
	 * No caching. Each call asks the shared frame cache again, and the frame name appears in none
	 * of the arrays here.
	 */
	@Override
	public CCSpriteFrame getSnapHeadFrame(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("snap_h01_ef.png");
	}

	@Override
	ArrayList<CCSpriteFrame> getHappyMaehFrames(){
		if (happyMaehFrames == null){
			happyMaehFrames = loadFrames(happyMaehNames);
		}
		return happyMaehFrames;
	}

	/**
	 * Same name as getHappyMaehStartFrame, so both return the frame for happymaeh_h01_ef.png. This
	 * is the one that happyMaehNames leaves out.
	 */
	CCSpriteFrame getHappyMaehFrame(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("happymaeh_h01_ef.png");
	}

	/**
	 * Loads gainNames, the 7-name form that starts on h01. getGainLoopFrames returns the 6-name
	 * form without it.
	 */
	@Override
	ArrayList<CCSpriteFrame> getGainHeadFrames(){
		if (gainFrames == null){
			gainFrames = loadFrames(gainNames);
		}
		return gainFrames;
	}

	@Override
	public CCSpriteFrame getTailShotFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("tailshot_h01_ef.png");
	}

	/**
	 * Builds the 24-entry hungry eye sweep once and then returns it.
	 */
	ArrayList<CCSpriteFrame> getHungryEyesFrames() {
		if (hungryFrames == null){
			hungryFrames = loadFrames(hungryNames);
		}
		return hungryFrames;
	}

	/**
	 * hypnosisFrames is inherited. Like the others, it is filled on first call only.
	 */
	ArrayList<CCSpriteFrame> getHypnosisEyesFrames(){
		if (hypnosisFrames == null){
			hypnosisFrames = loadFrames(hypnosisNames);
		}
		return hypnosisFrames;
	}

	/**
	 * Pairs with getSecondKissingFrame, which looks up kissing_h02_ef.png in the same way.
	 */
	@Override
	CCSpriteFrame getKissingHeadFrame(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("kissing_h01_ef.png");
	}

	/**
	 * Returns the item sequence that lines up index for index with getCoffeeDrinkingFrames.
	 */
	ArrayList<CCSpriteFrame> getCoffeeItemFrames(){
		if (coffeeItemFrames == null){
			coffeeItemFrames = loadFrames(coffeeItemNames);
		}
		return coffeeItemFrames;
	}

	CCSpriteFrame getSecondKissingFrame(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("kissing_h02_ef.png");
	}

	/**
	 * Returns the item sequence that lines up index for index with getCoolDrinkingFrames.
	 */
	ArrayList<CCSpriteFrame> getCoolDrinkItemFrames(){
		if (coolDrinkItemFrames == null){
			coolDrinkItemFrames = loadFrames(coolDrinkItemNames);
		}
		return coolDrinkItemFrames;
	}

	@Override
	ArrayList<CCSpriteFrame> getLandingHeadFrames(){
		if (landingFrames == null){
			landingFrames = loadFrames(landingNames);
		}
		return landingFrames;
	}

	/**
	 * Loads the four look directions. The single-direction getters below read the same names
	 * straight from the frame cache.
	 */
	public ArrayList<CCSpriteFrame> getStandingLookFrames() {
		if (standingLookFrames == null) {
			standingLookFrames = loadFrames(standingLookNames);
		}
		return standingLookFrames;
	}

	/**
	 * Last entry of tiredWalkNames.
	 */
	public CCSpriteFrame getTiredWalkEndFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("walking_ef05_tired2.png");
	}

	/**
	 * First entry of tiredWalkNames, the pose that list holds for six entries.
	 */
	public CCSpriteFrame getTiredWalkStartFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("walking_ef04_tired1.png");
	}

	@Override
	ArrayList<CCSpriteFrame> getLovingFrames() {
		if (lovingFrames == null) {
			lovingFrames = loadFrames(lovingNames);
		}
		return lovingFrames;
	}

	@Override
	ArrayList<CCSpriteFrame> getMaehFrames() {
		if (maehFrames == null){
			maehFrames = loadFrames(maehNames);
		}
		return maehFrames;
	}

	/**
	 * The h01 frame that maehNames skips.
	 */
	CCSpriteFrame getMaehFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("maeh_h01_ef.png");
	}

	ArrayList<CCSpriteFrame> getOverheatedEyesFrames(){
		if (overheatedFrames == null){
			overheatedFrames = loadFrames(overheatedNames);
		}
		return overheatedFrames;
	}

	@Override
	ArrayList<CCSpriteFrame> getPartyHornFrames(){
		if (partyHornFrames == null){
			partyHornFrames = loadFrames(partyHornNames);
		}
		return partyHornFrames;
	}

	public CCSpriteFrame getPickedUpFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("pickedup_h01_ef.png");
	}

	/**
	 * Entry 0 of poisonedNames, fetched without building the whole 25-entry list.
	 */
	public CCSpriteFrame getPoisonedEyesFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("poisened_ef01_open.png");
	}

	/**
	 * Lazily loads the 25-entry poisoned sequence into the inherited poisonedFrames.
	 */
	public ArrayList<CCSpriteFrame> getPoisonedEyesFrames() {
		if (poisonedFrames == null){
			poisonedFrames = loadFrames(poisonedNames);
		}
		return poisonedFrames;
	}

	public CCSpriteFrame getSelectedFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("selected_h01_ef.png");
	}

	@Override
	ArrayList<CCSpriteFrame> getShiveringFrames(){
		if (shiveringFrames == null){
			shiveringFrames = loadFrames(shiveringNames);
		}
		return shiveringFrames;
	}

	/**
	 * Backed by a field declared in this class. Loads the 7-name mirrored sled sequence.
	 */
	ArrayList<CCSpriteFrame> getSledEyesFrames(){
		if (sledEyesFrames == null){
			sledEyesFrames = loadFrames(sledEyesNames);
		}
		return sledEyesFrames;
	}

	@Override
	ArrayList<CCSpriteFrame> getSleepFrames(){
		if (sleepFrames == null){
			sleepFrames = loadFrames(sleepNames);
		}
		return sleepFrames;
	}

	@Override
	ArrayList<CCSpriteFrame> getSneezeFrames(){
		if (sneezeFrames == null){
			sneezeFrames = loadFrames(sneezeNames);
		}
		return sneezeFrames;
	}

	@Override
	ArrayList<CCSpriteFrame> getAngryFrames(){
		if (angryFrames == null){
			angryFrames = loadFrames(angryNames);
		}
		return angryFrames;
	}

	@Override
	ArrayList<CCSpriteFrame> getSniffFrames(){
		if (sniffFrames == null){
			sniffFrames = loadFrames(sniffNames);
		}
		return sniffFrames;
	}

	/**
	 * First entry of angryNames.
	 */
	public CCSpriteFrame getAngryFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("angry_ef01_open.png");
	}

	/**
	 * First entry of standingLookNames.
	 */
	CCSpriteFrame getStandingLeftFrame(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("standing_ef04_left.png");
	}

	/**
	 * First entry of standingNames, the sequence getEyesFrames loads.
	 */
	@Override
	public CCSpriteFrame getEyesFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("standing_ef01_open.png");
	}

	/**
	 * Second entry of standingLookNames.
	 */
	CCSpriteFrame getStandingRightFrame(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("standing_ef05_right.png");
	}

	/**
	 * Last entry of standingLookNames.
	 */
	CCSpriteFrame getStandingUpFrame(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("standing_ef06_up.png");
	}

	/**
	 * Loads gainLoopNames, gainNames minus its leading h01. Both lists are cached separately, so
	 * both can be held at once.
	 */
	ArrayList<CCSpriteFrame> getGainLoopFrames(){
		if (gainLoopFrames == null){
			gainLoopFrames = loadFrames(gainLoopNames);
		}
		return gainLoopFrames;
	}

	@Override
	ArrayList<CCSpriteFrame> getThirstyFrames(){
		if (thirstyFrames == null){
			thirstyFrames = loadFrames(thirstyNames);
		}
		return thirstyFrames;
	}

	@Override
	ArrayList<CCSpriteFrame> getTiredFrames(){
		if (tiredFrames == null){
			tiredFrames = loadFrames(tiredNames);
		}
		return tiredFrames;
	}

	@Override
	ArrayList<CCSpriteFrame> getAngryMaehFrames(){
		if (angryMaehFrames == null){
			angryMaehFrames = loadFrames(angryMaehNames);
		}
		return angryMaehFrames;
	}

	/**
	 * Only the alternating tail of the sneeze. getSneezeFrames returns the full 15-name sneeze
	 * including the lead-in.
	 */
	ArrayList<CCSpriteFrame> getSneezeLoopFrames(){
		if (sneezeLoopFrames == null){
			sneezeLoopFrames = loadFrames(sneezeLoopNames);
		}
		return sneezeLoopFrames;
	}

	/**
	 * Caches into standingFrames, a field declared here, rather than an inherited field.
	 */
	@Override
	public ArrayList<CCSpriteFrame> getEyesFrames() {
		if (standingFrames == null){
			standingFrames = loadFrames(standingNames);
		}
		return standingFrames;
	}
	
	/**
	 * walkingFrames is inherited. walkingNames is the open-blink1-blink2 triple.
	 */
	@Override
	public ArrayList<CCSpriteFrame> getEyesWalkingFrames() {
		if (walkingFrames==null){
			walkingFrames = loadFrames(walkingNames);
		}
		return walkingFrames;
	}

	ArrayList<CCSpriteFrame> getHappyWalkingEyesFrames(){
		if (happyWalkingFrames==null){
			happyWalkingFrames = loadFrames(happyWalkingNames);
		}
		return happyWalkingFrames;
	}

	/**
	 * First entry of walkingNames.
	 */
	public CCSpriteFrame getWalkingFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("walking_ef01_open.png");
	}

	/**
	 * First entry of happyNames.
	 */
	public CCSpriteFrame getHappyFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("happy_ef01_open.png");
	}

	@Override
	ArrayList<CCSpriteFrame> getHappyFrames() {
		if (happyFrames==null){
			happyFrames = loadFrames(happyNames);
		}
		return happyFrames;
	}

	/**
	 * Loads the mirrored witch eye sequence into a field of this class.
	 */
	ArrayList<CCSpriteFrame> getWitchEyesFrames(){
		if (witchEyesFrames==null){
			witchEyesFrames = loadFrames(witchEyesNames);
		}
		return witchEyesFrames;
	}

	/**
	 * First entry of happyWalkingNames.
	 */
	public CCSpriteFrame getHappyWalkingFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("happywalking_ef01_open.png");
	}

	@Override
	public ArrayList<CCSpriteFrame> getCameraFrames() {
		if (cameraFrames==null){
			cameraFrames = loadFrames(cameraNames);
		}
		return cameraFrames;
	}

	/**
	 * 11-name angry camera sequence, cached in a field of this class.
	 */
	ArrayList<CCSpriteFrame> getAngryCameraFrames(){
		if (angryCameraFrames==null){
			angryCameraFrames = loadFrames(angryCameraNames);
		}
		return angryCameraFrames;
	}

	/**
	 * Caches into the inherited happyCameraFrames, not a field declared here.
	 */
	ArrayList<CCSpriteFrame> getHappyCameraEyesFrames(){
		if (happyCameraFrames==null){
			happyCameraFrames = loadFrames(happyCameraNames);
		}
		return happyCameraFrames;
	}

	/**
	 * Single lookup with no matching list. The happy charge has a full sequence in
	 * getChargingHappyEyesFrames.
	 */
	CCSpriteFrame getChargingAngryFrame(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("chargingangry_h01_ef.png");
	}

	ArrayList<CCSpriteFrame> getChargingHappyEyesFrames(){
		if (chargingHappyFrames == null){
			chargingHappyFrames = loadFrames(chargingHappyNames);
		}
		return chargingHappyFrames;
	}

	ArrayList<CCSpriteFrame> getEatingLoopFrames(){
		if (eatingLoopFrames == null){
			eatingLoopFrames = loadFrames(eatingLoopNames);
		}
		return eatingLoopFrames;
	}

	/**
	 * Pairs with getCoffeeItemFrames: both lists have 14 entries in step.
	 */
	ArrayList<CCSpriteFrame> getCoffeeDrinkingFrames(){
		if (coffeeDrinkingFrames == null){
			coffeeDrinkingFrames = loadFrames(coffeeDrinkingNames);
		}
		return coffeeDrinkingFrames;
	}

	/**
	 * Pairs with getCoolDrinkItemFrames: both lists have 18 entries in step.
	 */
	ArrayList<CCSpriteFrame> getCoolDrinkingFrames(){
		if (coolDrinkingFrames == null){
			coolDrinkingFrames = loadFrames(coolDrinkingNames);
		}
		return coolDrinkingFrames;
	}
	
	@Override
	ArrayList<CCSpriteFrame> getRollEndEyesFrames(){
		if (rollEndFrames == null){
			rollEndFrames = loadFrames(rollEndNames);
		}
		return rollEndFrames;
	}

	/**
	 * Same lookup as getHappyMaehFrame. It returns the h01 frame that precedes the happyMaehNames
	 * sequence.
	 */
	@Override
	CCSpriteFrame getHappyMaehStartFrame(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("happymaeh_h01_ef.png");
	}

	/**
	 * Returns gain_h03_ef.png, index 2 of gainNames, not its first frame.
	 */
	CCSpriteFrame getGainFrame(){
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("gain_h03_ef.png");		
	}
	
	@Override
	ArrayList<CCSpriteFrame> getDrinkingFrames(){
		if (drinkingFrames == null){
			drinkingFrames = loadFrames(drinkingNames);
		}
		return drinkingFrames;
	}

	/**
	 * Loads the full 12-name eating sequence with its h01/h02 lead-in. getEatingLoopFrames gives
	 * only the repeating part.
	 */
	@Override
	ArrayList<CCSpriteFrame> getEatingFrames(){
		if (eatingFrames == null){
			eatingFrames = loadFrames(eatingNames);
		}
		return eatingFrames;
	}
}
