/*
 * A scene that hosts the ShopBar. On entry it reparents the bar, its scroll bar and the happy
 * points root into itself. It draws the game layer before its children and maps the back key to
 * deselecting and closing with save.
 */
package app.shop;

import android.view.KeyEvent;

import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCTouchDispatcher;

public class TutorialScene extends CCScene {

   ShopBar tutorial;


   public TutorialScene(ShopBar tutorial) {
      this.tutorial = tutorial;
   }

   @Override
   public void ccKeyUp(KeyEvent event, int keyCode) {
      // Key releases are ignored while the last touch is under 200 old.
      if (CCTouchDispatcher.sharedDispatcher().getLastTouchAge() >= 200) {
         if (keyCode == KeyEvent.KEYCODE_BACK) {
            tutorial.gameLayer.scrollBar.selectItem(-1);
            tutorial.closeAndSave();
         } else {
            super.ccKeyUp(event, keyCode);
         }
      }
   }

   @Override
   public void onEnter() {
      super.onEnter();
      // Detached without cleanup and given onExit, so re-adding it at z -5 below the bar starts it
      // afresh.
      tutorial.gameLayer.scrollBar.asNode().removeFromParentAndCleanup(false);
      tutorial.gameLayer.scrollBar.asNode().onExit();
      if (tutorial.parent() != this) {
         tutorial.removeFromParentAndCleanup(false);
         addChild(tutorial, 0);
      }
      addChild(tutorial.gameLayer.scrollBar.asNode(), -5);
      CCNode n = tutorial.gameLayer.happyPoints.getRoot();
      if (n.parent() != this) {
         n.removeFromParentAndCleanup(false);
         addChild(n, -4);
      }
   }

   @Override
   public void visit() {
      tutorial.gameLayer.visit();
      super.visit();
   }

}
