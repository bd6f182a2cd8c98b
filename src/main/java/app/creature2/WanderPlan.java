/*
 * Sends the owner toward a random point and treats the walk as done after 3 time units of update
 * calls, whether or not it arrived. The point's x is chosen relative to a target set through
 * setTarget, and pickWanderPoint needs that target. start with a negative value skips straight to
 * the finished phase.
 */
package app.creature2;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;

import app.game.Movable;
import app.game.Pasture;

// simple movement to a random point
public class WanderPlan extends Behavior {

	private int phase = 0;
	private CGPoint wanderPoint;
	private Movable target;
	private float elapsedTime;
	private float timeOffset;

	public WanderPlan(BattleUnit owner) {
		super(owner);
		this.wanderPoint = new CGPoint();
		this.elapsedTime = 0;
	}

	/**
	 * If the target is more than 10 units to the left, x lands 150–450 units to the right of the
	 * owner; if it is more than 10 to the right, x lands 150–450 to the left. Otherwise x is
	 * anywhere in the world width. y is random over the world height in every case.
	 */
	private boolean pickWanderPoint() {
		Pasture world;
		CGPoint targetPoint, ownerPoint;
		float x;

		world = owner.world;
		targetPoint = target.getPosition();
		ownerPoint = owner.getPosition();
		if ( targetPoint.x < ownerPoint.x - 10f ) { // move right
			x = ownerPoint.x + 150f + world.random.nextFloat() * 300f;
			this.wanderPoint.x = x;
		} else if ( targetPoint.x > ownerPoint.x + 10f ) { // move left
			x = ownerPoint.x - 150f - world.random.nextFloat() * 300f;
			this.wanderPoint.x = x;
		} else { // random
			x = world.random.nextFloat() * world.getWorldWidth();
			this.wanderPoint.x = x;
		}
		this.wanderPoint.y = world.getWorldHeight() * world.random.nextFloat();
		return true;
	}

	@Override
	public int finish() {
		return 1;
	}

	@Override
	public void setTarget(Movable newTarget) {
		this.target = newTarget;
	}

	@Override
	public int start(float started) {
		timeOffset = started;
		elapsedTime = 0f;
		// A non-negative start begins a new walk and returns 0; a negative one sets phase 2 and
		// returns 3.
		if ( started >= 0f ) {
			// new move
			this.phase = 0;
			return 0;
		}
		phase = 2;
		return 3;
	}

	@Override
	public int update(float dt) {
		// elapsedTime grows on every call, so the 3-unit limit counts from the call that chose the
		// point.
		elapsedTime += dt;
		switch ( phase ) {
		case 0: // not walking yet
			if ( this.pickWanderPoint() ) {
				owner.moveToward( wanderPoint.x, wanderPoint.y, true);
				phase = 1;
				return 0;
			}
			phase = 3;
			return 2;
		case 1: // walking somewhere
			// The walk ends on time alone, not on reaching wanderPoint.
			if ( elapsedTime > 3f ) {
				// done!
				phase = 2;
				return 1;
			}
			return 0;
		case 2: // finished
			return 1;
		case 3: // failed
			return 2;
		}
		return 0;
	}

}
