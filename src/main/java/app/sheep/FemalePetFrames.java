/*
 * Maps the female sheep's animation poses to sprite frames. Each static String table lists frame
 * names in playback order. Each list getter turns its table into an ArrayList<CCSpriteFrame>
 * through the inherited loadFrames the first time it is called, keeps the result in an instance
 * field, and returns that same list on later calls. Single-frame getters ask the shared
 * CCSpriteFrameCache by name on every call and keep nothing. The tables are static and shared by
 * all instances, but every instance loads and holds its own lists, and no frames are loaded until
 * a getter asks for them.
 */
package app.sheep;

import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.util.ArrayList;

/**
 * Sprite frame names of the female variant; each frame list is loaded once
 * and then cached in the base class.
 */
public class FemalePetFrames extends PetFrames {
	/**
	 * Lazily filled caches, one per list getter: each stays null until its getter first calls
	 * loadFrames, and from then on it holds the list that getter returns. Some fields are filled
	 * from a table or getter with an unrelated name: _pickupFrames from happyMaehFrames,
	 * _snapFrames from gainFrames2, _jumpFrames by getEmptyFramesAlt, _overheatedSetFrames from
	 * flyingFrames2. Trace a list by its getter, not by the field name.
	 */
	private ArrayList<CCSpriteFrame> _angryCameraFrames = null;
	private ArrayList<CCSpriteFrame> _angryFrames = null;
	private ArrayList<CCSpriteFrame> _angryMaehFrames = null;
	private ArrayList<CCSpriteFrame> _cameraFrames = null;
	private ArrayList<CCSpriteFrame> _coffeeDrinkFrames = null;
	private ArrayList<CCSpriteFrame> _coffeeItemFrames = null;
	private ArrayList<CCSpriteFrame> _coolDrinkItemFrames = null;
	private ArrayList<CCSpriteFrame> _coolDrinkStandFrames = null;
	private ArrayList<CCSpriteFrame> _drinkingFrames = null;
	private ArrayList<CCSpriteFrame> _eatingFrames = null;
	private ArrayList<CCSpriteFrame> _eatingShortFrames = null;
	private ArrayList<CCSpriteFrame> _gainLateFrames = null;
	private ArrayList<CCSpriteFrame> _happyCameraFrames = null;
	private ArrayList<CCSpriteFrame> _happyFrames = null;
	private ArrayList<CCSpriteFrame> _happyWalkingFrames = null;
	private ArrayList<CCSpriteFrame> _hungryFrames = null;
	private ArrayList<CCSpriteFrame> _hypnosisFrames = null;
	private ArrayList<CCSpriteFrame> _jumpFrames = null;
	private ArrayList<CCSpriteFrame> _landingFrames = null;
	private ArrayList<CCSpriteFrame> _lovingFrames = null;
	private ArrayList<CCSpriteFrame> _maehFrames = null;
	private ArrayList<CCSpriteFrame> _overheatedFrames = null;
	private ArrayList<CCSpriteFrame> _overheatedSetFrames = null;
	private ArrayList<CCSpriteFrame> _partyHornFrames = null;
	private ArrayList<CCSpriteFrame> _pickupFrames = null;
	private ArrayList<CCSpriteFrame> _poisenedFrames = null;
	private ArrayList<CCSpriteFrame> _rollEndFrames = null;
	private ArrayList<CCSpriteFrame> _shiveringFrames = null;
	private ArrayList<CCSpriteFrame> _sledEyesFrames = null;
	private ArrayList<CCSpriteFrame> _sleepFrames = null;
	private ArrayList<CCSpriteFrame> _snapFrames = null;
	private ArrayList<CCSpriteFrame> _sneezeAltFrames = null;
	private ArrayList<CCSpriteFrame> _sneezeFrames = null;
	private ArrayList<CCSpriteFrame> _sniffFrames = null;
	private ArrayList<CCSpriteFrame> _standingFrames = null;
	private ArrayList<CCSpriteFrame> _thirstyFrames = null;
	private ArrayList<CCSpriteFrame> _tiredFrames = null;
	private ArrayList<CCSpriteFrame> _turningFrames = null;
	private ArrayList<CCSpriteFrame> _walkingFrames = null;
	private ArrayList<CCSpriteFrame> _walkingTiredSetFrames = null;
	private ArrayList<CCSpriteFrame> _witchEyesFrames = null;

	/**
	 * Open, blink1, blink2 for getEyesWalkingFrames. The table ends on blink2 with no return
	 * through blink1, so the sequence goes from blink2 back to open when it restarts.
	 */
	private static final String[] walkingFrames2 = new String[] {
			"walking_ef01_open.png", "walking_ef02_blinking1.png",
			"walking_ef03_blinking2.png", };

	/**
	 * Twenty-four entries that glance right, return and glance left. A pose is held by repeating
	 * its name: right2 fills 8 consecutive entries, normal then fills 6, and left2 fills 4. So the
	 * look to the right takes twice as many entries as the look to the left.
	 */
	private static final String[] hungryFrames2 = new String[] {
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
			"hungry_ef04_left1.png", "hungry_ef01_normal.png", };
	private static final String[] happyFrames = new String[] {
			"happy_ef01_open.png", "happy_ef02_blinking1.png",
			"happy_ef03_blinking2.png", };
	private static final String[] happyWalkingFrames2 = new String[] {
			"happywalking_ef01_open.png", "happywalking_ef02_blinking1.png",
			"happywalking_ef03_blinking2.png" };
	/**
	 * Only two entries, open and blink1. getAngryFrame fetches the first of them on its own.
	 */
	private static final String[] angryFrames = new String[] {
			"angry_ef01_open.png", "angry_ef02_blinking1.png" };
	/**
	 * Twelve entries: a full blink (blink1, blink2, blink1), four open entries, a second full
	 * blink, then open again. The table starts and ends on open.
	 */
	private static final String[] thirstyFrames2 = new String[] {
			"thirsty_ef01_open.png", "thirsty_ef02_blinking1.png",
			"thirsty_ef03_blinking2.png", "thirsty_ef02_blinking1.png",
			"thirsty_ef01_open.png", "thirsty_ef01_open.png",
			"thirsty_ef01_open.png", "thirsty_ef01_open.png",
			"thirsty_ef02_blinking1.png", "thirsty_ef03_blinking2.png",
			"thirsty_ef02_blinking1.png", "thirsty_ef01_open.png", };
	/**
	 * Twenty-three entries with three blink1-blink2-blink1 groups, at positions 3–5, 11–13 and
	 * 15–17 counting from zero. Only one open entry separates the second and third groups, giving
	 * a quick double blink before five open entries close the table.
	 */
	private static final String[] happyCameraFrames2 = new String[] {
			"happycamera_ef01_open.png", "happycamera_ef01_open.png",
			"happycamera_ef01_open.png", "happycamera_ef02_blinking1.png",
			"happycamera_ef03_blinking2.png", "happycamera_ef02_blinking1.png",
			"happycamera_ef01_open.png", "happycamera_ef01_open.png",
			"happycamera_ef01_open.png", "happycamera_ef01_open.png",
			"happycamera_ef01_open.png", "happycamera_ef02_blinking1.png",
			"happycamera_ef03_blinking2.png", "happycamera_ef02_blinking1.png",
			"happycamera_ef01_open.png", "happycamera_ef02_blinking1.png",
			"happycamera_ef03_blinking2.png", "happycamera_ef02_blinking1.png",
			"happycamera_ef01_open.png", "happycamera_ef01_open.png",
			"happycamera_ef01_open.png", "happycamera_ef01_open.png",
			"happycamera_ef01_open.png", };

	/**
	 * Idle eye cycle returned by getEyesFrames. It has the same open/blink1/blink2 shape as
	 * happyFrames and cameraFrames, with a different frame family.
	 */
	private static final String[] standingFrames = new String[] {
			"standing_ef01_open.png", "standing_ef02_blinking1.png",
			"standing_ef03_blinking2.png", };
	/**
	 * Six entries, the h03-h05 chew triplet twice. This equals the last six entries of
	 * eatingFrames2, which is that sequence without its h01, h02, h02 opening and one chew.
	 */
	private static final String[] eatingShortFrames2 = new String[] {
			"eating_h03_ef.png", "eating_h04_ef.png", "eating_h05_ef.png",
			"eating_h03_ef.png", "eating_h04_ef.png", "eating_h05_ef.png" };
	/**
	 * Left, right, left, up, built from the standing_ef04–06 names. getStandingLeftFrame,
	 * getStandingRightFrame and getStandingUpFrame also return these names one at a time.
	 */
	private static final String[] turningFrames = new String[] {
			"standing_ef04_left.png", "standing_ef05_right.png",
			"standing_ef04_left.png", "standing_ef06_up.png" };

	private static final String[] cameraFrames = new String[] {
			"camera_ef01_open.png", "camera_ef02_blinking1.png",
			"camera_ef03_blinking2.png", };

	/**
	 * Eight entries that climb from 01 to 05 and come back down to 02. When the sequence repeats,
	 * neither end frame appears twice in a row.
	 */
	private static final String[] lovingFrames = new String[] {
			"loving_ef01_open.png", "loving_ef02_blinking1.png",
			"loving_ef03_blinking2.png", "loving_ef04_blinking3.png",
			"loving_ef05_blinking4.png", "loving_ef04_blinking3.png",
			"loving_ef03_blinking2.png", "loving_ef02_blinking1.png", };
	/**
	 * Six tired1 entries, then one tired2, so tired2 takes 1 of every 7 steps.
	 * getWalkingTired1Frame and getWalkingTired2Frame fetch the same two names singly.
	 */
	private static final String[] walkingTiredFrames = new String[] {
			"walking_ef04_tired1.png", "walking_ef04_tired1.png",
			"walking_ef04_tired1.png", "walking_ef04_tired1.png",
			"walking_ef04_tired1.png", "walking_ef04_tired1.png",
			"walking_ef05_tired2.png" };
	private static final String[] sleepFrames2 = new String[] {
			"sleep_h01_ef.png",
			"sleep_h02_ef.png",
			"sleep_h03_ef.png",
			"sleep_h04_ef.png",
			"sleep_h05_ef.png",
			"sleep_h06_ef.png",
			"sleep_h07_ef.png" };
	/**
	 * Eleven entries: h01, h02, then h03 held for 4, then h01 twice, h02 twice and a final h01.
	 */
	private static final String[] angryCameraFrames = new String[] {
			"angrycamera_h01_ef.png", "angrycamera_h02_ef.png",
			"angrycamera_h03_ef.png", "angrycamera_h03_ef.png",
			"angrycamera_h03_ef.png", "angrycamera_h03_ef.png",
			"angrycamera_h01_ef.png", "angrycamera_h01_ef.png",
			"angrycamera_h02_ef.png", "angrycamera_h02_ef.png",
			"angrycamera_h01_ef.png", };

	private static final String[] angryMaehFrames2 = new String[] {
			"angrymaeh_h01_ef.png", "angrymaeh_h02_ef.png" };
	private static final String[] drinkingFrames2 = new String[] {
			"drinking01_ef.png", "drinking02_ef.png", "drinking03_ef.png",
			"drinking04_ef.png" };
	private static final String[] rollEndFrames2 = new String[] {
			"rollend_ef01.png", "rollend_ef02.png", "rollend_ef03.png",
			"rollend_ef04.png", "rollend_ef05.png", "rollend_ef06.png" };
	/**
	 * Twelve entries: h01, h02 held for two, then three h03-h04-h05 chew cycles.
	 */
	private static final String[] eatingFrames2 = new String[] {
			"eating_h01_ef.png", "eating_h02_ef.png", "eating_h02_ef.png",
			"eating_h03_ef.png", "eating_h04_ef.png", "eating_h05_ef.png",
			"eating_h03_ef.png", "eating_h04_ef.png", "eating_h05_ef.png",
			"eating_h03_ef.png", "eating_h04_ef.png", "eating_h05_ef.png" };
	/**
	 * Only getOverheatedSetFrames reads this table.
	 */
	private static final String[] flyingFrames2 = new String[] {
			"flying_h01_ef.png", "flying_h02_ef.png", "flying_h03_ef.png" };

	/**
	 * Seven entries: h01 through h05, then h01 twice more.
	 */
	private static final String[] gainFrames2 = new String[] {
			"gain_h01_ef.png", "gain_h02_ef.png", "gain_h03_ef.png",
			"gain_h04_ef.png", "gain_h05_ef.png", "gain_h01_ef.png",
			"gain_h01_ef.png" };
	/**
	 * gainFrames2 without its first entry: six names starting at h02.
	 */
	private static final String[] gainLateFrames = new String[] {
			"gain_h02_ef.png", "gain_h03_ef.png", "gain_h04_ef.png",
			"gain_h05_ef.png", "gain_h01_ef.png", "gain_h01_ef.png" };

	/**
	 * Only h02 and h03. h01 is fetched separately by getHappyMaehFrame and getHappyMaehFrameAlt.
	 */
	private static final String[] happyMaehFrames = new String[] {
			"happymaeh_h02_ef.png", "happymaeh_h03_ef.png" };

	private static final String[] landingFrames2 = new String[] {
			"landing_h01_ef.png", "landing_h02_ef.png", "landing_h03_ef.png" };
	/**
	 * Same split as happyMaehFrames: the list has h02 and h03, and getMaehFrame returns h01 alone.
	 */
	private static final String[] maehFrames = new String[] { "maeh_h02_ef.png",
			"maeh_h03_ef.png" };
	private static final String[] overheatedFrames2 = new String[] {
			"overheated_ef01.png", "overheated_ef02.png" };
	/**
	 * Twenty-five entries, mostly open, with blink1-blink2-blink1 groups between them.
	 * getPoisenedFrame returns the first name of this table by itself.
	 */
	private static final String[] poisenedFrames = new String[] {
			"poisened_ef01_open.png", "poisened_ef01_open.png",
			"poisened_ef01_open.png", "poisened_ef01_open.png",
			"poisened_ef01_open.png", "poisened_ef02_blinking1.png",
			"poisened_ef03_blinking2.png", "poisened_ef02_blinking1.png",
			"poisened_ef01_open.png", "poisened_ef01_open.png",
			"poisened_ef01_open.png", "poisened_ef02_blinking1.png",
			"poisened_ef03_blinking2.png", "poisened_ef02_blinking1.png",
			"poisened_ef01_open.png", "poisened_ef01_open.png",
			"poisened02_ef.png", "poisened_ef02_blinking1.png",
			"poisened_ef03_blinking2.png", "poisened_ef02_blinking1.png",
			"poisened_ef01_open.png", "poisened_ef01_open.png",
			"poisened_ef01_open.png", "poisened_ef01_open.png",
			"poisened_ef01_open.png", };
	private static final String[] shiveringFrames2 = new String[] {
			"shivering01_ef.png", "shivering02_ef.png" };
	/**
	 * Fifteen entries: a five-entry lead-in (sneeze02 twice, sneeze03, then
	 * standing_ef02_blinking1 twice from the standing family), followed by ten alternating
	 * sneeze04/sneeze05. sneezeAltFrames is exactly those last ten.
	 */
	private static final String[] sneezeFrames2 = new String[] {
			"sneeze02_ef.png", "sneeze02_ef.png", "sneeze03_ef.png",
			"standing_ef02_blinking1.png", "standing_ef02_blinking1.png",
			"sneeze04_ef.png", "sneeze05_ef.png", "sneeze04_ef.png",
			"sneeze05_ef.png", "sneeze04_ef.png", "sneeze05_ef.png",
			"sneeze04_ef.png", "sneeze05_ef.png", "sneeze04_ef.png",
			"sneeze05_ef.png" };
	private static final String[] sniffFrames = new String[] {
			"sniff_h01_ef.png", "sniff_h02_ef.png" };

	/**
	 * Twenty-six entries in which holds are made by repetition: h07 appears five times in a row
	 * and h09 closes the table four times.
	 */
	private static final String[] partyHornFrames2 = new String[] {
			"partyhorn_h01_ef.png", "partyhorn_h01_ef.png",
			"partyhorn_h02_ef.png", "partyhorn_h02_ef.png",
			"partyhorn_h03_ef.png", "partyhorn_h03_ef.png",
			"partyhorn_h02_ef.png", "partyhorn_h02_ef.png",
			"partyhorn_h03_ef.png", "partyhorn_h03_ef.png",
			"partyhorn_h03_ef.png", "partyhorn_h03_ef.png",
			"partyhorn_h03_ef.png", "partyhorn_h04_ef.png",
			"partyhorn_h05_ef.png", "partyhorn_h06_ef.png",
			"partyhorn_h07_ef.png", "partyhorn_h07_ef.png",
			"partyhorn_h07_ef.png", "partyhorn_h07_ef.png",
			"partyhorn_h07_ef.png", "partyhorn_h08_ef.png",
			"partyhorn_h09_ef.png", "partyhorn_h09_ef.png",
			"partyhorn_h09_ef.png", "partyhorn_h09_ef.png", };
	/**
	 * Ten entries that start with h01 held for two and then swing between h03 and h04.
	 */
	private static final String[] tiredFrames2 = new String[] {
			"tired_h01_ef.png", "tired_h01_ef.png", "tired_h02_ef.png",
			"tired_h03_ef.png", "tired_h03_ef.png", "tired_h04_ef.png",
			"tired_h03_ef.png", "tired_h03_ef.png", "tired_h04_ef.png",
			"tired_h02_ef.png" };
	/**
	 * Body sequence: standing_ef01_open twice, eight cooldrinking h01/h02 pairs, then
	 * standing_ef01_open twice.
	 */
	private static final String[] coolDrinkStandFrames = new String[] {
			"standing_ef01_open.png", "standing_ef01_open.png",
			"cooldrinking_h01.png", "cooldrinking_h02.png",
			"cooldrinking_h01.png", "cooldrinking_h02.png",
			"cooldrinking_h01.png", "cooldrinking_h02.png",
			"cooldrinking_h01.png", "cooldrinking_h02.png",
			"cooldrinking_h01.png", "cooldrinking_h02.png",
			"cooldrinking_h01.png", "cooldrinking_h02.png",
			"cooldrinking_h01.png", "cooldrinking_h02.png",
			"cooldrinking_h01.png", "cooldrinking_h02.png",
			"standing_ef01_open.png", "standing_ef01_open.png", };
	/**
	 * Starts with item1_cooldrink01 twice, alternates the _ef overlays h01 and h02, and ends with
	 * item1_cooldrink08 twice.
	 */
	private static final String[] coolDrinkItemFrames = new String[] {
			"item1_cooldrink01.png", "item1_cooldrink01.png",
			"cooldrinking_h01_ef.png", "cooldrinking_h02_ef.png",
			"cooldrinking_h01_ef.png", "cooldrinking_h02_ef.png",
			"cooldrinking_h01_ef.png", "cooldrinking_h02_ef.png",
			"cooldrinking_h01_ef.png", "cooldrinking_h02_ef.png",
			"cooldrinking_h01_ef.png", "cooldrinking_h02_ef.png",
			"cooldrinking_h01_ef.png", "cooldrinking_h02_ef.png",
			"cooldrinking_h01_ef.png", "cooldrinking_h02_ef.png",
			"item1_cooldrink08.png", "item1_cooldrink08.png", };

	/**
	 * Fourteen entries. coffeeItemFrames also has fourteen, and at every position where this table
	 * shows coffeedrinking_hNN, that table shows coffeedrinking_hNN_ef. Where this table shows
	 * standing frames at either end, that table shows item frames.
	 */
	private static final String[] coffeeDrinkFrames = new String[] {
			"standing_ef02_blinking1.png", "standing_ef02_blinking1.png",
			"coffeedrinking_h01.png", "coffeedrinking_h02.png",
			"coffeedrinking_h03.png", "coffeedrinking_h04.png",
			"coffeedrinking_h01.png", "coffeedrinking_h02.png",
			"coffeedrinking_h03.png", "coffeedrinking_h04.png",
			"coffeedrinking_h01.png", "coffeedrinking_h02.png",
			"standing_ef01_open.png", "standing_ef01_open.png" };
	private static final String[] coffeeItemFrames = new String[] {
			"item1_coffee01.png", "item1_coffee01.png",
			"coffeedrinking_h01_ef.png", "coffeedrinking_h02_ef.png",
			"coffeedrinking_h03_ef.png", "coffeedrinking_h04_ef.png",
			"coffeedrinking_h01_ef.png", "coffeedrinking_h02_ef.png",
			"coffeedrinking_h03_ef.png", "coffeedrinking_h04_ef.png",
			"coffeedrinking_h01_ef.png", "coffeedrinking_h02_ef.png",
			"item1_coffee06.png", "item1_coffee06.png", };

	private static final String[] jumpFrames2 = new String[] { "jump_h01_ef.png",
			"jump_h02_ef.png", "jump_h03_ef.png" };

	/**
	 * Five entries rising from f01 to f03 and back to f01.
	 */
	private static final String[] witchEyesFrames = new String[] {
			"witch_eyes_f01.png", "witch_eyes_f02.png", "witch_eyes_f03.png",
			"witch_eyes_f02.png", "witch_eyes_f01.png" };
	
	/**
	 * Twelve distinct frames played once each in order.
	 */
	private static final String[] hypnosisFrames = new String[] {
		"hypnosis_ef01.png", "hypnosis_ef02.png", "hypnosis_ef03.png", "hypnosis_ef04.png"
		, "hypnosis_ef05.png", "hypnosis_ef06.png", "hypnosis_ef07.png"
		, "hypnosis_ef08.png", "hypnosis_ef09.png", "hypnosis_ef10.png"
		, "hypnosis_ef11.png", "hypnosis_ef12.png"};
	/**
	 * Seven entries, mirrored around f04: f01 to f04 and back to f01.
	 */
	private static final String[] sledEyesFrames = new String[] {
			"sled_eyes_f01.png", "sled_eyes_f02.png", "sled_eyes_f03.png",
			"sled_eyes_f04.png", "sled_eyes_f03.png", "sled_eyes_f02.png",
			"sled_eyes_f01.png" };
	/**
	 * Ten alternating sneeze04/sneeze05 entries, the same as entries 5–14 of sneezeFrames2.
	 */
	private static final String[] sneezeAltFrames = new String[] {
			"sneeze04_ef.png", "sneeze05_ef.png", "sneeze04_ef.png",
			"sneeze05_ef.png", "sneeze04_ef.png", "sneeze05_ef.png",
			"sneeze04_ef.png", "sneeze05_ef.png", "sneeze04_ef.png",
			"sneeze05_ef.png" };

	
	/**
	 * Only sets the inherited label; all frame lists stay unloaded here.
	 */
	public FemalePetFrames() {
		label = "_female";
	}

	/**
	 * Loads flyingFrames2 into _overheatedSetFrames. getOverheatedEyesFrames reads
	 * overheatedFrames2 instead, and the two getters keep separate fields.
	 */
	ArrayList<CCSpriteFrame> getOverheatedSetFrames() {
		if (_overheatedSetFrames == null) {
			_overheatedSetFrames = loadFrames(flyingFrames2);
		}
		return _overheatedSetFrames;
	}

	/**
	 * Caches the 7-entry walkingTiredFrames table in _walkingTiredSetFrames.
	 */
	ArrayList<CCSpriteFrame> getWalkingTiredFrames() {
		if (_walkingTiredSetFrames == null) {
			_walkingTiredSetFrames = loadFrames(walkingTiredFrames);
		}
		return _walkingTiredSetFrames;
	}

	@Override
	public CCSpriteFrame getSnapHeadFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
				"snap_h01_ef.png");
	}

	/**
	 * Stores the happyMaehFrames list in _pickupFrames. That field has no other getter, so this
	 * method is its only reader.
	 */
	@Override
	ArrayList<CCSpriteFrame> getHappyMaehFrames() {
		if (_pickupFrames == null) {
			_pickupFrames = loadFrames(happyMaehFrames);
		}

		return _pickupFrames;
	}

	/**
	 * Returns the same name as getHappyMaehFrameAlt: the h01 frame that the happyMaehFrames list
	 * leaves out.
	 */
	CCSpriteFrame getHappyMaehFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
				"happymaeh_h01_ef.png");
	}

	/**
	 * Loads the seven-entry gainFrames2 table into _snapFrames.
	 */
	@Override
	ArrayList<CCSpriteFrame> getGainHeadFrames() {
		if (_snapFrames == null) {
			_snapFrames = loadFrames(gainFrames2);
		}
		return _snapFrames;
	}

	public CCSpriteFrame getTailshotFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
				"tailshot_h01_ef.png");
	}

	/**
	 * Loads the 24-entry hungry table once; repeated names in it become repeated entries of the
	 * list order.
	 */
	ArrayList<CCSpriteFrame> getHungryEyesFrames() {
		if (_hungryFrames == null) {
			_hungryFrames = loadFrames(hungryFrames2);

		}
		return _hungryFrames;
	}

	/**
	 * Caches the twelve hypnosis frames.
	 */
	ArrayList<CCSpriteFrame> getHypnosisEyesFrames() {
		if (_hypnosisFrames == null) {
			_hypnosisFrames = loadFrames(hypnosisFrames);
		}
		return _hypnosisFrames;
	}

	/**
	 * Loads the three jump frames into _jumpFrames.
	 */
	ArrayList<CCSpriteFrame> getEmptyFramesAlt() {
		if (_jumpFrames == null) {
			_jumpFrames = loadFrames(jumpFrames2);
		}
		return _jumpFrames;
	}

	@Override
	CCSpriteFrame getKissingHeadFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
				"kissing_h01_ef.png");
	}
	
	/**
	 * Caches the 14-entry item overlay sequence that lines up with getCoffeeDrinkFrames position
	 * by position.
	 */
	ArrayList<CCSpriteFrame> getCoffeeItemFrames() {
		if (_coffeeItemFrames == null) {
			_coffeeItemFrames = loadFrames(coffeeItemFrames);
		}
		return _coffeeItemFrames;
	}

	CCSpriteFrame getKissingSecondFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
				"kissing_h02_ef.png");
	}
	
	/**
	 * Caches the cool drink item and overlay sequence.
	 */
	ArrayList<CCSpriteFrame> getCoolDrinkItemFrames() {
		if (_coolDrinkItemFrames == null) {
			_coolDrinkItemFrames = loadFrames(coolDrinkItemFrames);
		}
		return _coolDrinkItemFrames;
	}

	/**
	 * Loads the three landing frames on first call.
	 */
	@Override
	ArrayList<CCSpriteFrame> getLandingHeadFrames() {
		if (_landingFrames == null) {
			_landingFrames = loadFrames(landingFrames2);
		}
		return _landingFrames;
	}

	/**
	 * Public list of the four head turns (left, right, left, up).
	 */
	public ArrayList<CCSpriteFrame> getTurningFrames() {
		if (_turningFrames == null) {
			_turningFrames = loadFrames(turningFrames);
		}
		return _turningFrames;
	}

	/**
	 * Single tired2 frame, the last entry of walkingTiredFrames.
	 */
	public CCSpriteFrame getWalkingTired2Frame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
				"walking_ef05_tired2.png");
	}

	/**
	 * Single tired1 frame, the name that fills the first six entries of walkingTiredFrames.
	 */
	public CCSpriteFrame getWalkingTired1Frame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
				"walking_ef04_tired1.png");
	}

	/**
	 * Caches the eight-entry mirrored loving sequence.
	 */
	@Override
	ArrayList<CCSpriteFrame> getLovingFrames() {
		if (_lovingFrames == null) {
			_lovingFrames = loadFrames(lovingFrames);
		}
		return _lovingFrames;
	}

	/**
	 * Caches the two-frame maeh list (h02, h03).
	 */
	@Override
	ArrayList<CCSpriteFrame> getMaehFrames() {
		if (_maehFrames == null) {
			_maehFrames = loadFrames(maehFrames);
		}
		return _maehFrames;
	}

	/**
	 * Returns h01, which the getMaehFrames list does not contain.
	 */
	CCSpriteFrame getMaehFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
				"maeh_h01_ef.png");
	}

	/**
	 * Loads the two-entry overheatedFrames2 table, not flyingFrames2.
	 */
	ArrayList<CCSpriteFrame> getOverheatedEyesFrames() {
		if (_overheatedFrames == null) {
			_overheatedFrames = loadFrames(overheatedFrames2);
		}
		return _overheatedFrames;
	}

	/**
	 * Caches the 26-entry party horn sequence.
	 */
	@Override
	ArrayList<CCSpriteFrame> getPartyHornFrames() {
		if (_partyHornFrames == null) {
			_partyHornFrames = loadFrames(partyHornFrames2);
		}
		return _partyHornFrames;
	}

	public CCSpriteFrame getPickedUpFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
				"pickedup_h01_ef.png");
	}

	/**
	 * The first entry of poisenedFrames, fetched without loading the list.
	 */
	public CCSpriteFrame getPoisenedFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
				"poisened_ef01_open.png");
	}

	/**
	 * Caches the full 25-entry poisoned sequence.
	 */
	public ArrayList<CCSpriteFrame> getPoisenedFrames() {
		if (_poisenedFrames == null) {
			_poisenedFrames = loadFrames(poisenedFrames);
		}
		return _poisenedFrames;
	}

	public CCSpriteFrame getSelectedFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
				"selected_h01_ef.png");
	}

	@Override
	ArrayList<CCSpriteFrame> getShiveringFrames() {
		if (_shiveringFrames == null) {
			_shiveringFrames = loadFrames(shiveringFrames2);
		}
		return _shiveringFrames;
	}

	/**
	 * Caches the seven-entry mirrored sled eye sequence.
	 */
	ArrayList<CCSpriteFrame> getSledEyesFrames() {
		if (_sledEyesFrames == null) {
			_sledEyesFrames = loadFrames(sledEyesFrames);
		}
		return _sledEyesFrames;
	}

	/**
	 * Caches the seven sleep frames, h01 to h07 in order.
	 */
	@Override
	ArrayList<CCSpriteFrame> getSleepFrames() {
		if (_sleepFrames == null) {
			_sleepFrames = loadFrames(sleepFrames2);
		}
		return _sleepFrames;
	}

	/**
	 * Caches the full 15-entry sneeze sequence, lead-in included.
	 */
	ArrayList<CCSpriteFrame> getSneezeFrames2() {
		if (_sneezeFrames == null) {
			_sneezeFrames = loadFrames(sneezeFrames2);
		}
		return _sneezeFrames;
	}

	/**
	 * Caches the two-entry angry list.
	 */
	@Override
	ArrayList<CCSpriteFrame> getAngryFrames() {
		if (_angryFrames == null) {
			_angryFrames = loadFrames(angryFrames);
		}
		return _angryFrames;
	}

	@Override
	ArrayList<CCSpriteFrame> getSniffFrames() {
		if (_sniffFrames == null) {
			_sniffFrames = loadFrames(sniffFrames);
		}
		return _sniffFrames;
	}

	/**
	 * Same name as the first entry of angryFrames.
	 */
	public CCSpriteFrame getAngryFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
				"angry_ef01_open.png");
	}

	/**
	 * The single standing frames below share their names with entries of turningFrames,
	 * standingFrames and coolDrinkStandFrames.
	 */
	CCSpriteFrame getStandingLeftFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
				"standing_ef04_left.png");
	}

	public CCSpriteFrame getStandingOpenFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
				"standing_ef01_open.png");
	}

	CCSpriteFrame getStandingRightFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
				"standing_ef05_right.png");

	}

	CCSpriteFrame getStandingUpFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
				"standing_ef06_up.png");
	}

	/**
	 * Loads gainLateFrames (h02 onwards) into its own field, separate from the getGainHeadFrames
	 * list.
	 */
	ArrayList<CCSpriteFrame> getGainLateFrames() {

		if (_gainLateFrames == null) {
			_gainLateFrames = loadFrames(gainLateFrames);
		}

		return _gainLateFrames;
	}

	/**
	 * Caches the 12-entry thirsty sequence.
	 */
	@Override
	ArrayList<CCSpriteFrame> getThirstyFrames() {
		if (_thirstyFrames == null) {
			_thirstyFrames = loadFrames(thirstyFrames2);
		}
		return _thirstyFrames;
	}

	/**
	 * Caches the ten-entry tired sequence.
	 */
	ArrayList<CCSpriteFrame> getTiredFrames2() {

		if (_tiredFrames == null) {
			_tiredFrames = loadFrames(tiredFrames2);
		}

		return _tiredFrames;
	}

	/**
	 * Caches the two angry maeh frames.
	 */
	@Override
	ArrayList<CCSpriteFrame> getAngryMaehFrames() {
		if (_angryMaehFrames == null) {
			_angryMaehFrames = loadFrames(angryMaehFrames2);
		}
		return _angryMaehFrames;
	}

	public CCSpriteFrame getWalkingOpenFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
				"walking_ef01_open.png");
	}

	/**
	 * Caches only the ten alternating sneeze entries, with no lead-in.
	 */
	ArrayList<CCSpriteFrame> getSneezeAltFrames() {
		if (_sneezeAltFrames == null) {
			_sneezeAltFrames = loadFrames(sneezeAltFrames);
		}
		return _sneezeAltFrames;
	}

	@Override
	ArrayList<CCSpriteFrame> getHappyFrames() {
		if (_happyFrames == null) {
			_happyFrames = loadFrames(happyFrames);
		}

		return _happyFrames;
	}

	/**
	 * Fills _standingFrames from the standingFrames table, the idle open/blink cycle.
	 */
	@Override
	public ArrayList<CCSpriteFrame> getEyesFrames() {
		if (_standingFrames == null) {
			_standingFrames = loadFrames(standingFrames);
		}
		return _standingFrames;
	}

	public CCSpriteFrame getHappyOpenFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
				"happy_ef01_open.png");
	}

	/**
	 * Fills _walkingFrames from walkingFrames2.
	 */
	@Override
	public ArrayList<CCSpriteFrame> getEyesWalkingFrames() {
		if (_walkingFrames == null) {
			_walkingFrames = loadFrames(walkingFrames2);
		}
		return _walkingFrames;
	}

	/**
	 * Caches the three-entry happy walking blink.
	 */
	ArrayList<CCSpriteFrame> getHappyWalkingFrames2() {
		if (_happyWalkingFrames == null) {
			_happyWalkingFrames = loadFrames(happyWalkingFrames2);
		}
		return _happyWalkingFrames;
	}

	/**
	 * Caches the five-entry witch eye sequence.
	 */
	ArrayList<CCSpriteFrame> getWitchEyesFrames() {
		if (_witchEyesFrames == null) {
			_witchEyesFrames = loadFrames(witchEyesFrames);
		}
		return _witchEyesFrames;
	}

	public CCSpriteFrame getHappyWalkingOpenFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
				"happywalking_ef01_open.png");
	}

	/**
	 * Caches the three-entry camera blink.
	 */
	@Override
	public ArrayList<CCSpriteFrame> getCameraFrames() {
		if (_cameraFrames == null) {
			_cameraFrames = loadFrames(cameraFrames);
		}
		return _cameraFrames;
	}

	/**
	 * Caches the 11-entry angry camera sequence.
	 */
	ArrayList<CCSpriteFrame> getAngryCameraFrames() {
		if (_angryCameraFrames == null) {
			_angryCameraFrames = loadFrames(angryCameraFrames);
		}
		return _angryCameraFrames;
	}

	/**
	 * Caches the 23-entry happy camera sequence.
	 */
	ArrayList<CCSpriteFrame> getHappyCameraFrames2() {

		if (_happyCameraFrames == null) {
			_happyCameraFrames = loadFrames(happyCameraFrames2);
		}
		return _happyCameraFrames;
	}

	/**
	 * Caches the six-entry chew-only sequence.
	 */
	ArrayList<CCSpriteFrame> getEatingShortFrames2() {

		if (_eatingShortFrames == null) {
			_eatingShortFrames = loadFrames(eatingShortFrames2);
		}
		return _eatingShortFrames;
	}

	/**
	 * Caches the 14-entry coffee body sequence that lines up with getCoffeeItemFrames.
	 */
	ArrayList<CCSpriteFrame> getCoffeeDrinkFrames() {
		if (_coffeeDrinkFrames == null) {
			_coffeeDrinkFrames = loadFrames(coffeeDrinkFrames);
		}
		return _coffeeDrinkFrames;
	}

	/**
	 * Caches the cool drink body sequence, framed by standing_ef01_open at both ends.
	 */
	ArrayList<CCSpriteFrame> getCoolDrinkStandFrames() {

		if (_coolDrinkStandFrames == null) {
			_coolDrinkStandFrames = loadFrames(coolDrinkStandFrames);
		}
		return _coolDrinkStandFrames;
	}

	/**
	 * Caches the six distinct roll end frames.
	 */
	@Override
	ArrayList<CCSpriteFrame> getRollEndEyesFrames() {

		if (_rollEndFrames == null) {
			_rollEndFrames = loadFrames(rollEndFrames2);
		}
		return _rollEndFrames;
	}

	/**
	 * Returns the same happymaeh_h01_ef.png frame as getHappyMaehFrame.
	 */
	CCSpriteFrame getHappyMaehFrameAlt() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
				"happymaeh_h01_ef.png");
	}

	/**
	 * gain_h03 is entry 2 of gainFrames2 and entry 1 of gainLateFrames, counting from zero.
	 */
	CCSpriteFrame getGainFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(
				"gain_h03_ef.png");
	}

	/**
	 * Caches the four drinking frames played once each.
	 */
	@Override
	ArrayList<CCSpriteFrame> getDrinkingFrames() {
		if (_drinkingFrames == null) {
			_drinkingFrames = loadFrames(drinkingFrames2);
		}
		return _drinkingFrames;

	}

	/**
	 * Caches the full twelve-entry eating sequence, opening included.
	 */
	@Override
	ArrayList<CCSpriteFrame> getEatingFrames() {
		if (_eatingFrames == null) {
			_eatingFrames = loadFrames(eatingFrames2);
		}
		return _eatingFrames;
	}

}
