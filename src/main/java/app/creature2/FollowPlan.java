/*
 * Moves the owner to a point 30 units left or right of a ToggleSwitch node, choosing the side at
 * random. If it arrives within 1 unit, it calls owner.onBounce with the node and then waits until
 * the owner is idle. start resets state to 0, and the node comes from setTarget. Integer.MAX_VALUE
 * marks a missing target or a failed arrival, and finish reports it as 2 rather than 1.
 */
package app.creature2;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;

import app.game.Movable;
import app.game.Pasture;
import app.model.MapObjectNode;
import app.model.ToggleSwitch;

public class FollowPlan extends Behavior {

	private int state;
	private MapObjectNode target;
	private float targetX;

	public FollowPlan(BattleUnit owner) {
		super(owner);
	}

	@Override
	public int finish() {
		target = null;
		return state == Integer.MAX_VALUE ? 2 : 1;
	}

	@Override
	public void setTarget(Movable newTarget) {
		if ( newTarget instanceof MapObjectNode ) {
			MapObjectNode controller = (MapObjectNode) newTarget;
			if ( controller.behavior instanceof ToggleSwitch ) {
				this.target = controller;
				return;
			}
		}
		// A ShapeBody is resolved to its controller node, which is stored without checking its
		// behavior.
		if ( newTarget instanceof ToggleSwitch.ShapeBody ) {
			MapObjectNode node = ( (ToggleSwitch.ShapeBody) newTarget ).getController();
			this.target = node;
		}
	}

	@Override
	public int start(float started) {
		this.state = 0;
		this.targetX = 0;
		return 0;
	}

	@Override
	public int update(float dt) {
		switch ( state ) {
		case 0: // Init
			if ( target != null ) {
				CGPoint targetPoint = target.getPosition();
				Pasture world = owner.world;
				// The side is chosen by world.random, not by where the owner stands: with the
				// target at x=200, targetX is 170 or 230.
				if ( world.random.nextBoolean() ) {
					targetX = targetPoint.x - 30f;
				} else {
					targetX = targetPoint.x + 30f;
				}
				owner.moveTo( targetX, targetPoint.y );
				this.state = 1;
			} else {
				this.state = Integer.MAX_VALUE;
				return 2;
			}
			return 0;
		case 1:
			if ( !owner.isJumping() ) {
				// owner has arrived
				CGPoint mine = this.target.getPosition();
				float dx = owner.getPosition().x - targetX;
				float dy = owner.getPosition().y - mine.y;
				// Requires a squared distance of at most 1 from targetX and the target's current
				// y; anything farther ends the plan with the sentinel.
				if ( dx * dx + dy * dy <= 1f ) {
					// close enough to the target
					state = 2;
					owner.onBounce( this.target );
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
		// Unknown states, including the sentinel, return 2.
		return 2;
	}

}
