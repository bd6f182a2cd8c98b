/*
 * Robolectric tests of one herd sheep living in a full GameWorld. setUp waits for a sheep in state
 * 1 or 2, removes the rest of the herd and zeroes its needs, so each test can give it one need or
 * event. The test then watches which states the sheep passes through. run and reaches record those
 * states in a set that the failing assertions print.
 */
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
 * A sheep of the game scene's herd: picked up, flung and landing; struck by lightning; sleeping
 * when tired; wet under rain; dying and leaving its gravestone; eating when hungry, drinking when
 * thirsty.
 */
@RunWith(RobolectricTestRunner.class)
public class SheepLifeTest {

	private GameWorld world;
	private BattleUnit sheep;
	/**
	 * States seen by the latest run or reaches call; both clear it at their start.
	 */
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
		// alone, so no bump or partner turns it from what a test gives it
		world.leaveAlone(sheep);
		// content, so the need a test gives it is the one it acts on
		NeedsController needs = sheep.battle;
		needs.satiety = needs.hydration = needs.energy = needs.temperature = needs.stress = 0f;
		needs.affection = -100f;
	}

	/**
	 * Counts app.model.Critter nodes, the kind skyCloud creates.
	 */
	private int skyClouds() {
		int n = 0;
		for (GameObject o : world.pasture.getNodes()) if (o instanceof Critter) n++;
		return n;
	}

	/** Runs the scene, noting the states the sheep passes through. */
	private void run(float seconds) {
		states.clear();
		// One world step per frame, so the state is sampled after every frame; seconds × 30 frames
		// in all.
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
	public void aFlungSheepFallsLandsAndWalksOn() {
		CGGeometry.CGPoint p = sheep.getRenderPosition();
		// contains must accept a point 20 above where the sheep is drawn.
		assertTrue(sheep.contains(p.x, p.y + 20));
		// Ten moves of (15, 10), one frame apart, 150 by 100 in all, must leave the sheep active
		// before reset and the run.
		for (int i = 0; i < 10; i++) {
			sheep.moveBy(15, 10);
			world.run(1f / 30f);
		}
		assertTrue(sheep.isActive());
		sheep.reset();
		run(10f);
		assertTrue(states.toString(), states.contains(6));
		assertTrue(states.toString(), states.contains(1) || states.contains(2));
	}

	@Test
	public void aStruckSheepFlashesAndRecovers() {
		sheep.onScore(1, 0, 1);
		run(10f);
		assertTrue(states.toString(), states.contains(12));
		// and moves on
		assertTrue(states.toString(), states.size() > 1);
	}

	@Test
	public void aTiredSheepGoesToSleep() {
		boolean asleep = false;
		// Energy is set back to −80 before every frame, for up to 120 s, so nothing raises it
		// before the sheep falls asleep.
		for (int i = 0; i < 120 * 30 && !asleep; i++) {
			// kept exhausted
			sheep.battle.energy = -80f;
			world.run(1f / 30f);
			asleep = world.pasture.flock.countSleeping() > 0;
		}
		assertTrue(asleep);
		// and sleeps on, not going to sleep again each frame
		run(2f);
		assertFalse(states.toString(), states.contains(20));
	}

	@Test
	public void aSheepUnderARainCloudGetsWet() {
		Critter cloud = world.skyCloud(sheep.getPosition().x, sheep.getPosition().y, 8);
		int skyClouds = skyClouds();
		boolean splashed = false;
		// Up to 600 steps of 0.1 s (60 s), ending once the sheep is wet and a PathSprite has
		// appeared among the scene's children.
		for (int i = 0; i < 600 && !(sheep.isWet() && splashed); i++) {
			// the sheep keeps below the cloud
			sheep.getPosition().set(cloud.getPosition().x, cloud.getPosition().y - 7);
			world.run(0.1f);
			// splashed only ever turns true; once a PathSprite is seen it stays set.
			for (com.hg.android.cocos2d.CCNode child : world.pasture.children()) splashed |= child instanceof effects.PathSprite;
		}
		assertTrue(sheep.isWet());
		// its splashes are puffs on the scene, not sky clouds that rain on (sky clouds may merge meanwhile)
		assertTrue(splashed);
		// The count may fall but must not rise above the starting count.
		assertTrue(skyClouds + " -> " + skyClouds(), skyClouds() <= skyClouds);
	}

	@Test
	public void aSheepWithoutHealthDiesAndLeavesItsGravestone() {
		// The gravestone is expected among getPlayfuls, so its size before the death is the
		// baseline.
		int graves = world.pasture.getPlayfuls().size();
		sheep.battle.health = 0;
		// At most 60 s, ending as soon as the sheep leaves pasture.units.
		for (int i = 0; i < 60 * 30 && world.pasture.units.contains(sheep); i++) {
			world.run(1f / 30f);
			states.add(sheep.state);
		}
		// If the sheep is still there, the message shows the states seen and its remaining health.
		assertFalse(states + " " + sheep.battle.health, world.pasture.units.contains(sheep));
		assertEquals(graves + 1, world.pasture.getPlayfuls().size());
	}

	@Test
	public void aHungrySheepBesideFoodEats() {
		WorldEntity food = null;
		// Food is the first WorldEntity whose behaviour reports an altitude above 0.
		for (GameObject o : world.pasture.getNodes()) {
			if (food == null && o instanceof WorldEntity && ((WorldEntity) o).behavior.getAltitude() > 0) food = (WorldEntity) o;
		}
		// State 13, with satiety held at −80 and hydration at 0, so hunger alone drives it.
		boolean ate = reaches(13, -80f, 0f, food);
		assertTrue(states.toString(), ate);
	}

	@Test
	public void aThirstySheepBesideAPuddleDrinks() {
		// a puddle, as the rain leaves it, watered until a sheep can drink from it
		WorldEntity puddle = new WorldEntity(world.pasture);
		CGGeometry.CGPoint p = sheep.getPosition();
		SeedlingPlant water = new SeedlingPlant(puddle);
		puddle.initWithBehavior(p.x + 30, p.y, water);
		water.onTick(-1.0F);
		world.pasture.addItem(puddle);
		water.onTick(30f);
		// State 23, with hydration held at −80 and satiety at 0, so thirst alone drives it.
		boolean drank = reaches(23, 0f, -80f, puddle);
		assertTrue(states.toString(), drank);
	}

	@Test
	public void aSheepFallingBesideAPoolPaddlesThenHopsOutAndComesDown() {
		// a pool placed as the shop places it, beside the sheep
		CGGeometry.CGPoint p = sheep.getPosition();
		// The pool is a SwingingCharm added through addActor, 30 to the side of the sheep.
		world.pasture.addActor(p.x + 30, p.y, new app.model.SwingingCharm(world.pasture.spriteLibrary));
		// the sheep falls in there again, as a sheep flying in is replaced (the pool is within its reach)
		sheep = world.pasture.replaceSheep(sheep, sheep.getTypeId(), 400);
		// it jumps in and paddles (30); after 30 s it hops out (31) and comes down
		run(36f);
		assertTrue(states.toString(), states.contains(30) && states.contains(31));
		// After 36 s the sheep must no longer be in state 31, and its body height must be back at
		// exactly 0.
		assertTrue(states + " height " + sheep.getBodyHeight(), sheep.state != 31);
		assertEquals(0f, sheep.getBodyHeight(), 0f);
	}

	/**
	 * Runs the scene up to two minutes, hunger and thirst kept as given and the sheep, while it
	 * stands, put beside the target within its reach (BattleUnit.checkPrey), until it is in the state.
	 */
	private boolean reaches(int state, float satiety, float hydration, WorldEntity target) {
		states.clear();
		for (int i = 0; i < 120 * 30; i++) {
			sheep.battle.satiety = satiety;
			sheep.battle.hydration = hydration;
			// The sheep is moved only in state 1 or 19. The reach puts it just inside range to the
			// target's right: a target 40 wide gives 0.875 × (20 + 20) = 35.
			if (sheep.state == 1 || sheep.state == 19) {
				float reach = 0.875f * (target.contentSize().width / 2 + 20);
				sheep.getPosition().set(target.getPosition().x + reach, target.getPosition().y);
			}
			world.run(1f / 30f);
			states.add(sheep.state);
			// Returns at the first frame the state is seen; the set then holds the states up to
			// that frame for the failure message.
			if (sheep.state == state) return true;
		}
		return false;
	}
}
