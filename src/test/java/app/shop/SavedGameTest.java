/*
 * Checks that one saveGame and load keep the shop's unlocked item, the item bar and the running
 * challenge. The test unlocks and adds an item, starts a random challenge with target 5, shows it
 * and advances it once. It then saves through the scene's group and builds the game again. The
 * loaded pasture must report the same bar and challenge values.
 */
package app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.challenge.Challenge;
import app.game.Pasture;

/** The shop's unlocked items, the item bar and the running challenge come back with a saved game. */
@RunWith(RobolectricTestRunner.class)
public class SavedGameTest {

	private GameScene scene;

	@Before
	public void startGame() throws Exception {
		scene = new GameScene();
	}

	@After
	public void endGame() {
		scene.close();
	}

	private static final int RING_OF_FIRE = 23;

	@Test
	public void shopBarAndChallengeStateSurviveSaveAndLoad() throws Exception {
		Pasture pasture = scene.pasture;
		ProgressRegistry.getInstance().setFlag(RING_OF_FIRE, true);
		pasture.scrollBar.addItem(RING_OF_FIRE);
		// The slot count is taken after the add, so the loaded bar must keep the added item as
		// well.
		int slots = pasture.scrollBar.getItemCount();
		Challenge challenge = pasture.challengeSign.pickRandomChallenge(true);
		challenge.start();
		challenge.setTarget(5);
		pasture.challengeSign.show(challenge);
		// One advance brings the progress to 1; the run that follows lets the sign take it in
		// before the save.
		pasture.challengeSign.advance(challenge.getId());
		scene.run(0.1f);

		scene.group.saveGame();
		// The returned pasture is the game built from the saved data; every later check reads it,
		// not the old one.
		Pasture loaded = scene.group.startGame(-1);

		// Ownership is read from the registry singleton, the same one that unlocked the item
		// before the save.
		assertTrue(ProgressRegistry.getInstance().findItem(RING_OF_FIRE).isOwned());
		assertEquals(slots, loaded.scrollBar.getItemCount());
		assertTrue(loaded.scrollBar.contains(RING_OF_FIRE));
		assertNotNull(loaded.challengeSign.challenge);
		assertEquals(challenge.getId(), loaded.challengeSign.challenge.getId());
		assertEquals(1, loaded.challengeSign.challenge.getProgress());
		assertEquals(5, loaded.challengeSign.challenge.getTarget());
	}
}
