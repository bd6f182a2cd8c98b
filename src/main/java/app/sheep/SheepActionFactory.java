/*
 * Builds, for one sheep kind, a table that maps each animation id from 0 to 120 to a freshly built
 * ActionSet of sprite frames and cocos2d actions. The constructor picks a PetFrames source once,
 * from the low two bits of the kind. createActions then sends every id through buildSet, which
 * chooses the body and head frames and passes them to set and newSet. Those turn each frame list
 * into animate actions. All animations share FRAME_DELAY, so a one-shot set lasts its body frame
 * count times 0.1 s, while a looping set has infinite duration. The caller owns the SparseArray,
 * and createActions must fill it before any id is looked up.
 */
package app.sheep;

import android.util.SparseArray;

import app.game.Pasture;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCSpriteFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * The animation table of one kind of sheep: its frame set and the frame sets a BattleUnit plays by
 * animation id. Kinds 0 to 3 are white ram, white ewe, black ram and black ewe; kinds 4 to 7 are
 * their lambs and use the same frames.
 */
public class SheepActionFactory {

	/** The "no position" marker of a frame set's head and tail positions. */
	public static final CGGeometry.CGPoint INFINITE_POINT = CGGeometry.CGPointMake(Float.POSITIVE_INFINITY,
			Float.POSITIVE_INFINITY);

	// Idle choices by mood, {animation id, weight}.
	public static final int[][] modeZeroTable = { { 8, 6 }, { 44, 2 }, { 45, 2 } };
	/**
	 * basicTable is modeZeroTable plus id 50 at weight 1, so its weights sum to 11 against
	 * modeZeroTable's 10.
	 */
	public static final int[][] basicTable = { { 8, 6 }, { 44, 2 }, { 45, 2 }, { 50, 1 } };
	public static final int[][] smallTable = { { 8, 4 }, { 50, 3 } };
	public static final int[][] largeTable = { { 8, 6 }, { 44, 2 } };
	public static final int[][] defaultTable = { { 8, 6 }, { 50, 2 } };
	public static final int[][] modeTwoTable = { { 30, 6 }, { 8, 2 } };

	// Idle choices by condition, {animation id, weight}; the empty ones add nothing to the mood's.
	public static final int[][] EMPTY_PAIRS = {};
	public static final int[][] EMPTY_PAIRS_O = {};
	public static final int[][] EMPTY_PAIRS_P = {};
	public static final int[][] EMPTY_PAIRS_Q = {};
	public static final int[][] EMPTY_PAIRS_V = {};
	public static final int[][] EMPTY_INT_PAIRS = {};
	/**
	 * Each one-pair table names a single id that buildSet builds explicitly, with weight 1; for
	 * example, 78 is the standing body with the loving head frame.
	 */
	public static final int[][] PAIRS_46 = { { 46, 1 } };
	public static final int[][] PAIRS_48_50 = { { 48, 1 }, { 50, 1 } };
	public static final int[][] GRAZE_RANGES = { { 78, 1 } };
	public static final int[][] HOP_RANGES = { { 76, 1 } };
	public static final int[][] LOOK_RANGES = { { 72, 1 } };
	public static final int[][] HAPPY_RANGES = { { 82, 1 } };
	public static final int[][] DRENCHED_RANGES = { { 80, 1 } };
	public static final int[][] CALM_RANGES = { { 26, 1 } };
	public static final int[][] HEAD_OFFSETS = { { 30, 1 } };

	/** Seconds per frame of every animation. */
	private static final float FRAME_DELAY = 0.1f;

	/** Highest animation id a BattleUnit plays. */
	private static final int LAST_ID = 120;

	/** One animation: the frames and actions for the body and its four part sprites. */
	public static class ActionSet {
		/**
		 * Set to 1000 + id in newSet, so id 45 gets tag 1045 and no two ids share a tag.
		 */
		public int tag;
		public int stage;
		/**
		 * Infinite for looping sets; otherwise the number of body frames times FRAME_DELAY.
		 */
		public float duration;
		public boolean looping;
		/**
		 * newSet always passes false.
		 */
		public boolean reversed;
		public CCSpriteFrame firstFrame;
		public List<CCAction> bodyActions;
		public CCSpriteFrame headFrame;
		public List<CCAction> headActions;
		/**
		 * newSet sets both positions to INFINITE_POINT and nothing here changes them.
		 */
		public CGGeometry.CGPoint headPosition;
		public CCSpriteFrame tailFrame;
		public List<CCAction> tailActions;
		public CGGeometry.CGPoint tailPosition;
		public CCSpriteFrame eyeFrame;
		public List<CCAction> eyeActions;
		public CCSpriteFrame extraFrame;
		public List<CCAction> extraActions;

		public ActionSet(float duration, boolean looping, boolean reversed) {
			this.duration = duration;
			this.looping = looping;
			this.reversed = reversed;
		}
	}

	/**
	 * Chosen once in the constructor and read by every set that buildSet makes.
	 */
	public final PetFrames frames;

	public SheepActionFactory(int kind) {
		// Only the low two bits count, so lamb kind 6 gives 6 & 3 = 2 and shares the frames of
		// kind 2. Any other int maps the same way; -1 & 3 is 3.
		switch (kind & 3) {
		case 1:
			frames = new FemalePetFrames();
			break;
		case 2:
			frames = new PetAnimationSet();
			break;
		case 3:
			frames = new PetAnimations();
			break;
		default:
			frames = new MaleCharacterSprites();
			break;
		}
	}

	/** Fills the table of one sheep with a fresh set per animation id. */
	public void createActions(SparseArray<ActionSet> animations) {
		// LAST_ID is inclusive, so this makes 121 entries, and ids without their own case still
		// get a set from the default branch. put replaces an existing key, so a second call
		// rebuilds every set.
		for (int id = 0; id <= LAST_ID; id++) {
			animations.put(id, buildSet(id));
		}
	}

	/** Empties the table; the sets' actions run under their tags on the sheep, which stops them. */
	public void releaseActions(SparseArray<ActionSet> animations, Pasture world) {
		// The world argument is not read; only the table is emptied.
		animations.clear();
	}

	private ActionSet buildSet(int id) {
		PetFrames f = frames;
		switch (id) {
		case 1:
			// Only ids 1, 3 and 8 get eye actions; every other set leaves eyeFrame and eyeActions
			// null.
			return eyes(set(id, f.getStandingBreathFrames(), f.getStandingHeadFrame(), true), f.getEyesFrames());
		case 3:
			return eyes(set(id, f.getWalkingFrames(), f.getWalkingHeadFrames(), true), f.getEyesWalkingFrames());
		case 7:
			return set(id, f.getSnapFrames(), f.getSnapHeadFrame(), false);
		case 8:
			return eyes(set(id, f.getIdleBreathFrames(), f.getStandingHeadFrame(), true), f.getEyesFrames());
		case 10:
			return set(id, f.getLandingFrames(), f.getLandingHeadFrames(), false);
		case 13:
			return set(id, f.getStandingBreathFrames(), f.getEatingFrames(), true);
		case 21:
			return set(id, f.getStandingBreathFrames(), f.getEatingShortFrames(), false);
		case 12:
			return set(id, f.getRollEndFrames(), f.getStandingHeadFrame(), false);
		case 23:
			return set(id, f.getSleepLeftRightFrames(), f.getFallingInSleepHeadFrame(), false);
		case 24:
			return set(id, f.getSleepDefaultFrames(), f.getSleepHappyFrames(), true);
		case 25:
			return set(id, f.getGoingToDieFrames(), f.getGoingToDieHeadFrame(), false);
		case 26:
			return set(id, f.getStandingBreathFrames(), f.getHappyCameraFrames(), true);
		case 30:
			return set(id, f.getStandingBreathFrames(), f.getAngryWalkingFrames(), true);
		case 44:
			return set(id, f.getStandingBreathFrames(), f.getSniffFrames(), false);
		case 45:
			return set(id, f.getSneezeFrames(), f.getStandingHeadFrame(), false);
		case 46:
			return set(id, f.getStandingBreathFrames(), f.getHungryFrames(), false);
		case 48:
		case 49:
			// Both ids use the tired head frames: 48 plays them once and 49 loops.
			return set(id, f.getStandingBreathFrames(), f.getTiredFrames(), id == 49);
		case 50:
			return set(id, f.getStandingBreathFrames(), f.getMaehFrames(), false);
		case 56:
			return set(id, f.getSleepDrenchedFrames(), f.getSleepHappyFrames(), true);
		case 58:
		case 60:
			// Ids 58 and 60 build identical sets apart from their tags.
			return set(id, f.getStandingDrenchedFrames(), f.getStandingHeadFrame(), true);
		case 61:
			return set(id, f.getWalkingDrenchedFrames(), f.getWalkingHeadFrames(), true);
		case 62:
			return set(id, f.getIdleDrenchedFrames(), f.getStandingHeadFrame(), true);
		case 67:
			return set(id, f.getSleepLeftRightDrenchedFrames(), f.getFallingInSleepHeadFrame(), false);
		case 68:
			return set(id, f.getGoingToDieDrenchedFrames(), f.getGoingToDieHeadFrame(), false);
		case 72:
			return set(id, f.getPoisonedFrames(), f.getStandingHeadFrame(), true);
		case 74:
			return set(id, f.getStandingBreathFrames(), f.getHungryFrames(), true);
		case 76:
			return set(id, f.getStandingBreathFrames(), f.getCoolDrinkFrames(), true);
		case 78:
			return set(id, f.getStandingBreathFrames(), f.getLovingHeadFrame(), true);
		case 80:
			return set(id, f.getOverheatedFrames(), f.getStandingHeadFrame(), true);
		case 82:
			return set(id, f.getShiveringFrames(), f.getStandingHeadFrame(), true);
		case 91:
			return set(id, f.getBalloonFrames(), f.getStandingHeadFrame(), true);
		case 92:
			return set(id, f.getBalloonDrenchedFrames(), f.getStandingHeadFrame(), true);
		case 95:
		case 97:
			// Ids 95 and 97 build identical sets apart from their tags.
			return set(id, f.getJumpFrames(), f.getJumpHeadFrames(), true);
		case 96:
			return set(id, f.getJumpDrenchedFrames(), f.getJumpHeadFrames(), true);
		case 115:
			return set(id, f.getHitFrames(), f.getStandingHeadFrame(), true);
		default:
			// Ids 56 to 114 are the wet look.
			if (id >= 56 && id <= 114) {
				// For example, id 57 has no case of its own and lands here. Ids 0, 2 and 116 to
				// 120 fall through to the dry idle set below.
				return set(id, f.getIdleDrenchedFrames(), f.getStandingHeadFrame(), true);
			}
			return set(id, f.getIdleBreathFrames(), f.getStandingHeadFrame(), true);
		}
	}

	/** Adds the kind's own eyes (rams' eye frames; none for the others) to a set. */
	private static ActionSet eyes(ActionSet set, ArrayList<CCSpriteFrame> eyes) {
		// A null list, an empty list or a null first frame all leave the set without eyes. The
		// eyes loop exactly when the body does.
		if (eyes != null && !eyes.isEmpty() && eyes.get(0) != null) {
			set.eyeFrame = eyes.get(0);
			set.eyeActions = animate(eyes, set.looping);
		}
		return set;
	}

	/**
	 * A single head frame overload: the head stays static, with no head actions.
	 */
	private ActionSet set(int id, ArrayList<CCSpriteFrame> body, CCSpriteFrame head, boolean looping) {
		ActionSet set = newSet(id, body, looping);
		set.headFrame = head;
		return set;
	}

	private ActionSet set(int id, ArrayList<CCSpriteFrame> body, ArrayList<CCSpriteFrame> head, boolean looping) {
		ActionSet set = newSet(id, body, looping);
		// A null or empty head list leaves headFrame and headActions null.
		if (head != null && !head.isEmpty()) {
			set.headFrame = head.get(0);
			set.headActions = animate(head, looping);
		}
		return set;
	}

	private ActionSet newSet(int id, ArrayList<CCSpriteFrame> body, boolean looping) {
		// A null body counts as zero frames, so a one-shot set gets duration 0 and keeps a null
		// firstFrame and null bodyActions.
		int frameCount = body == null ? 0 : body.size();
		// For example, 7 body frames played once give 7 × 0.1 = 0.7 s.
		ActionSet set = new ActionSet(looping ? Float.POSITIVE_INFINITY : frameCount * FRAME_DELAY, looping, false);
		set.tag = 1000 + id;
		// Head and tail go to their default spots for the unit's mood.
		set.headPosition = INFINITE_POINT;
		set.tailPosition = INFINITE_POINT;
		// Every set gets the normal tail frame and no tail actions, whatever the id.
		set.tailFrame = frames.getTailNormalFrame();
		if (frameCount > 0) {
			set.firstFrame = body.get(0);
			set.bodyActions = animate(body, looping);
		}
		return set;
	}

	private static List<CCAction> animate(ArrayList<CCSpriteFrame> frames, boolean looping) {
		// Every frame in the list is shown for FRAME_DELAY seconds.
		CCAnimation animation = CCAnimation.animationWithFrames(CCAnimation.class, frames, FRAME_DELAY);
		CCActionInterval.CCAnimate animate = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class,
				animation, false);
		List<CCAction> actions = new ArrayList<CCAction>(1);
		if (looping) {
			// Looping wraps the single animate in a RepeatForever, which never finishes. This
			// matches the infinite duration that newSet gives looping sets.
			actions.add(CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, animate));
		} else {
			actions.add(animate);
		}
		return actions;
	}
}
