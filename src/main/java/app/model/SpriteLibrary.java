/*
 * Maps item, prop and level-preview artwork to sprite frames and frame animations by looking each
 * name up in the process-wide CCSpriteFrameCache at call time. The String arrays hold ordered
 * frame names. Single-frame getters return one cached frame, and array and list getters build a
 * fresh container on every call. Animation getters go through createAnimation, which reuses or
 * fills the shared CCAnimationCache when given a key. The only instance state is themeId: setTheme
 * sets it and the bee and beehive getters read it, so setTheme must run before those getters for a
 * theme to apply.
 */
package app.model;

import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCAnimationCache;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.util.ArrayList;

/**
 * Holds the item sprite frame names and builds frames and animations from the shared caches.
 */
public class SpriteLibrary {

	/**
	 * Four flame frames that campfireFlameAnimation plays in order at 0.13 s each, a 0.52 s pass.
	 * campfireFire1Frame returns the first of them by literal name. Unlike the other name tables,
	 * this one is public.
	 */
	public final static String[] campfireFlameFrames = { "items1_campfire_fire1.png",
		"items1_campfire_fire2.png",
		"items1_campfire_fire3.png",
		"items1_campfire_fire4.png" };
	/**
	 * Twelve entries forming two swings from horn1: up through the a variants to horn4a and back,
	 * then up through the b variants to horn4b and back down to horn2b. At 0.13 s per entry one
	 * pass lasts 1.56 s. Repeated names are steps of the sequence, so removing one changes both
	 * the motion and the timing.
	 */
	private final static String[] gramophoneHornFrames = { "items1_gramophone_horn1.png",
		"items1_gramophone_horn2a.png",
		"items1_gramophone_horn3a.png",
		"items1_gramophone_horn4a.png",
		"items1_gramophone_horn3a.png",
		"items1_gramophone_horn2a.png",
		"items1_gramophone_horn1.png",
		"items1_gramophone_horn2b.png",
		"items1_gramophone_horn3b.png",
		"items1_gramophone_horn4b.png",
		"items1_gramophone_horn3b.png",
		"items1_gramophone_horn2b.png" };
	/**
	 * Eight crank frames that start at crank5 and count down to crank1, then wrap to crank8 and
	 * count down to crank6, so each number from 1 to 8 appears once. gramophoneCrank5Frame returns
	 * the same first frame as a still.
	 */
	private final static String[] gramophoneCrankFrames = { "items1_gramophone_crank5.png",
		"items1_gramophone_crank4.png",
		"items1_gramophone_crank3.png",
		"items1_gramophone_crank2.png",
		"items1_gramophone_crank1.png",
		"items1_gramophone_crank8.png",
		"items1_gramophone_crank7.png",
		"items1_gramophone_crank6.png" };
	/**
	 * Box1, box2, box3, box2 gives a four-step, 0.52 s sequence that ends one step away from box1,
	 * the resting frame gramophoneBox1Frame returns.
	 */
	private final static String[] gramophoneBoxFrames = { "items1_gramophone_box1.png",
		"items1_gramophone_box2.png",
		"items1_gramophone_box3.png",
		"items1_gramophone_box2.png" };
	/**
	 * Five splash frames followed by empty.png, so the splash animation finishes on the empty
	 * frame rather than on its last splash image. Six entries at 0.13 s give 0.78 s.
	 */
	private final static String[] itemPoolSplashFrames = { "items1_pool04_1.png",
		"items1_pool04_2.png",
		"items1_pool04_3.png",
		"items1_pool04_4.png",
		"items1_pool04_5.png",
		"empty.png" };
	/**
	 * Eight flame frames in numeric order for cakeFlameAnimation, 1.04 s per pass.
	 * cakeFlame01Frame returns the first of them by literal name.
	 */
	private final static String[] cakeFlameFrames = { "items1_cakeflame01.png",
		"items1_cakeflame02.png",
		"items1_cakeflame03.png",
		"items1_cakeflame04.png",
		"items1_cakeflame05.png",
		"items1_cakeflame06.png",
		"items1_cakeflame07.png",
		"items1_cakeflame08.png" };
	/**
	 * Four raspberry frames in the order 03, 05, 04, 02, which raspberryFrameList returns
	 * unchanged. The 01 image is not in this list and is reached only through raspberry01Frame.
	 */
	private final static String[] raspberryFrames = { "items1_raspberry03.png",
		"items1_raspberry05.png",
		"items1_raspberry04.png",
		"items1_raspberry02.png" };
	/**
	 * Seven entries for five images. 01 and 05 each appear twice, so the first and last images are
	 * held for 0.26 s while the middle ones last 0.13 s. These names use the item1_ prefix, not
	 * items1_.
	 */
	private final static String[] injectionFrames = { "item1_injection01.png",
		"item1_injection01.png",
		"item1_injection02.png",
		"item1_injection03.png",
		"item1_injection04.png",
		"item1_injection05.png",
		"item1_injection05.png" };
	/**
	 * Seven frames, 01 to 07 once each, for perfumeAnimation, which lasts 0.91 s. perfume01Frame
	 * returns the first of them as a still.
	 */
	private final static String[] perfumeFrames = { "item1_perfume01.png",
		"item1_perfume02.png",
		"item1_perfume03.png",
		"item1_perfume04.png",
		"item1_perfume05.png",
		"item1_perfume06.png",
		"item1_perfume07.png" };
	/**
	 * Five sunshade frames, from the plain image through 01 to 04. sunshadeOpenFrames is this list
	 * reversed, and keeping the two lists mirrored keeps the open and close animations symmetric.
	 */
	private final static String[] sunshadeCloseFrames = { "items1_sunshade.png",
		"items1_sunshade01.png",
		"items1_sunshade02.png",
		"items1_sunshade03.png",
		"items1_sunshade04.png" };
	/**
	 * The exact reverse of sunshadeCloseFrames. It begins on sunshade04, the frame sunshade04Frame
	 * returns, and ends on the plain sunshade image that sunshadeFrame returns.
	 */
	private final static String[] sunshadeOpenFrames = { "items1_sunshade04.png",
		"items1_sunshade03.png",
		"items1_sunshade02.png",
		"items1_sunshade01.png",
		"items1_sunshade.png"
	};
	/**
	 * Four balloons01 frames, then empty.png. balloonRedPopAnimation builds its animation from
	 * this table, and balloons01Frame returns its first frame as a still.
	 */
	private final static String[] balloonBlueFrames = { "items1_balloons01.png",
		"items1_balloons01b.png",
		"items1_balloons01c.png",
		"items1_balloons01d.png",
		"empty.png" };
	/**
	 * Four balloons02 frames, then empty.png, for balloonBluePopAnimation. The first frame is also
	 * available alone through balloons02Frame.
	 */
	private final static String[] balloonBluePopFrames = { "items1_balloons02.png",
		"items1_balloons02b.png",
		"items1_balloons02c.png",
		"items1_balloons02d.png",
		"empty.png" };
	/**
	 * Four balloons03 frames, then empty.png, for balloonYellowPopAnimation. balloons03Frame
	 * returns the first of them alone.
	 */
	private final static String[] balloonYellowPopFrames = { "items1_balloons03.png",
		"items1_balloons03b.png",
		"items1_balloons03c.png",
		"items1_balloons03d.png",
		"empty.png" };
	/**
	 * Eleven entries cycling 01-02-03-02 and ending on 03 in the third pass. scissorsAnimation
	 * plays them at 0.065 s, half the usual 0.13 s, for 0.715 s in total.
	 */
	private final static String[] scissorsFrames = { "items1_scissors01.png",
		"items1_scissors02.png",
		"items1_scissors03.png",
		"items1_scissors02.png",
		"items1_scissors01.png",
		"items1_scissors02.png",
		"items1_scissors03.png",
		"items1_scissors02.png",
		"items1_scissors01.png",
		"items1_scissors02.png",
		"items1_scissors03.png" };
	/**
	 * Eighteen entries: 01 twice, 02 to 04, 05 nine times, then 04 back down to 01. At 0.065 s per
	 * entry the 05 frame holds for 9 x 0.065 = 0.585 s, and the whole run takes 1.17 s.
	 */
	private final static String[] hotWaterBottleFrames = { "hot_water_bottle_01.png",
		"hot_water_bottle_01.png",
		"hot_water_bottle_02.png",
		"hot_water_bottle_03.png",
		"hot_water_bottle_04.png",
		"hot_water_bottle_05.png",
		"hot_water_bottle_05.png",
		"hot_water_bottle_05.png",
		"hot_water_bottle_05.png",
		"hot_water_bottle_05.png",
		"hot_water_bottle_05.png",
		"hot_water_bottle_05.png",
		"hot_water_bottle_05.png",
		"hot_water_bottle_05.png",
		"hot_water_bottle_04.png",
		"hot_water_bottle_03.png",
		"hot_water_bottle_02.png",
		"hot_water_bottle_01.png" };

	/**
	 * Four 'a' frames. ringOfFireFrontOnFrames holds the matching 'b' frames, and both animations
	 * run at 0.13 s, so two sprites started together stay frame-aligned.
	 */
	private final static String[] ringOfFireBackOnFrames = { "items1_ring_on1a.png",
		"items1_ring_on2a.png",
		"items1_ring_on3a.png",
		"items1_ring_on4a.png" };
	/**
	 * Same length as ringOfFireBackOnFrames. Keeping the two lists equal in length keeps the front
	 * and back animations on the same 0.52 s cycle.
	 */
	private final static String[] ringOfFireFrontOnFrames = { "items1_ring_on1b.png",
		"items1_ring_on2b.png",
		"items1_ring_on3b.png",
		"items1_ring_on4b.png" };
	/**
	 * Three heart balloon frames, which heartBalloonFrames returns as a fresh array. No animation
	 * is built from them here.
	 */
	private final static String[] heartBalloonFrames = { "items_balloons_heart01.png",
		"items_balloons_heart02.png",
		"items_balloons_heart03.png" };

	/**
	 * Five flag frames that flagAnimation plays at 0.26 s each, 1.3 s per pass. flagFrame returns
	 * flag1_01 as a still.
	 */
	private final static String[] flagFrames = { "flag1_01.png",
		"flag1_02.png",
		"flag1_03.png",
		"flag1_04.png",
		"flag1_05.png" };

	/**
	 * Five face frames read by index through pumpkinOffFrame(i). Index i selects face i+1, so
	 * valid indices are 0 to 4. The on and glow tables use the same five-entry index layout.
	 */
	private final static String[] pumpkinOffFrames = { "pumpkin_face1_off.png",
		"pumpkin_face2_off.png",
		"pumpkin_face3_off.png",
		"pumpkin_face4_off.png",
		"pumpkin_face5_off.png" };

	private final static String[] pumpkinOnFrames = { "pumpkin_face1_on.png",
		"pumpkin_face2_on.png",
		"pumpkin_face3.png",
		"pumpkin_face4_on.png",
		"pumpkin_face5_on.png" };

	private final static String[] pumpkinGlowFrames = { "pumpkin_face1_glow.png",
		"pumpkin_face2_glow.png",
		"pumpkin_face3_glow.png",
		"pumpkin_face4_glow.png",
		"pumpkin_face5_glow.png" };

	/**
	 * hit1, hit2, then the pair again. pumpkinStruckAnimation plays them at 0.26 s for a 1.04 s
	 * run and caches the result under items_pumpkin_struck.
	 */
	private final static String[] pumpkinHitFrames = { "pumpkin_hit1.png",
		"pumpkin_hit2.png",
		"pumpkin_hit1.png",
		"pumpkin_hit2.png" };
	/**
	 * Four bat frames. batAnimation cycles all of them at 0.078 s, 0.312 s per pass, while
	 * batFrame returns only entry 0.
	 */
	private final static String[] batFrames = { "bat01.png",
		"bat02.png",
		"bat03.png",
		"bat04.png" };

	/**
	 * Frames 01 to 07 and back down to 04, ten entries in all. At 0.13 s that is 1.3 s per pass.
	 * The descent stops at 04 rather than returning to 01.
	 */
	private final static String[] tornadoFrames = { "tornado_01.png",
		"tornado_02.png",
		"tornado_03.png",
		"tornado_04.png",
		"tornado_05.png",
		"tornado_06.png",
		"tornado_07.png",
		"tornado_06.png",
		"tornado_05.png",
		"tornado_04.png" };

	/**
	 * Three smoke frames, 0.39 s per pass, cached under tornado_smoke_animation.
	 */
	private final static String[] tornadoSmokeFrames = { "tornado_b01.png",
		"tornado_b02.png",
		"tornado_b03.png" };
	/**
	 * Twenty-six entries. Most images appear two to five times in a row, so each hold time is a
	 * multiple of 0.13 s; for example, h07 appears five times for 0.65 s. partyHornEyeFrames is
	 * parallel to this list entry for entry and uses the same delay, so changing one list without
	 * the other puts the two out of step when they play together.
	 */
	private final static String[] partyHornHeadFrames = { "partyhorn_h01.png",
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
		"partyhorn_h09.png"
	};

	/**
	 * Each entry is the head entry at the same index with an _ef suffix. The 26 entries at 0.13 s
	 * give 3.38 s, the same length as the head animation.
	 */
	private final static String[] partyHornEyeFrames = { "partyhorn_h01_ef.png",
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
	/**
	 * Three frames, 04 to 06, for surpriseCakeTopAnimation. Frames 01 to 03 are separate stills
	 * through surpriseCake01Frame, surpriseCake02Frame and surpriseCake03Frame.
	 */
	private final static String[] surpriseCakeTopFrames = { "surprise_cake04.png",
		"surprise_cake05.png",
		"surprise_cake06.png" };
	/**
	 * Five entries stepping eyes01, eyes02, empty, eyes02, eyes01. The sequence starts and ends on
	 * eyes01, the still that surpriseEyes01Frame returns.
	 */
	private final static String[] surpriseEyesBlinkFrames = { "surprise_eyes01.png",
		"surprise_eyes02.png",
		"empty.png",
		"surprise_eyes02.png",
		"surprise_eyes01.png" };
	/**
	 * Nine entries at 0.26 s: eyes01, eyes03 held for three entries (0.78 s), eyes01, eyes04 held
	 * for three entries, then eyes01 again. The whole pass lasts 2.34 s.
	 */
	private final static String[] surpriseEyesLookFrames = { "surprise_eyes01.png",
		"surprise_eyes03.png",
		"surprise_eyes03.png",
		"surprise_eyes03.png",
		"surprise_eyes01.png",
		"surprise_eyes04.png",
		"surprise_eyes04.png",
		"surprise_eyes04.png",
		"surprise_eyes01.png" };
	/**
	 * beehiveFrames chooses this table when themeId is 15. It uses beehive2Frames for every other
	 * themeId, including the default 0.
	 */
	private final static String[] beehiveFrames = { "beehive_01.png",
		"beehive_02.png",
		"beehive_03.png" };
	private final static String[] beehive2Frames = { "beehive2_01.png",
		"beehive2_02.png",
		"beehive2_03.png" };
	/**
	 * Twelve frames, which bee1Frames returns when themeId is 15. yellowBee1Frames has the same
	 * count, so callers that index the result see the same length under either theme.
	 */
	private final static String[] bee1Frames = { "bee1_01.png",
		"bee1_02.png",
		"bee1_03.png",
		"bee1_04.png",
		"bee1_05.png",
		"bee1_06.png",
		"bee1_07.png",
		"bee1_08.png",
		"bee1_09.png",
		"bee1_10.png",
		"bee1_11.png",
		"bee1_12.png" };
	private final static String[] yellowBee1Frames = { "yellowbee1_01.png",
		"yellowbee1_02.png",
		"yellowbee1_03.png",
		"yellowbee1_04.png",
		"yellowbee1_05.png",
		"yellowbee1_06.png",
		"yellowbee1_07.png",
		"yellowbee1_08.png",
		"yellowbee1_09.png",
		"yellowbee1_10.png",
		"yellowbee1_11.png",
		"yellowbee1_12.png" };
	/**
	 * bee2 and yellowbee2 both have six entries, so bee2Frames returns six frames under either
	 * theme.
	 */
	private final static String[] bee2Frames = { "bee2_01.png",
		"bee2_02.png",
		"bee2_03.png",
		"bee2_04.png",
		"bee2_05.png",
		"bee2_06.png" };
	private final static String[] yellowBee2Frames = { "yellowbee2_01.png",
		"yellowbee2_02.png",
		"yellowbee2_03.png",
		"yellowbee2_04.png",
		"yellowbee2_05.png",
		"yellowbee2_06.png" };
	/**
	 * Six frames here but four in yellowBee3Frames, so the length of the array beeThreeFrames
	 * returns depends on themeId. Callers should rely on the array length rather than a fixed
	 * count.
	 */
	private final static String[] bee3Frames = { "bee3_01.png",
		"bee3_02.png",
		"bee3_03.png",
		"bee3_04.png",
		"bee3_05.png",
		"bee3_06.png" };
	private final static String[] yellowBee3Frames = { "yellowbee3_01.png",
		"yellowbee3_02.png",
		"yellowbee3_03.png",
		"yellowbee3_04.png" };

	/**
	 * Three rocket frames, read by index 0 to 2 through fireworksRocketFrame(i). No animation is
	 * built from them here.
	 */
	private final static String[] fireworksRocketFrames = { "fireworks_rocket01.png", "fireworks_rocket02.png", "fireworks_rocket03.png" };
	/**
	 * Three flame frames that fireworksRocketFlyingAnimation plays at 0.13 s, 0.39 s per pass.
	 */
	private final static String[] fireworksFlameFrames = { "fireworks_flame01.png", "fireworks_flame02.png", "fireworks_flame03.png" };
	/**
	 * Six symbol frames in the order 3, 6, 4, 5, 2, 1. An index into the array slotSymbolFrames
	 * returns therefore does not equal the number in the file name; index 0 is symbols_3.
	 */
	private final static String[] slotSymbolFrames = { "slot_09_symbols_3.png", "slot_09_symbols_6.png", "slot_09_symbols_4.png", "slot_09_symbols_5.png", "slot_09_symbols_2.png", "slot_09_symbols_1.png" };
	/**
	 * Crank frames 1a, 2 and 3. The 1b alternative for the first position is returned on its own
	 * by slotCrankOneBFrame.
	 */
	private final static String[] slotCrankFrames = { "slot_01_crank_1a.png", "slot_01_crank_2.png", "slot_01_crank_3.png" };
	private final static String[] androidSlotFrames = { "slot_07_android_1.png", "slot_07_android_2.png" };
	/**
	 * Twelve names in three groups of four, one group each for slot1, slot2 and slot3. Within a
	 * group, the first entry is the _1 frame and the next three are the 2a, 2b and 2c frames. Reel
	 * r, counted from 0, therefore starts at index 4*r; reel 2 starts at index 8.
	 */
	private final static String[] slotReelFrames = { "slot_02_slot1_1.png", "slot_02_slot1_2a.png", "slot_02_slot1_2b.png", "slot_02_slot1_2c.png", "slot_02_slot2_1.png", "slot_02_slot2_2a.png", "slot_02_slot2_2b.png", "slot_02_slot2_2c.png", "slot_02_slot3_1.png", "slot_02_slot3_2a.png", "slot_02_slot3_2b.png", "slot_02_slot3_2c.png" };
	private final static String[] slotStarFrames = { "slot_04_star_1.png", "slot_04_star_2.png" };
	/**
	 * Eight entries. Index n names numbers_n for n from 1 to 7, and index 0 names numbers_0a. The
	 * 0b variant is kept out of the array and returned by slotNumber0bFrame.
	 */
	private final static String[] slotNumberFrames = { "slot_05_numbers_0a.png", "slot_05_numbers_1.png", "slot_05_numbers_2.png", "slot_05_numbers_3.png", "slot_05_numbers_4.png", "slot_05_numbers_5.png", "slot_05_numbers_6.png", "slot_05_numbers_7.png" };
	/**
	 * slotLightsFrames reads this slot_06 pair, while the similarly named slotLightFrames reads
	 * the slot_08 pair in slotLight8Frames.
	 */
	private final static String[] slotLightsFrames = { "slot_06_lights_1.png", "slot_06_lights_2.png" };
	private final static String[] slotLight8Frames = { "slot_08_light_1.png", "slot_08_light_2.png" };

	/**
	 * Two explosion frames, then empty.png. Three entries at 0.13 s end the 0.39 s run on the
	 * empty frame.
	 */
	private final static String[] fireworksExplosionFrames = { "fireworks_explosion01.png", "fireworks_explosion02.png", "empty.png" };
	/**
	 * Seven merge frames numbered 02 to 08 plus empty.png: eight entries, 1.04 s. cloudMerge1
	 * feeds the white cloud animation, cloudMerge2 the grey one and cloudMerge3 the black one.
	 */
	private final static String[] cloudMerge1Frames = { "cloud_merge1_02.png", "cloud_merge1_03.png", "cloud_merge1_04.png", "cloud_merge1_05.png", "cloud_merge1_06.png", "cloud_merge1_07.png", "cloud_merge1_08.png", "empty.png" };
	private final static String[] cloudMerge2Frames = { "cloud_merge2_02.png", "cloud_merge2_03.png", "cloud_merge2_04.png", "cloud_merge2_05.png", "cloud_merge2_06.png", "cloud_merge2_07.png", "cloud_merge2_08.png", "empty.png" };
	private final static String[] cloudMerge3Frames = { "cloud_merge3_02.png", "cloud_merge3_03.png", "cloud_merge3_04.png", "cloud_merge3_05.png", "cloud_merge3_06.png", "cloud_merge3_07.png", "cloud_merge3_08.png", "empty.png" };
	/**
	 * Puff frames 01 to 07, then empty.png, used by fireworksCloudSmallAnimation. Unlike the merge
	 * tables, this one starts at 01.
	 */
	private final static String[] cloudPuffFrames = { "cloud_puff1_01.png", "cloud_puff1_02.png", "cloud_puff1_03.png", "cloud_puff1_04.png", "cloud_puff1_05.png", "cloud_puff1_06.png", "cloud_puff1_07.png", "empty.png" };
	/**
	 * Fifteen entries that start and end on screen0, the still androidTvScreen0Frame returns, and
	 * repeat a 03-04-05-04 swing in between. At 0.13 s one pass takes 1.95 s.
	 */
	private final static String[] androidTvScreen1Frames = { "android_tv_screen0.png",
		"android_tv_screen1_01.png",
		"android_tv_screen1_02.png",
		"android_tv_screen1_03.png",
		"android_tv_screen1_04.png",
		"android_tv_screen1_05.png",
		"android_tv_screen1_04.png",
		"android_tv_screen1_03.png",
		"android_tv_screen1_04.png",
		"android_tv_screen1_05.png",
		"android_tv_screen1_04.png",
		"android_tv_screen1_03.png",
		"android_tv_screen1_04.png",
		"android_tv_screen1_05.png",
		"android_tv_screen0.png"
	};
	/**
	 * Thirteen entries: screen0, then 01 to 05, then alternations of 04 and 05, then screen0 held
	 * for three entries (0.39 s) at the end.
	 */
	private final static String[] androidTvScreen2Frames = { "android_tv_screen0.png",
		"android_tv_screen2_01.png",
		"android_tv_screen2_02.png",
		"android_tv_screen2_03.png",
		"android_tv_screen2_04.png",
		"android_tv_screen2_05.png",
		"android_tv_screen2_04.png",
		"android_tv_screen2_05.png",
		"android_tv_screen2_04.png",
		"android_tv_screen2_05.png",
		"android_tv_screen0.png",
		"android_tv_screen0.png",
		"android_tv_screen0.png"
	};
	/**
	 * Two frames that androidTvScreen3Animation alternates, 0.26 s per pass.
	 */
	private final static String[] androidTvScreen3Frames = { "android_tv_screen3_01.png", "android_tv_screen3_02.png" };
	/**
	 * e1, e2, e2, e1, so e2 is held for two entries. androidTv01EyeFrame returns e1 alone.
	 */
	private final static String[] androidTv01EyeFrames = { "android_tv01_e1.png", "android_tv01_e2.png", "android_tv01_e2.png", "android_tv01_e1.png" };
	/**
	 * Passes through 02 and a held 03a and ends on android_tv01, the frame androidTv01Frame
	 * returns. The 03b variant is not in this list and comes from androidTv03bFrame.
	 */
	private final static String[] androidTvFrames = { "android_tv02.png", "android_tv03a.png", "android_tv03a.png", "android_tv02.png", "android_tv01.png" };
	/**
	 * Twelve entries that begin and end on arm01, the still tabletArm01Frame returns.
	 */
	private final static String[] tabletArmFrames = { "android_tablet_arm01.png",
		"android_tablet_arm02.png",
		"android_tablet_arm03.png",
		"android_tablet_arm04.png",
		"android_tablet_arm03.png",
		"android_tablet_arm05.png",
		"android_tablet_arm03.png",
		"android_tablet_arm04.png",
		"android_tablet_arm03.png",
		"android_tablet_arm05.png",
		"android_tablet_arm02.png",
		"android_tablet_arm01.png"
	};
	/**
	 * Frames 06 to 08 and back, then arm01, so this second arm sequence also comes to rest on
	 * arm01.
	 */
	private final static String[] tabletArm2Frames = { "android_tablet_arm06.png",
		"android_tablet_arm07.png",
		"android_tablet_arm08.png",
		"android_tablet_arm07.png",
		"android_tablet_arm06.png",
		"android_tablet_arm01.png"
	};
	/**
	 * Fifteen entries: head02 for seven, head03 for five, head02 for two, then head01.
	 * tabletHead03EyeFrames matches this list index by index. It pairs empty.png with head02, the
	 * head03 eye frames with head03, and head01_e1 with the final head01, so both lists need the
	 * same length and order.
	 */
	private final static String[] tabletHeadFrames = { "android_tablet_head02.png",
		"android_tablet_head02.png",
		"android_tablet_head02.png",
		"android_tablet_head02.png",
		"android_tablet_head02.png",
		"android_tablet_head02.png",
		"android_tablet_head02.png",
		"android_tablet_head03.png",
		"android_tablet_head03.png",
		"android_tablet_head03.png",
		"android_tablet_head03.png",
		"android_tablet_head03.png",
		"android_tablet_head02.png",
		"android_tablet_head02.png",
		"android_tablet_head01.png"
	};
	/**
	 * Entries 7 to 11 are the head03 eye frames, lining up with the five head03 entries of
	 * tabletHeadFrames.
	 */
	private final static String[] tabletHead03EyeFrames = { "empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"empty.png",
		"android_tablet_head03_e1.png",
		"android_tablet_head03_e2.png",
		"android_tablet_head03_e2.png",
		"android_tablet_head03_e1.png",
		"android_tablet_head03_e1.png",
		"empty.png",
		"empty.png",
		"android_tablet_head01_e1.png"
	};
	/**
	 * Screens 01 to 13 in order. tabletScreen2Frames picks up at 13, where this list ends.
	 */
	private final static String[] tabletScreenFrames = { "android_tablet_screen01.png",
		"android_tablet_screen02.png",
		"android_tablet_screen03.png",
		"android_tablet_screen04.png",
		"android_tablet_screen05.png",
		"android_tablet_screen06.png",
		"android_tablet_screen07.png",
		"android_tablet_screen08.png",
		"android_tablet_screen09.png",
		"android_tablet_screen10.png",
		"android_tablet_screen11.png",
		"android_tablet_screen12.png",
		"android_tablet_screen13.png"
	};
	/**
	 * Starts at screen13, where tabletScreenFrames ends, runs to 16, and returns to screen01, the
	 * still tabletScreen01Frame returns.
	 */
	private final static String[] tabletScreen2Frames = { "android_tablet_screen13.png", "android_tablet_screen14.png", "android_tablet_screen15.png", "android_tablet_screen16.png", "android_tablet_screen01.png" };
	/**
	 * e1, e2, e2, e1, with e2 held for two entries. tabletHead01EyeFrame returns e1 as the still.
	 */
	private final static String[] tabletHead01EyeFrames = { "android_tablet_head01_e1.png", "android_tablet_head01_e2.png", "android_tablet_head01_e2.png", "android_tablet_head01_e1.png" };
	/**
	 * 05, 06, 06, 05. Both music tables have four entries, so each lasts 0.52 s per pass.
	 */
	private final static String[] androidMusic1Frames = { "android_music1_05.png", "android_music1_06.png", "android_music1_06.png", "android_music1_05.png" };
	/**
	 * music2 and music3 are each held for two entries, so each shows for 0.26 s.
	 */
	private final static String[] androidMusic2Frames = { "android_music2.png", "android_music2.png", "android_music3.png", "android_music3.png" };
	/**
	 * 05, 08, 08, 05. The 05 frame is also returned alone by androidBook05Frame.
	 */
	private final static String[] androidBookPageFrames = { "android_book1_05.png", "android_book1_08.png", "android_book1_08.png", "android_book1_05.png" };
	/**
	 * Frames 03 to 07, each listed twice. At 0.13 s per entry each image shows for 0.26 s, and the
	 * run takes 1.3 s.
	 */
	private final static String[] androidBookFlipFrames = { "android_book1_03.png",
		"android_book1_03.png",
		"android_book1_04.png",
		"android_book1_04.png",
		"android_book1_05.png",
		"android_book1_05.png",
		"android_book1_06.png",
		"android_book1_06.png",
		"android_book1_07.png",
		"android_book1_07.png"
	};
	/**
	 * Starts and ends on android_book1_02, the still androidBook02Frame returns, passing through
	 * book2 to book5.
	 */
	private final static String[] androidBookSetFrames = { "android_book1_02.png",
		"android_book2.png",
		"android_book3.png",
		"android_book4.png",
		"android_book5.png",
		"android_book1_02.png"
	};

	/**
	 * Theme selector read by the bee, beehive and beehive shadow getters. Only the value 15 is
	 * tested, so any other value, including this default 0, selects the second set of frames.
	 */
	private int themeId = 0;

	/**
	 * Each single-frame getter fetches the shared frame cache on every call and looks up one
	 * literal name. The result is whatever the cache holds for that name at call time, and nothing
	 * is stored on this object.
	 */
	public CCSpriteFrame tabletScreen01Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("android_tablet_screen01.png");
	}

	/**
	 * i must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException before the frame
	 * lookup runs.
	 */
	public CCSpriteFrame fireworksRocketFrame(int i) {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName(fireworksRocketFrames[i]);
	}

	/**
	 * The pool images 01, 02, 03 and 05 each have their own still getter, while 04 exists only as
	 * the splash animation frames.
	 */
	public CCSpriteFrame itemPool05Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_pool05.png");
	}

	public CCSpriteFrame surpriseSheep04Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("surprise_sheep04.png");
	}

	/**
	 * Passes a null key, so createAnimation skips the animation cache and builds a new 13-frame,
	 * 1.69 s animation on every call.
	 */
	public CCAnimation tabletScreenAnimation() {
		return createAnimation(null, 0.13F, tabletScreenFrames);
	}

	/**
	 * Each level preview image has its own getter with a literal levelpreview_ name. No theme or
	 * index parameter selects among them.
	 */
	public CCSpriteFrame levelPreviewFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("levelpreview_frame.png");
	}

	/**
	 * Keyed, so the first call builds the 0.78 s animation and stores it. Later calls get the
	 * stored one retained, even if itemPoolSplashFrames changed in between.
	 */
	public CCAnimation itemPoolSplashAnimation() {
		return createAnimation("itempool_splash_animation", 0.13F, itemPoolSplashFrames);
	}

	public CCSpriteFrame happyCameraEffectOpenFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("happycamera_ef01_open.png");
	}

	/**
	 * Unkeyed like tabletScreenAnimation, so the five-frame, 0.65 s animation is built anew on
	 * each call.
	 */
	public CCAnimation tabletScreenEndAnimation() {
		return createAnimation(null, 0.13F, tabletScreen2Frames);
	}

	public CCSpriteFrame levelPreviewCastleFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("levelpreview_castle.png");
	}

	public CCSpriteFrame itemPool02Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_pool02.png");
	}

	public CCSpriteFrame happyCameraEyeOpenFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("happycamera_e01_open.png");
	}

	public CCSpriteFrame tabletFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("android_tablet.png");
	}

	public CCSpriteFrame levelPreviewDefaultFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("levelpreview_default.png");
	}

	public CCSpriteFrame itemPool03Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_pool03.png");
	}

	public CCSpriteFrame happyCameraHeadFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("happycamera_h02.png");
	}

	public CCSpriteFrame androidTv03bFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("android_tv03b.png");
	}

	public CCSpriteFrame levelPreviewFarmFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("levelpreview_farm.png");
	}

	public CCSpriteFrame waterPump02Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_waterpump02.png");
	}

	public CCSpriteFrame surpriseCake03Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("surprise_cake03.png");
	}

	public CCSpriteFrame androidTv01Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("android_tv01.png");
	}

	public CCSpriteFrame levelPreviewFieldFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("levelpreview_field.png");
	}

	public CCSpriteFrame waterPump01Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_waterpump01.png");
	}

	/**
	 * Cached under surprise_cake_top_animation: three frames, 0.39 s.
	 */
	public CCAnimation surpriseCakeTopAnimation() {
		return createAnimation("surprise_cake_top_animation", 0.13F, surpriseCakeTopFrames);
	}

	/**
	 * Unkeyed, so each call builds a new five-frame, 0.65 s animation.
	 */
	public CCAnimation androidTvAnimation() {
		return createAnimation(null, 0.13F, androidTvFrames);
	}

	public CCSpriteFrame levelPreviewAndroidFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("levelpreview_android.png");
	}

	/**
	 * Returns a new two-element array ordered pumpkin5 then pumpkin4. pumpkinMidFrames gives
	 * pumpkin3 then pumpkin2, and pumpkin1Frame gives the last image, so together they cover
	 * pumpkin5 down to pumpkin1.
	 */
	public CCSpriteFrame[] pumpkinLowFrames() {
		return new CCSpriteFrame[] { CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("pumpkin5.png"), CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("pumpkin4.png") };
	}

	public CCSpriteFrame gravestoneFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("gravestone.png");
	}

	/**
	 * Unkeyed four-frame animation, 0.52 s per pass.
	 */
	public CCAnimation androidTv01EyeAnimation() {
		return createAnimation(null, 0.13F, androidTv01EyeFrames);
	}

	public CCSpriteFrame levelPreviewHalloweenFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("levelpreview_halloween.png");
	}

	public CCSpriteFrame[] pumpkinMidFrames() {
		return new CCSpriteFrame[] { CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("pumpkin3.png"), CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("pumpkin2.png") };
	}

	public CCSpriteFrame signGravestoneFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("sign_gravestone.png");
	}

	public CCSpriteFrame androidTv01EyeFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("android_tv01_e1.png");
	}

	public CCSpriteFrame levelPreviewJungleFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("levelpreview_jungle.png");
	}

	/**
	 * i selects from pumpkinOnFrames and must lie in 0 to 4. The off and glow getters accept the
	 * same range, so one face index can be passed to all three.
	 */
	public CCSpriteFrame pumpkinOnFrame(int i) {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName(pumpkinOnFrames[i]);
	}

	public CCSpriteFrame signGravestoneButton1Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("sign_gravestone_button1.png");
	}

	/**
	 * Builds from androidTvScreen1Frames. The 2 and 3 variants below use the tables with the
	 * matching numbers.
	 */
	public CCAnimation androidTvScreenAnimation() {
		return createAnimation(null, 0.13F, androidTvScreen1Frames);
	}

	public CCSpriteFrame levelPreviewMountainFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("levelpreview_mountain.png");
	}

	public CCSpriteFrame pumpkinOffFrame(int i) {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName(pumpkinOffFrames[i]);
	}

	public CCSpriteFrame signGravestoneNametagFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("sign_gravestone_nametag.png");
	}

	public CCAnimation androidTvScreen2Animation() {
		return createAnimation(null, 0.13F, androidTvScreen2Frames);
	}

	public CCSpriteFrame levelPreviewAmericanFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("levelpreview_american.png");
	}

	public CCSpriteFrame pumpkin1Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("pumpkin1.png");
	}

	public CCSpriteFrame signGravestoneButton2Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("sign_gravestone_button2.png");
	}

	public CCSpriteFrame androidTvScreen0Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("android_tv_screen0.png");
	}

	public CCSpriteFrame levelPreviewPlainsFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("levelpreview_plains.png");
	}

	public CCSpriteFrame pumpkinGlowFrame(int i) {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName(pumpkinGlowFrames[i]);
	}

	public CCSpriteFrame signGravestoneButton3Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("sign_gravestone_button3.png");
	}

	public CCAnimation androidTvScreen3Animation() {
		return createAnimation(null, 0.13F, androidTvScreen3Frames);
	}

	public CCSpriteFrame levelPreviewRockFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("levelpreview_rock.png");
	}

	/**
	 * Uses 0.26 s per entry, twice the common 0.13 s, over four entries.
	 */
	public CCAnimation pumpkinStruckAnimation() {
		return createAnimation("items_pumpkin_struck", 0.26F, pumpkinHitFrames);
	}

	public CCSpriteFrame signGravestonePrizetagFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("sign_gravestone_prizetag.png");
	}

	public CCSpriteFrame ball1Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_ball1.png");
	}

	public CCSpriteFrame levelPreviewSoccerFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("levelpreview_soccer.png");
	}

	/**
	 * Builds a new ArrayList of the four raspberryFrames in table order on each call, so callers
	 * may change the list without affecting later calls.
	 */
	public ArrayList<CCSpriteFrame> raspberryFrameList() {
		ArrayList<CCSpriteFrame> frameList = new ArrayList<CCSpriteFrame>();
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		for (int i = 0; i < raspberryFrames.length; i++) {
			frameList.add(frameCache.spriteFrameByName(raspberryFrames[i]));
		}
		return frameList;
	}

	/**
	 * Cached under tornado_animation, so the first build fixes the 0.13 s delay for every later
	 * call.
	 */
	public CCAnimation tornadoAnimation() {
		return createAnimation("tornado_animation", 0.13F, tornadoFrames);
	}

	public CCSpriteFrame ball4Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_ball4.png");
	}

	public CCSpriteFrame levelPreviewValentineFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("levelpreview_valentine.png");
	}

	public CCSpriteFrame raspberry01Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_raspberry01.png");
	}

	public CCAnimation tornadoSmokeAnimation() {
		return createAnimation("tornado_smoke_animation", 0.13F, tornadoSmokeFrames);
	}

	public CCSpriteFrame ball2Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_ball2.png");
	}

	public CCSpriteFrame levelPreviewVulkanFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("levelpreview_vulkan.png");
	}

	public CCSpriteFrame graveEffectFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("grave_fx.png");
	}

	public CCSpriteFrame trade03Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_trade03.png");
	}

	public CCSpriteFrame ball3Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_ball3.png");
	}

	public CCSpriteFrame levelPreviewSnowFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("levelpreview_snow.png");
	}

	public CCSpriteFrame ringOff1aFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_ring_off1a.png");
	}

	public CCSpriteFrame trade02Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_trade02.png");
	}

	public CCSpriteFrame balloons02Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_balloons02.png");
	}

	public CCSpriteFrame levelPreviewWoodFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("levelpreview_wood.png");
	}

	/**
	 * Cached under a key separate from the front animation's, so the two layers are stored as
	 * distinct animations with their own frame lists.
	 */
	public CCAnimation ringOfFireBackAnimation() {
		return createAnimation("items_ringoffire_back_on", 0.13F, ringOfFireBackOnFrames);
	}

	public CCSpriteFrame trade01Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_trade01.png");
	}

	/**
	 * Cached under item1_balloon_blue_pop_animation: five entries at 0.13 s, 0.65 s.
	 */
	public CCAnimation balloonBluePopAnimation() {
		return createAnimation("item1_balloon_blue_pop_animation", 0.13F, balloonBluePopFrames);
	}

	public CCSpriteFrame pesticideFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_pesticide.png");
	}

	public CCSpriteFrame ringOff1bFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_ring_off1b.png");
	}

	public CCSpriteFrame trampoline01Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_trampole01.png");
	}

	public CCSpriteFrame balloons01Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_balloons01.png");
	}

	public CCSpriteFrame giftFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("gift.png");
	}

	public CCAnimation ringOfFireFrontAnimation() {
		return createAnimation("items_ringoffire_front_on", 0.13F, ringOfFireFrontOnFrames);
	}

	public CCSpriteFrame trampoline03Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_trampole03.png");
	}

	/**
	 * Built from balloonBlueFrames, the items1_balloons01 series that balloons01Frame also draws
	 * from, and cached under item1_balloon_red_pop_animation.
	 */
	public CCAnimation balloonRedPopAnimation() {
		return createAnimation("item1_balloon_red_pop_animation", 0.13F, balloonBlueFrames);
	}

	public CCSpriteFrame goalCrossbarFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("goal_crossbar.png");
	}

	/**
	 * Keyed. Its three entries end on empty.png after 0.39 s.
	 */
	public CCAnimation fireworksRocketExplosionAnimation() {
		return createAnimation("fireworks_rocket_explosion", 0.13F, fireworksExplosionFrames);
	}

	public CCSpriteFrame trampoline02Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_trampole02.png");
	}

	public CCSpriteFrame balloons03Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_balloons03.png");
	}

	public CCSpriteFrame goalPostFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("goal_post.png");
	}

	/**
	 * Plays fireworksFlameFrames, not fireworksRocketFrames. The rocket body frames come one at a
	 * time from fireworksRocketFrame.
	 */
	public CCAnimation fireworksRocketFlyingAnimation() {
		return createAnimation("fireworks_rocket_flying", 0.13F, fireworksFlameFrames);
	}

	public CCSpriteFrame wateringCanFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_wateringcan.png");
	}

	public CCAnimation balloonYellowPopAnimation() {
		return createAnimation("item1_balloon_yellow_pop_animation", 0.13F, balloonYellowPopFrames);
	}

	public CCSpriteFrame gobletFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_goblet.png");
	}

	/**
	 * Uses 0.065 s per entry. scissors01Frame returns the first frame of the sequence as a still.
	 */
	public CCAnimation scissorsAnimation() {
		return createAnimation("item1_scissors_animation", 0.065F, scissorsFrames);
	}

	public CCSpriteFrame christmasTreeFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("cristmastree01.png");
	}

	/**
	 * Picks bee3Frames when themeId is 15 and yellowBee3Frames otherwise, then resolves each name
	 * into a new array. With the default themeId 0 the result has four frames; with 15 it has six.
	 */
	public CCSpriteFrame[] beeThreeFrames() {
		String[] frameNames = themeId == 15 ? bee3Frames : yellowBee3Frames;
		CCSpriteFrame[] spriteFrames = new CCSpriteFrame[frameNames.length];
		for (int i = 0; i < frameNames.length; i++) {
			spriteFrames[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frameNames[i]);
		}
		return spriteFrames;
	}

	public CCSpriteFrame gobletSparkleFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_goblet_sparkle.png");
	}

	public CCSpriteFrame scissors01Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_scissors01.png");
	}

	/**
	 * Stores the value without checking it. Only later calls to the bee and beehive getters see
	 * the change, and arrays returned earlier keep the frames they were built with.
	 */
	public void setTheme(int themeId) {
		this.themeId = themeId;
	}

	/**
	 * Same selection rule as the bee getters: three beehive frames under theme 15, three beehive2
	 * frames otherwise. beehiveShadowFrame follows the same rule, so hive and shadow match while
	 * themeId stays unchanged between the calls.
	 */
	public CCSpriteFrame[] beehiveFrames() {
		String[] frameNames = (themeId == 15) ? beehiveFrames : beehive2Frames;
		CCSpriteFrame[] spriteFrames = new CCSpriteFrame[frameNames.length];
		for (int i = 0; i < frameNames.length; i++) {
			spriteFrames[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frameNames[i]);
		}
		return spriteFrames;
	}

	public CCSpriteFrame gramophoneBox1Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_gramophone_box1.png");
	}

	public CCSpriteFrame itemShadowFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_shadow.png");
	}

	/**
	 * Chooses between two literal names based on themeId, so it should be called after setTheme
	 * for the shadow to match the hive set.
	 */
	public CCSpriteFrame beehiveShadowFrame() {
		String shadowName = (themeId == 15) ? "beehive_shadow.png" : "beehive2_shadow.png";
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(shadowName);
	}

	/**
	 * Cached under items_gramophone_box_playing: four entries at 0.13 s.
	 */
	public CCAnimation gramophoneBoxPlayingAnimation() {
		return createAnimation("items_gramophone_box_playing", 0.13F, gramophoneBoxFrames);
	}

	public CCSpriteFrame signNewlandRightFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("sign_newlandright.png");
	}

	// Reuses a cached animation (retaining it) when the key is known; otherwise builds one and caches it under the key.
	CCAnimation createAnimation(String cacheKey, float delay, String[] frameNames) {
		// Stays null when no key is given, which forces the build branch below.
		CCAnimation animation = null;

		// A null key opts out of the shared animation cache entirely: nothing is read from it
		// here, and further down nothing is written to it.
		if (cacheKey != null) {
			animation = CCAnimationCache.sharedAnimationCache().animationByName(cacheKey);
		}
		// Also reached when a key is given but is not cached yet. On that first call, the delay
		// and frameNames passed here become the stored animation that every later call with the
		// same key receives, whatever delay or names those calls pass.
		if (animation == null) {
			// Sized to the name count. Every name is resolved in array order, duplicates included,
			// because a repeated name is how a frame is held for several delays.
			ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>(frameNames.length);
			for (String spriteFrameName : frameNames) {
				frames.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(spriteFrameName));
			}
			// Each frame shows for delay seconds, so the run length is delay times the number of
			// names; for example, 4 names at 0.13 s give 0.52 s.
			animation = CCAnimation.animationWithFrames(CCAnimation.class, frames, delay);
			// Only keyed animations are stored; unkeyed ones belong solely to the caller.
			if (cacheKey != null) {
				CCAnimationCache.sharedAnimationCache().addAnimation(animation, cacheKey);
			}
		} else {
			// A cached animation is shared by every caller using the same key, so it is retained
			// before being handed out. The freshly built branch returns without this extra retain.
			animation.retain();
		}

		return animation;
	}

	/**
	 * Twelve frames under either theme. The names are resolved in order into a new array on each
	 * call.
	 */
	public CCSpriteFrame[] bee1Frames() {
		String[] frameNames = (themeId == 15) ? bee1Frames : yellowBee1Frames;
		CCSpriteFrame[] spriteFrames = new CCSpriteFrame[frameNames.length];
		for (int i = 0; i < frameNames.length; i++) {
			spriteFrames[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frameNames[i]);
		}
		return spriteFrames;
	}

	public CCSpriteFrame gramophoneCrank5Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_gramophone_crank5.png");
	}

	public CCSpriteFrame sledFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("sled.png");
	}

	public CCSpriteFrame androidBook01Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("android_book1_01.png");
	}

	/**
	 * Six frames from bee2Frames when themeId is 15, otherwise six yellowbee2 frames, in a new
	 * array.
	 */
	public CCSpriteFrame[] bee2Frames() {
		String[] frameNames = (themeId == 15) ? bee2Frames : yellowBee2Frames;
		CCSpriteFrame[] spriteFrames = new CCSpriteFrame[frameNames.length];
		for (int i = 0; i < frameNames.length; i++) {
			spriteFrames[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frameNames[i]);
		}
		return spriteFrames;
	}

	/**
	 * Cached under items_gramophone_crank_playing: eight entries, 1.04 s.
	 */
	public CCAnimation gramophoneCrankPlayingAnimation() {
		return createAnimation("items_gramophone_crank_playing", 0.13F, gramophoneCrankFrames);
	}

	public CCSpriteFrame sledClothesFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("sled_clothes.png");
	}

	public CCSpriteFrame androidBook02Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("android_book1_02.png");
	}

	public CCSpriteFrame rosesVaseFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items_roses_vase.png");
	}

	public CCSpriteFrame gramophoneHorn1Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_gramophone_horn1.png");
	}

	public CCSpriteFrame sledShadowFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("sled_shadow.png");
	}

	/**
	 * Unkeyed four-entry animation, rebuilt on every call.
	 */
	public CCAnimation androidBookPageAnimation() {
		return createAnimation(null, 0.13F, androidBookPageFrames);
	}

	public CCSpriteFrame rosesFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items_roses.png");
	}

	/**
	 * Cached under items_gramophone_horn_playing. The horn, crank and box animations share the
	 * 0.13 s delay but have 12, 8 and 4 entries, so their passes last 1.56 s, 1.04 s and 0.52 s.
	 */
	public CCAnimation gramophoneHornPlayingAnimation() {
		return createAnimation("items_gramophone_horn_playing", 0.13F, gramophoneHornFrames);
	}

	public CCSpriteFrame slotMachineFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("slot_03_machine.png");
	}

	public CCAnimation androidBookFlipAnimation() {
		return createAnimation(null, 0.13F, androidBookFlipFrames);
	}

	public CCSpriteFrame brandingIronFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_brandingiron.png");
	}

	/**
	 * Builds the names from the loop counter: i runs from 0 to 5 and i + 1 gives note1.png to
	 * note6.png. The new ArrayList always has those six entries in that order.
	 */
	public ArrayList<CCSpriteFrame> gramophoneNoteFrameList() {
		ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		for (int i = 0; i < 6; i++) {
			frames.add(frameCache.spriteFrameByName("items1_gramophone_note" + (i + 1) + ".png"));
		}
		return frames;
	}

	/**
	 * Resolves the slot_06 pair. slotLightFrames handles the slot_08 pair.
	 */
	public CCSpriteFrame[] slotLightsFrames() {
		CCSpriteFrame[] spriteFrames = new CCSpriteFrame[slotLightsFrames.length];
		for (int i = 0; i < slotLightsFrames.length; i++) {
			spriteFrames[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(slotLightsFrames[i]);
		}
		return spriteFrames;
	}

	public CCSpriteFrame androidBook05Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("android_book1_05.png");
	}

	public CCSpriteFrame brandingIronGlowFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_brandingiron_glow1.png");
	}

	/**
	 * Returns entry 0 of batFrames, bat01.png, so it follows the table if the first entry changes.
	 */
	public CCSpriteFrame batFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName(batFrames[0]);
	}

	/**
	 * New three-frame array on each call, in table order, so index 0 is crank 1a.
	 */
	public CCSpriteFrame[] slotCrankFrames() {
		CCSpriteFrame[] spriteFrames = new CCSpriteFrame[slotCrankFrames.length];
		for (int i = 0; i < slotCrankFrames.length; i++) {
			spriteFrames[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(slotCrankFrames[i]);
		}
		return spriteFrames;
	}

	/**
	 * Unkeyed six-entry animation, 0.78 s.
	 */
	public CCAnimation androidBookSetAnimation() {
		return createAnimation(null, 0.13F, androidBookSetFrames);
	}

	/**
	 * Fixed two-element array ordered cake03 then cake02. cake01 comes separately from
	 * cake01Frame.
	 */
	public CCSpriteFrame[] cakeFrames() {
		CCSpriteFrame[] spriteFrames = new CCSpriteFrame[2];
		spriteFrames[0] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_cake03.png");
		spriteFrames[1] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_cake02.png");
		return spriteFrames;
	}

	/**
	 * Unkeyed and at 0.078 s per frame, so four frames take 0.312 s. A new animation is built on
	 * each call.
	 */
	public CCAnimation batAnimation() {
		return createAnimation(null, 0.078F, batFrames);
	}

	public CCSpriteFrame slotCrankOneBFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("slot_01_crank_1b.png");
	}

	public CCSpriteFrame androidMusic03Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("android_music1_03.png");
	}

	public CCSpriteFrame cakeFlame01Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_cakeflame01.png");
	}

	public CCSpriteFrame halloweenBackgroundFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("bg_halloween_l3_01.png");
	}

	public CCSpriteFrame[] androidSlotFrames() {
		CCSpriteFrame[] spriteFrames = new CCSpriteFrame[androidSlotFrames.length];
		for (int i = 0; i < androidSlotFrames.length; i++) {
			spriteFrames[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(androidSlotFrames[i]);
		}
		return spriteFrames;
	}

	public CCSpriteFrame androidMusic07Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("android_music1_07.png");
	}

	public CCSpriteFrame cake01Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_cake01.png");
	}

	/**
	 * Keyed. A delay of 0.065 s over 18 entries gives 1.17 s.
	 */
	public CCAnimation hotWaterBottleAnimation() {
		return createAnimation("item1_hot_water_bottle", 0.065F, hotWaterBottleFrames);
	}

	/**
	 * Keeps the table order, so index 0 of the result is symbols_3 and index 5 is symbols_1.
	 */
	public CCSpriteFrame[] slotSymbolFrames() {
		CCSpriteFrame[] spriteFrames = new CCSpriteFrame[slotSymbolFrames.length];
		for (int i = 0; i < slotSymbolFrames.length; i++) {
			spriteFrames[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(slotSymbolFrames[i]);
		}
		return spriteFrames;
	}

	public CCSpriteFrame androidMusic04Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("android_music1_04.png");
	}

	public CCAnimation cakeFlameAnimation() {
		return createAnimation("items1_cakeflame_animation", 0.13F, cakeFlameFrames);
	}

	/**
	 * Keyed. Seven entries at 0.13 s give 0.91 s, with the repeated first and last names each held
	 * for 0.26 s.
	 */
	public CCAnimation injectionAnimation() {
		return createAnimation("item1_injection_animation", 0.13F, injectionFrames);
	}

	/**
	 * Reads slotLight8Frames, the slot_08 pair, not slotLightsFrames.
	 */
	public CCSpriteFrame[] slotLightFrames() {
		CCSpriteFrame[] spriteFrames = new CCSpriteFrame[slotLight8Frames.length];
		for (int i = 0; i < slotLight8Frames.length; i++) {
			spriteFrames[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(slotLight8Frames[i]);
		}
		return spriteFrames;
	}

	public CCAnimation androidMusic2Animation() {
		return createAnimation(null, 0.13F, androidMusic2Frames);
	}

	public CCSpriteFrame campfireFire1Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_campfire_fire1.png");
	}

	public CCSpriteFrame injection01Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("item1_injection01.png");
	}

	public CCSpriteFrame slotNumber0bFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("slot_05_numbers_0b.png");
	}

	/**
	 * Unkeyed four-entry animation of the music1 frames.
	 */
	public CCAnimation androidMusic1Animation() {
		return createAnimation(null, 0.13F, androidMusic1Frames);
	}

	/**
	 * Cached under items_campfire_flame, built from the public campfireFlameFrames table.
	 */
	public CCAnimation campfireFlameAnimation() {
		return createAnimation("items_campfire_flame", 0.13F, campfireFlameFrames);
	}

	/**
	 * Builds sign_newland_0.png to sign_newland_9.png from the loop index, so index n of the
	 * result is the frame named with n. The p variant is separate, through signNewlandPFrame.
	 */
	public CCSpriteFrame[] signNewlandFrames() {
		CCSpriteFrame[] spriteFrames = new CCSpriteFrame[10];
		for (int i = 0; i < 10; i++) {
			spriteFrames[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sign_newland_"+i+".png");
		}
		return spriteFrames;
	}

	/**
	 * Index n of the result is numbers_n for n from 1 to 7, and numbers_0a at index 0.
	 */
	public CCSpriteFrame[] slotNumberFrames() {
		CCSpriteFrame[] spriteFrames = new CCSpriteFrame[slotNumberFrames.length];
		for (int i = 0; i < slotNumberFrames.length; i++) {
			spriteFrames[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(slotNumberFrames[i]);
		}
		return spriteFrames;
	}

	public CCSpriteFrame androidMusic05Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("android_music1_05.png");
	}

	public CCSpriteFrame campfireFlareFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_campfire_flare.png");
	}

	public CCSpriteFrame signNewlandPFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("sign_newland_p.png");
	}

	/**
	 * Returns all twelve reel frames in one array; reel r's frames occupy indices 4*r to 4*r+3.
	 */
	public CCSpriteFrame[] slotReelFrames() {
		CCSpriteFrame[] spriteFrames = new CCSpriteFrame[slotReelFrames.length];
		for (int i = 0; i < slotReelFrames.length; i++) {
			spriteFrames[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(slotReelFrames[i]);
		}
		return spriteFrames;
	}

	public CCSpriteFrame androidMusic02Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("android_music1_02.png");
	}

	public CCSpriteFrame campfireWoodFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_campfire_wood.png");
	}

	/**
	 * Each loop pass adds two frames, so the size goes 2, 4, 6, 8, and the loop stops after four
	 * passes with eight alternating 01/02 frames. Because each pass adds two frames, an odd limit
	 * would overshoot it by one.
	 */
	public ArrayList<CCSpriteFrame> lightningRodFrameList() {
		ArrayList<CCSpriteFrame> frameList = new ArrayList<CCSpriteFrame>();
		while (frameList.size() < 8) {
			frameList.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_lightningrod01.png"));
			frameList.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_lightningrod02.png"));
		}
		// The plain rod image goes last, after the alternation, bringing the list to nine.
		// lightningRodFrame returns the same image alone.
		frameList.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items1_lightningrod.png"));
		return frameList;
	}

	public CCSpriteFrame[] slotStarFrames() {
		CCSpriteFrame[] spriteFrames = new CCSpriteFrame[slotStarFrames.length];
		for (int i = 0; i < slotStarFrames.length; i++) {
			spriteFrames[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(slotStarFrames[i]);
		}
		return spriteFrames;
	}

	public CCSpriteFrame androidMusic01Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("android_music1_01.png");
	}

	/**
	 * Two-element array, candies3 then candies2. candies1Frame supplies the remaining image.
	 */
	public CCSpriteFrame[] candiesFrames() {
		return new CCSpriteFrame[] { CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("candies3.png"), CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("candies2.png") };
	}

	public CCSpriteFrame lightningRodFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_lightningrod.png");
	}

	/**
	 * Cached under a key separate from sunshadeOpenAnimation's. Each is five frames, 0.65 s.
	 */
	public CCAnimation sunshadeCloseAnimation() {
		return createAnimation("item1_sunshade_close_animation", 0.13F, sunshadeCloseFrames);
	}

	public CCSpriteFrame androidShadowFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("android_shadow.png");
	}

	public CCSpriteFrame candies1Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("candies1.png");
	}

	/**
	 * New array each call, holding the three heart frames in table order.
	 */
	public CCSpriteFrame[] heartBalloonFrames() {
		CCSpriteFrame[] frames = new CCSpriteFrame[heartBalloonFrames.length];
		for (int i = 0; i < heartBalloonFrames.length; i++) {
			frames[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(heartBalloonFrames[i]);
		}
		return frames;
	}

	public CCSpriteFrame sunshade04Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_sunshade04.png");
	}

	public CCSpriteFrame tabletArm01Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("android_tablet_arm01.png");
	}

	public CCSpriteFrame signCheckmarkSmallFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("sign_checkmark_small.png");
	}

	/**
	 * Cached under surprise_party_horn_animation_eye, separate from the head key, so each layer is
	 * stored as its own animation of the same 3.38 s length.
	 */
	public CCAnimation partyHornEyeAnimation() {
		return createAnimation("surprise_party_horn_animation_eye", 0.13F, partyHornEyeFrames);
	}

	public CCSpriteFrame sunshadeFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_sunshade.png");
	}

	/**
	 * Unkeyed twelve-entry animation, 1.56 s, rebuilt on every call.
	 */
	public CCAnimation tabletArmAnimation() {
		return createAnimation(null, 0.13F, tabletArmFrames);
	}

	/**
	 * cloudMerge3Frames feeds the black variant; the grey and white variants use tables 2 and 1.
	 */
	public CCAnimation fireworksCloudBlackAnimation() {
		return createAnimation("fireworks_cloud_explosion_black", 0.13F, cloudMerge3Frames);
	}

	public CCSpriteFrame partyHornEyeFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("partyhorn_h01_ef.png");
	}

	public CCAnimation sunshadeOpenAnimation() {
		return createAnimation("item1_sunshade_open_animation", 0.13F, sunshadeOpenFrames);
	}

	public CCAnimation tabletArm2Animation() {
		return createAnimation(null, 0.13F, tabletArm2Frames);
	}

	public CCAnimation fireworksCloudGreyAnimation() {
		return createAnimation("fireworks_cloud_explosion_grey", 0.13F, cloudMerge2Frames);
	}

	public CCSpriteFrame partyHornHeadFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("partyhorn_h01.png");
	}

	public CCSpriteFrame sunshadeShadowFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_sunshade_shadow.png");
	}

	public CCSpriteFrame tabletBodyFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("android_tablet_body.png");
	}

	public CCAnimation fireworksCloudSmallAnimation() {
		return createAnimation("fireworks_cloud_explosion_small", 0.13F, cloudPuffFrames);
	}

	public CCAnimation partyHornHeadAnimation() {
		return createAnimation("surprise_party_horn_animation_head", 0.13F, partyHornHeadFrames);
	}

	public CCSpriteFrame surpriseCake01Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("surprise_cake01.png");
	}

	/**
	 * Unkeyed four-entry animation, 0.52 s.
	 */
	public CCAnimation tabletHead01EyeAnimation() {
		return createAnimation(null, 0.13F, tabletHead01EyeFrames);
	}

	public CCAnimation fireworksCloudWhiteAnimation() {
		return createAnimation("fireworks_cloud_explosion_white", 0.13F, cloudMerge1Frames);
	}

	public CCSpriteFrame surpriseSheep01Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("surprise_sheep01.png");
	}

	/**
	 * Five-element array in descending order, eaten05 first and eaten01 last.
	 */
	public CCSpriteFrame[] surpriseEatenFrames() {
		return new CCSpriteFrame[] { CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("surprise_eaten05.png"), CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("surprise_eaten04.png"), CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("surprise_eaten03.png"), CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("surprise_eaten02.png"), CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("surprise_eaten01.png") };
	}

	public CCSpriteFrame tabletHead01EyeFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("android_tablet_head01_e1.png");
	}

	public CCSpriteFrame flagFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("flag1_01.png");
	}

	public CCSpriteFrame surpriseSheep03Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("surprise_sheep03.png");
	}

	/**
	 * Cached under items_surprisecake_eyes_blinking: five entries, 0.65 s.
	 */
	public CCAnimation surpriseCakeEyesBlinkAnimation() {
		return createAnimation("items_surprisecake_eyes_blinking", 0.13F, surpriseEyesBlinkFrames);
	}

	public CCSpriteFrame tabletHead01Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("android_tablet_head01.png");
	}

	public CCAnimation flagAnimation() {
		return createAnimation(null, 0.26F, flagFrames);
	}

	public CCAnimation perfumeAnimation() {
		return createAnimation("item1_love_perfume_animation", 0.13F, perfumeFrames);
	}

	/**
	 * Uses 0.26 s, so its nine entries last 2.34 s, while the blink animation for the same eyes
	 * uses 0.13 s.
	 */
	public CCAnimation surpriseCakeEyesLookAnimation() {
		return createAnimation("items_surprisecake_eyes_look", 0.26F, surpriseEyesLookFrames);
	}

	public CCSpriteFrame tabletHead02Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("android_tablet_head02.png");
	}

	/**
	 * Looks up empty.png, the same name that ends several animation tables, such as
	 * itemPoolSplashFrames and the fireworks tables.
	 */
	public CCSpriteFrame emptyFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("empty.png");
	}

	public CCSpriteFrame perfume01Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("item1_perfume01.png");
	}

	public CCSpriteFrame surpriseEyes01Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("surprise_eyes01.png");
	}

	/**
	 * Unkeyed, 15 entries, 1.95 s. tabletHead03EyeAnimation builds its parallel list at the same
	 * delay, so both run for the same length.
	 */
	public CCAnimation tabletHeadAnimation() {
		return createAnimation(null, 0.13F, tabletHeadFrames);
	}

	public CCSpriteFrame fireworksBox01Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("fireworks_box01.png");
	}

	public CCSpriteFrame plushSheepFrame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_plushsheep.png");
	}

	public CCSpriteFrame surpriseCake02Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("surprise_cake02.png");
	}

	public CCAnimation tabletHead03EyeAnimation() {
		return createAnimation(null, 0.13F, tabletHead03EyeFrames);
	}

	public CCSpriteFrame fireworksBox02Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("fireworks_box02.png");
	}

	public CCSpriteFrame itemPool01Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("items1_pool01.png");
	}

	/**
	 * The sheep stills 01 to 04 each have their own getter; none of them is assembled into an
	 * array or animation here.
	 */
	public CCSpriteFrame surpriseSheep02Frame() {
		CCSpriteFrameCache frameCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		return frameCache.spriteFrameByName("surprise_sheep02.png");
	}
}
