/*
 * Builds a GameScene for each test and closes it afterwards, and steers it with simulated time and
 * taps. A happy points challenge is started and shown on the challenge sign, and then a coin is
 * spawned on the pasture. The test compares star and progress counts with the values read just
 * before each tap.
 */
package effects;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;

import app.challenge.Challenge;
import app.challenge.ChallengeRegistry;
import app.game.Pasture;
import app.shop.GameScene;

/** A coin on the pasture is collected with a tap: it pays a star and counts for the happy points challenge. */
@RunWith(RobolectricTestRunner.class)
public class CollectibleSpriteTest {

	private GameScene scene;

	@Before
	public void startGame() throws Exception {
		scene = new GameScene();
	}

	@After
	public void endGame() {
		scene.close();
	}

	@Test
	public void tappedCoinPaysAStarOnce() throws Exception {
		Pasture pasture = scene.pasture;
		// The registry is read by reflection from the sign's repository field.
		Challenge happyPoints = ((ChallengeRegistry) GameScene.field(pasture.challengeSign, "repository")).getChallenge(14);
		happyPoints.start();
		pasture.challengeSign.show(happyPoints);

		CGPoint at = new CGPoint();
		pasture.scroller.toScroll(200, 100, at);
		CollectibleSprite coin = pasture.spawnText(at.x, at.y, 0);
		// it rises, then sways until it is tapped
		scene.run(2f);
		// (a cloud drift's coin may have paid on its own meanwhile)
		int stars = pasture.happyPoints.getPoints(), progress = happyPoints.getProgress();
		// Taps half the coin's content height above its position.
		scene.tapAt(coin.position.x, coin.position.y + coin.contentSize().height / 2);
		scene.run(0.3f);
		// One tap adds exactly one star and one step of challenge progress.
		assertEquals(stars + 1, pasture.happyPoints.getPoints());
		assertEquals(progress + 1, happyPoints.getProgress());

		// collected: a second tap pays nothing
		scene.tapAt(coin.position.x, coin.position.y + coin.contentSize().height / 2);
		scene.run(0.2f);
		assertEquals(progress + 1, happyPoints.getProgress());
		assertEquals(stars + 1, pasture.happyPoints.getPoints());
	}
}
