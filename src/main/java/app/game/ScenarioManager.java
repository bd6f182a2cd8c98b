/*
 * Drives the sequence of pasture levels. It picks level types to offer, configures each level's
 * colours, sizes, coins, difficulty, music and sprite groups, counts turns toward a per-level
 * limit, and saves or restores its progress as a byte array. resetGame builds the deck of level
 * types and the item maps from ProgressRegistry. startLevel then moves the chosen type to the deck
 * front, builds a fresh LevelConfig through configureLevelType and hands it to the pasture.
 * advanceTurn runs once per turn, transitionToNextLevel ends a level through a statistics scene,
 * and getSelectedLevels draws the next offer; setGameLayer must come first, since most steps read
 * the pasture.
 */
package app.game;

import android.util.SparseArray;

import com.hg.android.Configuration;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCTypes.ccColor4B;
import com.hg.cloudsandsheep.GameConfig;
import com.hg.cloudsandsheep.MainGroup;

import app.audio.SoundManager;
import app.config.SpriteCache;
import app.loading.StatisticsScene;
import app.loading.TransitionUtils;
import app.model.ChargeMeter;
import app.shop.ProgressRegistry;
import app.shop.ItemData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ScenarioManager {

	/**
	 * All level type ids the deck can hold, in starting deck order; restoreState also uses their
	 * positions to top up decks saved with fewer entries.
	 */
	private static final int[] levelIds;
	public static boolean googlePlayEnabled;
	static {
		// True unless the named configuration feature is present; it decides whether type 15 joins
		// levelIds and whether it can be offered as a seasonal type.
		googlePlayEnabled = Configuration.getFeature("deactivate.google.play.scenario") != null ? false
				: true;

		ArrayList<Integer> tmp = new ArrayList<Integer>();
		tmp.add(new Integer(9));
		tmp.add(new Integer(1));
		tmp.add(new Integer(4));
		tmp.add(new Integer(3));
		tmp.add(new Integer(5));
		tmp.add(new Integer(13));
		tmp.add(new Integer(6));
		tmp.add(new Integer(7));
		tmp.add(new Integer(8));
		tmp.add(new Integer(2));
		tmp.add(new Integer(10));
		tmp.add(new Integer(11));
		tmp.add(new Integer(12));
		tmp.add(new Integer(14));
		if (googlePlayEnabled)
			tmp.add(new Integer(15));

		levelIds = new int[tmp.size()];
		for (int i = levelIds.length - 1; i > -1; i--) {
			levelIds[i] = tmp.get(i).intValue();
		}
	}

	/**
	 * Built fresh by startLevel, restoreState and resetGame; configureLevelType writes into it in
	 * place.
	 */
	LevelConfig currentLevel;
	/**
	 * Item ids from scoreTargets, ordered by ascending threshold; pickNextLevel takes the head
	 * while any remain, and markLevelPlayed moves a used one to playedLevels.
	 */
	private ArrayList<Integer> pendingLevels;
	/**
	 * Used targets with the most recent last; once pendingLevels is empty, pickNextLevel draws
	 * from here with weights that grow toward the end.
	 */
	private ArrayList<Integer> playedLevels;
	/**
	 * Level type ids; startLevel moves the type being played to index 0, and getSelectedLevels
	 * never draws the first two positions, so the current and previous types are not drawn at
	 * random.
	 */
	private ArrayList<Integer> levelDeck;
	private int levelIndex = 0;
	/**
	 * -1 means not yet computed; computeTurnLimit fills it lazily.
	 */
	private int turnLimit = -1;
	private int turnCount = 0;
	private int totalTurns = 0;
	private ChargeMeter progressListener;
	/**
	 * The three offered level types; -1 in slot 0 means a new draw is due.
	 */
	private int[] selectedLevels = new int[3];
	private Pasture gameLayer;
	/**
	 * Dialog kind tried right after kind 0; null until applyRewardState first runs, then set to 1
	 * and alternated between 1 and 2.
	 */
	private Integer pendingReward = null;
	/**
	 * Item id to the totalTurns count at which advanceTurn unlocks it.
	 */
	private HashMap<Integer, Integer> turnTriggers;
	/**
	 * Item id to score threshold; resetGame uses it to order pendingLevels.
	 */
	private HashMap<Integer, Integer> scoreTargets;
	/**
	 * Level type to the item ids unlocked whenever a level of that type starts.
	 */
	private SparseArray<Set<Integer>> groupedEvents;
	/**
	 * Base widths indexed by levelIndex; startLevel multiplies the entry by 5, and indices past
	 * the end get a random width instead.
	 */
	private final int[] levelWidths = new int[] { 100, 125, 150, 175, 200, 225,
			250, 275, 300, 325 };

	/**
	 * Set by transitionToNextLevel; getSceneId returns it while it is above zero.
	 */
	private int cachedSceneId = -1;

	/**
	 * Example: levelIndex 3 gives 7 turns; from index 16 on, the limit stays at 20.
	 */
	private void computeTurnLimit() {
		turnLimit = levelIndex + 4;

		if (turnLimit > 20) {
			turnLimit = 20;
		}
	}

	/**
	 * Maps every type from 0 to 15 to an ambience index; any other type leaves the ambience
	 * unchanged.
	 */
	private void applyMusic() {
		SoundManager ac = null;
		switch (currentLevel.levelType) {
		case 0:
		case 6:
		case 7:
		case 9:
		case 11:
			ac = SoundManager.getInstance();
			ac.setAmbienceIndex(0);
			break;
		case 2:
		case 3:
		case 5:
			ac = SoundManager.getInstance();
			ac.setAmbienceIndex(1);
			break;
		case 1:
		case 4:
			ac = SoundManager.getInstance();
			ac.setAmbienceIndex(2);
			break;
		case 8:
		case 10:
			ac = SoundManager.getInstance();
			ac.setAmbienceIndex(3);
			break;
		case 12:
			ac = SoundManager.getInstance();
			ac.setAmbienceIndex(4);
			break;
		case 13:
			ac = SoundManager.getInstance();
			ac.setAmbienceIndex(5);
			break;
		case 14:
			ac = SoundManager.getInstance();
			ac.setAmbienceIndex(6);
			break;
		case 15:
			ac = SoundManager.getInstance();
			ac.setAmbienceIndex(7);
			break;
		}
	}

	/**
	 * Only type 13 turns on the fourth slot; other types keep the LevelConfig default, where it is
	 * off.
	 */
	private void enableFourthSlot() {
		switch (currentLevel.levelType) {
		case 13:
			currentLevel.slotFlags[3] = true;
			break;
		}
	}

	/**
	 * Scale is the world width over 400, never below 1. Example: width 800 with type 4 gives scale
	 * 2, bonusCount round(5*2*0.9)=9 and slotCount round(10*2*0.9)=18; types not listed keep the
	 * default sizes and a factor of 1.
	 */
	private void applyLayoutSizes() {
		float orig = gameLayer.getWorldWidth() / 400.0F;
		float scale = Math.max(1.0F, orig);
		float maxBonusScale = 1.0F;

		switch (currentLevel.levelType) {
		case 4:
			currentLevel.gridWidth = 50.0F;
			currentLevel.cellSize = 27.0F;
			currentLevel.gapSize = 15.0F;
			currentLevel.spriteSize = 6.0F;
			currentLevel.iconSize = 2.0F;
			maxBonusScale = 0.9F;
			break;
		case 5:
			currentLevel.gridWidth = 40.0F;
			currentLevel.cellSize = 17.0F;
			currentLevel.gapSize = 15.0F;
			currentLevel.spriteSize = 14.0F;
			currentLevel.iconSize = 14.0F;
			break;
		case 8:
			currentLevel.gridWidth = 40.0F;
			currentLevel.cellSize = 17.0F;
			currentLevel.gapSize = 15.0F;
			currentLevel.spriteSize = 20.0F;
			currentLevel.iconSize = 8.0F;
			maxBonusScale = 1.1F;
			break;
		case 10:
			currentLevel.gridWidth = 40.0F;
			currentLevel.cellSize = 17.0F;
			currentLevel.gapSize = 11.0F;
			currentLevel.spriteSize = 20.0F;
			currentLevel.iconSize = 12.0F;
			maxBonusScale = 1.2F;
			break;
		}
		// Both counts are always overwritten, so the LevelConfig defaults of 5 and 10 only survive
		// when scale and factor are both 1.
		currentLevel.bonusCount = Math
				.round(5 * scale * maxBonusScale);
		currentLevel.slotCount = Math
				.round(10 * scale * maxBonusScale);
	}

	/**
	 * Types not listed keep the colours currentLevel already holds, which are the defaults because
	 * callers build a fresh config first.
	 */
	private void applyColorScheme() {
		switch (currentLevel.levelType) {
		case 1:
		case 4:
			currentLevel.primaryColor = new ccColor4B(200, 125, 225, 255);
			currentLevel.secondaryColor = new ccColor4B(255, 200, 105, 255);
			currentLevel.accentColor = new ccColor4B(230, 240, 0, 255);
			currentLevel.outlineColor = new ccColor4B(195, 145, 0, 255);
			break;
		case 2:
		case 3:
		case 5:
			currentLevel.primaryColor = new ccColor4B(160, 210, 250, 255);
			currentLevel.secondaryColor = new ccColor4B(230, 245, 255, 255);
			currentLevel.accentColor = new ccColor4B(15, 225, 65, 255);
			currentLevel.outlineColor = new ccColor4B(10, 180, 100, 255);
			break;
		case 8:
			currentLevel.primaryColor = new ccColor4B(100, 150, 225, 255);
			currentLevel.secondaryColor = new ccColor4B(200, 210, 225, 255);
			currentLevel.accentColor = new ccColor4B(172, 234, 1, 255);
			currentLevel.outlineColor = new ccColor4B(76, 186, 3, 255);
			break;
		case 10:
			currentLevel.primaryColor = new ccColor4B(100, 150, 225, 255);
			currentLevel.secondaryColor = new ccColor4B(200, 210, 225, 255);
			currentLevel.accentColor = new ccColor4B(200, 220, 65, 255);
			currentLevel.outlineColor = new ccColor4B(120, 175, 50, 255);
			break;
		case 11:
			currentLevel.primaryColor = new ccColor4B(255, 150, 190, 255);
			currentLevel.secondaryColor = new ccColor4B(255, 255, 255, 255);
			currentLevel.accentColor = new ccColor4B(255, 150, 110, 255);
			currentLevel.outlineColor = new ccColor4B(220, 15, 70, 255);
			break;
		case 13:
			currentLevel.primaryColor = new ccColor4B(86, 0, 255, 255);
			currentLevel.secondaryColor = new ccColor4B(237, 124, 30, 255);
			currentLevel.accentColor = new ccColor4B(134, 147, 252, 255);
			currentLevel.outlineColor = new ccColor4B(43, 8, 64, 255);
			break;
		case 14:
			currentLevel.primaryColor = new ccColor4B(65, 195, 255, 255);
			currentLevel.secondaryColor = new ccColor4B(250, 220, 255, 255);
			currentLevel.accentColor = new ccColor4B(255, 255, 255, 255);
			currentLevel.outlineColor = new ccColor4B(150, 220, 255, 255);
			break;
		case 15:
			currentLevel.primaryColor = new ccColor4B(110, 130, 255, 255);
			currentLevel.secondaryColor = new ccColor4B(220, 245, 255, 255);
			currentLevel.accentColor = new ccColor4B(235, 255, 110, 255);
			currentLevel.outlineColor = new ccColor4B(145, 255, 60, 255);
			break;
		}
	}

	/**
	 * Coin amount is round(fac * multiplier * worldWidth / 500). fac is 0 for levelIndex 0 and 1,
	 * 1.0 at index 2 rising by 0.1 per index, and 2.0 from index 10. Example: index 5, type 2 and
	 * width 1000 give round(1.3*1.2*2)=round(3.12)=3; type 0 always yields 0.
	 */
	private void applyCoinMultiplier() {
		float multiplier = 1.0F;
		float fac = 0.0F;
		if (levelIndex >= 2) {
			if (levelIndex < 10) {
				fac = 1.0F + (levelIndex - 2) / 10.0f;
			} else {
				fac = 2.0F;
			}
		}

		switch (currentLevel.levelType) {
		case 0:
			multiplier = 0.0F;
			break;
		case 2:
			multiplier = 1.2F;
			break;
		case 4:
			multiplier = 0.8F;
			break;
		case 11:
			multiplier = 0.7F;
			break;
		case 10:
			multiplier = 1.4F;
			break;
		case 13:
			multiplier = 0.7F;
			break;
		}

		gameLayer.coinCounter.amount = Math.round(fac * multiplier
				* gameLayer.getWorldWidth() / 500.0F);
	}

	/**
	 * Activates sign 38 on a type 13 level unless that sign already reports state 6.
	 */
	private void checkSpecialAchievement() {
		if ((currentLevel.levelType == 13)
				&& (gameLayer.signManager.getSign(38).getState() != 6)) {
			gameLayer.signManager.activateSign(38);
		}
	}

	/**
	 * The default branch covers every type but 13 and 14, so both flags are reset for each new
	 * type.
	 */
	private void configureFlags() {
		switch (currentLevel.levelType) {
		case 13:
			currentLevel.allowSkip = false;
			currentLevel.useAltLayout = true;
			break;
		case 14:
			currentLevel.useAltLayout = true;
			currentLevel.allowSkip = true;
			break;
		default:
			currentLevel.useAltLayout = false;
			currentLevel.allowSkip = true;
			break;
		}
	}

	/**
	 * Types not listed keep the default difficulty.
	 */
	private void applyDifficulty() {
		switch (currentLevel.levelType) {
		case 12:
			currentLevel.difficulty = 0;
			break;
		case 3:
			currentLevel.difficulty = 3;
			break;
		case 15:
			currentLevel.difficulty = 5;
			break;
		case 14:
		case 13:
			currentLevel.difficulty = 3;
			break;
		case 2:
			currentLevel.difficulty = 4;
			break;
		}
	}

	/**
	 * Requests dialog kind 0 first. If that is refused it tries pendingReward, then the other of
	 * kinds 1 and 2, and falls back to kind 3 with false if all are refused. Example:
	 * pendingReward 1, kind 0 refused, kind 1 accepted means the next call tries kind 2 before 1.
	 */
	private void applyRewardState() {
		MainGroup group = gameLayer.getGroup();
		boolean done = group.requestDialogOfType(0, true);

		if (pendingReward == null) {
			pendingReward = 1;
		}

		if (!done) {
			done = group.requestDialogOfType(pendingReward, true);
			if (done) {
				// alternate the kind that is tried first next time
				if (pendingReward.intValue() != 1) {
					pendingReward = 1;
				} else {
					pendingReward = 2;
				}
			} else {
				// try the other kind
				done = group.requestDialogOfType(
						pendingReward.intValue() != 1 ? 1 : 2, true);
			}
		}

		if (!done) {
			group.requestDialogOfType(3, false);
		}
	}

	/**
	 * Contains all parameters for a level configuration.
	 */
	public static class LevelConfig {
		/** The colors. */
		public ccColor4B primaryColor, secondaryColor, accentColor,
				outlineColor;

		public int levelType;

		/** -1 when no target is set. */
		public int targetLevel;

		/**
		 * Enables or disables slots 1..4
		 */
		public boolean slotFlags[];

		/** The difficulty (2 per default). */
		public int difficulty;

		/** The bonus count (5 per default). */
		public int bonusCount;

		/** The slot count (10 per default). */
		public int slotCount;

		/** Width of the grid. */
		public float gridWidth;

		/** Size of each grid cell. */
		public float cellSize;

		/** Size of the gap. */
		public float gapSize;

		/** Size of the sprites. */
		public float spriteSize;

		/** Size of the icon sprites. */
		public float iconSize;

		/**
		 * the level's scaled width
		 */
		public float levelScale;

		/**
		 * when <code>true</code> the alternative layout should be used
		 */
		public boolean useAltLayout;

		/**
		 * when <code>true</code> the level can be skipped.
		 */
		public boolean allowSkip;

		/** when <code>true</code> the herd stands under a roof; no level type sets it. */
		public boolean covered;

		// initializes the primary fields
		{
			// Defaults every level starts from; the sizes come from Pasture's static values, and
			// covered stays false because it is not assigned here.
			slotFlags = new boolean[] { true, true, true, false };
			levelType = 0;
			targetLevel = -1;
			difficulty = 2;
			bonusCount = 5;
			slotCount = 10;
			gridWidth = Pasture.maxSpeedX;
			cellSize = Pasture.maxSpeedY;
			gapSize = Pasture.maxSpeedZ;
			spriteSize = Pasture.tiltLimitA;
			iconSize = Pasture.tiltLimitB;
			levelScale = 0.0F;
			useAltLayout = false;

			primaryColor = new ccColor4B(140, 180, 255, 255);
			secondaryColor = new ccColor4B(230, 240, 255, 255);
			accentColor = new ccColor4B(172, 234, 1, 255);
			outlineColor = new ccColor4B(76, 186, 3, 255);
			allowSkip = true;
		}
	}

	/**
	 * Months are zero-based, as Calendar.MONTH returns them; the year argument is not used.
	 */
	public boolean isFestiveWindow(int day, int month, int year) {
		return (month == 0 && day >= 19) || (month == 1 && day <= 16);
	}

	/**
	 * Only the stated year can match.
	 */
	public boolean isSpringSeasonOf2012(int day, int month, int year) {
		return (year == 2012)
				&& ((month == 4 && day >= 20) || month == 5 || (month == 6 && day <= 8));
	}

	public boolean isSpringSeasonOf2016(int day, int month, int year) {
		return (year == 2016)
				&& ((month == 4 && day >= 20) || month == 5 || (month == 6 && day <= 10));
	}

	/**
	 * Matches every month of one year and only the first month of the next.
	 */
	public boolean isLegacyNewYear(int month, int year) {
		return ((year == 2013) && (month == 0)) || (year == 2012);
	}

	/**
	 * Takes no year, so it matches in every year.
	 */
	public boolean isAutumnEvent(int day, int month) {
		return (month == 9) || (month == 10 && day <= 8);
	}

	/**
	 * Releases seven type-specific sprite groups, then requests the single group this type needs
	 * and unloads what is unused; the request sits between the releases and unloadUnused. Group
	 * 10, shared by seven types, is not in the release list.
	 */
	public void reportLevelProgress(int levelType) {
		SpriteCache cache = SpriteCache.getInstance();
		cache.releaseGroup(11);
		cache.releaseGroup(12);
		cache.releaseGroup(14);
		cache.releaseGroup(15);
		cache.releaseGroup(18);
		cache.releaseGroup(19);
		cache.releaseGroup(20);

		switch (levelType) {
		case 0:
		case 2:
		case 3:
		case 5:
		case 6:
		case 7:
		case 9:
			cache.requestGroup(10);
			break;
		case 1:
		case 4:
			cache.requestGroup(11);
			break;
		case 8:
		case 10:
			cache.requestGroup(12);
			break;
		case 11:
			cache.requestGroup(14);
			break;
		case 12:
			cache.requestGroup(15);
			break;
		case 13:
			cache.requestGroup(18);
			break;
		case 14:
			cache.requestGroup(19);
			break;
		case 15:
			cache.requestGroup(20);
			break;
		}

		cache.unloadUnused();
	}

	/**
	 * Progresses one turn.
	 */
	public void advanceTurn() {
		// lazy compute the turn limit
		if (turnLimit < 0) {
			computeTurnLimit();
		}

		// turnCount restarts with each level in startLevel; totalTurns runs across levels and
		// drives the item thresholds.
		turnCount++;
		totalTurns++;

		// unlock items whose turn threshold has been reached
		for (Map.Entry<Integer, Integer> v : turnTriggers.entrySet()) {
			// An item stays matched on every later turn, so unlock is called for it again each
			// turn.
			if (v.getValue().intValue() <= totalTurns) {
				gameLayer.itemUnlocks.unlock(v.getKey().intValue());
			}
		}

		// Example: limit 7 and turnCount 3 report 3/7, about 0.43; at 7, sign 30 is activated and
		// progress is pinned at 1.
		if (turnCount >= turnLimit) {
			gameLayer.signManager.activateSign(30);
			if (progressListener != null) {
				progressListener.setProgress(1.0F);
			}
		} else if (progressListener != null) {
			progressListener.setProgress((float) turnCount / (float) turnLimit);
		}
	}

	/**
	 * Restores the scenario manager state from the specified data.
	 * 
	 * @param data
	 *            the data
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public void restoreState(byte[] data) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);

		// Reads fields in exactly the order saveState writes them; a change to one must be
		// mirrored in the other.
		levelIndex = dis.readInt();
		turnCount = dis.readInt();
		totalTurns = dis.readInt();
		// turnLimit is not stored; it is rebuilt from the restored levelIndex.
		computeTurnLimit();

		currentLevel = new LevelConfig();
		currentLevel.levelType = dis.readInt();
		currentLevel.targetLevel = dis.readInt();
		// configureLevelType reads gameLayer, so setGameLayer must run before restoring; the item
		// maps built by resetGame are not part of the data.
		configureLevelType(currentLevel.levelType);
		levelDeck = new ArrayList<Integer>();
		int len = dis.readInt();
		for (int i = 0; i < len; i++) {
			// saveState stores deck entries as shorts.
			short b = dis.readShort();
			levelDeck.add(Integer.valueOf(b));
		}

		// append the level ids missing from the saved list
		if (len < levelIds.length) {
			// Filling goes by position: a saved deck of 13 entries gets levelIds[13] and
			// levelIds[14] appended, whatever it already contains.
			for (int i = len; i < levelIds.length; i++) {
				levelDeck.add(Integer.valueOf(levelIds[i]));
			}
		}

		pendingLevels = new ArrayList<Integer>();
		len = dis.readInt();
		for (int i = 0; i < len; i++) {
			int b = dis.readInt();
			pendingLevels.add(Integer.valueOf(b));
		}

		playedLevels = new ArrayList<Integer>();
		len = dis.readInt();
		for (int i = 0; i < len; i++) {
			int b = dis.readInt();
			playedLevels.add(Integer.valueOf(b));
		}
	}

	/**
	 * Resets the game and sets up internal caches used for it.
	 */
	public void resetGame() {
		// Resets the global scale that startLevel later sets to the level width over the view
		// width.
		GameConfig.getInstance().scale = 1.0F;
		levelIndex = 0;
		turnCount = 0;
		totalTurns = 0;
		turnLimit = -1;
		progressListener = null;
		currentLevel = new LevelConfig();
		currentLevel.levelType = 0;
		currentLevel.targetLevel = -1;

		levelDeck = new ArrayList<Integer>();
		for (int id : levelIds) {
			levelDeck.add(Integer.valueOf(id));
		}

		for (int i = 0; i < selectedLevels.length; i++) {
			selectedLevels[i] = -1;
		}

		turnTriggers = new HashMap<Integer, Integer>();
		scoreTargets = new HashMap<Integer, Integer>();
		groupedEvents = new SparseArray<Set<Integer>>();

		// Sorts each registry item by kind: kind 1 feeds scoreTargets, kind 2 feeds turnTriggers,
		// and kinds 5 and 6 feed groupedEvents keyed by their progress value as a level type.
		// Other kinds are ignored.
		ProgressRegistry registry = ProgressRegistry.getInstance();
		final HashMap<Integer, Integer> scores = scoreTargets;
		for (Integer id : registry.getItemIds()) {
			ItemData item = registry.findItem(id);

			switch (item.getKind()) {
			case 1:
				scoreTargets.put(id, Integer.valueOf(item.getProgress()));
				break;
			case 2:
				turnTriggers.put(id, Integer.valueOf(item.getProgress()));
				break;
			case 5:
			case 6:
				int lt = item.getProgress();
				// An existing set is removed and appended again under the same key, now holding
				// the new id.
				Set<Integer> se = groupedEvents.get(lt);
				if (se == null) {
					se = new HashSet<Integer>();
				} else {
					groupedEvents.remove(lt);
				}
				se.add(id);
				groupedEvents.append(lt, se);
				break;
			}
		}

		// sort the score targets in ascending order of their threshold
		ArrayList<Integer> targets = new ArrayList<Integer>();
		targets.addAll(scoreTargets.keySet());
		// Ascending threshold, with ties broken by id. Example: id 7 at 50, id 3 at 20 and id 9 at
		// 50 give the order 3, 7, 9.
		Collections.sort(targets, new Comparator<Integer>() {
			@Override
			public int compare(Integer lhs, Integer rhs) {
				Integer l = scores.get(lhs);
				Integer r = scores.get(rhs);
				if (l.intValue() < r.intValue()) {
					return -1;
				} else if (l.intValue() > r.intValue()) {
					return 1;
				} else {
					return lhs.intValue() - rhs.intValue();
				}
			}
		});

		pendingLevels = new ArrayList<Integer>();
		for (int id : targets) {
			pendingLevels.add(id);
		}

		playedLevels = new ArrayList<Integer>();
	}

	/**
	 * Starts a new level and applies the configuration changes.
	 * 
	 * @param newIndex
	 *            the new level's index in the sequence.
	 */
	public void startLevel(int newIndex, int levelType) {
		progressListener = null;
		turnLimit = -1;
		turnCount = 0;

		// showTip gets the index of the level just finished, because levelIndex is replaced only
		// after this call.
		gameLayer.showTip(levelIndex);
		levelIndex = newIndex;

		if (levelType == -1) {
			// -1 takes the first offered type, drawing an offer if none is pending.
			levelType = getSelectedLevels()[0];
		}

		if (levelDeck != null) {
			// Moves the type to the front, where getSelectedLevels does not draw.
			levelDeck.remove(Integer.valueOf(levelType));
			levelDeck.add(0, Integer.valueOf(levelType));
		}

		gameLayer.clearScene();

		float scale;
		float orig = gameLayer.getViewSize().width;
		// Example: index 3 with view width 480 gives max(175*5, 720)=875; index 1 uses the smaller
		// factor 1.25, giving max(625, 600)=625.
		if (levelIndex < levelWidths.length) {
			scale = levelWidths[levelIndex] * 5;
			if (levelIndex == 1) {
				scale = Math.max(scale, orig * 1.25F);
			} else {
				scale = Math.max(scale, orig * 1.5F);
			}
		} else {
			// random width between the baseline and at least 2000
			final float minHeight = 2000;
			float adjust = Math.max(orig, minHeight);
			// Past the table, the width is a random value between this baseline and max(view
			// width, 2000). The baseline grows by 80 per sheep counted in the stats.
			float baseline = Math.max(orig * 1.5F, gameLayer.stats.getSheepCount()
					* 80.0F);
			// Example: view width 480 with 10 sheep gives baseline max(720, 800)=800 and a width
			// between 800 and 2000.
			scale = baseline + (adjust - baseline) * gameLayer.random.nextFloat();
		}

		// The global scale is the level width over the view width, so 875 over 480 is about 1.82.
		GameConfig.getInstance().scale = scale / orig;
		currentLevel = new LevelConfig();
		// Order matters: configureLevelType needs the new levelIndex for coins, and
		// markLevelPlayed needs the targetLevel that pickNextLevel returns.
		configureLevelType(levelType);
		currentLevel.levelScale = scale;
		currentLevel.targetLevel = pickNextLevel();
		markLevelPlayed();

		// Items tied to this type in groupedEvents unlock each time such a level starts.
		Set<Integer> ix = groupedEvents.get(levelType);
		if (ix != null) {
			for (Integer i2 : ix) {
				gameLayer.itemUnlocks.unlock(i2.intValue());
			}
		}

		gameLayer.applyLevel(currentLevel);
		refreshScene();
		// Clears the offer so the next getSelectedLevels draws again from the updated deck.
		for (int i = 0; i < selectedLevels.length; i++) {
			selectedLevels[i] = -1;
		}
	}

	/**
	 * While pendingLevels has entries, the lowest-threshold one is returned and left in place;
	 * markLevelPlayed removes it.
	 */
	private int pickNextLevel() {
		ArrayList<Integer> workingSet = null;
		if (pendingLevels.size() > 0) {
			workingSet = pendingLevels;
		} else {
			workingSet = playedLevels;

			// entries are weighted by the square of their index
			int n = workingSet.size() - 1;

			// intMax is the sum of i*i for i from 0 to n. Example: 4 played entries give n=3,
			// intMax=14 and weights 0, 1, 4 and 9. v=0 picks index 1, 1 to 4 pick index 2, and 5
			// to 13 pick index 3, so index 0 is never reached and the newest entries weigh most.
			int intMax = (n + 1) * n * (2 * n + 1) / 6;
			int v = gameLayer.random.nextInt(intMax);

			for (int i = 0; i < workingSet.size(); i++) {
				v -= (i * i);
				if (v < 0) {
					return workingSet.get(i).intValue();
				}
			}

			// if we didn't return so far, return the last entry
			return workingSet.get(workingSet.size() - 1).intValue();
		}

		return workingSet.get(0).intValue();
	}

	/**
	 * Sets the progress listener for displaying turn progress.
	 * 
	 * @param pl
	 */
	public void setProgressListener(ChargeMeter pl) {
		progressListener = pl;
	}

	/**
	 * Changes properties to reflect the settings for the specified level type.
	 * 
	 * @param levelType
	 */
	public void configureLevelType(int levelType) {
		// Writes into the existing currentLevel, so callers create a fresh LevelConfig first;
		// otherwise colours and sizes that only some types set would carry over. levelIndex and
		// gameLayer must already be set.
		currentLevel.levelType = levelType;
		applyColorScheme();
		reportLevelProgress(levelType);
		applyCoinMultiplier();
		applyLayoutSizes();
		applyDifficulty();
		applyMusic();
		configureFlags();
		enableFourthSlot();
		checkSpecialAchievement();
	}

	/**
	 * Sets the game pasture layer.
	 * 
	 * @param pasture
	 *            the new game pasture layer.
	 */
	public void setGameLayer(Pasture pasture) {
		// Resets only when no deck exists yet, so a later pasture keeps the progress.
		gameLayer = pasture;

		if (levelDeck == null) {
			resetGame();
		}
	}

	public void refreshScene() {
		gameLayer.hideHud();
	}

	/**
	 * Moves targetLevel to the end of playedLevels. A target that is still pending is first
	 * unlocked and removed from pendingLevels; one already played is moved from its old spot.
	 * Example: played [4, 8, 6] with target 8 becomes [4, 6, 8].
	 */
	public void markLevelPlayed() {
		if (currentLevel == null)
			return;

		if (currentLevel.targetLevel == -1) {
			return;
		}

		boolean found = false;
		int len = pendingLevels.size();
		for (int i = 0; i < len; i++) {
			if (pendingLevels.get(i).intValue() == currentLevel.targetLevel) {
				gameLayer.itemUnlocks.unlock(currentLevel.targetLevel);
				gameLayer.itemUnlocks.update();
				pendingLevels.remove(i);
				found = true;
				break;
			}
		}

		if (!found) {
			len = playedLevels.size();
			for (int i = 0; i < len; i++) {
				if (playedLevels.get(i).intValue() == currentLevel.targetLevel) {
					playedLevels.remove(i);
					found = true;
					break;
				}
			}

			// a target found in neither list is not recorded
			if (!found) {
				return;
			}
		}

		playedLevels.add(Integer.valueOf(currentLevel.targetLevel));
	}

	/**
	 * Saves the scenario manager state to a byte array.
	 * 
	 * @return a byte array with the scenario manager state
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public byte[] saveState() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);

		// Field order must match restoreState.
		dos.writeInt(levelIndex);
		dos.writeInt(turnCount);
		dos.writeInt(totalTurns);
		int targetLevel;
		// With no current level, type 0 and target -1 are written.
		if (currentLevel == null) {
			dos.writeInt(0);
			targetLevel = -1;
		} else {
			dos.writeInt(currentLevel.levelType);
			targetLevel = currentLevel.targetLevel;
		}
		dos.writeInt(targetLevel);
		dos.writeInt(levelDeck.size());

		for (int i = 0, v = levelDeck.size(); i < v; i++) {
			// Types are written as shorts, so restoreState reads them back with readShort.
			dos.writeShort(levelDeck.get(i).intValue());
		}

		dos.writeInt(pendingLevels.size());

		for (int i = 0, v = pendingLevels.size(); i < v; i++) {
			dos.writeInt(pendingLevels.get(i).intValue());
		}

		dos.writeInt(playedLevels.size());

		for (int i = 0, v = playedLevels.size(); i < v; i++) {
			dos.writeInt(playedLevels.get(i).intValue());
		}

		return baos.toByteArray();
	}

	public void transitionToNextLevel(final int itemIndex) {
		// Cleared first so getSceneId computes a fresh value instead of returning the last cached
		// one; the result then stays cached for later calls.
		cachedSceneId = -1;
		cachedSceneId = getSceneId();

		gameLayer.getGroup().googleLogin.submitScore3(cachedSceneId);

		// Runs after the 0.5 second delay: it finishes stats sampling, pushes a statistics scene
		// over the pasture and then requests the reward dialogs.
		CCActionInstant shiftAction = new CCActionInstant() {
			@Override
			public void startWithTarget(NSObject pTarget) {
				gameLayer.stats.finishSampling();
				StatisticsScene ss = new StatisticsScene(gameLayer, true);
				ss.init();
				ss.setListener(new StatisticsScene.CloseListener() {

					@Override
					public boolean canClose() {
						// Closing starts a 0.5 second colour fade toward index levelIndex + 1,
						// carrying itemIndex.
						TransitionUtils.ColorFadeTransition tf = TransitionUtils.ColorFadeTransition
								.create(gameLayer, 0.5f, levelIndex + 1,
										itemIndex);
						CCDirector.sharedDirector().replaceScene(tf);

						return false;
					}
				});
				CCDirector.sharedDirector().pushScene(ss);

				applyRewardState();
			}
		};

		// The delay and the instant action run in sequence on the pasture node.
		CCActionInterval transAction = CCActionInterval.actionWithDuration(
				CCActionInterval.CCDelayTime.class, 0.5F);
		CCActionInterval.CCSequence action = CCActionInterval.CCSequence.actions(
				transAction, shiftAction);

		gameLayer.runAction(action);
	}

	/**
	 * Example: 12 units at levelIndex 2 give 5*12 + 3*10 = 90. A cached value of 0 or less is
	 * ignored.
	 */
	public int getSceneId() {
		if (cachedSceneId > 0)
			return cachedSceneId;

		int sheepCount = gameLayer.units.size();
		return 5 * sheepCount + (levelIndex + 1) * 10;
	}

	/**
	 * Answers the current level's turn count.
	 * 
	 * @return
	 */
	public int getTurnCount() {
		return turnCount;
	}

	/**
	 * Answers the current level's turn limit.
	 * 
	 * @return
	 */
	public int getTurnLimit() {
		// Computed lazily, the same way advanceTurn does.
		if (turnLimit < 0)
			computeTurnLimit();
		return turnLimit;
	}

	public LevelConfig getCurrentLevel() {
		return currentLevel;
	}

	public int getLevelIndex() {
		return levelIndex;
	}

	/**
	 * @return the selectedLevels
	 */
	public int[] getSelectedLevels() {
		// Draws only when slot 0 is -1; startLevel and resetGame clear the slots.
		if (selectedLevels[0] == -1) {
			ArrayList<Integer> workingSet = new ArrayList<Integer>();

			workingSet.addAll(levelDeck);
			for (int i = 0; i < selectedLevels.length; i++) {
				// entries after the first are weighted by the square of
				// their index
				int n = workingSet.size() - 1;

				// v lies between 1 and intMax-2 and j starts at 1, so after the first subtraction
				// v is still at least 0 and the loop cannot stop at j=1. Deck positions 0 and 1
				// are therefore never drawn. Example: a deck of 15 gives n=14, intMax=1015 and v
				// from 1 to 1013. Each drawn entry is removed from workingSet, so the picks that
				// are made differ.
				int intMax = (n + 1) * n * (2 * n + 1) / 6;
				int v = gameLayer.random.nextInt(intMax - 2) + 1;

				for (int j = 1; j < workingSet.size(); j++) {
					v -= (j * j);
					if (v < 0) {
						selectedLevels[i] = workingSet.get(j).intValue();
						workingSet.remove(j);
						break;
					}
				}
			}

			// check for a seasonal level to offer
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTimeInMillis(System.currentTimeMillis());
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);

			int spareLevel = -1;
			if (currentLevel.levelType != 11
					&& isFestiveWindow(day, month, year)) {
				spareLevel = 11;
			} else if (currentLevel.levelType != 12
					&& (isSpringSeasonOf2012(day, month, year) || isSpringSeasonOf2016(
							day, month, year))) {
				spareLevel = 12;
			} else if (currentLevel.levelType != 14
					&& isLegacyNewYear(month, year)) {
				spareLevel = 14;
			} else if (currentLevel.levelType != 13
					&& isAutumnEvent(day, month)) {
				spareLevel = 13;
			} else if (currentLevel.levelType != 15
					&& month == 2 && googlePlayEnabled) {
				spareLevel = 15;
			}

			// make sure the seasonal level is among the selected ones
			if (spareLevel != -1) {
				int i = 0;
				for (; i < selectedLevels.length; i++) {
					if (selectedLevels[i] == spareLevel) {
						break;
					}
				}

				if (i == selectedLevels.length) {
					i = -1;
				}

				if (i == -1) {
					selectedLevels[selectedLevels.length - 1] = spareLevel;
				}

			}
		}

		return selectedLevels;
	}

	public int getTotalTurns() {
		return totalTurns;
	}

	public boolean hasProgressListener() {
		return progressListener != null;
	}

}
