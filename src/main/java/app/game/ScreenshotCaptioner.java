/*
 * Turns the current view of the world into challenge progress and a screenshot caption.
 * computeStats sorts units into four overlapping on-screen groups, then gathers visible items,
 * landed aux projectiles and spawner objects. It counts unit states per group and reports the
 * results to world.challengeSign. pickCaption then reads those counts and groups, walks a fixed
 * priority chain of situations and returns one random string from the first match, so computeStats
 * must run before pickCaption.
 */
package app.game;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.cloudsandsheep.offline.pid.R;

import java.util.ArrayList;

import app.challenge.ChallengeSign;
import app.creature.FlyingSheep;
import app.creature2.BattleUnit;
import app.entities.FadingEffect;
import app.entities.ProgressItem;
import app.entities.TargetSkillNode;
import app.entities.WorldEntity;
import app.model.GameObject;
import app.model.PlayfulActor;
import app.model.Projectile;
import app.scenery.Airplane;

public class ScreenshotCaptioner {

	/**
	 * Filled by computeStats, each from one unit group (ground, screen, visible or center), and
	 * valid until its next call.
	 */
	private int happyCount = 0;
	private int angryCount = 0;
	private int wetCount = 0;
	private int eatCount = 0;
	private int sleepCount = 0;
	private int flyCount = 0;
	private int blessedCount = 0;
	private int jumpCount = 0;
	private int cheeseCount = 0;
	private int loveCount = 0;
	private int babyCount = 0;
	private int danceCount = 0;
	private int blackCount = 0;
	private int otherCount = 0;
	private int lightningCount = 0;
	private int namedCount = 0;
	private int witchCount = 0;
	private int magicCount = 0;
	private int specialCount = 0;

	private Pasture world;

	/**
	 * Overlapping groups rebuilt by classifyCharacters; a unit may sit in any number of them.
	 */
	private ArrayList<BattleUnit> groundCharacters;
	private ArrayList<BattleUnit> visibleCharacters;
	private ArrayList<BattleUnit> screenCharacters;
	private ArrayList<BattleUnit> centerCharacters;
	private ArrayList<ProgressItem> items;
	private ArrayList<PlayfulActor> foodItems;
	private ArrayList<FlyingSheep> objects;
	private ArrayList<FlyingSheep> flaggedObjects;
	private ArrayList<Projectile> pets;
	private ArrayList<Airplane> collectibles;

	public ScreenshotCaptioner(Pasture w) {

		world = w;

		groundCharacters = new ArrayList<BattleUnit>();
		visibleCharacters = new ArrayList<BattleUnit>();
		screenCharacters = new ArrayList<BattleUnit>();
		centerCharacters = new ArrayList<BattleUnit>();
		items = new ArrayList<ProgressItem>();
		foodItems = new ArrayList<PlayfulActor>();
		objects = new ArrayList<FlyingSheep>();
		flaggedObjects = new ArrayList<FlyingSheep>();
		pets = new ArrayList<Projectile>();
		collectibles = new ArrayList<Airplane>();

	}

	/**
	 * Each list is cleared first so units from an earlier call never carry over.
	 */
	private void classifyCharacters() {

		groundCharacters.clear();
		visibleCharacters.clear();
		screenCharacters.clear();
		centerCharacters.clear();
		BattleUnit sh;
		int len = world.units.size();

		for (int i = 0; i < len; ++i) {

			// Characters classified by visibility and status

			sh = world.units.get(i);

			if (isCenterVisible(sh)) {
				centerCharacters.add(sh);
			}
			
			if (isVisible(sh)) {
				visibleCharacters.add(sh);
			}

			// Characters mostly on screen
			if (sh.getRenderPosition().x > -sh.getSize().width / 4
					&& sh.getRenderPosition().x < world.getViewSize().width
							+ sh.getSize().width / 4
					&& sh.getRenderPosition().y < world.getViewSize().height
							- sh.getSize().height / 4) {
				// Reached when the unit sticks out by at most a quarter of its width on either
				// side and has a quarter of its height of room at the bottom; for an 80-wide unit
				// in a 480-wide view, x must lie between -20 and 500.
				screenCharacters.add(sh);
			}

			// Ground characters are at least their height above the bottom
			// edge, with a horizontal margin that depends on their direction
			if (sh.getRenderPosition().y < world.getViewSize().height - sh.getSize().height
					&& ((sh.getDirection() == -1) ? (sh.getRenderPosition().x > sh.getSize().width
							* 3 / 8 && sh.getRenderPosition().x < world.getViewSize().width
							+ sh.getSize().width / 4)

					: (sh.getRenderPosition().x > -sh.getSize().width / 4 && sh.getRenderPosition().x < world
							.getViewSize().width
							- sh.getSize().width * 3 / 8))

			) {
				// Reached when, for an 80-wide unit in a 480-wide view, x lies in (30, 500) for
				// direction -1 or in (-20, 450) otherwise, so the wider margin sits on opposite
				// sides for the two directions.
				groundCharacters.add(sh);
			}

		}
	}

	/**
	 * For an 80-wide object in a 480-wide view, x must lie strictly between 40 and 440; babies,
	 * items, airplanes and playfuls use this stricter test.
	 */
	private boolean isCenterVisible(GameObject obj) {

		// Fully inside the screen horizontally and at least its height above the bottom edge
		
		return obj.getRenderPosition().x > obj.getSize().width / 2
				&& obj.getRenderPosition().x < world.getViewSize().width
						- obj.getSize().width / 2
				&& obj.getRenderPosition().y < world.getViewSize().height
						- obj.getSize().height;
		
	}
	
	/**
	 * Looser than isVisible's sibling test: the reference x only has to lie inside (0, view
	 * width), so half the object may hang off either side.
	 */
	private boolean isVisible(GameObject obj) {

		// Position on screen and at least half its height above the bottom edge
		
		return obj.getRenderPosition().x > 0 && obj.getRenderPosition().x < world.getViewSize().width
				&& obj.getRenderPosition().y < world.getViewSize().height - obj.getSize().height / 2;
		
	}

	/**
	 * Counters are zeroed before collectItems runs because collectItems adds busy targets to
	 * specialCount, and the visible-unit loop later adds to that same total.
	 */
	public void computeStats() {

		happyCount = 0;
		angryCount = 0;
		wetCount = 0;
		eatCount = 0;
		sleepCount = 0;
		flyCount = 0;
		blessedCount = 0;
		jumpCount = 0;
		cheeseCount = 0;
		loveCount = 0;
		babyCount = 0;
		danceCount = 0;
		blackCount = 0;
		otherCount = 0;
		lightningCount = 0;
		namedCount = 0;
		witchCount = 0;
		magicCount = 0;
		specialCount = 0;

		classifyCharacters();
		collectItems();
		collectObjects();

		// Lookup other statistics
		BattleUnit sh;
		int len = groundCharacters.size();

		for (int i = 0; i < len; ++i) {

			sh = groundCharacters.get(i);

			// Happy or angry
			if (sh.isHappy() && !sh.isSleeping())
				happyCount++;
			else if (sh.isAngry() && !sh.isSleeping())
				angryCount++;

			if (sh.isDancing())
				danceCount++;
			if (sh.isEating())
				eatCount++;
			if (sh.isInLove())
				loveCount++;
			if (sh.isJumping())
				jumpCount++;
			if (sh.hasCheese())
				cheeseCount++;

		}

		len = screenCharacters.size();

		for (int i = 0; i < len; ++i) {

			sh = screenCharacters.get(i);

			if (sh.isWet())
				wetCount++;

			// Every screen unit falls into exactly one of blackCount and otherCount, so the two
			// always add up to the screen group's size.
			if (sh.isBlack())
				blackCount++;
			else
				otherCount++;

			if (sh.isSleeping())
				sleepCount++;

			if (sh.isFlying())
				flyCount++;

			if (sh.isStruckByLightning()) {
				lightningCount++;
			}

		}

		len = visibleCharacters.size();

		for (int i = 0; i < len; ++i) {

			sh = visibleCharacters.get(i);

			if (sh.isBlessed())
				blessedCount++;

			if (sh.hasName())
				namedCount++;

			if (sh.isWitch())
				witchCount++;

			if (sh.isMagic())
				magicCount++;

			if (sh.isSpecial())
				specialCount++;

		}

		len = centerCharacters.size();

		for (int i = 0; i < len; ++i) {

			if (centerCharacters.get(i).isBaby())
				babyCount++;

		}

		// Update challenge progress based on information from the photo
		ChallengeSign cmgr = world.challengeSign;

		// Progress values are absolute counts for this photo, each passed with a fixed challenge
		// id.
		cmgr.setProgress(34, screenCharacters.size());
		cmgr.setProgress(36, happyCount);
		cmgr.setProgress(37, angryCount);
		cmgr.setProgress(38, flyCount);
		cmgr.setProgress(39, sleepCount);
		cmgr.setProgress(41, eatCount);
		cmgr.setProgress(42, wetCount);
		cmgr.setProgress(47, danceCount);
		cmgr.setProgress(73, objects.size());
		cmgr.setProgress(91, collectibles.size());
		cmgr.setProgress(89, pets.size());
		cmgr.setProgress(90, specialCount);
		
		// Step challenges based on progress
		if (screenCharacters.size() == 0)
			cmgr.advance(35);
		if (blessedCount > 0)
			cmgr.advance(40);
		if (jumpCount > 0)
			cmgr.advance(43);
		if (cheeseCount > 0)
			cmgr.advance(44);
		// At least two ground units must be in love; one alone is not enough.
		if (loveCount > 1)
			cmgr.advance(45);
		if (babyCount > 0)
			cmgr.advance(46);
		// Fires when at least one non-black unit is on screen and the black units match that
		// number, for example 2 black and 2 others.
		if (otherCount > 0 && otherCount == blackCount)
			cmgr.advance(48);
		if (lightningCount > 0)
			cmgr.advance(49);
		if (namedCount > 0)
			cmgr.advance(50);
		if (items.size() > 0 && babyCount > 0)
			cmgr.advance(51);
		if (foodItems.size() > 0)
			cmgr.advance(52);
		if (witchCount > 0)
			cmgr.advance(72);
		if (flaggedObjects.size() > 0)
			cmgr.advance(74);
		if (magicCount > 0)
			cmgr.advance(76);				
	}

	/**
	 * Rebuilds objects and flaggedObjects from world.spawner's items. With no spawner both lists
	 * stay empty, and flaggedObjects always holds only items that are also in objects.
	 */
	public void collectObjects() {
		
		objects.clear();
		flaggedObjects.clear();
		
		if (world.spawner != null) {
			ArrayList<FlyingSheep> spawnedItems = world.spawner.getSpawnedItems();
			
			int cnt = spawnedItems.size();
			for (int i = 0; i < cnt; ++i) {
				
				FlyingSheep item = spawnedItems.get(i);
				
				if (isVisible(item)) {
					
					objects.add(item);
					
					if (item.hasCollected()) {
						flaggedObjects.add(item);
					}
				}
			}
			
		}
	}
	
	public void collectItems() {

		// Reset
		items.clear();
		foodItems.clear();
		pets.clear();
		collectibles.clear();

		// Count items and collectibles near the center
		WorldEntity node;
		FadingEffect item;

		ArrayList<GameObject> nodes = world.getNodes();
		int len = nodes.size();

		for (int i = 0; i < len; ++i) {

			// Nodes that are neither WorldEntity nor Airplane are skipped.
			if (nodes.get(i) instanceof WorldEntity) {

				node = (WorldEntity) nodes.get(i);

				if (node != null) {
					// The behavior is cast according to its type code, so a type code that does
					// not match the behavior's class would throw ClassCastException.
					if (node.behavior
							.getTypeCode() == 9) {

						item = (FadingEffect) node.behavior;
						if (isCenterVisible(node)) {
							items.add(item);
						}
					}
					// Busy targets near the center count toward specialCount as well as being
					// added to items.
					if (node.behavior.getTypeCode() == 23) {
						TargetSkillNode target = (TargetSkillNode) node.behavior;
						if (isCenterVisible(node)) {
							items.add(target);
							if (target.isBusy()) {
								specialCount++;
							}
						}
					}

				}

			} else if (nodes.get(i) instanceof Airplane) {

				Airplane pack = (Airplane) nodes.get(i);
				if (isCenterVisible(pack)) {
					// Airplanes count only when they are centered and showing their banner.
					if (pack.isBannerShowing()) {
						collectibles.add(pack);
					}
				}
			}

		}

		// Count playfuls near the center
		ArrayList<PlayfulActor> playfuls = world.getPlayfuls();

		len = playfuls.size();
		for (int i = 0; i < len; ++i) {
			PlayfulActor pl = playfuls.get(i);
			// Playfuls are judged by the position of their body.
			if (isCenterVisible(pl.getBody()))
				foodItems.add(pl);
		}

		ArrayList<Projectile> pros = world.objectIndex.getAuxItems();
		len = pros.size();
		for (int i = 0; i < len; ++i) {
			Projectile pl = pros.get(i);
			// Aux projectiles use the looser isVisible test and must also have landed.
			if (isVisible(pl) && pl.isLanded())
				pets.add(pl);
		}

	}

	/**
	 * Reads the groups and counters left by computeStats; the branches are checked in order, and
	 * the first match supplies the candidate strings.
	 */
	public String pickCaption() {

		String[] str;

		// An empty screen group takes priority over every other case, even when units remain in
		// other groups.
		if (screenCharacters.size() == 0) {

			str = new String[] {
					ResHandler
							.getString(R.string.T_SCREENSHOT_SILENCE_01),
					ResHandler
							.getString(R.string.T_SCREENSHOT_SILENCE_02),
					ResHandler
							.getString(R.string.T_SCREENSHOT_SILENCE_03),
					ResHandler
							.getString(R.string.T_SCREENSHOT_SILENCE_04), };

		} else if (lightningCount > 0) {

			str = new String[] {
					ResHandler
							.getString(R.string.T_SCREENSHOT_LIGHTNING_01),
					ResHandler
							.getString(R.string.T_SCREENSHOT_LIGHTNING_02),
					ResHandler
							.getString(R.string.T_SCREENSHOT_LIGHTNING_03), };

		} else if (screenCharacters.size() > 14) {

			// namedCount > 0 guarantees characters gets at least one unit, since both come from
			// named units in visibleCharacters, so nextInt(len) gets a positive bound; half the
			// time a named unit is featured.
			if (namedCount > 0 && world.random.nextBoolean()) {

				ArrayList<BattleUnit> characters = new ArrayList<BattleUnit>();
				for (BattleUnit sh : visibleCharacters) {
					if (sh.hasName())
						characters.add(sh);
				}

				int len = characters.size();
				// The same randomly chosen unit fills both templates.
				int ran = world.random.nextInt(len);

				str = new String[] {
						ResHandler
								.getString(R.string.T_SCREENSHOT_FIND_01_A)
								+ characters.get(ran).getName()
								+ ResHandler
										.getString(R.string.T_SCREENSHOT_FIND_01_B),
						ResHandler
								.getString(R.string.T_SCREENSHOT_FIND_02_A)
								+ characters.get(ran).getName()
								+ ResHandler
										.getString(R.string.T_SCREENSHOT_FIND_02_B), };

			} else {

				str = new String[] {
						ResHandler
								.getString(R.string.T_SCREENSHOT_LARGE_01),
						ResHandler
								.getString(R.string.T_SCREENSHOT_LARGE_02),
						ResHandler
								.getString(R.string.T_SCREENSHOT_LARGE_03),
						ResHandler
								.getString(R.string.T_SCREENSHOT_LARGE_04), };

			}

		} else if (loveCount == 2) {

			BattleUnit sh;

			// Collect two found in love together
			ArrayList<BattleUnit> lovers = new ArrayList<BattleUnit>();
			int len = groundCharacters.size();

			for (int i = 0; i < len; ++i) {
				sh = groundCharacters.get(i);
				if (sh.hasName() && sh.isInLove()) {
					lovers.add(sh);

				}

			}

			// Only named lovers are collected, so if either lover is unnamed the list holds fewer
			// than two and the generic love lines are used.
			if (lovers.size() == 2) {
				str = new String[] {
						lovers.get(0).getName() + " + " + lovers.get(1).getName(), // names as '<name> + <name>'
						lovers.get(1).getName() + " + " + lovers.get(0).getName(), };
			} else {
				str = new String[] {
				ResHandler
						.getString(R.string.T_SCREENSHOT_LOVE_01),
				ResHandler
						.getString(R.string.T_SCREENSHOT_LOVE_02),
				ResHandler
						.getString(R.string.T_SCREENSHOT_LOVE_03),
				ResHandler
						.getString(R.string.T_SCREENSHOT_LOVE_04), };
			}

		} else if (babyCount >= screenCharacters.size() / 4 && babyCount > 0) {

			// Uses integer division: with 7 units on screen, 7/4 is 1, so a single baby near the
			// center is enough, and babyCount > 0 rules out an empty screen.
			str = new String[] {
					ResHandler
							.getString(R.string.T_SCREENSHOT_BABY_01),
					ResHandler
							.getString(R.string.T_SCREENSHOT_BABY_02),
					ResHandler
							.getString(R.string.T_SCREENSHOT_BABY_03), };

		} else if (danceCount >= groundCharacters.size() / 3 && danceCount > 1) {

			// For example, with 9 ground units at least 3 must dance, and at least 2 are always
			// needed.
			str = new String[] {
					ResHandler
							.getString(R.string.T_SCREENSHOT_DANCE_01),
					ResHandler
							.getString(R.string.T_SCREENSHOT_DANCE_02),
					ResHandler
							.getString(R.string.T_SCREENSHOT_DANCE_03), };

		} else if (flyCount >= groundCharacters.size() / 4 && flyCount > 1) {

			// flyCount comes from the screen group but is compared with a quarter of the ground
			// group's size.
			str = new String[] {
					ResHandler
							.getString(R.string.T_SCREENSHOT_FLY_01),
					ResHandler
							.getString(R.string.T_SCREENSHOT_FLY_02), };

		} else if (cheeseCount > 0) {

			// single ends as the last named cheese holder in visibleCharacters, and the named line
			// is used only when exactly one ground unit has cheese.
			BattleUnit single = null;
			int len = visibleCharacters.size();
			for (int i = 0; i < len; ++i) {

				BattleUnit sh = visibleCharacters.get(i);
				if (sh.hasName() && sh.hasCheese())
					single = sh;

			}

			if (single != null && cheeseCount == 1) {

				str = new String[] {
						ResHandler
								.getString(R.string.T_SCREENSHOT_CHEESE_02_A)
								+ single.getName()
								+ ResHandler
										.getString(R.string.T_SCREENSHOT_CHEESE_02_B), };

			} else {

				str = new String[] { ResHandler
						.getString(R.string.T_SCREENSHOT_CHEESE_01), };
			}

		} else if (witchCount > 0) {

			str = new String[] {
					ResHandler
							.getString(R.string.T_SCREENSHOT_WITCH_01),
					ResHandler
							.getString(R.string.T_SCREENSHOT_WITCH_02), };

		} else if (eatCount >= groundCharacters.size() / 2 && eatCount > 0) {

			str = new String[] {
					ResHandler
							.getString(R.string.T_SCREENSHOT_EAT_01),
					ResHandler
							.getString(R.string.T_SCREENSHOT_EAT_02),
					ResHandler
							.getString(R.string.T_SCREENSHOT_EAT_03), };

		} else if (happyCount >= groundCharacters.size() / 2 && happyCount > 0) {

			str = new String[] {
					ResHandler
							.getString(R.string.T_SCREENSHOT_HAPPY_01),
					ResHandler
							.getString(R.string.T_SCREENSHOT_HAPPY_02),
					ResHandler
							.getString(R.string.T_SCREENSHOT_HAPPY_03),
					ResHandler
							.getString(R.string.T_SCREENSHOT_HAPPY_04), };

		} else if (angryCount >= groundCharacters.size() / 2 && angryCount > 0) {

			str = new String[] {
					ResHandler
							.getString(R.string.T_SCREENSHOT_ANGRY_01),
					ResHandler
							.getString(R.string.T_SCREENSHOT_ANGRY_02),
					ResHandler
							.getString(R.string.T_SCREENSHOT_ANGRY_03), };

		} else if (wetCount >= screenCharacters.size() / 2 && wetCount > 0) {

			str = new String[] {
					ResHandler
							.getString(R.string.T_SCREENSHOT_WET_01),
					ResHandler
							.getString(R.string.T_SCREENSHOT_WET_02),
					ResHandler
							.getString(R.string.T_SCREENSHOT_WET_03), };

		} else if (sleepCount >= screenCharacters.size() / 2 && sleepCount > 0) {

			BattleUnit sh;

			// Collect named sleepers and select one randomly
			ArrayList<BattleUnit> sleepers = new ArrayList<BattleUnit>();
			int len = visibleCharacters.size();

			for (int i = 0; i < len; ++i) {

				sh = visibleCharacters.get(i);
				if (sh.hasName() && sh.isSleeping()) {
					sleepers.add(sh);
				}

			}

			// A name is picked at random among named sleepers in the visible group; with none, two
			// generic lines are offered.
			if (sleepers.size() > 0) {
				String result = sleepers
						.get(world.random.nextInt(sleepers.size()))
						.getName();

				str = new String[] {
				result
						+ ResHandler
								.getString(R.string.T_SCREENSHOT_SLEEP_01),
				result
						+ ResHandler
								.getString(R.string.T_SCREENSHOT_SLEEP_02), };
			} else {
				str = new String[] {
						ResHandler
								.getString(R.string.T_SCREENSHOT_SLEEP_03),
						ResHandler
								.getString(R.string.T_SCREENSHOT_SLEEP_04), };
			}

		} else if (namedCount > 1 && namedCount < 4) {

			// Builds a single caption of 2 or 3 names: three names give "A, B" then NAME_01 then
			// "C!", and two give "A" then NAME_01 then "B!".
			str = new String[] { "" };
			int count = 0;
			int len = visibleCharacters.size();

			for (int i = 0; i < len; ++i) {
				if (visibleCharacters.get(i).hasName()) {
					String name = visibleCharacters.get(i)
							.getName();
					str[0] += name;
					count++;
					// namedCount matches the number of named units in visibleCharacters as long as
					// that group is unchanged since computeStats, so the last name always gets the
					// "!".
					if (count < namedCount - 1)
						str[0] += ", ";
					else if (count < namedCount)
						str[0] += ResHandler
								.getString(R.string.T_SCREENSHOT_NAME_01);
					else if (count == namedCount)
						str[0] += "!";

				}

			}

		} else if (blackCount == 1 && otherCount > 2) {

			// Exactly one black unit among more than two others on screen.
			str = new String[] {
					ResHandler
							.getString(R.string.T_SCREENSHOT_BLACK_01),
					ResHandler
							.getString(R.string.T_SCREENSHOT_BLACK_02) };

		} else if (screenCharacters.size() > 6) {

			str = new String[] {
					ResHandler
							.getString(R.string.T_SCREENSHOT_MEDIUM_01),
					ResHandler
							.getString(R.string.T_SCREENSHOT_MEDIUM_02),
					ResHandler
							.getString(R.string.T_SCREENSHOT_MEDIUM_03),
					ResHandler
							.getString(R.string.T_SCREENSHOT_MEDIUM_04),

			};

		} else {

			str = new String[] {
			ResHandler
					.getString(R.string.T_SCREENSHOT_SMALL_01),
					ResHandler
							.getString(R.string.T_SCREENSHOT_SMALL_02),
					ResHandler
							.getString(R.string.T_SCREENSHOT_SMALL_03),
					ResHandler
							.getString(R.string.T_SCREENSHOT_SMALL_04),
					ResHandler
							.getString(R.string.T_SCREENSHOT_SMALL_05),
					ResHandler
							.getString(R.string.T_SCREENSHOT_SMALL_06),

			};

		}

		int len = str.length;
		// Picks uniformly among the strings of the branch that matched.
		int ran = world.random.nextInt(len);

		// never allow captions that are too long
		if (str[ran].length() <= 50)
			return str[ran];
		else
			return ResHandler
					.getString(R.string.T_SCREENSHOT_SMALL_01);

	}

}
