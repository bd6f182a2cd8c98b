/*
 * Runs a map item that one grown unit can be attached to, where it bobs in place until detached.
 * buildSprites layers five item sprites, starts a looping bob on the top part and prepares a
 * splash animation; onAttached adds a scaled shadow overlay. attach moves a unit from the scene
 * into this node and schedules updates that bob it; detaching reverses this and stops the updates.
 * A Handle object stands in for the item in the scene's spatial grid: onPositionUpdated
 * re-registers it and onCleanup removes it, always through the probe returned by the last update.
 */
package app.model;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionEase.CCEaseSineInOut;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCMoveBy;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;

import app.audio.Effect;
import app.audio.EventListener;
import app.audio.SoundManager;
import app.creature2.BattleUnit;
import app.game.SpatialGrid;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class SwingingCharm extends MapObjectBehavior implements EventListener {

	/**
	 * Each part is a separate sprite so the attached unit (z 10) can sit between the lower parts
	 * (z 1 and 2) and the top ones (z 13 to 15).
	 */
	private CCSprite partTop, partMid, partBottom, partLeft, partRight;
	private CCAnimate animation;
	private float swingTime;
	
	private BattleUnit attached = null;
	
	private SpriteLibrary scene;
	private Handle handle = new Handle();
	/**
	 * Starts as the empty probe; each grid update returns the probe to pass next time.
	 */
	private SpatialGrid.Probe handleProbe = SpatialGrid.EMPTY_PROBE;
	
	public SwingingCharm(SpriteLibrary scene) {
		this.scene = scene;
		
		swingTime = 0;
	}

	private void buildSprites() {
		node.setContentSize(140, 65);
		node.visible = true;
		node.hitWidth = 35f*2;
		node.hitHeight = 70f*70f;
		node.slotIndex = 1;
		node.priority = 0;
		node.weight = 10f;
		node.zOffset = -10;
		
		partLeft = CCSprite.spriteWithSpriteFrame(scene.itemPool01Frame());
		partLeft.setAnchorPoint(0, 0);
		
		partRight = CCSprite.spriteWithSpriteFrame(scene.itemPool05Frame());
		partRight.setAnchorPoint(0, 0);
		
		partMid = CCSprite.spriteWithSpriteFrame(scene.itemPool02Frame());
		partMid.setAnchorPoint(0, 0);

		partTop = CCSprite.spriteWithSpriteFrame(scene.itemPool03Frame());
		partTop.setAnchorPoint(0,0);
		
		partBottom = CCSprite.spriteWithSpriteFrame(scene.emptyFrame());
		partBottom.setAnchorPoint(0, 0);
		
		float offset = -14f;
		
		partLeft.setPosition(0, offset);
		partMid.setPosition(0, offset);
		partTop.setPosition(0, offset);
		partBottom.setPosition(0, offset);
		partRight.setPosition(0, offset);
		
		node.addChild(partLeft, 1);
		node.addChild(partMid, 2);
		node.addChild(partTop, 13);
		node.addChild(partBottom, 14);
		node.addChild(partRight, 15);
		
		// Moves the top part down 1.5 and back over 1.5 s with sine easing, forever.
		CCMoveBy bob = CCMoveBy.actionWithDuration(CCMoveBy.class, 0.75f, 0,-1.5f);
		CCAction action = CCRepeatForever.actionWithAction(CCRepeatForever.class,
				CCSequence.actions(
						CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class, bob),
						CCEaseSineInOut.actionWithAction(CCEaseSineInOut.class, bob.reverse())
				));
		partTop.runAction(action);
		
		// Built once and tagged 42 so playAnimation can tell whether it is still running.
		animation = CCAnimate.actionWithAnimation(CCAnimate.class, scene.itemPoolSplashAnimation(), false);
		animation.setTag(42);
	}	
	
	public BattleUnit getAttached() {
		return attached;
	}
	public boolean attach(BattleUnit a) {
		// Only grown units (no lambs) can be attached; a null argument asks to detach.
		if (a == null || !a.isBaby()) {
			CCSprite unitSprite;
			float scale;
			
			if (attached == null && a != null) {
				node.scene.effects.play(61);
				attached = a;
				attached.retain();
				// Cleanup is false so the unit keeps its actions and schedule while it moves to
				// this node.
				attached.removeFromParentAndCleanup(false);
				
				node.addChild(attached, 10);
				attached.setPosition(35f*2, 4f);
				if (attached.getDirection() == 1) {
					// Direction 1 mirrors the unit horizontally.
					attached.setScaleX(-1f);
				} else {
					attached.setScaleX(1f);
				}
				
				attached.setScaleY(1f);
				
				swingTime = 0;
				
				node.scheduleUpdate();
				
				return true;
			} else if (a == null && attached != null){
				attached.retain();
				attached.removeFromParentAndCleanup(false);
				
				// Back in the scene, lower units draw in front: a unit at y = 120 gets z-order
				// -120.
				int zOrder = -Math.round(attached.getPosition().y);
				
				node.scene.addChild(attached, zOrder);
				attached.updateRenderPosition();
				
				if (attached.getDirection() == 1) {
					unitSprite = attached;
					// The restored scale follows the node's scale, negated for units facing
					// direction 1.
					scale = -node.scale();
				} else {
					unitSprite = attached;
					scale = node.scale();
				}
				
				unitSprite.setScaleX(scale);
				attached.setScaleY(node.scale());
				
				attached = null;
				// Without attached updates there is nothing to bob, so the per-frame calls stop.
				node.unscheduleUpdate();
				
				return true;
			}
		}
		return false;
	}
	
	public void playAnimation() {
		// Returns while the splash still runs, so taps cannot restart it or stack sounds.
		if (partBottom.getActionByTag(42) != null)
			return;
		
		partBottom.runAction(animation);
		SoundManager.getInstance().playRandomSound(SoundManager.paddlingPoolSoundIds, false, this, 0.5f, 0f, 60);
	}

	@Override
	public CGGeometry.CGPoint getPosition() {
		// Reports the node's screen position, unlike the Handle, which reports the logic position.
		return node.screenPos;
	}
	
	@Override
	public short getTypeId() {
		return 6;
	}
	
	@Override
	public void onFinished(Effect e) {
		
	}
	
	@Override
	public void onAttached() {
		buildSprites();
		
		//
		//	Shadow
		//
		CCSprite shadow = CCSprite.spriteWithSpriteFrame(scene.itemShadowFrame());
		// The shadow is stretched 3.4 by 2.2 times to cover the wider item.
		shadow.setAnchorPoint(0.47f,0.25f);
		shadow.setScaleX(3.4f);
		shadow.setScaleY(2.2f);
		shadow.setOpacity(50);
		shadow.setPosition(0, -10);
		
		node.overlayScaleY = 1;
		node.overlay = CCNode.node(CCNode.class);
		node.overlay.addChild(shadow);
	}

	@Override
	public void readState(DataInputStream in) {
		
	}

	@Override
	public void refresh() {
		if (attached != null) {
			// Resets the attached unit's launch state before the base class refreshes the item.
			attached.resetLaunch();
		}
		
		super.refresh();
	}
	
	@Override
	public void onUpdate(float deltaSeconds) {
		// bob the attached unit up and down
		if (attached != null) {
			swingTime += deltaSeconds;
			// The unit's y swings between 2.5 and 5.5, one full cycle every π seconds.
			attached.setPosition(35f*2, 4f+(float)Math.sin(2f*swingTime)*1.5f);
		}
	}
	
	@Override
	public void onPositionUpdated() {
		super.onPositionUpdated();
		// The returned probe replaces the old one, so the next update or the cleanup works on the
		// current registration.
		handleProbe = node.scene.grid.updateProbe(handle, handleProbe, 1);
	}

	@Override
	public void onCleanup() {
		// The probe is cleared before the base cleanup, while node.scene is still used here.
		node.scene.grid.clearProbe(handle, handleProbe, 1);
		super.onCleanup();
	}

	@Override
	public void writeState(DataOutputStream out) {
		
	}

	/** The grid body through which sheep find this item. */
	public class Handle implements app.game.Movable {

		public MapObjectNode getNode() {
			// Lets grid users get from the handle back to this item's node.
			return SwingingCharm.this.node;
		}

		@Override
		public CGGeometry.CGPoint getPosition() {
			// Uses the logic position, the same space the grid is updated in.
			return SwingingCharm.this.node.logicPos;
		}

		@Override
		public float getX() {
			return 0;
		}

		@Override
		public float getY() {
			return 900;
		}

		@Override
		public void setTarget(app.game.Movable target) {
		}

		@Override
		public boolean isAlive() {
			// Reports itself as not alive, and setTarget ignores targets, so the handle only marks
			// a location.
			return false;
		}

		@Override
		public float getSpeed() {
			return 30;
		}

		@Override
		public int getKind() {
			return 0;
		}
	}
}
