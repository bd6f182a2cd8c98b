package app.shop;

import com.hg.android.CoreGraphics.CGGeometry;

/**
 * A handler that never starts or stays active, ignores every event, and always reports zone 3.
 */
public class NoOpTouchHandler implements TouchHandler {


   @Override
   public void onDrag(CGGeometry.CGPoint point, CGGeometry.CGPoint target) {
   }

   @Override
   public void onRelease() {
   }

   @Override
   public boolean canStart(CGGeometry.CGPoint point) {
      return false;
   }

   @Override
   public int zoneAt(CGGeometry.CGPoint point) {
      return 3;
   }

   @Override
   public boolean isActive() {
      return false;
   }

   @Override
   public void onSelect(TowerView tower, CGGeometry.CGPoint point) {
   }
}
