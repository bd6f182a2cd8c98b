/*
 * Drives a GameScene's pasture through whole gestures and frames and checks what a player would
 * see: the starting herd, clouds and shop bar; a dragged cloud and a lifted sheep; a scrolled
 * world; sheep brought back into view after long play; a level that moves on; and a coin paid on a
 * tap. Each test builds a fresh GameScene in startGame and closes it in endGame. scene.run
 * advances game time, while scene.drag, scroll and tap feed touches, so every assertion follows
 * the frames that let the game react.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.challenge.Challenge;
import app.creature2.BattleUnit;
import app.loading.StatisticsScene;
import app.model.ChargeMeter;
import app.model.Critter;
import app.model.GameObject;
import app.model.MapObjectNode;
import app.notification.NewItemNotification;
import app.notification.Notification2;
import app.shop.GameScene;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScheduler;

import effects.CollectibleSprite;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game scene as MainGroup builds and runs it: a new game, a finger on a cloud, on a sheep and
 * on the empty pasture through the GL view, and a level that ends when its challenges are done and
 * the new-land sign is tapped. The restart from a save is RestartTest's; the pause menu and the
 * photo SceneFlowTest's; the save on stop MainGroupSaveTest's, the shop bar and challenge in the
 * save SavedGameTest's.
 */
@RunWith(RobolectricTestRunner.class)
public class PastureTest {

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

	/**
	 * Returns the first Critter among the pasture's nodes, or null when there is none.
	 */
	private Critter firstCloud() {
		for (GameObject o : game.getNodes()) {
			if (o instanceof Critter) return (Critter) o;
		}
		return null;
	}

	/**
	 * Reads the sheep's private state field by name and unboxes it to int; the tests only compare
	 * it with 1 and 2.
	 */
	private static int state(BattleUnit sheep) throws Exception {
		return (Integer) GameScene.field(sheep, "state");
	}

	@Test
	public void aNewGameShowsItsHerdCloudsAndShopBar() {
		assertSame(game, CCDirector.sharedDirector().runningScene());
		assertTrue(game.units.size() > 0);
		for (BattleUnit sheep : game.units) assertSame(game, sheep.parent());
		assertNotNull(firstCloud());
		assertSame(game, game.scrollBar.asNode().parent());
		assertSame(game, game.happyPoints.getRoot().parent());
	}

	@Test
	public void aCloudFollowsTheFingerThatDragsIt() throws Exception {
		// a cloud over the middle of the screen
		CGPoint middle = new CGPoint();
		// toScroll maps a view point into scroll coordinates; only its x is used, so the cloud is
		// placed at the world x that lies under the screen's middle.
		game.scroller.toScroll(game.getViewSize().width / 2, game.getViewSize().height / 2, middle);
		Critter cloud = new Critter(game, new app.model.CloudAnimations());
		game.placeSheep(cloud, middle.x, game.getWorldHeight() / 2, 1, false);
		// A short frame gives the new cloud a render position before it is probed.
		scene.run(0.05f);
		// a point on the cloud
		CGPoint start = new CGPoint(cloud.getRenderPosition().x, cloud.getRenderPosition().y);
		while (Float.isInfinite(cloud.distanceTo(start.x, start.y)) && start.y < game.getViewSize().height) start.y += 1;
		float before = cloud.getPosition().x;
		// The finger moves 60 points right; the cloud must end more than 30 points further right
		// than before, and must not be active afterwards.
		scene.drag(start.x, start.y, start.x + 60, start.y);
		assertFalse(cloud.isActive());
		assertTrue(before + " -> " + cloud.getPosition().x, cloud.getPosition().x > before + 30);
	}

	@Test
	public void aFingerOnASheepLiftsIt() throws Exception {
		// a sheep on the screen, standing or walking
		BattleUnit sheep = null;
		// Up to 100 frames of a tenth of a second, about ten seconds of game time, are spent
		// looking for a sheep in state 1 or 2 that is at least 40 points from either screen edge;
		// if none is found, sheep stays null and the next line throws.
		for (int i = 0; i < 100 && sheep == null; i++) {
			for (BattleUnit s : game.units) {
				float x = s.getRenderPosition().x;
				if (sheep == null && (state(s) == 1 || state(s) == 2) && x > 40 && x < game.getViewSize().width - 40) sheep = s;
			}
			scene.run(0.1f);
		}
		CGPoint p = sheep.getRenderPosition();
		float x = p.x, y = p.y, before = p.y;
		// The finger goes down 20 points above the sheep's render position and moves up 80 more; a
		// rise of more than 30 points counts as the sheep being lifted.
		scene.drag(x, y + 20, x, y + 100);
		assertTrue(sheep.getRenderPosition().y > before + 30);
	}

	@Test
	public void aDragOnTheEmptyPastureScrollsTheWorld() throws Exception {
		// A point 2 points above the bottom middle of the view stands for the empty pasture in
		// this test.
		CGPoint low = new CGPoint(game.getViewSize().width / 2, 2);
		CGPoint probe = new CGPoint();
		game.scroller.toScroll(low.x, low.y, probe);
		float before = probe.x;
		// Dragging 150 points left must move the world under the same screen point more than 50
		// points to the right in scroll coordinates; the half second that follows lets the scroll
		// settle before the position is read again.
		scene.drag(low.x, low.y, low.x - 150, low.y);
		scene.run(0.5f);
		game.scroller.toScroll(low.x, low.y, probe);
		assertTrue(probe.x > before + 50);
	}

	@Test
	public void afterMinutesOfPlayADragBringsEverySheepBackIntoView() throws Exception {
		// minutes of game time: the scheduler runs the game ten times as fast
		CCScheduler.sharedScheduler().setTimeScale(10f);
		try {
			while (game.elapsedTime < 200) scene.run(1f);
		} finally {
			// The time scale is reset in finally because the scheduler is shared, and a later test
			// would otherwise run ten times as fast.
			CCScheduler.sharedScheduler().setTimeScale(1f);
		}
		float w = game.getViewSize().width;
		// The herd is copied because frames run inside the loop and may change game.units.
		for (BattleUnit sheep : new ArrayList<BattleUnit>(game.units)) {
			// towards the middle half, so that the sheep's walk in the next second keeps it in view;
			// each drag's fling comes to rest before the sheep is seen
			for (int i = 0; i < 8 && sheep.getRenderPosition().x > w * 0.75f; i++) {
				// A sheep beyond three quarters of the width is brought left by 150-point scrolls,
				// and one short of a quarter is brought right; the loops stop after eight tries
				// per side.
				scene.scroll(-150);
				scene.run(1f);
			}
			for (int i = 0; i < 8 && sheep.getRenderPosition().x < w * 0.25f; i++) {
				scene.scroll(150);
				scene.run(1f);
			}
			float x = sheep.getRenderPosition().x;
			// The message carries the screen x, the world x and the state, so a failure shows
			// where the sheep was.
			assertTrue("sheep at screen x " + x + ", world x " + sheep.getPosition().x + ", state " + state(sheep), x >= 0 && x <= w);
		}
	}

	@Test
	public void aLevelEndsWhenItsChallengesAreDoneAndTheNewLandSignIsTapped() throws Exception {
		ScenarioManager levels = game.levelController;
		int level = levels.getLevelIndex();
		MapObjectNode sign = null;
		// The last MapObjectNode with a ChargeMeter behavior is taken as the sign; if a new game
		// has none, sign stays null and the next line throws.
		for (GameObject o : game.getNodes())
			if (o instanceof MapObjectNode && ((MapObjectNode) o).behavior instanceof ChargeMeter) sign = (MapObjectNode) o;
		ChargeMeter meter = (ChargeMeter) sign.behavior;
		assertEquals(0, meter.getPercent());

		// each completed challenge is a turn of the level
		for (int turn = 0; turn < levels.getTurnLimit(); turn++) {
			// Each turn picks a challenge, starts it and shows it on the challenge sign, then
			// advances it by id until it reports completion.
			Challenge challenge = game.challengeSign.pickRandomChallenge(true);
			challenge.start();
			game.challengeSign.show(challenge);
			while (!challenge.isCompleted()) game.challengeSign.advance(challenge.getId());
			// After the first turn the meter holds one turn's share, 100 / turn limit in integer
			// division; with a limit of 4 that is 25.
			if (turn == 0) assertEquals(100 / levels.getTurnLimit(), meter.getPercent());
		}
		assertEquals(100, meter.getPercent());
		// the third turn unlocked the first challenge-locked item, and a notice announces it
		boolean announced = false;
		// Walks the notification stack from its first entry through getNext until null, and sets
		// announced if any entry is a NewItemNotification.
		for (Notification2 n = game.notificationManager.stack.getFirst(); n != null; n = n.getNext())
			announced |= n instanceof NewItemNotification;
		assertTrue(announced);

		// the sign stands at the world's right end: scroll there and tap it
		float w = game.getViewSize().width;
		// Each scroll(-150) brings the right end nearer until the sign's x is no more than 60
		// points short of the view width, with at most 20 tries.
		for (int i = 0; i < 20 && sign.getPosition().x > w - 60; i++) scene.scroll(-150);
		scene.run(0.5f);
		scene.tap(sign, 20, 25);
		// Up to 50 frames of a tenth of a second wait for the statistics scene; if it never runs,
		// the cast on the next line throws.
		for (int i = 0; i < 50 && !(CCDirector.sharedDirector().runningScene() instanceof StatisticsScene); i++) scene.run(0.1f);
		StatisticsScene stats = (StatisticsScene) CCDirector.sharedDirector().runningScene();
		// The statistics screen gets 0.8 s to come in before its private button is tapped.
		scene.run(0.8f);
		scene.tap((CCNode) GameScene.field(stats, "button"), 10, 10);
		// The next level comes in over frames, so up to 100 more frames wait for the level index
		// to change.
		for (int i = 0; i < 100 && levels.getLevelIndex() == level; i++) scene.run(0.1f);
		assertEquals(level + 1, levels.getLevelIndex());
	}

	@Test
	public void aCloudDriftDropsACoinThatATapCollects() throws Exception {
		int stars = game.happyPoints.getPoints();
		// One update of a new CloudDrift must drop a coin, which is taken as the last entry of
		// getFlowers.
		new CloudDrift(game).update(0.1f);
		CollectibleSprite coin = game.getFlowers().get(game.getFlowers().size() - 1);
		// Three seconds pass without a tap; the coin must still sway and no point may have been
		// paid.
		scene.run(3f);
		// the coin lies in view until it is tapped
		assertTrue(coin.isSwaying());
		assertEquals(stars, game.happyPoints.getPoints());
		scene.tap(coin, coin.contentSize().width / 2, coin.contentSize().height / 2);
		scene.run(0.2f);
		// The tap goes to the coin's centre, and 0.2 s later exactly one point has been added.
		assertEquals(stars + 1, game.happyPoints.getPoints());
	}
}
