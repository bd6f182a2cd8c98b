/*
 * Runs a fireworks box that holds rocket pieces and launches them as Projectile objects.
 * onAttached builds the full box with randomly scattered pieces, or only a shadow when remaining
 * is already zero, as after loading an empty box. A tap that is not a drag (onReset) bounces the
 * box, plays haptic feedback and launches one random piece, while onMessage launches every
 * remaining piece at once. remaining is the only saved value; pieces pairs each sprite on the box
 * with its frame index and shrinks with every launch. Once the box empties, the state field makes
 * onUpdate request one extra update; otherwise onUpdate tracks idle time driven by touches.
 */
package app.model;

import android.util.Pair;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCScaleBy;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

import app.game.Movable;
import app.game.Pasture;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class Fish extends MapObjectBehavior
{
	private SpriteLibrary assets;
	
	private CCSprite bottomSprite, topSprite;
	/**
	 * Count of pieces not yet launched; this is the value written and read by the state methods.
	 */
	private int remaining = 3;
	
	private Pasture world = null;
	private float idleTime = 0;
	
	/**
	 * Each pair holds a piece sprite and the rocket frame index it was built from, so the launched
	 * Projectile matches the piece the player saw.
	 */
	Vector<Pair<CCSprite,Integer> > pieces = new Vector<Pair<CCSprite,Integer> >();

	private float dragX = 0;
	private float dragY = 0;
	// -1 while pieces are left, 0 once the empty box is built, 1 after it was handled
	private int state = -1;
	private boolean touched = false;


	public Fish( Pasture aWorld, SpriteLibrary assets) {
		
		world = aWorld;
		
		this.assets = assets;
	}


	/**
	 * Same squash as the other map objects: 0.9 on the node and 0.8 on the overlay for 0.15 s,
	 * then back. Tag 0 prevents overlapping bounces.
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

	void layoutPieces()
	{
		// Takes the size before the loop because detachPiece shrinks pieces. With 3 pieces this
		// launches all 3, whereas testing the live size would stop after 2.
		int remaining = pieces.size();
		for( int i = 0; i < remaining; ++i )
		{
			detachPiece();
		}
	}

	void createBody()
	{
		float scaleY = 1.5f;
		float scaleX = 1.5f;
		node.setContentSize( 47, 29 );
		CCSpriteFrame spriteFrame0 = assets.fireworksBox02Frame();
		topSprite = CCSprite.spriteWithSpriteFrame(spriteFrame0);
		topSprite.setAnchorPoint( 0.5f, 0 );
		topSprite.setPosition( 23.5f, 0 );
		node.addChild( topSprite, 1 );
		
		CCSpriteFrame spriteFrame1 = assets.fireworksBox01Frame();
		bottomSprite = CCSprite.spriteWithSpriteFrame(spriteFrame1);
		bottomSprite.setAnchorPoint( 0.5f, 0 );
		bottomSprite.setPosition( 23.5f, 0 );
		node.addChild( bottomSprite, -2 );
		node.hitWidth = 108;
		node.hitHeight = node.hitWidth*node.hitWidth;
		
		CCSpriteFrame shadowFrame = assets.itemShadowFrame();
		CCSprite shadow = CCSprite.spriteWithSpriteFrame(shadowFrame);
		shadow.setScaleX( scaleX );
		shadow.setScaleY( scaleY );
		shadow.setAnchorPoint( 0.5f, 0.35f );
		shadow.setPosition( 0, 0 );
		shadow.setOpacity( 50 );
		
		node.overlay = CCNode.node( CCNode.class );
		node.overlay.addChild( shadow );
		node.overlayScaleY = 1;
		
		node.scheduleUpdate();
	}

	void scatterPieces() {
		
		// Frame indices 0 to remaining-1. Each pick is removed, so no index is used twice.
		Vector<Integer> available = new Vector<Integer>();
		for( int i = 0; i < remaining; ++i )
			available.add( i );
		
		// i runs from -1 to remaining-2, which gives one iteration per piece. With 3 pieces, i is
		// -1, 0 and 1, tilting the pieces -30, 0 and +30 degrees and fanning them left and right
		// of the centre.
		for( int i = -1; i < remaining-1; ++i )
		{
			int r = world.random.nextInt( available.size() );
			int id = available.elementAt( r );
			CCSpriteFrame frame = assets.fireworksRocketFrame( id );
			CCSprite part = CCSprite.spriteWithSpriteFrame(frame);
			part.setAnchorPoint( 0.5f, 0.5f );
			
			CGSize size = part.contentSize();
			float angle = part.rotation();
			float x0 = 0.5f*bottomSprite.contentSize().width;
			float y0 = 0.5f*bottomSprite.contentSize().height;
			float ry = 0.25f*size.height;
			float y = y0 + ry + 2.5f;
			float x;
			// Side pieces shift by i*(quarter width + 2.5). The middle one sits slightly right of
			// centre, by 7.5% of its width.
			if( i != 0 )
			{
				float rx = 0.25f*size.width;
				float dx = rx*i + 2.5f*(i);
				
				x = x0+dx;
			}
			else
				x = x0 + 0.15f*0.5f*size.width;
			part.setPosition(x,y);
			part.setRotation(angle+30*i);
			// Pieces are children of bottomSprite, so their positions are in its local space.
			bottomSprite.addChild( part, 1 );
			pieces.add( new Pair<CCSprite, Integer>
				( part, Integer.valueOf( id ) ) );
			available.remove( r );
		}
		
		
	}

	void createFinalBody()
	{
		float scaleY = 1.5f;
		float scaleX = 1.5f;

		
		node.setContentSize( 47, 29 );

		CCSpriteFrame shadowFrame = assets.emptyFrame();
		CCSprite shadow = CCSprite.spriteWithSpriteFrame(shadowFrame);
		shadow.setScaleX( scaleX );
		shadow.setScaleY( scaleY );
		shadow.setAnchorPoint( 0.5f, 0.35f );
		shadow.setPosition( 0, 0 );
		shadow.setOpacity( 50 );
		
		node.overlay = CCNode.node( CCNode.class );
		node.overlay.addChild( shadow );
		
		node.overlayScaleY = 1;
		// State 0 makes the next onUpdate request one more update and then settle at 1.
		state = 0;
		
		node.scheduleUpdate();
	}

	void detachPiece() {
		
		// Extra taps or messages on an empty box do nothing. This also keeps a box loaded as
		// empty, which has no bottomSprite, from reaching the code below.
		if( remaining == 0 )
		{
			return;
		}
		// Pieces are launched in random order, independent of their layout.
		int r = world.random.nextInt(pieces.size());
		CCSprite piece =
			pieces.elementAt(r).first;
		float angle = piece.rotation();
		Projectile projectile = new Projectile(world, assets, angle,
				pieces.elementAt(r).second.intValue());
		CGPoint dst = new CGPoint();
		// Sums the offsets of the node, the box and the piece to get the piece's map position
		// before converting it into scroller coordinates.
		float launcherX = node.position.x + bottomSprite.position.x + 
			piece.position.x - 47;
		
		float launcherY = node.position.y + bottomSprite.position.y +
				piece.position.y;

		world.scroller.toScroll( launcherX, launcherY, dst );
		projectile.launch( dst.x, dst.y, node.baseScale );
		piece.removeFromParentAndCleanup( true );
		// Removing the pair keeps pieces.size() equal to remaining.
		pieces.remove( r );
		--remaining;
		if( remaining == 0 )
		{
			requestUpdate();
		}
	}

	public void addIdleTime( float dt )
	{
		// Negative steps are ignored, so idle time never shrinks here.
		if( dt >= 0 )
			idleTime += dt;
	}

	@Override
	public boolean isDying()
	{
		return true;
	}

	@Override
	public short getTypeId() {
		return 18;
	}

	@Override
	public void onAttach( Movable movable ) {

	}

	@Override
	public void onCleanup() {

	}

	@Override
	public void onEvent( int type, boolean bool, float value, int data ) {
		// Accumulates touches until onUpdate consumes them.
		touched |= bool;
	}

	@Override
	public void onExit2()
	{

	}

	@Override
	public void onEnterScene()
	{

	}


	@Override
	public void onAttached() {
		node.slotIndex = 1;
		node.visible = true;
		
		if( remaining == 0 )
		{
			createFinalBody();
			return;
		}
		
		createBody();
		scatterPieces();
	}

	@Override
	public void onMoved( float dx, float dy ) {
		if( Float.isInfinite( dragX ) )
			return;

		dragX += dx;
		dragY += dy;

		if( dragX*dragX + dragY*dragY > 400 )
			dragX = Float.POSITIVE_INFINITY;
	}

	@Override
	public void onReset() {
		if( Float.isInfinite( dragX ) )
			return;

		bounce();
		HapticLayer.getInstance().playDefault();

		detachPiece();
	
	}

	@Override
	public boolean isTouched( float relX, float relY ) {
		dragX = 0;
		dragY = 0;
		return true;
	}

	@Override
	public void readState( DataInputStream reader ) throws IOException {
		// Only the count is restored; onAttached lays the pieces out again at random.
		remaining = reader.readInt();
	}

	@Override
	public void onMessage( int message, int id, int param )
	{
		idleTime = 0;
		// The launch sound plays only when there is something to launch.
		if( remaining > 0 )
			world.effects.play( 81 );
		
		layoutPieces();
	}

	@Override
	public void onUpdate( float dt )
	{
		if( state == 1 )
			return;
		if( state == 0 )
		{
			requestUpdate();
			state = 1;
			return;
		}
		// Idle time grows by dt on touched frames and otherwise drains at a quarter of that rate,
		// clamped at zero. For example, 1 s of idle time takes 4 untouched seconds to clear.
		if( touched )
		{
			touched = false;
			
			addIdleTime( dt );
		}
		else if( idleTime > 0 )
		{
			idleTime -= 0.25f*dt;
			if( idleTime < 0 )
				idleTime = 0;
		}
	}


	@Override
	public void writeState( DataOutputStream writer ) throws IOException {
		writer.writeInt(remaining);
	}



}
