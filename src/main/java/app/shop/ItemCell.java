/*
 * A shop row node that draws one ItemData as a three-piece tag background, a status icon, and
 * title and description labels. init builds the sprites for the given width and must run before
 * setItem or refresh, because updateView uses the icon and tag sprites. updateView rebuilds the
 * whole look from the current item. It colours the tag red or green, sets the icon's selection,
 * and tells the owning ShopBar to lock or unlock. It then recreates the labels, swapping in a
 * locked-reason text for unowned items.
 */
package app.shop;

import android.graphics.Paint;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.offline.pid.R;

import app.ui.LabelFactory;

/**
 * Other shop code reads the item back through getItem.
 */
public class ItemCell extends CCNode {
	private ShopFrames frames;
	private ShopBar context;
	private CCSprite leftSprite, rightSprite, middleSprite;
	private CCLabelTTF nameLabel, descLabel;
	private ItemData item;
	private float width;
	/**
	 * Description text box, sized in init as (width - 65) by 41.
	 */
	private CGGeometry.CGSize bounds = new CGGeometry.CGSize();
	private ShopItemView statusIcon;
	
	public ItemCell(ShopBar context, ShopFrames f, float inWidth) {
		this.context = context;
		frames = f;
		width = inWidth;
	}
	
	public ItemData getItem() {
		return item;
	}
	
	public void refresh() {
		updateView();
	}

	public void setItem(ItemData item) {
		// Same reference means nothing is rebuilt, so refresh is the way to force a redraw after
		// points or ownership change.
		if(this.item == item) return;	
		this.item = item;
		updateView();
	}
	
	@Override
	public void init() {
		super.init();
		statusIcon = ShopItemView.create(null, frames);
		addChild(statusIcon, 15);
		statusIcon.setAnchorPoint(0, 0);
		// The z-orders left 3, right 2 and middle 1 put both caps over the stretched middle piece.
		leftSprite = CCSprite.spriteWithSpriteFrame(frames.getGreenInfoTag1Frame());
		addChild(leftSprite, 3);
		leftSprite.setAnchorPoint(0.0f, 0.0f);
		middleSprite = CCSprite.spriteWithSpriteFrame(frames.getGreenInfoTag2Frame());
		addChild(middleSprite, 1);
		middleSprite.setAnchorPoint(0.0f, 0.0f);
		rightSprite = CCSprite.spriteWithSpriteFrame(frames.getGreenInfoTag3Frame());
		addChild(rightSprite, 2);
		rightSprite.setAnchorPoint(1.0f, 0.0f);
		
		leftSprite.setPosition(0,0);
		rightSprite.setPosition(width, 0);
		middleSprite.setPosition(12.5f, 0);
		// The middle starts at 12.5 and is stretched by (width - 25) / 25. For example, a width of
		// 200 gives a scale of 7.
		float s = (width - 25f) / 25f;
		middleSprite.setScaleX(s);
		statusIcon.setPosition(5, 3);
		
		// The text starts at x = 60, so a width of (width - 65) ends 5 units short of the right
		// cap's edge. With width 200 the text spans 60 to 195.
		bounds.set(width - 60 - 5 , 41);
	}
	
	private void updateView() {
		statusIcon.setItem(item);
		boolean purchased = item != null && item.isOwned();
		// Old labels are always removed first, so a null item or one failing the title check
		// leaves the cell with no text.
		if(nameLabel != null) {
			nameLabel.removeFromParentAndCleanup(true);
		}
		
		if(descLabel != null) {
			descLabel.removeFromParentAndCleanup(true);
		}
		
		// state 4 means locked
		if(item == null || item.getState() != 4) { // unlocked
			if(item != null) {
				// onEquip runs on every refresh of an unlocked item, not only on the first
				// display.
				item.onEquip(context.gameLayer);
			}
			statusIcon.setVisible(true);
			context.unlock();
			
			// Red unless the item exists, is owned and happyPoints is at least the price. Only
			// that case shows the green tag and a selected icon.
			if(item == null || !purchased || context.gameLayer.happyPoints.getPoints() < item.getPrice()){
				leftSprite.setDisplayFrame(frames.getRedInfoTag1Frame());
				rightSprite.setDisplayFrame(frames.getRedInfoTag3Frame());
				middleSprite.setDisplayFrame(frames.getRedInfoTag2Frame());
				statusIcon.setSelected(false);
			} else {
				leftSprite.setDisplayFrame(frames.getGreenInfoTag1Frame());
				rightSprite.setDisplayFrame(frames.getGreenInfoTag3Frame());
				middleSprite.setDisplayFrame(frames.getGreenInfoTag2Frame());
				statusIcon.setSelected(true);
			}
		} else { //locked

			// The locked branch leaves the tag frames as they were last set and only updates the
			// icon and the ShopBar lock.
			statusIcon.setVisible(true);			
			if(purchased) {
				statusIcon.setSelected(true);
			} else {
				statusIcon.setSelected(false);
			}
			context.lock();
		}
					
		if(item != null && item.getTitle() != "" && item.getDescription() != "" ) {
			nameLabel = CCLabelTTF.labelWithString(item.getTitle(), 
					context.gameLayer.config.titleTypeface, 
					14);
			addChild(nameLabel, 10);
			nameLabel.setAnchorPoint(0, 0);
			nameLabel.setColor(0, 0, 0);
			String descText = item.getDescription();
			
			// Owned items keep their own description. Unowned ones of kinds 0, 1, 2, 3, 5 and 6
			// get a replacement text, and any other kind keeps the description.
			if(!purchased) {
				switch(item.getKind()) {
				case 0:
					descText = ResHandler.getString(R.string.T_ITEM_LOCKED);
					break;
				case 3:
					descText = ResHandler.getString(R.string.T_SHOP_DESC_LOCKED);
					break;
				case 2:
					descText = ResHandler.getString(R.string.T_ITEM_LOCKED_BY_CHALLENGE)+": "+context.gameLayer.progressTracker.getCount()+"/"+item.getProgress();
					break;
				case 1:
					// The level is shown as progress + 1, so progress 4 is displayed as 5.
					descText =  ResHandler.getString(R.string.T_ITEM_LOCKED_BY_LEVEL)+" "+
								ResHandler.getString(R.string.T_STATISTICS_HEADLINE)+" "+
								(item.getProgress()+1)+" "+
								ResHandler.getString(R.string.T_ITEM_LOCKED_BY_LEVEL_2);
					break;
				case 5:
					descText = lockedText(false);
					break;
				case 6:
					descText = lockedText(true);
					break;
				}
			}
			descLabel = LabelFactory.createLabel(descText, 
					bounds.width,
					bounds.height, 
					Paint.Align.LEFT, 
					context.gameLayer.config.bodyTypeface, 
					12 );
			addChild(descLabel, 11);
			descLabel.setAnchorPoint(0, 1);
			descLabel.setColor(0, 0, 0);

			// The name is anchored by its bottom-left at y 40, and the description by its top-left
			// at y 44, hanging down into its 41-high box.
			nameLabel.setPosition(60, 40);
			descLabel.setPosition(60, 44);
			
			float nameWidth = nameLabel.contentSize().width;
			// Only the name is squeezed. For example, with bounds 135 and a name 180 wide, sx is
			// 0.75 and the y scale is 0.825, never above 1.
			if(nameWidth > bounds.width) {
				float sx = bounds.width / nameWidth;
				nameLabel.setScaleX(sx);
				nameLabel.setScaleY(Math.min(1, sx*1.1f));
			}	
		}
	}
	
	/**
	 * Reads item, so it relies on being called only inside updateView's non-null item block.
	 * Unmatched progress values fall back to the generic level text with "???".
	 */
	private String lockedText(boolean onlyWinter) {
		String descText = ResHandler.getString(R.string.T_ITEM_LOCKED_BY_LEVEL)+" "+
				ResHandler.getString(R.string.T_STATISTICS_HEADLINE)+" ??? "+
				ResHandler.getString(R.string.T_ITEM_LOCKED_BY_LEVEL_2);
		
		if(onlyWinter) {
			if(item.getProgress() == 14) {
				descText = ResHandler.getString(R.string.T_ITEM_ONLY_WINTER);
			}
		} else {
			switch(item.getProgress()) {
			case 13:
				descText = ResHandler.getString(R.string.T_ITEM_LOCKED_BY_HALLOWEEN);
				break;
			case 12:
				descText = ResHandler.getString(R.string.T_ITEM_LOCKED_BY_SOCCER);
				break;
			case 11:
				descText = ResHandler.getString(R.string.T_ITEM_LOCKED_BY_VALENTINE);
				break;
			case 14:
				descText = ResHandler.getString(R.string.T_ITEM_LOCKED_BY_WINTER);
				break;
			case 15:
				descText = ResHandler.getString(R.string.T_ITEM_LOCKED_BY_GOOGLE_PLAY);
				break;
			}
		}
		return descText;
	}
}
