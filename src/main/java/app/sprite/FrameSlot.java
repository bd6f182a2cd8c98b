/*
 * Holds two sprite frames looked up by name in the shared cache, an optional resource label and a
 * byte state code; the queries are derived from that code. init, begin and activateIfReady are the
 * methods that move the state, each under its own condition.
 */
package app.sprite;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import app.game.Pasture;

public class FrameSlot {
   private String text;
   private CCSpriteFrame normalFrame;
   private CCSpriteFrame selectedFrame;
   private int index;
   private byte state;
   private boolean forced, enabled;

   /** Polled while armed (8): a sign with no waiting rule of its own comes at once. */
   public void init() {
      setState((byte) 1);
   }

   public FrameSlot(int index, byte state, boolean forced, boolean active, String frame, String frameSelected, int text, final Pasture owner) {
      this.index = index;
      this.normalFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frame);
      this.selectedFrame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frameSelected);
      // With an id of -1 the label stays null, so getText returns null.
      if (text != -1) {
         this.text = ResHandler.getString(text);
      }
      this.forced = forced;
      this.state = state;
      this.enabled = active;
   }

   public CCSpriteFrame getNormalFrame() {
      return this.normalFrame;
   }

   public CCSpriteFrame getSelectedFrame() {
      return this.selectedFrame;
   }

   public String getText() {
      return this.text;
   }

   public int getIndex() {
      return this.index;
   }

   /**
    * State 7 or the constructor's forced flag, so a forced slot reads active in every state.
    */
   public boolean isActive() {
      if (this.state == 7) return true;
      return this.forced;
   }

   public byte getState() {
      return this.state;
   }

   public boolean isEnabled() {
      return this.enabled;
   }

   /**
    * Exactly states 5 and 6; activateIfReady enters 5.
    */
   public boolean isBusy() {
      if (this.state == 5) return true;
      if (this.state == 6) return true;
      return false;
   }

   public void onShow() {
   }

   public void onHide() {
   }

   public void onTouch() {
   }

   public void onRelease() {
   }

   public void setState(byte state) {
      this.state = state;
   }

   /**
    * State 3 becomes 5 and returns true; any other state is left as is and returns false.
    */
   public boolean activateIfReady() {
      if (this.state != 3) return false;
      setState((byte) 5);
      return true;
   }

   /**
    * Unlike init, which always sets 1, this only advances from 0.
    */
   public void begin() {
      if (this.state == 0) {
         this.state = 1;
      }
   }
}
