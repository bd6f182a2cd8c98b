/*
 * Drives the tutorial signs of a running pasture through SignManager and checks their states. The
 * helpers find a sign's board among the pasture's children, put up one sign alone, and read a sign
 * by tapping it and closing its board. Some helpers first move a sign or wait for it to stand. The
 * states checked are the bytes getState returns, as the comments here use them: 3 stands and waits
 * for a tap, 5 is touched, 6 is done, 7 is done by a cloud. Most tests clear signs 0 to 38 first
 * so that only the signs under test can come up. Private fields are read by reflection.
 */
package app.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.hg.android.cocos2d.CCDirector;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCNode;

import app.challenge.ChallengeDialog;
import app.entities.Hedge;
import app.entities.WorldEntity;
import app.game.Pasture;
import app.model.CloudAnimations;
import app.model.Critter;
import app.notification.NewItemNotification;
import app.shop.GameScene;
import app.shop.ItemData;

/** Tutorial signs: a triggered sign is put up on the pasture, a tap shows its board and arms the next sign. */
@RunWith(RobolectricTestRunner.class)
public class SignManagerTest {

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
	 * Scans the pasture's children for a WorldEntity whose behavior is a Hedge with a private id
	 * equal to the sign; returns the first match, or null when the sign is not on the pasture.
	 */
	private static WorldEntity board(Pasture pasture, int sign) throws Exception {
		for (CCNode node : pasture.children())
			if (node instanceof WorldEntity && ((WorldEntity) node).behavior instanceof Hedge
					&& GameScene.field(((WorldEntity) node).behavior, "id").equals(sign))
				return (WorldEntity) node;
		return null;
	}

	/** A sign standing on the pasture that has not been read yet (a game event may have done it). */
	private static WorldEntity unreadSign(Pasture pasture) throws Exception {
		for (CCNode node : pasture.children())
			if (node instanceof WorldEntity && ((WorldEntity) node).behavior instanceof Hedge) {
				// The state is read from the Hedge's private FrameSlot.
				int state = ((FrameSlot) GameScene.field(((WorldEntity) node).behavior, "slot")).getState();
				// && binds tighter than ||, so a sign at 3 always counts, and a sign at 5 counts
				// only while no board is open.
				if (state == 3 || state == 5 && pasture.signManager.getOverlay() == null) return (WorldEntity) node;
			}
		return null;
	}

	/** Only the given sign, triggered and put up: it stands on the pasture, waiting for a tap (3). */
	private WorldEntity putUpAlone(int sign) throws Exception {
		SignManager signs = scene.pasture.signManager;
		// Every sign below 39 is cleared, so that only the triggered one should come up.
		for (int i = 0; i < 39; i++)
			signs.clearSign(i);
		signs.triggerSign(sign);
		// signs that game events set waiting meanwhile may be put up first, one a poll (every 4 s with a wolf about)
		for (int i = 0; i < 20 && signs.getSign(sign).getState() == 1; i++)
			scene.run(1.3f);
		// The wait is at most 20 × 1.3 = 26 s of game time and ends early once the sign leaves 1;
		// by then the sign must be on the pasture and at 3.
		WorldEntity board = board(scene.pasture, sign);
		assertNotNull(board);
		assertEquals(3, signs.getSign(sign).getState());
		return board;
	}

	/** A hatching cloud swallows a sky cloud while sign 11 is still 0: the sign stands, done by the cloud (7). */
	private void standSignElevenByAHatchingCloud() throws Exception {
		Pasture pasture = scene.pasture;
		// With no scrolling, the cloud and the missile keep the places given them.
		pasture.setScrollSpeed(0f);
		pasture.placeSheep(new Critter(pasture, new CloudAnimations()), 200, 60, 16, false);
		// The missile starts 10 points right of the placed cloud, at the same height.
		pasture.spawnMissile(210, 60, 1f);
		// At most 150 steps of 0.1 s, 15 s of game time, wait for sign 11 to reach 7.
		for (int i = 0; i < 150 && pasture.signManager.getSign(11).getState() != 7; i++) {
			// The scroll speed is zeroed again before each step, so the pasture stays still for
			// the whole wait.
			pasture.setScrollSpeed(0f);
			scene.run(0.1f);
		}
		assertEquals(7, pasture.signManager.getSign(11).getState());
	}

	/** Taps the sign and closes its board with a tap; false when the tap did not take (the sign still waits). */
	private boolean read(WorldEntity sign) throws Exception {
		// The pasture comes from the sign's own world field, so read also works on a game loaded
		// after a save.
		SignManager signs = ((Pasture) GameScene.field(sign, "world")).signManager;
		int index = (Integer) GameScene.field(sign.behavior, "id");
		CGSize size = sign.contentSize();
		scene.tap(sign, size.width / 2, size.height / 2);
		// Still at 3 means the tap did not take; half a second passes before the caller tries
		// again.
		if (signs.getSign(index).getState() == 3) {
			scene.run(0.5f);
			return false;
		}
		// The board needs 0.6 s to slide in; a tap at the window's centre then sends it away.
		if (signs.getOverlay() != null) {
			scene.run(0.6f);
			scene.tapAt(CCDirector.sharedDirector().winSize().width / 2, CCDirector.sharedDirector().winSize().height / 2);
		}
		// The extra 0.6 s lets the board leave before the next check.
		scene.run(0.6f);
		return true;
	}

	/** Reads the sign, tapping it up to 10 times while it keeps the given state (a tap on the notices in front only collects them). */
	private void readPastTheNotices(WorldEntity sign, int waiting) throws Exception {
		// The slot is fetched once and its state read again on each pass, so the loop ends as soon
		// as a read takes; at most 10 reads.
		FrameSlot slot = (FrameSlot) GameScene.field(sign.behavior, "slot");
		for (int i = 0; i < 10 && slot.getState() == waiting; i++)
			read(sign);
	}

	/** Waits up to five polls for the sign to stand (3), then reads it left of the notices: it is done (6). */
	private void readWhenItStands(int sign) throws Exception {
		SignManager signs = scene.pasture.signManager;
		// At most 5 × 1.3 = 6.5 s of waiting.
		for (int i = 0; i < 5 && signs.getSign(sign).getState() != 3; i++)
			scene.run(1.3f);
		assertEquals(3, signs.getSign(sign).getState());
		readLeftOfTheNotices(sign, 3);
	}

	/**
	 * Moves the standing sign left of the notices at the bottom's middle (the levels' item unlocks can stack them
	 * higher than the taps reach), then reads it by taps while it keeps the given state: it is done (6).
	 */
	private void readLeftOfTheNotices(int sign, int waiting) throws Exception {
		WorldEntity board = board(scene.pasture, sign);
		assertNotNull(board);
		// The world x loses the render x minus 60, so the render x ends at 60; e.g. a render x of
		// 400 moves it 340 left. updateRenderPosition applies the move before the taps.
		board.getPosition().x -= board.getRenderPosition().x - 60;
		board.updateRenderPosition();
		readPastTheNotices(board, waiting);
		assertEquals(6, scene.pasture.signManager.getSign(sign).getState());
	}

	/**
	 * Each sign is tapped where it stands and its board closed with a tap, until the challenge sign stands
	 * (a pair of sheep in love may hold the signs back for minutes: see the README's known gaps); the signs read.
	 */
	private List<Integer> readUntilTheChallengeSign() throws Exception {
		List<Integer> read = new ArrayList<Integer>();
		// At most 300 passes: each either runs one second when no unread sign stands, or tries a
		// read. The loop stops once sign 28 stands at 3.
		for (int second = 0; second < 300 && scene.pasture.signManager.getSign(28).getState() != 3; second++) {
			WorldEntity sign = unreadSign(scene.pasture);
			if (sign == null) {
				scene.run(1);
			} else if (read(sign)) {
				// Only reads that took are recorded, in the order they happened.
				read.add((Integer) GameScene.field(sign.behavior, "id"));
			}
		}
		return read;
	}

	@Test
	public void aNewGamesTutorialGoesOnToTheChallengeSignAndOpensTheItemBar() throws Exception {
		Pasture pasture = scene.pasture;
		SignManager signs = pasture.signManager;
		List<Integer> read = readUntilTheChallengeSign();
		// sign 8 comes after sign 6 and leads on to sign 33; the item bar's sign comes with the first item
		assertTrue(read.toString(), read.indexOf(8) > read.indexOf(6) && read.indexOf(33) > read.indexOf(8) && read.contains(18));
		// The list of signs read is the failure message, so a failure shows the order the tutorial
		// took.
		assertEquals(read.toString(), 3, signs.getSign(28).getState());
		// the item bar is open: its slots take touches
		assertTrue((Float) GameScene.field(pasture.scrollBar, "scrollOffset") > 0);
	}

	@Test
	public void triggeredSignIsPutUpAndATapShowsItsBoardAndArmsTheNext() throws Exception {
		SignManager signs = scene.pasture.signManager;
		WorldEntity board = putUpAlone(25);

		// Calling contains at the sign's own position acts as the tap: afterwards the sign is at 5
		// and its board is up.
		assertTrue(board.contains(board.getPosition().x, board.getPosition().y));
		assertEquals(5, signs.getSign(25).getState());
		// sign 25 leads on to sign 1
		assertEquals(1, signs.getSign(1).getState());
		assertNotNull(signs.getOverlay());

		// the board slides in; a tap sends it away and the sign is done
		scene.run(0.6f);
		// The board is closed by a tap at the window's centre, after it has slid in.
		float w = CCDirector.sharedDirector().winSize().width, h = CCDirector.sharedDirector().winSize().height;
		scene.tapAt(w / 2, h / 2);
		scene.run(0.6f);
		assertNull(signs.getOverlay());
		assertEquals(6, signs.getSign(25).getState());
	}

	@Test
	public void aSheepThrownWhileSignOneStandsDoesWhatItAsksAndArmsSignTwo() throws Exception {
		Pasture pasture = scene.pasture;
		SignManager signs = pasture.signManager;
		WorldEntity board = putUpAlone(1);

		// a sheep away from the sign is thrown
		scene.throwASheep(board.getRenderPosition().x, () -> signs.getSign(1).getState() != 3);
		// The lambda tells throwASheep when to stop: once sign 1 has left 3. The sign must then be
		// at 5.
		assertEquals(5, signs.getSign(1).getState());
		// sign 1 leads on to sign 2
		assertTrue(signs.getSign(2).getState() != 0);
		// the sign still stands: a tap shows its board
		assertTrue(board.contains(board.getPosition().x, board.getPosition().y));
		assertNotNull(signs.getOverlay());
	}

	@Test
	public void aSignWithoutItsSwitchShowsItsBoardAndAReadForcedSignIsDoneSoSignThirtyOneComes() throws Exception {
		Pasture pasture = scene.pasture;
		SignManager signs = pasture.signManager;
		// sign 27 (forced) is read: it stands on, done (6)
		readPastTheNotices(putUpAlone(27), 3);
		assertEquals(6, signs.getSign(27).getState());
		assertNotNull(board(pasture, 27));
		// with the rewards ready and the skip allowed, sign 31 comes after ten wolf-free polls
		pasture.rewards.setEnabled(true);
		pasture.rewards.setActive(true);
		scene.group.enableTutorialSkip();
		signs.activateSign(31);
		// 13 s of game time covers ten polls of 1.3 s (10 × 1.3 = 13), the ten wolf-free polls
		// sign 31 waits for.
		scene.run(13);
		assertEquals(3, signs.getSign(31).getState());
		// sign 14 (built with its switch off): a tap shows its board, and its close announces item 45
		readPastTheNotices(putUpAlone(14), 3);
		// The first notice on the stack must be a NewItemNotification, or the cast fails the test.
		NewItemNotification notice = (NewItemNotification) pasture.notificationManager.stack.getFirst();
		assertNotNull(notice);
		assertEquals(45, ((ItemData) GameScene.field(notice, "item")).getId());
	}

	@Test
	public void theChallengeSignRollsANewChallengeAndFallsAway() throws Exception {
		Pasture pasture = scene.pasture;
		SignManager signs = pasture.signManager;
		for (int i = 0; i < 39; i++)
			signs.clearSign(i);
		// Resetting the challenge sign leaves no challenge running, so the tap must roll a new
		// one.
		pasture.challengeSign.reset();

		// the progress sign's time has come: it is put up on the pasture
		signs.getSign(28).setState((byte) 1);
		// One poll of 1.3 s puts the sign up.
		scene.run(1.3f);
		WorldEntity board = board(pasture, 28);
		assertEquals(3, signs.getSign(28).getState());

		// a tap asks for a challenge; with none running one is rolled and shown on the challenge sign
		assertTrue(board.contains(board.getPosition().x, board.getPosition().y));
		assertTrue(signs.getOverlay() instanceof ChallengeDialog);
		scene.run(0.6f);
		float w = CCDirector.sharedDirector().winSize().width;
		// The tap goes 5 points in from the window's right and bottom edges.
		scene.tapAt(w - 5, 5);
		scene.run(0.6f);
		assertNotNull(pasture.challengeSign.challenge);
		// After the roll the sign is at 8, and half a second later it is gone from the pasture.
		assertEquals(8, signs.getSign(28).getState());
		scene.run(0.5f);
		assertNull(board(pasture, 28));
	}

	@Test
	public void aSignThatAHatchingCloudStoodUpBeforeItsTurnIsReadOnATapAndTheTutorialGoesOnToTheChallengeSign() throws Exception {
		Pasture pasture = scene.pasture;
		SignManager signs = pasture.signManager;
		for (int i = 0; i < 39; i++)
			signs.clearSign(i);
		standSignElevenByAHatchingCloud();
		// a tap reads it: sign 33 follows, then the challenge sign
		readPastTheNotices(board(pasture, 11), 7);
		assertTrue(signs.getSign(33).getState() != 0);
		List<Integer> read = readUntilTheChallengeSign();
		assertTrue(read.toString(), read.contains(33));
		assertEquals(read.toString(), 3, signs.getSign(28).getState());
	}

	@Test
	public void aSavedGameKeepsItsUnreadSignAndTheTutorialsRewardsAndDoesNotReadAReadSignAgain() throws Exception {
		Pasture pasture = scene.pasture;
		// sign 0, forced, is read and stays standing (6); sign 11 stands unread; sign 33's show and sign 8's hide and
		// touch have set the rewards
		readPastTheNotices(putUpAlone(0), 3);
		assertEquals(6, pasture.signManager.getSign(0).getState());
		standSignElevenByAHatchingCloud();
		pasture.rewards.setEnabled(true);
		pasture.rewards.setActive(true);
		// The 24 added here must be exactly the bonus the loaded game reports.
		pasture.rewards.addBonus(24);
		// saved as the activity's stop does, and the slot's game built again
		scene.group.saveGame();
		// The game of slot 0 is built again and made the running scene, so the taps reach the
		// loaded pasture.
		Pasture loaded = scene.group.startGame(0);
		CCDirector.sharedDirector().replaceScene(loaded);
		scene.run(0.1f);
		SignManager signs = loaded.signManager;
		assertEquals(24, loaded.getBonusValue());
		assertTrue(loaded.rewards.isReady());
		// a tap reads sign 11: sign 33 follows
		readPastTheNotices(board(loaded, 11), 7);
		assertTrue(signs.getSign(33).getState() != 0);
		// sign 0 is not read again: a tap shows no board
		WorldEntity standing = board(loaded, 0);
		// The read sign still stands, but a tap on it leaves it at 6 and opens no board.
		scene.tap(standing, standing.contentSize().width / 2, standing.contentSize().height / 2);
		assertEquals(6, signs.getSign(0).getState());
		assertNull(signs.getOverlay());
	}

	@Test
	public void aStormCloudThatLeavesArmsSignThirteenWhichComesAndIsRead() throws Exception {
		Pasture pasture = scene.pasture;
		SignManager signs = pasture.signManager;
		for (int i = 0; i < 39; i++)
			signs.clearSign(i);
		pasture.setScrollSpeed(0f);
		Critter storm = new Critter(pasture, new CloudAnimations());
		pasture.placeSheep(storm, 200, 60, 16, false);
		// The cloud is moved a full view width past the world's right end; the test treats this as
		// the cloud leaving.
		storm.getPosition().x = pasture.getWorldWidth() + pasture.getViewSize().width;
		// it stands and is read, and its hide announces item 43
		readWhenItStands(13);
		assertEquals(43, ((ItemData) GameScene.field(pasture.notificationManager.stack.getFirst(), "item")).getId());
	}

	@Test
	public void aSignStandingUnreadWhenTheLevelChangesStandsAgainOnTheNewLevelAndIsReadByATap() throws Exception {
		Pasture pasture = scene.pasture;
		putUpAlone(25);
		// the next level, as the loading scene's transition starts it
		pasture.levelController.startLevel(pasture.levelController.getLevelIndex() + 1, -1);
		readWhenItStands(25);
	}

	@Test
	public void aSignAGameEventTouchedButNobodyReadStandsAgainOnTheNextLevelAndItsTouchCountsOnce() throws Exception {
		Pasture pasture = scene.pasture;
		putUpAlone(8);
		// a seedling's sprouting touches sign 8 (5): its touch adds a bonus of 16
		int bonus = pasture.getBonusValue();
		pasture.signManager.onSignTouched(8, 200, 60, 10);
		// The bonus is checked here and again after the level change, so its single +16 proves the
		// touch counted once.
		assertEquals(bonus + 16, pasture.getBonusValue());
		pasture.levelController.startLevel(pasture.levelController.getLevelIndex() + 1, -1);
		// it stands on the new level, still touched; read by taps, its hide runs, its touch not again
		readLeftOfTheNotices(8, 5);
		// After the hide, no reward is pending.
		assertTrue(!pasture.rewards.isPending());
		assertEquals(bonus + 16, pasture.getBonusValue());
	}
}
