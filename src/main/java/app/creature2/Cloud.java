/*
 * Runs a cloud node through a timed integer state machine. The cloud scales in and rises until it
 * reaches the game's top limit, then pulls a nearby critter toward itself, merges with it, and
 * after a birth animation spawns a creature of that critter's level before removing itself.
 * place() is the entry point: it builds the body sprite, schedules update(), and registers the
 * node in the game's spatial grid through updateRenderPosition(). Touch callbacks only step a
 * small drag-state counter and store an offset, which update() applies through applyDrag() while
 * the cloud is in STATE_FLY or STATE_FALL_2. The nested RingEffect draws an expanding, fading
 * triangle fan started at the merge, and save()/load() persist position, scale and whether the
 * cloud is still showing.
 */
package app.creature2;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCAnimationCache;
import com.hg.android.cocos2d.CCMacros;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCProtocols;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTypes.ccColor3B;

import app.audio.Effect;
import app.audio.EventListener;
import app.audio.SoundManager;
import effects.SpriteFrameLibrary;
import app.game.Movable;
import app.game.Pasture;
import app.game.SpatialGrid;
import app.model.Critter;
import app.model.GameObject;
import app.sprite.FrameSlot;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class Cloud extends CCNode implements GameObject, Movable, EventListener, app.model.Movable {

	/**
	 * Shared game scene; it supplies the random source, spatial grid, scroller and sign manager,
	 * and is the parent this node and the shadow are added to.
	 */
	private final Pasture game;
	/**
	 * Logical coordinates used for grid queries, clamping, target pulling and saving;
	 * worldPosition holds the screen point the scroller derives from them, and the node itself is
	 * placed there.
	 */
	private CGPoint position = new CGPoint();
	private CGPoint worldPosition = new CGPoint();
	
	/**
	 * Depth scale from place() or updateDepth(); the body's scale animations are multiples of it.
	 */
	private float scale = 1.0f;
	
	/**
	 * A pulled target closer than this triggers merge().
	 */
	private static final float EGG_RADIUS = 20;

	/**
	 * Created in merge() and moved along with the cloud by updateRenderPosition().
	 */
	private RingEffect shadow = null;
	
	/**
	 * Holds one of the STATE_* values declared further down; update() switches on it.
	 */
	private int state = 0;

	/**
	 * Vertical offset of the body inside this node, starting at 35; it grows in STATE_FLY up to
	 * the game's top limit and also offsets the hit test and the shadow.
	 */
	private float height = 0;
	private float velocityY = 0;
	
	/**
	 * Holds seconds, not a distance: in STATE_FALL_2 without a target it counts time so the target
	 * search repeats every 0.1 s.
	 */
	private float mergeMoveDistance;
	
	/**
	 * Seconds spent in the current state; most transitions reset it to 0.
	 */
	private float timer = 0;
	
	private CCSprite body;
	/**
	 * Looping cloud frames taken from the library under id 7 and cycled by animateFrames().
	 */
	private CCSpriteFrame[] frames;
	private int frame = 0;
	private float frameTimer = 0;
	/**
	 * Slot handed back by the grid; it must be passed in on each re-place and to detach in
	 * cleanup().
	 */
	private SpatialGrid.Slot gridCell = SpatialGrid.EMPTY_SLOT;
	
	/**
	 * Critter being pulled in STATE_FALL_2; merge() and findTarget(true) clear it.
	 */
	private Critter target;
	
	/**
	 * Copied from the target inside merge(); it selects the merge and birth animations and is
	 * passed to spawnCreature.
	 */
	private int level;
	
	/**
	 * Nine sprites created once in startFalling() as children of the body and reused; a sprite
	 * with no action tagged 42 counts as idle.
	 */
	private CCSprite[] sparkles;
	
	/**
	 * Sound currently playing for this cloud, released by updateEffect() once finished.
	 */
	private Effect effect;
	
	/**
	 * Only stores the game and the frame list; no sprite exists until place() calls
	 * startFalling(), so update(), getSize() and distanceTo() need place() to run first.
	 */
	public Cloud(Pasture game, SpriteFrameLibrary library) {
		
		super();
		
		this.game = game;
		
		frames = library.getFrames( 7 );
	}
	
	/**
	 * Advances the loop by at most one frame per call whenever more than 0.1 s has built up.
	 */
	private void animateFrames( final float dt ) {
		
		frameTimer += dt;
		if( frameTimer > 0.1f ) {
			
			// Subtracting rather than zeroing keeps the leftover time, so a 0.13 s tick leaves
			// 0.03 s toward the next frame.
			frameTimer -= 0.1f;
			frame = ( frame+1 ) % frames.length;
			body.setDisplayFrame( frames[frame] );
		}
	}
	
	/**
	 * Restarts the first idle sparkle among the first count sprites at a random spot on the body;
	 * at most one sparkle starts per call.
	 */
	private void spawnSparkles( final int count ) {
		for( int i=0; i<count; ++i ) {
			if( sparkles[i].getActionByTag( 42 ) == null ) {
				
				// Set to different sparkles
				CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache()
						.spriteFrameByName( "fx03_01.png" );
				sparkles[i].setDisplayFrame(frame);
				
				// Sparkles are children of the body, so their scales are divided by the body's
				// scale: with a body scale of 0.5 the peak local scale is 2.5, which shows as
				// 1.25.
				final float bodyScale = body.scale();
				
				final CGSize size = body.contentSize();
				final float sx = size.width * game.random.nextFloat();
				final float sy = size.height * game.random.nextFloat();
				sparkles[i].setPosition( sx, sy );
				sparkles[i].setScale( 0.01f/bodyScale );
				
				// Each half of the grow-and-shrink pulse lasts between 0.1 and 0.3 s.
				final float time = 0.1f + game.random.nextFloat() * 0.2f;
				CCActionInterval.CCScaleTo scale1 = CCActionInterval.CCScaleTo.actionWithDuration( CCActionInterval.CCScaleTo.class, time, 1.25f/bodyScale );
				CCActionInterval.CCScaleTo scale2 = CCActionInterval.CCScaleTo.actionWithDuration( CCActionInterval.CCScaleTo.class, time, 0.01f/bodyScale );
				
				CCAction action = CCActionInterval.CCSequence.actions( scale1, scale2 );
				action.setTag( 42 );
				sparkles[i].runAction( action );
				break;
			}
		}
	}
	
	/**
	 * Switches to STATE_BIRTH_1 and starts the eye and body birth animations; update() spawns the
	 * creature 0.8 s later.
	 */
	private void startBirth() {
		
		state = 3;
		timer = 0;
		
		CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache()
				.spriteFrameByName( "cloud_birth_e01.png" );
		
		// The eye sprite is created on first use and reinitialised with the first frame on later
		// births.
		if( eyes == null ) {
			
			eyes = CCSprite.spriteWithSpriteFrame( frame );
			body.addChild( eyes );
		}
		else {
			
			eyes.initWithSpriteFrame( frame );
			eyes.setVisible(true);
		}
		
		eyes.setPosition( body.contentSize().width/2, body.contentSize().height/2 );
		
		CCAnimation eyesAnimation = CCAnimationCache.sharedAnimationCache().animationByName( "cloud_birth_eyes" );
		// The animation is built once and kept in the shared cache under its name; later births
		// reuse it.
		if( eyesAnimation == null ) {
			
			String frameNames[] = new String[ 8 ];
			
			frameNames[0] = "cloud_birth_e01.png";
			frameNames[1] = "cloud_birth_e02.png";
			frameNames[2] = "cloud_birth_e03.png";
			frameNames[3] = "cloud_birth_e04.png";
			frameNames[4] = "cloud_birth_e05.png";
			frameNames[5] = "cloud_birth_e06.png";
			frameNames[6] = "cloud_birth_e07.png";
			// Ending on the empty frame leaves the eyes blank after the animation.
			frameNames[7] = "empty.png";
			
			final ArrayList<CCSpriteFrame> frames = new ArrayList<>( frameNames.length );
			for( String frameName : frameNames ) {
				
				frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName( frameName );
				frames.add( frame );
			}
			eyesAnimation = CCAnimation.animationWithFrames( CCAnimation.class, frames, 0.1f );
			CCAnimationCache.sharedAnimationCache().addAnimation( eyesAnimation, "cloud_birth_eyes" );
		}
		
		// The actions are built as CCScaleBy, so 0.2 times 5 gives 1.0, then a 1.2 bump and its
		// reverse return to 1.0 before the eye frames play.
		eyes.setScale( 0.2f );
		
		CCActionInterval.CCSequence action = CCActionInterval.CCSequence.actions( 
				CCActionInterval.CCScaleTo.actionWithDuration( CCActionInterval.CCScaleBy.class, 0.1f, 5.0f ),
				CCActionInterval.CCScaleTo.actionWithDuration( CCActionInterval.CCScaleBy.class, 0.05f, 1.2f ),
				CCActionInterval.CCScaleTo.actionWithDuration( CCActionInterval.CCScaleBy.class, 0.05f, 1.2f ).reverse(),
				CCActionInterval.CCAnimate.actionWithAnimation( CCActionInterval.CCAnimate.class, eyesAnimation )
			);
		eyes.runAction( action );
		
		// Body part
		final String ANIM_NAME = level >= 16 ? "black_cloud_birth_start" : "cloud_birth_start";
		
		CCAnimation animation = CCAnimationCache.sharedAnimationCache().animationByName( ANIM_NAME );
		if( animation == null ) {

			final String[] frameNames;
			if( level >= 16 ) {
				
				frameNames = new String[8];
				
				frameNames[0] = "black_cloud_birth1_01.png";
				frameNames[1] = "black_cloud_birth1_02.png";
				frameNames[2] = "black_cloud_birth1_03.png";
				frameNames[3] = "black_cloud_birth1_04.png";
				frameNames[4] = "black_cloud_birth1_05.png";
				frameNames[5] = "black_cloud_birth1_06.png";
				frameNames[6] = "black_cloud_birth1_07.png";
				frameNames[7] = "empty.png";
			}
			else {
				
				frameNames = new String[8];
				
				frameNames[0] = "cloud_birth1_01.png";
				frameNames[1] = "cloud_birth1_02.png";
				frameNames[2] = "cloud_birth1_03.png";
				frameNames[3] = "cloud_birth1_04.png";
				frameNames[4] = "cloud_birth1_05.png";
				frameNames[5] = "cloud_birth1_06.png";
				frameNames[6] = "cloud_birth1_07.png";
				frameNames[7] = "empty.png";
			}
			
			final ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>( frameNames.length );
			for( String frameName : frameNames ) {
				
				frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName( frameName );
				frames.add( frame );
			}
			animation = CCAnimation.animationWithFrames( CCAnimation.class, frames, 0.1f );
			CCAnimationCache.sharedAnimationCache().addAnimation( animation, ANIM_NAME );
		}

		// The body bumps for 0.1 s, waits 0.7 s, then plays eight 0.1 s frames, about 1.6 s in all
		// and ending on the empty frame.
		float delay = 0.7f;
		
		action = CCActionInterval.CCSequence.actions( 
				CCActionInterval.CCScaleTo.actionWithDuration( CCActionInterval.CCScaleBy.class, 0.05f, 1.2f ),
				CCActionInterval.CCScaleTo.actionWithDuration( CCActionInterval.CCScaleBy.class, 0.05f, 1.2f ).reverse(),
				CCActionInterval.actionWithDuration( CCActionInterval.CCDelayTime.class,  delay ),
				CCActionInterval.CCAnimate.actionWithAnimation( CCActionInterval.CCAnimate.class, animation )
				);
		
		body.runAction( action);
	}
	
	/**
	 * Draws lower y in front and scales the body by y: at y = 0 the scale is 1.1, at half the
	 * world height 0.975, and at the full height 0.85.
	 */
	private void updateDepth() {
		
		final float worldY = position.y;
		
		// Same z rule as place(), so the cloud keeps its draw order among other nodes ordered by
		// y.
		game.reorderChild( this, -Math.round( worldY ) );
		
		scale = 1.1f;
		
		scale = scale - 0.25f * worldY/game.getWorldHeight();
		
		body.setScale( scale );
	}
	
	/**
	 * Switches to STATE_MERGE, starts the ring effect, swaps the body to a resting frame for the
	 * target's level, removes the target, and plays the wobble and a short sound.
	 */
	private void merge() {
		
		state = 8;
		timer = 0;
		
		// Also called when the birth spawns the creature; slots moved to state 7 here take the
		// default branch on that second call unless something else changes them.
		applyItemEffect();
		
		shadow = new RingEffect();
		shadow.init();
		shadow.setPosition( worldPosition.x + EGG_RADIUS*0, worldPosition.y + height + 25*scale );
		shadow.setAnchorPoint( 0.5f, 0.5f );
		shadow.setScale( scale );
		
		// Added to the game rather than to the cloud, so the ring is not scaled or reordered with
		// the cloud.
		game.addChild( shadow, game.getLevel()-10-2 );
		
		// Before clear
		level = target.getLevel();
		
		CCSpriteFrame frame;
		if( level >= 16 ) {
			
			frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName( "cloud_s16_normal.png" );
		}
		else {
		
			frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName( "cloud_s04_1_normal.png" );
		}
		
		body.setDisplayFrame( frame );
		body.setScale( scale );
		// A bottom anchor lifted by 30 units per unit of scale keeps the resting frame on the same
		// baseline.
		body.setAnchorPoint( 0.5f, 0.0f );
		body.setPosition( contentSize().width/2, height-scale*30 );
		
		game.removeNode( target );
		target = null;
		
		EventListener eventListener = this;
		
		frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName( "empty.png" );
		
		// No merge animation for levels 4 to 7
		if( !( level>=4 && level<8 ) ) {
			
			CCSprite sprite = CCSprite.spriteWithSpriteFrame( frame );
			
			final String anims[];
			final String animName;
			// Levels 4 to 7 are excluded above, so this branch serves levels below 4.
			if( level < 8 ) {
				
				anims = new String[7];
				
				anims[0] = "cloud_merge1_02.png";
				anims[1] = "cloud_merge1_03.png";
				anims[2] = "cloud_merge1_04.png";
				anims[3] = "cloud_merge1_05.png";
				anims[4] = "cloud_merge1_06.png";
				anims[5] = "cloud_merge1_07.png";
				anims[6] = "cloud_merge1_08.png";
				
				animName = "cloud_birth_merge1";
			}
			else if( level < 16 ) {
			
				anims = new String[7];
				
				anims[0] = "cloud_merge2_02.png";
				anims[1] = "cloud_merge2_03.png";
				anims[2] = "cloud_merge2_04.png";
				anims[3] = "cloud_merge2_05.png";
				anims[4] = "cloud_merge2_06.png";
				anims[5] = "cloud_merge2_07.png";
				anims[6] = "cloud_merge2_08.png";
				
				animName = "cloud_birth_merge2";
			}
			else {
				
				anims = new String[7];
				
				anims[0] = "cloud_merge3_02.png";
				anims[1] = "cloud_merge3_03.png";
				anims[2] = "cloud_merge3_04.png";
				anims[3] = "cloud_merge3_05.png";
				anims[4] = "cloud_merge3_06.png";
				anims[5] = "cloud_merge3_07.png";
				anims[6] = "cloud_merge3_08.png";
				
				animName = "cloud_birth_merge3";
			}
			
			CCAnimationCache animationCache = CCAnimationCache.sharedAnimationCache();
			CCAnimation idleAnimation = animationCache.animationByName( animName );
			if( idleAnimation==null ) {
				
				ArrayList<CCSpriteFrame> frames = new ArrayList<>( anims.length );
				for( String value : anims ) {
					
					frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName( value );
					frames.add( frame );
				}
				
				idleAnimation = CCAnimation.animationWithFrames( CCAnimation.class, frames, 0.1f );
				CCAnimationCache.sharedAnimationCache().addAnimation( idleAnimation, animName );
			}
			
			body.addChild( sprite );
			sprite.runAction( CCActionInterval.CCAnimate.actionWithAnimation( CCActionInterval.CCAnimate.class, idleAnimation ) );
			
			// Centres the overlay on the body; the sprite starts on the empty frame until its
			// animation shows.
			sprite.setPosition( body.contentSize().width/2, body.contentSize().height/2 );
		}

		CCActionInterval.CCScaleBy scale1 = CCActionInterval.CCScaleTo.actionWithDuration( CCActionInterval.CCScaleBy.class, 0.25f, 1.05f, 0.95f );
		CCActionInterval.CCScaleBy scale2 = CCActionInterval.CCScaleTo.actionWithDuration( CCActionInterval.CCScaleBy.class, 0.35f, 1.05f, 0.95f );
		CCActionInterval.CCScaleBy scale3 = CCActionInterval.CCScaleTo.actionWithDuration( CCActionInterval.CCScaleBy.class, 0.50f, 1.05f, 0.95f );
		
		// Each scale step and its reverse cancel, so the body wobbles and returns to its size: 4 ×
		// 0.25 + 4 × 0.35 + 2 × 0.5 gives 3.4 s.
		CCAction action = CCActionInterval.CCSequence.actions( 
				scale1, scale1.reverse(),
				scale1, scale1.reverse(),
				scale2, scale2.reverse(),
				scale2, scale2.reverse(),
				scale3, scale3.reverse()
				);
		action.setTag( 0 );
		body.runAction( action );
		
		final SoundManager soundManager = SoundManager.getInstance();
		// Passing this as listener and a distance limit of 80 ties the sound to the cloud's
		// position.
		final int distanceLimit = soundManager.getDistanceLimit( this, 80 );
		effect = soundManager.playRandomSound( SoundManager.babyBaaShortSoundIds, false, eventListener, 1f, 0, distanceLimit );
	}
	
	/**
	 * Draws a translucent yellow triangle fan with additive blending around its origin; each
	 * update turns it, pushes its outer points outward and fades it, and it removes itself from
	 * its parent once alpha reaches 0.
	 */
	public static class RingEffect extends CCNode implements CCProtocols.CCRGBAProtocol {
		
		/**
		 * Unit directions: a centre point followed by strips of four points each.
		 */
		protected float[] victorCoords;
		/**
		 * Current outer radius before clamping in update(); it starts at 1.5 times baseRadius.
		 */
		protected float spread = 0.0f;
		protected float baseRadius;
		
		protected float alpha = 0.3f;
		/**
		 * Direct buffer read by draw(); update() rewrites the outer points in place.
		 */
		protected FloatBuffer vertexBuffer;
		
		private static final int STRIP_COUNT = 11;
		/**
		 * Counts floats rather than points: four points of two floats per strip, also used as the
		 * stride in offset arithmetic.
		 */
		private static final int STRIP_POINT_COUNT = 8;
		private static final float STEP = 0.5711987f;
		
		/**
		 * Fills both arrays: per strip, two unit directions that update() scales to the outer
		 * radius, then two points fixed at baseRadius.
		 */
		protected RingEffect() {super();
			
			baseRadius = CCMacros.CC_CONTENT_SCALE_FACTOR() * 35;
			// * 1.5f is magic number
			spread = baseRadius * 1.5f;
			
			// Start direction for the first strip; each strip's end direction becomes the next
			// strip's start, so neighbouring strips meet.
			float c0 = (float)Math.cos( 0 );
			float s0 = (float)Math.sin( 0 );
			
			// 2 + 11 × 8 = 90 floats, that is 45 points: the centre plus four per strip.
			final float[] vertexCoords = new float[2 + STRIP_COUNT*STRIP_POINT_COUNT];
			victorCoords = new float[2 + STRIP_COUNT*STRIP_POINT_COUNT];
			
			// Centre point
			vertexCoords[0] = 0;
			victorCoords[0] = 0;
			vertexCoords[1] = 0;
			victorCoords[1] = 0;
			
			for( int index=0; index<STRIP_COUNT; ++index ) {
				
				final float currAngle = index * STEP;
				// A third of a step further
				final double middleAngle = 0.19039957f + currAngle;
				final float c1 = (float)Math.cos( middleAngle );
				final float s1 = (float)Math.sin( middleAngle );
				final double nextAngle = currAngle + STEP;
				final float c01 = (float)Math.cos( nextAngle );
				final float s01 = (float)Math.sin( nextAngle );
				
				setVertex( vertexCoords, index, 0, c0, s0 );
				setVertex( vertexCoords, index, 1, c1, s1 );
				
				float x0 = c1 * baseRadius;
				float y0 = s1 * baseRadius;
				setVertex( vertexCoords, index, 2, x0, y0 );
				
				float x1 = c01 * baseRadius;
				float y1 = s01 * baseRadius;
				setVertex( vertexCoords, index, 3, x1, y1 );
				
				c0 = c01;
				s0 = s01;
			}
			
			// Until the first update() the first two points of each strip stay at unit length.
			vertexBuffer = createBuffer( vertexCoords );
		}
		
		/**
		 * GL reads vertex data from a direct buffer in native byte order; four bytes per float,
		 * and the position reset makes reading start at the first vertex.
		 */
		protected FloatBuffer createBuffer( final float[] buffer ) {
			
			ByteBuffer byteBuffer = ByteBuffer.allocateDirect( buffer.length * 4 );
			byteBuffer.order( ByteOrder.nativeOrder() );
			FloatBuffer floatBuffer = byteBuffer.asFloatBuffer();
			floatBuffer.put( buffer );
			floatBuffer.position(0);
			return floatBuffer;
		}
		
		/**
		 * Writes a point to both arrays; for index 2, element 3 the offset is 2 + 16 + 6 = 24.
		 */
		protected void setVertex( final float[] vertexCoords, final int index, final int element, final float x, final float y ) {
			
			final int offset = 2 + (STRIP_POINT_COUNT*index) + (2*element);
			vertexCoords[ offset + 0 ] = x;
			victorCoords[ offset + 0 ] = x;
			vertexCoords[ offset + 1 ] = y;
			victorCoords[ offset + 1 ] = y;
		}
		
		@Override
		public ccColor3B color() {
			// The ring has no colour property; draw() sets its colour directly.
			return null;
		}
		@Override
		public void setOpacity(int opacity) {

			// Maps 0–255 onto alpha, so 128 gives about 0.502; opacity() rounds it back to 128.
			this.alpha = ( (float)opacity / 255 );
		}
		@Override
		public int opacity() {
			return Math.round( this.alpha * 255 );
		}
		@Override
		public void setColor(int r, int g, int b) {
			// Ignore
		}
		@Override
		public void setColor(ccColor3B color) {
			// Ignore
		}
		@Override
		public void setOpacityModifyRGB(boolean value) {
			// Ignore
		}
		
		@Override
		public void draw() {
			
			// The fan is drawn from positions only, so texture and colour arrays and texturing are
			// switched off first.
			GLES10.glDisableClientState( GL10.GL_TEXTURE_COORD_ARRAY );
			GLES10.glDisableClientState( GL10.GL_COLOR_ARRAY );
			
			GLES10.glDisable( GL10.GL_TEXTURE_2D );
			
			// Additive blending
			GLES10.glBlendFunc( GL10.GL_SRC_ALPHA, GL10.GL_ONE );
			GLES10.glColor4f( 1.0f, 1.0f, 0.0f, this.alpha );
			
			GLES10.glVertexPointer( 2, GL10.GL_FLOAT, 0, vertexBuffer );
			// Draws victorCoords.length/2, that is 45 vertices, fanning from the centre point.
			GLES10.glDrawArrays( GL10.GL_TRIANGLE_FAN, 0, victorCoords.length/2 );
			
			// Restore default state
			GLES10.glColor4f( 1.0f, 1.0f, 1.0f, 1.0f );
			// Restores the blend, colour and client states that textured sprites drawn after this
			// node rely on.
			GLES10.glBlendFunc( GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA );
			
			GLES10.glEnableClientState( GL10.GL_COLOR_ARRAY );
			GLES10.glEnableClientState( GL10.GL_TEXTURE_COORD_ARRAY );
			
			GLES10.glEnable( GL10.GL_TEXTURE_2D );
		}
		
		@Override
		public void update(final float dt) {
			// Turns the ring by −30 units of rotation per second at any frame rate.
			float rotation = -0.5f * 60 * dt;
			this.setRotation( rotation() + rotation );
			
			spread += CCMacros.CC_CONTENT_SCALE_FACTOR() * 450 * dt;
			
			// From 0.3 at 0.07 per second the ring fades out after about 4.29 s, then unschedules
			// and removes itself.
			alpha += dt * -0.07f;
			if( alpha < 0 ) {
				alpha = 0;
				this.unscheduleUpdate();
				this.removeFromParentAndCleanup( true );
			}
			
			// At scale factor 1, r starts at 52.5 and grows by 450 per second; the 2000 cap would
			// only be hit after about 4.33 s, past the fade-out.
			float r = Math.max( baseRadius, Math.min( spread, 2000 ) );
			
			// Only the first two points of each strip grow
			for( int i=0; i < STRIP_COUNT; ++i ) {
				// The two unit directions of strip i start at this offset; the two baseRadius
				// points after them stay fixed.
				final int offset = 2 + (STRIP_POINT_COUNT*i) + (2*0);
				vertexBuffer.put( offset+0, victorCoords[offset+0] * r );
				vertexBuffer.put( offset+1, victorCoords[offset+1] * r );
				vertexBuffer.put( offset+2+0, victorCoords[offset+2+0] * r );
				vertexBuffer.put( offset+2+1, victorCoords[offset+2+1] * r );
			}
			vertexBuffer.position(0);
		}
		
		@Override
		public void onEnter() {
			super.onEnter();
			
			// Updates run only while the node is in a running scene.
			this.scheduleUpdate();
		}
		@Override
		public void onExit() {
			super.onExit();
			
			this.unscheduleUpdate();
		}
	}
	
	/**
	 * Picks the nearest free critter within the grid query, or a dragged critter closer than 20
	 * units, as the target and calls release2() on it.
	 */
	private void findTarget( final boolean startFall ) {
		
		// With startFall the cloud enters STATE_FALL_2 and drops any earlier target before
		// searching.
		if( startFall ) {
			state = 2;
			
			timer = 0;
			target = null;
			mergeMoveDistance = 0;
		}
		
		final SpatialGrid grid = game.grid;
		final float minRadius = 75;
		final float biasX = 1;
		final int biasY = 0;
		// The query is centred on the cloud's logical position with a radius of 75.
		final ArrayList<Movable> result = grid.query( position.x, position.y, minRadius, biasX, biasY );
		
		float currentDistance2 = Float.MAX_VALUE;
		Critter winner = null;
		
		for (Movable movable : result) {
			
			if (!(movable instanceof Critter))
				continue;
			
			final Critter critter = (Critter) movable;
			
			// Only has to consider resting or dragging
			if( critter.isFree() ) {
				
				final CGPoint point = movable.getPosition();
				final float dx = point.x - position.x;
				final float dy = point.y - position.y;
				final float distance2 = dx*dx + dy*dy;
				
				// Nearest target?
				if( distance2 < currentDistance2 ) {
					
					winner = (Critter) movable;
					currentDistance2 = distance2;
				}
			}
			else if( critter.isDragged() ) {
				
				final CGPoint point = movable.getPosition();
				final float dx = point.x - position.x;
				final float dy = point.y - position.y;
				final float distance2 = dx*dx + dy*dy;
				
				// 400 is 20 squared: a dragged critter must be within 20 units and nearer than any
				// candidate so far.
				if( distance2 < 400 && distance2 < currentDistance2 ) {
					
					winner = (Critter) movable;
					currentDistance2 = distance2;
				}
			}
		}
		if( winner != null ) {
			
			target = winner;
			target.release2();
		}
	}
	
	/**
	 * Applies the offset stored by moveBy() and steps the drag counter.
	 */
	private void applyDrag() {
		
		// State 1 means contains() accepted a touch but no move arrived before this update, so the
		// touch is dropped.
		if( dragState == STATE_DRAGGED ) {
			
			dragState = STATE_NORMAL;
		}
		
		if( dragState == STATE_NORMAL ) {
			
			return;
		}
		
		if( state != STATE_FLY && state != STATE_FALL_2 ) {
			
			return;
		}
		
		if( pendingDx != 0 || pendingDy != 0 ) {
			
			final float destinationX = position.x + pendingDx;
			final float destinationY = position.y + pendingDy;
			
			final int oldY = Math.round( position.y );
			
			// Clamps into the world: from (100, 50), a pending offset of (10, −60) ends at (110,
			// 0).
			position.x = Math.max( 0, Math.min( destinationX, game.getWorldWidth() ) );
			position.y = Math.max( 0, Math.min( destinationY, game.getWorldHeight() ) );
			
			updateRenderPosition();
			
			final int newY = Math.round( position.y );
			
			// Depth and scale change only when the rounded y changes, which skips the reorder for
			// sub-unit moves.
			if( oldY != newY ) {
				
				updateDepth();
			}
		}
		
		// State 3 comes from reset() after a move; the last offset has now been applied, so
		// dragging ends.
		if( dragState == STATE_DRAGGED_3 ) {
			
			dragState = STATE_NORMAL;
		}
		
		// Offsets are cleared after every applied update, so each moveBy() applies at most once.
		pendingDy = 0;
		pendingDx = 0;
	}
	
	/**
	 * Added to velocityY each second in STATE_FLY, so height grows faster over time.
	 */
	private final static float GRAVITY_PER_SECOND = 9;
	
	/**
	 * Enters STATE_FLY, builds or reinitialises the body and sparkles, and scales the body in from
	 * 0.01 to 1.25 times scale over 0.8 s, then back to scale over 0.2 s.
	 */
	private void startFalling() {
		
		state = STATE_FLY;
		timer = 0;
		
		CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache()
				.spriteFrameByName( "fx03_01.png" );
		
		if( body == null ) {
			
			body = CCSprite.spriteWithSpriteFrame( frame );
			addChild( body );
			
			// The node takes the body's size, so contentSize().width/2 centres the body
			// horizontally.
			setContentSize( body.contentSize() );
		}
		else {
			
			body.initWithSpriteFrame( frame );
			if( eyes != null ) {
				
				eyes.setVisible(true);
			}
		}
		
		body.setAnchorPoint( 0.5f, 0.5f );
		body.setScale( scale * 1.0f );
		body.setOpacity( 255 );
		
		velocityY = 0;
		height = 35;
		
		body.setPosition( contentSize().width/2, height );
		
		if( sparkles == null ) {
			
			frame = CCSpriteFrameCache.sharedSpriteFrameCache()
					.spriteFrameByName( "empty.png" );
			
			final int MAX = 9;
			sparkles = new CCSprite[MAX];
			for( int i=0; i<MAX; ++i ) {
				
				sparkles[i] = CCSprite.spriteWithSpriteFrame( frame );
				body.addChild( sparkles[i] );
			}
		}

		CCActionInterval.CCScaleTo scale1 = CCActionInterval.CCScaleTo.actionWithDuration( CCActionInterval.CCScaleTo.class, 0.8f, scale * 1.25f );
		CCActionInterval.CCScaleTo scale2 = CCActionInterval.CCScaleTo.actionWithDuration( CCActionInterval.CCScaleTo.class, 0.2f, scale * 1.0f );
		
		CCActionInterval.CCSequence action = CCActionInterval.CCSequence.actions( scale1, scale2 );
		
		body.setScale( 0.01f );
		body.runAction( action );
	}
	
	/**
	 * Fixed identifiers; getX and getY below also return constants, and the cloud's location is
	 * read through getPosition().
	 */
	@Override
	public int getType() {
		
		return 7;
	}
	
	@Override
	public int getKind() {
		
		return 1;
	}
	
	@Override
	public float getX() {
		
		return 0;
	}
	
	@Override
	public float getY() {
		
		return 400;
	}
	
	/**
	 * Reacts to the state of sign slot 11: states 0 and 1 launch its effect and set 7, state 2
	 * just sets 7, state 3 reports a touch at the cloud's position raised by height plus 20, and
	 * others are ignored.
	 */
	private void applyItemEffect() {
		
		final FrameSlot slot = game.signManager.getSign( 11 );
		
		switch( slot.getState() ) {
		
		case 0:
		case 1: {
			
			game.signManager.launchSignEffect( slot );
			
			slot.setState( (byte)7 );
			break;
		}
		case 2: {
			
			slot.setState( (byte)7 );
			break;
		}
		case 3: {
			
			game.signManager.onSignTouched( 11, position.x, position.y, height+20 );
			break;
		}
		default: {
			break;
		}
		}
	}
	
	/**
	 * Drag counter values: 0 idle, 1 touched, 2 moving, 3 released with the last offset still to
	 * apply.
	 */
	private static final int STATE_DRAGGED_2;
	private static final int STATE_DRAGGED;
	private static final int STATE_NORMAL = 0;
	private static final int STATE_DRAGGED_3 = 3;
	static {
		
		STATE_DRAGGED_2 = 2;
		STATE_DRAGGED = 1;
	}
	
	private int dragState = STATE_NORMAL;
	
	/**
	 * Once the effect reports state 3 it is stopped, returned to the sound manager and forgotten.
	 */
	private void updateEffect( final float dt ) {
		
		if( effect != null ) {
			
			if( effect.getState() == 3 ) {
				
				effect.stop();
				SoundManager.getInstance().recycleSound( effect );
				effect = null;
			}
		}
	}
	
	/**
	 * Sets position and scale, adds the node with y-based z order, starts the rise, schedules
	 * update() and registers the cloud in the grid.
	 */
	public void place( final float x, final float y, final float scale ) {
		
		position.set( x, y );
		this.scale = scale;
		
		init();
		
		game.addChild( this, -Math.round(y) );
		
		this.startFalling();
		this.scheduleUpdate();
		
		updateRenderPosition();
	}
	
	private static final int STATE_MERGED = 6;
	
	//
	// Interface methods
	
	@Override
	public void setTarget(Movable movable) {
		// Ignore
	}
	
	/**
	 * Returns the live object, so callers that change it move the cloud without a grid update.
	 */
	@Override
	public CGPoint getPosition() {
		
		return position;
	}
	
	@Override
	public CGPoint getRenderPosition() {
		
		return worldPosition;
	}
	
	/**
	 * Unscaled body size; needs the body created by place().
	 */
	@Override
	public CGSize getSize() {
		
		return body.contentSize();
	}
	
	private static final float CLOUD_SPEED = 20;
	
	@Override
	public float getSpeed() {
		
		return CLOUD_SPEED;
	}
	
	/**
	 * Hit test that counts vertical distance twice, measured from the body raised by height: with
	 * width 100 the limit is 2500, and dx 30, dy 20 gives 900 + 800 = 1700, which is returned.
	 */
	@Override
	public float distanceTo( float worldX, float worldY ) {
		
		CGPoint p = worldPosition;
		CGSize size = body.contentSize();
		
		final float dx = worldX - p.x;
		final float dy = worldY - p.y - height; 
		final float distance2 = dx*dx + 2*dy*dy;
		
		if( distance2 < size.width*size.width/4 ) {
			
			return distance2;
		}
		return Float.POSITIVE_INFINITY;
	}
	
	// Drag offset, applied on the next update
	private float pendingDx;
	/**
	 * moveBy() overwrites these values, so only the last move before an update counts.
	 */
	private float pendingDy;
	
	/**
	 * The first move turns a touch (1) into a drag (2); moves are stored only while a touch or
	 * drag is active.
	 */
	@Override
	public void moveBy(float dx, float dy) {
		
		if( dragState == STATE_DRAGGED ) {
			
			dragState = STATE_DRAGGED_2;
		}
		
		if( dragState != STATE_NORMAL ) {
			
			pendingDx = dx;
			pendingDy = dy;
		}
	}
	
	/**
	 * Marks a drag as released so applyDrag() applies its last offset and then returns to 0.
	 */
	@Override
	public void reset() {
		
		if( dragState == STATE_DRAGGED_2 ) {
			
			dragState = STATE_DRAGGED_3;
		}
	}
	
	@Override
	public void stop() {
		
		dragState = STATE_NORMAL;
	}
	
	/**
	 * True only while a drag is moving or released but not yet applied (2 or 3).
	 */
	@Override
	public boolean isActive() {
		
		return dragState!=0 && dragState!=1;
	}
	
	private static final int STATE_MERGE = 8;
	private static final int STATE_FALL_2 = 2;
	private static final int STATE_BIRTH_1 = 3;
	private static final int STATE_FLY_2 = 7;
	private static final int STATE_MERGE_2 = 4;
	
	private static final int STATE_COOLDOWN = 5;
	private static final int STATE_FLY = 1;
	
	/**
	 * Accepts a touch only while rising or pulling: 0 becomes 1, 1 becomes 2, and an ongoing drag
	 * rejects further touches.
	 */
	@Override
	public boolean contains( float x, float y ) {
		
		if( state == STATE_FLY || state == STATE_FALL_2 ) {
			
			if( dragState == 0 ) {
				
				dragState = 1;
			}
			else if( dragState == 1 ) {
				
				dragState = 2;
			}
			else {
				
				return false;
			}
			return true;
		}
		else {
			
			// Not interested
			return false;
		}
	}

	@Override
	public void onFinished( Effect effect ) {
	}
	
	/**
	 * Reports false whatever the state.
	 */
	@Override
	public boolean isAlive() {
		
		return false;
	}
	
	/**
	 * Besides the base cleanup, removes the cloud from the game's list, stops updates and leaves
	 * the grid slot it holds.
	 */
	@Override
	public void cleanup() {
		super.cleanup();
		
		game.removeCloud( this );
		
		this.unscheduleUpdate();
		game.grid.detach( this, gridCell, 1 );
	}
	
	/**
	 * Releases a finished sound, advances the timer, then runs the branch for the current state;
	 * some branches change state for the next tick.
	 */
	@Override
	public void update( final float dt ) {
		
		updateEffect( dt );
		
		timer += dt;
		
		switch( state ) {
		
		// The body starts rising only 0.4 s into its 1 s scale-in, then climbs until it is clamped
		// to the top limit.
		case STATE_FLY: {
			
			if( timer < 0.4f ) {
				
				break;
			}
			
			animateFrames( dt );
			
			velocityY += GRAVITY_PER_SECOND * dt;
			height += velocityY*dt;
			
			if( height >= game.getTopLimit() ) {
				
				height = game.getTopLimit();
				
				// Switching to STATE_FALL_2 also resets the timer that the next branch uses for
				// its pulse.
				findTarget( true );
			}
			
			body.setPosition( contentSize().width/2, height );
			
			applyDrag();
			
			break;
		}
		
		// Pulls the target in while pulsing the body for about π seconds, then shrinks it and, if
		// no merge happened, ends in STATE_MERGED.
		case STATE_FALL_2: {
			
			applyDrag();
			animateFrames( dt );
			
			if( target != null ) {
				
				// The direction points from the target to the cloud, so the target moves toward
				// the cloud at 300 units per second in x and 200 in y.
				final float dx = position.x - target.position.x;
				final float dy = position.y - target.position.y;
				
				final float distance = (float)Math.sqrt( dx*dx + dy*dy );
				
				if( distance > EGG_RADIUS ) {
					
					target.position.x += dx/distance * 300 * dt;
					target.position.y += dy/distance * 200 * dt;
				}
				else {
					
					// merge() switches to STATE_MERGE, resets the timer and clears target, so the
					// rest of this branch runs once with timer 0.
					merge();
				}
			}
			else {
				
				mergeMoveDistance += dt;
				
				if( mergeMoveDistance > 0.1f ) {
					
					mergeMoveDistance = 0;
					
					findTarget( false );
				}
			}
			spawnSparkles( 3 );
			
			// Pulse of ±25 %, six radians per second.
			if( timer < (float)Math.PI ) {
				
				body.setScale( scale * ( 1 + 0.25f * (float) Math.sin( timer * 6 ) ) );
			}
			else {
				
				// Shrinks linearly from full size: at π + 0.25 s the factor is 0.5, and it reaches
				// 0 at π + 0.5 s.
				body.setScale( scale * ( 1 + 2*( (float)Math.PI-timer ) ) );
				
				if( timer > (float)Math.PI+0.5f ) {

					body.setScale( 0 );
					
					if( target != null ) {
						
						target.unlock();
					}
					
					timer = 0;
					// The target is unlocked so a critter that was released but never merged is
					// freed again.
					state = STATE_MERGED;
				}
			}
			break;
		}
		
		case STATE_MERGE_2: {
			
			// The timer is not reset on entering this state, so this waits until 1.5 s after
			// startBirth(), that is 0.7 s after the spawn.
			if( timer < 1.5f ) {

				break;
			}
			
			// Visually dead
			removeFromParentAndCleanup( true );
			
			// If the node keeps updating after removal, these two steps lead to STATE_MERGED.
			state = STATE_COOLDOWN;
			timer = 0;
			break;
		}
		
		// After 0.8 s hides the eyes, spawns the creature one unit below the cloud at its height
		// and level, and plays the birth sound.
		case STATE_BIRTH_1: {
			
			if( timer < 0.8f ) {

				break;
			}
			
			eyes.setVisible(false);
			
			state = STATE_MERGE_2;
			
			game.spawnCreature( position.x, 1+position.y, height, level );
			
			if( game.levelController.getLevelIndex() > 14 ) {
				
				// Applies only when the level index is above 14.
				game.signManager.triggerSign( 36 );
			}
			applyItemEffect();
			
			final SoundManager soundManager = SoundManager.getInstance();
			final int distanceLimit = soundManager.getDistanceLimit( this, 80 );
			
			effect = soundManager.playRandomSound( SoundManager.babyBaaSoundIds, false, this, 1f, 0, distanceLimit );
			
			break;
		}
		
		case STATE_COOLDOWN: {
			
			state = STATE_MERGED;
			break;
		}
		
		// Repeats removal on every tick it is reached.
		case STATE_MERGED: {
			
			// Finally dead
			removeFromParentAndCleanup( true );
			break;
		}
		
		// Fades the body out over 0.75 s: at 0.375 s the opacity is round(0.5 × 255) = 128.
		case STATE_FLY_2: {
			
			animateFrames( dt );
			
			if( timer > 0.75f ) {
				
				state = STATE_MERGED;
				body.setOpacity(0);
			}
			else {
				
				int opacity = Math.round( ( 1 - timer / 0.75f ) * 255 );
				body.setOpacity( opacity );
			}
			break;
		}
		
		// Keeps one idle sparkle restarting each tick in a fixed box on the body, then starts the
		// birth after 2.5 s.
		case STATE_MERGE: {
    		// Check each sparkle
    		final int MAX = sparkles.length;
    		for( int i=0; i<MAX; ++i ) {
    			if( sparkles[i].getActionByTag( 42 ) == null ) {
    				
    				// Set to different sparkles
    				CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache()
    						.spriteFrameByName( "fx03_01.png" );
    				sparkles[i].setDisplayFrame(frame);
    				
    				// Unlike spawnSparkles(), the position range and scales here do not depend on
    				// the body's size or scale.
    				final float sx = 35 + 70 * game.random.nextFloat();
    				final float sy = 30 + 30 * game.random.nextFloat();
    				sparkles[i].setPosition( sx, sy );
    				sparkles[i].setScale( 0.01f );
    				
    				final float time = 0.1f + game.random.nextFloat() * 0.2f;
    				CCActionInterval.CCScaleTo scale1 = CCActionInterval.CCScaleTo.actionWithDuration( CCActionInterval.CCScaleTo.class, time, 1.25f );
    				CCActionInterval.CCScaleTo scale2 = CCActionInterval.CCScaleTo.actionWithDuration( CCActionInterval.CCScaleTo.class, time, 0.01f );
    				
    				CCAction action = CCActionInterval.CCSequence.actions( scale1, scale2 );
    				action.setTag( 42 );
    				sparkles[i].runAction( action );
    				break;
    			}
    		}
    		
    		if( timer > 2.5f ) {
    			
    			startBirth();
    		}
			break;
		}

		default:
			break;
		}
	}
	
	@Override
	public int getState() {
		
		// Returns 0 whatever the internal state.
		return 0;
	}

	private CCSprite eyes;
	
	/**
	 * Writes x, y and scale as floats and then a flag that is false once the cloud is in
	 * STATE_MERGE_2, STATE_COOLDOWN or STATE_MERGED; load() reads the same order.
	 */
	@Override
	public void save( DataOutputStream stream) throws IOException {
		
		stream.writeFloat( position.x );
		stream.writeFloat( position.y );
		stream.writeFloat( scale );
		
		final boolean appeared = ( state != STATE_MERGED && state != STATE_MERGED && state != STATE_MERGE_2 && state != STATE_COOLDOWN );
		
		stream.writeBoolean( appeared );
	}

	/**
	 * Only a cloud saved as showing is recreated; it skips the rise and scale-in and resumes at
	 * the top limit searching for a target, whatever its saved state.
	 */
	@Override
	public boolean load( DataInputStream stream ) throws IOException {
		
		final float x = stream.readFloat();
		final float y = stream.readFloat();
		final float scale = stream.readFloat();
		
		final boolean appeared = stream.readBoolean();
		
		if( appeared ) {
			
			place( x, y, scale );
			
			height = game.getTopLimit();
			// Stops the scale-in started by place() so the scale set next stays.
			body.stopAllActions();
			body.setScale( scale*1 );
			findTarget( true );
			body.setPosition( contentSize().width/2, height );
			return true;
		}
		return false;
	}

	@Override
	public void updateRenderPosition() {
		
		// Converts the logical position into screen coordinates stored in worldPosition, which
		// also positions this node.
		game.scroller.toScreen( position.x, position.y, worldPosition );
		this.setPosition( worldPosition );
		
		if( shadow != null ) {
			
			// Keeps the ring at the same offset above the body as when merge() placed it.
			shadow.setPosition( worldPosition.x + EGG_RADIUS*0, worldPosition.y + height + 25*scale );
		}
		
		// Re-registers at the new position; the returned slot replaces the old one.
		gridCell = game.grid.place( this, gridCell, 1 );
	}

}
