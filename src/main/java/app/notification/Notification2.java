/*
 * A base popup node that slides in, stays displayed for a while, gives its reward, fades its texts
 * and removes itself, driven by the state number in update. onEnter starts the state machine and
 * schedules update. A tap, the 15 second timeout or the end of push down leads to state 3, where
 * applyReward runs once. The timeout and push-down paths also remove this notice from the front of
 * the owner's stack. Notices chain through next. Subclasses replace the type code, layout, frames,
 * reward and the fields passed through writeTo and readFrom.
 */
package app.notification;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

public class Notification2 extends CCNode {

	/**
	 * Gives access to the game, its config and the stack of notices.
	 */
	protected NotificationManager2 owner;

	protected String title;
	protected String description;
	/**
	 * Reward amount; 0 or less skips both the digit display and the money popup.
	 */
	protected int amount;
	protected String iconName;

	protected CCLabelTTF titleLabel;
	protected CCLabelTTF descLabel;
	protected CCSprite background;
	protected CCSprite rightEdge;
	protected CCSprite middleBar;
	protected CCSprite iconSprite;
	protected CCSprite rewardIcon;

	// 0: outside
	// 1: slide out
	// 2: displayed
	// 3: collect reward
	// 4: fade out
	// 5: outside
	// 6: push down
	protected int state = 0;

	/**
	 * Seconds spent in the current timed state; reset when such a state ends.
	 */
	protected float elapsed = 0.0f;	
	/**
	 * Whether the graphics are visible; the displayed state counts time only while this is true.
	 */
	protected boolean shown = false;

	/**
	 * Link to the following notice in a chain built by append.
	 */
	private Notification2 next;

	Notification2(NotificationManager2 notificationManager) {
		owner = notificationManager;
	}
	
	protected void drawNumber(CCNode node, int value, float width, float pos_y) {
		// The check is on the field amount, not on value; with value 0 the loop below adds no
		// digits.
		if (amount <= 0) {
			return;
		}
		
		// digit sprites to be added to popup
		ArrayList<CCSprite> sprites = new ArrayList<CCSprite>();
		float fullwidth = 0.f;
		int exp = 1;

		// Digits come out last first: value 305 gives 5, then 0, then 3, and the loop ends once
		// exp reaches 1000, which exceeds 305.
		for (; exp<=value; exp *= 10) {
			String digit = "shop_price_" + ((value/exp)%10) + ".png";

			CCSprite sprite = CCSprite.spriteWithSpriteFrameName(digit);

			// digits are anchored bottom right and laid out from the last digit
			sprite.setAnchorPoint(1.0f, 0.0f);

			sprites.add(sprite);
			float size = sprite.contentSize().width;
			// Each digit adds its width minus 4, so neighbouring digits overlap by 4.
			fullwidth += size - 4.f;
		}
		
		// shift short numbers so they stay centered
		if (fullwidth < 25) {
			// A number 15 wide moves the start by 0.5*(15-25) = -5.
			width += 0.5f * (fullwidth-25);
		}

		Iterator<CCSprite> it = sprites.iterator();
		while(it.hasNext()) {
			CCSprite sprite = it.next();

			sprite.setPosition(width, pos_y);
			
			node.addChild(sprite, 2);

			// Steps left by the same overlapped width used for fullwidth, so the next, higher
			// digit lands to the left.
			width -= sprite.contentSize().width - 4;
		}
	}

	public float getOffset() {
		return 0.0f;
	}

	/**
	 * HideAction is instant and hides this node when run on it.
	 */
	public CCActionInstant createAction() {
		return new HideAction();
	}

	public short getType() {
		return 0;
	}

	protected CCSprite createIcon() {
		return CCSprite.spriteWithSpriteFrameName("empty.png");
	}

	public Notification2 getNext() {
		return next;
	}

	/*
	 * Gives the reward, if there is an amount.
	 */
	public void applyReward() {
		// Reads rewardIcon, so buildLayout must have run before a positive amount is collected.
		if (amount > 0) {			
			float width = (owner.game.getViewSize().width - 300.0f 
					+ rewardIcon.contentSize().width
					+ background.contentSize().width)/2;
			float pos_y = rewardIcon.contentSize().height*0.5f + 2.0f;
			
			owner.game.spawnPopup(width, pos_y, amount, false);
		}
	}

	public boolean handleTap(CGGeometry.CGPoint touch) {		
		// Only the node's x position is used; the y test compares the raw touch y with the
		// background height.
		float touch_x = position.x;
		
		// succeeds only when in displayed state and tap within node's area
		if ((state == 2) 
			// check if tap within region in y-axis
			&& (touch.y < background.contentSize().height) 
			// check if tap within region in x-axis
			&& (Math.abs(touch.x-touch_x) < 150.0f)) {
			
			// skip to collecting reward
			state = 3;	
			
			HapticLayer.getInstance().playDefault();

			// Returning true reports the tap as handled; unlike the timeout paths in update, no
			// stack removal happens here.
			return true;
		}

		return false;
	}

	public void append(Notification2 next) {
		Notification2 last = this;

		// Walks to the tail, so appending costs one step per notice already chained, and any chain
		// hanging off the new notice stays behind it.
		while(last.next != null) {
			last = last.next;
		}

		last.next = next;
	}

	public void readFrom(DataInputStream reader) throws IOException {
		// The read order of title, description, amount and icon must match writeTo exactly.
		String title = reader.readUTF();
		String description = reader.readUTF();
		int amount = reader.readInt();
		String icon = reader.readUTF();

		this.setInfo(title, description, amount, icon);
	}

	public void setInfo(String title, String description,
			int amount, String iconfile) {
		this.title = title;
		this.description = description;
		this.amount = amount;
		this.iconName = iconfile;
	}

	public void setShown(boolean shown) {
		if (shown != this.shown) {
			if (shown) {
				buildLayout();
			} else {
				// switch to the hidden frame
				CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("achievement_popup4.png");
				background.setDisplayFrame(frame);

				// reset counter
				if (state == 2) {
					// Hiding during the displayed state restarts the 15 second count, so a notice
					// shown again gets its full time.
					elapsed = 0.0f;
				}
			}
		}

		this.shown = shown;
	}

	protected void buildLayout() {
		CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("achievement_popup1.png");
		background.setDisplayFrame(frame);

		middleBar = CCSprite.spriteWithSpriteFrameName("achievement_popup2.png");
		middleBar.setAnchorPoint(0, 0);
		middleBar.setPosition(-142.f, 0);
		// The bar starts at x -142 and is stretched by 568/60, about 9.47.
		middleBar.setScaleX(568.f/60.0f);
		addChild(middleBar);

		rightEdge = CCSprite.spriteWithSpriteFrameName("achievement_popup3.png");
		rightEdge.setPosition(86.f, 0.0f);
		rightEdge.setAnchorPoint(1.f, 0.f);
		addChild(rightEdge);
		
		iconSprite = CCSprite.spriteWithSpriteFrameName(iconName);
		iconSprite.setPosition(-140.0f, 3.0f);
		iconSprite.setAnchorPoint(0.0f, 0.0f);
		addChild(iconSprite, 1);
		
		rewardIcon = createIcon();
		rewardIcon.setAnchorPoint(0.0f, 0.0f);
		rewardIcon.setPosition(113.5f, 2.f);
		addChild(rewardIcon, 1);
		
		// Digits are laid out leftwards from x 142.5 at height 6.
		drawNumber(this, amount, 142.5f, 6.0f);
		
		CGGeometry.CGSize size = new CGGeometry.CGSize();
		size.set(254.0f, 15.0f);
		Paint.Align align = Paint.Align.LEFT;
		Typeface tf = owner.game.config.titleTypeface;
		int fontsize = 12;
		
		titleLabel = CCLabelTTF.labelWithString(title, size, align, tf, fontsize);
		titleLabel.setAnchorPoint(0.0f, 0.0f);
		titleLabel.setPosition(-109.f, 20.0f);
		titleLabel.setColor(255, 255, 255);
		CCLabelTTF shadowlabel = CCLabelTTF.labelWithString(title, size, align, tf, fontsize);
		shadowlabel.setAnchorPoint(0.0f, 0.0f);
		// The shadow sits two units right of and below the title, at half opacity.
		shadowlabel.setPosition(-107.0f, 18.0f);
		shadowlabel.setColor(0, 0, 0);
		shadowlabel.setOpacity(128);
		
		tf = owner.game.config.bodyTypeface;
		fontsize = 10;
		descLabel = CCLabelTTF.labelWithString(description, size, align, tf, fontsize);
		descLabel.setAnchorPoint(0.0f, 0.0f);
		descLabel.setPosition(-109.f, 4.0f);
		descLabel.setColor(255, 255, 255);
		CCLabelTTF descshadowlabel = CCLabelTTF.labelWithString(description, size, align, tf, fontsize);
		descshadowlabel.setAnchorPoint(0.0f, 0.0f);
		descshadowlabel.setPosition(-108.0f, 3.0f);
		descshadowlabel.setColor(0, 0, 0);
		
		addChild(shadowlabel, 1);
		addChild(descshadowlabel, 1);
		addChild(this.titleLabel, 2);
		addChild(this.descLabel, 2);
	}

	public void writeTo(DataOutputStream writer) throws IOException {
		writer.writeUTF(title);
		writer.writeUTF(description);
		writer.writeInt(amount);
		writer.writeUTF(iconName);
	}

	public class HideAction extends CCActionInstant {
		@Override
		public boolean isDone() {
			// Always done, so the action finishes in the frame it starts.
			return true;
		}

		@Override
		public void startWithTarget(NSObject aTarget) {
			super.startWithTarget(aTarget);
			
			// Only hides when run on this node; any other target is left alone.
			if (aTarget == Notification2.this) {
				Notification2.this.setShown(false);
			}
		}
	}
	
	@Override
	public void init() {
		super.init();

		background = CCSprite.spriteWithSpriteFrameName("achievement_popup4.png");
		// Subclasses call super.init first and then swap this sprite's frame.
		background.setPosition(-150.f, 0.f);
		background.setAnchorPoint(0.0f, 0.0f);
		addChild(background);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// Each time the node enters the scene, the slide-in starts again from zero; a notice already
		// collected (3 and on) goes on from where it was.
		if (state < 3) {
			state = 1; // slide out
			elapsed = 0.f;
		}
		// update runs every frame while the node is in the scene; onExit stops it.
		scheduleUpdate();
	}

	@Override
	public void onExit() {
		super.onExit();
		unscheduleUpdate();
	}

	@Override
	public void update(float dt) {
		// State 0 has no case, so nothing happens until onEnter sets state 1.
		switch(state) {
		case 1: // slide out
			elapsed += dt;
			// After 0.7 seconds of slide in, the displayed state starts with elapsed reset.
			if (elapsed > 0.7f) {
				state = 2; // displayed
				elapsed = 0.0f;
			}
			break;
		case 2: // displayed
			if (shown) {
				elapsed += dt;
				if (elapsed > 15.0f) {				
					// lifetime expired, collect reward
					state = 3;
					// Either timeout path moves the stack forward, past this notice only, before
					// the reward is collected on the next frame.
					if (owner.stack.getFirst() == this) owner.stack.removeFront();
				}
			}
			break;
		case 3: // collect reward
			// The state changes to 4 first, so this case and applyReward run only once per notice.
			state = 4;
			elapsed = 0.f;
			applyReward();
			break;
		case 4: // fade out
			elapsed += dt;
			float progress = elapsed / 1.0f;
			if (elapsed > 1.0f) {
				state = 5; // outside
			} else {
				// At elapsed 0.25, progress is 0.25 and opacity is round(0.75*255) = 191; only the
				// two labels fade.
				int opacity = Math.round((1-progress)*255);
				titleLabel.setOpacity(opacity);
				descLabel.setOpacity(opacity);
			}
			break;
		case 5: // outside
			// remove from parent
			unscheduleUpdate();
			// Update was unscheduled first, so this case does not run again once the node is
			// removed with cleanup.
			rewardIcon.stopAllActions();
			this.removeFromParentAndCleanup(true);
			break;
		case 6: // push down
			elapsed += dt;
			// A quarter second of push down, then the same collect path as a tap.
			if (elapsed > 0.25f) {
				state = 3; // collect reward
				if (owner.stack.getFirst() == this) owner.stack.removeFront();
			}
			break;
		}
	}
}
