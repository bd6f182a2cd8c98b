/*
 * Walks the player through the shop with bubble tooltips chosen by step, driven once per frame
 * from update. init registers the touch handler, builds tooltips 1 to 4 at scale 0 and schedules
 * updates. updateStep positions the current tooltip and, while armed, pops it up after a short
 * delay. A tap or dismissTooltip shrinks it, then an instant action either re-arms the same step
 * or increments step. Past step 4 the overlay removes itself.
 */
package app.shop;

import android.graphics.Paint;

import app.game.Pasture;
import app.ui.LabelFactory;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTouchDelegateProtocol;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.offline.pid.R;

import java.util.ArrayList;

public class ShopTutorialOverlay extends CCNode implements CCTouchDelegateProtocol.CCTargetedTouchDelegate {

   /**
    * Scratch point for the shop bar position queries, reused each frame.
    */
   private CGGeometry.CGPoint tempPoint = new CGGeometry.CGPoint();
   /**
    * Indexed by step; entry 0 is never set up in init, because step 0 uses one tooltip per scroll
    * bar item in tooltipList.
    */
   private CCSprite[] tooltipSprites = {
      CCSprite.spriteWithSpriteFrameName("tooltip2.png"),
      CCSprite.spriteWithSpriteFrameName("tooltip1.png"),
      CCSprite.spriteWithSpriteFrameName("tooltip1.png"),
      CCSprite.spriteWithSpriteFrameName("tooltip2.png"),
      CCSprite.spriteWithSpriteFrameName("tooltip2.png")
   };
   /**
    * Countdown in seconds shared by both tick methods: a first armed tick shows its tooltip at
    * once, later ones wait 0.25.
    */
   private float delayTimer = 0.0F;
   private Pasture host;
   private String[] tooltipTexts = {
      ResHandler.getString(R.string.T_SHOP_TUTORIAL_03),
      ResHandler.getString(R.string.T_SHOP_TUTORIAL_01),
      ResHandler.getString(R.string.T_SHOP_TUTORIAL_02),
      ResHandler.getString(R.string.T_SHOP_TUTORIAL_05),
      ResHandler.getString(R.string.T_SHOP_TUTORIAL_04)
   };
   private ArrayList<CCSprite> tooltipList = new ArrayList<>();
   boolean finished;
   /**
    * True while the current tooltip still has to pop up; the tick methods clear it and the dismiss
    * actions set it again.
    */
   boolean armed;
   /**
    * True from a dismissal until its sequence ends, so steps 2 and 3 stop moving a shrinking
    * tooltip.
    */
   boolean advanced;
   int step;
   // Per tooltip: x, y, anchor x, anchor y
   private float[] layout;

   public ShopTutorialOverlay(Pasture host, int step) {
      this.host = host;
      finished = false;
      armed = true;
      advanced = false;
      this.step = step;
      // Five tooltips times four values. A 480 wide view with leftWidth 60 puts tooltips 0 and 3
      // at x 365, right-anchored, while 1 and 2 hang from their left edge.
      float[] values = new float[20];
      values[0] = host.getViewSize().width - 55.0F - host.shopBar.leftWidth;
      values[1] = 175.0F;
      values[2] = 1.0F;
      values[3] = 0.5F;
      values[4] = 10.0F;
      values[5] = 205.0F;
      values[6] = 0.0F;
      values[7] = 0.5F;
      values[8] = 50.0F;
      values[9] = 193.0F;
      values[10] = 0.0F;
      values[11] = 0.5F;
      values[12] = host.getViewSize().width - 55.0F - host.shopBar.leftWidth;
      values[13] = 175.0F;
      values[14] = 1.0F;
      values[15] = 0.5F;
      values[16] = host.getViewSize().width - host.shopBar.leftWidth - host.shopBar.rightWidth - 15.0F;
      values[17] = 231.0F;
      values[18] = 1.0F;
      values[19] = 0.5F;
      layout = values;
   }

   private void tickSingle(CCSprite sprite, float deltaTime) {
      // Pops up only a tooltip still at scale 0, once per arming: the timer runs down first, then
      // the animation starts and armed clears.
      if (sprite.scale() <= 0.0F && armed) {
         if (delayTimer > 0.0F) {
            delayTimer -= deltaTime;
         } else {
            delayTimer = 0.25F;
            startIdleAnimation(sprite);
            armed = false;
         }
      }
   }

   private void tickList(ArrayList<CCSprite> list, float deltaTime) {
      if (armed) {
         if (delayTimer > 0.0F) {
            delayTimer -= deltaTime;
         } else {
            delayTimer = 0.25F;
            for (CCSprite sprite : list) {
               if (sprite.scale() <= 0.0F) {
                  startIdleAnimation(sprite);
               }
            }
            armed = false;
         }
      }
   }

   private void updateTooltipVisibility() {
      // The list tooltip at index k shows only when the scroll index exceeds k + 1; with scroll
      // index 3, entries 0 and 1 show.
      int slotCount = host.scrollBar.getScrollIndex();
      for (CCSprite sprite : tooltipList) {
         if (slotCount <= tooltipList.indexOf(sprite) + 1) {
            sprite.setVisible(false);
         } else {
            sprite.setVisible(true);
         }
      }
   }

   private boolean containsPoint(CCSprite sprite, CGGeometry.CGPoint point) {
      // Hit box from content size with 1.5 times the height, placed by anchor: width 100, height
      // 40, anchor (1, 0.5) at (300, 175) accepts x in (200, 300) and y in (145, 205).
      float width = sprite.contentSize().width;
      float height = sprite.contentSize().height * 1.5F;
      return point.x > sprite.position.x - sprite.anchorPoint().x * width
         && point.x < sprite.position.x + width * (1.0F - sprite.anchorPoint().x)
         && point.y > sprite.position.y - sprite.anchorPoint().y * height
         && point.y < sprite.position.y + height * (1.0F - sprite.anchorPoint().y);
   }

   private void runDismissAction(CCSprite sprite, int advanceType) {
      CCActionInterval.CCScaleTo scaleDown = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.25F, 0.0F);
      CCActionInstant finalAction;
      if (advanceType == 0) {
         finalAction = new ResetFlagsAction();
      } else {
         finalAction = new AdvanceStepAction();
      }
      finalAction.init();
      CCActionInterval sequence = CCActionInterval.CCSequence.actions(scaleDown, finalAction);
      // Stops the looping bounce and any unfinished scale-up, which would otherwise keep acting
      // while the 0.25 second shrink and its flag action run.
      sprite.stopAllActions();
      sprite.runAction(sequence);
   }

   private void startIdleAnimation(CCSprite sprite) {
      CCActionInterval scaleUp = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5F, 1.0F);
      CCActionInterval moveUp = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveBy.class, 0.4F, 1.0F, 0.0F);
      CCActionInterval moveDown = moveUp.reverse();
      // For a relative move of d the loop plays d, -d, -d, d, summing to zero, so repeating it
      // keeps the tooltip around its place.
      CCActionInterval bounce = CCActionInterval.CCSequence.actions(moveUp, moveDown, moveUp.reverse(), moveUp);
      CCAction repeatForever = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, bounce);
      repeatForever.setTag(42);
      sprite.stopAllActions();
      if (sprite.getActionByTag(42) == null) {
         sprite.runAction(repeatForever);
      }
      sprite.runAction(scaleUp);
   }

   private void updateStep(CCSprite activeSprite, float deltaTime) {
      float cameraY = host.scrollBar.slotYForIndex(-1);
      float offsetY = cameraY - host.shopBar.position.y;
      switch (step) {
         case 0:
            // List tooltips take tooltip 0's anchor and x and their own slot's y in shop bar
            // space, starting at scale 0 for tickList.
            if (armed) {
               int slotCount = host.scrollBar.getItemCount();
               for (int i = 0; i < slotCount; i++) {
                  if (i != host.scrollBar.getSelectedIndex()) {
                     CCSprite tooltip = CCSprite.spriteWithSpriteFrameName("tooltip2.png");
                     tooltip.setAnchorPoint(layout[2], layout[3]);
                     CCSprite label = LabelFactory.createLabel(tooltipTexts[0], 155.0F, Paint.Align.CENTER, host.config.bodyTypeface, 12);
                     label.setColor(0, 0, 0);
                     // The label is centred, then nudged 3 units off the anchored edge: a 170 wide
                     // bubble anchored at x 1 puts it at 82.
                     label.setPosition(tooltip.contentSize().width / 2.0F + (0.5F - layout[2]) * 6.0F, tooltip.contentSize().height / 2.0F);
                     tooltip.addChild(label);
                     float localY = host.scrollBar.slotYForIndex(i) - host.shopBar.position.y;
                     tooltip.setPosition(layout[0], localY);
                     tooltip.setScale(0.0F);
                     addChild(tooltip);
                     tooltipList.add(tooltip);
                     updateTooltipVisibility();
                  }
               }
               tickList(tooltipList, deltaTime);
            } else {
               updateTooltipVisibility();
            }
            break;
         case 1:
            if (armed) {
               host.shopBar.getSlots().getFirstTabPosition(tempPoint);
               setTooltipPosition(1, tempPoint.x - host.shopBar.leftWidth, tempPoint.y);
            }
            tickSingle(activeSprite, deltaTime);
            break;
         case 2:
            if (!advanced) {
               host.shopBar.getSlots().getFirstAvailablePosition(tempPoint);
               // An infinite coordinate from the slot query means no usable position, so that axis
               // falls back to tooltip 2's layout point.
               setTooltipPosition(2, !Float.isInfinite(tempPoint.x) ? tempPoint.x - host.shopBar.leftWidth : layout[8], !Float.isInfinite(tempPoint.y) ? tempPoint.y - host.shopBar.position.y : layout[9]);
               setTooltipVisible(2, !host.shopBar.isLocked());
            }
            tickSingle(activeSprite, deltaTime);
            break;
         case 3:
            if (!advanced) {
               // An infinite x keeps the current x, so only y follows the slot.
               setTooltipPosition(3, Float.POSITIVE_INFINITY, offsetY);
            }
            tickSingle(activeSprite, deltaTime);
            break;
         case 4:
            tickSingle(activeSprite, deltaTime);
            if (!finished) {
               finished = true;
            }
            break;
         default:
            // Teardown stops updates, removes the node and clears the shop bar's dialog reference.
            unscheduleUpdate();
            removeFromParentAndCleanup(true);
            host.shopBar.dialog = null;
      }
   }

   public int getStep() {
      return step;
   }

   public boolean isFinished() {
      return finished;
   }

   public void dismissTooltip(int advanceType) {
      // advanceType also indexes tooltipSprites, so it must be 0 to 4.
      CCSprite sprite = tooltipSprites[advanceType];
      if (advanceType == 0) {
         // Type 0 shrinks every showing list tooltip; only the last advances the step.
         for (CCSprite item : tooltipList) {
            if (item.scale() > 0.0F) {
               if (tooltipList.indexOf(item) == tooltipList.size() - 1) {
                  runDismissAction(item, -1);
               } else {
                  runDismissAction(item, 0);
               }
            }
         }
      } else if (sprite.scale() > 0.0F) {
         runDismissAction(sprite, -1);
      } else {
         // Nothing is showing, so advanced stays false.
         return;
      }
      advanced = true;
   }

   public void setTooltipPosition(int index, float x, float y) {
      // An infinite coordinate keeps that axis, letting callers move one axis alone.
      float px = Float.isInfinite(x) ? tooltipSprites[index].position.x : x;
      float py = Float.isInfinite(y) ? tooltipSprites[index].position.y : y;
      tooltipSprites[index].setPosition(px, py);
   }

   public void setTooltipVisible(int index, boolean visible) {
      tooltipSprites[index].setVisible(visible);
   }

   @Override
   public boolean ccTouchBegan(UITouch touch) {
      CGGeometry.CGPoint viewLocation = touch.locationInView();
      CGGeometry.CGPoint glLocation = CCDirector.sharedDirector().convertToGL(viewLocation);
      CGGeometry.CGPoint localPoint = convertToNodeSpace(glLocation);
      for (CCSprite sprite : tooltipSprites) {
         if (containsPoint(sprite, localPoint) && sprite.scale() > 0.0F && sprite.visible()) {
            runDismissAction(sprite, -1);
         }
      }
      boolean containsPointForList = false;
      for (CCSprite obj : tooltipList) {
         if (containsPoint(obj, localPoint) && obj.scale() > 0.0F && obj.visible()) {
            containsPointForList = true;
         }
      }
      // A hit on any shown list tooltip dismisses the whole list, with the last entry advancing.
      if (containsPointForList) {
         for (CCSprite obj : tooltipList) {
            if (tooltipList.indexOf(obj) == tooltipList.size() - 1) {
               runDismissAction(obj, -1);
            } else {
               runDismissAction(obj, 0);
            }
         }
      }
      // Returning false leaves the touch unclaimed, so other delegates still get it and this node
      // gets no move, end or cancel calls.
      return false;
   }

   @Override
   public void ccTouchCancelled(UITouch touch) {
   }

   @Override
   public void ccTouchEnded(UITouch touch) {
   }

   @Override
   public void ccTouchMoved(UITouch touch) {
   }

   @Override
   public void init() {
      super.init();
      // Integer.MIN_VALUE is the highest priority, so this node sees touches before other targeted
      // delegates, and false means it never swallows them.
      CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, Integer.MIN_VALUE, false);
      int length = tooltipSprites.length;
      for (int i = 0; i < length; i++) {
         if (i != 0) {
            tooltipSprites[i].setPosition(layout[i * 4], layout[i * 4 + 1]);
            tooltipSprites[i].setAnchorPoint(layout[i * 4 + 2], layout[i * 4 + 3]);
            CCSprite label = LabelFactory.createSizedLabel(tooltipTexts[i], 155.0F, 24.0F, Paint.Align.CENTER, host.config.bodyTypeface, 12);
            label.setColor(0, 0, 0);
            label.setPosition(tooltipSprites[i].contentSize().width / 2.0F + (0.5F - layout[i * 4 + 2]) * 6.0F, tooltipSprites[i].contentSize().height / 2.0F);
            tooltipSprites[i].addChild(label);
            tooltipSprites[i].setScale(0.0F);
            addChild(tooltipSprites[i]);
         }
      }
      scheduleUpdate();
   }

   @Override
   public void update(float deltaTime) {
      // The step < 5 guard keeps the index in range; later steps pass null, which only the
      // teardown branch receives.
      CCSprite activeSprite = step < 5 ? tooltipSprites[step] : null;
      updateStep(activeSprite, deltaTime);
   }


   // --- Inner non-static classes ---

   private class ResetFlagsAction extends CCActionInstant {

      @Override
      public void startWithTarget(NSObject target) {
         // Runs after the shrink and re-arms the same step, so its tooltip can pop up again.
         super.startWithTarget(target);
         ShopTutorialOverlay overlay = ShopTutorialOverlay.this;
         overlay.armed = true;
         overlay.advanced = false;
      }
   }

   private class AdvanceStepAction extends CCActionInstant {

      @Override
      public void startWithTarget(NSObject target) {
         // Runs after the shrink, moving to the next step and re-arming it; after step 4 the next
         // frame tears the overlay down.
         super.startWithTarget(target);
         ShopTutorialOverlay overlay = ShopTutorialOverlay.this;
         overlay.step++;
         overlay.armed = true;
         overlay.advanced = false;
      }
   }

}
