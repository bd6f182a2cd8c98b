/*
 * Shows a gift notification with a fixed title and description, a reward of 0 and an empty icon.
 * init sets the collapsed background and the text. setShown builds the three-part card, made of
 * the background, a stretched middle bar and a right edge, the first time it is shown, and later
 * swaps frames and toggles the edges. readFrom and writeTo do nothing, so a saved gift is a
 * zero-length payload of type 3.
 */
package app.notification;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.offline.pid.R;

import app.ui.LabelFactory;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class GiftNotification extends Notification2 {

	GiftNotification( NotificationManager2 manager )
	{
		super( manager );
	}
	
	@Override
	public short getType()
	{
		// Type 3 is mapped back to GiftNotification by NotificationManager2.load.
		return 3;
	}
	
	@Override
	public void readFrom( DataInputStream dis )
	{
	}

	@Override
	public void setShown( boolean shown )
	{
		// The layout is built on the first show, while rightEdge is null. Later shows restore the
		// gift01 frame and the edges, and a hide switches to the collapsed gift04 frame.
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
					CCSpriteFrame sprite = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName( "notification_gift01.png" );
					background.setDisplayFrame( sprite );
				}
			}
			else
			{
				CCSpriteFrame sprite = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName( "notification_gift04.png" );
				background.setDisplayFrame( sprite );
				if ( rightEdge != null )
				{
					rightEdge.setVisible( false );
				}
				if ( middleBar != null )
				{
					middleBar.setVisible( false );
				}
			}
		}
		this.shown = shown;
	}


	@Override
	protected void buildLayout()
	{
		// Unlike the challenge card, all text sits directly on the card, with no layout variants.
		CCSpriteFrame sprite = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName( "notification_gift01.png" );
		background.setDisplayFrame( sprite );
		
		middleBar = CCSprite.spriteWithSpriteFrameName( "notification_gift02.png" );
		middleBar.setAnchorPoint( 0.5f , 0.0f );
		middleBar.setPosition( 0.0f , 0.0f );
		middleBar.setScaleX( 8.933333f );
		addChild( middleBar , -1 );

		rightEdge = CCSprite.spriteWithSpriteFrameName( "notification_gift03.png" );
		rightEdge.setPosition( 165.5f , 0.0f );
		rightEdge.setAnchorPoint( 1.0f , 0.0f );
		addChild( rightEdge );

		final float offsetX = -140.0f;
		final float offsetY = 3.0f;
		iconSprite = CCSprite.spriteWithSpriteFrameName( iconName );
		iconSprite.setPosition( offsetX , offsetY );
		iconSprite.setAnchorPoint( 0.0f , 0.0f );
		addChild( iconSprite , 1 );
		
		// rewardIcon gets an empty sprite, but it is never added as a child.
		rewardIcon = CCSprite.spriteWithSpriteFrameName( "empty.png" );

		final float titleOffsetX = -135.0f;
		final float titleOffsetY = 20.0f;
		CCTypes.ccColor3B titleColor = new CCTypes.ccColor3B( 0, 0, 0 );
		final float descOffsetX = -135.0f;
		final float descOffsetY = 4.0f;
		final float titleWidth = 300.0f - 30.0f;

		Typeface labelFont = owner.game.config.labelFont;
		titleLabel = LabelFactory.createWithColor( title , 270.0f , Paint.Align.LEFT , labelFont, 14, titleColor );
		titleLabel.setAnchorPoint( 0.0f , 0.0f );
		titleLabel.setPosition( titleOffsetX , titleOffsetY );
		titleLabel.setColor( 255, 244, 100 );
		float titleWidth2 = titleLabel.contentSize().width;
		CCSprite titleSpriteS = LabelFactory.create( title , 270.0f , Paint.Align.LEFT , labelFont, 14 );
		titleSpriteS.setAnchorPoint( 0.0f , 0.0f );
		// The shadow sits one unit right of and one unit below the title's y of 20.
		titleSpriteS.setPosition( titleOffsetX + 1, 19 );
		titleSpriteS.setColor( 0 , 0 , 0 );
		titleSpriteS.setOpacity( 128 );

		// Titles wider than 221 are shrunk down to 221, and the shadow is scaled with them.
		if ( 221.0f < titleWidth2 ) 
		{
			final float scale = 221.0f / titleWidth2;
			titleLabel.setScale( scale );
			titleSpriteS.setScale( scale );
		}


		Typeface captionFont = owner.game.config.captionFont;
		CCTypes.ccColor3B color = new CCTypes.ccColor3B(  0, 0, 0 );
		descLabel = LabelFactory.createWithColor( description , 270.0f , Paint.Align.LEFT , captionFont, 12, color );
		descLabel.setAnchorPoint( 0.0f , 0.0f );
		descLabel.setPosition( descOffsetX , descOffsetY );
		descLabel.setColor( 255 , 255 , 255 );
		// The description and its shadow both wrap at 270, since titleWidth is 300 - 30.
		CCSprite descSpriteS = LabelFactory.create( description , titleWidth , Paint.Align.LEFT , captionFont, 12 );
		descSpriteS.setAnchorPoint( 0.0f , 0.0f );
		descSpriteS.setPosition( descOffsetX + 1, descOffsetY - 1 );
		descSpriteS.setColor( 0 , 0 , 0 );

        // Shadows at z 1 sit below the labels at z 2.
        addChild( titleSpriteS , 1 );
        addChild( descSpriteS , 1 );

        addChild( titleLabel , 2 );
        addChild( descLabel , 2 );
	}

	@Override
	public void writeTo( DataOutputStream dos )
	{
	}

	@Override
	public void init()
	{
		super.init();
		CCSpriteFrame sprite = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName( "notification_gift04.png" );
        background.setDisplayFrame( sprite );

		// Title and description come from fixed strings, the reward amount is 0 and the icon is
		// empty.png.
		setInfo( ResHandler.getString( R.string.T_NOTIFICATION_GIFT ) , ResHandler.getString( R.string.T_NOTIFICATION_GIFT_DESC ) , 0 , "empty.png" );
	}
}
