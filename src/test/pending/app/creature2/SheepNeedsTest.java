package app.creature2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.entities.SeedlingPlant;
import app.entities.WorldEntity;
import app.model.Critter;
import app.model.GameObject;

import com.hg.android.CoreGraphics.CGGeometry;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Waits in src/test/pending: each test passes alone and in most full runs, but in some full runs
 * the sheep stays standing and walking (states 1, 2, 19) for the whole minute. One cause is mended
 * (the placeholder food frames were square, so BattleUnit.checkPrey sent a sheep that reached its
 * food into the drinking state 23, which ended at once on food with no water). What is left is the
 * herd: a bump by another sheep resets the behaviour to idle and steps the sheep away
 * (processTouches), and a sheep in behaviour 0 pairs with this one on contact (evaluateTarget 5)
 * although its affection is -100, so FollowAllyBehavior breaks off and re-pairs every few frames.
 *
 * A sheep of the game scene's herd: eating when hungry, drinking when thirsty.
 */
@RunWith(RobolectricTestRunner.class)
public class SheepNeedsTest {

	private GameWorld world;
	private BattleUnit sheep;
	private final Set<Integer> states = new HashSet<Integer>();

	@Before
	public void setUp() {
		world = new GameWorld();
		// a sheep standing or walking (none busy with a partner), that seeks no partner
		for (int i = 0; i < 100 && sheep == null; i++) {
			for (BattleUnit s : world.pasture.units) {
				if (sheep == null && (s.state == 1 || s.state == 2)) sheep = s;
			}
			world.run(0.1f);
		}
		// content, so the need a test gives it is the one it acts on
		NeedsController needs = sheep.battle;
		needs.satiety = needs.hydration = needs.energy = needs.temperature = needs.stress = 0f;
		needs.affection = -100f;
	}

	/** Runs the scene, noting the states the sheep passes through. */
	private void run(float seconds) {
		states.clear();
		for (int i = 0; i < seconds * 30; i++) {
			world.run(1f / 30f);
			states.add(sheep.state);
		}
	}

	@After
	public void tearDown() {
		world.close();
	}

	@Test
	public void aHungrySheepBesideFoodEats() {
		WorldEntity food = null;
		for (GameObject o : world.pasture.getNodes()) {
			if (food == null && o instanceof WorldEntity && ((WorldEntity) o).behavior.getAltitude() > 0) food = (WorldEntity) o;
		}
		sheep.getPosition().set(food.getPosition().x + 30, food.getPosition().y);
		sheep.battle.satiety = -80f;
		run(60f);
		assertTrue(states.toString(), states.contains(13));
	}

	@Test
	public void aThirstySheepBesideAPuddleDrinks() {
		// a puddle, as the rain leaves it
		WorldEntity puddle = new WorldEntity(world.pasture);
		CGGeometry.CGPoint p = sheep.getPosition();
		SeedlingPlant water = new SeedlingPlant(puddle);
		puddle.initWithBehavior(p.x + 30, p.y, water);
		water.onTick(-1.0F);
		world.pasture.addItem(puddle);
		// watered (as the watering can waters what it passes) until a sheep can drink from it
		water.onTick(30f);
		sheep.battle.hydration = -80f;
		run(60f);
		assertTrue(states.toString(), states.contains(23));
	}

}
