/*
 * Robolectric tests of a herd sheep's NeedsController inside a full GameWorld, made fresh for each
 * test and closed after it. They set the controller's fields directly, step the controller or the
 * whole world, and check the resulting stats, condition, target, sign state or partner links. The
 * mating tests cut the herd down with leaveAlone. They also move sheep next to each other on a
 * fixed schedule, so that meetings happen at known times.
 */
package app.creature2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import app.model.GameObject;
import app.model.MapObjectNode;
import app.model.Pickup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A herd sheep's needs: how they drain, stay in range, which condition wins and what they make it seek, whom it loves. */
@RunWith(RobolectricTestRunner.class)
public class NeedsControllerTest {

	private GameWorld world;
	private NeedsController needs;

	@Before
	public void setUp() {
		world = new GameWorld();
		// The first unit's battle field is the controller under test.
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

		// The second call leaves health at 40, below the cap, so clampStats must not raise it.
		needs.adjustStat(1, 3, 40);
		needs.clampStats();
		assertEquals(40f, needs.health, 0f);
	}

	@Test
	public void anIdleSheepGetsHungryAsItsSatietyDrainsAndPutsUpTheSeedsSign() {
		// Satiety starts at −40 and is drained further by 40 one-second updates; updateCondition
		// must then report condition 2.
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
		// Clearing the target, behaviour and ready flag lets evaluateTarget see an idle sheep, and
		// a temperature of 30 makes heat its need.
		needs.target = null;
		needs.currentBehaviorId = 0;
		needs.ready = false;
		needs.temperature = 30f;

		// evaluateTarget returns the behaviour it picks, 6 here, and stores the trampoline as the
		// target.
		assertEquals(6, needs.evaluateTarget(trampoline));
		assertSame(trampoline, needs.target);
	}

	@Test
	public void aFondRamAndEweMeetCourtOnceAndPartWhileTwoRamsDoNotPair() {
		// the new game's herd: rams and ewes; two rams and an ewe stay, content, and are kept from pairing for a second
		BattleUnit ram = world.pasture.units.get(0), ewe = world.pasture.units.get(1), ram2 = world.pasture.units.get(2);
		world.leaveAlone(ram, ewe, ram2);
		// Type ids are even for both rams (the remainders sum to 0) and odd for the ewe.
		assertEquals(0, ram.getTypeId() % 2 + ram2.getTypeId() % 2);
		assertEquals(1, ewe.getTypeId() % 2);
		float x = world.pasture.getWorldWidth() / 2, y = world.pasture.getWorldHeight() / 2;
		// The ewe starts 200 away, so the rams can meet without her.
		ewe.getPosition().set(x + 200, y);
		for (BattleUnit s : world.pasture.units) {
			// Every need is zeroed and affection set to −100 for the whole remaining herd.
			s.battle.satiety = s.battle.hydration = s.battle.energy = s.battle.temperature = s.battle.stress = 0f;
			s.battle.affection = -100f;
		}
		world.run(1f);
		// then the rams fond (the ewe, away, not yet: she would seek the first)
		ram.battle.affection = ram2.battle.affection = 60f;
		// the two rams meet (set side by side every 2 s, the first between behaviours) for 20 s: no pair
		for (int i = 0; i < 200; i++) {
			if (i % 20 == 0) {
				ram2.getPosition().set(ram.getPosition().x + 12, ram.getPosition().y);
				ram.battle.ready = false;
				ram.battle.setState(0);
				ram.battle.currentBehavior.start(0f);
			}
			world.run(0.1f);
			// The partner is checked after every 0.1 s step, not only at the end.
			assertNull(ram.battle.partner);
		}
		ram2.getPosition().set(x - 200, y);
		// Clouds are gathered into a set, so a Cloud seen on many steps counts once.
		java.util.Set<GameObject> hatching = new java.util.HashSet<GameObject>();
		// the fond ewe meets the ram (set beside him every 10 s) until they court, then 20 s pass; the two keep touching
		for (int i = 0, after = 0; i < 900 && after < 200; i++) {
			// Until a Cloud appears, both affections are put back to 60 every 100 steps, so each
			// meeting starts from the same fondness.
			if (hatching.isEmpty() && i % 100 == 0) ram.battle.affection = ewe.battle.affection = 60f;
			// Before a Cloud appears, the ewe is moved beside the ram every 100 steps. After that,
			// she is moved on every step while he still names her as partner.
			if (hatching.isEmpty() ? i % 100 == 0 : ram.battle.partner == ewe) ewe.getPosition().set(ram.getPosition().x + 12, ram.getPosition().y);
			world.run(0.1f);
			for (GameObject o : world.pasture.getNodes()) if (o instanceof Cloud) hatching.add(o);
			if (!hatching.isEmpty()) after++;
		}
		// once, and they part
		assertEquals(1, hatching.size());
		assertNull(ram.battle.partner);
		assertNull(ewe.battle.partner);
		assertNull(ram2.battle.partner);
	}

	@Test
	public void aSheepInLoveWhosePartnersLoveIsOverLeavesItAndThePairParts() throws Exception {
		BattleUnit ram = world.pasture.units.get(0), ewe = world.pasture.units.get(1);
		world.leaveAlone(ram, ewe);
		for (BattleUnit s : world.pasture.units) {
			s.battle.satiety = s.battle.hydration = s.battle.energy = s.battle.temperature = s.battle.stress = 0f;
			// Both stay with affection 60 and every other need at 0.
			s.battle.affection = 60f;
		}
		// the ewe walks into the ram and courts him, as the walk-in pairs them
		ewe.battle.partner = ram;
		ewe.battle.setState(3);
		ewe.battle.currentBehavior.start(0f);
		NeedsController.pairCreatures(ewe, ram);
		// her love begins (16), and his is over (17, its affection spent) before he joins it
		java.lang.reflect.Method setState = BattleUnit.class.getDeclaredMethod("setState", int.class);
		setState.setAccessible(true);
		setState.invoke(ewe, 16);
		world.run(0.1f);
		setState.invoke(ram, 17);
		ram.battle.affection = -20f;
		// and he walks on, the pairing behind him (his behaviour between others; the links stay)
		ram.battle.ready = false;
		ram.battle.setState(0);
		ram.battle.currentBehavior.start(0f);
		// Up to 50 steps of 0.1 s (5 s), stopping as soon as the ewe drops her partner.
		for (int i = 0; i < 50 && ewe.battle.partner != null; i++) world.run(0.1f);
		// GameScene.field reads the ewe's private state, which must have left 16.
		assertNotEquals(16, app.shop.GameScene.field(ewe, "state"));
		assertNull(ewe.battle.partner);
		assertNull(ram.battle.partner);
	}
}
