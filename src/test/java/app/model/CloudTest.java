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

/** The game scene's clouds: two that meet become one. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest {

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
	public void twoCloudsThatMeetBecomeOneHoldingBoth() {
		Critter a = world.pasture.spawnCloud(100, 50, 0, true, 2, false, 1f);
		Critter b = world.pasture.spawnCloud(105, 52, 0, true, 1, false, 1f);
		for (int i = 0; i < 100 && b.parent() != null; i++) {
			a.setTarget(b);
			world.run(0.1f);
		}
		assertTrue(b.parent() == null);
		assertEquals(3, a.getLevel());
	}

}
