/*
 * A one-shot animated cloud node placed at a world position. place sets its scale, vertical offset
 * and draw order, adds it to the game and starts an animation chosen by type. While on stage, each
 * update converts the world position to screen coordinates, and once the tagged animation has
 * ended the node removes itself. Nothing is saved or loaded.
 */
package app.model;

import app.game.Pasture;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class CloudSprite extends CCNode implements GameObject {

	private static int tagAnimation = 1337;
	
	CCSprite sprite;
	private SpriteLibrary atlas;
	
	// counter incremented on every update
	float elapsed;
	
	// time passed since the animation state was last set
	float idleTime;
	
	Pasture game = null;
	
	private CGGeometry.CGPoint position, targetPosition;
	private int type = -1;
	
	private int animState = -1;
	
	private float offsetY = 0.0f;
	
	public CloudSprite(Pasture game, SpriteLibrary atlas, int type)
	{
		init();
		
		this.game = game;
		this.atlas = atlas;
		
		this.position = new CGGeometry.CGPoint();
		this.targetPosition = new CGGeometry.CGPoint();
		this.type = type;

		createSprite();
	}
	
	void playAnimation() 
	{
		CCAnimation ani;
		switch (type) 
		{
		case 4:
			ani = atlas.fireworksCloudWhiteAnimation();
			break;
		case 8:
			ani = atlas.fireworksCloudGreyAnimation();
			break;
		case 16:
			ani = atlas.fireworksCloudBlackAnimation();
			break;
		default:
			ani = atlas.fireworksCloudSmallAnimation();
			break;
		}
		
		CCAction action = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, ani, false);
		action.setTag(tagAnimation);
		sprite.stopAllActions();
		sprite.runAction(action);
		
		animState = 0;
	}
	
	void createSprite() 
	{
		CCSpriteFrame img = atlas.emptyFrame();
		
		sprite = CCSprite.spriteWithSpriteFrame(img);
		sprite.setAnchorPoint(0.5f, 0.5f);
		
		addChild(sprite, 1);
		
	}
	
	public void setAnimState(int animState) 
	{
		this.animState = animState;
		this.idleTime = 0.0f;
	}
	
	/**
	 * Scale falls with height as 1.1 - 0.25*y/worldHeight, so a y equal to the world height gives
	 * 0.85. Types 4, 8 and 16 sit 33 units above the top limit. Draw order is minus y, capped at
	 * the world height, so lower clouds draw in front.
	 */
	public void place(float x, float y) 
	{
		this.position.x = x;
		this.position.y = y+1;
		
		
		final float d = -0.25f;
		
		float tmp = this.position.y * d/game.getWorldHeight();
		
		
		float scl = 1.1f + tmp;
		sprite.setScale(scl);
		
		offsetY = game.getTopLimit();
		
		switch (type) 
		{
		case 16:
		case 8:
		case 4:
			offsetY = offsetY + 33;
			break;
		case 2:
		case 1:
			break;
		}
		
		setAnchorPoint(0.5f, 0.5f);
		
		updateRenderPosition();

		int num = Math.round(this.position.y > game.getWorldHeight() ? game.getWorldHeight() : this.position.y);

		game.addChild(this, -num);
		
		playAnimation();
		
	}
	
	public void updateAnimation(float dt)
	{
		// playAnimation sets animState to 0. Once the action with tagAnimation is gone, the node
		// leaves its parent, and state 1 keeps this from running again.
		if (animState == 0 && sprite.getActionByTag(tagAnimation) == null) {
			animState = 1;
			removeFromParentAndCleanup(true);
		}
	}
	
	
	@Override
	public CGGeometry.CGPoint getRenderPosition() 
	{
		// Returns the screen point without offsetY, as updateRenderPosition writes it.
		return targetPosition;
	}
	@Override
	public CGGeometry.CGSize getSize() 
	{
		return contentSize();
	}
	@Override
	public int getType() 
	{
		return 0;
	}
	@Override
	public void cleanup()
	{
		super.cleanup();
	}
	@Override
	public void init()
	{
		super.init();
		setAnimState(-1);
	}
	@Override
	public void onEnter()
	{
		super.onEnter();
		// Updates run only while the node is on stage, which drives the per-frame animation check
		// and position refresh.
		scheduleUpdate();
	}
	@Override
	public void onExit()
	{
		super.onExit();
		unscheduleUpdate();
	}
	@Override
	public boolean load(DataInputStream in) 
	{
		return false;
	}
	@Override
	public void save(DataOutputStream out) 
	{

	}
	@Override
	public void updateRenderPosition() 
	{
		game.scroller.toScreen(position.x, position.y, targetPosition);
		setPosition(targetPosition.x, targetPosition.y + offsetY);
	}
	@Override
	public void update(float dt)
	{
		elapsed += dt;
		idleTime += dt;
		
		updateAnimation(dt);
		updateRenderPosition();
	}


}
