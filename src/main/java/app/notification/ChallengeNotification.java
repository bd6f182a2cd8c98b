/*
 * Shows a completed challenge as a notification card with a star reward, the formatted score and,
 * in the facebook layout, share and cancel buttons. init sets the collapsed background. setShown
 * builds the layout the first time the card is shown, and later calls only swap the background
 * frame and toggle the edge sprites. When facebook is set, the shown card moves down 46 units, the
 * reward and labels hang under rightEdge, and taps go through findTappedButton and onButtonTapped;
 * otherwise an accepted tap just sets state 3. writeTo saves the score and reward amount as two
 * ints, and readFrom restores them through showResult.
 */
package app.notification;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCAnimationCache;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;
import com.hg.cloudsandsheep.offline.pid.R;

import app.game.Pasture;

import app.ui.LabelFactory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ChallengeNotification extends Notification2 {

	/**
	 * Selects the share layout, which changes the background frame, the parent of the labels, the
	 * label offsets, the tap handling and a 46-unit vertical shift.
	 */
	private boolean facebook = false;
	/**
	 * Buttons in the order findTappedButton reports them; buildLayout fills it only in the
	 * facebook layout.
	 */
	private ArrayList<CCSprite> buttons = new ArrayList<CCSprite>();
	private CCSprite shareButton;
	private CCSprite cancelButton;
	/**
	 * Challenge target score, kept so that writeTo can save it; the text on the card is formatted
	 * once, in showResult.
	 */
	private int score;
	private Pasture game;

	ChallengeNotification( NotificationManager2 manager , Pasture pasture )
	{
		super( manager );
		this.game = pasture;
	}
	
	/**
	 * Turns a button index from findTappedButton into a state change, and its return value becomes
	 * handleTap's result. -1, meaning a tap on the card but on no button, sets state 3 and returns
	 * true. Index 0 pulses the share button, sets state 6, resets elapsed and returns false. Any
	 * other index pulses that button, sets state 3 and returns true.
	 */
	private boolean onButtonTapped( int which )
	{
		if ( which == -1 )
		{
			state = 3;
			return true;
		}
		else
		{
			pulseSprite( buttons.get( which ) );
			if ( which == 0 )
			{
				ResHandler.getString( R.string.T_FB_SHARE_CAPTION );
				ResHandler.getString( R.string.T_FB_SHARE_CHALLENGE );
    			state = 6;
    			elapsed = 0;
    			return false;
			}
			else
			{
				state = 3;
				return true;
			}
		}
	}
	
	/**
	 * Converts the touch into the background's node space and tests it against the sprite's box,
	 * shifted by its anchor. Example: width 100, anchor x 0.5 and position x 106 give the open
	 * range 56 to 156.
	 */
	private boolean isPointInSprite( CCSprite sprite , CGGeometry.CGPoint point )
	{
		float width = sprite.contentSize().width;
		float height = sprite.contentSize().height;
		CGGeometry.CGPoint pos = background.convertToNodeSpace( point );
		return pos.x > sprite.position.x - width * sprite.anchorPoint().x &&
				pos.x < sprite.position.x + width * ( 1.0f - sprite.anchorPoint().x ) &&
				pos.y > sprite.position.y - height * sprite.anchorPoint().y && 
				pos.y < sprite.position.y + height * ( 1.0f - sprite.anchorPoint().y );
	}

	/**
	 * Nothing is drawn unless amount is positive, and an n of 0 draws no digits because the loop
	 * needs digit <= n.
	 */
	@Override
	protected void drawNumber( CCNode parent , int n , float x , float y )
	{
		if ( amount > 0 )
		{
		
		// digits are collected least significant first and laid out right to left
		ArrayList<CCSprite> sprites = new ArrayList<CCSprite>();
		// digit is the current place value. Example: n = 305 creates the digits 5, 0 and 3 at 1,
		// 10 and 100, and the loop stops at 1000.
		int digit = 1;
		while ( digit <= n )
		{
			CCSprite digitSprite;
			digitSprite = CCSprite.spriteWithSpriteFrameName( "shop_price_" + ( ( n / digit ) % 10 ) + ".png" );
			// A bottom-right anchor makes x the right edge of each digit, so the number grows
			// leftward from x.
			digitSprite.setAnchorPoint( 1.0f , 0.0f );
			sprites.add( digitSprite );
			digit *= 10;
		}
		for ( CCSprite digitSprite : sprites )
		{
			digitSprite.setPosition( x , y );
			digitSprite.setColor( 255, 244, 100 );
			parent.addChild( digitSprite , 2 );
			// Steps left by the digit's width minus 4, so neighbouring digits overlap by 4 units.
			x -= digitSprite.contentSize().width - 4.0f;
		}

		}
	}	
	
	/**
	 * NotificationStack moves cards behind the front one down to -getOffset(). This card returns
	 * 46 while the facebook variant is shown.
	 */
	@Override
	public float getOffset()
	{
		return facebook && shown ? 46.0f : super.getOffset();
	}

	/**
	 * Type code 1, which NotificationManager2.save writes before the payload and load maps back to
	 * ChallengeNotification.
	 */
	@Override
    public short getType()
	{
		return 1;
	}
	
	/**
	 * In the plain layout x = (viewWidth - 300 + iconWidth + backgroundWidth) / 2; with view 800,
	 * icon 30 and background 300 that gives 415. The facebook layout places the popup 20 right of
	 * a centred background's left edge and 46.5 above the icon height, to match the shifted card.
	 */
	@Override
	public void applyReward()
	{
        if ( amount > 0 )
        {
			float x = ( owner.game.getViewSize().width - 300.0f + rewardIcon.contentSize().width
					+ background.contentSize().width ) * 0.5f;
			float y = rewardIcon.contentSize().height * 0.5f + 2.0f;
			if ( facebook )
			{
				x = ( owner.game.getViewSize().width - background.contentSize().width ) * 0.5f + 20.0f;
				y = rewardIcon.contentSize().height + 46.0f + 0.5f;
			}
			owner.game.spawnPopup(x, y, amount, false);
		}
	}
	
	@Override
	public boolean handleTap( CGGeometry.CGPoint point )
	{
		float x = position.x;
		// Accepts a tap only in state 2, below the background's height from the bottom of the
		// screen, and within 150 units of the card's x.
		if ( state == 2 && point.y < background.contentSize().height && Math.abs( point.x - x ) < 150.0f )
		{
			HapticLayer.getInstance().playDefault();
			if ( facebook )
			{
                return onButtonTapped( findTappedButton( point ) );
            }
            state = 3;
            return true;
        }
        return false;
    }
	
	@Override
	public void readFrom( DataInputStream dis ) throws IOException
	{
        // Java evaluates arguments left to right, so the first int read is the score and the
        // second is the amount, the order writeTo uses.
        showResult( dis.readInt() , dis.readInt() );
	}

	/**
	 * The layout is built on the first show, while rightEdge is still null. Everything inside runs
	 * only on a real change, so repeated calls with the same value never move the facebook card by
	 * 46 twice.
	 */
	@Override
	public void setShown( boolean shown )
	{
		if ( shown != this.shown )
		{
			if ( shown )
			{
				if ( rightEdge == null )
				{
					buildLayout();
				}
				else
				{
					rightEdge.setVisible( true );
					if ( middleBar != null )
					{
						middleBar.setVisible( true );
					}
					CCSpriteFrame sprite = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName( "notification_challenge01.png" );
					if ( facebook )
					{
						sprite = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName( "facebook_challenge.png" );
					}
					background.setDisplayFrame( sprite );
				}
				if ( facebook )
				{
					setPosition( position.x , position.y - 46.0f );
				}
			}
			else
			{
				// A hidden card shows the collapsed frame, the same one init sets.
				CCSpriteFrame sprite = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName( "notification_challenge04.png" );
				background.setDisplayFrame( sprite );
				if ( rightEdge != null )
				{
					rightEdge.setVisible( false );
				}
				if ( middleBar != null )
				{
					middleBar.setVisible( false );
				}
				if ( facebook )
				{
					setPosition( position.x , position.y + 46.0f );
				}
			}
		}
		this.shown = shown;
	}


	/**
	 * Creates the card's children. Running it again would add a second set of sprites and append
	 * two more entries to buttons, so setShown calls it only while rightEdge is null.
	 */
	@Override
	protected void buildLayout()
	{
		// Half the card width in the plain layout. It feeds titleWidth, which is the wrap width
		// for both labels.
		float widthOffset = 0.0f;
		if ( facebook )
		{
			CCSpriteFrame sprite = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName( "facebook_challenge.png" );
			background.setDisplayFrame( sprite );
	
			// In the facebook layout rightEdge is an empty sprite at the background's position
			// that holds the buttons, the reward and the labels.
			rightEdge = CCSprite.spriteWithSpriteFrame( CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName( "empty.png" ) );
			rightEdge.setPosition( background.position );
			rightEdge.setAnchorPoint( 0.0f , 0.0f );
			addChild( rightEdge );
			
			shareButton = CCSprite.spriteWithSpriteFrame( CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName( "facebook_share.png" ) );
			shareButton.setPosition( 106.0f , 23.0f );
			shareButton.setAnchorPoint( 0.5050505f , 0.54444444f );
			// Index 0 must be the share button, because onButtonTapped treats index 0 as share.
			buttons.add( 0 , shareButton );
			rightEdge.addChild( shareButton );

		    Typeface tf = owner.game.config.captionTypeface;
		    CCTypes.ccColor3B color = new CCTypes.ccColor3B( 0, 0, 0 );
		    
		    
			CCSprite share = LabelFactory.createWithColor( ResHandler.getString( R.string.T_FB_SHARE ) , 90.f , Paint.Align.CENTER , tf , 20, color );
			share.setPosition( 88.0f , 24.0f );
			share.setColor( 255 , 255 , 255 );
			shareButton.addChild( share );
			
			//score
			CCSprite starCount;
			starCount = CCSprite.spriteWithSpriteFrameName( "score_2.png" );
			starCount.setAnchorPoint( 1.0f , 0.0f );
			// Right-anchored, so its right edge sits at x 191.
			starCount.setPosition( 201.0f - 10.f, 8.5f );
			starCount.setColor( 255, 244, 100 );
			shareButton.addChild( starCount , 2);

			
			cancelButton = CCSprite.spriteWithSpriteFrame( CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName( "facebook_cancel.png" ) );
			cancelButton.setPosition( 232.5f , 23.0f );
			cancelButton.setAnchorPoint( 0.5f , 0.5487805f );
			// Index 1: onButtonTapped treats any index other than 0 as a dismissal.
			buttons.add( 1 , cancelButton );
			rightEdge.addChild( cancelButton );

		}
		else 
		{
			CCSpriteFrame sprite = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName( "notification_challenge01.png" );
			background.setDisplayFrame( sprite );
	
			middleBar = CCSprite.spriteWithSpriteFrameName( "notification_challenge02.png" );
			middleBar.setAnchorPoint( 0.5f , 0.0f );
			middleBar.setPosition( 0.0f , 0.0f );
			middleBar.setScaleX( 8.933333f );
			addChild( middleBar , -1 );
	
			rightEdge = CCSprite.spriteWithSpriteFrameName( "notification_challenge03.png" );
			rightEdge.setPosition( 165.5f , 0.0f );
			rightEdge.setAnchorPoint( 1.0f , 0.0f );
			addChild( rightEdge );
			// 150, which makes titleWidth 150 * 2 - 30 = 270.
			widthOffset = 300.0f / 2.0f;
		}
		
		// The text goes under rightEdge in the facebook layout, so parentOffset subtracts
		// rightEdge's x to keep the offsets relative to the card's origin.
		CCNode layoutParent;
		float parentOffset;
		if ( facebook )
		{
			layoutParent = rightEdge;
			parentOffset = -layoutParent.position.x;
		}
		else
		{
			layoutParent = this;
			parentOffset = 0.0f;
		}
		
		final float offsetX = -140.0f;
		final float offsetY = 3.0f;
		// The icon is always added to the card itself, not to layoutParent, so parentOffset does
		// not shift it.
		iconSprite = CCSprite.spriteWithSpriteFrameName( iconName );
		iconSprite.setPosition( offsetX , offsetY );
		iconSprite.setAnchorPoint( 0.0f , 0.0f );
		addChild( iconSprite , 1 );
		
		final float rewardOffsetX = -115.0f + parentOffset , rewardOffsetY; 
		final float titleOffsetX = -135.0f + parentOffset , titleOffsetY;
		final float descOffsetX = -85.0f + parentOffset , descOffsetY;
		
		if ( facebook )
		{
			titleOffsetY = 64.0f;
			rewardOffsetY = 46.0f;
			descOffsetY = 47.f;
		}
		else
		{
			titleOffsetY = 20.0f;
			rewardOffsetY = 2.0f;
			descOffsetY = 4.0f;
		}
		
		rewardIcon = CCSprite.spriteWithSpriteFrameName( "shop_star.png" );
		rewardIcon.setAnchorPoint( 0.0f , 0.0f );
		rewardIcon.setScale( 0.75f );
		rewardIcon.setPosition( rewardOffsetX , rewardOffsetY );
		layoutParent.addChild( rewardIcon , 1 );

		// New star sparkle animation
		CCAnimation animation = CCAnimationCache.sharedAnimationCache().animationByName("notification_star_new");
		if (animation == null) {
			String[] frameNames = { "shop_star.png", "shop_star01.png", "shop_star02.png", "shop_star03.png" };
			ArrayList<CCSpriteFrame> animFrames = new ArrayList<CCSpriteFrame>(frameNames.length);
			for (int f = 0; f < frameNames.length; f++) {
				CCSpriteFrame spriteFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frameNames[f]);
				animFrames.add(spriteFrame);
			}
			animation = CCAnimation.animationWithFrames(CCAnimation.class, animFrames, 0.12f);
			CCAnimationCache.sharedAnimationCache().addAnimation(animation, "notification_star_new");
		}
		CCAction action = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
				CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, animation, false));
		rewardIcon.runAction(action);

		// The digits are right-anchored at the star's x, so the number ends exactly where the
		// left-anchored star begins.
		drawNumber( layoutParent , amount, rewardOffsetX, rewardOffsetY );
		
		final float titleWidth = widthOffset * 2.0f - 30.0f; 
		
	    Typeface titleTf = owner.game.config.labelTypeface;
	    CCTypes.ccColor3B titleColor = new CCTypes.ccColor3B( 0, 0, 0 );
	    titleLabel = LabelFactory.createWithColor( title , titleWidth , Paint.Align.LEFT , titleTf, 14, titleColor );
		titleLabel.setAnchorPoint( 0.0f , 0.0f );
		titleLabel.setPosition( titleOffsetX , titleOffsetY );
		titleLabel.setColor( 255, 244, 100 );
		// This measured width decides whether the title is shrunk below.
		float titleWidth2 = titleLabel.contentSize().width;
		// A half-transparent black copy offset by (1, -1) acts as a drop shadow, which is why
		// every scale applied to the title is also applied to it.
		CCSprite titleSpriteS = LabelFactory.create( title , titleWidth , Paint.Align.LEFT , titleTf, 14 );
		titleSpriteS.setAnchorPoint( 0.0f , 0.0f );
		titleSpriteS.setPosition( titleOffsetX + 1, titleOffsetY - 1 );
		titleSpriteS.setColor( 0 , 0 , 0 );
		titleSpriteS.setOpacity( 128 );

		if ( facebook )
		{
			// The facebook layout only shrinks titles wider than 200. The plain layout instead
			// shrinks titles wider than 221 down to 221.
			if ( 200.0f < titleWidth2 ) 
			{
				final float scale = 200.0f / titleWidth2;
				titleLabel.setScale( scale );
				titleSpriteS.setScale( scale );
			}
		}
		else
		{
			if ( 221.0f < titleWidth2 ) 
			{
				final float scale = 221.0f / titleWidth2;
				titleLabel.setScale( scale );
				titleSpriteS.setScale( scale );
			}
		}

	    Typeface descTf = owner.game.config.captionTypeface;
	    CCTypes.ccColor3B descColor = new CCTypes.ccColor3B( 0, 0, 0 );
	    descLabel = LabelFactory.createWithColor( description , titleWidth , Paint.Align.LEFT , descTf, 12, descColor );
		descLabel.setAnchorPoint( 0.0f , 0.0f );
		descLabel.setPosition( descOffsetX , descOffsetY );
		descLabel.setColor( 255 , 255 , 255 );
		CCSprite descSpriteS = LabelFactory.create( description , titleWidth , Paint.Align.LEFT , descTf, 12 );
		descSpriteS.setAnchorPoint( 0.0f , 0.0f );
		descSpriteS.setPosition( descOffsetX + 1, descOffsetY - 1 );
		descSpriteS.setColor( 0 , 0 , 0 );

		// Shadows go at z 1 and labels at z 2, so each label draws over its own shadow.
		layoutParent.addChild( titleSpriteS , 1 );
		layoutParent.addChild( descSpriteS , 1 );

		layoutParent.addChild( titleLabel , 2 );
		layoutParent.addChild( descLabel , 2 );
	}

	@Override
	public void writeTo( DataOutputStream dos ) throws IOException
	{
		// Score first, then amount, the order readFrom expects. save frames these 8 bytes with
		// their length and type.
		dos.writeInt( score );
		dos.writeInt( amount );
	}
	
	/**
	 * Returns the index of the first button that contains the point, or -1 if none does. The list
	 * is empty outside the facebook layout.
	 */
	protected int findTappedButton( CGGeometry.CGPoint location )
	{
		int n = buttons.size();
		for ( int i = 0 ; i < n ; ++i )
		{
			if ( isPointInSprite( buttons.get( i ) , location ) )
			{
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Scales the sprite up to 1.1 and back to 1, taking 0.1 s each way. Tag 42 marks a running
	 * pulse, so a tap during a pulse does not start a second one.
	 */
	public void pulseSprite( CCSprite sprite )
	{
		if ( sprite.getActionByTag( 42 ) != null )
		{
			return;
		}
	    final float TAP_SCALE 		=  0.1f;
	    final float TAP_SIZE 		=  1.1f;
		
	    CCAction action = CCActionInterval.CCSequence.actionOne(
	        CCActionInterval.CCScaleTo.actionWithDuration( CCActionInterval.CCScaleTo.class , TAP_SCALE , TAP_SIZE ),
	        CCActionInterval.CCScaleTo.actionWithDuration( CCActionInterval.CCScaleTo.class , TAP_SCALE , 1.0f ));
        action.setTag( 42 );
        sprite.runAction( action );
	}

	/**
	 * Used both by NotificationStack.addChallenge and by readFrom. The title is the success string
	 * plus a colon and the description is the formatted score.
	 */
	public void showResult( int score , int amount )
	{
		this.score = score;
		setInfo( ResHandler.getString( R.string.T_NOTIFICATION_CHALLENGE_SUCCESS ) + ":" , owner.game.scoreTracker.format( score ) , amount , "empty.png" );
	}
	
	@Override
	public void init()
	{
		super.init();
		// Starts with the collapsed frame; setShown(true) switches it to the full one.
		CCSpriteFrame sprite = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName( "notification_challenge04.png" );
        background.setDisplayFrame( sprite );
	}

}
