/*
 * Accepts a placement point only inside the pasture's usable band, and uses the requested point
 * unchanged as its free position.
 */
package app.shop;

import com.hg.android.CoreGraphics.CGGeometry;

public class EdgeDragTracker extends PlacementController {

   @Override
   protected boolean isValidPosition(float x, float z, float offset) {
      // With offset 40 the margin is 10, so x must lie in [10, width - 10] and z in [0,
      // groundHeight - 5], both ends included.
      float margin = offset * 0.25F;
      if(x < margin) {
         return false;
      } else if(x > this.pasture.getWorldWidth() - margin) {
         return false;
      } else if(z < 0.0F) {
         return false;
      } else {
         return !(z > this.pasture.getGroundHeight() - 5.0F);
      }
   }

   @Override
   protected void findFreePosition(float x, float y, CGGeometry.CGPoint out) {
      out.x = x;
      out.y = y;
   }
}
