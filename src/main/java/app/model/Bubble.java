/*
 * Runs a flag-like map object that starts hidden and collapsed to scale zero, then starts two
 * looping frame animations on its body and shadow sprites after a random delay. onAttached builds
 * the sprites and calls initActions, which picks that delay; onUpdate counts it down once. Touch
 * handling shares dragX and dragY across three calls: isTouched zeroes them, onMoved marks a drag
 * once the finger travels more than 20 units, and onReset bounces the node only when no drag was
 * marked. onEvent fades the body tint toward a level chosen from hitCount, and no state is saved
 * or restored.
 */
package app.model;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCAnimate;
import com.hg.android.cocos2d.CCActionInterval.CCScaleBy;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

import app.game.Pasture;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class Bubble extends MapObjectBehavior
{
	private SpriteLibrary assets;
	
	private CCAction.CCRepeatForever bounceAction;
	private CCAction.CCRepeatForever wobbleAction;
	private CCSprite bodySprite;
	private CCSprite shadowSprite;
	private float timer;
	private boolean popped;
	private int hitCount;
	private float dragX = 0;
	private float dragY = 0;
	private Pasture world;
	/**
	 * Smoothed tint level on the 0 to 255 scale, starting at full brightness.
	 */
	private float alpha = 255;
	
	public Bubble( Pasture aWorld, SpriteLibrary assets ) {
		
		world = aWorld;
		this.assets = assets;
		autoUpdate = false;
	}

	/**
	 * Squashes the node's height to 0.9 and the overlay's to 0.8 over 0.15 s, then reverses back.
	 * Both actions carry tag 0, so the guard skips a new bounce while either is still running and
	 * rapid taps cannot stack scales.
	 */
	private void bounce() {
		CCAction action;
		if( node.getActionByTag( 0 ) == null
				&& node.overlay.getActionByTag( 0 ) == null )
		{
			float h = 0.9f;
			float duration = 0.15f;

			CCActionInterval.CCScaleBy sc0 = CCActionInterval.CCScaleTo.actionWithDuration( CCScaleBy.class, duration, 1, h);
	
			action = CCSequence.actions( sc0, sc0.reverse() );
			
			action.setTag( 0 );
			node.runAction( action );
			
			float h0 = 0.8f;

			CCActionInterval.CCScaleBy oc0 = CCActionInterval.CCScaleTo.actionWithDuration( CCScaleBy.class, duration, 1, h0);
			
			action = CCSequence.actions( oc0, oc0.reverse() );
			
			action.setTag( 0 );
			node.overlay.runAction( action );
		}
	}
	private void initActions() {
		bounceAction = CCRepeatForever.actionWithAction(CCRepeatForever.class,
				CCAnimate.actionWithAnimation( CCAnimate.class,
						assets.flagAnimation()
						)
						);
		wobbleAction = CCRepeatForever.actionWithAction(CCRepeatForever.class,
				CCAnimate.actionWithAnimation( CCAnimate.class,
						assets.flagAnimation()
						)
						);
		
		float timeScale = 1.5f;
		// Random start delay in the range [0, 1.5) seconds.
		timer = world.random.nextFloat()*timeScale;
		popped = false;
	}

	private void setTint( int t )
	{
		bodySprite.setColor( t, t, t );
	}

	@Override
	public short getTypeId() {
		return -1;
	}

	@Override
	public void onEvent( int type, boolean bool, float value, int data ) {
		if( hitCount == -1 )
			type = -1;
		hitCount += type;
		if( type == -1 )
			hitCount = -1;
		
		// hitCount is cleared at the end of every call, so the target comes from this call's type
		// alone: 1 gives 235, 2 or more gives 215, and anything below 1 (including -1) gives 255.
		int t = hitCount >= 2 ? 215 : hitCount >= 1 ? 235 : 255;
		// Moves 10% of the way toward the target on each call, so 255 heading to 215 becomes 251
		// after one event.
		alpha = 0.9f*alpha + 0.1f*t;
		// Snaps to exactly 255 once within one unit, because the 10% step would otherwise only
		// approach it.
		if( (alpha > 254) && (t==255) )
			alpha = t;
		// Comparing the blue channel is enough because setTint writes the same value to all three
		// channels.
		if( bodySprite.color().b != alpha )
			setTint( Math.round( alpha ) );
		hitCount = 0;
	}


	@Override
	public void onAttached() {
		node.slotIndex = 1;
		node.visible = false;
		node.scheduleUpdate();
		
		node.setContentSize( 29, 63 );
		CCSpriteFrame flagFrame = assets.flagFrame();
		bodySprite = CCSprite.spriteWithSpriteFrame(flagFrame);
		bodySprite.setPosition( 0, 0 );
		bodySprite.setAnchorPoint( 0, 0 );
		node.addChild( bodySprite, 2 );
		
		shadowSprite = CCSprite.spriteWithSpriteFrame(flagFrame);
		shadowSprite.setAnchorPoint( 0.5f, 0 );
		shadowSprite.setPosition( 0, 0 );
		shadowSprite.setColor( 0, 0, 0 );
		shadowSprite.setOpacity( 50 );
		shadowSprite.setOpacityModifyRGB( true );
		node.overlay = CCNode.node( CCNode.class );
		node.overlay.addChild( shadowSprite );
		
		node.setScale(0);
		
		initActions();
	}

	@Override
	public void onMoved( float dx, float dy ) {
		if( Float.isInfinite( dragX ) )
			return;

		dragX += dx;
		dragY += dy;

		// 400 is 20 squared. Once the drag exceeds 20 units, the infinity marker turns later moves
		// and the reset into no-ops until isTouched clears it.
		if( dragX*dragX + dragY*dragY > 400 )
			dragX = Float.POSITIVE_INFINITY;
	}

	@Override
	public void onReset() {
		if( Float.isInfinite( dragX ) )
			return;

		bounce();
	}

	@Override
	public boolean isTouched( float relX, float relY ) {
		// Accepts every touch and starts a fresh drag measurement from zero.
		dragX = 0;
		dragY = 0;
		return true;
	}

	@Override
	public void readState( DataInputStream reader )
	{

	}

	@Override
	public void onUpdate( float dt )
	{
		if( popped )
			return;
		
		timer -= dt;
		if( timer <= 0 )
		{
			bodySprite.runAction( bounceAction );
			shadowSprite.runAction( wobbleAction );
			// Latches, so the repeating animations start only once.
			popped = true;
		}
	}

	@Override
	public void writeState( DataOutputStream writer )
	{

	}


}
