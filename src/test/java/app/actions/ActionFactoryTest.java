/*
 * Robolectric tests for ActionFactory, an action run on one node that drives a paired action on
 * each of several targets. Each test builds two fresh nodes, runs the factory on node a, and
 * advances the shared scheduler by hand so positions can be checked at known times. The factory
 * stays findable by tag on a until the slowest target action ends, and stopping it halts every
 * target.
 */
package app.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.hg.android.cocos2d.CCActionInstant.CCHide;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCActionManager;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScheduler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** One ActionFactory action, run on one node, drives an action on each of its targets. */
@RunWith(RobolectricTestRunner.class)
public class ActionFactoryTest {

	private CCNode a, b;

	@Before
	public void setUp() {
		// actions left from the other tests would shift these in the manager's list
		CCActionManager.sharedManager().removeAllActions();
		a = CCNode.node(CCNode.class);
		b = CCNode.node(CCNode.class);
		// running nodes get their actions unpaused
		a.onEnter();
		b.onEnter();
	}

	private static void tick(float dt) {
		CCScheduler.sharedScheduler().tick(dt);
	}

	@Test
	public void runsEachActionOnItsTargetUntilAllAreDone() {
		ActionFactory action = ActionFactory.create(ActionFactory.class,
				a, CCMoveTo.actionWithDuration(CCMoveTo.class, 1f, 100, 0),
				b, CCMoveTo.actionWithDuration(CCMoveTo.class, 2f, 0, 50));
		action.setTag(7);
		a.runAction(action);

		tick(0.5f); // the first step starts both at progress 0
		tick(0.5f);
		// Only the second 0.5 s counts, so a is at 0.5/1 × 100 = 50 and b is at 0.5/2 × 50 = 12.5.
		assertEquals(50f, a.position.x, 0.01f);
		assertEquals(12.5f, b.position.y, 0.01f);

		// After these two ticks the counted time is 1.5 s: a's one-second move has ended at 100,
		// while b's two-second move is at 37.5.
		tick(0.5f);
		tick(0.5f);
		assertEquals(100f, a.position.x, 0.01f);
		assertNotNull("not done while the longer action runs", a.getActionByTag(7));

		// The fifth tick brings the counted time to 2 s, which ends b's move and, with it, the
		// factory.
		tick(0.5f);
		assertEquals(50f, b.position.y, 0.01f);
		assertNull("done once every action is done", a.getActionByTag(7));
	}

	@Test
	public void stoppingTheActionStopsEveryTarget() {
		// Here the targets are given first and the actions later; they pair by order with a and b.
		ActionFactory action = ActionFactory.actionWithTargets(ActionFactory.class, a, b);
		action.setActions(CCMoveTo.actionWithDuration(CCMoveTo.class, 1f, 100, 0),
				CCMoveTo.actionWithDuration(CCMoveTo.class, 1f, 100, 0));
		action.setTag(100);
		a.runAction(action);
		// Two ticks, because the first only starts the moves; b must have moved part way before
		// the stop.
		tick(0.1f);
		tick(0.25f);
		float reached = b.position.x;

		// The stop goes through node a only, yet b's move must also stop: one further tick leaves
		// b where it was.
		a.stopActionByTag(100);
		tick(0.25f);
		assertEquals(reached, b.position.x, 0.001f);
	}

	@Test
	public void anInstantActionActsInTheFirstStep() {
		ActionFactory action = ActionFactory.create(ActionFactory.class, a, b);
		// The CCHide paired with a is an instant action, so it must take effect on the first tick,
		// which for the interval action only marks the start.
		action.setScales(CCHide.action(CCHide.class), CCMoveTo.actionWithDuration(CCMoveTo.class, 1f, 10, 0));
		a.runAction(action);

		tick(0.1f);
		assertFalse(a.visible());
	}
}
