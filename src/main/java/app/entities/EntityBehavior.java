package app.entities;

import com.hg.android.cocos2d.CCSpriteFrame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A behavior attached to a {@link WorldEntity}. It reacts to input such as
 * touches, controls the appearance of the entity's sprite and serializes its
 * own state.
 */
public class EntityBehavior {
   /**
    * One behavior per entity, fixed for its lifetime.
    */
   protected final WorldEntity owner;
   protected boolean enabled = true;
   int id;
   protected CCSpriteFrame frame = null;

   public void onTap(int x, int y, int selectionCount) {
   }

   /**
    * Lets the entity fall away, unless this behavior is disabled.
    */
   public void onRelease() {
      if (!enabled) {
         return;
      }
      startFalling();
   }

   /**
    * Is called when the entity was tapped. By default the entity bounces with
    * sound.
    */
   public boolean onTapped(float x, float y) {
      owner.tapBounce(true);
      return false;
   }

   public void onTouchEnd() {
   }

   public boolean update(float dt) {
      return false;
   }

   public void saveState(DataOutputStream out) throws IOException {
   }

   public void decay(float dt) {
   }

   /**
    * The entity shrinks in its own update and then removes itself from the world.
    */
   protected void startFalling() {
      owner.falling = true;
      owner.scheduleUpdate();
   }

   public boolean isTouchable() {
      return false;
   }

   public CCSpriteFrame getFrame() {
      return frame;
   }

   public float getSpeed() {
      return 0f;
   }

   public float getWeight() {
      return 0f;
   }

   public float getAltitude() {
      return 0f;
   }

   public float getDepthOffset() {
      return 0f;
   }

   public float getDrag() {
      return 0f;
   }

   public int getTypeCode() {
      return 0;
   }

   public float getMaxScale() {
      return 0f;
   }

   public float getWaterLevel() {
      return 0f;
   }
   public void loadState(DataInputStream in) throws IOException {
      
   }
   /**
    * Called when the corresponding onscreen entity has been bounced by a tap.
    */
   protected void onHit() {
   }

   public void onCleanup() {
   }

   /**
    * Applies this behavior's frame to the owning sprite and updates its
    * dimensions and grid registration.
    */
   public void onPlace() {
      // A behavior with no frame leaves the sprite's frame, radius and grid slot unchanged.
      if (frame != null) {
         owner.frame = frame;
         owner.setDisplayFrame(frame);
         // The radius is recomputed from the new frame's size, since the previous frame may differ
         // in width.
         owner.halfWidth = owner.contentSize().width / 2f;
         owner.radiusSq = owner.halfWidth * owner.halfWidth;

         owner.registerSlot();
      }
   }

   public void onTick(float dt) {
   }

   public void setEnabled(boolean enabled) {
      this.enabled = enabled;
   }

   /**
    * @param sprite The sprite to attach this behavior to.
    * @param enableGrowth The initial interactable state of the sprite.
    */
   public EntityBehavior(WorldEntity sprite, boolean enableGrowth) {
      this.owner = sprite;
      // The constructor overwrites the sprite's interactable flag and assigns a random id in
      // 0..99990. load replaces that id with the saved one.
      sprite.interactable = enableGrowth;
      id = sprite.world.random.nextInt(99991);
   }

   public void onSync() {
   }

   public void onDrag(float dx, float dy) {
   }

   /**
    * The owner's frame is also set, so its shadow and later placement use this frame.
    */
   public void setFrame(CCSpriteFrame frame) {
      this.frame = frame;
      owner.frame = frame;
   }

   public void setId(int id) {
      this.id = id;
   }

}
