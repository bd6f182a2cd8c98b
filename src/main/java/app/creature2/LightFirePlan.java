/*
 * Moves the owner to a point within half the attack range of a target, calls launchShot on
 * arrival, and then waits for the owner to become idle. updateAimPoint computes the stop point
 * once in state 0. A landing more than 3 units from it ends the plan with the Integer.MAX_VALUE
 * sentinel, which finish reports as 2; otherwise finish returns 4.
 */
package app.creature2;

import android.util.Log;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;

import app.game.Movable;

public class LightFirePlan extends Behavior {

	/**
	 * Half of BattleUnit.attackRange2, used as a plain distance, since updateAimPoint compares it
	 * with a square root.
	 */
	private final static float halfRange = BattleUnit.attackRange2 * 0.5f;

	private int state;
	private Movable target;
	private CGPoint aimPoint;

	public LightFirePlan(BattleUnit owner) {
		super(owner);
		state = 0;
		target = null;
		aimPoint = new CGPoint();
	}

	/**
	 * Picks the point on the line from the target toward the owner at halfRange from the target.
	 * With the target at (0,0), the owner at (100,0) and halfRange 20, the result is (20,0).
	 * Requires target to be non-null.
	 */
	private void updateAimPoint() {
		CGPoint targetPoint = target.getPosition();
		CGPoint ownerPoint = owner.getPosition();
		float dx = ownerPoint.x - targetPoint.x;
		float dy = ownerPoint.y - targetPoint.y;
		float d = (float) Math.sqrt( dx * dx + dy * dy );
		// When the owner is already within halfRange, the aim point is the owner's own position,
		// so moveTo has nowhere to go.
		if ( d < halfRange ) {
			// close enough already
			aimPoint.x = ownerPoint.x;
			aimPoint.y = ownerPoint.y;
			return;
		}
		aimPoint.x = targetPoint.x + halfRange * dx / d;
		aimPoint.y = targetPoint.y + halfRange * dy / d;
	}


	@Override
	public float score(float[] utilityScores, Float expectedDuration) {
		// Always scores 0, whatever the inputs.
		return 0;
	}

	@Override
	public int finish() {
		Log.w("C&S", "Ended Light-A-Fire Plan!" );
		// clean up after this plan
		target = null;
		return this.state == Integer.MAX_VALUE ? 2 : 4;
	}

	@Override
	public Movable getTarget() {
		return this.target;
	}

	@Override
	public int tick() {
		return 0;
	}

	@Override
	public void setTarget(Movable newTarget) {
		this.target = newTarget;
	}

	@Override
	public int start(float started) {
		this.state = 0;
		return 0;
	}

	@Override
	public int update(float dt) {
		switch ( state ) {
		case 0: // Init
			if ( target != null ) {
				this.updateAimPoint();
				owner.moveTo( aimPoint.x, aimPoint.y );
				this.state = 1;
			} else {
				this.state = Integer.MAX_VALUE;
				return 2;
			}
			return 0;
		case 1:
			if ( !owner.isJumping() ) {
				// owner has arrived
				float dx = owner.getPosition().x - aimPoint.x;
				float dy = owner.getPosition().y - aimPoint.y;
				// 9 is 3 squared, so the owner must land within 3 units of the aim point.
				if ( dx * dx + dy * dy <= 9f ) {
					// close enough to the target
					state = 2;
					owner.launchShot();
				} else {
					state = Integer.MAX_VALUE;
					return 2;
				}
			}
			return 0;
		case 2: // wait for return to idle state
			if ( owner.isIdle() ) {
				state = 3;
				return 1;
			}
			return 0;
		case 3:
			return 1;
		}
		return 2;
	}

}
