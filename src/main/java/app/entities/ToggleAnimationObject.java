/*
 * Two-state (0/1) display switched by taps. A tap flips the state unless the tagged switch
 * animation is still running. It then plays that animation on the owner, hides the lamp sprite for
 * 0.52 s, and shows the flash sprite from 0.13 s for 0.26 s. `resetPhase` starts a phase chain
 * that `update` walks through on the glow sprite: state 0 goes 5, then 1, then 2, and state 1 goes
 * 6, then 4, then 3. The lamp sprite also replays an eye animation every 1 to 3 s. Only `state` is
 * saved; `onPlace` picks the starting animation from it.
 */
package app.entities;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant.CCHide;
import com.hg.android.cocos2d.CCActionInstant.CCShow;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import app.model.SpriteLibrary;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ToggleAnimationObject extends EntityBehavior {
	/**
	 * Delay before the lamp sprite reappears after a toggle.
	 */
	private static final float WALK_DUR = 0.52f;
	/**
	 * Seconds per glow frame in `update`, and the delay before the flash appears.
	 */
	private static final float ANIM_FRAME_DUR = 0.13f;
	/**
	 * How long the flash stays visible, and how long phases 5 and 6 hold.
	 */
	private static final float SCREEN_FRAME_DUR = 0.26f;
	private CCSprite glowSprite;
	private CCSprite flashSprite;
	private CCSprite lampSprite;
	private int state;
	/**
	 * Starts at 0, so the first update already plays the eye animation.
	 */
	private float idleTimer;
	private float elapsed;
	/**
	 * -1 forces the next update to push a frame.
	 */
	private int frameIndex;
	SpriteLibrary data;

	public ToggleAnimationObject(final SpriteLibrary data, final WorldEntity worldEntity) {
		super(worldEntity, true);
		this.glowSprite = null;
		this.flashSprite = null;
		this.lampSprite = null;
		this.state = 0;
		this.idleTimer = 0.0f;
		this.elapsed = 0.0f;
		this.frameIndex = -1;
		this.phase = 0;
		this.data = data;
		this.setFrame(data.androidTv01Frame());
	}

	/**
	 * Phases 2 and 3 are final: `update` leaves them alone, and the last animation it set keeps
	 * looping.
	 */
	int phase;

	private void toggleState() {
		// Ignore taps while the switch animation is still running
		if (super.owner.getActionByTag(3526) != null) {
			return;
		}
		if (this.state == 0) {
			this.state = 1;
		} else {
			this.state = 0;
		}
		// Restarts the phase chain for the new state before the tagged animation starts.
		this.resetPhase();
		this.lampSprite.setVisible(false);
		CCSequence face_action = CCSequence.actionOne((CCDelayTime)CCDelayTime.actionWithDuration(CCDelayTime.class, WALK_DUR), (CCShow)CCAction.action(CCShow.class));
		this.lampSprite.runAction((CCAction)face_action);
		CCAnimation walk = data.androidTvAnimation();
		CCAction anim_action = (CCAction) CCAnimate.actionWithAnimation(CCAnimate.class, walk, false);
		// The tag is what the guard at the top of this method looks for.
		anim_action.setTag(3526);
		super.owner.runAction(anim_action);
		CCSequence act;
		CCDelayTime d = (CCDelayTime)CCDelayTime.actionWithDuration(CCDelayTime.class, ANIM_FRAME_DUR);
		act = (CCSequence)CCSequence.actions(d, (CCShow)CCAction.action(CCShow.class), (CCDelayTime)CCDelayTime.actionWithDuration(CCDelayTime.class, SCREEN_FRAME_DUR), (CCHide)CCAction.action(CCHide.class), null);
		this.flashSprite.runAction(act);
	}

	private void resetPhase() {
		// Stops any glow sprite actions and restarts `elapsed`; a state other than 0 or 1 leaves
		// `phase` as it was.
		this.glowSprite.stopAllActions();
		switch (this.state) {
		default:
			break;
		case 0:
			this.phase = 5;
			break;
		case 1:
			this.phase = 6;
			break;
		}
		this.elapsed = 0.0f;
	}

	@Override
	public boolean update(final float dt) {
		this.idleTimer -= dt;
		if (this.idleTimer < 0.0f) {
			CCAnimation idle;
			idle = this.data.androidTv01EyeAnimation();
			
			this.lampSprite.runAction(CCAnimate.actionWithAnimation(CCAnimate.class, idle, false));
			// The next eye animation comes 1 to 3 s later.
			this.idleTimer = 1.0f + super.owner.world.random.nextFloat() * 2.0f;
		}
		this.elapsed += dt;
		// `animation` stays null until `onPlace` sets it, and while it is null neither frames nor
		// phases advance.
		if (this.animation != null) {
			// Example: elapsed 0.3 / 0.13 gives 2, taken modulo the frame count.
			final int frame = (int)(Math.abs(this.elapsed) / ANIM_FRAME_DUR) % this.animation.frames().size();
			if (frame != this.frameIndex) {
				this.frameIndex = frame;
				this.glowSprite.setDisplayFrame((CCSpriteFrame) this.animation.frames().get(this.frameIndex));
			}
			// Step the screen through its animation phases
			switch (this.phase) {
			default: {
				break;
			}
			case 5: {
				if (this.elapsed > SCREEN_FRAME_DUR) {
					// Reset to -1 so the new animation's first frame is pushed even if its index
					// matches the old one.
					this.frameIndex = -1;
					this.animation = this.data.androidTvScreen3Animation();
					this.elapsed = 0.0f;
					this.phase = 1;
					break;
				}
				break;
			}
			case 1: {
				if (this.elapsed > 0.5f) {
					this.frameIndex = -1;
					this.animation = this.data.androidTvScreenAnimation();
					this.elapsed = 0.0f;
					this.phase = 2;
					break;
				}
				break;
			}
			case 6: {
				if (this.elapsed > SCREEN_FRAME_DUR) {
					this.frameIndex = -1;
					this.animation = this.data.androidTvScreen3Animation();
					this.elapsed = 0.0f;
					this.phase = 4;
					break;
				}
				break;
			}
			case 4: {
				if (this.elapsed > 0.5f) {
					this.frameIndex = -1;
					this.animation = this.data.androidTvScreen2Animation();
					this.elapsed = 0.0f;
					this.phase = 3;
					break;
				}
				break;
			}
			}
		}
		return true;
	}

	@Override
	public void loadState(final DataInputStream in) throws IOException {
		// Only the state is restored; it takes effect when `onPlace` reads it to pick the
		// animation and phase.
		this.state = in.readInt();
	}

	@Override
	public void saveState(final DataOutputStream out) throws IOException {
		out.writeInt(this.state);
	}

	@Override
	public boolean onTapped(final float x, final float y) {
		this.toggleState();
		// Toggles first, then defers to the base tap handling for the return value.
		return super.onTapped(x, y);
	}

	@Override
	public int getTypeCode() {
		return 27;
	}

	CCAnimation animation;
	
	@Override
	public void onPlace() {
		super.onPlace();
		super.owner.setSquashFactor(1.0f);
		super.owner.setupShadow(this.data.androidShadowFrame(), 0.5f, 0.5f, 255);
		(this.lampSprite = CCSprite.spriteWithSpriteFrame(this.data.androidTv01EyeFrame())).setAnchorPoint(0.0f, 0.0f);
		super.owner.addChild((CCNode)this.lampSprite);
		(this.glowSprite = CCSprite.spriteWithSpriteFrame(this.data.androidTvScreen0Frame())).setAnchorPoint(0.0f, 0.0f);
		super.owner.addChild((CCNode)this.glowSprite);
		(this.flashSprite = CCSprite.spriteWithSpriteFrame(this.data.androidTv03bFrame())).setAnchorPoint(0.0f, 0.0f);
		// Stays hidden until `toggleState` runs its show and hide sequence.
		this.flashSprite.setVisible(false);
		super.owner.addChild((CCNode)this.flashSprite);
		super.owner.scheduleUpdate();
		// State 0 shows the plain screen and state 1 the second screen; `resetPhase` then plays
		// the matching transition chain.
		switch (this.state) {
		case 0: {
			this.animation = this.data.androidTvScreenAnimation();
			break;
		}
		case 1: {
			this.animation = this.data.androidTvScreen2Animation();
			break;
		}
		}
		this.resetPhase();
	}
}
