/*
 * Looks up groups of scenery sprite frames by name in the shared cocos2d sprite frame cache. The
 * constructor requests sprite group 2 from SpriteCache, and each getter then maps its fixed name
 * list to frames through loadFrames. The four getters for big stones, stones, small stones and
 * stumps keep their array after the first call and return that same array afterwards. The other
 * nine build a new array on every call.
 */
package app.entities;

import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import app.config.SpriteCache;

/**
 * Some names appear in several lists, for example "stack_1.png" in the camp, hut and hut-stack
 * lists, and all of them resolve through the same cache entry.
 */
public class SceneryFrames {
   private final static String[] bigStoneNames = {
      "stonebig_1.png", "stonebig_2.png", "stonebig_3.png"
   };

   private final static String[] campNames = {
      "stack_1.png", "stake_1.png", "tent_1.png", "tent_2.png", "fur_1.png",
      "bg3_plant01.png", "bg3_plant04.png"
   };

   private final static String[] fenceTreeNames = {
      "fence_1.png", "fence_2.png", "tree_1.png", "tree_2.png"
   };

   private final static String[] hutNames = {
      "hut_1.png", "hut_2.png", "stack_1.png", "fence_1.png", "fence_2.png"
   };

   private final static String[] hutStackNames = {
      "hut_1.png", "stack_1.png", "fence_1.png", "fence_2.png"
   };

   private final static String[] logNames = {
      "log_1.png"
   };

   private final static String[] mushroomNames = {
      "mushroom_1.png", "mushroom_2.png"
   };

   private final static String[] plantNames3 = {
      "bg3_plant01.png", "bg3_plant02.png", "bg3_plant03.png",
      "bg3_plant04.png", "bg3_plant05.png"
   };

   private final static String[] plantNames4 = {
      "bg4_plant01.png", "bg4_plant02.png", "bg4_plant03.png",
      "bg4_plant04.png", "bg4_plant05.png", "bg4_plant06.png",
      "bg4_plant07.png", "bg4_plant08.png", "bg4_plant09.png",
      "bg4_plant10.png", "bg4_plant11.png", "bg4_plant12.png"
   };

   private final static String[] ruinNames = {
      "ruin01.png", "ruin02.png", "ruin03.png", "ruin04.png"
   };

   private final static String[] smallStoneNames = {
      "stonesmall_1.png", "stonesmall_2.png", "stonesmall_3.png",
      "stonesmall_4.png", "stonesmall_5.png", "stonesmall_6.png"
   };

   private final static String[] stoneNames = {
      "stones_1.png", "stones_2.png"
   };

   private final static String[] stoneNames3 = {
      "bg3_stones01.png", "bg3_stones02.png", "bg3_stones03.png",
      "bg3_stones04.png", "bg3_stones05.png", "bg3_stones06.png",
      "bg3_stones07.png"
   };

   private final static String[] stumpNames = {
      "stump_1.png", "stump_2.png"
   };

   private CCSpriteFrame[] bigStoneFrames;
   private CCSpriteFrame[] smallStoneFrames;
   private CCSpriteFrame[] stoneFrames;
   private CCSpriteFrame[] stumpFrames;

   public SceneryFrames() {
      // This runs once for each instance, before any of its getters can be called.
      SpriteCache.getInstance().requestGroup(2);
   }

   /**
    * Returns an array with the same length and order as rawNames, so index i of the result belongs
    * to name i. Entries are stored as the cache returns them and are not checked here.
    */
   private CCSpriteFrame[] loadFrames(String[] rawNames) {
      CCSpriteFrame[] frames = new CCSpriteFrame[rawNames.length];

      for (int i = 0; i < rawNames.length; i++) {
         frames[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(rawNames[i]);
      }

      return frames;
   }

   /**
    * A new array is built on each call, so a caller may change it without affecting other callers.
    */
   public CCSpriteFrame[] getLogFrames() {
      return loadFrames(logNames);
   }

   public CCSpriteFrame[] getRuinFrames() {
      return loadFrames(ruinNames);
   }

   public CCSpriteFrame[] getHutFrames() {
      return loadFrames(hutNames);
   }

   public CCSpriteFrame[] getFenceTreeFrames() {
      return loadFrames(fenceTreeNames);
   }

   public CCSpriteFrame[] getPlantFrames4() {
      return loadFrames(plantNames4);
   }

   public CCSpriteFrame[] getCampFrames() {
      return loadFrames(campNames);
   }

   public CCSpriteFrame[] getPlantFrames3() {
      return loadFrames(plantNames3);
   }

   public CCSpriteFrame[] getStoneFrames3() {
      return loadFrames(stoneNames3);
   }

   public CCSpriteFrame[] getBigStoneFrames() {
      // The array is loaded lazily and shared, so a caller that writes into it changes what later
      // calls return.
      if (bigStoneFrames == null) {
         bigStoneFrames = loadFrames(bigStoneNames);
      }
      return bigStoneFrames;
   }

   public CCSpriteFrame[] getHutStackFrames() {
      return loadFrames(hutStackNames);
   }

   public CCSpriteFrame[] getStoneFrames() {
      if (stoneFrames == null) {
         stoneFrames = loadFrames(stoneNames);
      }
      return stoneFrames;
   }

   public CCSpriteFrame[] getSmallStoneFrames() {
      if (smallStoneFrames == null) {
         smallStoneFrames = loadFrames(smallStoneNames);
      }
      return smallStoneFrames;
   }

   public CCSpriteFrame[] getStumpFrames() {
      if (stumpFrames == null) {
         stumpFrames = loadFrames(stumpNames);
      }
      return stumpFrames;
   }
}
