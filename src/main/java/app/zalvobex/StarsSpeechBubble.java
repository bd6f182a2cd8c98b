/*
 * Reuses SpeechBubble with another frame, the free-stars text on both lines, item 1020 selected on
 * tap, and a 7-second display time.
 */
package app.zalvobex;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.offline.pid.R;

import app.game.Pasture;

import app.shop.ItemData;
import app.shop.ProgressRegistry;
import app.ui.LabelFactory;

public class StarsSpeechBubble extends SpeechBubble
{
	
	/**
	 * Seconds shown before hiding. The base class's showDelay is private, so update is overridden
	 * to read this value instead.
	 */
	private float showDelay2 = 7;

	public StarsSpeechBubble(Pasture game) {
		super(game);
		
		// Swaps the frame after the base constructor has built the labels and actions.
		setDisplayFrame(CCSpriteFrameCache.sharedSpriteFrameCache()
				.spriteFrameByName("speech2.png"));
		
		String s = ResHandler.getString(R.string.T_SHOP_NAME_STARS_FREE);
		
		// Both lines get the same text, so the base class's random choice makes no visible
		// difference.
		for (int i = 0; i < 2; i++) {
			((LabelFactory)lines[i]).setString(s);
		}
	}

	
	/*
	 * Implement CCTargetedTouchDelegate
	 */

	@Override
	public boolean ccTouchBegan(UITouch pTouch) {
		CGGeometry.CGPoint point = pTouch.locationInView();
        point.set(CCDirector.sharedDirector().convertToGL(point));
        point.set(convertToNodeSpace(point));
        
		if (visible()) {
			if (point.x > 3 && point.y > 5 && point.x < 156 && point.y < 45) {
				// consume the touch
				
				// highlight the shop button
				game.scrollBar.selectItem(0);

				
				// Prepare the location of the first item to event handler in shop
				ItemData itemData = game.scrollBar.getActiveItemData();
				
				game.shopBar.getSlots().setLastPremiumItemId(itemData.getId());
				game.shopBar.open();
				// Same flow as the base class, but opens the shop on the item registered under
				// 1020.
				game.shopBar.onItemSelected(ProgressRegistry.getInstance().findItem(1020));

				return true;
			}
			
		}
		return false;
	}
	
	
	@Override
	public void update(float dt) {
		elapsed += dt;
		
		if (visible()) {
			if (numberOfRunningActions() == 0) {
				// Same timeout rule as the base class, with 7 seconds instead of 3.
				if (elapsed > showDelay2) {
					hideBubble();
				}
			}
		}
	}
}
