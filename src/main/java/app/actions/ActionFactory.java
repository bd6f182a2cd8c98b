/*
 * Groups several actions into one cocos2d action so that each runs on its own node. The static
 * builders allocate the requested subclass through NSObject.alloc, run init and store the targets;
 * setActions then pairs the actions with the targets by position. Once the bundle runs,
 * startWithTarget starts every pair, step advances the pairs that are not finished, and stop ends
 * them all. The targets and actions must be in place before the bundle is run, since only count()
 * pairs ever take part.
 */
package app.actions;

import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCNode;

/**
 * One action that runs several actions at the same time, each on its own target node: action i
 * runs on target i. It is run on one node (runAction), steps all of its actions each frame and is
 * done when all of them are done, so a tag set on it, or stopping it, covers every target.
 */
public class ActionFactory extends CCAction {

	/**
	 * Empty by default, so count() is zero and a bundle started without targets or actions is done
	 * at once.
	 */
	protected CCNode[] targets = new CCNode[0];
	protected CCAction[] actions = new CCAction[0];
	/**
	 * One flag per pair, sized afresh in startWithTarget; a true flag makes step skip that action
	 * from then on.
	 */
	private boolean[] finished = new boolean[0];
	/**
	 * Set by startWithTarget, step and stop, and read through isDone.
	 */
	private boolean done = false;

	public ActionFactory() {
	}

	/** Two targets, each with its own action; run on the first target. */
	public static <T extends ActionFactory> T create(Class<T> clazz, CCNode targetA, CCAction actionA, CCNode targetB, CCAction actionB) {
		// The targets are stored first; actionA is then paired with targetA and actionB with
		// targetB by position.
		T action = actionWithTargets(clazz, targetA, targetB);
		action.setActions(actionA, actionB);
		return action;
	}

	/**
	 * Same result as the two-target create; the builders down to createCloudAction differ only by
	 * name.
	 */
	public static <T extends ActionFactory> T combine(Class<T> clazz, CCNode targetA, CCAction actionA, CCNode targetB, CCAction actionB) {
		return create(clazz, targetA, actionA, targetB, actionB);
	}

	public static <T extends ActionFactory> T spawn(Class<T> clazz, CCNode targetA, CCAction actionA, CCNode targetB, CCAction actionB) {
		return create(clazz, targetA, actionA, targetB, actionB);
	}

	public static <T extends ActionFactory> T spawnOnTargets(Class<T> clazz, CCNode targetA, CCAction actionA, CCNode targetB, CCAction actionB) {
		return create(clazz, targetA, actionA, targetB, actionB);
	}

	public static <T extends ActionFactory> T spawnPair(Class<T> clazz, CCNode targetA, CCAction actionA, CCNode targetB, CCAction actionB) {
		return create(clazz, targetA, actionA, targetB, actionB);
	}

	public static <T extends ActionFactory> T createScaled(Class<T> clazz, CCNode targetA, CCAction actionA, CCNode targetB, CCAction actionB) {
		return create(clazz, targetA, actionA, targetB, actionB);
	}

	public static <T extends ActionFactory> T createCloudAction(Class<T> clazz, CCNode targetA, CCAction actionA, CCNode targetB, CCAction actionB) {
		return create(clazz, targetA, actionA, targetB, actionB);
	}

	/** The targets first; their actions follow through {@link #setScales}. */
	public static <T extends ActionFactory> T create(Class<T> clazz, CCNode... targets) {
		return actionWithTargets(clazz, targets);
	}

	/** The targets first; their actions follow through {@link #setActions}, in the same order. */
	public static <T extends ActionFactory> T actionWithTargets(Class<T> clazz, CCNode... targets) {
		// The varargs array is stored as given, not copied, so a caller that changes it later
		// changes the targets.
		T action = NSObject.alloc(clazz);
		action.init();
		action.targets = targets;
		return action;
	}

	/** Action i runs on target i; extra actions or targets are ignored. */
	public void setActions(CCAction... actions) {
		// Stored as given; only the first count() entries are ever started, stepped or stopped.
		this.actions = actions;
	}

	public void setScales(CCAction... scales) {
		setActions(scales);
	}

	private int count() {
		// Pairs are cut to the shorter array: 3 targets and 2 actions give 2 pairs, and the third
		// target is left alone.
		return Math.min(targets.length, actions.length);
	}

	@Override
	protected void copy(Object zone) {
		super.copy(zone);
		// Shares the targets; each action is copied so the copies run independently.
		ActionFactory source = (ActionFactory) zone;
		this.targets = source.targets;
		// Sized by the source's actions rather than count(), so actions without a target are
		// copied as well.
		this.actions = new CCAction[source.actions.length];
		for (int i = 0; i < actions.length; i++) {
			this.actions[i] = (CCAction) source.actions[i].copy();
		}
	}

	@Override
	public boolean isDone() {
		return done;
	}

	@Override
	public void startWithTarget(NSObject target) {
		super.startWithTarget(target);
		int n = count();
		// New flags on every start, so a restarted bundle steps all of its actions again.
		finished = new boolean[n];
		for (int i = 0; i < n; i++) {
			actions[i].startWithTarget(targets[i]);
		}
		// With no pairs the bundle is done at once: for example 2 targets and no actions give n =
		// 0.
		done = n == 0;
	}

	@Override
	public void step(float dt) {
		if (done) {
			return;
		}
		// Actions that finished on earlier frames leave allDone unchanged, so done turns true on
		// the frame the last open action reports done.
		boolean allDone = true;
		int n = count();
		for (int i = 0; i < n; i++) {
			// Like the action manager: each action is stepped at least once (an instant action
			// acts in its step) and not again once it has reported done.
			if (!finished[i]) {
				actions[i].step(dt);
				finished[i] = actions[i].isDone();
				allDone &= finished[i];
			}
		}
		done = allDone;
	}

	@Override
	public void stop() {
		super.stop();
		// Marked done first, so a later step call returns at once even if the framework calls it
		// again.
		done = true;
		int n = count();
		for (int i = 0; i < n; i++) {
			actions[i].stop();
		}
	}
}
