/*
 * Draws one shop tab: a background sprite, an icon chosen by tab type and a pair of counter
 * sprites showing how many entries of that type ProgressRegistry counts as completed. init builds
 * the sprites and must run before select, deselect or onEnter, which all use them. While the tab
 * is selected, its counters stay hidden. Deselecting, or entering while unselected, calls
 * refreshCount, which picks the background by count and hands the digits to the host ShopBar.
 */
package app.shop;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

public class TabBadge extends CCNode {
   private float iconX = 30.0F;
   private float iconY = 34.0F;
   /**
    * Added to the icon's x while the tab is deselected, which moves the icon from 30 to 32.
    */
   private float offsetX = 2.0F;
   private boolean selected = false;
   private CCSprite background;
   private CCSpriteFrame selectedFrame;
   private CCSpriteFrame normalFrame;
   private CCSpriteFrame dimmedFrame;
   private CCSprite leftCounter;
   private CCSprite rightCounter;
   private CCSprite icon;
   private ShopBar host;
   private ShopFrames frameSource;
   private int tabType;

   public TabBadge(ShopBar host, ShopFrames frameSource, int tabType) {
      this.host = host;
      this.frameSource = frameSource;
      this.tabType = tabType;
   }

   /**
    * A count of zero or less shows the tab2 background and hides both counters; a positive count,
    * say 3, shows the tab3 background and has the bar set the counters to 3.
    */
   private void refreshCount(ShopBar bar) {
      int count = ProgressRegistry.getInstance().countCompleted(this.tabType);
      if (count <= 0) {
         this.background.setDisplayFrame(this.normalFrame);
         this.leftCounter.setVisible(false);
         this.rightCounter.setVisible(false);
      } else {
         this.background.setDisplayFrame(this.dimmedFrame);
         this.leftCounter.setVisible(true);
         this.rightCounter.setVisible(true);
         bar.setCountDisplay(this.leftCounter, this.rightCounter, count);
      }

   }

   /**
    * Tab types 1 to 4 pick the items, seeds, buildings or money icon; any other type keeps the
    * empty default frame. The icon goes at z 2, above the counters.
    */
   public void addIcon() {
      CCSpriteFrame frame = this.frameSource.getDefaultFrame();
      switch(this.tabType) {
      case 1:
         frame = this.frameSource.getItemsTabIcon();
         break;
      case 2:
         frame = this.frameSource.getSeedsTabIcon();
         break;
      case 3:
         frame = this.frameSource.getBuildingsTabIcon();
         break;
      case 4:
         frame = this.frameSource.getMoneyTabIcon();
      }

      this.icon = CCSprite.spriteWithSpriteFrame(frame);
      this.icon.setPosition((float)this.iconX, (float)this.iconY);
      this.background.addChild(this.icon, 2);
   }

   public void select() {
      // Selecting an already selected tab changes nothing.
      if (!this.selected) {
         this.selected = true;
         this.background.setDisplayFrame(this.selectedFrame);
         this.icon.setPosition((float)this.iconX, (float)this.iconY);
         this.leftCounter.setVisible(false);
         this.rightCounter.setVisible(false);
      }

   }

   public void deselect() {
      if (this.selected) {
         this.selected = false;
         this.icon.setPosition(this.iconX + this.offsetX, (float)this.iconY);
         // refreshCount, not this method, restores the background, so the frame shown depends on
         // the current count.
         this.refreshCount(this.host);
      }

   }

   @Override
   public void init() {
      super.init();
      this.selectedFrame = this.frameSource.getTab1Frame();
      this.normalFrame = this.frameSource.getTab2Frame();
      this.dimmedFrame = this.frameSource.getTab3Frame();
      this.background = CCSprite.spriteWithSpriteFrame(this.normalFrame);
      // Anchored at its top-right corner, so the tab extends left and down from the node's origin.
      this.background.setAnchorPoint(1.0F, 1.0F);
      this.addChild(this.background, 1);
      this.leftCounter = CCSprite.spriteWithSpriteFrameName("empty.png");
      this.leftCounter.setAnchorPoint(1.0F, 0.5F);
      this.rightCounter = CCSprite.spriteWithSpriteFrameName("empty.png");
      this.rightCounter.setAnchorPoint(0.0F, 0.5F);
      // The left counter ends at x 13 and the right counter starts at x 11, so the two overlap by
      // 2 points.
      this.leftCounter.setPosition(13.0F, 34.0F);
      this.rightCounter.setPosition(11.0F, 34.0F);
      this.leftCounter.setVisible(false);
      this.rightCounter.setVisible(false);
      this.background.addChild(this.leftCounter);
      this.background.addChild(this.rightCounter);
      this.selected = false;
      // refreshCount needs the background and the counters created above, and addIcon needs the
      // background.
      this.refreshCount(this.host);
      this.addIcon();
   }

   @Override
   public void onEnter() {
      super.onEnter();
      // Running actions are stopped first so that repeated entries do not stack pulses; each
      // counter then swells to 1.2 and shrinks to 0.8 every 0.6 s.
      this.leftCounter.stopAllActions();
      this.rightCounter.stopAllActions();
      CCActionInterval.CCScaleTo leftGrow = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3F, 1.2F);
      CCActionInterval.CCScaleTo leftShrink = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3F, 0.8F);
      CCActionInterval.CCScaleTo rightGrow = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3F, 1.2F);
      CCActionInterval.CCScaleTo rightShrink = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3F, 0.8F);
      CCActionInterval.CCSequence leftPulse = CCActionInterval.CCSequence.actions(leftGrow, leftShrink);
      CCActionInterval.CCSequence rightPulse = CCActionInterval.CCSequence.actions(rightGrow, rightShrink);
      CCAction.CCRepeatForever leftRepeat = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, leftPulse);
      CCAction.CCRepeatForever rightRepeat = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, rightPulse);
      this.leftCounter.runAction(leftRepeat);
      this.rightCounter.runAction(rightRepeat);
      // A selected tab keeps its counters hidden, so the count is refreshed only when the tab is
      // unselected.
      if (!this.selected) {
         this.refreshCount(this.host);
      }

   }
}
