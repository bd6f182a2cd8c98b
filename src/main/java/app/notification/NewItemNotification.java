package app.notification;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.offline.pid.R;

import app.shop.ItemData;
import app.shop.ProgressRegistry;
import app.ui.LabelFactory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class NewItemNotification extends Notification2 {

	private ItemData item;
	
	NewItemNotification(NotificationManager2 notificationManager) {
		super(notificationManager);
	}

	@Override
	public short getType() {
		return 2;
	}
	
	@Override
	protected CCSprite createIcon() {
		CCSprite tag = CCSprite.spriteWithSpriteFrameName("shop_icontag_white.png");
		tag.setScale(0.6956522f);
		
		if (item != null) {
			CCSprite icon = CCSprite.spriteWithSpriteFrame(item.getFrame());
			icon.setScale(1.0f);
			icon.setAnchorPoint(0.f, 0.f);
			tag.addChild(icon, 1);
		}
		
		return tag;
	}
	
	@Override
	public void applyReward() {
		// A notification read back with id -1 has no item, so there is nothing to add.
		if (item != null) {
			owner.game.scrollBar.addItem(item.getId());
		}
	}

	@Override
	public void readFrom(DataInputStream reader) throws IOException {
		// The id written by writeTo; -1 marks a notification saved without an item.
		int itemId = reader.readInt();
		
		// Only the id is stored, so title and description come back from the catalog through
		// setItem instead of being read from the stream; -1 gives the notice without an item.
		setItem(itemId != -1 ? ProgressRegistry.getInstance().findItem(itemId) : null);
	}

	@Override
	public void setShown(boolean shown) {
		// Setting the same value again changes no graphics, so repeated calls cannot add a second
		// set of child nodes.
		if (shown != this.shown) {
			if (shown) {
				// rightEdge is assigned only in buildLayout, so null here means the layout has
				// never been built and is built exactly once.
				if (rightEdge == null) {
					// layout not built yet
					buildLayout();
				} else {
					// show the already built graphics again
					rightEdge.setVisible(true);
					if (middleBar != null) {
						middleBar.setVisible(true);
					}
					CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("notification_newitem01.png");
					background.setDisplayFrame(frame);
				}
				
			} else {
				// switch to the hidden frame and hide the edges
				CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("notification_newitem04.png");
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
		CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("notification_newitem01.png");
		background.setDisplayFrame(frame);

		middleBar = CCSprite.spriteWithSpriteFrameName("notification_newitem02.png");
		middleBar.setAnchorPoint(0.5f, 0.f);
		middleBar.setPosition(0, 0);
		// Stretches the 60-pixel-wide bar piece to 536 pixels, a factor of about 8.93.
		middleBar.setScaleX(536.f/60.0f);
		// Z order -1 keeps the stretched bar behind the background and the edge pieces.
		addChild(middleBar, -1);

		rightEdge = CCSprite.spriteWithSpriteFrameName("notification_newitem03.png");
		rightEdge.setPosition(165.5f, 0.0f);
		rightEdge.setAnchorPoint(1.0f, 0.0f);
		addChild(rightEdge);
		
		iconSprite = CCSprite.spriteWithSpriteFrameName(iconName);
		iconSprite.setPosition(-140.0f, 3.0f);
		iconSprite.setAnchorPoint(0.0f, 0.0f);
		addChild(iconSprite, 1);
		
		// The tag from createIcon is placed at the same position as iconSprite and drawn over it
		// at the same z order.
		rewardIcon = createIcon();
		rewardIcon.setAnchorPoint(0.0f, 0.0f);
		rewardIcon.setPosition(-140.0f, 3.f);
		addChild(rewardIcon, 1);
		
		float size = 270.f;
		Paint.Align align = Paint.Align.LEFT;
		Typeface tf = owner.game.config.itemTitleFont;
		int fontsize = 12;		
		
		titleLabel = LabelFactory.createWithStroke(title, size, align, tf, fontsize, new CCTypes.ccColor3B(0, 0, 0));
		titleLabel.setAnchorPoint(0.0f, 0.0f);
		titleLabel.setPosition(-103.f, 20.0f);
		titleLabel.setColor(255, 255, 255);
		// Measured before any scaling, so the scale factor below is based on the unscaled width.
		float titleWidth = titleLabel.contentSize().width;
		LabelFactory shadowlabel = LabelFactory.create(title, size, align, tf, fontsize);
		shadowlabel.setAnchorPoint(0.0f, 0.0f);
		// The shadow sits one pixel right and one pixel down from the stroked title.
		shadowlabel.setPosition(-102.0f, 19.0f);
		shadowlabel.setColor(0, 0, 0);
		shadowlabel.setOpacity(128);
		
		float maxWidth = 221.0f;
		// Only titles wider than 221 are scaled, and that scaling shrinks them; a title 260
		// wide gets scale 221/260 = 0.85. Narrower titles keep their size.
		if (titleWidth > maxWidth) {
			float scale = maxWidth / titleWidth;
			titleLabel.setScale(scale);
			shadowlabel.setScale(scale);
		}
		
		tf = owner.game.config.itemTextFont;
		fontsize = 14;
		descLabel = LabelFactory.createWithStroke(description, size, align, tf, fontsize, new CCTypes.ccColor3B(0, 0, 0));
		descLabel.setAnchorPoint(0.0f, 0.0f);
		descLabel.setPosition(-103.f, 4.0f);
		descLabel.setColor(255, 255, 255);
		CCSprite descshadowlabel = LabelFactory.create(description, size, align, tf, fontsize);
		descshadowlabel.setAnchorPoint(0.0f, 0.0f);
		descshadowlabel.setPosition(-102.0f, 3.0f);
		descshadowlabel.setColor(0, 0, 0);
		
		addChild(shadowlabel, 1);
		addChild(descshadowlabel, 1);
		addChild(this.titleLabel, 2);
		addChild(this.descLabel, 2);
	}
	
	@Override
	public void writeTo(DataOutputStream writer) throws IOException {
		// -1 is written when there is no item; readFrom then skips the catalog lookup.
		writer.writeInt(item!=null?item.getId():-1);
	}
	
	public void setItem(ItemData item) {
		this.item = item;
		// The fixed heading becomes the title and the item name the description (empty with no
		// item); amount 0 means the base applyReward path shows no money reward.
		this.setInfo(ResHandler.getString(R.string.T_NOTIFICATION_NEW_ITEM)+":", item != null ? item.getTitle() : "", 0, "empty.png");
	}

	@Override
	public void init() {
		super.init();
		
		// start with the hidden frame
		CCSpriteFrame frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("notification_newitem04.png");
		background.setDisplayFrame(frame);
	}
}
