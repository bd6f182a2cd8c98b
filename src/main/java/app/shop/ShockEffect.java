/*
 * Plays a timed strike effect at a fixed world point and makes nearby entities whose behavior is a
 * CountdownItem finish. startWithTarget creates the sprite, sets the owner's timeline speed and
 * starts a sound. step then moves through three stages: the sprite rotates in, a ring animation
 * plays on it while splashes scatter outward, and the sprite shrinks and hides, after which isDone
 * reports true. The strike fires when the ring animation runs out, or in stop if the effect is cut
 * short during the first two stages.
 */
package app.shop;

import app.audio.Effect;
import app.audio.EventListener;
import app.audio.SoundManager;
import app.entities.CountdownItem;
import app.entities.EntityBehavior;
import app.entities.WorldEntity;
import app.game.Movable;
import app.game.Pasture;
import app.model.SpriteLibrary;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

public class ShockEffect extends CCAction implements EventListener {
   private boolean finished = false;
   /**
    * Step drives stages 0 to 2; stage 3 is set only after the sprite has shrunk away, and stop
    * reads this field to decide whether to strike.
    */
   private int phase = 0;
   private float targetX;
   private float targetY;
   private float angle = -10.0F;
   /**
    * Carries time left over between ring frames, so the ring advances one frame per 0.1 s whatever
    * the step size.
    */
   private float frameTimer;
   private float phaseTime = 0.0F;
   /**
    * Counts the splashes already spawned in phase 1 and is compared with a target that grows with
    * phaseTime.
    */
   private int burstCount = 0;
   /**
    * Reused on every step; getPosition returns it, so it holds the last converted target point
    * without the 50-unit lift.
    */
   private CGGeometry.CGPoint tempPoint = new CGGeometry.CGPoint();
   private Pasture owner;
   private SpriteLibrary target;
   private CCSprite shockSprite;
   private int frameIndex = 0;
   private CCSpriteFrame[] animationFrames;
   private CCSprite ringSprite = null;

   public ShockEffect(Pasture owner, SpriteLibrary target, float targetX, float targetY) {
      this.owner = owner;
      this.targetX = targetX;
      this.targetY = targetY;
      this.target = target;
   }

   /**
    * Queries the owner's grid around the target point with 70 as its range argument and calls
    * triggerFinish on each matching entity; other movables are skipped.
    */
   private void strikeNearbyUnits() {
      for (Movable candidate : this.owner.grid.query(this.targetX, this.targetY, 70.0F, 1.0F, 1)) {
         if (candidate instanceof WorldEntity) {
            EntityBehavior behavior = ((WorldEntity)candidate).behavior;
            if (behavior instanceof CountdownItem) {
               ((CountdownItem)behavior).triggerFinish();
            }
         }
      }

   }

   @Override
   public CGGeometry.CGPoint getPosition() {
      return tempPoint;
   }

   @Override
   public boolean isDone() {
      return this.finished;
   }

   @Override
   public void onFinished(Effect effect) {
   }

   @Override
   public void startWithTarget(NSObject object) {
      super.startWithTarget(object);
      this.phase = 0;
      this.finished = false;
      this.phaseTime = 0.0F;
      this.burstCount = 0;
      this.owner.timeline.setSpeed(60.0F);
      this.shockSprite = CCSprite.spriteWithSpriteFrame(this.target.pesticideFrame());
      this.angle = -10.0F;
      this.shockSprite.setRotation(-10.0F);
      // The z order is the negated, rounded target y, so a smaller y gives a larger z and draws
      // above siblings with a larger y.
      this.owner.addChild(this.shockSprite, -Math.round(this.targetY));
      SoundManager.getInstance().playRandomSound(SoundManager.fungicideSoundIds, false, this, 1.0F, 0.0F, 90);
   }

   @Override
   public void step(float delta) {
      if (!this.finished) {
         this.phaseTime += delta;
         if (this.shockSprite.visible()) {
            this.owner.scroller.toScreen(this.targetX + 20.0F, this.targetY, this.tempPoint);
            this.shockSprite.setPosition(this.tempPoint.x, this.tempPoint.y + 50.0F);
         }

         // 0: rotate in, 1: play the ring animation and spawn splashes, 2: shrink out
         switch(this.phase) {
         case 0:
            // The angle falls linearly from -10 to -90 degrees over 0.5 s; at phaseTime 0.25 it is
            // -80 * 0.5 - 10 = -50.
            this.angle = -80.0F * (this.phaseTime / 0.5F) + -10.0F;
            this.shockSprite.setRotation(this.angle);
            if (!(this.phaseTime > 0.5F)) {
               return;
            }

            this.animationFrames = this.owner.getDecorCache().getFrames(17);
            this.ringSprite = CCSprite.spriteWithSpriteFrame(this.animationFrames[0]);
            this.ringSprite.setAnchorPoint(0.297F, 0.868F);
            this.ringSprite.setPosition(this.shockSprite.contentSize().width / 2.0F, this.shockSprite.contentSize().height);
            // The ring is pinned to the top centre of the sprite, and its rotation cancels the
            // parent's, so it is drawn unrotated while the sprite stays tilted.
            this.ringSprite.setRotation(-this.shockSprite.rotation());
            this.shockSprite.addChild(this.ringSprite);
            this.phase = 1;
            break;
         case 1:
            // Whole 0.1 s steps are consumed at once: with frameTimer at 0.25, the loop advances
            // frameIndex twice and keeps 0.05.
            if (this.ringSprite != null && (this.frameTimer += delta) > 0.1F) {
               while(this.frameTimer > 0.1F) {
                  this.frameTimer -= 0.1F;
                  ++this.frameIndex;
               }

               // Once the ring passes its last frame it is removed and the strike fires; later
               // steps skip this block because ringSprite is null, but splashes continue.
               if (this.frameIndex >= this.animationFrames.length) {
                  this.ringSprite.removeFromParentAndCleanup(true);
                  this.ringSprite = null;
                  this.strikeNearbyUnits();
                  return;
               } else {
                  this.ringSprite.setDisplayFrame(this.animationFrames[this.frameIndex]);
               }
            }

            // The target allows one splash per 1/20 s of phase time, but at most one spawns per
            // step; at phaseTime 0.5 the target is 11. Splashes land on an ellipse whose radius
            // grows by 70 per second and whose y extent is halved.
            int wantedBursts = 1 + (int)(20.0F * this.phaseTime / 1.0F);
            if (wantedBursts > this.burstCount) {
               ++this.burstCount;
               float radius = this.phaseTime / 1.0F * 70.0F;
               double direction = this.owner.random.nextDouble() * 6.283185307179586D;
               float splashX = (float)Math.sin(direction) * radius;
               float splashY = (float)Math.cos(direction) * radius / 2.0F;
               this.owner.spawnSplash(this.targetX + splashX, this.targetY + splashY, 0.0F);
            }

            // Phase 1 ends once phaseTime passes 2 s, when the splash radius has reached 140.
            if (!(this.phaseTime > 2.0F)) {
               return;
            }

            this.phase = 2;
            break;
         case 2:
            // Scale drops from 1 to 0 over 0.5 s, for example to 0.5 at phaseTime 0.25.
            if (this.shockSprite.visible() && this.phaseTime < 0.5F) {
               this.shockSprite.setScale(1.0F - this.phaseTime / 0.5F);
            }

            if (this.phaseTime > 0.5F) {
               this.shockSprite.setVisible(false);
               this.phase = 3;
               this.finished = true;
            }

            return;
         default:
            return;
         }

         this.phaseTime = 0.0F;
      }

   }

   @Override
   public void stop() {
      super.stop();
      this.finished = true;
      // A stop during phase 0 or 1 calls the strike before the sprite is removed.
      if (this.phase == 0 || this.phase == 1) {
         this.strikeNearbyUnits();
      }
      if (this.shockSprite != null) {
         this.owner.removeChild(this.shockSprite, true);
      }
   }
}
