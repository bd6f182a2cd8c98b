/*
 * Walks the owner to a point 50 units beside a node whose behavior is a SlotMachine, on the side
 * facing the owner. If it arrives within 1 unit and the machine can still spin, it calls
 * owner.onEnterArea with the node and then waits until the owner is not dead. start resets state
 * to 0, and setTarget must have stored a node before update runs state 0. Integer.MAX_VALUE marks
 * a missing target or a failed arrival, and finish turns that into 2.
 */
package app.creature2;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;

import app.game.Movable;
import app.model.MapObjectNode;
import app.model.SlotMachine;

public class ApproachPlan extends Behavior {

	private int state;
	private MapObjectNode target;
	private float targetX;

	public ApproachPlan(BattleUnit owner) {
		super(owner);
	}

	@Override
	public int finish() {
		target = null;
		// target is cleared whatever the outcome, and only the Integer.MAX_VALUE sentinel maps to
		// 2.
		return state == Integer.MAX_VALUE ? 2 : 1;
	}

	@Override
	public void setTarget(Movable newTarget) {
		if ( newTarget instanceof MapObjectNode ) {
			MapObjectNode controller = (MapObjectNode) newTarget;
			if ( controller.behavior instanceof SlotMachine ) {
				this.target = controller;
				return;
			}
		}
		// Anything that is neither kind of target leaves the previously stored target in place.
		if ( newTarget instanceof SlotMachine.SlotBody ) {
			MapObjectNode node = ( (SlotMachine.SlotBody) newTarget ).getNode();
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
				// The stop point sits on the owner's side of the target: with the target at x=200
				// and the owner at x=100, targetX becomes 150.
				if ( targetPoint.x > owner.getPosition().x ) {
					targetX = targetPoint.x - 50f;
				} else {
					targetX = targetPoint.x + 50f;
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
				// Arrival is measured against targetX and the target's current y, and the squared
				// distance must be at most 1.
				float dx = owner.getPosition().x - targetX;
				float dy = owner.getPosition().y - mine.y;
				// canSpin is checked again on arrival, so a machine that can no longer spin ends
				// the plan with the sentinel instead of entering its area.
				if ( dx * dx + dy * dy <= 1f && ( (SlotMachine) target.behavior ).canSpin() ) {
					// close enough to the target
					state = 2;
					owner.onEnterArea( this.target );
				} else {
					state = Integer.MAX_VALUE;
					return 2;
				}
			}
			return 0;
		case 2:
			if ( !owner.isDead() ) {
				state = 3;
				return 1;
			}
			return 0;
		case 3:
			return 1;
		}
		// Any state not listed, including the Integer.MAX_VALUE sentinel, returns 2.
		return 2;
	}

}
