/*
 * A TouchHandler that ignores every event. Begin never claims the touch, nothing reports as
 * dragged, attach, move and cancel do nothing, and end always returns 3.
 */
package app.shop;

import com.hg.android.CoreGraphics.CGGeometry;

public class NoOpTouchHandler implements TouchHandler {


   @Override
   public void onMove(CGGeometry.CGPoint point, CGGeometry.CGPoint target) {
   }

   @Override
   public void onCancel() {
   }

   @Override
   public boolean onBegin(CGGeometry.CGPoint point) {
      return false;
   }

   @Override
   public int onEnd(CGGeometry.CGPoint point) {
      return 3;
   }

   @Override
   public boolean isDragged() {
      return false;
   }

   @Override
   public void attach(TowerView tower, CGGeometry.CGPoint point) {
   }
}
