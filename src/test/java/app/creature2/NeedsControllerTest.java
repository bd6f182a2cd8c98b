package app.creature2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.model.MapObjectNode;
import app.model.Pickup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A herd sheep's needs: how they drain, stay in range, which condition wins and what they make it seek. */
@RunWith(RobolectricTestRunner.class)
public class NeedsControllerTest {

	private GameWorld world;
	private NeedsController needs;

	@Before
	public void setUp() {
		world = new GameWorld();
		needs = world.pasture.units.get(0).battle;
	}

	@After
	public void tearDown() {
		world.close();
	}

	@Test
	public void healthIsCappedAt100AndLowHealthIsKept() {
		needs.adjustStat(1, 3, 150);
		needs.clampStats();
		assertEquals(100f, needs.health, 0f);

		needs.adjustStat(1, 3, 40);
		needs.clampStats();
		assertEquals(40f, needs.health, 0f);
	}

	@Test
	public void anIdleSheepGetsHungryAsItsSatietyDrainsAndPutsUpTheSeedsSign() {
		needs.satiety = -40f;
		for (int i = 0; i < 40; i++) {
			needs.update(1f);
		}
		needs.updateCondition();
		assertEquals(2, needs.getCondition());
		// sign 4, whose board hands out the grass seeds, is waiting to be put up
		assertEquals(1, world.pasture.signManager.getSign(4).getState());
	}

	@Test
	public void aHotIdleSheepPicksAFreeTrampoline() {
		// the shop's trampoline, placed as its item places it
		MapObjectNode trampoline = world.pasture.addActor(100, 50, new Pickup(world.pasture.spriteLibrary));
		needs.target = null;
		needs.currentBehaviorId = 0;
		needs.ready = false;
		needs.temperature = 30f;

		assertEquals(6, needs.evaluateTarget(trampoline));
		assertSame(trampoline, needs.target);
	}
}
