/*
 * Plain JUnit tests of Challenge without a scene, covering how start, increaseProgress, the reward
 * and a loaded target interact. A subclass that overrides prepare shows that, after start, the
 * goal and reward set there are in force. maxProgress follows the goal, or a target set later.
 */
package app.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ChallengeTest {

	/** A rule in the registry's style: its prepare replaces the base goal and reward. */
	static class ThreeStepChallenge extends Challenge {
		ThreeStepChallenge() {
			super(9, 0, 0, "sign_challenge_flowerpower.png", 3);
		}

		@Override
		public void prepare() {
			super.prepare();
			goal = 3;
			reward = 5;
		}
	}

	@Test
	public void startedChallengeCompletesAtItsGoal() {
		Challenge challenge = new ThreeStepChallenge();
		challenge.start();

		// increaseProgress returns true only on the step that reaches the goal: false at 1 and at
		// 2, true at 3.
		assertFalse(challenge.increaseProgress());
		assertFalse(challenge.increaseProgress());
		assertFalse(challenge.isCompleted());
		assertTrue(challenge.increaseProgress());
		assertTrue(challenge.isCompleted());
		assertEquals(5, challenge.getReward());
		// the sign never sets more progress than the goal
		assertEquals(3, challenge.maxProgress);
	}

	@Test
	public void restartResetsProgressAndTheConstructorReward() {
		Challenge challenge = new Challenge(1, 0, 0, "sign_challenge_throw.png", 2);
		challenge.start();
		challenge.setReward(7);
		assertTrue(challenge.increaseProgress());

		// Restarting after setReward(7) puts back the constructor's reward of 2 and clears
		// progress and completion.
		challenge.start();

		assertEquals(0, challenge.getProgress());
		assertEquals(1, challenge.getTarget());
		assertEquals(2, challenge.getReward());
		assertFalse(challenge.isCompleted());
	}

	@Test
	public void loadedTargetBoundsTheProgress() {
		Challenge challenge = new ThreeStepChallenge();
		challenge.start();
		// With progress 1 and a loaded target of 2, maxProgress drops from the goal of 3 to 2. A
		// single increase then completes the challenge.
		challenge.setProgress(1);
		challenge.setTarget(2);

		assertEquals(2, challenge.maxProgress);
		assertTrue(challenge.increaseProgress());
	}
}
