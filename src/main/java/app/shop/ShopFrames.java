/*
 * Looks up the shop's interface sprite frames by name in the shared sprite frame cache. Every
 * getter except getPriceFrame queries the cache on each call. getPriceFrame fetches the ten digit
 * frames once and keeps them in priceFrames.
 */
package app.shop;

import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

public class ShopFrames {
   /**
    * Holds the digit frames 0 to 9, indexed by digit; it stays null until the first getPriceFrame
    * call fills all ten at once.
    */
   private CCSpriteFrame[] priceFrames;

   public CCSpriteFrame getItemsTabIcon() {
      return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_tabicon_items.png");
   }

   public CCSpriteFrame getBuildingsTabIcon() {
      return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_tabicon_buildings.png");
   }

   public CCSpriteFrame getMoneyTabIcon() {
      return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_tabicon_money.png");
   }

   /**
    * Falls back to the frame named empty.png; TabBadge keeps this frame as the icon for tab types
    * other than 1 to 4.
    */
   public CCSpriteFrame getDefaultFrame() {
      return this.getEmptyFrame();
   }

   public CCSpriteFrame getSeedsTabIcon() {
      return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_tabicon_seeds.png");
   }

   /**
    * TabBadge shows tab1 as its selected background, tab2 when its count is zero or less and tab3
    * when its count is positive.
    */
   public CCSpriteFrame getTab1Frame() {
      return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_tab1.png");
   }

   public CCSpriteFrame getTab2Frame() {
      return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_tab2.png");
   }

   public CCSpriteFrame getTab3Frame() {
      return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_tab3.png");
   }

   /**
    * After the first call, frames are served from the array, so later changes to the cache are not
    * seen. The digit must be 0 to 9; any other value, negative ones included, throws
    * ArrayIndexOutOfBoundsException.
    */
   public CCSpriteFrame getPriceFrame(int digit) {
      if (this.priceFrames == null) {
         this.priceFrames = new CCSpriteFrame[10];

         for(int index = 0; index < this.priceFrames.length; ++index) {
            // Each name is built from the index, so index 3 looks up shop_price_3.png.
            this.priceFrames[index] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_price_" + index + ".png");
         }
      }

      return this.priceFrames[digit];
   }

   public CCSpriteFrame getEmptyFrame() {
      return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty.png");
   }

   /**
    * The info tags, prize tags and arrows come in green and red or numbered variants, and each
    * getter does its own cache lookup.
    */
   public CCSpriteFrame getGreenInfoTag1Frame() {
      return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_infotag_green1.png");
   }

   public CCSpriteFrame getRedInfoTag1Frame() {
      return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_infotag_red1.png");
   }

   public CCSpriteFrame getGreenInfoTag2Frame() {
      return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_infotag_green2.png");
   }

   public CCSpriteFrame getRedInfoTag2Frame() {
      return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_infotag_red2.png");
   }

   public CCSpriteFrame getGreenInfoTag3Frame() {
      return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_infotag_green3.png");
   }

   public CCSpriteFrame getRedInfoTag3Frame() {
      return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_infotag_red3.png");
   }

   public CCSpriteFrame getGreenPrizeTagFrame() {
      return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_prizetag_green.png");
   }

   public CCSpriteFrame getRedPrizeTagFrame() {
      return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_prizetag_red.png");
   }

   public CCSpriteFrame getLeftArrow1Frame() {
      return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_arrow_left1.png");
   }

   public CCSpriteFrame getLeftArrow2Frame() {
      return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_arrow_left2.png");
   }

   public CCSpriteFrame getRightArrow1Frame() {
      return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_arrow_right1.png");
   }

   public CCSpriteFrame getRightArrow2Frame() {
      return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_arrow_right2.png");
   }

   public CCSpriteFrame getShopIcon1Frame() {
      return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bar_shopicon1.png");
   }

   public CCSpriteFrame getShopIcon2Frame() {
      return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bar_shopicon2.png");
   }

   public CCSpriteFrame getFadeFrame() {
      return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_fade.png");
   }
}
