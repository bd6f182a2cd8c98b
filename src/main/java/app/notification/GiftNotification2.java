/*
 * Shows a fixed premium gift notice and, when it is collected, adds 1000 to the current save
 * slot's stored tutorial value, then saves the game. init picks the hidden background frame and
 * the localized texts. setShown builds the gift graphics on first show and toggles them
 * afterwards. Nothing goes to or comes from the save stream, so the notice's content always comes
 * from init.
 */
package app.notification;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.offline.pid.R;

import app.ui.LabelFactory;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class GiftNotification2 extends Notification2 {

	GiftNotification2(NotificationManager2 notificationManager) {
		super(notificationManager);
	}
	
	@Override
	public short getType() {
		// Type code 4 sets this notice apart from the new item notice (2) and the base notice (0).
		return 4;
	}
	
	@Override
	public void applyReward() {
		// Replaces the base reward rather than extending it, so no money popup is spawned; the
		// amount set in init is 0 anyway.
		MainGroup mg = this.owner.game.getGroup();
		
		// grant tutorial value
		SharedPreferences prefs = mg.getPreferences(Context.MODE_PRIVATE);
		// The key includes the slot number, so each save slot keeps its own counter; a missing key
		// reads as 0, so the first gift stores 1000.
		String key = "TutorialValue" + mg.getCurrentSlot();
		int tutorialValue = prefs.getInt(key, 0);
		tutorialValue += 1000;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(key, tutorialValue);
		// commit writes synchronously, so the new value is stored before finalizePremium and the
		// game save run.
		editor.commit();
		
		mg.finalizePremium();
		
		// save the game
		owner.game.getGroup().saveGame();
	}
	
	@Override
	public void readFrom(DataInputStream reader) {
	}
	
	@Override
	public void setShown(boolean shown) {
		// Only a real change does any work. Showing again reuses the sprites from the first
		// buildLayout, which is detected by rightEdge being set. Unlike the base version, hiding
		// leaves elapsed as it is.
		if (shown != this.shown) {
			if (shown) {
				if (rightEdge == null) {
					// layout not built yet
					buildLayout();
				} else {
					// show the already built graphics again
					rightEdge.setVisible(true);
					if (middleBar != null) {
						middleBar.setVisible(true);
					}
					CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("notification_gift01.png");
					background.setDisplayFrame(frame);
				}
				
			} else {
				// switch to the hidden frame and hide the edges
				CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("notification_gift04.png");
				background.setDisplayFrame(frame);
				
				if (rightEdge != null) {
					rightEdge.setVisible(false);
				}
				if (middleBar != null) {
					middleBar.setVisible(false);
				}
			}
		}
		
		this.shown = shown;
	}
	
	@Override
	protected void buildLayout() {
		CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("notification_gift01.png");
		background.setDisplayFrame(frame);

		middleBar = CCSprite.spriteWithSpriteFrameName("notification_gift02.png");
		middleBar.setAnchorPoint(0.5f, 0.f);
		middleBar.setPosition(0, 0);
		// Anchored at its horizontal centre at x 0 and stretched by 536/60, about 8.93, behind the
		// other sprites at z -1.
		middleBar.setScaleX(536.f/60.0f);
		addChild(middleBar, -1);

		rightEdge = CCSprite.spriteWithSpriteFrameName("notification_gift03.png");
		rightEdge.setPosition(165.5f, 0.0f);
		rightEdge.setAnchorPoint(1.0f, 0.0f);
		addChild(rightEdge);
		
		iconSprite = CCSprite.spriteWithSpriteFrameName(iconName);
		iconSprite.setPosition(-140.0f, 3.0f);
		iconSprite.setAnchorPoint(0.0f, 0.0f);
		addChild(iconSprite, 1);
		
		// the reward icon is created but not shown
		rewardIcon = CCSprite.spriteWithSpriteFrameName("empty.png");
		
		float size = 270.f;
		Paint.Align align = Paint.Align.LEFT;
		Typeface tf = owner.game.config.titleFont;
		int fontsize = 14;		
		
		titleLabel = LabelFactory.createWithStroke(title, size, align, tf, fontsize, new CCTypes.ccColor3B(0, 0, 0));
		titleLabel.setAnchorPoint(0.0f, 0.0f);
		titleLabel.setPosition(-135.f, 20.0f);
		titleLabel.setColor(255, 244, 100);
		float titleWidth = titleLabel.contentSize().width;
		LabelFactory shadowlabel = LabelFactory.create(title, size, align, tf, fontsize);
		shadowlabel.setAnchorPoint(0.0f, 0.0f);
		shadowlabel.setPosition(-134.0f, 19.0f);
		shadowlabel.setColor(0, 0, 0);
		shadowlabel.setOpacity(128);
		
		float maxWidth = 221.0f;
		// Titles wider than 221 are shrunk to that width; narrower titles keep their size.
		if (titleWidth > maxWidth) {
			// A title 300 wide gets 221/300, about 0.74. The shadow gets the same scale, so it
			// stays one unit right of and below the title.
			float mod = maxWidth / titleWidth;
			this.titleLabel.setScale(mod);
			shadowlabel.setScale(mod);
		}
		
		tf = owner.game.config.textFont;
		fontsize = 12;
		descLabel = LabelFactory.createWithStroke(description, size, align, tf, fontsize, new CCTypes.ccColor3B(0, 0, 0));
		descLabel.setAnchorPoint(0.0f, 0.0f);
		descLabel.setPosition(-135.f, 4.0f);
		descLabel.setColor(255, 255, 255);
		CCSprite descshadowlabel = LabelFactory.create(description, size, align, tf, fontsize);
		descshadowlabel.setAnchorPoint(0.0f, 0.0f);
		descshadowlabel.setPosition(-134.0f, 3.0f);
		descshadowlabel.setColor(0, 0, 0);
		
		addChild(shadowlabel, 1);
		addChild(descshadowlabel, 1);
		addChild(this.titleLabel, 2);
		addChild(this.descLabel, 2);
	}
	
	@Override
	public void writeTo(DataOutputStream writer) {
	}

	@Override
	public void init() {
		// super.init creates the background sprite whose frame the next lines replace, so it must
		// run first.
		super.init();
		
		// start with the hidden frame
		CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("notification_gift04.png");
		background.setDisplayFrame(frame);
		
		String title = ResHandler.getString(R.string.T_PREMIUM_NOTIFICATION);
		String desc = ResHandler.getString(R.string.T_PREMIUM_NOTIFICATION_DESC);
		
		this.setInfo(title, desc, 0, "empty.png");
	}
}
