package app.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCSprite;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.creature2.BattleUnit;
import app.creature2.NeedsController;
import app.game.Pasture;
import app.notification.ChallengeNotification;
import app.notification.Notification2;
import app.notification.NotificationStack;
import app.shop.GameScene;

/** The challenge sign of the game scene: a picked challenge counts its events and its completion posts a notice with the reward. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeSignTest {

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
	public void pickedChallengeCountsItsEventsPaysOnceAndIsSaved() throws Exception {
		Pasture pasture = scene.pasture;
		ChallengeSign sign = pasture.challengeSign;
		Challenge challenge = sign.pickRandomChallenge(true);
		assertNotNull(challenge);
		challenge.start();
		sign.show(challenge);

		// an event of another challenge does not count
		sign.advance(challenge.getId() + 1000);
		assertEquals(0, challenge.getProgress());

		for (int i = 1; i < challenge.getTarget(); i++)
			sign.advance(challenge.getId());
		assertFalse(challenge.isCompleted());

		// the running challenge is saved and restored with its progress
		ChallengeSign restored = new ChallengeSign(pasture);
		restored.getRootNode();
		restored.load(sign.save());
		assertEquals(challenge.getId(), restored.challenge.getId());
		assertEquals(challenge.getTarget(), restored.challenge.getTarget());
		assertEquals(challenge.getTarget() - 1, restored.challenge.getProgress());

		// completion posts one notice that carries the reward
		NotificationStack notices = pasture.notificationManager.stack;
		sign.advance(challenge.getId());
		assertTrue(challenge.isCompleted());
		assertTrue(notices.getFirst() instanceof ChallengeNotification);
		assertEquals(challenge.getReward(), GameScene.field(notices.getFirst(), "amount"));
		Notification2 paid = notices.getFirst();
		// a further event does not pay it again, nor does a check for completion (a dialog closing, a level reached)
		sign.advance(challenge.getId());
		sign.checkComplete();
		assertSame(paid, notices.getFirst());
	}

	private ChallengeDialog ask(Pasture pasture) throws Exception {
		ChallengeDialog dialog = new ChallengeDialog(pasture, null);
		pasture.signManager.showOverlay(dialog);
		scene.run(0.6f);
		return dialog;
	}

	@Test
	public void replaceDialogRollsANewChallengeOnlyOnOk() throws Exception {
		Pasture pasture = scene.pasture;
		ChallengeSign sign = pasture.challengeSign;
		Challenge running = sign.pickRandomChallenge(true);
		running.start();
		sign.show(running);
		float w = CCDirector.sharedDirector().winSize().width;

		// a tap beside OK keeps the running challenge
		ask(pasture);
		scene.tapAt(w - 5, 5);
		scene.run(0.6f);
		assertSame(running, sign.challenge);
		assertEquals(3, pasture.signManager.getSign(28).getState());

		// OK rolls a new one, shown on the sign once the dialog has gone
		ChallengeDialog dialog = ask(pasture);
		CCSprite ok = (CCSprite) GameScene.field(dialog, "okButton");
		scene.tap(ok, ok.contentSize().width / 2, ok.contentSize().height / 2);
		scene.run(0.2f);
		scene.tapAt(w - 5, 5);
		scene.run(0.6f);
		assertNotSame(running, sign.challenge);
		assertEquals(0, sign.challenge.getProgress());
		assertEquals(8, pasture.signManager.getSign(28).getState());
	}

	@Test
	public void aSheepThrownCountsForTheThrowChallenge() throws Exception {
		ChallengeSign sign = scene.pasture.challengeSign;
		Challenge challenge = ((ChallengeRegistry) GameScene.field(sign, "repository")).getChallenge(1);
		challenge.start();
		sign.show(challenge);

		// a sheep is thrown (no sign to keep away from)
		scene.throwASheep(Float.POSITIVE_INFINITY, () -> challenge.getProgress() > 0);
		assertEquals(1, challenge.getProgress());
	}

	@Test
	public void wetDreamsIsNotCompleteAtItsStartWhenSleepingSheepAreAlreadyWet() throws Exception {
		Pasture pasture = scene.pasture;
		// three sleeping sheep already wet (as the rain leaves them) and one sleeping dry
		Field state = BattleUnit.class.getDeclaredField("state");
		Field wetness = NeedsController.class.getDeclaredField("wetness");
		state.setAccessible(true);
		wetness.setAccessible(true);
		for (int i = 0; i < 4; i++) {
			state.setInt(pasture.units.get(i), 21);
			wetness.setFloat(pasture.units.get(i).getNeeds(), i < 3 ? 1f : 0f);
		}
		assertEquals(3, pasture.flock.countSleeping() - pasture.flock.countSleepingDry());

		ChallengeSign sign = pasture.challengeSign;
		Challenge challenge = ((ChallengeRegistry) GameScene.field(sign, "repository")).getChallenge(21);
		challenge.start();
		sign.show(challenge);
		assertEquals(3, challenge.getProgress());
		assertTrue(challenge.getTarget() + " <= " + challenge.getProgress(), challenge.getTarget() > challenge.getProgress());
		assertFalse(challenge.isCompleted());
	}
}
