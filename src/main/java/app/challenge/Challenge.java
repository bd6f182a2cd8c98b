/*
 * Keeps one challenge's fixed data (id, the name and description resource ids, the icon frame name
 * and the base reward) next to its run state (progress, goal, reward, maxProgress). start() calls
 * prepare() and then copies the goal into maxProgress, and increaseProgress counts one event and
 * reports whether the goal is reached. Name, description and icon are looked up again on every
 * call, through ResHandler and the shared sprite frame cache.
 */
package app.challenge;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

/**
 * One task the player can take on at the challenge sign: count {@link #goal} events of the kind
 * named by the id, then collect {@link #reward} stars. The rules in {@link ChallengeRegistry}
 * decide when a challenge is offered ({@link #isAvailable()}) and set goal and reward in
 * {@link #prepare()}.
 */
public class Challenge {

	/** Events counted so far. */
	int progress;

	/** Events needed to complete the challenge. */
	int goal;

	/** Stars paid out on completion. */
	int reward;

	/** The highest progress {@link ChallengeSign#setProgress(int, int)} may set; the goal. */
	int maxProgress;

	private final int id;
	private final int nameResId;
	private final int descResId;
	private final String iconFrameName;
	/**
	 * Kept apart from reward, so prepare() can restore the reward after setReward changed it.
	 */
	private final int baseReward;

	public Challenge(int id, int nameResId, int descResId, String iconFrameName, int reward) {
		this.id = id;
		this.nameResId = nameResId;
		this.descResId = descResId;
		this.iconFrameName = iconFrameName;
		this.baseReward = reward;
		this.reward = reward;
		// Goal and maxProgress start at one, so a fresh challenge completes after a single event.
		this.goal = 1;
		this.maxProgress = 1;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return ResHandler.getString(nameResId);
	}

	public String getDescription() {
		return ResHandler.getString(descResId);
	}

	public CCSpriteFrame getIcon() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(iconFrameName);
	}

	public int getTarget() {
		return goal;
	}

	public void setTarget(int target) {
		// The goal and the progress cap are always set together here.
		goal = target;
		maxProgress = target;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getReward() {
		return reward;
	}

	public void setReward(int reward) {
		this.reward = reward;
	}

	/** Whether the challenge can be offered now. */
	public boolean isAvailable() {
		return true;
	}

	/** Resets the progress, the goal to one event and the reward to the constructor's value. */
	public void prepare() {
		progress = 0;
		goal = 1;
		reward = baseReward;
	}

	/** Starts the challenge afresh; prepare() sets its goal and reward. */
	public void start() {
		prepare();
		// Copied after prepare(), so maxProgress follows whatever goal prepare() set, including
		// one set by an override.
		maxProgress = goal;
	}

	/** Counts one event; true when this one reaches the goal. */
	public boolean increaseProgress() {
		progress++;
		// Uses >= so a count already past the goal still counts as reached: with goal 3 the calls
		// return false, false, true, and true again on a fourth.
		return progress >= goal;
	}

	public boolean isCompleted() {
		return progress >= goal;
	}
}
