/*
 * Provides one pet's sprite frames, in a dry look and a "drenched" look. Single frames are looked
 * up by name in the shared cocos2d sprite frame cache on every call. Frame sequences are built
 * from the static name arrays at the bottom through the inherited loadFrames. Many sequence
 * getters store their list in a field on the first call and return that same list afterwards; the
 * fields are declared either here or in PetFrames. Other getters build a new list on each call. In
 * the name arrays, a repeated name takes up extra entries, which is how a pose is held longer
 * within a sequence.
 */
package app.sheep;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.util.ArrayList;

public abstract class PetAnimationBase extends PetFrames {
	/**
	 * Each list here stays null until its getter first runs and then belongs to this instance.
	 */
	private ArrayList<CCSpriteFrame> breathCycleFrames = null;
	private ArrayList<CCSpriteFrame> goToSleepDrenchedFrames = null;
	private ArrayList<CCSpriteFrame> goToSleepFrames = null;
	private ArrayList<CCSpriteFrame> goToSleepFullDrenchedFrames = null;
	private ArrayList<CCSpriteFrame> goToSleepFullFrames = null;
	private ArrayList<CCSpriteFrame> goToSleepShortDrenchedFrames = null;
	private ArrayList<CCSpriteFrame> goToSleepShortFrames = null;
	private ArrayList<CCSpriteFrame> idleBreathDrenchedFrames = null;
	/**
	 * Filled only by getLandingDrenched2Frames, which overwrites it on every call.
	 */
	private ArrayList<CCSpriteFrame> landingHoldDrenchedFrames = null;
	private ArrayList<CCSpriteFrame> landingHoldFrames = null;

    /**
     * Builds the 7-frame short sleep sway on the first call and returns the same list afterwards.
     */
    @Override
    ArrayList<CCSpriteFrame> getStandingSleepShortFrames() {
        if (this.goToSleepShortFrames == null) {
            this.goToSleepShortFrames = this.loadFrames(PetAnimationBase.sleepLeftShortNames);
        }
        return this.goToSleepShortFrames;
    }

    /**
     * Looks the frame up by name in the shared cache on each call; nothing is kept on this object.
     */
    CCSpriteFrame getSnapFrame() {
        return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("black_snap01.png");
    }

    /**
     * Drenched counterpart of the short sway, with the same 7-entry left-then-right order, built
     * once.
     */
    @Override
    ArrayList<CCSpriteFrame> getStandingSleepDrenchedShortFrames() {
        if (this.goToSleepShortDrenchedFrames == null) {
            this.goToSleepShortDrenchedFrames = this.loadFrames(PetAnimationBase.sleepLeftShortDrenchedNames);
        }
        return this.goToSleepShortDrenchedFrames;
    }

    /**
     * Caches the 7-frame gain sequence in the inherited gainFrames: gain01 to gain04, a second
     * gain04, then two gain01 entries to finish.
     */
    @Override
    ArrayList<CCSpriteFrame> getGainFrames() {
        if (this.gainFrames == null) {
            this.gainFrames = this.loadFrames(PetAnimationBase.gainNames2);
        }
        return this.gainFrames;
    }

    /**
     * Twelve copies of black_landing01.png, so the whole sequence shows a single pose; cached in
     * landingHoldFrames.
     */
    @Override
    ArrayList<CCSpriteFrame> getLanding2Frames() {
        if (this.landingHoldFrames == null) {
            this.landingHoldFrames = this.loadFrames(PetAnimationBase.landingHoldNames);
        }
        return this.landingHoldFrames;
    }

    /**
     * Tail shot frames come as parts 1a, 1b and 2, each with a drenched name further down, and all
     * are fetched by name per call.
     */
    public CCSpriteFrame getTailShot1bFrame() {
        return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("black_tailshot01b.png");
    }

    /**
     * Builds a fresh 12-frame list on every call, stores it in landingHoldDrenchedFrames, and
     * returns the value of that assignment.
     */
    @Override
    ArrayList<CCSpriteFrame> getLandingDrenched2Frames() {
        return this.landingHoldDrenchedFrames = this.loadFrames(PetAnimationBase.landingDrenchedNames2);
    }

    /**
     * The same name is the resting pose inside several name arrays, such as breathBlackNames and
     * the sleep sway arrays.
     */
    public CCSpriteFrame getStandingFrame() {
        return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("black_standing01.png");
    }

    /**
     * Three jump frames, cached in the inherited jumpFrames field.
     */
    @Override
    ArrayList<CCSpriteFrame> getJumpFrames() {
        if (this.jumpFrames == null) {
            this.jumpFrames = this.loadFrames(PetAnimationBase.jumpNames2);
        }
        return this.jumpFrames;
    }

    public CCSpriteFrame getTailShot1aFrame() {
        return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("black_tailshot01a.png");
    }

    /**
     * Three drenched jump frames, cached in the inherited jumpDrenchedFrames.
     */
    @Override
    ArrayList<CCSpriteFrame> getJumpDrenchedFrames() {
        if (this.jumpDrenchedFrames == null) {
            this.jumpDrenchedFrames = this.loadFrames(PetAnimationBase.jumpDrenchedNames2);
        }
        return this.jumpDrenchedFrames;
    }

    /**
     * A cocos2d anchor point is given as fractions of the frame's width and height: 0.58 is just
     * right of centre, and 0.37222221 is below the vertical middle because y counts up from the
     * bottom.
     */
    public CGGeometry.CGPoint getAnchorPoint() {
        return CGGeometry.CGPointMake(0.58F, 0.37222221F);
    }

    /**
     * Kissing comes as frames 01 and 02, each with a _drenched name, and all are looked up per
     * call.
     */
    CCSpriteFrame getKissingFrame() {
        return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("black_kissing01.png");
    }

    CCSpriteFrame getKissingDrenchedFrame() {
        return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("black_kissing01_drenched.png");
    }

    @Override
    public CCSpriteFrame getTailShot2Frame() {
        return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("black_tailshot02.png");
    }

    CCSpriteFrame getKissing2Frame() {
        return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("black_kissing02.png");
    }

    public CCSpriteFrame getTailNormalFrame() {
        return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("black_tail01_normal.png");
    }

    CCSpriteFrame getKissing2DrenchedFrame() {
        return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("black_kissing02_drenched.png");
    }

    /**
     * Three landing frames, cached in the inherited landingFrames; the drenched set has four
     * frames and is rebuilt per call.
     */
    @Override
    ArrayList<CCSpriteFrame> getLandingFrames() {
        if (this.landingFrames == null) {
            this.landingFrames = this.loadFrames(PetAnimationBase.landingNames2);
        }
        return this.landingFrames;
    }

    /**
     * Pairs standing01 with breath02; getStandingBreathFrames pairs it with breath01 instead.
     */
    @Override
    ArrayList<CCSpriteFrame> getStandingBreathAltFrames() {
        if (this.standingBreathAltFrames == null) {
            this.standingBreathAltFrames = this.loadFrames(PetAnimationBase.standingBreath2Names);
        }
        return this.standingBreathAltFrames;
    }

    /**
     * Two picked-up frames, cached in the inherited pickedUpFrames.
     */
    @Override
    ArrayList<CCSpriteFrame> getPickedUpFrames() {
        if (this.pickedUpFrames == null) {
            this.pickedUpFrames = this.loadFrames(PetAnimationBase.pickedUpNames2);
        }
        return this.pickedUpFrames;
    }

    /**
     * standing01 then breath01, cached in the inherited standingBreathFrames.
     */
    ArrayList<CCSpriteFrame> getStandingBreathFrames() {
        if (this.standingBreathFrames == null) {
            this.standingBreathFrames = this.loadFrames(PetAnimationBase.standingBreathNames2);
        }
        return this.standingBreathFrames;
    }

    /**
     * Sled names put the colour at the end and use _wet, not _drenched, for the wet look.
     */
    CCSpriteFrame getSledSheepSprite() {
        return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sled_sheep_black.png");
    }

    CCSpriteFrame getSledSheepWetSprite() {
        return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sled_sheep_black_wet.png");
    }

    /**
     * Seven-frame sleep loop: 01, 02, 03 twice, back through 02 and 01, then 04 last; cached in
     * the inherited sleepDefaultFrames.
     */
    @Override
    ArrayList<CCSpriteFrame> getSleepDefaultFrames() {
        if (this.sleepDefaultFrames == null) {
            this.sleepDefaultFrames = this.loadFrames(PetAnimationBase.sleepDefaultNames2);
        }
        return this.sleepDefaultFrames;
    }

    /**
     * Fifteen frames, two of breath02 followed by thirteen of standing01, so most of the sequence
     * is the standing pose; cached in the inherited idleBreathFrames.
     */
    @Override
    ArrayList<CCSpriteFrame> getIdleBreathFrames() {
        if (this.idleBreathFrames == null) {
            this.idleBreathFrames = this.loadFrames(PetAnimationBase.breathBlackNames);
        }
        return this.idleBreathFrames;
    }

    /**
     * Drenched idle with the same 2 + 13 layout, kept in idleBreathDrenchedFrames declared in this
     * class.
     */
    @Override
    ArrayList<CCSpriteFrame> getIdleDrenchedFrames() {
        if (this.idleBreathDrenchedFrames == null) {
            this.idleBreathDrenchedFrames = this.loadFrames(PetAnimationBase.breathDrenchedNames);
        }
        return this.idleBreathDrenchedFrames;
    }

    /**
     * Six frames, which are gainNames2 without its leading gain01; cached in the inherited
     * gainShortFrames.
     */
    @Override
    ArrayList<CCSpriteFrame> getGainShortFrames() {
        if (this.gainShortFrames == null) {
            this.gainShortFrames = this.loadFrames(PetAnimationBase.gainShortNames2);
        }
        return this.gainShortFrames;
    }

    /**
     * Falling asleep uses one single frame for each look, dry and drenched.
     */
    CCSpriteFrame getFallingInSleepFrame() {
        return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("black_fallinginsleep01.png");
    }

    CCSpriteFrame getFallingInSleepDrenchedFrame() {
        return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("black_fallinginsleep01_drenched.png");
    }

    /**
     * Four walking frames, cached in the inherited walkingFrames.
     */
    @Override
    ArrayList<CCSpriteFrame> getWalkingFrames() {
        if (this.walkingFrames == null) {
            this.walkingFrames = this.loadFrames(PetAnimationBase.walkingNames2);
        }
        return this.walkingFrames;
    }

    /**
     * Index 1 of rollEndDrenchedNames is black_rollend02_drenched.png, the drenched match for the
     * name getRollEndFrame uses.
     */
    CCSpriteFrame getRollEndDrenchedSprite() {
        return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(PetAnimationBase.rollEndDrenchedNames[1]);
    }

    /**
     * Rebuilds the three drenched roll-end frames on every call; no field keeps them.
     */
    @Override
    ArrayList<CCSpriteFrame> getRollEndDrenchedFrames() {
        return this.loadFrames(PetAnimationBase.rollEndDrenchedNames);
    }

    CCSpriteFrame getSnapDrenchedFrame() {
        return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("black_snap01_drenched.png");
    }

    public CCSpriteFrame getTailShot1bDrenchedFrame() {
        return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("black_tailshot01b_drenched.png");
    }

    public CCSpriteFrame getTailShot1aDrenchedFrame() {
        return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("black_tailshot01a_drenched.png");
    }

    public CCSpriteFrame getTailShot2DrenchedFrame() {
        return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("black_tailshot02_drenched.png");
    }

    /**
     * Two balloon frames, cached in an inherited field; the drenched names put _drenched before
     * the number.
     */
    @Override
    ArrayList<CCSpriteFrame> getBalloonFrames() {
        if (this.balloonFrames == null) {
            this.balloonFrames = this.loadFrames(PetAnimationBase.balloonNames2);
        }
        return this.balloonFrames;
    }

    @Override
    ArrayList<CCSpriteFrame> getBalloonDrenchedFrames() {
        if (this.balloonDrenchedFrames == null) {
            this.balloonDrenchedFrames = this.loadFrames(PetAnimationBase.balloonDrenchedNames2);
        }
        return this.balloonDrenchedFrames;
    }

    /**
     * Eight-frame breathing cycle: three standing01, breath01, three breath02, then breath01 back;
     * built once into breathCycleFrames.
     */
    public ArrayList<CCSpriteFrame> getStandingBreathMixFrames() {
        if (this.breathCycleFrames == null) {
            this.breathCycleFrames = this.loadFrames(PetAnimationBase.standingBreathCycleNames);
        }
        return this.breathCycleFrames;
    }

    /**
     * The witch name, like the sled names, ends with the colour instead of starting with it.
     */
    CCSpriteFrame getWitchSprite() {
        return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("witch_black.png");
    }

    /**
     * Both charging sequences have four frames and are rebuilt per call; their single sprites
     * further down use "_h01" names without the colour prefix.
     */
    ArrayList<CCSpriteFrame> getChargingAngryFrames() {
        return this.loadFrames(PetAnimationBase.angryChargeNames);
    }

    ArrayList<CCSpriteFrame> getChargingHappyFrames() {
        return this.loadFrames(PetAnimationBase.happyChargeNames);
    }

    /**
     * Twelve-frame sway with no standing frames: left1 to left3, left3 again and back to left1,
     * then the same pattern through right1 to right3; cached in goToSleepFrames.
     */
    ArrayList<CCSpriteFrame> getSleepLeftRightFrames() {
        if (this.goToSleepFrames == null) {
            this.goToSleepFrames = this.loadFrames(PetAnimationBase.sleepLeftNames);
        }
        return this.goToSleepFrames;
    }

    /**
     * Drenched version of the twelve-frame sway, cached in goToSleepDrenchedFrames.
     */
    ArrayList<CCSpriteFrame> getSleepLeftRightDrenchedFrames() {
        if (this.goToSleepDrenchedFrames == null) {
            this.goToSleepDrenchedFrames = this.loadFrames(PetAnimationBase.sleepLeftDrenchedNames);
        }
        return this.goToSleepDrenchedFrames;
    }

    /**
     * Drenched breathing cycle with the same eight-entry layout as standingBreathCycleNames,
     * rebuilt per call.
     */
    ArrayList<CCSpriteFrame> getStandingDrenchedFrames() {
        return this.loadFrames(PetAnimationBase.standingBreathDrenchedNames);
    }

    /**
     * Each drenched list getter from here to getWalkingDrenchedFrames returns a newly built list
     * on every call.
     */
    @Override
    ArrayList<CCSpriteFrame> getFlyingDrenchedFrames() {
        return this.loadFrames(PetAnimationBase.flyingDrenchedNames2);
    }

    /**
     * Ten drenched gain frames, 01 up to 06, 06 again, 05, then two 01 entries, which is a
     * different shape from the seven dry frames.
     */
    @Override
    ArrayList<CCSpriteFrame> getGainDrenchedFrames() {
        return this.loadFrames(PetAnimationBase.gainDrenchedNames2);
    }

    /**
     * Four drenched landing frames, one more than the dry landing sequence.
     */
    @Override
    ArrayList<CCSpriteFrame> getLandingDrenchedFrames() {
        return this.loadFrames(PetAnimationBase.landingDrenchedShortNames);
    }

    @Override
    ArrayList<CCSpriteFrame> getPickedUpDrenchedFrames() {
        return this.loadFrames(PetAnimationBase.pickedUpDrenchedNames2);
    }

    /**
     * Drenched sleep loop with the same seven-entry layout as sleepDefaultNames2.
     */
    @Override
    ArrayList<CCSpriteFrame> getSleepDrenchedFrames() {
        return this.loadFrames(PetAnimationBase.sleepDrenchedNames);
    }

    CCSpriteFrame getStandingDrenchedFrame() {
        return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("black_standingdrenched01.png");
    }

    @Override
    ArrayList<CCSpriteFrame> getWalkingDrenchedFrames() {
        return this.loadFrames(PetAnimationBase.walkingDrenchedNames2);
    }

    /**
     * The dry single roll-end frame is the middle entry of rollEndMidNames.
     */
    CCSpriteFrame getRollEndFrame() {
        return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("black_rollend02.png");
    }

    /**
     * Six frames with goingtodie01 doubled at the start, cached in the inherited goingToDieFrames;
     * the drenched getter below keeps the same layout and is cached too.
     */
    @Override
    ArrayList<CCSpriteFrame> getGoingToDieFrames() {
        if (this.goingToDieFrames == null) {
            this.goingToDieFrames = this.loadFrames(PetAnimationBase.goingToDieNames2);
        }
        return this.goingToDieFrames;
    }

    @Override
    ArrayList<CCSpriteFrame> getGoingToDieDrenchedFrames() {
        if (this.goingToDieDrenchedFrames == null) {
            this.goingToDieDrenchedFrames = this.loadFrames(PetAnimationBase.goingToDieDrenchedNames2);
        }
        return this.goingToDieDrenchedFrames;
    }

    CCSpriteFrame getChargingAngrySprite() {
        return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("chargingangry_h01.png");
    }

    /**
     * Three roll-end frames, cached in the inherited rollEndFrames.
     */
    @Override
    ArrayList<CCSpriteFrame> getRollEndFrames() {
        if (this.rollEndFrames == null) {
            this.rollEndFrames = this.loadFrames(PetAnimationBase.rollEndMidNames);
        }
        return this.rollEndFrames;
    }

    /**
     * Two flying frames, cached in the inherited flyingFrames.
     */
    @Override
    ArrayList<CCSpriteFrame> getFlyingFrames() {
        if (this.flyingFrames == null) {
            this.flyingFrames = this.loadFrames(PetAnimationBase.flyingNames2);
        }
        return this.flyingFrames;
    }

    CCSpriteFrame getChargingHappySprite() {
        return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("charginghappy_h01.png");
    }

    /**
     * Three roll frames, cached in the inherited rollFrames.
     */
    @Override
    ArrayList<CCSpriteFrame> getRollFrames() {
        if (this.rollFrames == null) {
            this.rollFrames = this.loadFrames(PetAnimationBase.rollNames2);
        }
        return this.rollFrames;
    }

    /**
     * Fourteen-frame sway that starts each side from standing01: standing, left1 to left3 and
     * back, standing again, then right1 to right3 and back; cached in goToSleepFullFrames.
     */
    @Override
    ArrayList<CCSpriteFrame> getStandingSleepFrames() {
        if (this.goToSleepFullFrames == null) {
            this.goToSleepFullFrames = this.loadFrames(PetAnimationBase.sleepLeftWithStandingNames);
        }
        return this.goToSleepFullFrames;
    }

    /**
     * Snap frames 02 to 04, cached in the inherited snapFrames; frame 01 is available alone from
     * getSnapFrame.
     */
    ArrayList<CCSpriteFrame> getSnapFrames() {
        if (this.snapFrames == null) {
            this.snapFrames = this.loadFrames(PetAnimationBase.snapNames2);
        }
        return this.snapFrames;
    }

    /**
     * Drenched fourteen-frame sway that starts each side from standingdrenched01, cached in
     * goToSleepFullDrenchedFrames.
     */
    ArrayList<CCSpriteFrame> getStandingSleepDrenchedFrames() {
        if (this.goToSleepFullDrenchedFrames == null) {
            this.goToSleepFullDrenchedFrames = this.loadFrames(PetAnimationBase.sleepLeftDrenchedStandingNames);
        }
        return this.goToSleepFullDrenchedFrames;
    }

    /**
     * Drenched snap frames 02 to 04, cached in the inherited snapDrenchedFrames.
     */
    ArrayList<CCSpriteFrame> getSnapDrenchedFrames() {
        if (this.snapDrenchedFrames == null) {
            this.snapDrenchedFrames = this.loadFrames(PetAnimationBase.snapDrenchedNames2);
        }
        return this.snapDrenchedFrames;
    }

    /**
     * These static finals are set when the class loads, before any instance getter can run, so
     * placing them after the methods does not matter.
     */
    private static final String[] breathBlackNames = {"black_breath02.png", "black_breath02.png", "black_standing01.png", "black_standing01.png", "black_standing01.png", "black_standing01.png", "black_standing01.png", "black_standing01.png", "black_standing01.png", "black_standing01.png", "black_standing01.png", "black_standing01.png", "black_standing01.png", "black_standing01.png", "black_standing01.png"};
    private static final String[] breathDrenchedNames = {"black_breathdrenched02.png", "black_breathdrenched02.png", "black_standingdrenched01.png", "black_standingdrenched01.png", "black_standingdrenched01.png", "black_standingdrenched01.png", "black_standingdrenched01.png", "black_standingdrenched01.png", "black_standingdrenched01.png", "black_standingdrenched01.png", "black_standingdrenched01.png", "black_standingdrenched01.png", "black_standingdrenched01.png", "black_standingdrenched01.png", "black_standingdrenched01.png"};
    private static final String[] walkingNames2 = {"black_walking01.png", "black_walking02.png", "black_walking03.png", "black_walking04.png"};
    private static final String[] sleepLeftWithStandingNames = {"black_standing01.png", "black_gotosleep01_left1.png", "black_gotosleep02_left2.png", "black_gotosleep03_left3.png", "black_gotosleep03_left3.png", "black_gotosleep02_left2.png", "black_gotosleep01_left1.png", "black_standing01.png", "black_gotosleep04_right1.png", "black_gotosleep05_right2.png", "black_gotosleep06_right3.png", "black_gotosleep06_right3.png", "black_gotosleep05_right2.png", "black_gotosleep04_right1.png"};
    /**
     * Seven entries: standing, one pass left and back through left2, then ends on right1.
     */
    private static final String[] sleepLeftShortNames = {"black_standing01.png", "black_gotosleep01_left1.png", "black_gotosleep02_left2.png", "black_gotosleep03_left3.png", "black_gotosleep03_left3.png", "black_gotosleep02_left2.png", "black_gotosleep04_right1.png"};
    private static final String[] sleepLeftDrenchedStandingNames = {"black_standingdrenched01.png", "black_gotosleep01_left1_drenched.png", "black_gotosleep02_left2_drenched.png", "black_gotosleep03_left3_drenched.png", "black_gotosleep03_left3_drenched.png", "black_gotosleep02_left2_drenched.png", "black_gotosleep01_left1_drenched.png", "black_standingdrenched01.png", "black_gotosleep04_right1_drenched.png", "black_gotosleep05_right2_drenched.png", "black_gotosleep06_right3_drenched.png", "black_gotosleep06_right3_drenched.png", "black_gotosleep05_right2_drenched.png", "black_gotosleep04_right1_drenched.png"};
    private static final String[] sleepLeftShortDrenchedNames = {"black_standingdrenched01.png", "black_gotosleep01_left1_drenched.png", "black_gotosleep02_left2_drenched.png", "black_gotosleep03_left3_drenched.png", "black_gotosleep03_left3_drenched.png", "black_gotosleep02_left2_drenched.png", "black_gotosleep04_right1_drenched.png"};
    private static final String[] standingBreathNames2 = {"black_standing01.png", "black_breath01.png"};
    private static final String[] standingBreath2Names = {"black_standing01.png", "black_breath02.png"};
    private static final String[] sleepDefaultNames2 = {"black_sleepdefault01.png", "black_sleepdefault02.png", "black_sleepdefault03.png", "black_sleepdefault03.png", "black_sleepdefault02.png", "black_sleepdefault01.png", "black_sleepdefault04.png"};
    private static final String[] goingToDieNames2 = {"black_goingtodie01.png", "black_goingtodie01.png", "black_goingtodie02.png", "black_goingtodie03.png", "black_goingtodie04.png", "black_goingtodie05.png"};
    private static final String[] goingToDieDrenchedNames2 = {"black_goingtodie01_drenched.png", "black_goingtodie01_drenched.png", "black_goingtodie02_drenched.png", "black_goingtodie03_drenched.png", "black_goingtodie04_drenched.png", "black_goingtodie05_drenched.png"};
    private static final String[] gainNames2 = {"black_gain01.png", "black_gain02.png", "black_gain03.png", "black_gain04.png", "black_gain04.png", "black_gain01.png", "black_gain01.png"};
    private static final String[] gainShortNames2 = {"black_gain02.png", "black_gain03.png", "black_gain04.png", "black_gain04.png", "black_gain01.png", "black_gain01.png"};
    private static final String[] pickedUpNames2 = {"black_pickedup01.png", "black_pickedup02.png"};
    private static final String[] flyingNames2 = {"black_flying01.png", "black_flying02.png"};
    private static final String[] landingNames2 = {"black_landing01.png", "black_landing02.png", "black_landing03.png"};
    private static final String[] rollNames2 = {"black_roll01.png", "black_roll02.png", "black_roll03.png"};
    /**
     * The three leading standing01 entries make the rest pose last three times as long as breath01
     * does.
     */
    private static final String[] standingBreathCycleNames = {"black_standing01.png", "black_standing01.png", "black_standing01.png", "black_breath01.png", "black_breath02.png", "black_breath02.png", "black_breath02.png", "black_breath01.png"};
    private static final String[] rollEndMidNames = {"black_rollend01.png", "black_rollend02.png", "black_rollend03.png"};
    private static final String[] snapNames2 = {"black_snap02.png", "black_snap03.png", "black_snap04.png"};
    private static final String[] snapDrenchedNames2 = {"black_snap02_drenched.png", "black_snap03_drenched.png", "black_snap04_drenched.png"};
    private static final String[] sleepDrenchedNames = {"black_sleepdrenched01.png", "black_sleepdrenched02.png", "black_sleepdrenched03.png", "black_sleepdrenched03.png", "black_sleepdrenched02.png", "black_sleepdrenched01.png", "black_sleepdrenched04.png"};
    private static final String[] walkingDrenchedNames2 = {"black_walkingdrenched01.png", "black_walkingdrenched02.png", "black_walkingdrenched03.png", "black_walkingdrenched04.png"};
    private static final String[] standingBreathDrenchedNames = {"black_standingdrenched01.png", "black_standingdrenched01.png", "black_standingdrenched01.png", "black_breathdrenched01.png", "black_breathdrenched02.png", "black_breathdrenched02.png", "black_breathdrenched02.png", "black_breathdrenched01.png"};
    private static final String[] flyingDrenchedNames2 = {"black_flying01_drenched.png", "black_flying02_drenched.png"};
    private static final String[] gainDrenchedNames2 = {"black_gain01_drenched.png", "black_gain02_drenched.png", "black_gain03_drenched.png", "black_gain04_drenched.png", "black_gain05_drenched.png", "black_gain06_drenched.png", "black_gain06_drenched.png", "black_gain05_drenched.png", "black_gain01_drenched.png", "black_gain01_drenched.png"};
    private static final String[] landingDrenchedShortNames = {"black_landing01_drenched.png", "black_landing02_drenched.png", "black_landing03_drenched.png", "black_landing04_drenched.png"};
    private static final String[] pickedUpDrenchedNames2 = {"black_pickedup01_drenched.png", "black_pickedup02_drenched.png"};
    private static final String[] rollEndDrenchedNames = {"black_rollend01_drenched.png", "black_rollend02_drenched.png", "black_rollend03_drenched.png"};
    private static final String[] angryChargeNames = {"black_chargingangry01.png", "black_chargingangry02.png", "black_chargingangry03.png", "black_chargingangry04.png"};
    private static final String[] happyChargeNames = {"black_charginghappy01.png", "black_charginghappy02.png", "black_charginghappy03.png", "black_charginghappy04.png"};
    private static final String[] balloonNames2 = {"black_balloons01.png", "black_balloons02.png"};
    private static final String[] balloonDrenchedNames2 = {"black_balloons_drenched01.png", "black_balloons_drenched02.png"};
    private static final String[] jumpNames2 = {"black_jump01.png", "black_jump02.png", "black_jump03.png"};
    private static final String[] jumpDrenchedNames2 = {"black_jumpdrenched01.png", "black_jumpdrenched02.png", "black_jumpdrenched03.png"};
    private static final String[] sleepLeftNames = {"black_gotosleep01_left1.png", "black_gotosleep02_left2.png", "black_gotosleep03_left3.png", "black_gotosleep03_left3.png", "black_gotosleep02_left2.png", "black_gotosleep01_left1.png", "black_gotosleep04_right1.png", "black_gotosleep05_right2.png", "black_gotosleep06_right3.png", "black_gotosleep06_right3.png", "black_gotosleep05_right2.png", "black_gotosleep04_right1.png"};
    private static final String[] sleepLeftDrenchedNames = {"black_gotosleep01_left1_drenched.png", "black_gotosleep02_left2_drenched.png", "black_gotosleep03_left3_drenched.png", "black_gotosleep03_left3_drenched.png", "black_gotosleep02_left2_drenched.png", "black_gotosleep01_left1_drenched.png", "black_gotosleep04_right1_drenched.png", "black_gotosleep05_right2_drenched.png", "black_gotosleep06_right3_drenched.png", "black_gotosleep06_right3_drenched.png", "black_gotosleep05_right2_drenched.png", "black_gotosleep04_right1_drenched.png"};
    /**
     * Every entry is the same name, so the sequence holds one pose for twelve entries.
     */
    private static final String[] landingHoldNames = {"black_landing01.png", "black_landing01.png", "black_landing01.png", "black_landing01.png", "black_landing01.png", "black_landing01.png", "black_landing01.png", "black_landing01.png", "black_landing01.png", "black_landing01.png", "black_landing01.png", "black_landing01.png"};
    private static final String[] landingDrenchedNames2 = {"black_landing01_drenched.png", "black_landing01_drenched.png", "black_landing01_drenched.png", "black_landing01_drenched.png", "black_landing01_drenched.png", "black_landing01_drenched.png", "black_landing01_drenched.png", "black_landing01_drenched.png", "black_landing01_drenched.png", "black_landing01_drenched.png", "black_landing01_drenched.png", "black_landing01_drenched.png"};

}
