/*
 * Holds up to five BattleUnit entries in a packed array. track adds one only if the pressure
 * reaches MIN_PRESSURE, a slot is free and its x lies no more than 20 units outside the view
 * width. release removes an entry and keeps the order of the rest, and triggerAction maps type
 * codes to signManager signs.
 */
package app.game;

import com.hg.android.CoreGraphics.CGGeometry;

import app.creature2.BattleUnit;

public class TouchTracker {
	private final Pasture owner;
	private static int MAX_TOUCHES = 5;

	private BattleUnit[] touches = new BattleUnit[MAX_TOUCHES];
	private int count;

	public static float MIN_PRESSURE = 0.25f;
	
	public TouchTracker(Pasture owner) {
		super();
		this.count = 0;
		this.owner = owner;
	}

	protected boolean isInBounds(BattleUnit creature) {
		float x = creature.getPosition().x;
		CGGeometry.CGSize viewSize = owner.getViewSize();
		if (x > -20.0f && x < viewSize.width + 20.0f) {
			return true;
		}
		return false;
	}

	public void triggerAction(int type) {
		switch (type) {
		default:
			break;
		case 2:
			owner.signManager.triggerSign(16);
			break;

		case 4:
			owner.signManager.triggerSign(14);
			break;

		case 7:
			owner.signManager.triggerSign(15);
			break;

		case 8:
			owner.signManager.triggerSign(13);
			break;
		}
	}

	public void release(BattleUnit creature) {
		boolean removed = false;
		int i;
		// Entries after the match shift left by one; a creature that is not present changes
		// nothing.
		for (i = 0; i < count; i++) {
			if (!removed) {
				if (touches[i] == creature) {
					removed = true;
				}
			} else {
				touches[i - 1] = touches[i];
			}
		}
		if (removed) {
			count--;
			// Clearing the freed last slot drops its stale reference.
			touches[count] = null;
		}
	}

	public boolean track(BattleUnit creature, float pressure) {
		if (pressure < MIN_PRESSURE) {
			return false;
		}
		if (count >= MAX_TOUCHES || !isInBounds(creature)) {
			return false;
		}
		touches[count++] = creature;
		return true;
	}
}
