/*
 * Saves world entities to bytes and loads the bytes into a fresh WorldEntity on the same pasture,
 * then checks that the behavior comes back as the same class. A lamp's saved bytes are also
 * compared before and after it is hit, so a change of state shows in what save writes. Each test
 * gets its own GameScene from startGame and closes it in endGame. Every assertion goes through the
 * two helpers save and load, which form one round trip.
 */
package app.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.game.Pasture;
import app.model.GameObject;
import app.shop.GameScene;

/** Entities on the pasture come back from a saved game as what they were and react to taps. */
@RunWith(RobolectricTestRunner.class)
public class WorldEntityTest {

	private GameScene scene;

	@Before
	public void startGame() throws Exception {
		scene = new GameScene();
	}

	@After
	public void endGame() {
		scene.close();
	}

	/**
	 * Writes the entity through a DataOutputStream into memory; these bytes are all that load
	 * sees, so the round trip tests exactly what save writes.
	 */
	private static byte[] save(WorldEntity entity) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		entity.save(new DataOutputStream(bytes));
		return bytes.toByteArray();
	}

	/**
	 * Builds a blank entity on the given pasture and fills it from the bytes, so the behavior it
	 * ends up with comes from the data alone.
	 */
	private static WorldEntity load(Pasture pasture, byte[] data) throws Exception {
		WorldEntity entity = new WorldEntity(pasture);
		entity.load(new DataInputStream(new ByteArrayInputStream(data)));
		return entity;
	}

	@Test
	public void flowersAndMushroomsReloadAsWhatTheyWereAndALampSwitchesOnATap() throws Exception {
		Pasture pasture = scene.pasture;

		WorldEntity flower = new WorldEntity(pasture);
		flower.initWithBehavior(200, 40, pasture.getListenerNodes().createFlower(flower, 0));
		WorldEntity mushroom = new WorldEntity(pasture);
		mushroom.initWithBehavior(260, 40, pasture.getListenerNodes().createMushroom(mushroom, 0));
		assertTrue(load(pasture, save(flower)).behavior instanceof QuickProgressItem);
		assertTrue(load(pasture, save(mushroom)).behavior instanceof CountdownItem);

		WorldEntity lamp = new WorldEntity(pasture);
		lamp.initWithBehavior(320, 40, new LampPost(lamp));
		pasture.addItem(lamp);
		byte[] dark = save(lamp);
		// One tenth of a second of frames runs after the lamp is added to the pasture and before
		// it is hit.
		scene.run(0.1f);
		// The result of contains is not checked; what counts is its effect, which shows in the
		// bytes saved after it.
		lamp.contains(320, 40);
		// the tap switched the lamp on: its saved state changed
		assertFalse(Arrays.equals(dark, save(lamp)));
	}

	@Test
	public void theWinterLandsPropsReloadAsWhatTheyWere() throws Exception {
		Pasture pasture = scene.pasture;
		// the winter land (type 14): snow trees, snowmen, Christmas trees and birdhouses
		pasture.levelController.startLevel(1, 14);
		int props = 0;
		// The loop walks a copy of the node list, so a change to the pasture's nodes during save
		// or load can't disturb the iteration.
		for (GameObject o : new java.util.ArrayList<GameObject>(pasture.getNodes())) {
			if (!(o instanceof WorldEntity)) continue;
			EntityBehavior prop = ((WorldEntity) o).behavior;
			// Only behaviors whose type code is one of these four are round-tripped; every other
			// entity is skipped.
			if (!Arrays.asList(4, 18, 19, 20).contains(prop.getTypeCode())) continue;
			assertEquals(prop.getClass(), load(pasture, save((WorldEntity) o)).behavior.getClass());
			props++;
		}
		// More than three matching props must be found, so a level with few or none of them fails
		// instead of passing with little checked.
		assertTrue(props > 3);
	}
}
