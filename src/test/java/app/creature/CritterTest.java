package app.creature;

import static org.junit.Assert.assertTrue;

import app.creature2.GameWorld;
import app.entities.WorldEntity;
import app.model.GameObject;
import app.entities.AnimalActor;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The critters of the pasture: bees leave the hive the shop places. */
@RunWith(RobolectricTestRunner.class)
public class CritterTest {

	private static Critter firstBee(GameWorld world) {
		for (GameObject o : world.pasture.getNodes()) {
			if (o instanceof Critter) return (Critter) o;
		}
		return null;
	}

	@Test
	public void aHiveSendsOutBeesThatFly() {
		GameWorld world = new GameWorld();
		CGPoint p = world.pasture.units.get(0).getPosition();
		// as the shop's beehive places it
		WorldEntity hive = new WorldEntity(world.pasture);
		hive.initWithBehavior(p.x, p.y + 40, new AnimalActor(world.pasture.spriteLibrary, hive));
		world.pasture.addItem(hive);
		world.run(4f);
		Critter bee = firstBee(world);
		assertTrue(bee != null);
		CGPoint start = new CGPoint(bee.getPosition().x, bee.getPosition().y);
		world.run(2f);
		assertTrue(bee.getPosition().x != start.x || bee.getPosition().y != start.y);
		world.close();
	}
}
