/*
 * Builds a full GameScene for each test and works through the pasture's NotificationStack. Notices
 * are added, the game runs for a second so they show, and then scene.tap presses a notice at its
 * own x and y = 10 in the stack's coordinates. The stack is a chain that starts at getFirst and
 * follows getNext, with the newest notice in front. Private state such as the shown flag is read
 * with GameScene.field, and happy points are set or read directly to measure what a tap pays.
 */
package app.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.hg.android.cocos2d.CCNode;

import app.challenge.Challenge;
import app.game.Pasture;
import app.shop.GameScene;
import effects.CollectibleSprite;

/** In-game notices stack with the newest in front; a tapped notice pays its reward as a coin to collect. */
@RunWith(RobolectricTestRunner.class)
public class NotificationStackTest {

	/**
	 * Item ids passed to addItem.
	 */
	private static final int BRANDING_IRON = 7, GRASS_SEEDS = 14;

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
	public void newestNoticeInFrontPaysItsRewardWhenTapped() throws Exception {
		Pasture pasture = scene.pasture;
		NotificationStack stack = pasture.notificationManager.stack;
		Challenge done = pasture.challengeSign.pickRandomChallenge(true);
		done.start();
		stack.addGift();
		// The challenge is added after the gift, so it becomes the front notice.
		stack.addChallenge(done);
		assertTrue(stack.getFirst() instanceof ChallengeNotification);
		assertTrue(stack.getFirst().getNext() instanceof GiftNotification);
		scene.run(1f);

		// Points are zeroed so that the final total equals the reward alone.
		pasture.happyPoints.setPoints(0);
		Notification2 front = stack.getFirst();
		scene.tap(stack, front.position.x, 10);
		scene.run(0.2f);
		CollectibleSprite coin = null;
		// The coin to collect is the CollectibleSprite whose coin count equals the challenge's
		// reward.
		for (CCNode node : pasture.children())
			if (node instanceof CollectibleSprite && ((CollectibleSprite) node).getCoinCount() == done.getReward())
				coin = (CollectibleSprite) node;
		assertNotNull(coin);

		scene.run(2f);
		// The tap lands half the coin's height above its position, over the coin itself.
		scene.tapAt(coin.position.x, coin.position.y + coin.contentSize().height / 2);
		scene.run(0.3f);
		assertEquals(done.getReward(), pasture.happyPoints.getPoints());
	}

	@Test
	public void aTappedNoticeLeavesTheStackAndTheNextShows() throws Exception {
		NotificationStack stack = scene.pasture.notificationManager.stack;
		stack.addItem(GRASS_SEEDS);
		stack.addItem(BRANDING_IRON);
		Notification2 first = stack.getFirst(), second = first.getNext();
		scene.run(1f);

		scene.tap(stack, first.position.x, 10);
		scene.run(1.5f);
		assertSame(second, stack.getFirst());
		// Walks the rest of the chain to make sure the tapped notice is gone from it entirely.
		for (Notification2 n = second; n != null; n = n.getNext()) assertNotSame(first, n);
		assertTrue((Boolean) GameScene.field(second, "shown"));
		// The tapped notice is also detached from the node tree.
		assertNull(first.parent());
	}

	@Test
	public void aNoticeForAnItemTheCatalogLacksShowsAndLeavesWhenTapped() throws Exception {
		NotificationStack stack = scene.pasture.notificationManager.stack;
		// An id the test treats as absent from the item catalog.
		stack.addItem(100000);
		Notification2 notice = stack.getFirst();
		scene.run(1f);
		assertTrue((Boolean) GameScene.field(notice, "shown"));

		scene.tap(stack, notice.position.x, 10);
		scene.run(1.5f);
		// After the tap, the front is something else, or null if the stack is empty.
		assertNotSame(notice, stack.getFirst());
	}

	@Test
	public void aNewGameInAPremiumBuildShowsTheBonusOnceAndItsStarsArrive() throws Exception {
		Pasture pasture = scene.pasture;
		// In a new game, the first notice in front is the bonus gift.
		Notification2 bonus = pasture.notificationManager.stack.getFirst();
		assertTrue(bonus instanceof GiftNotification2);
		scene.run(1f);
		int points = pasture.happyPoints.getPoints();
		scene.tap(pasture.notificationManager.stack, bonus.position.x, 10);
		scene.run(0.5f);
		// Tapping the bonus adds 1000 points.
		assertEquals(points + 1000, pasture.happyPoints.getPoints());

		// the slot, started again from its save, has its stars and no bonus; nor has another slot
		Pasture again = scene.group.startGame(0);
		// Starting slot 0 again restores the points from its save.
		assertEquals(points + 1000, again.happyPoints.getPoints());
		for (Notification2 n = again.notificationManager.stack.getFirst(); n != null; n = n.getNext())
			assertFalse(n instanceof GiftNotification2);
		// Slot 1 must not show the bonus either.
		assertFalse(scene.group.startGame(1).notificationManager.stack.getFirst() instanceof GiftNotification2);
	}
}
