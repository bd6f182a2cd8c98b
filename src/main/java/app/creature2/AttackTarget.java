/*
 * Picks, in start, one nearby thing for the owner to act on and a phase for it, then carries that
 * phase out in update. Each candidate is scored by a weighted squared distance minus its getY, and
 * the lowest score wins. The first grid query looks for eligible BattleUnit partners; the second
 * runs only when none was found and covers map objects and world entities; the nearest food
 * replaces the choice if it scores lower still. In update, some phases run their own substate
 * steps, while others switch owner.battle to a numbered state and start that behavior with the
 * stored target.
 */
package app.creature2;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;

import java.util.Iterator;

import app.entities.EntityBehavior;
import app.entities.WorldEntity;
import app.game.Movable;
import app.model.FoodItem;
import app.model.GameObject;
import app.model.MapObjectBehavior;
import app.model.MapObjectNode;
import app.model.Pet;
import app.model.Pickup;
import app.model.Sheep;
import app.model.SlotMachine;
import app.model.SwingingCharm;
import app.model.ToggleSwitch;

public class AttackTarget extends Behavior {

	private final static int PHASE_INIT = 0;
	private final static int PHASE_CHASE_AIR = 1;
	private final static int PHASE_MERGE = 2;
	private final static int PHASE_CHASE_WATER = 3;
	private final static int PHASE_EAT_FOOD = 4;
	private final static int PHASE_SWINGING = 6;
	private final static int PHASE_USE_PICKUP = 8;
	private final static int PHASE_PULL = 9;
	private final static int PHASE_WALK = 10;
	private final static int PHASE_FIDGET = 11;
	private final static int PHASE_WAIT_BUSY = 12;
	private final static int PHASE_SPIN = 13;

	/**
	 * Substate values; PHASE_INIT doubles as substate 0 in the eat, swinging, pull, spin and
	 * wait-busy phases.
	 */
	private final static int STEP_MOVING_TO_TARGET = 1;
	private final static int STEP_CHECKPOINT = 2;
	private final static int STEP_ACTION = 3;
	private final static int STEP_FINISHED = 4;

	private int state = PHASE_INIT;
	private int substate = 0;

	/**
	 * Typed as Object because it may hold a FoodItem; getTarget returns it only when it is a
	 * Movable.
	 */
	private Object target;

	public AttackTarget(BattleUnit owner) {
		super(owner);
	}

	@Override
	public int finish() {
		target = null;
		return 0;
	}

	@Override
	public Movable getTarget() {
		if ( target instanceof Movable ) {
			return (Movable) target;
		}
		return null;
	}

	@Override
	public int tick() {
		// While the swing has not begun, and during fidget, tick returns 0 instead of deferring to
		// Behavior.tick.
		if ( state == PHASE_SWINGING && substate == 0 ) {
			return 0;
		} else if ( state == PHASE_FIDGET ) {
			return 0;
		}
		return super.tick();
	}

	@Override
	public int start(float dt) {
		float dist, d;
		state = PHASE_INIT;
		this.target = null;
		substate = 0;

		CGPoint origin = owner.getPosition();
		// stays above 75 * 75 when no partner is found
		dist = 5626f;
		Iterator<Movable> iter = owner.world.grid.query( origin.x, origin.y, 75f, 1f, 0 ).iterator();

		while ( iter.hasNext() ) {
			Movable obj = iter.next();
			if ( obj instanceof GameObject && obj != owner ) {
				CGPoint p = obj.getPosition();
				float dx = p.x - origin.x;
				// The vertical offset is multiplied by 4 before squaring: dx=10 and a raw dy=5
				// give 100 + 400 = 500, minus getY.
				float dy = ( p.y - origin.y ) * 2.0f * 2.0f;
				d = dx * dx + dy * dy - obj.getY();
				if ( d < dist && obj instanceof BattleUnit ) {
					BattleUnit enemy = (BattleUnit) obj;
					// A partner must be not ready and not locked, both creatures need positive
					// affection, their animation frames must differ, and the partner must pass
					// canBlock for its own type id.
					if ( !enemy.battle.ready && enemy.battle.affection > 0f && owner.battle.affection > 0f ) {
						if ( enemy.getAnimationFrame() != owner.getAnimationFrame() && enemy.canBlock( enemy.getTypeId() ) ) {
							if ( !enemy.battle.locked ) {
								this.target = (GameObject) obj;
								dist = d;
								state = PHASE_MERGE;
							}
						}
					}
				}
			}
		}
		// Runs the second query only when no partner scored at or below 5625.
		if ( dist > 75f * 75f ) {
			iter = owner.world.grid.query( origin.x, origin.y, 75f, 1f, 1 ).iterator();
			while ( iter.hasNext() ) {
				Movable obj = iter.next();
				if ( obj instanceof GameObject ) {
					CGPoint p = obj.getPosition();
					float dx = p.x - origin.x;
					float dy = p.y - origin.y;
					// Here the squared vertical offset is only doubled, much lighter than the
					// factor of 16 used for partners.
					d = dx * dx + 2 * dy * dy - obj.getY();
					if ( d < dist ) {
						if ( obj instanceof MapObjectNode ) {
							MapObjectBehavior behavior = ( (MapObjectNode) obj ).behavior;
							// When the owner can move left and the object is dying, no other kind
							// is considered for it, even if zero stress means it is not picked.
							if ( owner.canMoveLeft() && behavior.isDying() ) {
								if ( owner.battle.stress > 0f ) {
									this.target = (GameObject) obj;
									dist = d;
									state = PHASE_FIDGET;
								}
							} else if ( behavior instanceof SwingingCharm ) {
								this.target = (GameObject) obj;
								// A swinging charm's score is lowered by 400 before being kept, so
								// a later candidate must beat d - 400: d=1000 leaves dist at 600.
								dist = d - 400f;
								state = PHASE_SWINGING;
							} else if ( behavior instanceof Pickup ) {
								this.target = (GameObject) obj;
								dist = d;
								state = PHASE_USE_PICKUP;
							} else if ( behavior instanceof ToggleSwitch ) {
								this.target = (GameObject) obj;
								dist = d;
								state = PHASE_PULL;
							} else if ( behavior instanceof Pet ) {
								this.target = (GameObject) obj;
								dist = d;
								state = PHASE_EAT_FOOD;
							} else if ( behavior instanceof Sheep ) {
								if ( owner.battle.affection > 0 ) {
									this.target = (GameObject) obj;
									dist = d;
									state = PHASE_WALK;
								}
							} else if ( behavior instanceof SlotMachine ) {
								if	( ( (SlotMachine) behavior).canSpin() ) {
									this.target = (GameObject) obj;
									dist = d;
									state = PHASE_SPIN;
								}
							}
						} else if ( obj instanceof WorldEntity ) {
							EntityBehavior behavior = ( (WorldEntity) obj ).behavior;

							float topAltitude = 0;
							if ( behavior.getAltitude() > 0f ) {
								topAltitude = behavior.getAltitude();
								this.target = (GameObject) obj;
								dist = d;
								state = PHASE_CHASE_AIR;
							}
							// The water check can override the air choice for the same entity, but
							// only when the water level exceeds the altitude (or 0 if there was no
							// altitude).
							if ( behavior.getWaterLevel() > topAltitude ) {
								topAltitude = behavior.getWaterLevel();
								this.target = (GameObject) obj;
								dist = d;
								state = PHASE_CHASE_WATER;
							}
							if ( owner.canMoveLeft() ) {
								float stress;
								if ( behavior.isTouchable() && ( stress = owner.battle.stress ) > 0f ) {
									if ( this.target == obj ) {
										// The entity keeps its chase phase only when the matching
										// negated need (hydration for water, satiety for air) is
										// at least the stress; otherwise it becomes a fidget
										// target.
										if ( ( state != PHASE_CHASE_WATER || -owner.battle.hydration >= stress )
												&& ( state != PHASE_CHASE_AIR || -owner.battle.satiety >= stress ) ) {
											continue;
										}
									}
									this.target = (GameObject) obj;
									dist = d;
									state = PHASE_FIDGET;
								}
							} else
								continue;
						}
					}
				}
			}
		}
		if (dist > 0f ) {
			FoodItem foodItem = owner.world.findNearestFood( origin.x, origin.y );
			if ( foodItem != null ) {
				CGPoint p = foodItem.getPosition();
				float dx = p.x - origin.x;
				float dy = p.y - origin.y;
				d = dx * dx + 2 * dy * dy;
				// The food score subtracts no getY and must be strictly lower than the best so
				// far.
				if ( d < dist ) {
					this.target = foodItem;
					state = PHASE_EAT_FOOD;
				}
			}
		}
		// Returns 2 when nothing was chosen, otherwise 0.
		return state == PHASE_INIT ? 2 : 0;
	}

	@Override
	public int update(float dt) {
		switch ( state ) {
		case PHASE_CHASE_AIR: // food / water
		case PHASE_CHASE_WATER: // food / water
			// Only WorldEntity objects are stored for the two chase phases, so this cast matches
			// what start chose.
			WorldEntity damEntity = (WorldEntity) this.target;
			switch ( substate ) {
			case 0:
				substate = STEP_MOVING_TO_TARGET;
				owner.chaseTarget( damEntity );
				break;
			case STEP_MOVING_TO_TARGET:
				if ( owner.isIdle() ) {
					substate = STEP_CHECKPOINT;
				}
				// This runs in the same call as the idle check, so it can override STEP_CHECKPOINT
				// and skip checkPrey.
				if( (owner.isSpecialState() && state == PHASE_CHASE_AIR) 
						|| (owner.isHolding() && state == PHASE_CHASE_WATER) ) {
						substate = STEP_ACTION;
				}
				break;
			case STEP_CHECKPOINT:
				owner.checkPrey( damEntity );
				substate = STEP_ACTION;
				break;
			case STEP_ACTION:
				// The action step ends once the owner leaves the state that belongs to the phase:
				// special state for air, holding for water.
				if ( ( !owner.isSpecialState() && state == PHASE_CHASE_AIR )
						|| ( !owner.isHolding() && state == PHASE_CHASE_WATER ) ) {
					substate = STEP_FINISHED;
				}
				break;
			case STEP_FINISHED:
				return 1;
			default:
				break;
			}
			break;

		case PHASE_EAT_FOOD:
			switch ( substate ) {
			case PHASE_INIT:
				// At a temperature of 50 the owner keeps waiting with active cleared; at 50.1 it
				// moves on, and the next call sets active and returns 1.
				if ( owner.isFinished && owner.battle.temperature <= 50f ) {
					if ( owner.active ) {
						owner.active = false;
					}
				} else {
					substate = 1;
				}
				break;
			case STEP_MOVING_TO_TARGET:
				owner.active = true;
				return 1;
			default:
				return 2;
			}
			break;

		case PHASE_SWINGING:
			switch ( substate ) {
			case PHASE_INIT:
				substate = STEP_MOVING_TO_TARGET;
				MapObjectNode ent = (MapObjectNode) target;
				owner.battle.target = ent;
				break;
			case STEP_MOVING_TO_TARGET:
				// After battle.target is set, the owner either reaches the limit or returns 2 once
				// it stops sliding. After reaching the limit, it returns 1 as soon as it leaves
				// it.
				if ( owner.isAtLimit() ) {
					substate = STEP_CHECKPOINT;
				} else if ( !owner.isSliding() ) {
					return 2;
				}
				break;
			case STEP_CHECKPOINT:
				if ( !owner.isAtLimit() ) {
					substate = STEP_ACTION;
					return 1;
				}
				break;
			default:
				return 1;
			}
			break;

		case PHASE_PULL:
			if ( substate == PHASE_INIT ) {
				// substate is not changed here, so while it stays 0 each update call repeats
				// setState, setTarget and start on the delegate.
				owner.battle.setState( 10 );
				owner.battle.currentBehavior.setTarget( (MapObjectNode) target );
				owner.battle.currentBehavior.start( 0f );
			} else {
				return 2;
			}
			break;

		case PHASE_SPIN:
			if ( substate == PHASE_INIT ) {
				owner.battle.setState( 13 );
				owner.battle.currentBehavior.setTarget( (MapObjectNode) target );
				owner.battle.currentBehavior.start( 0f );
			} else {
				return 2;
			}
			break;

		case PHASE_WALK:
			// either success or failure
			if ( target instanceof MapObjectNode ) {
				owner.battle.setState( 11 );
				owner.battle.currentBehavior.start( 0f );
				// Resetting state and target means a later update falls to the default branch and
				// returns 2.
				state = PHASE_INIT;
				target = null;
			} else {
				return 2;
			}
			break;
			
		case PHASE_FIDGET:
			owner.battle.setState( 12 );
			owner.battle.currentBehavior.setTarget( (Movable) target );
			owner.battle.currentBehavior.start( 0f );
			break;

		case PHASE_MERGE:
			// partner is assigned before setState(3) and start, and pairing follows; the phase
			// then resets as in the walk case.
			owner.battle.partner = (BattleUnit) target;
			owner.battle.setState( 3 );
			owner.battle.currentBehavior.start( 0f );
			NeedsController.pairCreatures( owner, ( (BattleUnit) target ) );
			state = PHASE_INIT;
			target = null;
			break;

		case PHASE_WAIT_BUSY:
			switch ( substate ) {
			case PHASE_INIT:
				substate = STEP_MOVING_TO_TARGET;
				MapObjectNode ent = (MapObjectNode) target;
				owner.battle.target = ent;
				break;
			case STEP_MOVING_TO_TARGET:
				// Follows the same steps as the swinging phase, but with isBusy in place of
				// isAtLimit.
				if ( owner.isBusy() ) {
					substate = STEP_CHECKPOINT;
				} else if ( !owner.isSliding() ) {
					return 2;
				}
				break;
			case STEP_CHECKPOINT:
				if ( !owner.isBusy() ) {
					substate = STEP_ACTION;
					return 1;
				}
				break;
			default:
				return 1;
			}
			break;

		default:
			return 2;
		}
		return 0;
	}

	public int getState() {
		return state;
	}

}
