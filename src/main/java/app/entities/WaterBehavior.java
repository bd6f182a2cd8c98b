/*
 * Models a water puddle whose level starts at 10 and is saved and loaded as one float after the
 * base state. onTick raises the level by 11 per second up to 100, update drains it by 0.25 per
 * second, and decay drains it by 15 per second. When the level runs out, the owner's falling flag
 * is set so the entity shrinks away. getMaxScale turns the level into a scale between 8 and 12.
 */
package app.entities;

import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A puddle of water that fills up while tinted and slowly dries out.
 */
public class WaterBehavior extends EntityBehavior {
   private float waterLevel = 10f;

   public WaterBehavior(WorldEntity sprite) {
      super(sprite, false);
      this.setFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("water_2.png"));
   }

   /**
    * Drains the water and lets the puddle fall once it is empty.
    */
   @Override
   public boolean update(float dt) {
      // Once the puddle is empty, the level is clamped to 0 and the method keeps returning true on
      // each call.
      if (waterLevel <= 0f) {
         waterLevel = 0f;
         owner.falling = true;
         return true;
      }

      waterLevel -= dt * 0.25f;

      return true;
   }

   @Override
   public void saveState(DataOutputStream out) throws IOException {
      super.saveState(out);
      out.writeFloat(waterLevel);
   }

   public void setWaterLevel(float waterLevel) {
      this.waterLevel = waterLevel;
   }

   @Override
   public void decay(float dt) {
      waterLevel -= dt * 15f;

      // The cutoff is 10, not 0. For example, level 20 with dt 1 becomes 5 and then snaps to 0.
      if (waterLevel <= 10f) {
         waterLevel = 0f;
         owner.falling = true;
      }
   }

   @Override
   public void loadState(DataInputStream in) throws IOException {
      super.loadState(in);
      // The level must be read in the same order that saveState wrote it, after the base state.
      waterLevel = in.readFloat();
   }

   @Override
   public int getTypeCode() {
      return 6;
   }

   @Override
   public float getMaxScale() {
      // The scale rises by 1 for each 25 level points and stays continuous across the bands. For
      // example, level 60 gives 10 + 10/25 = 10.4, level 75 gives 11 and level 100 gives 12. An
      // empty puddle gives 0.
      if (waterLevel > 75f) {
         return 11f + (waterLevel - 75f) / 25f;
      } else if (waterLevel > 50f) {
         return 10f + (waterLevel - 50f) / 25f;
      } else if (waterLevel > 25f) {
         return 9f + (waterLevel - 25f) / 25f;
      } else if (waterLevel > 0f) {
         return 8f + waterLevel / 25f;
      } else {
         return 0f;
      }
   }

   @Override
   public float getWaterLevel() {
      return waterLevel;
   }

   @Override
   public void onPlace() {
      super.onPlace();
      // Scheduling here is what lets update drain the puddle over time.
      owner.scheduleUpdate();
      
      // Init with disabled shadow and behind the entities of the current level.
      owner.shadow.setVisible(false);
      owner.setZOrder(owner.world.getLevel() - 1);
      
      // Water does not bounce on taps.
      owner.visible = false;
      owner.setAnchorPoint(0.5F, 0.5F);
   }

   @Override
   public void onTick(float dt) {
      waterLevel += dt * 11f;
      if (waterLevel > 100f) {
         waterLevel = 100f;
      }
   }
}
