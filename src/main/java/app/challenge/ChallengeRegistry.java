/*
 * Builds a lookup table of game challenges keyed by numeric id, with each challenge an inner
 * subclass of Challenge that reads the shared Pasture through the enclosing registry. The
 * constructor stores the game, creates the SparseArray and registers one instance of each
 * challenge; getChallenge then fetches one by id. A subclass may override isAvailable to gate
 * itself on flock counts, level index, weather, getMoney() or owned ProgressRegistry items. It may
 * also override prepare to roll a fresh goal, reward and starting progress from game.random. Most
 * prepare bodies share one shape: cap a bound r, draw t = base + nextInt(r), set goal = t, and add
 * (t - base) / k to a base reward.
 */
package app.challenge;

import android.util.SparseArray;

import app.game.Pasture;
import app.shop.ProgressRegistry;
import com.hg.cloudsandsheep.offline.pid.R;

public class ChallengeRegistry {

	/**
	 * Every inner challenge reads this through its enclosing instance. The inner constructors
	 * never touch it, so it only has to be usable by the time isAvailable or prepare runs.
	 */
	Pasture game;

	/**
	 * Keyed by each challenge's getId(). SparseArray stores int keys without boxing and finds them
	 * by binary search, so registration order has no effect on lookups.
	 */
	SparseArray<Challenge> challenges;

	/**
	 * Assigns game before any registration. The inner constructors only pass constants to super,
	 * so nothing here reads the flock, weather or level yet.
	 */
	public ChallengeRegistry(Pasture game) {
		this.game = game;

		challenges = new SparseArray<Challenge>();

		// Register all challenges
		register(new ThrowChallenge());
		register(new GrassChallenge());
		register(new NewSheepChallenge());
		register(new PuddleChallenge());

		register(new BlackSheepChallenge());
		register(new AggroSheepChallenge());
		register(new LightningChallenge());
		register(new RollingThunderChallenge());

		register(new FlowerPowerChallenge());
		register(new CakeChallenge());
		register(new MushroomsChallenge());
		register(new WetSheepChallenge());

		register(new ThundercloudChallenge());
		register(new HappyPointsGainChallenge());
		register(new DrySheepChallenge());
		register(new CatchLambChallenge());

		register(new RaincloudsChallenge());
		register(new ThunderChallenge());
		register(new ElectricDreamsChallenge());
		register(new WetDreamsChallenge());

		register(new HappySheepChallenge());
		register(new DancingSheepChallenge());
		register(new ApplesChallenge());
		register(new ShadowSheepChallenge());

		register(new SheepImpactChallenge());
		register(new RockChallenge());
		register(new NameChallenge());
		register(new RollChallenge());

		register(new RingChallenge());
		register(new TrampolineChallenge());
		register(new AirChallenge());
		register(new SheepCollisionChallenge());

		register(new InjectionChallenge());
		register(new PhotoChallenge01());
		register(new PhotoChallenge02());
		register(new PhotoChallenge03());

		register(new PhotoChallenge04());
		register(new PhotoChallenge05());
		register(new PhotoChallenge06());
		register(new PhotoChallenge07());

		register(new PhotoChallenge08());
		register(new PhotoChallenge09());
		register(new PhotoChallenge10());
		register(new PhotoChallenge11());

		register(new PhotoChallenge12());
		register(new PhotoChallenge13());
		register(new PhotoChallenge14());
		register(new PhotoChallenge15());

		register(new PhotoChallenge16());
		register(new PhotoChallenge17());
		register(new PhotoChallenge18());
		register(new PhotoChallenge19());

		register(new ShearSheepChallenge());
		register(new ResurrectChallenge());
		register(new TradeSheepChallenge());
		register(new PlushSheepChallenge());

		register(new FragranceChallenge());
		register(new CoffeeChallenge());
		register(new LightningRodChallenge());
		register(new PassChallenge());

		register(new BathingFunChallenge());
		register(new SoccerKickChallenge());
		register(new SoccerStartChallenge());
		register(new SoccerChallenge());

		register(new JackChallenge());
		register(new BatBonusChallenge());
		register(new BatChallenge());
		register(new TrickChallenge());

		register(new HeatChallenge());
		register(new WitchChallenge());
		register(new FireChallenge());
		register(new PhotoChallenge20());

		register(new PhotoChallenge21());
		register(new PhotoChallenge22());
		register(new SledChallenge());
		register(new PhotoChallenge23());

		register(new HappyPointsChallenge());
		register(new TornadoChallenge());
		register(new OverheatedChallenge());
		register(new LuckySevenChallenge());

		register(new LightningRocketChallenge());
		register(new ExploitedCloudsChallenge());
		register(new JackpotChallenge());
		register(new SurprisedSheepChallenge());

		register(new SnowlessTreesChallenge());
		register(new BiplaneStarsChallenge());
		register(new PartyHornsChallenge());
		register(new HoneyHarvestChallenge());

		register(new PhotoChallenge24());
		register(new PhotoChallenge25());
		register(new PhotoChallenge26());
	}

	/**
	 * put replaces an earlier entry with the same key, so if two challenges shared an id, only the
	 * one registered later would be reachable.
	 */
	private void register(Challenge c) {
		challenges.put(c.getId(), c);
	}

	/**
	 * SparseArray.get returns null for a key that was never put, so an unknown id yields null
	 * rather than an exception.
	 */
	public Challenge getChallenge(int id) {
		return challenges.get(id);
	}

	public class ThrowChallenge extends Challenge {

		public ThrowChallenge() {
			super(1, R.string.T_CHALLENGE_NAME_01, R.string.T_CHALLENGE_DESC_01, "sign_challenge_throw.png", 1);
		}

		@Override
		public void prepare() {
			progress = 0;
			// The bound grows with the level. At level 0, r = 3 and t is 5..7; from level 8 on, r
			// stays at 11 and t is 5..15. nextInt needs a positive bound, which holds while
			// getLevelIndex() + 3 stays above 0.
			int r = Math.min(game.levelController.getLevelIndex() + 3, 11);
			int t = 5 + game.random.nextInt(r);
			// One extra reward point per five steps above the base. For example, t = 9 gives
			// factor 0 and reward 1, t = 10 gives reward 2, and t = 15 gives reward 3.
			int factor = (t - 5) / 5;
			reward = 1 + factor;
			goal = t;
		}
	}

	public class GrassChallenge extends Challenge {

		public GrassChallenge() {
			super(2, R.string.T_CHALLENGE_NAME_02, R.string.T_CHALLENGE_DESC_02, "sign_challenge_grass.png", 3);
		}

		/**
		 * Offered only once ProgressRegistry item 14 is owned.
		 */
		@Override
		public boolean isAvailable() {
			return ProgressRegistry.getInstance().findItem(14).isOwned();
		}

		@Override
		public void prepare() {
			progress = 0;
			// Using level + 1 instead of level + 3 narrows the early range: level 0 forces t = 5,
			// while the cap of 11 lets t reach 15 for reward 3 + 2 = 5.
			int r = Math.min(game.levelController.getLevelIndex() + 1, 11);
			int t = 5 + game.random.nextInt(r);
			int factor = (t - 5) / 5;
			reward = 3 + factor;
			goal = t;
		}
	}

	public class NewSheepChallenge extends Challenge {

		public NewSheepChallenge() {
			super(3, R.string.T_CHALLENGE_NAME_03, R.string.T_CHALLENGE_DESC_03, "sign_challenge_newsheep.png", 6);
		}

		/**
		 * Offered only while the flock has fewer than 15 sheep.
		 */
		@Override
		public boolean isAvailable() {
			return game.flock.size() < 15;
		}

		@Override
		public void prepare() {
			progress = 0;
			// The cap of 2 leaves two outcomes. At level 0, r = 1, so the goal is 2 with reward 7.
			// From level 1, t is 2 or 3, and t = 3 adds 2 to give reward 9.
			int r = Math.min(game.levelController.getLevelIndex() + 1, 2);
			int t = 2 + game.random.nextInt(r);
			int factor = (t - 2);
			reward = 7 + 2 * factor;
			goal = t;
		}
	}

	public class PuddleChallenge extends Challenge {

		public PuddleChallenge() {
			super(4, R.string.T_CHALLENGE_NAME_04, R.string.T_CHALLENGE_DESC_04, "sign_challenge_puddle.png", 3);
		}

		@Override
		public void prepare() {
			progress = 0;
			// t runs 2..11 at most. The factor steps every 4, so t = 6 gives reward 4 and t = 10
			// or 11 gives reward 5.
			int r = Math.min(game.levelController.getLevelIndex() + 1, 10);
			int t = 2 + game.random.nextInt(r);
			int factor = (t - 2) / 4;
			reward = 3 + factor;
			goal = t;
		}
	}

	/**
	 * Overrides only availability; preparation is inherited from Challenge unchanged.
	 */
	public class BlackSheepChallenge extends Challenge {

		public BlackSheepChallenge() {
			super(5, R.string.T_CHALLENGE_NAME_05, R.string.T_CHALLENGE_DESC_05, "sign_challenge_blacksheep.png", 5);
		}

		@Override
		public boolean isAvailable() {
			// Requires a level index above 0 and fewer than 25 sheep.
			return game.levelController.getLevelIndex() > 0 && game.flock.size() < 25;
		}

	}

	public class AggroSheepChallenge extends Challenge {

		public AggroSheepChallenge() {
			super(6, R.string.T_CHALLENGE_NAME_06, R.string.T_CHALLENGE_DESC_06, "sign_challenge_aggro_sheep.png", 3);
		}

		@Override
		public boolean isAvailable() {
			return game.levelController.getLevelIndex() > 0;
		}

		@Override
		public void prepare() {
			progress = 0;
			// t is 5..14. (t - 5) / 4 gives reward 3 for 5..8, 4 for 9..12 and 5 for 13..14.
			int r = Math.min(game.levelController.getLevelIndex() + 1, 10);
			int t = 5 + game.random.nextInt(r);
			int factor = (t - 5) / 4;
			reward = 3 + factor;
			goal = t;
		}

	}

	public class LightningChallenge extends Challenge {

		public LightningChallenge() {
			super(7, R.string.T_CHALLENGE_NAME_07, R.string.T_CHALLENGE_DESC_07, "sign_challenge_lightning.png", 5);
		}

		/**
		 * All three conditions must hold: more than 10 sheep, level index above 1, and
		 * findItem(12) reporting state 6. RollingThunder reuses the same item test.
		 */
		@Override
		public boolean isAvailable() {
			return game.flock.size() > 10 && game.levelController.getLevelIndex() > 1
					&& ProgressRegistry.getInstance().findItem(12).getState() == 6;
		}

		@Override
		public void prepare() {
			progress = 0;
			// Availability demands level index 2 or more, so r is at least 3 here. t is 3..5 at
			// level 2 and 3..8 once r reaches its cap of 6. t = 7 or 8 gives (t - 3) / 2 = 2, so
			// reward 7.
			int r = Math.min(game.levelController.getLevelIndex() + 1, 6);
			int t = 3 + game.random.nextInt(r);
			int factor = (t - 3) / 2;
			reward = 5 + factor;
			goal = t;
		}
	}

	/**
	 * Only gates availability, on a level index above 4 plus the same item 12 state check as
	 * LightningChallenge; prepare is inherited.
	 */
	public class RollingThunderChallenge extends Challenge {

		public RollingThunderChallenge() {
			super(8, R.string.T_CHALLENGE_NAME_08, R.string.T_CHALLENGE_DESC_08,
					"sign_challenge_rolling_thunder.png", 5);
		}

		@Override
		public boolean isAvailable() {
			return game.levelController.getLevelIndex() > 4 && ProgressRegistry.getInstance().findItem(12).getState() == 6;
		}

	}

	public class FlowerPowerChallenge extends Challenge {

		public FlowerPowerChallenge() {
			super(9, R.string.T_CHALLENGE_NAME_09, R.string.T_CHALLENGE_DESC_09, "sign_challenge_flowerpower.png", 3);
		}

		@Override
		public boolean isAvailable() {
			// Offered only while the flock has fewer than 23 sheep.
			return game.flock.size() < 23;
		}

		@Override
		public void prepare() {
			progress = 0;
			// Level 0 gives r = 2, so t is 2..3. From level 4, r = 6 and t reaches 7, where (7 -
			// 2) / 2 = 2 raises the reward to 5.
			int r = Math.min(game.levelController.getLevelIndex() + 2, 6);
			int t = 2 + game.random.nextInt(r);
			int factor = (t - 2) / 2;
			reward = 3 + factor;
			goal = t;
		}
	}

	public class CakeChallenge extends Challenge {

		public CakeChallenge() {
			super(10, R.string.T_CHALLENGE_NAME_10, R.string.T_CHALLENGE_DESC_10, "sign_challenge_cake.png", 1);
		}

		@Override
		public boolean isAvailable() {
			// Gated on item 8, which also gates PhotoChallenge18.
			return ProgressRegistry.getInstance().findItem(8).isOwned();
		}

		@Override
		public void prepare() {
			progress = 0;
			// The goal is 1, 2 or 3, and the reward is set equal to it, so each goal unit is worth
			// one reward point.
			int t = 1 + game.random.nextInt(3);
			reward = t;
			goal = t;
		}
	}

	public class MushroomsChallenge extends Challenge {

		public MushroomsChallenge() {
			super(11, R.string.T_CHALLENGE_NAME_11, R.string.T_CHALLENGE_DESC_11, "sign_challenge_mushrooms.png", 3);
		}

		@Override
		public boolean isAvailable() {
			// Requires at least two mushrooms; prepare draws the goal from the same count.
			return game.mushrooms.getCount() > 1;
		}

		@Override
		public void prepare() {
			progress = 0;
			// Math.max keeps nextInt's bound positive even if the count has fallen to 0 since the
			// check. With 4 mushrooms the goal is 1..4, never above the count. No reward is set,
			// so the value already in the field stays.
			int t = 1 + game.random.nextInt(Math.max(1, game.mushrooms.getCount()));
			goal = t;
		}
	}

	public class WetSheepChallenge extends Challenge {

		public WetSheepChallenge() {
			super(12, R.string.T_CHALLENGE_NAME_12, R.string.T_CHALLENGE_DESC_12, "sign_challenge_wet_sheep.png", 3);
		}

		@Override
		public boolean isAvailable() {
			// Sheep not counted by countWet must number more than 5, the current level must not be
			// covered, and the level index must be above 0.
			return game.flock.size() - game.flock.countWet() > 5 && !game.levelController.getCurrentLevel().covered
					&& game.levelController.getLevelIndex() > 0;
		}

		@Override
		public void prepare() {
			progress = 0;
			// Availability leaves at least 6 such sheep, so r is between 5 and 8. With 7 of them,
			// r = 6 and t is 2..7. t never exceeds their number, because t ≤ r + 1 ≤ count. Reward
			// ranges 3..5 as (t - 2) / 3 reaches 2 at t = 8..9.
			int r = Math.max(1, Math.min(game.flock.size() - game.flock.countWet() - 1, 8));
			int t = 2 + game.random.nextInt(r);
			int factor = (t - 2) / 3;
			reward = 3 + factor;
			goal = t;
		}
	}

	public class ThunderChallenge extends Challenge {

		public ThunderChallenge() {
			super(18, R.string.T_CHALLENGE_NAME_18, R.string.T_CHALLENGE_DESC_18, "sign_challenge_thunder.png", 3);
		}

		@Override
		public boolean isAvailable() {
			// Requires fewer than two clouds from countClouds(16) and a level index above 4.
			return game.weather.countClouds(16) < 2
					&& game.levelController.getLevelIndex() > 4;
		}

		@Override
		public void prepare() {
			// Progress starts at the current countClouds(16) value, which the check limits to 0 or
			// 1. So r clamps to 1, and the goal is always 3 with reward 3 when prepare directly
			// follows a passing check. Wider ranges occur only if more clouds exist at this point.
			progress = game.weather.countClouds(16);
			int r = Math.max(1, Math.min(progress, 4));
			int t = 3 + game.random.nextInt(r);
			int factor = (t - 3) / 2;
			reward = 3 + factor;
			goal = t;
		}
	}

	public class ThundercloudChallenge extends Challenge {

		public ThundercloudChallenge() {
			super(13, R.string.T_CHALLENGE_NAME_13, R.string.T_CHALLENGE_DESC_13, "sign_challenge_thundercloud.png", 1);
		}

		@Override
		public boolean isAvailable() {
			// Requires at least two clouds from countClouds(16).
			return game.weather.countClouds(16) > 1;
		}

		@Override
		public void prepare() {
			progress = 0;
			// With 2..5 clouds, r equals the count; above 5 it stays at 5. t is 1..r, and (t - 1)
			// / 2 gives reward 1 for t of 1..2, 2 for 3..4, and 3 for 5.
			int r = Math.max(1, Math.min(game.weather.countClouds(16), 5));
			int t = 1 + game.random.nextInt(r);
			int factor = (t - 1) / 2;
			reward = 1 + factor;
			goal = t;
		}
	}

	public class HappyPointsGainChallenge extends Challenge {

		public HappyPointsGainChallenge() {
			super(14, R.string.T_CHALLENGE_NAME_14, R.string.T_CHALLENGE_DESC_14, "sign_challenge_happypoints.png", 1);
		}

		@Override
		public void prepare() {
			progress = 0;
			// t is 3..4 at level 0, widening to 3..12 from level 8. The reward field is not
			// touched.
			int r = Math.min(game.levelController.getLevelIndex() + 2, 10);
			int t = 3 + game.random.nextInt(r);
			goal = t;
		}
	}

	public class DrySheepChallenge extends Challenge {

		public DrySheepChallenge() {
			super(15, R.string.T_CHALLENGE_NAME_15, R.string.T_CHALLENGE_DESC_15, "sign_challenge_dry_sheep.png", 3);
		}

		@Override
		public boolean isAvailable() {
			// Requires more than two wet sheep and a level index above 0.
			return game.flock.countWet() > 2 && game.levelController.getLevelIndex() > 0;
		}

		@Override
		public void prepare() {
			progress = 0;
			// With 3 wet sheep, r = 2 and the goal is 2 or 3, never above the wet count. From 6
			// wet sheep, r = 5 and the goal can reach 6, giving reward 3 + 2.
			int r = Math.max(1, Math.min(game.flock.countWet() - 1, 5));
			int t = 2 + game.random.nextInt(r);
			int factor = (t - 2) / 2;
			reward = 3 + factor;
			goal = t;
		}
	}

	public class CatchLambChallenge extends Challenge {

		public CatchLambChallenge() {
			super(16, R.string.T_CHALLENGE_NAME_16, R.string.T_CHALLENGE_DESC_16, "sign_challenge_catch_lamb.png", 5);
		}

		@Override
		public boolean isAvailable() {
			// Requires a level index above 5 and fewer than 22 sheep; prepare is inherited.
			return game.levelController.getLevelIndex() > 5 && game.flock.size() < 22;
		}
	}

	public class RaincloudsChallenge extends Challenge {

		public RaincloudsChallenge() {
			super(17, R.string.T_CHALLENGE_NAME_17, R.string.T_CHALLENGE_DESC_17, "sign_challenge_rainclouds.png", 1);
		}

		@Override
		public boolean isAvailable() {
			// Requires fewer than two clouds from countClouds(8) and a level index above 0.
			return game.weather.countClouds(8) < 2 && game.levelController.getLevelIndex() > 0;
		}

		@Override
		public void prepare() {
			// Same shape as ThunderChallenge but over countClouds(8): the check limits progress to
			// 0 or 1, so r is 1, the goal 3 and the reward 1 whenever preparation directly follows
			// a passing check.
			progress = game.weather.countClouds(8);
			int r = Math.max(1, Math.min(progress, 4));
			int t = 3 + game.random.nextInt(r);
			int factor = (t - 3) / 2;
			reward = 1 + factor;
			goal = t;
		}
	}

	public class ElectricDreamsChallenge extends Challenge {

		public ElectricDreamsChallenge() {
			super(19, R.string.T_CHALLENGE_NAME_19, R.string.T_CHALLENGE_DESC_19, "sign_challenge_electric_dreams.png", 1);
		}

		@Override
		public boolean isAvailable() {
			// Requires more than two sleeping sheep and a level index above 3.
			return game.flock.countSleeping() > 2 && game.levelController.getLevelIndex() > 3;
		}

		@Override
		public void prepare() {
			progress = 0;
			// At least 3 sleepers are guaranteed, so r is 2 with 3 sleepers and 3 with 4 or more.
			// The goal t ≤ r stays below the number sleeping.
			int r = Math.max(1, Math.min(game.flock.countSleeping() - 1, 3));
			int t = 1 + game.random.nextInt(r);
			goal = t;
			// delay(40) on game.movement is also called by WetDreams, PhotoChallenge06 and Coffee
			// after their setup. The reward here is set equal to the goal.
			game.movement.delay(40);
			reward = t;
		}
	}

	public class WetDreamsChallenge extends Challenge {

		public WetDreamsChallenge() {
			super(21, R.string.T_CHALLENGE_NAME_21, R.string.T_CHALLENGE_DESC_21, "sign_challenge_wet_dreams.png", 1);
		}

		@Override
		public boolean isAvailable() {
			// Requires more than three dry sleepers, an uncovered level, and a level index above
			// 2.
			return game.flock.countSleepingDry() > 3 && !game.levelController.getCurrentLevel().covered && game.levelController.getLevelIndex() > 2;
		}

		@Override
		public void prepare() {
			// Sleeping sheep that are not dry are already wet, and they count as progress from the
			// start; the goal asks for t = 2..r+1 more on top of them. When there are none, r falls
			// back to 1 and the goal is 2.
			int available = game.flock.countSleeping() - game.flock.countSleepingDry();
			progress = available;
			// With 3 wet sleepers, r = 2, t is 2..3 and the goal is 5..6. With 6 or more, r caps
			// at 4, so t is at most 5.
			int r = Math.max(1, Math.min(available - 1, 4));
			int t = 2 + game.random.nextInt(r);
			goal = available + t;
			game.movement.delay(40);
			// The reward depends on t alone, not on the larger goal. Since t ≤ 5, the factor is 0
			// or 1 and the reward is 1 or 2.
			int factor = (t - 2) / 2;
			reward = 1 + factor;
		}
	}

	public class HappySheepChallenge extends Challenge {

		public HappySheepChallenge() {
			super(20, R.string.T_CHALLENGE_NAME_20, R.string.T_CHALLENGE_DESC_20, "sign_challenge_happy_sheep.png", 3);
		}

		@Override
		public boolean isAvailable() {
			// Requires fewer than two happy sheep and more than 8 sheep in the flock.
			return game.flock.countHappy() < 2 && game.flock.size() > 8;
		}

		@Override
		public void prepare() {
			// Progress starts at the current happy count, 0 or 1 after the check. Unlike
			// WetDreams, the goal is t alone and not added on top of it. With 9 sheep, r = 4 and t
			// is 2..5; from 10 sheep, r = 5 and t reaches 6 for reward 5.
			progress = game.flock.countHappy();
			int r = Math.max(1, Math.min(game.flock.size() / 2, 5));
			int t = 2 + game.random.nextInt(r);
			int factor = (t - 2) / 2;
			reward = 3 + factor;
			goal = t;
		}
	}

	public class DancingSheepChallenge extends Challenge {

		public DancingSheepChallenge() {
			super(22, R.string.T_CHALLENGE_NAME_22, R.string.T_CHALLENGE_DESC_22, "sign_challenge_dancing_sheep.png", 5);
		}

		@Override
		public boolean isAvailable() {
			// Requires more than 3 sheep, fewer than two dancing, and item 13, which also gates
			// PhotoChallenge14.
			return game.flock.size() > 3 && game.flock.countDancing() < 2
					&& ProgressRegistry.getInstance().findItem(13).isOwned();
		}

		@Override
		public void prepare() {
			int available = game.flock.countDancing();
			progress = available;
			// 4 sheep give r = 1 and goal 2. 6 or more give r = 3 and goal 2..4. Only goal 4 lifts
			// the reward to 6. Progress is seeded with the current dancers, as in HappySheep.
			int r = Math.max(1, Math.min(game.flock.size() - 3, 3));
			int t = 2 + game.random.nextInt(r);
			goal = t;
			int factor = (t - 2) / 2;
			reward = 5 + factor;
		}
	}

	public class ApplesChallenge extends Challenge {

		public ApplesChallenge() {
			super(23, R.string.T_CHALLENGE_NAME_23, R.string.T_CHALLENGE_DESC_23, "sign_challenge_apples.png", 5);
		}

		@Override
		public boolean isAvailable() {
			// Gated on item 0; item 1 then widens the goal range in prepare.
			return ProgressRegistry.getInstance().findItem(0).isOwned();
		}

		@Override
		public void prepare() {
			progress = 0;
			int max = 3;
			// Owning item 1 widens the draw from 2..4 to 2..13. The reward only rises above 5 with
			// that item: t = 7 gives reward 6 and t = 12 gives reward 7.
			if (ProgressRegistry.getInstance().findItem(1).isOwned()) max = 12;
			int t = 2 + game.random.nextInt(max);
			int factor = (t - 2) / 5;
			reward = 5 + factor;
			goal = t;
		}
	}

	public class ShadowSheepChallenge extends Challenge {

		public ShadowSheepChallenge() {
			super(24, R.string.T_CHALLENGE_NAME_24, R.string.T_CHALLENGE_DESC_24, "sign_challenge_shadow_sheep.png", 1);
		}

		@Override
		public boolean isAvailable() {
			// getMoney() is compared with fixed values in several checks: 13 gates Bat, BatBonus
			// and two photo challenges, 15 gates BiplaneStars and PhotoChallenge26, and here 14
			// excludes this one. Fewer than 4 shadow sheep are also required.
			return game.levelController.getLevelIndex() > 0 && game.flock.size() > 4 && game.getMoney() != 14
					 && game.flock.countShadow() < 4;
		}

		@Override
		public void prepare() {
			int available = game.flock.countShadow();
			progress = available;
			// The goal is 4 plus at most 3. 5 sheep give r = 1 and goal 4; 8 or more allow goals
			// 4..7. t = 0 is a valid draw here because the base 4 is added afterwards. Progress
			// starts at the current shadow count; the reward is untouched.
			int r = Math.max(1, game.flock.size() - 4);
			int t = game.random.nextInt(r);
			goal = 4 + Math.min(t, 3);
		}
	}

	public class SheepImpactChallenge extends Challenge {

		public SheepImpactChallenge() {
			super(25, R.string.T_CHALLENGE_NAME_25, R.string.T_CHALLENGE_DESC_25, "sign_challenge_sheep_impact.png", 3);
		}

		@Override
		public void prepare() {
			progress = 0;
			// t is 4..14. The reward is 3 for 4..8, 4 for 9..13, and 5 for 14.
			int r = Math.min(game.levelController.getLevelIndex() + 3, 11);
			int t = 4 + game.random.nextInt(r);
			int factor = (t - 4) / 5;
			reward = 3 + factor;
			goal = t;
		}
	}

	public class RockChallenge extends Challenge {

		public RockChallenge() {
			super(26, R.string.T_CHALLENGE_NAME_26, R.string.T_CHALLENGE_DESC_26, "sign_challenge_rock.png", 1);
		}

		@Override
		public boolean isAvailable() {
			// Excludes levelType 12, the type that SoccerKick, SoccerStart and Soccer require, and
			// which PhotoChallenge02 also excludes.
			return game.levelController.getLevelIndex() > 0 && game.levelController.getCurrentLevel().levelType != 12;
		}

		@Override
		public void prepare() {
			progress = 0;
			// Availability means level 1 or more, so r ≥ 4. t is 2..5 at level 1 and 2..9 from
			// level 5. Only t = 6..9 lift the reward to 2.
			int r = Math.min(game.levelController.getLevelIndex() + 3, 8);
			int t = 2 + game.random.nextInt(r);
			int factor = (t - 2) / 4;
			reward = 1 + factor;
			goal = t;
		}
	}

	public class NameChallenge extends Challenge {

		public NameChallenge() {
			super(27, R.string.T_CHALLENGE_NAME_27, R.string.T_CHALLENGE_DESC_27, "sign_challenge_name.png", 1);
		}

		@Override
		public boolean isAvailable() {
			// Requires item 7 owned and more than 3 sheep not counted by countNamed.
			return ProgressRegistry.getInstance().findItem(7).isOwned()
					&& game.flock.size() - game.flock.countNamed() > 3;
		}

		@Override
		public void prepare() {
			progress = 0;
			// With 4 unnamed sheep, r = 3 and the goal is 1..3, so one always stays unnamed. From
			// 7 unnamed, the cap of 6 gives goals 1..6. Goals 4..6 give reward 2.
			int r = Math.max(1, Math.min(game.flock.size() - game.flock.countNamed() - 1, 6));
			int t = 1 + game.random.nextInt(r);
			int factor = (t - 1) / 3;
			reward = 1 + factor;
			goal = t;
		}
	}

	public class RollChallenge extends Challenge {

		public RollChallenge() {
			super(28, R.string.T_CHALLENGE_NAME_28, R.string.T_CHALLENGE_DESC_28, "sign_challenge_roll.png", 1);
		}

		@Override
		public boolean isAvailable() {
			// Offered only from level index 3 onward.
			return game.levelController.getLevelIndex() > 2;
		}

		@Override
		public void prepare() {
			progress = 0;
			// Availability means r ≥ 5, so t is 2..6 at level 3 and 2..13 from level 10. The
			// reward becomes 2 from t = 7 and 3 from t = 12.
			int r = Math.min(game.levelController.getLevelIndex() + 2, 12);
			int t = 2 + game.random.nextInt(r);
			int factor = (t - 2) / 5;
			reward = 1 + factor;
			goal = t;
		}
	}

	public class RingChallenge extends Challenge {

		public RingChallenge() {
			super(29, R.string.T_CHALLENGE_NAME_29, R.string.T_CHALLENGE_DESC_29, "sign_challenge_ring.png", 3);
		}

		@Override
		public boolean isAvailable() {
			// Gated only on item 23.
			return ProgressRegistry.getInstance().findItem(23).isOwned();
		}

		@Override
		public void prepare() {
			progress = 0;
			// t is 2..11. Only t = 8..11 raise the reward from 3 to 4.
			int r = Math.min(game.levelController.getLevelIndex() + 2, 10);
			int t = 2 + game.random.nextInt(r);
			int factor = (t - 2) / 6;
			reward = 3 + factor;
			goal = t;
		}
	}

	public class TrampolineChallenge extends Challenge {

		public TrampolineChallenge() {
			super(30, R.string.T_CHALLENGE_NAME_30, R.string.T_CHALLENGE_DESC_30, "sign_challenge_trampoline.png", 3);
		}

		@Override
		public boolean isAvailable() {
			// Gated only on item 27.
			return ProgressRegistry.getInstance().findItem(27).isOwned();
		}

		@Override
		public void prepare() {
			progress = 0;
			// The bound doubles with the level. Level 0 gives 2, so t is 8..9. The cap of 25
			// applies from level 12, where t spans 8..32. The reward reaches 4 at t = 18 and 5 at
			// t = 28.
			int r = Math.min(game.levelController.getLevelIndex() * 2 + 2, 25);
			int t = 8 + game.random.nextInt(r);
			int factor = (t - 8) / 10;
			reward = 3 + factor;
			goal = t;
		}
	}

	public class AirChallenge extends Challenge {

		public AirChallenge() {
			super(31, R.string.T_CHALLENGE_NAME_31, R.string.T_CHALLENGE_DESC_31, "sign_challenge_air.png", 3);
		}

		@Override
		public boolean isAvailable() {
			// Requires item 3 (also needed by PhotoChallenge05), a level index above 2, and at
			// least 4 sheep.
			return ProgressRegistry.getInstance().findItem(3).isOwned()
					&& game.levelController.getLevelIndex() > 2
					&& game.flock.size() > 3;
		}

		@Override
		public void prepare() {
			progress = 0;
			// 4 sheep give r = 2 and t of 3..4. 8 or more give r = 6 and t of 3..8. The reward is
			// 5 for t = 7..8.
			int r = Math.max(1, Math.min(game.flock.size() - 2, 6));
			int t = 3 + game.random.nextInt(r);
			int factor = (t - 3) / 2;
			reward = 3 + factor;
			goal = t;
		}
	}

	public class InjectionChallenge extends Challenge {

		public InjectionChallenge() {
			super(33, R.string.T_CHALLENGE_NAME_33, R.string.T_CHALLENGE_DESC_33, "sign_challenge_injection.png", 3);
		}

		@Override
		public boolean isAvailable() {
			// Requires at least two injectable sheep and item 15.
			return game.flock.countInjectable() > 1 && ProgressRegistry.getInstance().findItem(15).isOwned();
		}

		@Override
		public void prepare() {
			progress = 0;
			// min and max are nested the other way round from most challenges here. The result is
			// the same because the cap of 5 is above the floor of 1. 2 injectable sheep give goal
			// 2; 6 or more give goals 2..6.
			int r = Math.min(Math.max(1, game.flock.countInjectable() - 1), 5);
			int t = 2 + game.random.nextInt(r);
			int factor = (t - 2) / 2;
			reward = 3 + factor;
			goal = t;
		}
	}

	public class SheepCollisionChallenge extends Challenge {

		public SheepCollisionChallenge() {
			super(32, R.string.T_CHALLENGE_NAME_32, R.string.T_CHALLENGE_DESC_32, "sign_challenge_sheep_collision.png", 3);
		}

		@Override
		public boolean isAvailable() {
			// Requires a level index above 5 and at least two sheep; prepare is inherited.
			return game.levelController.getLevelIndex() > 5 && game.flock.size() > 1;
		}
	}

	public class PhotoChallenge01 extends Challenge {

		public PhotoChallenge01() {
			super(34, R.string.T_CHALLENGE_PHOTO_NAME_01, R.string.T_CHALLENGE_PHOTO_DESC_01, "sign_challenge_camera.png", 1);
		}

		@Override
		public boolean isAvailable() {
			// Item 33 together with isPhotoReady gates photo challenges 01 through 23. Challenges
			// 24 to 26 check isPhotoReady plus their own condition only.
			return game.flock.size() > 4 && ProgressRegistry.getInstance().findItem(33).isOwned() && game.movement.isPhotoReady();
		}

		@Override
		public void prepare() {
			// Every photo challenge that overrides prepare calls playScalePulse(3).
			game.playScalePulse(3);
			progress = 0;
			// While the bound is below its cap, t tops out at flock size minus 1: 5 sheep give
			// goal 4, and 10 sheep give goals 4..9. The cap of 15 holds the maximum at 18 from 19
			// sheep on. The reward is untouched.
			int r = Math.min(Math.max(1, game.flock.size() - 4), 15);
			int t = 4 + game.random.nextInt(r);
			goal = t;
		}
	}

	public class PhotoChallenge02 extends Challenge {

		public PhotoChallenge02() {
			super(35, R.string.T_CHALLENGE_PHOTO_NAME_02, R.string.T_CHALLENGE_PHOTO_DESC_02, "sign_challenge_camera.png", 1);
		}

		@Override
		public boolean isAvailable() {
			return game.flock.size() > 3 && game.levelController.getLevelIndex() > 0 && ProgressRegistry.getInstance().findItem(33).isOwned()
					&& game.movement.isPhotoReady() && game.levelController.getCurrentLevel().levelType != 12;
		}

		@Override
		public void prepare() {
			// super.prepare runs first and supplies goal, reward and progress; this override only
			// adds the pulse. The same pattern appears in photo challenges 07, 10 to 13, 16 to 20,
			// 22 and 23.
			super.prepare();
			game.playScalePulse(3);
		}
	}

	public class PhotoChallenge03 extends Challenge {

		public PhotoChallenge03() {
			super(36, R.string.T_CHALLENGE_PHOTO_NAME_03, R.string.T_CHALLENGE_PHOTO_DESC_03, "sign_challenge_camera.png", 3);
		}

		@Override
		public boolean isAvailable() {
			return game.flock.size() > 3 && game.levelController.getLevelIndex() > 1 && ProgressRegistry.getInstance().findItem(33).isOwned()
					&& game.movement.isPhotoReady();
		}

		@Override
		public void prepare() {
			game.playScalePulse(3);
			progress = 0;
			// Half the flock, clamped to 1..5. 4 sheep give r = 2 and goals 1..2. 10 or more give
			// goals 1..5. Goal 5 yields reward 5.
			int r = Math.min(Math.max(1, game.flock.size() / 2), 5);
			int t = 1 + game.random.nextInt(r);
			int factor = (t - 1) / 2;
			reward = 3 + factor;
			goal = t;
		}
	}

	public class PhotoChallenge04 extends Challenge {

		public PhotoChallenge04() {
			super(37, R.string.T_CHALLENGE_PHOTO_NAME_04, R.string.T_CHALLENGE_PHOTO_DESC_04, "sign_challenge_camera.png", 3);
		}

		@Override
		public boolean isAvailable() {
			// Same preparation as PhotoChallenge03 but only offered above level index 6.
			return game.flock.size() > 3 && game.levelController.getLevelIndex() > 6
					&& ProgressRegistry.getInstance().findItem(33).isOwned() && game.movement.isPhotoReady();
		}

		@Override
		public void prepare() {
			game.playScalePulse(3);
			progress = 0;
			int r = Math.min(Math.max(1, game.flock.size() / 2), 5);
			int t = 1 + game.random.nextInt(r);
			int factor = (t - 1) / 2;
			reward = 3 + factor;
			goal = t;
		}
	}

	public class PhotoChallenge05 extends Challenge {

		public PhotoChallenge05() {
			super(38, R.string.T_CHALLENGE_PHOTO_NAME_05, R.string.T_CHALLENGE_PHOTO_DESC_05, "sign_challenge_camera.png", 3);
		}

		@Override
		public boolean isAvailable() {
			return game.flock.size() > 3 && game.levelController.getLevelIndex() > 5
					&& ProgressRegistry.getInstance().findItem(3).isOwned()
					&& ProgressRegistry.getInstance().findItem(33).isOwned() && game.movement.isPhotoReady();
		}

		@Override
		public void prepare() {
			game.playScalePulse(3);
			progress = 0;
			// Capped at 4 rather than 5, so the goal is 1..4 and the reward is 4 only for goals
			// 3..4.
			int r = Math.min(Math.max(1, game.flock.size() / 2), 4);
			int t = 1 + game.random.nextInt(r);
			int factor = (t - 1) / 2;
			reward = 3 + factor;
			goal = t;
		}
	}

	public class PhotoChallenge06 extends Challenge {

		public PhotoChallenge06() {
			super(39, R.string.T_CHALLENGE_PHOTO_NAME_06, R.string.T_CHALLENGE_PHOTO_DESC_06, "sign_challenge_camera.png", 3);
		}

		@Override
		public boolean isAvailable() {
			return game.flock.size() > 3 && game.levelController.getLevelIndex() > 4
					&& ProgressRegistry.getInstance().findItem(33).isOwned() && game.movement.isPhotoReady();
		}

		@Override
		public void prepare() {
			game.playScalePulse(3);
			progress = 0;
			// The fixed bound of 2 gives goal 1 or 2 regardless of flock size. No reward is set,
			// and the movement delay follows the goal.
			int r = 2;
			int t = 1 + game.random.nextInt(r);
			goal = t;
			game.movement.delay(40);
		}
	}

	public class PhotoChallenge07 extends Challenge {

		public PhotoChallenge07() {
			super(40, R.string.T_CHALLENGE_PHOTO_NAME_07, R.string.T_CHALLENGE_PHOTO_DESC_07, "sign_challenge_camera.png", 1);
		}

		@Override
		public boolean isAvailable() {
			return game.flock.size() > 0 && game.levelController.getLevelIndex() > 2 && ProgressRegistry.getInstance().findItem(33).isOwned()
					&& game.movement.isPhotoReady();
		}

		@Override
		public void prepare() {
			super.prepare();
			game.playScalePulse(3);
		}
	}

	public class PhotoChallenge08 extends Challenge {

		public PhotoChallenge08() {
			super(41, R.string.T_CHALLENGE_PHOTO_NAME_08, R.string.T_CHALLENGE_PHOTO_DESC_08, "sign_challenge_camera.png", 1);
		}

		@Override
		public boolean isAvailable() {
			return game.flock.size() > 3 && game.levelController.getLevelIndex() > 3
					&& ProgressRegistry.getInstance().findItem(33).isOwned() && game.movement.isPhotoReady();
		}

		@Override
		public void prepare() {
			game.playScalePulse(3);
			progress = 0;
			// Same draw as PhotoChallenge05 but with base reward 1, so the goal is 1..4 and the
			// reward 1 or 2.
			int r = Math.min(Math.max(1, game.flock.size() / 2), 4);
			int t = 1 + game.random.nextInt(r);
			int factor = (t - 1) / 2;
			reward = 1 + factor;
			goal = t;
		}
	}

	public class PhotoChallenge09 extends Challenge {

		public PhotoChallenge09() {
			super(42, R.string.T_CHALLENGE_PHOTO_NAME_09, R.string.T_CHALLENGE_PHOTO_DESC_09, "sign_challenge_camera.png", 1);
		}

		@Override
		public boolean isAvailable() {
			// Requires more than 4 sheep, an uncovered level, and a level index above 0, in
			// addition to the photo gates.
			return game.flock.size() > 4 && !game.levelController.getCurrentLevel().covered && game.levelController.getLevelIndex() > 0
					&& ProgressRegistry.getInstance().findItem(33).isOwned() && game.movement.isPhotoReady();
		}

		@Override
		public void prepare() {
			game.playScalePulse(3);
			progress = 0;
			// 5 sheep give r = 3 and goals 2..4. From 10 sheep, r = 8 and goals run 2..9. The
			// reward is 2 for 5..7 and 3 for 8..9.
			int r = Math.min(Math.max(1, game.flock.size() - 2), 8);
			int t = 2 + game.random.nextInt(r);
			int factor = (t - 2) / 3;
			reward = 1 + factor;
			goal = t;
		}
	}

	public class PhotoChallenge10 extends Challenge {

		public PhotoChallenge10() {
			super(43, R.string.T_CHALLENGE_PHOTO_NAME_10, R.string.T_CHALLENGE_PHOTO_DESC_10, "sign_challenge_camera.png", 3);
		}

		@Override
		public boolean isAvailable() {
			// Also requires at least one mushroom and a level index above 4.
			return game.flock.size() > 0 && ProgressRegistry.getInstance().findItem(33).isOwned() && game.movement.isPhotoReady()
					&& game.levelController.getLevelIndex() > 4 && game.mushrooms.getCount() > 0;
		}

		@Override
		public void prepare() {
			super.prepare();
			game.playScalePulse(3);
		}
	}

	public class PhotoChallenge11 extends Challenge {

		public PhotoChallenge11() {
			super(44, R.string.T_CHALLENGE_PHOTO_NAME_11, R.string.T_CHALLENGE_PHOTO_DESC_11, "sign_challenge_camera.png", 1);
		}

		@Override
		public boolean isAvailable() {
			return game.flock.size() > 0 && game.levelController.getLevelIndex() > 3 && ProgressRegistry.getInstance().findItem(33).isOwned()
					&& game.movement.isPhotoReady();
		}

		@Override
		public void prepare() {
			super.prepare();
			game.playScalePulse(3);
		}
	}

	public class PhotoChallenge12 extends Challenge {

		public PhotoChallenge12() {
			super(45, R.string.T_CHALLENGE_PHOTO_NAME_12, R.string.T_CHALLENGE_PHOTO_DESC_12, "sign_challenge_camera.png", 1);
		}

		@Override
		public boolean isAvailable() {
			return game.flock.size() > 3 && game.levelController.getLevelIndex() > 2 && ProgressRegistry.getInstance().findItem(33).isOwned()
					&& game.movement.isPhotoReady();
		}

		@Override
		public void prepare() {
			super.prepare();
			game.playScalePulse(3);
		}
	}

	public class PhotoChallenge13 extends Challenge {

		public PhotoChallenge13() {
			super(46, R.string.T_CHALLENGE_PHOTO_NAME_13, R.string.T_CHALLENGE_PHOTO_DESC_13, "sign_challenge_camera.png", 1);
		}

		@Override
		public boolean isAvailable() {
			// Requires fewer than 10 sheep, an upper bound where most photo challenges demand a
			// minimum flock.
			return game.flock.size() < 10 && game.levelController.getLevelIndex() > 1 && ProgressRegistry.getInstance().findItem(33).isOwned()
					&& game.movement.isPhotoReady();
		}

		@Override
		public void prepare() {
			super.prepare();
			game.playScalePulse(3);
		}
	}

	public class PhotoChallenge14 extends Challenge {

		public PhotoChallenge14() {
			super(47, R.string.T_CHALLENGE_PHOTO_NAME_14, R.string.T_CHALLENGE_PHOTO_DESC_14, "sign_challenge_camera.png", 5);
		}

		@Override
		public boolean isAvailable() {
			// Requires item 13 (shared with Dancing), more than 5 sheep, and a level index above
			// 6.
			return game.flock.size() > 5 && game.levelController.getLevelIndex() > 6
					&& ProgressRegistry.getInstance().findItem(13).isOwned()
					&& ProgressRegistry.getInstance().findItem(33).isOwned() && game.movement.isPhotoReady();
		}

		@Override
		public void prepare() {
			game.playScalePulse(3);
			progress = 0;
			// With at least 6 sheep guaranteed, size / 2 ≥ 3, so r is always 3. The goal is 1..3,
			// and the reward reaches 6 only at goal 3.
			int r = Math.min(Math.max(1, game.flock.size() / 2), 3);
			int t = 1 + game.random.nextInt(r);
			int factor = (t - 1) / 2;
			reward = 5 + factor;
			goal = t;
		}
	}

	public class PhotoChallenge15 extends Challenge {

		public PhotoChallenge15() {
			super(48, R.string.T_CHALLENGE_PHOTO_NAME_15, R.string.T_CHALLENGE_PHOTO_DESC_15, "sign_challenge_camera.png", 5);
		}

		@Override
		public boolean isAvailable() {
			return game.flock.size() > 6 && game.levelController.getLevelIndex() > 5
					&& ProgressRegistry.getInstance().findItem(33).isOwned() && game.movement.isPhotoReady();
		}

		@Override
		public void prepare() {
			game.playScalePulse(3);
			progress = 0;
			// Fixed goal of 1 with no random draw; the reward is untouched.
			goal = 1;
		}
	}

	public class PhotoChallenge16 extends Challenge {

		public PhotoChallenge16() {
			super(49, R.string.T_CHALLENGE_PHOTO_NAME_16, R.string.T_CHALLENGE_PHOTO_DESC_16, "sign_challenge_camera.png", 3);
		}

		@Override
		public boolean isAvailable() {
			return game.flock.size() > 5 && game.levelController.getLevelIndex() > 2
					&& ProgressRegistry.getInstance().findItem(33).isOwned() && game.movement.isPhotoReady();
		}

		@Override
		public void prepare() {
			super.prepare();
			game.playScalePulse(3);
		}
	}

	public class PhotoChallenge17 extends Challenge {

		public PhotoChallenge17() {
			super(50, R.string.T_CHALLENGE_PHOTO_NAME_17, R.string.T_CHALLENGE_PHOTO_DESC_17, "sign_challenge_camera.png", 1);
		}

		@Override
		public boolean isAvailable() {
			// Requires item 7 owned and no sheep counted by countNamed.
			return ProgressRegistry.getInstance().findItem(7).isOwned() && game.flock.countNamed() == 0
					&& ProgressRegistry.getInstance().findItem(33).isOwned() && game.movement.isPhotoReady();
		}

		@Override
		public void prepare() {
			super.prepare();
			game.playScalePulse(3);
		}
	}

	public class PhotoChallenge18 extends Challenge {

		public PhotoChallenge18() {
			super(51, R.string.T_CHALLENGE_PHOTO_NAME_18, R.string.T_CHALLENGE_PHOTO_DESC_18, "sign_challenge_camera.png", 5);
		}

		@Override
		public boolean isAvailable() {
			// Requires item 8 (as for Cake) and fewer than 10 sheep.
			return ProgressRegistry.getInstance().findItem(8).isOwned() && game.flock.size() < 10
					&& ProgressRegistry.getInstance().findItem(33).isOwned() && game.movement.isPhotoReady();
		}

		@Override
		public void prepare() {
			super.prepare();
			game.playScalePulse(3);
		}
	}

	public class PhotoChallenge19 extends Challenge {

		public PhotoChallenge19() {
			super(52, R.string.T_CHALLENGE_PHOTO_NAME_19, R.string.T_CHALLENGE_PHOTO_DESC_19, "sign_challenge_camera.png", 3);
		}

		@Override
		public boolean isAvailable() {
			// Requires a non-empty getFoodItems() list, the same condition Resurrect uses.
			return game.getFoodItems().size() > 0 && ProgressRegistry.getInstance().findItem(33).isOwned()
					&& game.movement.isPhotoReady();
		}

		@Override
		public void prepare() {
			super.prepare();
			game.playScalePulse(3);
		}
	}

	public class PhotoChallenge20 extends Challenge {

		public PhotoChallenge20() {
			super(72, R.string.T_CHALLENGE_PHOTO_NAME_20, R.string.T_CHALLENGE_PHOTO_DESC_20, "sign_challenge_camera.png", 3);
		}

		@Override
		public boolean isAvailable() {
			// Requires item 37, which also gates WitchChallenge.
			return ProgressRegistry.getInstance().findItem(37).isOwned() && ProgressRegistry.getInstance().findItem(33).isOwned()
					&& game.movement.isPhotoReady();
		}

		@Override
		public void prepare() {
			super.prepare();
			game.playScalePulse(3);
		}
	}

	public class PhotoChallenge21 extends Challenge {

		public PhotoChallenge21() {
			super(73, R.string.T_CHALLENGE_PHOTO_NAME_21, R.string.T_CHALLENGE_PHOTO_DESC_21, "sign_challenge_camera.png", 1);
		}

		@Override
		public boolean isAvailable() {
			// Requires getMoney() == 13, like PhotoChallenge22, Bat and BatBonus.
			return game.getMoney() == 13 && ProgressRegistry.getInstance().findItem(33).isOwned()
					&& game.movement.isPhotoReady();
		}

		@Override
		public void prepare() {
			super.prepare();
			game.playScalePulse(3);
			// Runs after super.prepare, so it overwrites whatever goal the base set with 1..3.
			goal = game.random.nextInt(3) + 1;
		}
	}

	public class PhotoChallenge22 extends Challenge {

		public PhotoChallenge22() {
			super(74, R.string.T_CHALLENGE_PHOTO_NAME_22, R.string.T_CHALLENGE_PHOTO_DESC_22, "sign_challenge_camera.png", 1);
		}

		@Override
		public boolean isAvailable() {
			return game.getMoney() == 13 && ProgressRegistry.getInstance().findItem(33).isOwned()
					&& game.movement.isPhotoReady();
		}

		@Override
		public void prepare() {
			super.prepare();
			game.playScalePulse(3);
		}
	}

	public class PhotoChallenge23 extends Challenge {

		public PhotoChallenge23() {
			super(76, R.string.T_CHALLENGE_PHOTO_NAME_23, R.string.T_CHALLENGE_PHOTO_DESC_23, "sign_challenge_camera.png", 3);
		}

		@Override
		public boolean isAvailable() {
			// Requires item 41, which also gates SledChallenge.
			return ProgressRegistry.getInstance().findItem(41).isOwned() && ProgressRegistry.getInstance().findItem(33).isOwned()
					&& game.movement.isPhotoReady();
		}

		@Override
		public void prepare() {
			super.prepare();
			game.playScalePulse(3);
		}
	}

	public class PhotoChallenge24 extends Challenge {

		public PhotoChallenge24() {
			super(89, R.string.T_CHALLENGE_PHOTO_NAME_24, R.string.T_CHALLENGE_PHOTO_DESC_24, "sign_challenge_camera.png", 3);
		}

		@Override
		public boolean isAvailable() {
			// No item 33 check, and prepare is inherited, so no pulse plays here. Item 48 also
			// gates LightningRocket and ExploitedClouds.
			return ProgressRegistry.getInstance().findItem(48).isOwned() && game.movement.isPhotoReady();
		}
	}

	public class PhotoChallenge25 extends Challenge {

		public PhotoChallenge25() {
			super(90, R.string.T_CHALLENGE_PHOTO_NAME_25, R.string.T_CHALLENGE_PHOTO_DESC_25, "sign_challenge_camera.png", 3);
		}

		@Override
		public boolean isAvailable() {
			// Requires item 46, the same item SurprisedSheep needs.
			return ProgressRegistry.getInstance().findItem(46).isOwned() && game.movement.isPhotoReady();
		}
	}

	public class PhotoChallenge26 extends Challenge {

		public PhotoChallenge26() {
			super(91, R.string.T_CHALLENGE_PHOTO_NAME_26, R.string.T_CHALLENGE_PHOTO_DESC_26, "sign_challenge_camera.png", 3);
		}

		@Override
		public boolean isAvailable() {
			// Requires getMoney() == 15, shared with BiplaneStars.
			return game.getMoney() == 15 && game.movement.isPhotoReady();
		}
	}

	public class TradeSheepChallenge extends Challenge {

		public TradeSheepChallenge() {
			super(55, R.string.T_CHALLENGE_NAME_36, R.string.T_CHALLENGE_DESC_36, "sign_challenge_trade_sheep.png", 1);
		}

		@Override
		public boolean isAvailable() {
			// Offered only while game.movement.isEventActive() holds, a condition Tornado also
			// uses.
			return game.movement.isEventActive();
		}
	}

	public class ResurrectChallenge extends Challenge {

		public ResurrectChallenge() {
			super(54, R.string.T_CHALLENGE_NAME_35, R.string.T_CHALLENGE_DESC_35, "sign_challenge_resurrect.png", 3);
		}

		@Override
		public boolean isAvailable() {
			// Requires a non-empty food list and fewer than 15 sheep.
			return game.getFoodItems().size() > 0 && game.flock.size() < 15;
		}
	}

	public class PlushSheepChallenge extends Challenge {

		public PlushSheepChallenge() {
			super(56, R.string.T_CHALLENGE_NAME_37, R.string.T_CHALLENGE_DESC_37, "sign_challenge_plushsheep.png", 3);
		}

		@Override
		public boolean isAvailable() {
			// Requires item 34, more than 10 sheep, and fewer than 4 counted by countPlush.
			return ProgressRegistry.getInstance().findItem(34).isOwned()
					&& game.flock.size() > 10 && game.flock.countPlush() < 4;
		}
	}

	public class ShearSheepChallenge extends Challenge {

		public ShearSheepChallenge() {
			super(53, R.string.T_CHALLENGE_NAME_34, R.string.T_CHALLENGE_DESC_34, "sign_challenge_shear_sheep.png", 3);
		}

		@Override
		public boolean isAvailable() {
			// Requires item 32, zero clouds from countClouds(16), and fewer than two from
			// countClouds(8).
			return ProgressRegistry.getInstance().findItem(32).isOwned()
					&& game.weather.countClouds(16) == 0
					&& game.weather.countClouds(8) < 2;
		}

		@Override
		public void prepare() {
			super.prepare();
			int max = game.flock.size();
			// A single-sheep flock gets goal 1 and returns before reward is touched, so the value
			// super.prepare left stays.
			if (max == 1) {
				goal = 1;
				return;
			}
			// With 2 sheep, r = max(1, 0) = 1 and the goal is 2, the whole flock. With 5 or more,
			// goals run 2..4, and only goal 4 gives reward 4. An empty flock also lands on goal 2
			// because only size 1 is caught above.
			int r = Math.max(1, Math.min(max - 2, 3));
			int t = 2 + game.random.nextInt(r);
			goal = t;
			int factor = (t - 2) / 2;
			reward = 3 + factor;
		}
	}

	public class FragranceChallenge extends Challenge {

		public FragranceChallenge() {
			super(57, R.string.T_CHALLENGE_NAME_38, R.string.T_CHALLENGE_DESC_38,
					"sign_challenge_fragrance_for_sheep.png", 5);
		}

		@Override
		public boolean isAvailable() {
			// Requires item 17 and fewer than 15 sheep.
			return ProgressRegistry.getInstance().findItem(17).isOwned()
					&& game.flock.size() < 15;
		}

		@Override
		public void prepare() {
			super.prepare();
			int max = game.flock.size();
			// As in ShearSheep, one sheep gives goal 1 and leaves the base reward in place.
			if (max == 1) {
				goal = 1;
				return;
			}
			// 2 or 3 sheep give goal 2; 4 or more (at most 14, per availability) give goal 2 or 3.
			// The reward is 5 + (t - 2) without division, so 5 or 6.
			int r = Math.max(1, Math.min(max - 2, 2));
			int t = 2 + game.random.nextInt(r);
			goal = t;
			int factor = (t - 2);
			reward = 5 + factor;
		}
	}

	public class CoffeeChallenge extends Challenge {

		public CoffeeChallenge() {
			super(58, R.string.T_CHALLENGE_NAME_39, R.string.T_CHALLENGE_DESC_39, "sign_challenge_coffee.png", 3);
		}

		@Override
		public boolean isAvailable() {
			// Requires item 10 and at least one sleeping sheep.
			return ProgressRegistry.getInstance().findItem(10).isOwned() && game.flock.countSleeping() > 0;
		}

		@Override
		public void prepare() {
			super.prepare();
			game.movement.delay(40);
		}
	}

	public class LightningRodChallenge extends Challenge {

		public LightningRodChallenge() {
			super(59, R.string.T_CHALLENGE_NAME_40, R.string.T_CHALLENGE_DESC_40,
					"sign_challenge_lightning_rod.png", 3);
		}

		@Override
		public boolean isAvailable() {
			return ProgressRegistry.getInstance().findItem(16).isOwned();
		}

		@Override
		public void prepare() {
			super.prepare();
			// The goal is 3..5 independent of the flock; the reward is untouched.
			int r = 3 + game.random.nextInt(3);
			goal = r;
		}
	}

	public class PassChallenge extends Challenge {

		public PassChallenge() {
			super(60, R.string.T_CHALLENGE_NAME_41, R.string.T_CHALLENGE_DESC_41, "sign_challenge_pass.png", 3);
		}

		@Override
		public boolean isAvailable() {
			// Requires any one of items 2, 35 or 36 plus at least two sheep. Soccer and
			// SoccerStart test the same item trio.
			return (ProgressRegistry.getInstance().findItem(2).isOwned()
					|| ProgressRegistry.getInstance().findItem(35).isOwned()
					|| ProgressRegistry.getInstance().findItem(36).isOwned())
					&& game.flock.size() >= 2;
		}
	}

	public class BathingFunChallenge extends Challenge {

		public BathingFunChallenge() {
			super(61, R.string.T_CHALLENGE_NAME_42, R.string.T_CHALLENGE_DESC_42, "sign_challenge_bathing_fun.png", 3);
		}

		@Override
		public boolean isAvailable() {
			return ProgressRegistry.getInstance().findItem(19).isOwned();
		}

		@Override
		public void prepare() {
			super.prepare();
			// With 3 or fewer sheep the bound is 1 and the goal 2; with 6 or more, goals run 2..5.
			// isAvailable does not check flock size, so goal 2 is used even for smaller flocks.
			int max = Math.max(1, Math.min(game.flock.size() - 2, 4));
			goal = game.random.nextInt(max) + 2;
		}
	}

	public class SoccerChallenge extends Challenge {

		public SoccerChallenge() {
			super(64, R.string.T_CHALLENGE_NAME_45, R.string.T_CHALLENGE_DESC_45, "sign_challenge_soccer.png", 3);
		}

		@Override
		public boolean isAvailable() {
			// Requires one of the three items plus levelType 12; prepare only delegates.
			return (ProgressRegistry.getInstance().findItem(2).isOwned()
					|| ProgressRegistry.getInstance().findItem(35).isOwned()
					|| ProgressRegistry.getInstance().findItem(36).isOwned())
					&& game.levelController.getCurrentLevel().levelType == 12;
		}

		@Override
		public void prepare() {
			super.prepare();
		}
	}

	public class SoccerStartChallenge extends Challenge {

		public SoccerStartChallenge() {
			super(63, R.string.T_CHALLENGE_NAME_44, R.string.T_CHALLENGE_DESC_44, "sign_challenge_soccer.png", 1);
		}

		@Override
		public boolean isAvailable() {
			return (ProgressRegistry.getInstance().findItem(2).isOwned()
					|| ProgressRegistry.getInstance().findItem(35).isOwned()
					|| ProgressRegistry.getInstance().findItem(36).isOwned())
					&& game.levelController.getCurrentLevel().levelType == 12;
		}

		@Override
		public void prepare() {
			// Does not call super.prepare: it sets progress 0 and a fixed goal of 2 itself,
			// leaving reward untouched.
			progress = 0;
			goal = 2;
		}
	}

	public class SoccerKickChallenge extends Challenge {

		public SoccerKickChallenge() {
			super(62, R.string.T_CHALLENGE_NAME_43, R.string.T_CHALLENGE_DESC_43, "sign_challenge_soccer.png", 1);
		}

		@Override
		public boolean isAvailable() {
			// Gated on levelType 12 alone, without the item check the other soccer challenges add.
			return game.levelController.getCurrentLevel().levelType == 12;
		}

		@Override
		public void prepare() {
			super.prepare();
			// 3 sheep give goal 2; 7 or more give goals 2..6. The reward is 2 only for goals 5..6.
			int r = Math.max(1, Math.min(game.flock.size() - 2, 5));
			int t = 2 + game.random.nextInt(r);
			int factor = (t - 2) / 3;
			reward = 1 + factor;
			goal = t;
		}
	}

	public class BatChallenge extends Challenge {

		public BatChallenge() {
			super(67, R.string.T_CHALLENGE_NAME_48, R.string.T_CHALLENGE_DESC_48, "sign_challenge_bat.png", 1);
		}

		@Override
		public boolean isAvailable() {
			// Requires getMoney() == 13; preparation only delegates.
			return game.getMoney() == 13;
		}

		@Override
		public void prepare() {
			super.prepare();
		}
	}

	public class BatBonusChallenge extends Challenge {

		public BatBonusChallenge() {
			super(66, R.string.T_CHALLENGE_NAME_47, R.string.T_CHALLENGE_DESC_47, "sign_challenge_bat.png", 3);
		}

		@Override
		public boolean isAvailable() {
			return game.getMoney() == 13;
		}

		@Override
		public void prepare() {
			super.prepare();
			// Overwrites the base goal with 3..7; the reward is untouched.
			goal = 3 + game.random.nextInt(5);
		}
	}

	public class TrickChallenge extends Challenge {

		public TrickChallenge() {
			super(68, R.string.T_CHALLENGE_NAME_49, R.string.T_CHALLENGE_DESC_49, "sign_challenge_trick.png", 5);
		}

		@Override
		public boolean isAvailable() {
			return ProgressRegistry.getInstance().findItem(38).isOwned();
		}

		@Override
		public void prepare() {
			super.prepare();
			// The goal is 2..4, and only goal 4 raises the reward to 6.
			int r = 2 + game.random.nextInt(3);
			goal = r;
			int factor = (r - 2) / 2;
			reward = 5 + factor;
		}
	}

	public class HeatChallenge extends Challenge {

		public HeatChallenge() {
			super(69, R.string.T_CHALLENGE_NAME_50, R.string.T_CHALLENGE_DESC_50, "sign_challenge_heat.png", 3);
		}

		@Override
		public boolean isAvailable() {
			// Item 9 also gates FireChallenge. At least two heatable sheep are required.
			return ProgressRegistry.getInstance().findItem(9).isOwned()
					&& game.flock.countHeatable() > 1;
		}

		@Override
		public void prepare() {
			super.prepare();
			// 2 or 3 heatable sheep give bound 1 and goal 2, which with 2 is the whole count. 4
			// give goals 2..3, and 5 or more give 2..4. Goal 4 yields reward 4.
			int max = Math.max(1, Math.min(game.flock.countHeatable() - 2, 3));
			int r = 2 + game.random.nextInt(max);
			goal = r;
			int factor = (r - 2) / 2;
			reward = 3 + factor;
		}
	}

	public class WitchChallenge extends Challenge {

		public WitchChallenge() {
			super(70, R.string.T_CHALLENGE_NAME_51, R.string.T_CHALLENGE_DESC_51, "sign_challenge_witch.png", 5);
		}

		@Override
		public boolean isAvailable() {
			// Requires item 37 (shared with PhotoChallenge20) and more than 2 sheep.
			return ProgressRegistry.getInstance().findItem(37).isOwned()
					&& game.flock.size() > 2;
		}

		@Override
		public void prepare() {
			super.prepare();
			// Same shape as HeatChallenge over flock size: 3 sheep give goal 2, 5 or more give
			// goals 2..4, and goal 4 yields reward 6.
			int max = Math.max(1, Math.min(game.flock.size() - 2, 3));
			int r = 2 + game.random.nextInt(max);
			goal = r;
			int factor = (r - 2) / 2;
			reward = 5 + factor;
		}
	}

	public class JackChallenge extends Challenge {

		public JackChallenge() {
			super(65, R.string.T_CHALLENGE_NAME_46, R.string.T_CHALLENGE_DESC_46, "sign_challenge_jack.png", 3);
		}

		@Override
		public boolean isAvailable() {
			return ProgressRegistry.getInstance().findItem(39).isOwned();
		}

		@Override
		public void prepare() {
			super.prepare();
			// The goal is 1 or 2; the reward is left as super.prepare set it.
			goal = 1 + game.random.nextInt(2);
		}
	}

	public class HappyPointsChallenge extends Challenge {

		public HappyPointsChallenge() {
			super(77, R.string.T_CHALLENGE_NAME_54, R.string.T_CHALLENGE_DESC_54, "sign_challenge_happypoints.png", 1);
		}

		@Override
		public boolean isAvailable() {
			// Requires getListenerCount() above 0; prepare is inherited.
			return game.getListenerCount() > 0;
		}
	}

	public class JackpotChallenge extends Challenge {

		public JackpotChallenge() {
			super(83, R.string.T_CHALLENGE_NAME_60, R.string.T_CHALLENGE_DESC_60, "sign_challenge_jackpot.png", 7);
		}

		@Override
		public boolean isAvailable() {
			// Item 49 gates both this and LuckySevenChallenge; each inherits prepare.
			return ProgressRegistry.getInstance().findItem(49).isOwned();
		}
	}

	public class LuckySevenChallenge extends Challenge {

		public LuckySevenChallenge() {
			super(80, R.string.T_CHALLENGE_NAME_57, R.string.T_CHALLENGE_DESC_57, "sign_challenge_lucky_seven.png", 3);
		}

		@Override
		public boolean isAvailable() {
			return ProgressRegistry.getInstance().findItem(49).isOwned();
		}
	}

	public class SurprisedSheepChallenge extends Challenge {

		public SurprisedSheepChallenge() {
			super(84, R.string.T_CHALLENGE_NAME_61, R.string.T_CHALLENGE_DESC_61, "sign_challenge_surprised_sheep.png", 5);
		}

		@Override
		public boolean isAvailable() {
			return ProgressRegistry.getInstance().findItem(46).isOwned()
					&& game.flock.size() > 1;
		}

		@Override
		public void prepare() {
			super.prepare();
			// The raw draw is 0..3 before clamping.
			int r = game.random.nextInt(4);
			// max is applied last, so the result is at least 1 even when flock size minus 1 is 0.
			// Draws of 0 and 1 both become 1, making goal 1 twice as likely. 2 sheep always give
			// 1. The reward is 2 + goal, so 3..5.
			r = Math.max(1, Math.min(r, game.flock.size() - 1));
			goal = r;
			reward = 2 + r;
		}
	}

	public class SnowlessTreesChallenge extends Challenge {

		public SnowlessTreesChallenge() {
			super(85, R.string.T_CHALLENGE_NAME_62, R.string.T_CHALLENGE_DESC_62,
					"sign_challenge_snowless_trees.png", 1);
		}

		@Override
		public boolean isAvailable() {
			return game.weather.countSnowyTrees() > 0;
		}

		@Override
		public void prepare() {
			super.prepare();
			// The raw draw is 0..4.
			int r = game.random.nextInt(5);
			// The draw is clamped to at least 1 and at most the snowy-tree count. With 2 snowy
			// trees, draws 2, 3 and 4 all become 2, so goal 2 comes up three times in five. The
			// reward equals the goal.
			r = Math.max(1, Math.min(r, game.weather.countSnowyTrees()));
			goal = r;
			reward = r;
		}
	}

	public class BiplaneStarsChallenge extends Challenge {

		public BiplaneStarsChallenge() {
			super(86, R.string.T_CHALLENGE_NAME_63, R.string.T_CHALLENGE_DESC_63, "sign_challenge_biplane_stars.png", 1);
		}

		@Override
		public boolean isAvailable() {
			return game.getMoney() == 15;
		}

		@Override
		public void prepare() {
			super.prepare();
			// Fixed goal of 3, set after super.prepare.
			goal = 3;
		}
	}

	public class PartyHornsChallenge extends Challenge {

		public PartyHornsChallenge() {
			super(87, R.string.T_CHALLENGE_NAME_64, R.string.T_CHALLENGE_DESC_64, "sign_challenge_party_horns.png", 1);
		}

		@Override
		public boolean isAvailable() {
			return ProgressRegistry.getInstance().findItem(50).isOwned();
		}

		@Override
		public void prepare() {
			super.prepare();
			int r = 1 + game.random.nextInt(3);
			// max(1, r) changes nothing because r is already at least 1. min with flock size is
			// applied last, so a flock smaller than the draw caps the goal at its size, and an
			// empty flock gives goal 0 and reward 0.
			r = Math.min(game.flock.size(), Math.max(1, r));
			goal = r;
			reward = r;
		}
	}

	public class HoneyHarvestChallenge extends Challenge {

		public HoneyHarvestChallenge() {
			super(88, R.string.T_CHALLENGE_NAME_65, R.string.T_CHALLENGE_DESC_65,
					"sign_challenge_honey_harvest.png", 3);
		}

		@Override
		public boolean isAvailable() {
			// Gated on item 50, like PartyHorns; prepare is inherited.
			return ProgressRegistry.getInstance().findItem(50).isOwned();
		}
	}

	public class TornadoChallenge extends Challenge {

		public TornadoChallenge() {
			super(78, R.string.T_CHALLENGE_NAME_55, R.string.T_CHALLENGE_DESC_55, "sign_challenge_tornado.png", 3);
		}

		@Override
		public boolean isAvailable() {
			// Requires item 42, a level index above 3, and an active movement event.
			return ProgressRegistry.getInstance().findItem(42).isOwned() && game.levelController.getLevelIndex() > 3
					&& game.movement.isEventActive();
		}
	}

	public class FireChallenge extends Challenge {

		public FireChallenge() {
			super(71, R.string.T_CHALLENGE_NAME_52, R.string.T_CHALLENGE_DESC_52, "sign_challenge_fire.png", 3);
		}

		@Override
		public boolean isAvailable() {
			// Requires item 9 and a level index above 2; prepare only delegates.
			return ProgressRegistry.getInstance().findItem(9).isOwned() && game.levelController.getLevelIndex() > 2;
		}

		@Override
		public void prepare() {
			super.prepare();
		}
	}

	public class SledChallenge extends Challenge {

		public SledChallenge() {
			super(75, R.string.T_CHALLENGE_NAME_53, R.string.T_CHALLENGE_DESC_53, "sign_challenge_sled.png", 3);
		}

		@Override
		public boolean isAvailable() {
			return ProgressRegistry.getInstance().findItem(41).isOwned();
		}

		@Override
		public void prepare() {
			super.prepare();
			// The goal is 2..9 regardless of flock. The reward is 3, rising to 4 for goals 7..9.
			int r = 2 + game.random.nextInt(8);
			goal = r;
			reward = 3 + ((r - 2) / 5);
		}
	}

	public class OverheatedChallenge extends Challenge {

		public OverheatedChallenge() {
			super(79, R.string.T_CHALLENGE_NAME_56, R.string.T_CHALLENGE_DESC_56, "sign_challenge_overheated.png", 3);
		}

		@Override
		public boolean isAvailable() {
			// Requires item 43 and at least two sheep counted by countOverheatable.
			return ProgressRegistry.getInstance().findItem(43).isOwned() && game.flock.countOverheatable() > 1;
		}

		@Override
		public void prepare() {
			super.prepare();
			// Same shape as HeatChallenge: 2 or 3 overheatable sheep give goal 2, 5 or more give
			// goals 2..4, and goal 4 yields reward 4.
			int r = Math.max(1, Math.min(game.flock.countOverheatable() - 2, 3));
			r = 2 + game.random.nextInt(r);
			goal = r;
			reward = 3 + ((r - 2) / 2);
		}
	}

	public class LightningRocketChallenge extends Challenge {

		public LightningRocketChallenge() {
			super(81, R.string.T_CHALLENGE_NAME_58, R.string.T_CHALLENGE_DESC_58, "sign_challenge_lightning_rocket.png", 3);
		}

		@Override
		public boolean isAvailable() {
			// Requires item 48 and game.movement.getState() equal to 16; prepare is inherited.
			return ProgressRegistry.getInstance().findItem(48).isOwned() && game.movement.getState() == 16;
		}
	}

	public class ExploitedCloudsChallenge extends Challenge {

		public ExploitedCloudsChallenge() {
			super(82, R.string.T_CHALLENGE_NAME_59, R.string.T_CHALLENGE_DESC_59, "sign_challenge_exploited_clouds.png", 3);
		}

		@Override
		public boolean isAvailable() {
			return ProgressRegistry.getInstance().findItem(48).isOwned();
		}

		@Override
		public void prepare() {
			super.prepare();
			// The goal is 1..3, and the reward is set equal to it.
			int r = 1 + game.random.nextInt(3);
			goal = r;
			reward = r;
		}
	}

}
