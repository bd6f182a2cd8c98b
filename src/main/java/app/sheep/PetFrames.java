/*
 * Supplies animation frames for a sheep sprite: each pose is a fixed table of image names, and a
 * getter turns that table into a list of frames by looking every name up in the shared sprite
 * frame cache through loadFrames. Most list getters store their result in a protected field on
 * first call and return that same list object afterwards, while a few rebuild it on every call.
 * Single-frame getters do one lookup per call. Many getters fall back to one blank frame, the
 * shared one-entry blank list, or null, so a subclass supplies the real look by overriding them.
 * The cache must hold the names before a list is first built, because a stored list is never
 * rebuilt.
 */
package app.sheep;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.util.ArrayList;

/**
 * Base for sheep sprites. It holds the shared frame-name tables, caches the frame lists built from
 * them, and leaves the look-specific frames to subclasses through getters that show nothing here.
 */
public abstract class PetFrames {
	/**
	 * 15 entries: 2 of "breath02.png", then 13 of "standing01.png". The run of repeats sets how
	 * long each pose is held when played at a fixed frame rate. Removing repeats shortens that
	 * pose.
	 */
	private static final String[] idleBreathNames = {
			"breath02.png",
			"breath02.png",
			"standing01.png",
			"standing01.png",
			"standing01.png",
			"standing01.png",
			"standing01.png",
			"standing01.png",
			"standing01.png",
			"standing01.png",
			"standing01.png",
			"standing01.png",
			"standing01.png",
			"standing01.png",
			"standing01.png" };
				
	/**
	 * Drenched twin of idleBreathNames. It keeps the same 15-entry shape: 2 breath frames, then 13
	 * standing frames.
	 */
	private static final String[] idleDrenchedNames = {
			"breathdrenched02.png",
			"breathdrenched02.png",
			"standingdrenched01.png",
			"standingdrenched01.png",
			"standingdrenched01.png",
			"standingdrenched01.png",
			"standingdrenched01.png",
			"standingdrenched01.png",
			"standingdrenched01.png",
			"standingdrenched01.png",
			"standingdrenched01.png",
			"standingdrenched01.png",
			"standingdrenched01.png",
			"standingdrenched01.png",
			"standingdrenched01.png" };
	
	/**
	 * 15 entries. The sneezeEyesNames table also has 15, so a change in length here should be
	 * matched there if the two are played side by side.
	 */
	private static final String[] sneezeNames = {
			"sneeze02.png",
			"sneeze02.png",
			"sneeze03.png",
			"standing_h01.png",
			"standing_h01.png",
			"sneeze04.png",
			"sneeze05.png",
			"sneeze04.png",
			"sneeze05.png",
			"sneeze04.png",
			"sneeze05.png",
			"sneeze04.png",
			"sneeze05.png",
			"sneeze04.png",
			"sneeze05.png" };
	
	/**
	 * 12 entries: a left swing that goes out and back (1,2,3,3,2,1), then the same for the right
	 * side.
	 */
	private static final String[] sleepLeftRightNames = {
			"gotosleep01_left1.png",
			"gotosleep02_left2.png",
			"gotosleep03_left3.png",
			"gotosleep03_left3.png",
			"gotosleep02_left2.png",
			"gotosleep01_left1.png",
			"gotosleep04_right1.png",
			"gotosleep05_right2.png",
			"gotosleep06_right3.png",
			"gotosleep06_right3.png",
			"gotosleep05_right2.png",
			"gotosleep04_right1.png" };
	
	/**
	 * Drenched twin of sleepLeftRightNames. It keeps the same 12-entry order.
	 */
	private static final String[] sleepLeftRightDrenchedNames = {
			"gotosleep01_left1_drenched.png",
			"gotosleep02_left2_drenched.png",
			"gotosleep03_left3_drenched.png",
			"gotosleep03_left3_drenched.png",
			"gotosleep02_left2_drenched.png",
			"gotosleep01_left1_drenched.png",
			"gotosleep04_right1_drenched.png",
			"gotosleep05_right2_drenched.png",
			"gotosleep06_right3_drenched.png",
			"gotosleep06_right3_drenched.png",
			"gotosleep05_right2_drenched.png",
			"gotosleep04_right1_drenched.png" };
	
	/**
	 * 15 entries, the same length as sneezeNames. From index 5 on it is all "empty.png", so
	 * nothing is drawn in that slot for the last 10 frames.
	 */
	private static final String[] sneezeEyesNames = {
			"sneeze_e02.png",
			"sneeze_e02.png",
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
			"empty.png" };
	
	/**
	 * Four distinct body frames, one per step, with no holds; getWalkingFrames builds the list
	 * once and reuses it.
	 */
	private static final String[] walkingNames = {
			"walking01.png",
			"walking02.png",
			"walking03.png",
			"walking04.png" };
	
	/**
	 * Two frames that alternate; balloonDrenchedNames has the same two-entry layout, so a dry and
	 * a wet list stay the same length.
	 */
	private static final String[] balloonNames = {
			"balloons01.png",
			"balloons02.png" };

	/**
	 * Loaded by getBalloonDrenchedFrames, which, unlike most drenched getters, keeps its list in a
	 * field.
	 */
	private static final String[] balloonDrenchedNames = {
			"balloons_drenched01.png",
			"balloons_drenched02.png" };
	
	/**
	 * Head frames h02 and h03 only; the opening head frame maeh_h01 is fetched on its own by
	 * getMaehHeadFrame.
	 */
	private static final String[] maehNames = {
			"maeh_h02.png",
			"maeh_h03.png" };
	
	/**
	 * Two head frames with no holds, built once by getSniffFrames.
	 */
	private static final String[] sniffNames = {
			"sniff_h01.png",
			"sniff_h02.png" };
	
	/**
	 * Repeated entries hold a pose for more than one frame. For example, "tired_h03.png" is shown
	 * twice in a row at indices 3 and 4.
	 */
	private static final String[] tiredNames = {
			"tired_h01.png",
			"tired_h01.png",
			"tired_h02.png",
			"tired_h03.png",
			"tired_h03.png",
			"tired_h04.png",
			"tired_h03.png",
			"tired_h03.png",
			"tired_h04.png",
			"tired_h02.png" };
	
	/**
	 * 14 entries: "standing01.png" opens each half, followed by the left swing (indices 1 to 6)
	 * and then the right swing (indices 8 to 13).
	 */
	private static final String[] standingSleepNames = {
			"standing01.png",
			"gotosleep01_left1.png",
			"gotosleep02_left2.png",
			"gotosleep03_left3.png",
			"gotosleep03_left3.png",
			"gotosleep02_left2.png",
			"gotosleep01_left1.png",
			"standing01.png",
			"gotosleep04_right1.png",
			"gotosleep05_right2.png",
			"gotosleep06_right3.png",
			"gotosleep06_right3.png",
			"gotosleep05_right2.png",
			"gotosleep04_right1.png" };
	
	/**
	 * The short form of standingSleepNames has 7 entries. It ends on a single right frame instead
	 * of the full right swing.
	 */
	private static final String[] standingSleepShortNames = {
			"standing01.png",
			"gotosleep01_left1.png",
			"gotosleep02_left2.png",
			"gotosleep03_left3.png",
			"gotosleep03_left3.png",
			"gotosleep02_left2.png",
			"gotosleep04_right1.png" };
	
	/**
	 * Drenched twin of standingSleepNames, with the same 14-entry layout.
	 */
	private static final String[] standingSleepDrenchedNames = {
			"standingdrenched01.png",
			"gotosleep01_left1_drenched.png",
			"gotosleep02_left2_drenched.png",
			"gotosleep03_left3_drenched.png",
			"gotosleep03_left3_drenched.png",
			"gotosleep02_left2_drenched.png",
			"gotosleep01_left1_drenched.png",
			"standingdrenched01.png",
			"gotosleep04_right1_drenched.png",
			"gotosleep05_right2_drenched.png",
			"gotosleep06_right3_drenched.png",
			"gotosleep06_right3_drenched.png",
			"gotosleep05_right2_drenched.png",
			"gotosleep04_right1_drenched.png" };
	
	/**
	 * Drenched twin of standingSleepShortNames, with the same 7-entry layout.
	 */
	private static final String[] standingSleepDrenchedShortNames = {
			"standingdrenched01.png",
			"gotosleep01_left1_drenched.png",
			"gotosleep02_left2_drenched.png",
			"gotosleep03_left3_drenched.png",
			"gotosleep03_left3_drenched.png",
			"gotosleep02_left2_drenched.png",
			"gotosleep04_right1_drenched.png" };
	
	/**
	 * Alternates standing01 and breath01, one entry each, so with no repeats both poses are held
	 * equally long.
	 */
	private static final String[] standingBreathNames = {
			"standing01.png",
			"breath01.png" };
	
	/**
	 * A two-frame loop with no holds, built once by getShiveringFrames.
	 */
	private static final String[] shiveringNames = {
			"shivering01.png",
			"shivering02.png" };
	
	/**
	 * Same two-entry shape as standingBreathNames, but its second frame is breath02 instead of
	 * breath01.
	 */
	private static final String[] standingBreathAltNames = {
			"standing01.png",
			"breath02.png" };
	
	/**
	 * Two body frames, while the effect table overheatedFxNames has six, so the two lists differ
	 * in length.
	 */
	private static final String[] overheatedNames = {
			"overheated01.png",
			"overheated02.png" };
	
	/**
	 * Six effect frames in one pass from 01 to 06, with no repeats and no blank frames.
	 */
	private static final String[] overheatedFxNames = {
			"overheated_fx01.png",
			"overheated_fx02.png",
			"overheated_fx03.png",
			"overheated_fx04.png",
			"overheated_fx05.png",
			"overheated_fx06.png" };
	
	/**
	 * Seven head frames in one rising run from h01 to h07; unlike sleepDefaultNames, it never
	 * steps back down.
	 */
	private static final String[] sleepHappyNames = {
			"sleep_h01.png",
			"sleep_h02.png",
			"sleep_h03.png",
			"sleep_h04.png",
			"sleep_h05.png",
			"sleep_h06.png",
			"sleep_h07.png" };
	
	/**
	 * Loaded once by getSleepDefaultFrames; getSleepFrames does not read this table and returns
	 * the shared blank list instead.
	 */
	private static final String[] sleepDefaultNames = {
			"sleepdefault01.png",
			"sleepdefault02.png",
			"sleepdefault03.png",
			"sleepdefault03.png",
			"sleepdefault02.png",
			"sleepdefault01.png",
			"sleepdefault04.png" };
	
	/**
	 * Six entries; goingtodie01 appears twice, so the first pose is held for two frames. The
	 * matching head is the single frame from getGoingToDieHeadFrame.
	 */
	private static final String[] goingToDieNames = {
			"goingtodie01.png",
			"goingtodie01.png",
			"goingtodie02.png",
			"goingtodie03.png",
			"goingtodie04.png",
			"goingtodie05.png" };
	
	/**
	 * Same six-entry layout as goingToDieNames with the _drenched suffix; its getter stores the
	 * list, unlike most drenched getters.
	 */
	private static final String[] goingToDieDrenchedNames = {
			"goingtodie01_drenched.png",
			"goingtodie01_drenched.png",
			"goingtodie02_drenched.png",
			"goingtodie03_drenched.png",
			"goingtodie04_drenched.png",
			"goingtodie05_drenched.png" };
	
	/**
	 * 11 entries, the same count as angryCameraHeadNames. The effect is blank for the first 2
	 * frames and the last 3, so only indices 2 to 7 show it.
	 */
	private static final String[] angryCameraFxNames = {
			"empty.png",
			"empty.png",
			"angrycamera_fx01.png",
			"angrycamera_fx02.png",
			"angrycamera_fx03.png",
			"angrycamera_fx04.png",
			"angrycamera_fx05.png",
			"angrycamera_fx06.png",
			"empty.png",
			"empty.png",
			"empty.png" };
	
	/**
	 * 11 entries, matching angryCameraFxNames in length.
	 */
	private static final String[] angryCameraHeadNames = {
			"angrycamera_h01.png",
			"angrycamera_h02.png",
			"angrycamera_h03.png",
			"angrycamera_h03.png",
			"angrycamera_h03.png",
			"angrycamera_h03.png",
			"angrycamera_h01.png",
			"angrycamera_h01.png",
			"angrycamera_h02.png",
			"angrycamera_h02.png",
			"angrycamera_h01.png" };
	
	/**
	 * Seven head entries: h01 held three frames, h02 held three, then one h01, so the run ends on
	 * the frame it began with.
	 */
	private static final String[] happyCameraNames = {
			"happycamera_h01.png",
			"happycamera_h01.png",
			"happycamera_h01.png",
			"happycamera_h02.png",
			"happycamera_h02.png",
			"happycamera_h02.png",
			"happycamera_h01.png" };
	
	/**
	 * Four head frames, the same count as walkingNames and walkingHeadNames, so one step index
	 * fits the body list and any of these head lists.
	 */
	private static final String[] happyWalkingNames = {
			"happywalking_h01.png",
			"happywalking_h02.png",
			"happywalking_h03.png",
			"happywalking_h04.png" };
	
	/**
	 * Also four entries, matching walkingNames in length like happyWalkingNames; changing its
	 * length breaks that match.
	 */
	private static final String[] angryWalkingNames = {
			"angrywalking_h01.png",
			"angrywalking_h02.png",
			"angrywalking_h03.png",
			"angrywalking_h04.png" };

	/**
	 * Neutral walking head, four frames, built once by getWalkingHeadFrames.
	 */
	private static final String[] walkingHeadNames = {
			"walking_h01.png",
			"walking_h02.png",
			"walking_h03.png",
			"walking_h04.png" };
	
	/**
	 * The six effect frames are listed twice, so one pass through the list runs the effect twice.
	 */
	private static final String[] thirstyFxNames = {
			"thirsty_fx01.png",
			"thirsty_fx02.png",
			"thirsty_fx03.png",
			"thirsty_fx04.png",
			"thirsty_fx05.png",
			"thirsty_fx06.png",
			"thirsty_fx01.png",
			"thirsty_fx02.png",
			"thirsty_fx03.png",
			"thirsty_fx04.png",
			"thirsty_fx05.png",
			"thirsty_fx06.png" };
	
	/**
	 * 25 entries. Every entry is "poisened01.png" except index 16, which is "poisened02.png".
	 */
	private static final String[] poisonedNames = {
			"poisened01.png",
			"poisened01.png",
			"poisened01.png",
			"poisened01.png",
			"poisened01.png",
			"poisened01.png",
			"poisened01.png",
			"poisened01.png",
			"poisened01.png",
			"poisened01.png",
			"poisened01.png",
			"poisened01.png",
			"poisened01.png",
			"poisened01.png",
			"poisened01.png",
			"poisened01.png",
			"poisened02.png",
			"poisened01.png",
			"poisened01.png",
			"poisened01.png",
			"poisened01.png",
			"poisened01.png",
			"poisened01.png",
			"poisened01.png",
			"poisened01.png" };
	
	/**
	 * 25 entries, the same as poisonedNames. Index 16 is "empty.png", the same index where
	 * poisonedNames switches to "poisened02.png".
	 */
	private static final String[] poisonedFxNames = {
			"poisened_fx01.png",
			"poisened_fx02.png",
			"poisened_fx03.png",
			"poisened_fx04.png",
			"poisened_fx05.png",
			"poisened_fx04.png",
			"poisened_fx03.png",
			"poisened_fx02.png",
			"poisened_fx01.png",
			"poisened_fx02.png",
			"poisened_fx03.png",
			"poisened_fx04.png",
			"poisened_fx05.png",
			"poisened_fx04.png",
			"poisened_fx03.png",
			"poisened_fx02.png",
			"empty.png",
			"poisened_fx01.png",
			"poisened_fx02.png",
			"poisened_fx03.png",
			"poisened_fx04.png",
			"poisened_fx05.png",
			"poisened_fx04.png",
			"poisened_fx03.png",
			"poisened_fx02.png" };
	
	/**
	 * The first 8 entries of poisonedFxNames: one rise and fall, with no blank frame.
	 */
	private static final String[] poisonedFxShortNames = {
			"poisened_fx01.png",
			"poisened_fx02.png",
			"poisened_fx03.png",
			"poisened_fx04.png",
			"poisened_fx05.png",
			"poisened_fx04.png",
			"poisened_fx03.png",
			"poisened_fx02.png" };

	/**
	 * Seven head entries: a run from h01 to h05, then h01 twice to close; getGainHeadFrame returns
	 * h03, index 2 here, as a still.
	 */
	private static final String[] gainHeadNames = {
			"gain_h01.png",
			"gain_h02.png",
			"gain_h03.png",
			"gain_h04.png",
			"gain_h05.png",
			"gain_h01.png",
			"gain_h01.png" };

	/**
	 * Seven body entries, the same count as gainHeadNames; gain04 is held at indices 3 and 4, and
	 * gain01 closes at indices 5 and 6.
	 */
	private static final String[] gainNames = {
			"gain01.png",
			"gain02.png",
			"gain03.png",
			"gain04.png",
			"gain04.png",
			"gain01.png",
			"gain01.png" };
	
	/**
	 * gainHeadNames without its first entry, leaving 6 entries.
	 */
	private static final String[] gainHead2Names = {
			"gain_h02.png",
			"gain_h03.png",
			"gain_h04.png",
			"gain_h05.png",
			"gain_h01.png",
			"gain_h01.png" };
	
	/**
	 * Starts at "gain02.png". It is gainNames without its first entry, leaving 6 entries.
	 */
	private static final String[] gainShortNames = {
			"gain02.png",
			"gain03.png",
			"gain04.png",
			"gain04.png",
			"gain01.png",
			"gain01.png" };
	
	/**
	 * Two body frames; the head for this pose is the single still from getPickedUpHeadFrame.
	 */
	private static final String[] pickedUpNames = {
			"pickedup01.png",
			"pickedup02.png" };
	
	/**
	 * Two body frames, while flyingHeadNames has three, so the body and head lists differ in
	 * length.
	 */
	private static final String[] flyingNames = {
			"flying01.png",
			"flying02.png" };
	
	/**
	 * Three body frames; landingDrenchedNames has four, so the wet landing list is one frame
	 * longer.
	 */
	private static final String[] landingNames = {
			"landing01.png",
			"landing02.png",
			"landing03.png" };
	
	/**
	 * Three head frames from 01 to 03, built once by getFlyingHeadFrames.
	 */
	private static final String[] flyingHeadNames = {
			"flying_h01.png",
			"flying_h02.png",
			"flying_h03.png" };
	
	/**
	 * Three head frames, the same count as landingNames but one fewer than landingDrenchedNames.
	 */
	private static final String[] landingHeadNames = {
			"landing_h01.png",
			"landing_h02.png",
			"landing_h03.png" };
	
	/**
	 * Two head frames; unlike the happy and plain bleat tables, no separate start-frame getter
	 * goes with this one.
	 */
	private static final String[] angryMaehNames = {
			"angrymaeh_h01.png",
			"angrymaeh_h02.png" };

	/**
	 * Starts at h02; happymaeh_h01 is served alone by both getHappyMaehHeadFrame and
	 * getHappyMaehStartFrame, which look up the same name.
	 */
	private static final String[] happyMaehNames = {
			"happymaeh_h02.png",
			"happymaeh_h03.png" };
	
	/**
	 * 24 entries. It holds the normal head, runs h02 to h07, and repeats this. The first hold
	 * lasts 5 frames and the second lasts 6.
	 */
	private static final String[] hungryNames = {
		"hungry_h01_normal.png",
		"hungry_h01_normal.png",
		"hungry_h01_normal.png",
		"hungry_h01_normal.png",
		"hungry_h01_normal.png",
		"hungry_h02.png",
		"hungry_h03.png",
		"hungry_h04.png",
		"hungry_h05.png",
		"hungry_h06.png",
		"hungry_h07.png",
		"hungry_h01_normal.png",
		"hungry_h01_normal.png",
		"hungry_h01_normal.png",
		"hungry_h01_normal.png",
		"hungry_h01_normal.png",
		"hungry_h01_normal.png",
		"hungry_h02.png",
		"hungry_h03.png",
		"hungry_h04.png",
		"hungry_h05.png",
		"hungry_h06.png",
		"hungry_h07.png",
		"hungry_h01_normal.png",
	};

	/**
	 * Three body frames, built once by getRollFrames; getRollDrenchedFrames has no wet twin table
	 * and returns the shared blank list.
	 */
	private static final String[] rollNames = {        
			"roll01.png",        
			"roll02.png",        
			"roll03.png"
	};
	
	/**
	 * 8 entries: 3 frames standing, then breath01, three frames of breath02, and breath01 again.
	 */
	private static final String[] standingBreathMixNames = {        
			"standing01.png",        
			"standing01.png",        
			"standing01.png",        
			"breath01.png",        
			"breath02.png",        
			"breath02.png",        
			"breath02.png",        
			"breath01.png",
	};

	/**
	 * Three entries; getRollEndFrame names rollend02.png, this table's middle entry, directly
	 * rather than by index.
	 */
	private static final String[] rollEndNames = {        
			"rollend01.png",        
			"rollend02.png",        
			"rollend03.png"
	};
	
	/**
	 * 3 entries, the same count as rollEndNames. Nothing is drawn for the eyes on the first frame.
	 */
	private static final String[] rollEndEyesNames = {        
			"empty.png",        
			"rollend_e01.png",        
			"rollend_e02.png"
	};
	
	/**
	 * Starts at snap02; snap01.png is not listed here and is returned by itself from getSnapFrame.
	 */
	private static final String[] snapNames = {        
			"snap02.png",        
			"snap03.png",        
			"snap04.png"
	};
	
	/**
	 * Same three-step layout as snapNames; snap01_drenched.png comes separately from
	 * getSnapDrenchedFrame.
	 */
	private static final String[] snapDrenchedNames = {        
			"snap02_drenched.png",        
			"snap03_drenched.png",        
			"snap04_drenched.png"
	};
	
	/**
	 * Two frames in a _1/_2 pair; hit2Names and blackHitNames share this two-entry shape.
	 */
	private static final String[] hitNames = {        
			"hit01_1.png",        
			"hit01_2.png"
	};
	
	/**
	 * The second hit variant, two entries, built once by getHit2Frames.
	 */
	private static final String[] hit2Names = {        
			"hit02_1.png",        
			"hit02_2.png"
	};
	
	/**
	 * Two entries in the same _1/_2 form, built once by getBlackHitFrames.
	 */
	private static final String[] blackHitNames = {        
			"black_hit01_1.png",        
			"black_hit01_2.png"
	};

	/**
	 * Twelve head entries: h01, h02 held twice, then h03 to h05 three times; eatingShortNames is
	 * exactly the last six entries.
	 */
	private static final String[] eatingNames = {        
			"eating_h01.png",        
			"eating_h02.png",        
			"eating_h02.png",        
			"eating_h03.png",        
			"eating_h04.png",        
			"eating_h05.png",        
			"eating_h03.png",        
			"eating_h04.png",        
			"eating_h05.png",        
			"eating_h03.png",        
			"eating_h04.png",        
			"eating_h05.png"
	};

	/**
	 * Four body frames in a single pass, with no holds.
	 */
	private static final String[] drinkingNames = {        
			"drinking01.png",        
			"drinking02.png",        
			"drinking03.png",        
			"drinking04.png"
	};
	
	/**
	 * Two rounds of h03 to h05 without the h01 and h02 opening of eatingNames.
	 */
	private static final String[] eatingShortNames = {        
			"eating_h03.png",        
			"eating_h04.png",        
			"eating_h05.png",        
			"eating_h03.png",        
			"eating_h04.png",        
			"eating_h05.png"
	};
	
	/**
	 * 7 entries, laid out like sleepDefaultNames: 1,2,3,3,2,1 and then 4.
	 */
	private static final String[] sleepDrenchedFullNames = { 
			"sleepdrenched01.png",
			"sleepdrenched02.png",
			"sleepdrenched03.png",
			"sleepdrenched03.png",
			"sleepdrenched02.png",
			"sleepdrenched01.png",
			"sleepdrenched04.png" };
	
	/**
	 * Same four-step order as walkingNames with drenched images, so swapping dry for wet keeps a
	 * step index valid.
	 */
	private static final String[] walkingDrenchedNames = { 
			"walkingdrenched01.png",
			"walkingdrenched02.png",
			"walkingdrenched03.png",
			"walkingdrenched04.png" };

	/**
	 * Eight entries, the drenched twin of standingBreathMixNames rather than of idleBreathNames;
	 * idleDrenchedNames covers the latter.
	 */
	private static final String[] standingDrenchedNames = { 
			"standingdrenched01.png",
			"standingdrenched01.png",
			"standingdrenched01.png",
			"breathdrenched01.png",
			"breathdrenched02.png",
			"breathdrenched02.png",
			"breathdrenched02.png",
			"breathdrenched01.png" };
	
	/**
	 * Two entries, matching flyingNames in length.
	 */
	private static final String[] flyingDrenchedNames = { 
			"flying01_drenched.png",
			"flying02_drenched.png" };
	
	/**
	 * 10 entries, unlike gainNames, which has 7. It runs up to gain06, comes back down, and ends
	 * on gain01 twice.
	 */
	private static final String[] gainDrenchedNames = { 
			"gain01_drenched.png",
			"gain02_drenched.png",
			"gain03_drenched.png",
			"gain04_drenched.png",
			"gain05_drenched.png",
			"gain06_drenched.png",
			"gain06_drenched.png",
			"gain05_drenched.png",
			"gain01_drenched.png",
			"gain01_drenched.png" };
	
	/**
	 * Four entries, one more than landingNames; a wet landing index of 3 is past the end of the
	 * three-entry landingHeadNames.
	 */
	private static final String[] landingDrenchedNames = { 
			"landing01_drenched.png",
			"landing02_drenched.png",
			"landing03_drenched.png",
			"landing04_drenched.png" };
	
	/**
	 * Two entries, matching pickedUpNames in length.
	 */
	private static final String[] pickedUpDrenchedNames = { 
			"pickedup01_drenched.png",
			"pickedup02_drenched.png" };
	
	/**
	 * Three entries in the same order as rollEndNames.
	 */
	private static final String[] rollEndDrenchedNames = { 
			"rollend01_drenched.png",
			"rollend02_drenched.png",
			"rollend03_drenched.png" };
	
	/**
	 * Eighteen head entries: standing_h01 for two frames at each end, and each of the seven drink
	 * frames 02 to 08 held for two, giving 2 + 14 + 2.
	 */
	private static final String[] coolDrinkNames = { 
			"standing_h01.png",
			"standing_h01.png",
			"item1_cooldrink02.png",
			"item1_cooldrink02.png",
			"item1_cooldrink03.png",
			"item1_cooldrink03.png",
			"item1_cooldrink04.png",
			"item1_cooldrink04.png",
			"item1_cooldrink05.png",
			"item1_cooldrink05.png",
			"item1_cooldrink06.png",
			"item1_cooldrink06.png",
			"item1_cooldrink07.png",
			"item1_cooldrink07.png",
			"item1_cooldrink08.png",
			"item1_cooldrink08.png",
			"standing_h01.png",
			"standing_h01.png" };
	
	/**
	 * Fourteen entries in the same pattern as coolDrinkNames but with five drink frames, 02 to 06:
	 * 2 + 5 × 2 + 2.
	 */
	private static final String[] coffeeNames = { 
			"standing_h01.png",
			"standing_h01.png",
			"item1_coffee02.png",
			"item1_coffee02.png",
			"item1_coffee03.png",
			"item1_coffee03.png",
			"item1_coffee04.png",
			"item1_coffee04.png",
			"item1_coffee05.png",
			"item1_coffee05.png",
			"item1_coffee06.png",
			"item1_coffee06.png",
			"standing_h01.png",
			"standing_h01.png" };
	
	/**
	 * Three head frames, matching jumpNames and jumpDrenchedNames in length.
	 */
	private static final String[] jumpHeadNames = { 
			"jump_h01.png",
			"jump_h02.png",
			"jump_h03.png" };
	
	/**
	 * Three body frames, built once by getJumpFrames.
	 */
	private static final String[] jumpNames = { 
			"jump01.png",
			"jump02.png",
			"jump03.png" };
	
	/**
	 * Three entries like jumpNames; its getter stores the list, unlike most drenched getters.
	 */
	private static final String[] jumpDrenchedNames = { 
			"jumpdrenched01.png",
			"jumpdrenched02.png",
			"jumpdrenched03.png" };
	
	/**
	 * A single entry, so the list from getHypnosisFrames holds one frame and playing it shows no
	 * change.
	 */
	private static final String[] hypnosisNames = { 
			"hypnosis_h01.png" };
	
	/**
	 * 12 copies of a single frame. Played as an animation, it holds "landing01.png" for 12 frames.
	 */
	private static final String[] landing2Names = {        
			"landing01.png",        
			"landing01.png",        
			"landing01.png",        
			"landing01.png",        
			"landing01.png",        
			"landing01.png",        
			"landing01.png",        
			"landing01.png",        
			"landing01.png",        
			"landing01.png",        
			"landing01.png",        
			"landing01.png"
	};

	/**
	 * Drenched twin of landing2Names: 12 copies of "landing01_drenched.png".
	 */
	private static final String[] landingDrenched2Names = {        
			"landing01_drenched.png",        
			"landing01_drenched.png",        
			"landing01_drenched.png",        
			"landing01_drenched.png",        
			"landing01_drenched.png",        
			"landing01_drenched.png",        
			"landing01_drenched.png",        
			"landing01_drenched.png",        
			"landing01_drenched.png",        
			"landing01_drenched.png",        
			"landing01_drenched.png",        
			"landing01_drenched.png"
	};
	
	/**
	 * 26 entries. Repeated names set the hold time for each pose. For example, "partyhorn_h07.png"
	 * is held for 5 frames.
	 */
	private static final String[] partyHornNames = { 
			"partyhorn_h01.png",
			"partyhorn_h01.png",
			"partyhorn_h02.png",
			"partyhorn_h02.png",
			"partyhorn_h03.png",
			"partyhorn_h03.png",
			"partyhorn_h02.png",
			"partyhorn_h02.png",
			"partyhorn_h03.png",
			"partyhorn_h03.png",
			"partyhorn_h03.png",
			"partyhorn_h03.png",
			"partyhorn_h03.png",
			"partyhorn_h04.png",
			"partyhorn_h05.png",
			"partyhorn_h06.png",
			"partyhorn_h07.png",
			"partyhorn_h07.png",
			"partyhorn_h07.png",
			"partyhorn_h07.png",
			"partyhorn_h07.png",
			"partyhorn_h08.png",
			"partyhorn_h09.png",
			"partyhorn_h09.png",
			"partyhorn_h09.png",
			"partyhorn_h09.png" };
	
	/**
	 * Three ear frames 01 to 03; sledEars3Names plays the same frames backwards and sledEars2Names
	 * carries on from 04.
	 */
	private static final String[] sledEars1Names = { 
			"sled_ears01.png",
			"sled_ears02.png",
			"sled_ears03.png" };
	
	/**
	 * 7 entries that run 04 to 07 and back to 04, so the animation starts and ends on the same
	 * frame.
	 */
	private static final String[] sledEars2Names = { 
			"sled_ears04.png",
			"sled_ears05.png",
			"sled_ears06.png",
			"sled_ears07.png",
			"sled_ears06.png",
			"sled_ears05.png",
			"sled_ears04.png" };
	
	/**
	 * sledEars1Names in reverse order.
	 */
	private static final String[] sledEars3Names = { 
			"sled_ears03.png",
			"sled_ears02.png",
			"sled_ears01.png" };
	
	/**
	 * The 04/05 alternation from the tail of sneezeNames, repeated 5 times (10 entries).
	 */
	private static final String[] sneeze2Names = { 
			"sneeze04.png",
			"sneeze05.png",
			"sneeze04.png",
			"sneeze05.png",
			"sneeze04.png",
			"sneeze05.png",
			"sneeze04.png",
			"sneeze05.png",
			"sneeze04.png",
			"sneeze05.png" };

	// Lazily filled frame caches; the ones not filled here are used by subclasses.
	protected ArrayList<CCSpriteFrame> standingBreathMixFrames = null;
	/**
	 * Each list stays null until its getter first runs, and is then reused on later calls.
	 * Subclasses can read these lists or fill them in.
	 */
	protected ArrayList<CCSpriteFrame> walkingFrames = null;
	protected ArrayList<CCSpriteFrame> happyWalkingFrames = null;
	protected ArrayList<CCSpriteFrame> angryWalkingFrames = null;
	protected ArrayList<CCSpriteFrame> walkingHeadFrames = null;
	protected ArrayList<CCSpriteFrame> pickedUpFrames = null;
	protected ArrayList<CCSpriteFrame> flyingFrames = null;
	protected ArrayList<CCSpriteFrame> flyingHeadFrames = null;
	protected ArrayList<CCSpriteFrame> landingFrames = null;
	protected ArrayList<CCSpriteFrame> landingHeadFrames = null;
	protected ArrayList<CCSpriteFrame> standingSleepFrames = null;
	protected ArrayList<CCSpriteFrame> standingSleepShortFrames = null;
	protected ArrayList<CCSpriteFrame> standingSleepDrenchedFrames = null;
	protected ArrayList<CCSpriteFrame> standingSleepDrenchedShortFrames = null;
	protected ArrayList<CCSpriteFrame> sleepFrames = null;
	protected ArrayList<CCSpriteFrame> tiredFrames = null;
	protected ArrayList<CCSpriteFrame> sleepHappyFrames = null;
	protected ArrayList<CCSpriteFrame> sleepDefaultFrames = null;
	protected ArrayList<CCSpriteFrame> goingToDieFrames = null;
	protected ArrayList<CCSpriteFrame> goingToDieDrenchedFrames = null;
	protected ArrayList<CCSpriteFrame> standingBreathAltFrames = null;
	protected ArrayList<CCSpriteFrame> overheatedFrames = null;
	protected ArrayList<CCSpriteFrame> overheatedFxFrames = null;
	protected ArrayList<CCSpriteFrame> standingBreathFrames = null;
	protected ArrayList<CCSpriteFrame> shiveringFrames = null;
	protected ArrayList<CCSpriteFrame> idleBreathFrames = null;
	protected ArrayList<CCSpriteFrame> idleDrenchedFrames = null;
	protected ArrayList<CCSpriteFrame> sneezeFrames = null;
	protected ArrayList<CCSpriteFrame> blinkFrames = null;
	protected ArrayList<CCSpriteFrame> eyesFrames = null;
	protected ArrayList<CCSpriteFrame> eyesDrenchedFrames = null;
	protected ArrayList<CCSpriteFrame> hairFrames = null;
	protected ArrayList<CCSpriteFrame> hairDrenchedFrames = null;
	protected ArrayList<CCSpriteFrame> gainFrames = null;
	protected ArrayList<CCSpriteFrame> gainHeadFrames = null;
	protected ArrayList<CCSpriteFrame> gainShortFrames = null;
	protected ArrayList<CCSpriteFrame> gainHead2Frames = null;
	protected ArrayList<CCSpriteFrame> legsFrames = null;
	protected ArrayList<CCSpriteFrame> legsDrenchedFrames = null;
	protected ArrayList<CCSpriteFrame> maehFrames = null;
	protected ArrayList<CCSpriteFrame> sniffFrames = null;
	protected ArrayList<CCSpriteFrame> tailFrames = null;
	protected ArrayList<CCSpriteFrame> angryCameraHeadFrames = null;
	protected ArrayList<CCSpriteFrame> tailDrenchedFrames = null;
	protected ArrayList<CCSpriteFrame> happyCameraFrames = null;
	protected ArrayList<CCSpriteFrame> earsFrames = null;
	protected ArrayList<CCSpriteFrame> angryMaehFrames = null;
	protected ArrayList<CCSpriteFrame> happyMaehFrames = null;
	protected ArrayList<CCSpriteFrame> hungryFrames = null;
	protected ArrayList<CCSpriteFrame> earsDrenchedFrames = null;
	protected ArrayList<CCSpriteFrame> rollFrames = null;
	protected ArrayList<CCSpriteFrame> snapFrames = null;
	protected ArrayList<CCSpriteFrame> snapDrenchedFrames = null;
	protected ArrayList<CCSpriteFrame> lovingFrames = null;
	protected ArrayList<CCSpriteFrame> rollEndEyesFrames = null;
	protected ArrayList<CCSpriteFrame> rollEndFrames = null;
	protected ArrayList<CCSpriteFrame> hitFrames = null;
	protected ArrayList<CCSpriteFrame> hit2Frames = null;
	protected ArrayList<CCSpriteFrame> blackHitFrames = null;
	protected ArrayList<CCSpriteFrame> eatingFrames = null;
	protected ArrayList<CCSpriteFrame> drinkingFrames = null;
	protected ArrayList<CCSpriteFrame> lovingDrenchedFrames = null;
	protected ArrayList<CCSpriteFrame> thirstyFxFrames = null;
	protected ArrayList<CCSpriteFrame> kissingFrames = null;
	protected ArrayList<CCSpriteFrame> poisonedFrames = null;
	protected ArrayList<CCSpriteFrame> poisonedFxFrames = null;
	protected ArrayList<CCSpriteFrame> poisonedFxShortFrames = null;
	protected ArrayList<CCSpriteFrame> eatingShortFrames = null;
	protected ArrayList<CCSpriteFrame> kissingDrenchedFrames = null;
	protected ArrayList<CCSpriteFrame> happyFrames = null;
	protected ArrayList<CCSpriteFrame> happyDrenchedFrames = null;
	protected ArrayList<CCSpriteFrame> selectedFrames = null;
	protected ArrayList<CCSpriteFrame> angryFrames = null;
	protected ArrayList<CCSpriteFrame> angryDrenchedFrames = null;
	protected ArrayList<CCSpriteFrame> sadFrames = null;
	protected ArrayList<CCSpriteFrame> sadDrenchedFrames = null;
	protected ArrayList<CCSpriteFrame> tailShotFrames = null;
	protected ArrayList<CCSpriteFrame> hungryBodyFrames = null;
	protected ArrayList<CCSpriteFrame> thirstyFrames = null;
	protected ArrayList<CCSpriteFrame> thirstyDrenchedFrames = null;
	protected ArrayList<CCSpriteFrame> sickFrames = null;
	protected ArrayList<CCSpriteFrame> sickDrenchedFrames = null;
	protected ArrayList<CCSpriteFrame> sneezeEyesFrames = null;
	protected ArrayList<CCSpriteFrame> angryCameraFxFrames = null;
	protected ArrayList<CCSpriteFrame> sleepEyesFrames = null;
	protected ArrayList<CCSpriteFrame> wakeUpFrames = null;
	protected ArrayList<CCSpriteFrame> wakeUpDrenchedFrames = null;
	protected ArrayList<CCSpriteFrame> coolDrinkFrames = null;
	protected ArrayList<CCSpriteFrame> cameraFrames = null;
	protected ArrayList<CCSpriteFrame> fallingAsleepFrames = null;
	protected ArrayList<CCSpriteFrame> coffeeFrames = null;
	protected ArrayList<CCSpriteFrame> fallingAsleepDrenchedFrames = null;
	protected ArrayList<CCSpriteFrame> rollDrenchedFrames = null;
	protected ArrayList<CCSpriteFrame> balloonFrames = null;
	protected ArrayList<CCSpriteFrame> balloonDrenchedFrames = null;
	protected ArrayList<CCSpriteFrame> jumpFrames = null;
	protected ArrayList<CCSpriteFrame> jumpDrenchedFrames = null;
	protected ArrayList<CCSpriteFrame> jumpHeadFrames = null;
	/**
	 * Every getter that falls back to getEmptyFrames returns this one list object, so they all
	 * share it.
	 */
	protected ArrayList<CCSpriteFrame> emptyFrames = null;
	protected ArrayList<CCSpriteFrame> sleepLeftRightFrames = null;
	protected ArrayList<CCSpriteFrame> sleepLeftRightDrenchedFrames = null;
	protected ArrayList<CCSpriteFrame> eyesIdleFrames = null;
	protected ArrayList<CCSpriteFrame> eyesWalkingFrames = null;
	protected ArrayList<CCSpriteFrame> hypnosisFrames = null;
	protected ArrayList<CCSpriteFrame> landing2Frames = null;
	/**
	 * Overwritten on every getLandingDrenched2Frames call, so the field holds the list from the
	 * latest call, or null before any call.
	 */
	protected ArrayList<CCSpriteFrame> landingDrenched2Frames = null;
	protected ArrayList<CCSpriteFrame> eyesSleepFrames = null;
	protected ArrayList<CCSpriteFrame> sledEars1Frames = null;
	protected ArrayList<CCSpriteFrame> sledEars2Frames = null;
	protected ArrayList<CCSpriteFrame> sledEars3Frames = null;
	protected ArrayList<CCSpriteFrame> sneeze2Frames = null;
	protected ArrayList<CCSpriteFrame> hairWalkingFrames = null;
	protected ArrayList<CCSpriteFrame> partyHornFrames = null;
	protected ArrayList<CCSpriteFrame> legsWalkingFrames = null;
	
	/**
	 * Empty by default.
	 */
	String label = "";

	/**
	 * Builds the list on first call and returns the same list from then on. The same pattern is
	 * used by every getter below that checks its field for null.
	 */
	ArrayList<CCSpriteFrame> getStandingSleepShortFrames() {
		// The field is protected, so setting it back to null, here or in a subclass, makes the
		// next call build a fresh list.
		if (standingSleepShortFrames == null) {
			standingSleepShortFrames = loadFrames(standingSleepShortNames);
		}
		return standingSleepShortFrames;
	}

	/**
	 * Returns the shared blank list rather than a drenched ears table; real frames appear only
	 * when a subclass overrides it.
	 */
	ArrayList<CCSpriteFrame> getEarsDrenchedFrames() {
		return getEmptyFrames();
	}

	/**
	 * Built once from coolDrinkNames; its 18 names give 18 frames, because loadFrames keeps
	 * duplicates.
	 */
	ArrayList<CCSpriteFrame> getCoolDrinkFrames() {
		if (coolDrinkFrames == null) {
			coolDrinkFrames = loadFrames(coolDrinkNames);
		}
		return coolDrinkFrames;
	}

	/**
	 * Looks up snap01.png on every call and keeps no field; it is the frame left out of snapNames.
	 */
	CCSpriteFrame getSnapFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("snap01.png");
	}

	/**
	 * Stored like its dry twin getStandingSleepShortFrames, and like it gives seven frames.
	 */
	ArrayList<CCSpriteFrame> getStandingSleepDrenchedShortFrames() {
		if (standingSleepDrenchedShortFrames == null) {
			standingSleepDrenchedShortFrames = loadFrames(standingSleepDrenchedShortNames);
		}
		return standingSleepDrenchedShortFrames;
	}

	/**
	 * Falls back to the shared blank list. Getters without an access modifier are package-private,
	 * so only subclasses in app.sheep can override them.
	 */
	ArrayList<CCSpriteFrame> getLovingFrames() {
		return getEmptyFrames();
	}

	/**
	 * Same lookup as getHappyMaehStartFrame; both return the frame named happymaeh_h01.png.
	 */
	CCSpriteFrame getHappyMaehHeadFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("happymaeh_h01.png");
	}

	/**
	 * Blank by default, while getSnapHeadFrame looks up a real head image.
	 */
	public CCSpriteFrame getSnapEyesFrame() {
		return getEmptyFrame();
	}

	/**
	 * Seven frames built once from gainNames; getGainShortFrames gives the same run without its
	 * first frame.
	 */
	ArrayList<CCSpriteFrame> getGainFrames() {
		if (gainFrames == null) {
			gainFrames = loadFrames(gainNames);
		}
		return gainFrames;
	}

	/**
	 * The same shared blank list as getLovingFrames, so the dry and wet results are one object
	 * unless overridden.
	 */
	ArrayList<CCSpriteFrame> getLovingDrenchedFrames() {
		return getEmptyFrames();
	}

	/**
	 * A still from the middle of the gain head run: gain_h03.png, index 2 of gainHeadNames.
	 */
	CCSpriteFrame getGainHeadFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("gain_h03.png");
	}

	/**
	 * One cache lookup per call, with no field kept.
	 */
	public CCSpriteFrame getSnapHeadFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("snap_h01.png");
	}

	/**
	 * A stored list of twelve identical frames, since loadFrames adds one entry per name even when
	 * names repeat.
	 */
	ArrayList<CCSpriteFrame> getLanding2Frames() {
		if (landing2Frames == null) {
			landing2Frames = loadFrames(landing2Names);
		}
		return landing2Frames;
	}

	/**
	 * Blank by default; getBlinkFrames is likewise the shared blank list.
	 */
	CCSpriteFrame getBlinkFrame() {
		return getEmptyFrame();
	}

	/**
	 * Built once from drinkingNames and reused.
	 */
	ArrayList<CCSpriteFrame> getDrinkingFrames() {
		if (drinkingFrames == null) {
			drinkingFrames = loadFrames(drinkingNames);
		}
		return drinkingFrames;
	}

	/**
	 * Looks up tailshot01b.png on each call; getTailShot1bDrenchedFrame is its wet twin.
	 */
	public CCSpriteFrame getTailShot1bFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("tailshot01b.png");
	}

	/**
	 * Gives twelve frames like getLanding2Frames, but each call returns a different list object,
	 * so comparing it by identity with an earlier result is false.
	 */
	ArrayList<CCSpriteFrame> getLandingDrenched2Frames() {
		// Loads a new list on every call and stores it in the field each time. The field is never
		// checked before loading.
		return landingDrenched2Frames = loadFrames(landingDrenched2Names);
	}

	/**
	 * Blank list by default; the kissing stills come from getKissingFrame and getKissing2Frame
	 * instead.
	 */
	ArrayList<CCSpriteFrame> getKissingFrames() {
		return getEmptyFrames();
	}

	/**
	 * The head still for the going-to-die body run, looked up on each call.
	 */
	CCSpriteFrame getGoingToDieHeadFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("goingtodie_h01.png");
	}

	/**
	 * Blank by default, unlike the numbered tail shot frames 1a, 1b and 2, which look up real
	 * images.
	 */
	public CCSpriteFrame getTailShotFrame() {
		return getEmptyFrame();
	}

	/**
	 * The same name as the first entry of standingBreathNames, looked up alone.
	 */
	public CCSpriteFrame getStandingFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("standing01.png");
	}

	/**
	 * Blank list; the wet kissing stills come from getKissingDrenchedFrame and
	 * getKissing2DrenchedFrame.
	 */
	ArrayList<CCSpriteFrame> getKissingDrenchedFrames() {
		return getEmptyFrames();
	}

	/**
	 * Twelve frames from eatingNames, built on the first call.
	 */
	ArrayList<CCSpriteFrame> getEatingFrames() {
		if (eatingFrames == null) {
			eatingFrames = loadFrames(eatingNames);
		}
		return eatingFrames;
	}

	/**
	 * The tail shot head image, looked up on each call; none of these getters offers a drenched
	 * version of it.
	 */
	public CCSpriteFrame getTailShotHeadFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("tailshot_h01.png");
	}

	/**
	 * Three frames, stored on first call; getJumpHeadFrames gives a head list of the same length.
	 */
	ArrayList<CCSpriteFrame> getJumpFrames() {
		if (jumpFrames == null) {
			jumpFrames = loadFrames(jumpNames);
		}
		return jumpFrames;
	}

	/**
	 * Blank by default; the happy head still is getHappyHeadFrame.
	 */
	ArrayList<CCSpriteFrame> getHappyFrames() {
		return getEmptyFrames();
	}

	/**
	 * Three head frames, against two body frames from getFlyingFrames.
	 */
	ArrayList<CCSpriteFrame> getFlyingHeadFrames() {
		if (flyingHeadFrames == null) {
			flyingHeadFrames = loadFrames(flyingHeadNames);
		}
		return flyingHeadFrames;
	}

	/**
	 * Looks up tailshot01a.png; getTailShot1aDrenchedFrame is its wet twin.
	 */
	public CCSpriteFrame getTailShot1aFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("tailshot01a.png");
	}

	/**
	 * Stored on first call, unlike the drenched getters that rebuild on every call.
	 */
	ArrayList<CCSpriteFrame> getJumpDrenchedFrames() {
		if (jumpDrenchedFrames == null) {
			jumpDrenchedFrames = loadFrames(jumpDrenchedNames);
		}
		return jumpDrenchedFrames;
	}

	/**
	 * A list with one blank frame.
	 */
	ArrayList<CCSpriteFrame> getEmptyFrames() {
		// The table is created inline only when the field is null, so the list always holds
		// exactly one entry, for empty.png.
		if (emptyFrames == null) {
			emptyFrames = loadFrames(new String[]{"empty.png"});
		}
		return emptyFrames;
	}

	/**
	 * Eleven frames, the same length as getAngryCameraHeadFrames, so one index fits both lists.
	 */
	ArrayList<CCSpriteFrame> getAngryCameraFxFrames() {
		if (angryCameraFxFrames == null) {
			angryCameraFxFrames = loadFrames(angryCameraFxNames);
		}
		return angryCameraFxFrames;
	}

	/**
	 * Returns a new point on every call.
	 */
	public CGGeometry.CGPoint getCameraGainPoint() {
		// Both coordinates are fixed literals; a subclass can override this to move the point.
		return CGGeometry.CGPointMake(0.58f, 0.37222221f);
	}

	/**
	 * The first kissing body still; getKissing2Frame gives the second.
	 */
	CCSpriteFrame getKissingFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("kissing01.png");
	}

	/**
	 * Blank by default; getFallingInSleepHeadFrame is the one that looks up a real head image.
	 */
	CCSpriteFrame getSleepingHeadFrame() {
		return getEmptyFrame();
	}

	/**
	 * Blank list, while getFallingInSleepFrame returns a real single frame.
	 */
	ArrayList<CCSpriteFrame> getFallingAsleepFrames() {
		return getEmptyFrames();
	}

	/**
	 * Looks up tail02_shot.png, a different name from the tailshot02.png returned by
	 * getTailShot2Frame.
	 */
	public CCSpriteFrame getTailShot2ShotFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("tail02_shot.png");
	}

	/**
	 * Wet twin of getKissingFrame, looked up on each call.
	 */
	CCSpriteFrame getKissingDrenchedFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("kissing01_drenched.png");
	}

	/**
	 * Blank, like the dry getSleepingHeadFrame.
	 */
	CCSpriteFrame getSleepingHeadDrenchedFrame() {
		return getEmptyFrame();
	}

	/**
	 * Blank list; the wet single frame is getFallingInSleepDrenchedFrame.
	 */
	ArrayList<CCSpriteFrame> getFallingAsleepDrenchedFrames() {
		return getEmptyFrames();
	}

	/**
	 * Looks up tailshot02.png; getTailShot2DrenchedFrame is its wet twin.
	 */
	public CCSpriteFrame getTailShot2Frame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("tailshot02.png");
	}

	/**
	 * The second kissing body still, looked up on each call.
	 */
	CCSpriteFrame getKissing2Frame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("kissing02.png");
	}

	/**
	 * The shared blank list, the same object getHappyFrames returns.
	 */
	ArrayList<CCSpriteFrame> getHappyDrenchedFrames() {
		return getEmptyFrames();
	}

	/**
	 * Six effect frames, built once.
	 */
	ArrayList<CCSpriteFrame> getOverheatedFxFrames() {
		if (overheatedFxFrames == null) {
			overheatedFxFrames = loadFrames(overheatedFxNames);
		}
		return overheatedFxFrames;
	}

	/**
	 * Looks up tail01_normal.png, a real image, while getTailFrame and getTailFrames are blank by
	 * default.
	 */
	public CCSpriteFrame getTailNormalFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("tail01_normal.png");
	}

	/**
	 * Wet twin of getKissing2Frame.
	 */
	CCSpriteFrame getKissing2DrenchedFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("kissing02_drenched.png");
	}

	/**
	 * Blank list by default; getSelectedHeadFrame gives the real selected head image.
	 */
	public ArrayList<CCSpriteFrame> getSelectedFrames() {
		return getEmptyFrames();
	}

	/**
	 * Eight frames with no blank entry, against 25 frames with a blank at index 16 from
	 * getPoisonedFxFrames.
	 */
	ArrayList<CCSpriteFrame> getPoisonedFxShortFrames() {
		if (poisonedFxShortFrames == null) {
			poisonedFxShortFrames = loadFrames(poisonedFxShortNames);
		}
		return poisonedFxShortFrames;
	}

	/**
	 * Two frames, built once.
	 */
	ArrayList<CCSpriteFrame> getBlackHitFrames() {
		if (blackHitFrames == null) {
			blackHitFrames = loadFrames(blackHitNames);
		}
		return blackHitFrames;
	}

	/**
	 * Three frames, stored; getLandingDrenchedFrames gives four and builds a new list each call.
	 */
	ArrayList<CCSpriteFrame> getLandingFrames() {
		if (landingFrames == null) {
			landingFrames = loadFrames(landingNames);
		}
		return landingFrames;
	}

	/**
	 * Blank by default.
	 */
	public CCSpriteFrame getTailFrame() {
		return getEmptyFrame();
	}

	/**
	 * 25 frames, the same length as getPoisonedFrames, so one index fits both.
	 */
	ArrayList<CCSpriteFrame> getPoisonedFxFrames() {
		if (poisonedFxFrames == null) {
			poisonedFxFrames = loadFrames(poisonedFxNames);
		}
		return poisonedFxFrames;
	}

	/**
	 * Two frames, standing then breath02, built once.
	 */
	ArrayList<CCSpriteFrame> getStandingBreathAltFrames() {
		if (standingBreathAltFrames == null) {
			standingBreathAltFrames = loadFrames(standingBreathAltNames);
		}
		return standingBreathAltFrames;
	}

	/**
	 * Blank by default, like getTailFrame.
	 */
	public CCSpriteFrame getTailDrenchedFrame() {
		return getEmptyFrame();
	}

	/**
	 * Fifteen frames, the same length as getSneezeFrames, so one index fits both.
	 */
	ArrayList<CCSpriteFrame> getSneezeEyesFrames() {
		if (sneezeEyesFrames == null) {
			sneezeEyesFrames = loadFrames(sneezeEyesNames);
		}
		return sneezeEyesFrames;
	}

	/**
	 * A stored dry list, while the wet getPickedUpDrenchedFrames is rebuilt on every call.
	 */
	ArrayList<CCSpriteFrame> getPickedUpFrames() {
		if (pickedUpFrames == null) {
			pickedUpFrames = loadFrames(pickedUpNames);
		}
		return pickedUpFrames;
	}

	/**
	 * Shared blank list; getAngryHeadFrame supplies a real head still.
	 */
	ArrayList<CCSpriteFrame> getAngryFrames() {
		return getEmptyFrames();
	}

	/**
	 * Twelve frames, the six-frame effect twice over.
	 */
	ArrayList<CCSpriteFrame> getThirstyFxFrames() {
		if (thirstyFxFrames == null) {
			thirstyFxFrames = loadFrames(thirstyFxNames);
		}
		return thirstyFxFrames;
	}

	/**
	 * Two frames, built once.
	 */
	ArrayList<CCSpriteFrame> getStandingBreathFrames() {
		if (standingBreathFrames == null) {
			standingBreathFrames = loadFrames(standingBreathNames);
		}
		return standingBreathFrames;
	}

	/**
	 * Shared blank list, the same object as getAngryFrames.
	 */
	ArrayList<CCSpriteFrame> getAngryDrenchedFrames() {
		return getEmptyFrames();
	}

	/**
	 * Two frames starting at h02; the h01 frame comes from getHappyMaehStartFrame.
	 */
	ArrayList<CCSpriteFrame> getHappyMaehFrames() {
		if (happyMaehFrames == null) {
			happyMaehFrames = loadFrames(happyMaehNames);
		}
		return happyMaehFrames;
	}

	/**
	 * One lookup per call; getSledSheepWetFrame is its wet twin.
	 */
	CCSpriteFrame getSledSheepFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sled_sheep.png");
	}

	/**
	 * Blank by default.
	 */
	CCSpriteFrame getSadHeadFrame() {
		return getEmptyFrame();
	}

	/**
	 * Looked up fresh on each call, with no field kept.
	 */
	CCSpriteFrame getHappyMaehStartFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("happymaeh_h01.png");
	}

	/**
	 * Wet twin of getSledSheepFrame.
	 */
	CCSpriteFrame getSledSheepWetFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sled_sheep_wet.png");
	}

	/**
	 * Shared blank list.
	 */
	ArrayList<CCSpriteFrame> getSadFrames() {
		return getEmptyFrames();
	}

	/**
	 * Seven head frames, the same length as getGainFrames.
	 */
	ArrayList<CCSpriteFrame> getGainHeadFrames() {
		if (gainHeadFrames == null) {
			gainHeadFrames = loadFrames(gainHeadNames);
		}
		return gainHeadFrames;
	}

	/**
	 * Seven frames, built once.
	 */
	ArrayList<CCSpriteFrame> getSleepDefaultFrames() {
		if (sleepDefaultFrames == null) {
			sleepDefaultFrames = loadFrames(sleepDefaultNames);
		}
		return sleepDefaultFrames;
	}

	/**
	 * Shared blank list, the same object as getSadFrames.
	 */
	ArrayList<CCSpriteFrame> getSadDrenchedFrames() {
		return getEmptyFrames();
	}

	/**
	 * 24 head frames built once; the body side, getHungryBodyFrames, is blank by default.
	 */
	ArrayList<CCSpriteFrame> getHungryFrames() {
		if (hungryFrames == null) {
			hungryFrames = loadFrames(hungryNames);
		}
		return hungryFrames;
	}

	/**
	 * Fifteen frames built once; every caller gets the same list.
	 */
	ArrayList<CCSpriteFrame> getIdleBreathFrames() {
		if (idleBreathFrames == null) {
			idleBreathFrames = loadFrames(idleBreathNames);
		}
		return idleBreathFrames;
	}

	/**
	 * Blank by default.
	 */
	public CCSpriteFrame getShadowFrame() {
		return getEmptyFrame();
	}

	/**
	 * A stored list with one frame.
	 */
	ArrayList<CCSpriteFrame> getHypnosisFrames() {
		if (hypnosisFrames == null) {
			hypnosisFrames = loadFrames(hypnosisNames);
		}
		return hypnosisFrames;
	}

	/**
	 * Fifteen frames, the same length as getIdleBreathFrames, and stored like it.
	 */
	ArrayList<CCSpriteFrame> getIdleDrenchedFrames() {
		if (idleDrenchedFrames == null) {
			idleDrenchedFrames = loadFrames(idleDrenchedNames);
		}
		return idleDrenchedFrames;
	}

	/**
	 * Blank by default.
	 */
	public CCSpriteFrame getSelectionFrame() {
		return getEmptyFrame();
	}

	/**
	 * The head image that opens and closes coolDrinkNames and coffeeNames and sits at indices 3
	 * and 4 of sneezeNames, looked up alone.
	 */
	public CCSpriteFrame getStandingHeadFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("standing_h01.png");
	}

	/**
	 * Six frames, built once.
	 */
	ArrayList<CCSpriteFrame> getGainShortFrames() {
		if (gainShortFrames == null) {
			gainShortFrames = loadFrames(gainShortNames);
		}
		return gainShortFrames;
	}

	/**
	 * Shared blank list by default.
	 */
	public ArrayList<CCSpriteFrame> getTailShotFrames() {
		return getEmptyFrames();
	}

	/**
	 * Three head frames, built once.
	 */
	ArrayList<CCSpriteFrame> getJumpHeadFrames() {
		if (jumpHeadFrames == null) {
			jumpHeadFrames = loadFrames(jumpHeadNames);
		}
		return jumpHeadFrames;
	}

	/**
	 * A real single body frame, while the falling-asleep list getters stay blank.
	 */
	CCSpriteFrame getFallingInSleepFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("fallinginsleep01.png");
	}

	/**
	 * Blank by default.
	 */
	public CCSpriteFrame getIconFrame() {
		return getEmptyFrame();
	}

	/**
	 * The first kissing head still; getKissingHead2Frame gives the second.
	 */
	CCSpriteFrame getKissingHeadFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("kissing_h01.png");
	}

	/**
	 * Wet twin of getFallingInSleepFrame.
	 */
	CCSpriteFrame getFallingInSleepDrenchedFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("fallinginsleep01_drenched.png");
	}

	/**
	 * Shared blank list.
	 */
	ArrayList<CCSpriteFrame> getHungryBodyFrames() {
		return getEmptyFrames();
	}

	/**
	 * The second kissing head still, looked up on each call.
	 */
	CCSpriteFrame getKissingHead2Frame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("kissing_h02.png");
	}

	/**
	 * Four body frames built once; getWalkingDrenchedFrames builds a fresh wet list on every call.
	 */
	ArrayList<CCSpriteFrame> getWalkingFrames() {
		if (walkingFrames == null) {
			walkingFrames = loadFrames(walkingNames);
		}
		return walkingFrames;
	}

	/**
	 * Blank list; the single thirsty body frame comes from getThirstyFrame.
	 */
	ArrayList<CCSpriteFrame> getThirstyFrames() {
		return getEmptyFrames();
	}

	/**
	 * Three head frames, built once.
	 */
	ArrayList<CCSpriteFrame> getLandingHeadFrames() {
		if (landingHeadFrames == null) {
			landingHeadFrames = loadFrames(landingHeadNames);
		}
		return landingHeadFrames;
	}

	/**
	 * Reads the table at index 1, so reordering rollEndDrenchedNames changes the frame this
	 * returns.
	 */
	CCSpriteFrame getRollEndDrenchedFrame() {
		// Index 1 of rollEndDrenchedNames is "rollend02_drenched.png". This is the drenched
		// counterpart of the single frame returned by getRollEndFrame.
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(rollEndDrenchedNames[1]);
	}

	/**
	 * Shared blank list.
	 */
	ArrayList<CCSpriteFrame> getThirstyDrenchedFrames() {
		return getEmptyFrames();
	}

	/**
	 * A real loving head still, while the loving frame lists are blank by default.
	 */
	CCSpriteFrame getLovingHeadFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("loving_h01.png");
	}

	// Looks up every name in the shared sprite frame cache, keeping the order.
	protected ArrayList<CCSpriteFrame> loadFrames(String[] names) {
		// A null table gives a null list instead of an empty one.
		if (names == null) {
			return null;
		}
		// The list is sized to the table up front. There is one lookup per name, so duplicate
		// names give repeated entries, which is how the tables hold a pose.
		ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>(names.length);
		// For example, idleBreathNames has 15 names, so the loop runs 15 times and the list holds
		// 15 frames: two breath02 and thirteen standing01.
		for (int i = 0; i < names.length; i++) {
			// The lookup result is added unchecked, so each list position always matches its table
			// position.
			frames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(names[i]));
		}
		// The list is new here; the storing getters keep it in a field and hand out that same
		// object, not a copy.
		return frames;
	}

	ArrayList<CCSpriteFrame> getRollEndDrenchedFrames() {
		// Nothing is cached here, so every call looks up all the names again and returns a new
		// list. getStandingDrenchedFrames, getFlyingDrenchedFrames, getGainDrenchedFrames,
		// getLandingDrenchedFrames, getPickedUpDrenchedFrames, getSleepDrenchedFrames and
		// getWalkingDrenchedFrames work the same way.
		return loadFrames(rollEndDrenchedNames);
	}

	/**
	 * Shared blank list.
	 */
	ArrayList<CCSpriteFrame> getSickFrames() {
		return getEmptyFrames();
	}

	/**
	 * Two frames, built once and reused.
	 */
	ArrayList<CCSpriteFrame> getMaehFrames() {
		if (maehFrames == null) {
			maehFrames = loadFrames(maehNames);
		}
		return maehFrames;
	}

	/**
	 * Shared blank list.
	 */
	ArrayList<CCSpriteFrame> getBlinkFrames() {
		return getEmptyFrames();
	}

	/**
	 * Wet twin of getSnapFrame, looked up on each call.
	 */
	CCSpriteFrame getSnapDrenchedFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("snap01_drenched.png");
	}

	/**
	 * Shared blank list.
	 */
	ArrayList<CCSpriteFrame> getSickDrenchedFrames() {
		return getEmptyFrames();
	}

	/**
	 * Looks up maeh_h01.png, the frame that comes before the two in maehNames.
	 */
	CCSpriteFrame getMaehHeadFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("maeh_h01.png");
	}

	/**
	 * Blank by default.
	 */
	CCSpriteFrame getHeadFrame() {
		return getEmptyFrame();
	}

	/**
	 * Wet twin of getTailShot1bFrame.
	 */
	public CCSpriteFrame getTailShot1bDrenchedFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("tailshot01b_drenched.png");
	}

	/**
	 * Blank by default.
	 */
	CCSpriteFrame getHairFrame() {
		return getEmptyFrame();
	}

	/**
	 * Two body frames, built once.
	 */
	ArrayList<CCSpriteFrame> getOverheatedFrames() {
		if (overheatedFrames == null) {
			overheatedFrames = loadFrames(overheatedNames);
		}
		return overheatedFrames;
	}

	/**
	 * A real angry head still, looked up on each call.
	 */
	CCSpriteFrame getAngryHeadFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("angry_h01.png");
	}

	/**
	 * Wet twin of getTailShot1aFrame.
	 */
	public CCSpriteFrame getTailShot1aDrenchedFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("tailshot01a_drenched.png");
	}

	/**
	 * Blank by default.
	 */
	public CCSpriteFrame getPortraitFrame() {
		return getEmptyFrame();
	}

	/**
	 * 26 frames, built once.
	 */
	ArrayList<CCSpriteFrame> getPartyHornFrames() {
		if (partyHornFrames == null) {
			partyHornFrames = loadFrames(partyHornNames);
		}
		return partyHornFrames;
	}

	/**
	 * Four head frames, built once.
	 */
	ArrayList<CCSpriteFrame> getAngryWalkingFrames() {
		if (angryWalkingFrames == null) {
			angryWalkingFrames = loadFrames(angryWalkingNames);
		}
		return angryWalkingFrames;
	}

	/**
	 * Wet twin of getTailShot2Frame.
	 */
	public CCSpriteFrame getTailShot2DrenchedFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("tailshot02_drenched.png");
	}

	/**
	 * Blank by default.
	 */
	CCSpriteFrame getDeadFrame() {
		return getEmptyFrame();
	}

	/**
	 * The head still for the picked-up pose, looked up on each call.
	 */
	public CCSpriteFrame getPickedUpHeadFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("pickedup_h01.png");
	}

	/**
	 * Two frames, built once.
	 */
	ArrayList<CCSpriteFrame> getBalloonFrames() {
		if (balloonFrames == null) {
			balloonFrames = loadFrames(balloonNames);
		}
		return balloonFrames;
	}

	/**
	 * Seven frames, built once.
	 */
	ArrayList<CCSpriteFrame> getSledEars2Frames() {
		if (sledEars2Frames == null) {
			sledEars2Frames = loadFrames(sledEars2Names);
		}
		return sledEars2Frames;
	}

	/**
	 * Blank by default.
	 */
	CCSpriteFrame getDeadDrenchedFrame() {
		return getEmptyFrame();
	}

	/**
	 * A single still of poisened01.png, the name that fills 24 of the 25 entries of poisonedNames.
	 */
	CCSpriteFrame getPoisonedFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("poisened01.png");
	}

	/**
	 * Two frames, stored like the dry getBalloonFrames.
	 */
	ArrayList<CCSpriteFrame> getBalloonDrenchedFrames() {
		if (balloonDrenchedFrames == null) {
			balloonDrenchedFrames = loadFrames(balloonDrenchedNames);
		}
		return balloonDrenchedFrames;
	}

	/**
	 * Three frames, built once.
	 */
	ArrayList<CCSpriteFrame> getSledEars1Frames() {
		if (sledEars1Frames == null) {
			sledEars1Frames = loadFrames(sledEars1Names);
		}
		return sledEars1Frames;
	}

	/**
	 * Shared blank list; the sleep art is in getSleepDefaultFrames and getSleepHappyFrames.
	 */
	ArrayList<CCSpriteFrame> getSleepFrames() {
		return getEmptyFrames();
	}

	/**
	 * 25 frames, built once.
	 */
	ArrayList<CCSpriteFrame> getPoisonedFrames() {
		if (poisonedFrames == null) {
			poisonedFrames = loadFrames(poisonedNames);
		}
		return poisonedFrames;
	}

	/**
	 * Eight frames built once; its wet twin, getStandingDrenchedFrames, is rebuilt on every call.
	 */
	ArrayList<CCSpriteFrame> getStandingBreathMixFrames() {
		if (standingBreathMixFrames == null) {
			standingBreathMixFrames = loadFrames(standingBreathMixNames);
		}
		return standingBreathMixFrames;
	}

	/**
	 * Three frames, built once.
	 */
	ArrayList<CCSpriteFrame> getSledEars3Frames() {
		if (sledEars3Frames == null) {
			sledEars3Frames = loadFrames(sledEars3Names);
		}
		return sledEars3Frames;
	}

	/**
	 * Shared blank list.
	 */
	ArrayList<CCSpriteFrame> getSleepEyesFrames() {
		return getEmptyFrames();
	}

	/**
	 * The selected head image, looked up on each call.
	 */
	public CCSpriteFrame getSelectedHeadFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("selected_h01.png");
	}

	/**
	 * A single frame; getWitchHeadFrame looks up a separate witch head image.
	 */
	CCSpriteFrame getWitchWhiteFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("witch_white.png");
	}

	/**
	 * One cache lookup per call; getEmptyFrames instead keeps a list holding this frame.
	 */
	public CCSpriteFrame getEmptyFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty.png");
	}

	/**
	 * Shared blank list.
	 */
	ArrayList<CCSpriteFrame> getWakeUpFrames() {
		return getEmptyFrames();
	}

	/**
	 * Two frames, built once.
	 */
	ArrayList<CCSpriteFrame> getShiveringFrames() {
		if (shiveringFrames == null) {
			shiveringFrames = loadFrames(shiveringNames);
		}
		return shiveringFrames;
	}

	// No frames by default.
	ArrayList<CCSpriteFrame> getExtraFrames() {
		// Callers must handle null. getExtraDrenchedFrames, getAccessoryFrames, getExtraFrame,
		// getAccessoryFrame and getAccessoryDrenchedFrame also return null unless a subclass
		// overrides them.
		return null;
	}

	/**
	 * Shared blank list.
	 */
	ArrayList<CCSpriteFrame> getEyesIdleFrames() {
		return getEmptyFrames();
	}

	/**
	 * Blank by default.
	 */
	CCSpriteFrame getSickHeadFrame() {
		return getEmptyFrame();
	}

	/**
	 * Seven head frames, built once.
	 */
	ArrayList<CCSpriteFrame> getSleepHappyFrames() {
		if (sleepHappyFrames == null) {
			sleepHappyFrames = loadFrames(sleepHappyNames);
		}
		return sleepHappyFrames;
	}

	// No frames by default.
	ArrayList<CCSpriteFrame> getExtraDrenchedFrames() {
		return null;
	}

	/**
	 * Shared blank list.
	 */
	ArrayList<CCSpriteFrame> getEyesWalkingFrames() {
		return getEmptyFrames();
	}

	/**
	 * Shared blank list.
	 */
	ArrayList<CCSpriteFrame> getWakeUpDrenchedFrames() {
		return getEmptyFrames();
	}

	/**
	 * Fifteen frames, the same length as getSneezeEyesFrames.
	 */
	ArrayList<CCSpriteFrame> getSneezeFrames() {
		if (sneezeFrames == null) {
			sneezeFrames = loadFrames(sneezeNames);
		}
		return sneezeFrames;
	}

	/**
	 * Twelve frames, built once.
	 */
	ArrayList<CCSpriteFrame> getSleepLeftRightFrames() {
		if (sleepLeftRightFrames == null) {
			sleepLeftRightFrames = loadFrames(sleepLeftRightNames);
		}
		return sleepLeftRightFrames;
	}

	/**
	 * Shared blank list.
	 */
	public ArrayList<CCSpriteFrame> getEyesFrames() {
		return getEmptyFrames();
	}

	/**
	 * Blank by default.
	 */
	CCSpriteFrame getHungryHeadFrame() {
		return getEmptyFrame();
	}

	/**
	 * Two head frames, built once.
	 */
	ArrayList<CCSpriteFrame> getSniffFrames() {
		if (sniffFrames == null) {
			sniffFrames = loadFrames(sniffNames);
		}
		return sniffFrames;
	}

	/**
	 * Twelve frames, stored like the dry getSleepLeftRightFrames.
	 */
	ArrayList<CCSpriteFrame> getSleepLeftRightDrenchedFrames() {
		if (sleepLeftRightDrenchedFrames == null) {
			sleepLeftRightDrenchedFrames = loadFrames(sleepLeftRightDrenchedNames);
		}
		return sleepLeftRightDrenchedFrames;
	}

	/**
	 * Shared blank list.
	 */
	public ArrayList<CCSpriteFrame> getEyesDrenchedFrames() {
		return getEmptyFrames();
	}

	/**
	 * Blank list; the camera head still is getCameraHeadFrame.
	 */
	ArrayList<CCSpriteFrame> getCameraFrames() {
		return getEmptyFrames();
	}

	/**
	 * Six head frames, the same length as getGainShortFrames.
	 */
	ArrayList<CCSpriteFrame> getGainHead2Frames() {
		if (gainHead2Frames == null) {
			gainHead2Frames = loadFrames(gainHead2Names);
		}
		return gainHead2Frames;
	}

	/**
	 * Eight frames in a new list on every call.
	 */
	ArrayList<CCSpriteFrame> getStandingDrenchedFrames() {
		return loadFrames(standingDrenchedNames);
	}

	/**
	 * Shared blank list.
	 */
	ArrayList<CCSpriteFrame> getEyesSleepFrames() {
		return getEmptyFrames();
	}

	/**
	 * Blank by default.
	 */
	CCSpriteFrame getThirstyHeadFrame() {
		return getEmptyFrame();
	}

	/**
	 * A real thirsty body frame, looked up on each call.
	 */
	CCSpriteFrame getThirstyFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("thirsty01.png");
	}

	/**
	 * Two frames in a new list on every call.
	 */
	ArrayList<CCSpriteFrame> getFlyingDrenchedFrames() {
		return loadFrames(flyingDrenchedNames);
	}

	/**
	 * Shared blank list.
	 */
	public ArrayList<CCSpriteFrame> getHairFrames() {
		return getEmptyFrames();
	}

	/**
	 * The happy head still, looked up on each call.
	 */
	CCSpriteFrame getHappyHeadFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("happy_h01.png");
	}

	/**
	 * Ten head frames, built once.
	 */
	ArrayList<CCSpriteFrame> getTiredFrames() {
		if (tiredFrames == null) {
			tiredFrames = loadFrames(tiredNames);
		}
		return tiredFrames;
	}

	/**
	 * Ten frames, three more than getGainFrames; a head list from getGainHeadFrames has no entries
	 * at indices 7 to 9.
	 */
	ArrayList<CCSpriteFrame> getGainDrenchedFrames() {
		return loadFrames(gainDrenchedNames);
	}

	/**
	 * Shared blank list.
	 */
	ArrayList<CCSpriteFrame> getHairDrenchedFrames() {
		return getEmptyFrames();
	}

	/**
	 * Four head frames, built once.
	 */
	ArrayList<CCSpriteFrame> getHappyWalkingFrames() {
		if (happyWalkingFrames == null) {
			happyWalkingFrames = loadFrames(happyWalkingNames);
		}
		return happyWalkingFrames;
	}

	/**
	 * A real falling-asleep head still, looked up on each call.
	 */
	CCSpriteFrame getFallingInSleepHeadFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("fallinginsleep_h01.png");
	}

	/**
	 * Four frames in a new list on every call.
	 */
	ArrayList<CCSpriteFrame> getLandingDrenchedFrames() {
		return loadFrames(landingDrenchedNames);
	}

	/**
	 * Shared blank list.
	 */
	ArrayList<CCSpriteFrame> getHairWalkingFrames() {
		return getEmptyFrames();
	}

	/**
	 * Two head frames, built once.
	 */
	ArrayList<CCSpriteFrame> getAngryMaehFrames() {
		if (angryMaehFrames == null) {
			angryMaehFrames = loadFrames(angryMaehNames);
		}
		return angryMaehFrames;
	}

	/**
	 * Four head frames, built once.
	 */
	ArrayList<CCSpriteFrame> getWalkingHeadFrames() {
		if (walkingHeadFrames == null) {
			walkingHeadFrames = loadFrames(walkingHeadNames);
		}
		return walkingHeadFrames;
	}

	/**
	 * Two frames in a new list on every call.
	 */
	ArrayList<CCSpriteFrame> getPickedUpDrenchedFrames() {
		return loadFrames(pickedUpDrenchedNames);
	}

	// No frame by default.
	CCSpriteFrame getExtraFrame() {
		return null;
	}

	/**
	 * Ten frames, built once.
	 */
	ArrayList<CCSpriteFrame> getSneeze2Frames() {
		if (sneeze2Frames == null) {
			sneeze2Frames = loadFrames(sneeze2Names);
		}
		return sneeze2Frames;
	}

	/**
	 * Two frames, built once.
	 */
	ArrayList<CCSpriteFrame> getHitFrames() {
		if (hitFrames == null) {
			hitFrames = loadFrames(hitNames);
		}
		return hitFrames;
	}

	/**
	 * Built from sleepDrenchedFullNames, the wet twin of sleepDefaultNames, while the dry
	 * getSleepFrames returns the blank list.
	 */
	ArrayList<CCSpriteFrame> getSleepDrenchedFrames() {
		return loadFrames(sleepDrenchedFullNames);
	}

	// No frames by default.
	ArrayList<CCSpriteFrame> getAccessoryFrames() {
		return null;
	}

	/**
	 * The witch head image, looked up on each call.
	 */
	CCSpriteFrame getWitchHeadFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("witch_head.png");
	}

	/**
	 * Two frames, built once.
	 */
	ArrayList<CCSpriteFrame> getHit2Frames() {
		if (hit2Frames == null) {
			hit2Frames = loadFrames(hit2Names);
		}
		return hit2Frames;
	}

	/**
	 * The same name as the first entry of standingDrenchedNames, looked up alone.
	 */
	CCSpriteFrame getStandingDrenchedFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("standingdrenched01.png");
	}

	/**
	 * Shared blank list.
	 */
	ArrayList<CCSpriteFrame> getLegsFrames() {
		return getEmptyFrames();
	}

	/**
	 * The camera head still, looked up on each call.
	 */
	CCSpriteFrame getCameraHeadFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("camera_h01.png");
	}

	/**
	 * Three frames, the same length as getRollEndFrames, so one index fits both.
	 */
	ArrayList<CCSpriteFrame> getRollEndEyesFrames() {
		if (rollEndEyesFrames == null) {
			rollEndEyesFrames = loadFrames(rollEndEyesNames);
		}
		return rollEndEyesFrames;
	}

	/**
	 * Four frames in a new list on every call.
	 */
	ArrayList<CCSpriteFrame> getWalkingDrenchedFrames() {
		return loadFrames(walkingDrenchedNames);
	}

	/**
	 * Shared blank list.
	 */
	ArrayList<CCSpriteFrame> getLegsDrenchedFrames() {
		return getEmptyFrames();
	}

	/**
	 * Eleven head frames, built once.
	 */
	ArrayList<CCSpriteFrame> getAngryCameraHeadFrames() {
		if (angryCameraHeadFrames == null) {
			angryCameraHeadFrames = loadFrames(angryCameraHeadNames);
		}
		return angryCameraHeadFrames;
	}

	/**
	 * Unlike getRollEndDrenchedFrame, it names the file directly, so reordering rollEndNames
	 * leaves this result unchanged.
	 */
	CCSpriteFrame getRollEndFrame() {
		// A single frame picked from the middle of rollEndNames.
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("rollend02.png");
	}

	/**
	 * Six frames, built once.
	 */
	ArrayList<CCSpriteFrame> getGoingToDieFrames() {
		if (goingToDieFrames == null) {
			goingToDieFrames = loadFrames(goingToDieNames);
		}
		return goingToDieFrames;
	}

	/**
	 * Shared blank list.
	 */
	ArrayList<CCSpriteFrame> getTailFrames() {
		return getEmptyFrames();
	}

	/**
	 * Seven head frames, built once.
	 */
	ArrayList<CCSpriteFrame> getHappyCameraFrames() {
		if (happyCameraFrames == null) {
			happyCameraFrames = loadFrames(happyCameraNames);
		}
		return happyCameraFrames;
	}

	/**
	 * Shared blank list; no wet roll table exists, though getRollFrames uses rollNames.
	 */
	ArrayList<CCSpriteFrame> getRollDrenchedFrames() {
		return getEmptyFrames();
	}

	/**
	 * Six frames, stored like the dry getGoingToDieFrames.
	 */
	ArrayList<CCSpriteFrame> getGoingToDieDrenchedFrames() {
		if (goingToDieDrenchedFrames == null) {
			goingToDieDrenchedFrames = loadFrames(goingToDieDrenchedNames);
		}
		return goingToDieDrenchedFrames;
	}

	/**
	 * Blank by default.
	 */
	public CCSpriteFrame getEyesFrame() {
		return getEmptyFrame();
	}

	// No frame by default.
	CCSpriteFrame getAccessoryFrame() {
		return null;
	}

	/**
	 * Stored on first call, unlike the wet getRollEndDrenchedFrames.
	 */
	ArrayList<CCSpriteFrame> getRollEndFrames() {
		if (rollEndFrames == null) {
			rollEndFrames = loadFrames(rollEndNames);
		}
		return rollEndFrames;
	}

	/**
	 * Two body frames, built once.
	 */
	ArrayList<CCSpriteFrame> getFlyingFrames() {
		if (flyingFrames == null) {
			flyingFrames = loadFrames(flyingNames);
		}
		return flyingFrames;
	}

	/**
	 * Blank by default.
	 */
	CCSpriteFrame getEyesDrenchedFrame() {
		return getEmptyFrame();
	}

	// No frame by default.
	CCSpriteFrame getAccessoryDrenchedFrame() {
		return null;
	}

	/**
	 * Three frames, built once.
	 */
	ArrayList<CCSpriteFrame> getRollFrames() {
		if (rollFrames == null) {
			rollFrames = loadFrames(rollNames);
		}
		return rollFrames;
	}

	/**
	 * Fourteen frames, built once.
	 */
	ArrayList<CCSpriteFrame> getStandingSleepFrames() {
		if (standingSleepFrames == null) {
			standingSleepFrames = loadFrames(standingSleepNames);
		}
		return standingSleepFrames;
	}

	/**
	 * Shared blank list.
	 */
	ArrayList<CCSpriteFrame> getTailDrenchedFrames() {
		return getEmptyFrames();
	}

	/**
	 * Six head frames, built once.
	 */
	ArrayList<CCSpriteFrame> getEatingShortFrames() {
		if (eatingShortFrames == null) {
			eatingShortFrames = loadFrames(eatingShortNames);
		}
		return eatingShortFrames;
	}

	/**
	 * Three frames, built once.
	 */
	ArrayList<CCSpriteFrame> getSnapFrames() {
		if (snapFrames == null) {
			snapFrames = loadFrames(snapNames);
		}
		return snapFrames;
	}

	/**
	 * Fourteen frames, stored like the dry getStandingSleepFrames.
	 */
	ArrayList<CCSpriteFrame> getStandingSleepDrenchedFrames() {
		if (standingSleepDrenchedFrames == null) {
			standingSleepDrenchedFrames = loadFrames(standingSleepDrenchedNames);
		}
		return standingSleepDrenchedFrames;
	}

	/**
	 * Shared blank list.
	 */
	ArrayList<CCSpriteFrame> getEarsFrames() {
		return getEmptyFrames();
	}

	/**
	 * Fourteen head frames, built once.
	 */
	ArrayList<CCSpriteFrame> getCoffeeFrames() {
		if (coffeeFrames == null) {
			coffeeFrames = loadFrames(coffeeNames);
		}
		return coffeeFrames;
	}

	/**
	 * Three frames, stored like the dry getSnapFrames.
	 */
	ArrayList<CCSpriteFrame> getSnapDrenchedFrames() {
		if (snapDrenchedFrames == null) {
			snapDrenchedFrames = loadFrames(snapDrenchedNames);
		}
		return snapDrenchedFrames;
	}
}
