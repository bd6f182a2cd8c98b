/*
 * Saves a running game through MainGroup and builds the slot 0 game again, then checks that
 * points, herd size, level, world width and the first sheep's position are unchanged. startGame
 * and endGame give the test its own GameScene. The values are read before saveGame, so the
 * comparison is against the state that was written.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import app.shop.GameScene;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Leaving the game and coming back: the saved game is read back. In a class of its own, so the
 * JVM holds one MainGroup only, as a device does (the engine and the game keep statics).
 */
@RunWith(RobolectricTestRunner.class)
public class RestartTest {

	private GameScene scene;
	private Pasture game;

	@Before
	public void startGame() throws Exception {
		scene = new GameScene();
		game = scene.pasture;
	}

	@After
	public void endGame() {
		scene.close();
	}

	@Test
	public void leavingAndRestartingRestoresTheSavedGame() throws Exception {
		scene.run(0.3f);
		// Seven extra points give the save a value set by the test, not only the one a new game
		// starts with.
		game.happyPoints.setPoints(game.happyPoints.getPoints() + 7);
		int points = game.happyPoints.getPoints();
		int herd = game.units.size();
		int level = game.levelController.getLevelIndex();
		float width = game.getWorldWidth();
		// The first sheep's position is held in its own CGPoint and read before the save, so the
		// reload is compared against the position at save time.
		CGPoint sheep = new CGPoint(game.units.get(0).getPosition());
		// leaving: MainGroup saves the running game as it does when the activity stops
		scene.group.saveGame();

		// restarting: the slot's game is built again from pasture0.save
		Pasture again = scene.group.startGame(0);
		// startGame(0) must build a new Pasture rather than return the running one, or the checks
		// below would compare the game with itself.
		assertNotSame(game, again);
		assertEquals(herd, again.units.size());
		assertEquals(points, again.happyPoints.getPoints());
		assertEquals(level, again.levelController.getLevelIndex());
		// Float values are compared within 0.001.
		assertEquals(width, again.getWorldWidth(), 0.001f);
		assertEquals(sheep.x, again.units.get(0).getPosition().x, 0.001f);
		assertEquals(sheep.y, again.units.get(0).getPosition().y, 0.001f);
	}
}
