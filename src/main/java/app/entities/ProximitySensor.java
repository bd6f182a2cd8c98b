package app.entities;

import com.hg.android.CoreGraphics.CGGeometry;

import app.model.CircleBody;
import app.game.Movable;
import app.game.Pasture;

/**
 * A circular sensor that classifies a target by its position relative to the sensor and tells the
 * target the result.
 */
public class ProximitySensor extends CircleBody {
   public ProximitySensor(Pasture world, float radius) {
      super(world, radius);
   }

   /**
    * Reports mode 2 to targets inside the sensor range, mode 1 to targets
    * touching its edge and mode 0 otherwise.
    */
   @Override
   public void setTarget(Movable target) {
      // Only targets that can receive the resulting event are processed.
      if (!(target instanceof CircleBody.CollisionListener)) {
         return;
      }

      CGGeometry.CGPoint actorPosition = target.getPosition();
      // Targets level with or above the sensor are ignored and get no event at all, not even mode
      // 0.
      if (actorPosition.y >= position.y) {
         return;
      }

      float actorRadius = target.getSpeed();
      float deltaX = actorPosition.x - position.x;
      // The vertical distance is weighted by 4, so the sensed area is four times narrower in y
      // than in x.
      float deltaY = (actorPosition.y - position.y) * 4f;
      int mode = 0;
      int interaction = target.getKind();
      if (interaction == 0) {
         float actorRadiusSq = target.getY();
         float distanceSq = deltaX*deltaX + deltaY*deltaY;
         if (distanceSq < radiusSq) {
            mode = 2;
         } else if (distanceSq < radiusSq + radius * 2f * actorRadius + actorRadiusSq) {
            mode = 1;
         }
      } else if (interaction == 1) {
         if (Math.abs(deltaY) < radius) {
            if (Math.abs(deltaX) < actorRadius) {
               mode = 2;
            } else if (Math.abs(deltaX) < radius + actorRadius) {
               // dir selects the target's edge nearest the sensor.
               int dir = deltaX < 0f ? -1 : deltaX == 0f ? 0 : 1;
               // The target's edge facing the sensor is used on either side.
               float edgeX = deltaX - dir * actorRadius;
               if (edgeX*edgeX + deltaY*deltaY < radiusSq) {
                  mode = 1;
               }
            }
         }
      }
      ((CollisionListener) target).onEvent(mode, false, 0f, 0);
   }
}
