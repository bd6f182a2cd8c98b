/*
 * Behavior for a plush sheep map object. On attach it builds its sprite and a shadow overlay and
 * registers a SheepBody once in the scene's spatial grid, which onCleanup clears. A touch resets
 * the drag totals, onMoved adds up movement and marks a drag past 20 units, and onReset pulses the
 * sheep with haptic feedback only when no such drag happened. onEvent shades the sprite by hit
 * type.
 */
package app.model;

import app.creature2.BattleUnit;
import app.game.Movable;
import app.game.Pasture;
import app.game.SpatialGrid;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Sheep extends MapObjectBehavior {

	private SpriteLibrary layer;
	private BattleUnit target;
	private float  alpha = 255.0f;
	private int    hitCount;
	
	private float  dragX = 0.0f, dragY = 0.0f;
	
	private SpatialGrid.Probe bodyType = SpatialGrid.EMPTY_PROBE;
	
	private SheepBody body;
	private CCSprite sprite;
	
	public Sheep(Pasture game, SpriteLibrary layer) {
		this.layer = layer;
		target = null;
	}
	
	private void pulse() 
	{
		// Skipped while either tagged action is still running, so repeated taps do not stack
		// scaling. The node scales by 1.0 and 0.9 and the shadow by 1.0 and 0.8, each then
		// reversed, every half taking 0.15.
		if (node.getActionByTag(0) == null && node.overlay.getActionByTag(0) == null) {
			
			final float rate = 0.9f;
			final float duration = 0.15f;
			
			// main sprite 
			CCActionInterval.CCScaleBy scale = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleBy.class, duration, 1.0f, rate);
			CCAction action = CCActionInterval.CCSequence.actions(scale, scale.reverse());
			action.setTag(0);
			node.runAction(action);


			// shadow (overlay)
			CCActionInterval.CCScaleBy shadowScale = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleBy.class, duration, 1.0f, 0.8f);
			CCAction shadowAction = CCActionInterval.CCSequence.actions(shadowScale, shadowScale.reverse());
			shadowAction.setTag(0);
			node.overlay.runAction(shadowAction);
		}
	}
	
	private void applyShade(int shade) 
	{
		sprite.setColor(shade, shade, shade);
	}
	
	public BattleUnit getTarget()
	{
		return target;
	}
	
	public boolean hasTarget()
	{
		return target != null;
	}
	
	public void setTarget(BattleUnit target) 
	{
		this.target = target;
	}
	
	/**
	 * Retrieves the node associated with this sheep.
	 * 
	 * @return The node associated with this sheep.
	 */
	@Override
	public MapObjectNode getNode()
	{
		return node;
	}
	
	@Override
	public short getTypeId() 
	{
		return 14;
	}
	
	@Override
	public void onCleanup() 
	{
		super.onCleanup();
		if (bodyType != null) {
			node.scene.grid.clearProbe(body, bodyType, 1);
		}
	}
	
	/**
	 * hitCount is reset to 0 at the end, so each call judges only its own type. The target shade
	 * is 255 below one hit, 235 for one hit and 215 for two or more. alpha moves 10% of the way
	 * there on each call, so 255 with type 2 gives 251. On the way back to 255 it snaps to 255
	 * once above 254, and the color is set again only when its blue channel differs.
	 */
	@Override
	public void onEvent(int type, boolean isCritical, float critMult, int ruinAge) 
	{
		if (hitCount == -1) {
			type = -1;
		}
		
		hitCount += type;
		
		if (type == -1) {
			hitCount = -1;
		}
		
		int checkAlpha = hitCount >= 2 ? 215 : 235;
		checkAlpha = hitCount >= 1 ? checkAlpha : 255;
		
		alpha = alpha*(0.9f) + (checkAlpha)*(0.1f);
		if (alpha > 254 && checkAlpha == 255) {
			alpha = 255;
		}
		
		if (sprite.color().b != alpha) {
			applyShade(Math.round(alpha));
		}
		
		hitCount = 0;
	}
	
	/**
	 * Movable handle that places this sheep in the spatial grid at the node's logic position.
	 * maxSpeedSquared is 22500.
	 */
	public class SheepBody implements Movable
	{
		final float maxSpeed = 150.0f;
		final float maxSpeedSquared = maxSpeed*maxSpeed;;
		
		public MapObjectNode getOwner()
		{
			return node;
		}

		@Override
		public CGGeometry.CGPoint getPosition()
		{
			return node.logicPos;
		}

		@Override
		public float getX()
		{
			return 0;
		}

		@Override
		public float getY()
		{
			return maxSpeedSquared;
		}

		@Override
		public float getSpeed()
		{
			return maxSpeed;
		}

		@Override
		public boolean isAlive()
		{
			return false;
		}

		@Override
		public int getKind()
		{
			return 0;
		}

		@Override
		public void setTarget(Movable target)
		{
		}
	}
	
	@Override
	public void onMoved(float dx, float dy) 
	{
		// Infinity marks a drag that has already gone past the limit, and it stays until isTouched
		// clears it. Example: moves of 15 and 15 give 450, which is over 400, so the tap no longer
		// pulses.
		if (Float.isInfinite(dragX)) {
			return;
		}
		dragX += dx;
		dragY += dy;
		
		final float limit = 20.0f;
		
		if (dragX*dragX + dragY*dragY > limit*limit) {
			dragX = Float.POSITIVE_INFINITY;
		}
	}
	@Override
	public void onReset() 
	{
		if (!Float.isInfinite(dragX)) {
			pulse();
			HapticLayer.getInstance().playDefault();
		}
	}
	@Override
	public boolean isTouched(float x, float y) 
	{
		dragX = dragY = 0.0f;
		return true;
	}
	@Override
	public void readState(DataInputStream in) 
	{
	}
	@Override
	public void writeState(DataOutputStream out) 
	{
	}

	@Override
	public void onAttached()
	{
		super.onAttached();
		
		// The body and its grid probe are created only on the first attach, so a later attach
		// reuses them.
		if (body == null) {
			body = new SheepBody();
			bodyType = node.scene.grid.updateProbe(body, bodyType, 1);
		}
		
		CCSpriteFrame img = layer.plushSheepFrame();
		
		sprite = CCSprite.spriteWithSpriteFrame(img);
		sprite.setAnchorPoint(0, 0);
		sprite.setPosition(0, -5);
		
		node.addChild(sprite, 2);
		
		

		node.slotIndex = 1;
		node.priority = 1;
		node.visible = true;
		node.hitWidth = 15;
		node.hitHeight = node.hitWidth*node.hitWidth;

		node.setContentSize(64, 68);
		
		CCSprite overlay = CCSprite.spriteWithSpriteFrame(img);

		overlay.setAnchorPoint(0.5f, 0);
		overlay.setColor(0, 0, 0);
		overlay.setOpacity(50);
		overlay.setOpacityModifyRGB(true);
		node.overlay = CCNode.node(CCNode.class);
		node.overlay.addChild(overlay);
		
		// The node starts at scale 0 and does not show until its scale is raised.
		node.setScale(0);

	}
	
}
