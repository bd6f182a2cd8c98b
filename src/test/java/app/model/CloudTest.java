/*
 * Drives a GameWorld frame by frame with world.run and checks how clouds behave by reading the
 * pasture's node list, the state every test inspects and prunes. setUp leaves a single sheep and
 * stops the scroll before each test. onlyCloud is called again inside the loops because the world
 * keeps sending clouds in and the wind can return between frames. Every loop is bounded, for
 * example 600 steps of 0.1 s, and stops early once the awaited effect appears, so a failure ends
 * at the final assertion instead of hanging. tearDown closes the world.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.creature2.BattleUnit;
import app.creature2.GameWorld;
import app.entities.SeedlingPlant;
import app.entities.WorldEntity;
import app.game.Pasture;
import app.game.ScenarioManager;
import app.game.TimedSpawner;
import app.shop.GameScene;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.cloudsandsheep.GameConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game scene's clouds: two that meet become one; a rain cloud waters the pasture, a storm cloud strikes a sheep;
 * a hatching cloud swallows one and a lamb is born; the timed phases follow each other and a drift blows the clouds;
 * a level's sky takes its cloud kinds and a cloud blown off the world comes back at its speed.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {

	/**
	 * A fresh world for each test, built in setUp and closed in tearDown.
	 */
	private GameWorld world;

	@Before
	public void setUp() {
		world = new GameWorld();
		// one sheep: no pair launches the fireworks that pop clouds nearby
		world.leaveAlone(world.pasture.units.get(0));
		// no wind: in a drift each new cloud sets off at a speed of its own
		world.pasture.setScrollSpeed(0f);
	}

	@After
	public void tearDown() {
		world.close();
	}

	@Test
	public void twoCloudsThatMeetBecomeOneHoldingBothAndTheWeatherCountsFollowTheSky() {
		// the level's sky goes (no cloud kept): no third cloud joins the two
		onlyCloud(null);
		Critter a = world.skyCloud(100, 50, 2);
		Critter b = world.skyCloud(105, 52, 1);
		// At most 100 steps of 0.1 s, or 10 s of game time; the loop ends as soon as b leaves the
		// scene graph (its parent is null), meaning a has taken it in.
		for (int i = 0; i < 100 && b.parent() != null; i++) {
			// and none later: a drift would blow the two apart
			world.pasture.setScrollSpeed(0f);
			// a is retargeted on every step so it keeps heading for b, even if something else
			// changed its target during the last frame.
			a.setTarget(b);
			world.run(0.1f);
		}
		assertTrue(b.parent() == null);
		// Levels go as single bits 1, 2, 4, 8 and 16, so clouds of level 2 and level 1 combine
		// into 3.
		assertEquals(3, a.getLevel());
		// the weather counts follow the sky: b's went with it, a's goes as a is blown off
		a.getPosition().x = world.pasture.getWorldWidth() + world.pasture.getViewSize().width;
		world.run(0.1f);
		// weather takes the values 1, 2, 4, 8 and 16. For each one, the Critters in the node list
		// whose stage equals it must match the object index counter, so the counter must have
		// dropped both a and b.
		for (int weather = 1; weather <= 16; weather *= 2) {
			int inSky = 0;
			for (GameObject o : world.pasture.getNodes()) {
				if (o instanceof Critter && ((Critter) o).getStage() == weather) inSky++;
			}
			assertEquals(inSky, world.pasture.objectIndex.getCounter(weather));
		}
	}

	/**
	 * Keeps the cloud the only one in the sky, with no wind: the clouds the world sends in would merge with it, and a
	 * drift would blow it off the world.
	 */
	private void onlyCloud(Critter cloud) {
		world.pasture.setScrollSpeed(0f);
		// The loop walks a copy, so removeNode never changes the list being iterated.
		for (GameObject o : new java.util.ArrayList<GameObject>(world.pasture.getNodes())) {
			// With a null cloud, every Critter is removed.
			if (o instanceof Critter && o != cloud) world.pasture.removeNode(o);
		}
	}

	@Test
	public void aRainCloudWatersThePasture() {
		// A level-8 cloud placed in the middle of the world, which the test expects to leave a
		// SeedlingPlant entity behind.
		Critter cloud = world.skyCloud(world.pasture.getWorldWidth() / 2, world.pasture.getWorldHeight() / 2, 8);
		boolean water = false;
		// Up to 60 s of game time.
		for (int i = 0; i < 600 && !water; i++) {
			onlyCloud(cloud);
			world.run(0.1f);
			for (GameObject o : world.pasture.getNodes()) {
				// The |= keeps water true once a seedling has been seen, even if it later
				// disappears.
				water |= o instanceof WorldEntity && ((WorldEntity) o).behavior instanceof SeedlingPlant;
			}
		}
		// The message gives the cloud's level, its x and whether it is still in the scene, so a
		// cloud that changed or left can be told apart from one that never rained.
		assertTrue(cloud.getLevel() + " " + cloud.getPosition().x + " " + (cloud.parent() != null), water);
	}

	@Test
	public void aStormCloudStrikesASheepBelow() {
		BattleUnit sheep = world.pasture.units.get(0);
		CGPoint p = sheep.getPosition();
		// The storm is a level-16 cloud that starts right on the sheep.
		Critter storm = world.skyCloud(p.x, p.y, 16);
		boolean struck = false;
		for (int i = 0; i < 300 && !struck; i++) {
			// the sheep keeps below the cloud
			sheep.getPosition().set(storm.getPosition().x, storm.getPosition().y - 7);
			onlyCloud(storm);
			world.run(0.1f);
			// Checked after every step for up to 30 s, ending at the first strike.
			struck = sheep.isStruckByLightning();
		}
		assertTrue(struck);
	}

	@Test
	public void aHatchingCloudSwallowsASkyCloudAndALambFallsIntoTheHerdAndGrowsUp() {
		Critter sky = world.skyCloud(200, 60, 16);
		// The object spawned 10 points to the right of the sky cloud is the one the test expects
		// to swallow it.
		world.pasture.spawnMissile(210, 60, 1f);
		// The herd is snapshotted so the newborn can be found by difference afterwards.
		java.util.List<BattleUnit> herd = new java.util.ArrayList<BattleUnit>(world.pasture.units);
		// Runs until the herd's size changes, for at most 15 s.
		for (int i = 0; i < 150 && world.pasture.units.size() == herd.size(); i++) {
			onlyCloud(sky);
			world.run(0.1f);
		}
		java.util.List<BattleUnit> born = new java.util.ArrayList<BattleUnit>(world.pasture.units);
		// removeAll leaves only the units that were not in the snapshot.
		born.removeAll(herd);
		assertEquals(1, born.size());
		assertTrue(born.get(0).isBaby());
		// the cloud swallowed was of level 16: the lamb is black
		assertTrue(born.get(0).isBlack());
		// and grows into a black ram or ewe (kind 2 or 3) after its 15 s
		for (int i = 0; i < 300 && born.get(0).isBaby(); i++) world.run(0.1f);
		// Integer division maps type ids 2 and 3 to 1 and ids 0 and 1 to 0, so this accepts either
		// kind 2 or kind 3.
		assertEquals(1, born.get(0).getTypeId() / 2);
	}

	@Test
	public void timedPhasesEndAfterTheirLengthAndADriftBlowsACloudSideways() throws Exception {
		// The private phase is read through reflection, and a new phase is detected by object
		// identity rather than equality.
		Object phase = GameScene.field(world.pasture, "phase");
		// the first phase began with the level
		int begun = -1, ended = 0;
		// begun = -1 marks a phase whose start time is unknown, so the length of the first phase
		// is never checked.
		Critter cloud = null;
		boolean blown = false;
		// One-second steps for up to 600 s, stopping once a cloud has been blown and two phases
		// have ended.
		for (int t = 0; t < 600 && !(blown && ended >= 2); t++) {
			world.run(1f);
			Object now = GameScene.field(world.pasture, "phase");
			if (now != phase) {
				// each phase, the mushroom phase too, lasts its own 25-80 s
				if (begun >= 0) assertTrue(phase + " lasted " + (t - begun) + " s", t - begun >= 24 && t - begun <= 82);
				// The 24 to 82 window above allows for t counting whole seconds on both sides of
				// the 25 to 80 s range.
				ended++;
				phase = now;
				begun = t;
				// with no tilt, a drift or sway sets the wind: a new cloud in the middle of the sky
				cloud = world.pasture.getWindForce() == 0 ? null
						: world.skyCloud(world.pasture.getWorldWidth() / 2, world.pasture.getWorldHeight() / 2, 1);
			} else if (cloud != null && t - begun == 15) {
				// Fifteen seconds after the phase began, this is the cloud's x displacement from
				// the middle of the world.
				float moved = cloud.getPosition().x - world.pasture.getWorldWidth() / 2;
				// The cloud counts as blown when the displacement has the sign of the wind and
				// exceeds 5. For example, a wind of -2 and a move of -12 give a product of 24 > 0.
				blown = moved * world.pasture.getWindForce() > 0 && Math.abs(moved) > 5;
				assertTrue(phase + " moved the cloud " + moved, blown);
			}
		}
		assertTrue(ended + " phases ended", blown && ended >= 2);
	}

	@Test
	public void aLevelsSkyTakesItsCloudKindsACloudBlownOffComesBackAtTheOtherEdgeAtItsSpeedAndMushroomsStandAtTheirX() throws Exception {
		Pasture game = world.pasture;
		// The current level's configuration is changed in place and then applied again.
		ScenarioManager.LevelConfig level = game.levelController.getCurrentLevel();
		// rain clouds only, as a level's five chances (counts 1, 2, 4, 8, 16) say
		level.gridWidth = level.cellSize = level.gapSize = level.iconSize = 0;
		// spriteSize is the only nonzero chance, so every cloud drawn must be of level 8, as the
		// loop below asserts.
		level.spriteSize = 100;
		// Clearing first lets applyLevel fill an empty sky from the changed chances.
		game.clearScene();
		game.applyLevel(level);
		game.setScrollSpeed(0f);
		java.util.List<GameObject> sky = new java.util.ArrayList<GameObject>();
		for (GameObject o : game.getNodes()) {
			if (o instanceof Critter) {
				sky.add(o);
				assertEquals(8, ((Critter) o).getLevel());
			}
		}
		// The sky is filled up to the configured maximum item count.
		assertEquals(GameConfig.getInstance().maxItems, sky.size());
		// one cloud left, moving right, goes past the right removal line
		Critter leaving = (Critter) sky.get(0);
		onlyCloud(leaving);
		// The cloud is given a rightward speed of 60 and placed past the right removal line.
		leaving.velocityX = 60;
		leaving.getPosition().x = game.getWorldWidth() + game.getViewSize().width;
		world.run(0.1f);
		java.util.List<Critter> comeBack = new java.util.ArrayList<Critter>();
		for (GameObject o : game.getNodes()) {
			// A cloud near the left edge (x < 10) that was not in the original sky is the one that
			// came back.
			if (o instanceof Critter && !sky.contains(o) && ((Critter) o).getPosition().x < 10) comeBack.add((Critter) o);
		}
		assertTrue(!game.getNodes().contains(leaving));
		assertEquals(1, comeBack.size());
		// it comes in at its speed, and the calm slows it as any cloud
		assertEquals(60, comeBack.get(0).velocityX, 1);
		// Three seconds with the scroll held at 0.
		for (int i = 0; i < 30; i++) {
			game.setScrollSpeed(0f);
			world.run(0.1f);
		}
		// It must have travelled past x 100 and slowed below 60.
		assertTrue(comeBack.get(0).getPosition().x > 100 && comeBack.get(0).velocityX < 60);
		// a mushroom phase: each mushroom stands at the x it drew, not at x = y
		while (!(GameScene.field(game, "phase") instanceof TimedSpawner)) game.resetSpawnTimer();
		// Twelve seconds for the mushrooms to be placed.
		world.run(12f);
		int mushrooms = 0;
		for (GameObject o : game.getNodes()) {
			if (o instanceof WorldEntity && ((WorldEntity) o).behavior instanceof app.entities.CountdownItem) {
				mushrooms++;
				assertTrue(((WorldEntity) o).getPosition().x != ((WorldEntity) o).getPosition().y);
			}
		}
		assertTrue(mushrooms >= 2);
	}

	@Test
	public void aThrownCloudsReplacementSlowsToTheWindAndANewLevelStartsCalm() throws Exception {
		Pasture game = world.pasture;
		// a small cloud flung left, as a fast drag lets go of it, just before the left removal line
		onlyCloud(null);
		// the level draws small clouds only, so the replacement's throw decays in steps as small as the thrown cloud's
		ScenarioManager.LevelConfig level = game.levelController.getCurrentLevel();
		level.gridWidth = 1;
		// gridWidth is left as the only nonzero chance, so only level-1 clouds are drawn.
		level.cellSize = level.gapSize = level.spriteSize = level.iconSize = 0;
		// Half a view width left of the origin, plus 1, puts the cloud just inside the left
		// removal line.
		Critter thrown = world.skyCloud(1 - game.getViewSize().width / 2, 60, 1);
		((CGPoint) GameScene.field(thrown, "velocity")).x = thrown.velocityX = -768;
		// One step carries the cloud at -768 past the line, and the world sends its replacement.
		world.run(0.1f);
		Critter comeBack = null;
		// After onlyCloud(null) and the removal of the thrown cloud, the Critter found here is
		// taken to be the replacement.
		for (GameObject o : game.getNodes()) if (o instanceof Critter) comeBack = (Critter) o;
		assertTrue(comeBack != null && comeBack != thrown);
		// its throw decays as the thrown cloud's would: it drifts at about the wind's speed (what the throw's last step
		// leaves eases off slowly), and has not lapped the world
		for (int i = 0; i < 50; i++) {
			onlyCloud(comeBack);
			world.run(0.1f);
		}
		assertTrue(game.getNodes().contains(comeBack));
		// After 5 s its speed must be within 50 of zero.
		assertEquals(0, comeBack.velocityX, 50);
		// a level started during a drift starts calm: a drift or sway of its own blows from the calm, any other phase is calm
		// (a drift from before has had its wind held at 0 above: a new one is started)
		do game.resetSpawnTimer(); while (!(GameScene.field(game, "phase") instanceof app.game.CloudDrift));
		// The drift that was just started sets a nonzero wind.
		assertTrue(game.getWindForce() != 0);
		game.levelController.startLevel(1, -1);
		Object phase = GameScene.field(game, "phase");
		if (phase instanceof app.game.CloudDrift || phase instanceof app.game.CloudSway) {
			// A drift or sway in the new level must start from a baseX of 0.
			assertEquals(0, (Float) GameScene.field(phase, "baseX"), 0);
		} else {
			// Any other phase must bring the wind to 0 within 5 s.
			world.run(5f);
			assertEquals(phase.toString(), 0, game.getWindForce(), 0);
		}
	}
}
