/*
 * Robolectric tests that build a GameWorld and check that flying critters appear and move. A hive
 * placed as a WorldEntity with an AnimalActor must release a Critter. Starting level type 13 must
 * give the pasture a spawner whose first FlyingSheep moves. Each test closes its world at the end.
 */
package app.creature;

import static org.junit.Assert.assertTrue;

import app.creature2.GameWorld;
import app.entities.WorldEntity;
import app.model.GameObject;
import app.entities.AnimalActor;
import app.entities.Spawner;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The critters of the pasture: bees leave the hive the shop places; the Halloween land's bats fly out. */
@RunWith(RobolectricTestRunner.class)
public class CritterTest {

	private static Critter firstBee(GameWorld world) {
		// Returns the first Critter among the pasture's nodes, or null when none has appeared yet.
		for (GameObject o : world.pasture.getNodes()) {
			if (o instanceof Critter) return (Critter) o;
		}
		return null;
	}

	@Test
	public void aHiveSendsOutBeesThatFly() {
		GameWorld world = new GameWorld();
		// The first unit's position serves as a spot on the pasture; the hive goes 40 above it.
		CGPoint p = world.pasture.units.get(0).getPosition();
		// as the shop's beehive places it
		WorldEntity hive = new WorldEntity(world.pasture);
		hive.initWithBehavior(p.x, p.y + 40, new AnimalActor(world.pasture.spriteLibrary, hive));
		world.pasture.addItem(hive);
		// Four seconds of game time for the hive to release a bee.
		world.run(4f);
		Critter bee = firstBee(world);
		assertTrue(bee != null);
		// it may be sitting on a flower a few seconds, then it flies on
		CGPoint start = new CGPoint(bee.getPosition().x, bee.getPosition().y);
		// Runs half-second steps until the bee leaves its spot, at most 12 times, that is 6 s.
		for (int i = 0; i < 12 && bee.getPosition().x == start.x && bee.getPosition().y == start.y; i++) world.run(0.5f);
		assertTrue(bee.getPosition().x != start.x || bee.getPosition().y != start.y);
		world.close();
	}

	@Test
	public void theHalloweenLandSendsOutBatsThatFly() {
		GameWorld world = new GameWorld();
		// the Halloween land (type 13), as the next level starts it
		world.pasture.levelController.startLevel(1, 13);
		world.run(1f);
		Spawner spawner = world.pasture.spawner;
		// Both a missing spawner and one with nothing spawned fail this check.
		assertTrue(spawner != null && !spawner.getSpawnedItems().isEmpty());
		FlyingSheep bat = spawner.getSpawnedItems().get(0);
		CGPoint start = new CGPoint(bat.getPosition().x, bat.getPosition().y);
		// Two more seconds for the first bat to move away from where it was after the first
		// second.
		world.run(2f);
		assertTrue(bat.getPosition().x != start.x || bat.getPosition().y != start.y);
		world.close();
	}
}
