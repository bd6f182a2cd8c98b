/*
 * Runs a campfire map object that is either lit or out, tracked by active. onAttached builds the
 * wood sprite, a shadow and glow overlay, and a touch probe in the world grid. After that,
 * onUpdate adds or removes the flame body, fades the glow, updates the looping and one-shot
 * sounds, and starts or stops the sway actions to match active. Objects met by the probe reach
 * applyTouch through touchDelegate.setTarget or onAttach; applyTouch tests overlap and sends a
 * type -1 event to each collision listener it hits. Repeated touches build idleTime, and above 2
 * the flame shrinks until the fire goes out; onMessage relights it and advances sign 19. Only
 * active is saved.
 */
package app.model;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCActionInterval.CCScaleBy;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

import app.audio.Effect;
import app.audio.EventListener;
import app.audio.SoundManager;
import app.game.Movable;
import app.game.Pasture;
import app.game.SpatialGrid;
import app.sprite.FrameSlot;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Pet extends MapObjectBehavior
implements CircleBody.CollisionListener, EventListener {

	private SpriteLibrary assets;
	
	private CCAction.CCRepeatForever scaleAction;
	private CCAction.CCRepeatForever moveAction;

	private Pasture world;
	
	
	/**
	 * Set to 60 in onAttached. The square is cached so applyTouch can compare squared distances.
	 */
	private float touchRadius;
	private float touchRadiusSq;
	
	private CCNode container;
	private CCSprite body;
	private boolean active;
	
	private CCSprite glow;
	private CCSprite shadow;
	CircleBody feedHandler;

	private float idleTime;

	/**
	 * Integer opacity kept apart from the sprite so the fades can step past their limits without
	 * the sprite seeing out-of-range values.
	 */
	private int glowOpacity;
	
	SpatialGrid.Probe touchListener;
	/**
	 * Stands in for this object in the grid probe. It reports kind 0, Y 60 and speed 3600, and
	 * takes its position from the node's logical position.
	 */
	protected Movable touchDelegate;

	private boolean touched;

	private Effect firstSound, secondSound;
	
	public Pet( Pasture aWorld, SpriteLibrary assets )
	{
		world = null;
		touchRadius = 0.0f;
		touchRadiusSq = 0.0f;
		container = null;
		body = null;
		active = true;
		glow = null;
		shadow = null;
		feedHandler = null;
		idleTime = 0.0f;
		glowOpacity = 128;
		touchListener = null;
		touched = false;
		firstSound = null;
		secondSound = null;

		touchDelegate = new Movable() {
			
			@Override
			public float getY() {return 60; }
			@Override
			public float getX() {return 0; }
			@Override
			public CGPoint getPosition() { return node.logicPos; }
			@Override
			public void setTarget( Movable aGoal ) 
			{
				if( aGoal instanceof CircleBody.CollisionListener )
					applyTouch( aGoal );
			}
			@Override
			public boolean isAlive() { return false;	}
			@Override
			public int getKind() { return 0; }
			@Override
			public float getSpeed() { return 60*60; }
		};

		
		
		world = aWorld;

		this.assets = assets;

		// The fire starts out, and sign 19 is cleared, unless that sign is already in state 6.
		if( world.signManager.getSign( 19 ).getState() != 6 )
		{
			world.signManager.clearSign( 19 );
			active = false;
		}
	}
	private void addBody() {
		CCSpriteFrame bodyFrame = assets.campfireFire1Frame();
		body = CCSprite.spriteWithSpriteFrame(bodyFrame);
		CCAction.CCRepeatForever animAction =
				CCRepeatForever.actionWithAction(CCRepeatForever.class,
						CCAnimate.actionWithAnimation( CCAnimate.class,
						assets.campfireFlameAnimation()
								)
						);
		
		body.setAnchorPoint( 0, 0.17857143f );
		body.setPosition( 0, 10 );
		
		node.addChild( body, 5 );
		body.runAction(animAction);
	}
	
	/**
	 * Raises opacity by round(dt*100) per frame, for example 2 at 60 fps, reaching 128 in about
	 * 1.3 s. The sprite is only written while the value is at or below 128, and once the value
	 * reaches 128 the method returns early.
	 */
	private void fadeInGlow( float dt )
	{
		int maxOpacity = 128;
		
		if( glowOpacity >= maxOpacity )
			return;
		else
		{
			glow.setVisible( true );
	
			glowOpacity += Math.round( dt * 100.0f );
			
			if( glowOpacity <= maxOpacity )
				glow.setOpacity( glowOpacity );
		}
	}
	
	/**
	 * Fades at the same rate. Once the value drops to zero or below, the sprite is hidden, and the
	 * visibility check stops any further decrements.
	 */
	private void fadeOutGlow( float dt )
	{
		if( !glow.visible() )
			return;
		else
		{
	
			glowOpacity -= Math.round( dt * 100.0f );
			
			if( glowOpacity > 0.0f )
				glow.setOpacity( glowOpacity );
			else
				glow.setVisible( false );
		}
	}
	
	private void createGlow() {
		CCSpriteFrame glowFrame = assets.campfireFlareFrame(); 
		glow = CCSprite.spriteWithSpriteFrame(glowFrame);

		float x = 19.5f;
		float y = 14.299999f;
		
		glow.setAnchorPoint( 0.5f, 1 );
		glow.setPosition( x, y );
		glow.setOpacity( 128 );
		glow.setOpacityModifyRGB( true );
	}
	
	private void createShadow( CCSpriteFrame shadowFrame )
	{

		
		shadow = CCSprite.spriteWithSpriteFrame( shadowFrame);
		
		shadow.setColor( 0, 0, 0 );
		shadow.setOpacity( 50 );
		shadow.setOpacityModifyRGB( true );
		
		shadow.setAnchorPoint( 0, 0 );
		shadow.setPosition( 2, -2 );
		
		
		container = CCNode.node( CCNode.class );
		// Shifts the container left by half of the 61-unit width so the shadow centres under the
		// node.
		float x = -0.5f * 61;
		
		container.setPosition( x, 0 );
		container.addChild( shadow, 5 );
		
		createGlow();
		
		node.overlay = CCNode.node( CCNode.class );
		node.overlay.setContentSize( 61, 22 );
		
		node.overlay.addChild( container );
		node.overlayScaleY = 1.0f;
	}
	

	/**
	 * The shadow sways between x -1 and x 2 at y -2, spending 0.52 s on each leg. The glow pulses
	 * to 0.95 scale and back every 0.52 s. Tag 100 lets updateActions tell whether the sway is
	 * running. The glow joins the container only here, the first time these actions are built.
	 */
	private void createActions() {
		float halfCycle = 0.52f;
		
		float x = 1.0f;
		
		moveAction = CCRepeatForever.actionWithAction(CCRepeatForever.class,
				CCSequence.actions(
						CCMoveTo.actionWithDuration(CCMoveTo.class,
								halfCycle, -x, -2),
						CCMoveTo.actionWithDuration(CCMoveTo.class,
								halfCycle, 2, -2)
						)
						);
		moveAction.setTag( 100 );
		
		scaleAction = CCRepeatForever.actionWithAction(
				CCRepeatForever.class,
				CCSequence.actions(
						CCScaleTo.actionWithDuration( CCScaleTo.class,
								halfCycle * 0.5f, 0.95f ),
						CCScaleTo.actionWithDuration( CCScaleBy.class,
								halfCycle * 0.5f, 1 )
						)
						);
		
		scaleAction.setTag( 200 );
		
		container.addChild( glow, 1 );

	}

	/**
	 * Despite the name, this squashes the flame height to 0 over 0.25 s under tag 300, first
	 * stopping the tag-400 restore so the two don't fight.
	 */
	private void scaleUpBody(float dt) {
		body.stopActionByTag(400);
		CCAction scaleUpAction = CCScaleTo.actionWithDuration( CCScaleTo.class, 0.25f, 1, 0 );
		scaleUpAction.setTag(300);
		body.runAction( scaleUpAction );

	}

	/**
	 * Restores the flame height to 1 over 0.25 s under tag 400, cancelling any tag-300 shrink.
	 */
	private void scaleDownBody(float dt) {
		body.stopActionByTag(300);
		CCAction scaleDownAction = CCScaleTo.actionWithDuration( CCScaleTo.class, 0.25f, 1, 1 );
		scaleDownAction.setTag(400);
		body.runAction( scaleDownAction );

	}

	private void startFirstSound() {
		// Starts the looping crackle only when none is playing, so relighting never layers loops.
		if( firstSound == null)
			firstSound = SoundManager.getInstance().playRandomSound(
					SoundManager.campfireLoopSoundIds, true, this, 0.25f, 0.0f, 30);
	}
	
	private void stopSound() {
		if( firstSound != null )
		{
			firstSound.stop();
			firstSound = null;
		}
	}
	
	/**
	 * While lit, the flame body is created on demand and restored to full height. While out, it is
	 * removed together with the looping sound.
	 */
	private void updateBody( float dt )
	{
		if( active ) {
			fadeInGlow(dt);
			if(body==null)
			{
				addBody();
				scaleDownBody(dt);
			}
		}
		else {
			fadeOutGlow(dt);
			if(body != null)
			{
				body.removeFromParentAndCleanup( true );
				body = null;
				stopSound();
			}
		}
	}
	
	private void updateSounds()
	{
		if( firstSound != null )
			firstSound.update();
		if( secondSound != null )
		{
			secondSound.update();
			// The one-shot is dropped when it ends, so updateIdle can start a new one.
			if( !secondSound.isPlaying() )
				secondSound = null;
		}
	}
	
	private void updateActions()
	{
		if( active )
		{
			// stopAllActions while out also clears tag 100, so the next lit frame restarts the
			// same stored actions.
			if( shadow.getActionByTag( 100 ) == null )
			{
				if( moveAction == null )
					createActions();
				shadow.runAction( moveAction );
				glow.runAction( scaleAction );
			}
		}
		else
		{
			shadow.stopAllActions();
			glow.stopAllActions();
		}
	}
	
	public float getX() {
		return node.logicPos.x;
	}
	public float getY() {
		return node.logicPos.y;
	}
	
	protected void applyTouch( Movable aGoal ) {
		if( !active )
		{
			return;
		}
		CGPoint otherPos = aGoal.getPosition();
		float rSum = aGoal.getSpeed();
		float x = otherPos.x - node.logicPos.x;
		// Vertical distance counts four times, which makes the touch area an ellipse that is
		// flatter in y. A point 10 units above counts as 40.
		float y = (otherPos.y - node.logicPos.y)*4;
		boolean collided = false;
		switch( aGoal.getKind() )
		{
			// Kind 0 uses a circle test, widened by the other object's speed and Y values.
			case 0:
				{
					float r = aGoal.getY();
					float d0 = x * x + y * y;
					collided = d0 < touchRadiusSq || d0 < (touchRadiusSq  + 2.0f*touchRadius*rSum + r);
				}
				break;
			
			// Kind 1 uses a capsule: a horizontal span of half-length rSum around the other object
			// with touchRadius rounded ends. For example, with rSum 50, x 70 and y 5, (70-50)^2 +
			// 5^2 = 425 is below 3600, so it collides. Any other kind never collides.
			case 1:
				if( Math.abs(y) < touchRadius ) {
					if( Math.abs(x) < rSum ) {
						collided = true; // within rect
					}
					else if( Math.abs(x) < rSum + touchRadius ) {
						float s = x < 0 ? -1.0f : x == 0 ? 0.0f : 1.0f;
						collided = (x-s*rSum)*(x-s*rSum) + y*y < touchRadiusSq;
					}
				}
				break;
		}
		if( collided )
		{
			CircleBody.CollisionListener event =
				(CircleBody.CollisionListener) aGoal;

			event.onEvent(-1, false, 0.0f, 0 );
		}
	}
	

	public void updateIdle( float dt )
	{
		if( dt >= 0 )
			idleTime += dt;
		
		// More than 2 units of accumulated idle time start the put-out sound, once per playback,
		// and then begin the shrink.
		if( idleTime > 2 )
		{
			if( secondSound == null )
			{
				SoundManager sm = SoundManager.getInstance();
				secondSound = sm.playRandomSound( sm.campfirePutOutSoundIds,
						false, this, 0.5f, 0, sm.getDistanceLimit(this, 30));
			}

			// When the shrink has brought the height to 0.2 or below, the fire goes out, and the
			// next update removes the body and the loop. Otherwise the shrink starts if it isn't
			// running, and the achievement is reported each time it starts.
			if( body.scaleY() <= 0.2f )
				active = false;
			else if( body.getActionByTag( 300 ) == null )
			{
				scaleUpBody( dt );
				node.scene.reportAchievement("YOUR_ACHIEVEMENT_ID_1");
			}
		}
	}

	@Override
	public CGPoint getPosition() {
		// Unlike getX and getY, this returns the screen position rather than the logical one.
		return node.screenPos;
	}

	@Override
	public boolean isDying() {
		return !active;
	}


	@Override
	public short getTypeId() {
		return 4;
	}

	
	@Override
	public void onAttach(Movable movable) {
		if( movable instanceof CircleBody.CollisionListener )
			applyTouch( movable );
	}
	
	@Override
	public void onCleanup() {
		stopSound();
	}
	
	@Override
	public void onEvent(int type, boolean bool, float value, int data) {
		touched |= bool;
	}
	
	@Override
	public void onExit2() {
	}
	

	@Override
	public void onFinished(Effect effect) {
		// Only the end of the looping sound clears firstSound; the one-shot is handled in
		// updateSounds.
		if( effect == firstSound )
		{
			stopSound();
		}
	}
	@Override
	public void onEnterScene() {
	}


	@Override
	public void onAttached() {
		super.onAttached();
		
		CCSpriteFrame spriteFrame = assets.campfireWoodFrame();
		
		CCSprite frontSprite = CCSprite.spriteWithSpriteFrame
				( spriteFrame );
		
		frontSprite.setAnchorPoint( 0.0f, 0.0f );

		touchRadius = 60.0f;
		touchRadiusSq = touchRadius*touchRadius;

		
		node.addChild( frontSprite, 1 );
		createShadow( spriteFrame );
		if( active )
			startFirstSound();
		feedHandler = new CircleBody(world,touchRadius);
		node.slotIndex = 1;
		// Registers touchDelegate in the grid's shared bucket at the node's position with the same
		// 60 used for touchRadius.
		touchListener = world.grid.getSharedBucket().
			insertProbe(touchDelegate, node.getPosition().x, node.getPosition().y, 60, 0, null);
		node.setContentSize( 61, 22 );
		node.visible = true;
		node.scheduleUpdate();
		
	}


	@Override
	public void readState(DataInputStream reader) throws IOException {
		// Only the lit flag is restored; the body and glow catch up in the following onUpdate
		// calls.
		active = reader.readBoolean();
	}


	@Override
	public void onMessage(int message, int id, int param) {
		world.effects.play(71);
		idleTime = 0;
		if( body != null )
			scaleDownBody(0);
		
		if( !active )
		{
			startFirstSound();
			active = true;
			world.reportAchievement("YOUR_ACHIEVEMENT_ID_2");
			world.signManager.onSignTouched( 19, getX(), getY(), 20 );
			FrameSlot slot = world.signManager.getSign( 19 );
			byte state;
			if( slot.getState() == 2 )
				state = 7;
			else if( slot.getState() == 1 )
				state = 0;
			else
				return;

			slot.setState(state);
		}
	}

	@Override
	public void onUpdate( float dt ) {

		updateBody( dt );
		updateSounds();
		updateActions();

		// Same idle bookkeeping as the fireworks box: it grows only on touched frames while a
		// flame exists, and otherwise drains at a quarter rate down to zero.
		if( touched )
		{
			touched = false;
			
			if( body != null )
				updateIdle( dt );
		}
		else if( idleTime > 0 )
		{
			idleTime -= 0.25f*dt;
			if( idleTime < 0 )
				idleTime = 0;
		}
	}


	@Override
	public void writeState(DataOutputStream writer) throws IOException {
		writer.writeBoolean(active);
	}




}
