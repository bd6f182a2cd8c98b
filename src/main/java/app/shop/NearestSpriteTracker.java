/*
 * Accepts a placement point only inside the pasture band and only when a WorldEntity whose
 * behavior is a CountdownItem is close enough. The search result is cached in nearestTarget and
 * reused while it stays in range. The free position is the input point unchanged.
 */
package app.shop;

import app.entities.CountdownItem;
import app.entities.EntityBehavior;
import app.entities.WorldEntity;
import app.game.Movable;
import com.hg.android.CoreGraphics.CGGeometry;

import java.util.ArrayList;

public class NearestSpriteTracker extends PlacementController {

   private WorldEntity nearestTarget = null;
   private Class<? extends EntityBehavior> targetClass = CountdownItem.class;

   /**
    * Depth differences count double, so dx 30 and dz 20 give 900 + 1600 = 2500, under the 4900
    * cutoff: 70 units along x alone, 35 along depth.
    */
   private float squaredDistance(WorldEntity entity, float x, float z) {
      CGGeometry.CGPoint position = entity.getPosition();
      float dx = x - position.x;
      float dz = (z - position.y) * 2.0F;
      return dx * dx + dz * dz;
   }

   private WorldEntity findNearestTarget(float x, float z) {
      // A cached target still inside the cutoff is returned without rescanning the grid.
      if (nearestTarget != null) {
         float d = squaredDistance(nearestTarget, x, z);
         if (d < 4900.0F) {
            return nearestTarget;
         }
      }
      WorldEntity nearest = null;
      float minDistance = 4900.0F;
      // Scans the grid columns at offsets -1, 0 and 1 around x, using element 1 of each. Only
      // entities strictly closer than the cutoff qualify, and null comes back if none do.
      for (int xOffset = -1; xOffset <= 1; xOffset++) {
         ArrayList<Movable> cell = (ArrayList) pasture.grid.getColumn(x, xOffset).get(1);
         for (Movable m : cell) {
            if ((m instanceof WorldEntity) && (targetClass.isInstance(((WorldEntity) m).behavior))) {
               float d = squaredDistance((WorldEntity) m, x, z);
               if (d < minDistance) {
                  nearest = (WorldEntity) m;
                  minDistance = d;
               }
            }
         }
      }
      return nearest;
   }

   @Override
   protected boolean isValidPosition(float x, float z, float offset) {
      float threshold = offset * 0.25F;
      if(x < threshold) {
         return false;
      } else if(x > this.pasture.getWorldWidth() - threshold) {
         return false;
      } else if(z < 0.0F) {
         return false;
      } else if(z > this.pasture.getGroundHeight() - 5.0F) {
         return false;
      } else {
         // The result overwrites the cache, so a failed check also clears it.
         nearestTarget = findNearestTarget(x, z);
         return nearestTarget != null;
      }
   }

   @Override
   protected void findFreePosition(float x, float y, CGGeometry.CGPoint out) {
      out.x = x;
      out.y = y;
   }
}
