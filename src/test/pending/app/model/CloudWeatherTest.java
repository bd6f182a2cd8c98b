package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.creature2.BattleUnit;
import app.creature2.GameWorld;
import app.entities.SeedlingPlant;
import app.entities.WorldEntity;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Waits in src/test/pending: each test passes alone and in most full runs, but in some full runs
 * the cloud has left the scene (no parent) at its first place. The cloud does not move in the test
 * (no tilt), and a run showed what took it: Projectile.popNearby, a firework rocket that two
 * paired sheep (state 16) launch and that pops every cloud within 75 of where it lands. A rain
 * cloud leaves a puddle; a storm cloud strikes the sheep below it.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudWeatherTest {

	private GameWorld world;

	@Before
	public void setUp() {
		world = new GameWorld();
	}

	@After
	public void tearDown() {
		world.close();
	}

	@Test
	public void aRainCloudWatersThePasture() {
		// the only cloud in the sky, so it merges with none
		for (GameObject o : new java.util.ArrayList<GameObject>(world.pasture.getNodes())) {
			if (o instanceof Critter) world.pasture.removeNode(o);
		}
		Critter cloud = world.pasture.spawnCloud(world.pasture.getWorldWidth() / 2, world.pasture.getWorldHeight() / 2, 0, true, 8, false, 1f);
		boolean water = false;
		for (int i = 0; i < 600 && !water; i++) {
			world.run(0.1f);
			for (GameObject o : world.pasture.getNodes()) {
				water |= o instanceof WorldEntity && ((WorldEntity) o).behavior instanceof SeedlingPlant;
			}
		}
		assertTrue(cloud.getLevel() + " " + cloud.getPosition().x + " " + (cloud.parent() != null), water);
	}

	@Test
	public void aStormCloudStrikesASheepBelow() {
		BattleUnit sheep = world.pasture.units.get(0);
		CGPoint p = sheep.getPosition();
		Critter storm = world.pasture.spawnCloud(p.x, p.y, 0, true, 16, false, 1f);
		boolean struck = false;
		for (int i = 0; i < 300 && !struck; i++) {
			// the sheep keeps below the cloud
			sheep.getPosition().set(storm.getPosition().x, storm.getPosition().y - 7);
			world.run(0.1f);
			struck = sheep.isCharging2();
		}
		assertTrue(struck);
	}
}
