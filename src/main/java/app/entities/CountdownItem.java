/*
 * A progress item that ends on demand: a tap or triggerFinish sets remaining progress to zero and
 * makes the owner fall. The constructor's delay becomes the cycle length, while countdownLength is
 * stored separately and reported as the drag.
 */
package app.entities;

import com.hg.android.cocos2d.CCSpriteFrame;

public class CountdownItem extends ProgressItem {

	protected float delay;

	public CountdownItem(WorldEntity owner, float delay, CCSpriteFrame[] frames, float countdownLength) {
		super(owner, delay, frames);
		this.delay = countdownLength;
		owner.world.signManager.triggerSign(9);
	}


	@Override
	public void onTap(int oldLayer, int targetLayer, int arrangementId) {
		super.onTap(oldLayer, targetLayer, arrangementId);
		startFalling();
	}


	public void triggerFinish() {
		startFalling();
	}


	@Override
	protected void startFalling() {
		remaining = 0;
		this.owner.world.challengeSign.advance(11);
		owner.falling = true;
		owner.scheduleUpdate();
	}


	@Override
	public boolean isTouchable() {
		return true;
	}


	@Override
	public float getDrag() {
		return delay;
	}

	@Override
	public int getTypeCode() {
		return 3;
	}
}
