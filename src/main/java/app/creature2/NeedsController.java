/*
 * Tracks a creature's needs (satiety, hydration, energy, immunity, temperature, affection, stress,
 * health) and chooses which behavior it runs. Each update applies health penalties, changes the
 * needs by the creature's state and its prey, pushes a force, decays the behavior weights and,
 * when the running behavior returns 1, 2 or 3, scores every behavior against condition scores
 * derived from the needs and starts the best one. A separate updateCondition call maps the needs
 * to one condition code, and that code limits which needs updateMovement may change.
 * evaluateTarget reports what the creature wants to do with a nearby object, and save and load
 * persist the needs and weights in one fixed order.
 */
package app.creature2;

import android.util.SparseArray;

import com.hg.android.CoreGraphics.CGGeometry;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import app.game.Movable;
import app.game.TouchTracker;
import app.zalvobex.PhysicsParams;
import app.entities.WorldEntity;
import app.model.MapObjectBehavior;
import app.model.MapObjectNode;
import app.model.PlayfulActor;
import app.model.FlingableBall;
import app.model.Pickup;
import app.model.Sheep;
import app.model.SheepActor;
import app.model.SlotMachine;
import app.model.SwingingCharm;
import app.model.ToggleSwitch;

public class NeedsController {
   BattleUnit creature;
   /**
    * Object the creature is busy with. evaluateTarget sets it; while it is set, other map objects
    * and world entities are refused.
    */
   MapObjectNode target;
   /**
    * Behaviors keyed by id. setState and selectBehavior look ids up here, and each key also
    * indexes behaviorWeights.
    */
   SparseArray<Behavior> behaviors;
   Behavior currentBehavior;
   /**
    * Id of currentBehavior. Id 0 is the state in which evaluateTarget may pick new targets.
    */
   int currentBehaviorId;
   /**
    * While true, evaluateTarget returns 0 for every candidate.
    */
   boolean ready = false;
   private boolean interrupted = false;
   boolean forcedSwitch = false;
   /**
    * Last code from computeCondition, stored by updateCondition. updateMovement switches on it to
    * decide which needs may change.
    */
   protected int condition = 0;
   /**
    * Rates are per unit of delta; updateMovement multiplies each by delta and often by a fixed
    * factor.
    */
   public static float satietyRate = 0.275F;
   public static float hydrationRate = 0.25F;
   public static float decayRate = 0.02F;
   public static float energyRate = 0.125F;
   public static float immunityRate = 0.1F;
   public static float poisonRate = 1.0F;
   public static float temperatureRate = 0.2F;
   /**
    * Needs start at 0. updateMovement keeps most of them within -100..100 (energy and immunity
    * -100..90), not the 0..100 range that clampStats uses.
    */
   float satiety = 0.0F;
   float hydration = 0.0F;
   float affection = 0.0F;
   float energy = 0.0F;
   float immunity = 0.0F;
   float temperature = 0.0F;
   float stress = 0.0F;
   boolean locked = false;
   float health = 100.0F;
   float wetness = 0.0F;
   /**
    * Sum of all positive behaviorWeights, kept current by decayBehaviorCooldowns and
    * boostBehavior.
    */
   float cooldownSum = 0.0F;
   /**
    * Above 0 forces condition 15 in computeCondition. It is saved last, and load keeps the old
    * value if the stream ends before it.
    */
   float charge = 0.0F;
   public BattleUnit partner = null;
   public Sheep companion = null;
   /**
    * Collects delta until more than 0.5 has passed, so weight decay runs in steps rather than
    * every frame.
    */
   private float tickTimer = 0.0F;
   /**
    * Per-behavior weight in 0..1, raised by boostBehavior when a behavior finishes and lowered
    * over time. It is passed to Behavior.score and start.
    */
   float[] behaviorWeights;
   /**
    * True while the low-health alarm is playing, so start and stop are each sent once per crossing
    * of health 50.
    */
   private boolean warning = false;
   private int[] intBuffer = new int[2];
   /**
    * Slot 0 holds -1 after a fresh computeConditionScores and 0 when getDominantCondition marks
    * the scores stale; the other slots hold need scores capped at 100.
    */
   private float[] conditionScores = new float[11];
   float glow = 0.0F;
   float speedScale = 1.0F;
   float offsetX = 0.0F;
   float[] traits = new float[10];
   static final String[] conditionNames = new String[]{"CONDITION_NONE", "CONDITION_LOW_HEALTH", "CONDITION_HUNGER", "CONDITION_OVERFED", "CONDITION_APATHY", "CONDITION_LOVE", "CONDITION_THIRSTY", "CONDITION_OVERDRUNK", "CONDITION_TIRED", "CONDITION_HYPERACTIVE", "CONDITION_POISONED", "CONDITION_IMMUNE", "CONDITION_SHIVERING", "CONDITION_OVERHEATED", "CONDITION_CHARGED", "CONDITION_BEE_STUNG"};

   /**
    * Limits energy, hydration, satiety, immunity and affection to 0..100 and temperature to
    * -25..25. Health only gets an upper bound of 100.
    */
   void clampStats() {
      this.energy = Math.max(0.0F, Math.min(this.energy, 100.0F));
      this.hydration = Math.max(0.0F, Math.min(this.hydration, 100.0F));
      this.satiety = Math.max(0.0F, Math.min(this.satiety, 100.0F));
      this.temperature = Math.max(-25.0F, Math.min(this.temperature, 25.0F));
      this.immunity = Math.max(0.0F, Math.min(this.immunity, 100.0F));
      this.affection = Math.max(0.0F, Math.min(this.affection, 100.0F));
      this.health = Math.min(100.0F, this.health);
   }

   /**
    * Every behavior starts with weight 0, so at first no behavior is penalized by a past run.
    */
   public NeedsController(BattleUnit creature) {
      this.creature = creature;
      this.behaviors = BehaviorFactory.createAll(this.creature);
      this.behaviorWeights = new float[14];

      for(int index = 0; index < this.behaviorWeights.length; ++index) {
         this.behaviorWeights[index] = 0.0F;
      }

      // Starts in behavior 2, the same state reset returns to.
      this.setState(2);
      this.ready = true;
   }

   /**
    * Links two units as partners, switches the second to behavior 3 and moves both to either side
    * of their midpoint, 11 apart in x and 7 in y. Example: first at (0,0), second at (20,10) gives
    * midpoint (10,5) with offsets -5.5 and -3.5, so second goes to (15.5,8.5) and first to
    * (4.5,1.5), each keeping its own side.
    */
   static void pairCreatures(BattleUnit first, BattleUnit second) {
      // The second unit's running behavior must finish before setState replaces it.
      second.battle.currentBehavior.finish();
      first.battle.partner = second;
      second.battle.partner = first;
      second.battle.setState(3);
      second.battle.currentBehavior.start(0.0F);
      CGGeometry.CGPoint midpoint = new CGGeometry.CGPoint();
      midpoint.set(second.getPosition());
      midpoint.x += first.getPosition().x;
      midpoint.y += first.getPosition().y;
      midpoint.x /= 2.0F;
      midpoint.y /= 2.0F;
      float offsetX;
      if (second.getPosition().x > first.getPosition().x) {
         offsetX = -5.5F;
      } else {
         offsetX = 5.5F;
      }

      float offsetY;
      if (second.getPosition().y > first.getPosition().y) {
         offsetY = -3.5F;
      } else {
         offsetY = 3.5F;
      }

      second.moveTo(midpoint.x - offsetX, midpoint.y - offsetY);
      first.moveTo(midpoint.x + offsetX, midpoint.y + offsetY);
   }

   /**
    * With a null sheep nothing happens. Otherwise the creature records the sheep as its companion
    * and heads for a point 4 off in x and 8 off in y, on its own side of the sheep. Example: sheep
    * at (100,50), creature at (80,70) gives a target of (96,58).
    */
   static void approachTarget(BattleUnit creature, Sheep sheep) {
      if (sheep != null) {
         creature.battle.companion = sheep;
         CGGeometry.CGPoint destination = new CGGeometry.CGPoint();
         destination.set(sheep.getNode().getPosition());
         float offsetX;
         if (sheep.getNode().getPosition().x > creature.getPosition().x) {
            offsetX = -4.0F;
         } else {
            offsetX = 4.0F;
         }

         float offsetY;
         if (sheep.getNode().getPosition().y > creature.getPosition().y) {
            offsetY = -8.0F;
         } else {
            offsetY = 8.0F;
         }

         creature.moveTo(destination.x + offsetX, destination.y + offsetY);
      }
   }

   /**
    * Pushes a negative force while the creature is weak or a need is extreme. A later check
    * overwrites an earlier one, so the stronger -5 per second pull for low health in mode one is
    * replaced by -1.67 as soon as another need is out of range. Example: delta 0.6, health 20,
    * mode one gives -3.0, or -1.0 if satiety is also below -50.
    */
   private void applyTilt(float delta) {
      float amount = 0.0F;
      if (this.health < 30.0F) {
         if (this.creature.isModeOne()) {
            amount = -5.0F * delta;
         } else {
            amount = delta * -1.6666666F;
         }
      }

      if (this.satiety < -50.0F) {
         amount = delta * -1.6666666F;
      }

      if (this.hydration < -50.0F) {
         amount = delta * -1.6666666F;
      }

      if (this.immunity < -50.0F) {
         amount = delta * -1.6666666F;
      }

      if (this.temperature > 50.0F || this.temperature < -50.0F) {
         amount = delta * -1.6666666F;
      }

      // The force is applied every tick, with amount 0 when no check matched.
      this.creature.applyForce(amount, 0);
   }

   /**
    * Drains health for each need past its threshold, in proportion to the overshoot. Example:
    * satiety -100 with delta 1 takes (-100 + 90) * 1 = 10 health. Temperature is checked on both
    * sides by negating it: temperature 100 gives -100 and costs 5.
    */
   private void updateNeeds(float delta) {
      this.penalizeHealth(this.satiety, -90.0F, 1.0F * delta);
      this.penalizeHealth(this.hydration, -90.0F, 1.0F * delta);
      this.penalizeHealth(this.immunity, -50.0F, immunityRate * delta);
      this.penalizeHealth(this.temperature, -90.0F, 0.5F * delta);
      this.penalizeHealth(-this.temperature, -90.0F, 0.5F * delta);
      // Death needs both no health and zero body height. Otherwise the creature keeps living with
      // health at or below 0.
      if (this.health <= 0.0F && this.creature.getBodyHeight() == 0.0F) {
         this.creature.startDying();
         if (this.warning) {
            this.creature.world.sounds.stopLowHealthAlarm();
         }

      } else {
         WorldEntity prey = this.creature.getPreyTarget();
         // A prey target heals the creature at its depth-offset rate, but only while health is
         // below 100.
         if (this.health < 100.0F && prey != null) {
            this.health += delta * prey.behavior.getDepthOffset();
         }

         // Flips only when the alarm state and the health-below-50 test disagree, so the sound
         // starts and stops once per crossing.
         if (this.warning != this.health < 50.0F) {
            if (this.warning) {
               this.warning = false;
               this.creature.world.sounds.stopLowHealthAlarm();
            } else {
               this.warning = true;
               this.creature.world.sounds.startLowHealthAlarm();
            }
         }

      }
   }

   /**
    * Every 0.5 units or more of accumulated delta, lowers each positive weight by 0.05 per unit of
    * elapsed time, with a floor of 0, and rebuilds cooldownSum. Example: weight 0.4 after 0.52
    * elapsed becomes 0.374.
    */
   private void decayBehaviorCooldowns(float delta) {
      this.tickTimer += delta;
      if (this.tickTimer > 0.5F) {
         float elapsed = this.tickTimer;
         this.tickTimer = 0.0F;
         float total = 0.0F;

         for(int index = 0; index < 14; ++index) {
            if (this.behaviorWeights[index] > 0.0F) {
               float weight = this.behaviorWeights[index] - 0.05F * elapsed;
               if (weight < 0.0F) {
                  weight = 0.0F;
               }

               total += weight;
               this.behaviorWeights[index] = weight;
            }
         }

         this.cooldownSum = total;
      }
   }

   /**
    * Computes a delta for each need from the creature's state, then applies only the deltas
    * allowed by sleep or the current condition, then limits the ranges. Later rules overwrite
    * earlier ones, so the order of the blocks sets priority.
    */
   private void updateMovement(float delta) {
      BattleUnit unit = this.creature;
      float stressDelta;
      // Stress grows by 1 per unit while the skill is usable and the creature is dry, and falls by
      // 1 when wet. Mode two adds 1 more, so a wet unit in mode two stays level.
      if (unit.canUseSkill(unit.getTypeId())) {
         if (this.isWet()) {
            stressDelta = 0.0F - delta * 1.0F;
         } else {
            stressDelta = delta * 1.0F + 0.0F;
         }

         if (unit.isModeTwo()) {
            stressDelta += delta * 1.0F;
         }
      } else {
         stressDelta = 0.0F;
      }

      WorldEntity prey = unit.getPreyTarget();
      float satietyDelta;
      float hydrationDelta;
      float immunityDelta;
      float temperatureDelta;
      float affectionDelta;
      // With prey, the prey's behavior values set how fast satiety, hydration and affection rise
      // and immunity falls. Drinking while hotter than 25 also cools by 15 times temperatureRate,
      // which is 3 per unit at the default rate.
      if (prey != null) {
         satietyDelta = prey.behavior.getWeight() * delta;
         hydrationDelta = prey.behavior.getMaxScale() * delta;
         immunityDelta = -prey.behavior.getDrag() * delta;
         if (hydrationDelta > 0.0F && this.temperature > 25.0F) {
            temperatureDelta = temperatureRate * -15.0F * delta;
         } else {
            temperatureDelta = 0.0F;
         }

         if (!unit.isModeTwo()) {
            if (unit.canBlock(unit.getTypeId())) {
               affectionDelta = prey.behavior.getSpeed() * delta;
            } else {
               affectionDelta = 0.0F;
            }
         } else {
            unit.applyForce(1.6666666F * delta, 0);
            affectionDelta = 0.0F;
         }
      } else {
         // Without prey, satiety, hydration and affection decay at the static rates unless the
         // unit is in its special state.
         if (!unit.isSpecialState()) {
            satietyDelta = -satietyRate * delta;
            affectionDelta = -decayRate * delta;
            hydrationDelta = -hydrationRate * delta;
         } else {
            affectionDelta = 0.0F;
            satietyDelta = 0.0F;
            hydrationDelta = 0.0F;
         }

         immunityDelta = 0.0F;
         temperatureDelta = 0.0F;
      }

      // Negative immunity recovers at poisonRate only when no prey effect is changing it.
      if (this.immunity < 0.0F && immunityDelta == 0.0F) {
         immunityDelta = poisonRate * delta;
      }

      float energyDelta;
      // Energy: sleeping restores 5 times energyRate (0.625 per unit at the default), active use
      // drains 1x, or 2x while jumping, and idling drains 0.5x.
      if (unit.isSleeping()) {
         energyDelta = energyRate * 5.0F * delta;
      } else if (!unit.isIdle()) {
         energyDelta = (unit.isJumping() ? energyRate * -2.0F : -energyRate) * delta;
      } else {
         energyDelta = energyRate * -0.5F * delta;
      }

      // Only when no prey cooling applied. Blocked units cool, faster when warm. Unfinished units
      // warm slowly, at a quarter speed when world money is 14. Finished units warm faster the
      // colder they are: at -60 the rate is 20 * 0.2 = 4 per unit.
      if (temperatureDelta == 0.0F) {
         if (unit.blocked) {
            if (this.temperature > 0.0F) {
               temperatureDelta = temperatureRate * -5.0F * delta;
            } else {
               temperatureDelta = temperatureRate * -2.0F * delta;
            }
         } else if (!unit.isFinished) {
            float factor = 1.0F;
            if ((unit.world.getMoney() == 14)) {
               factor = 0.25F;
            }

            temperatureDelta = temperatureRate * factor * delta;
         } else if (this.temperature < -50.0F) {
            temperatureDelta = temperatureRate * 20.0F * delta;
         } else if (this.temperature < 0.0F) {
            temperatureDelta = temperatureRate * 8.0F * delta;
         } else {
            temperatureDelta = temperatureRate * 4.0F * delta;
         }
      }

      // A unit in love with a partner or companion is pushed and loses 20 affection per unit while
      // affection is above -20.
      if ((this.partner != null || this.companion != null) && unit.isInLove()) {
         unit.applyForce(0.8333333F * delta, 0);
         if (this.affection > -20.0F) {
            affectionDelta = delta * -20.0F;
         }
      }

      // At the limit, hydration rises at 4 times hydrationRate (1 per unit by default), warm units
      // cool, and affection and satiety are frozen. The busy states instead triple the energy
      // drain and freeze the same two needs.
      if (unit.isAtLimit()) {
         if (this.temperature > 0.0F) {
            temperatureDelta = temperatureRate * -4.0F * delta;
         }

         hydrationDelta = hydrationRate * 4.0F * delta;
         affectionDelta = 0.0F;
         satietyDelta = 0.0F;
      } else if (unit.isCharging() || unit.isBusy() || unit.isFlagged() || unit.isRunning3() || unit.isSliding()) {
         energyDelta = energyRate * -3.0F * delta;
         affectionDelta = 0.0F;
         satietyDelta = 0.0F;
      }

      // Most conditions only let some of the needs change; the wetness chills afterwards only on the full path.
      boolean applyAll = false;
      boolean decay = false;
      // While asleep, stress and temperature do not change. Satiety and hydration drift at half
      // rate toward -75 from either side, so a sleeping creature settles near that level.
      if (unit.isSleeping()) {
         this.affection += affectionDelta;
         this.energy += energyDelta;
         this.immunity += immunityDelta;
         if (this.satiety > -75.0F) {
            this.satiety = this.satiety - satietyRate * 0.5F * delta;
         } else {
            this.satiety = this.satiety + satietyRate * 0.5F * delta;
         }

         if (this.hydration > -75.0F) {
            this.hydration = this.hydration - hydrationRate * 0.5F * delta;
         } else {
            this.hydration = this.hydration + hydrationRate * 0.5F * delta;
         }

         decay = true;
      } else {
         // Condition codes 2, 3, 6 and 7 change only satiety, hydration, immunity and affection; 8
         // and 9 only energy and affection; 15 also adds 10 energy per unit. Case 5 in mode two
         // first drains positive affection at 3 per unit, then applies everything.
         switch(this.condition) {
         case 2:
         case 3:
         case 6:
         case 7:
            this.satiety += satietyDelta;
            this.hydration += hydrationDelta;
            this.immunity += immunityDelta;
            this.affection += affectionDelta;
            break;
         case 5:
            if (unit.isModeTwo() && this.affection > 0.0F) {
               this.affection = this.affection - 3.0F * delta;
            }

            applyAll = true;
            break;
         case 8:
         case 9:
            this.energy += energyDelta;
            this.affection += affectionDelta;
            break;
         // Condition 13 chills by the wetness here and then falls through to case 12, which applies
         // temperature and affection; decay stays false, so the wetness does not chill a second
         // time.
         case 13:
            this.chillFromWetness(delta);
         case 12:
            this.temperature += temperatureDelta;
            this.affection += affectionDelta;
            break;
         case 15:
            this.temperature += temperatureDelta;
            this.affection += affectionDelta;
            this.energy += 10.0F * delta;
            decay = true;
            break;
         default:
            applyAll = true;
         }

         if (applyAll) {
            this.affection += affectionDelta;
            this.energy += energyDelta;
            this.immunity += immunityDelta;
            this.stress += stressDelta;
            this.temperature += temperatureDelta;
            this.satiety += satietyDelta;
            this.hydration += hydrationDelta;
            decay = true;
         }
      }

      if (decay) {
         this.chillFromWetness(delta);
      }

      // Affection, satiety and hydration are limited by the world's physics parameters, which also
      // get delta. The rest use fixed ranges, and temperature tops out at 33 instead of 100 when
      // world money is 14.
      PhysicsParams limits = unit.world.physicsParams;
      this.affection = limits.limitAffection(this.affection, delta);
      this.energy = Math.max(-100.0F, Math.min(this.energy, 90.0F));
      this.satiety = limits.limitSatiety(this.satiety, delta);
      this.hydration = limits.limitHydration(this.hydration, delta);
      this.immunity = Math.max(-100.0F, Math.min(this.immunity, 90.0F));
      this.stress = Math.max(-100.0F, Math.min(this.stress, 100.0F));
      int maxTemperature = (unit.world.getMoney() == 14) ? 33 : 100;
      this.temperature = Math.max(-100.0F, Math.min(this.temperature, maxTemperature));
   }

   /**
    * Below 0.5 this does nothing. The wetness itself is not changed here; it only cools the
    * creature and lowers affection. Example: wetness 2, not hit, temperature above 0 lowers
    * temperature by 4 per second.
    */
   private void chillFromWetness(float delta) {
      // The test is strictly above 0.5 while isWet uses at least 0.5, so wetness of exactly 0.5
      // counts as wet but does not chill. Example: wetness 2 on a hit creature lowers a positive
      // temperature by 10 and a positive affection by 20 per unit.
      float wetness = this.wetness;
      if (wetness > 0.5F) {
         if (this.creature.wasHit) {
            if (this.temperature > 0.0F) {
               this.temperature = this.temperature - 5.0F * wetness * delta;
            }

            if (this.affection > 0.0F) {
               this.affection = this.affection - wetness * 10.0F * delta;
            }
         } else {
            float factor = 0.5F;
            if (this.temperature > 0.0F) {
               factor = 2.0F;
            }

            this.temperature = this.temperature - factor * wetness * delta;
            if (this.affection > 0.0F) {
               this.affection = this.affection - wetness * 1.0F * delta;
            }
         }
      }

   }

   /**
    * Rebuilds the scores that Behavior.score reads. Each need past 0 feeds one slot, capped at
    * 100, and slot 0 is set to -1 to mark the scores as fresh. Example: satiety -30 gives slot 3 a
    * score of 30.
    */
   private void computeConditionScores() {
      for(int index = 0; index < this.conditionScores.length; ++index) {
         this.conditionScores[index] = 0.0F;
      }

      this.conditionScores[0] = -1.0F;
      if (this.affection > 0.0F && !this.creature.isModeTwo()) {
         // Positive affection goes to slot 5 on animation frame 1 and to slot 6 otherwise, and
         // never while in mode two.
         if (this.creature.getAnimationFrame() == 1) {
            this.conditionScores[5] = Math.min(this.affection, 100.0F);
         } else {
            this.conditionScores[6] = Math.min(this.affection, 100.0F);
         }
      }

      if (this.satiety < 0.0F) {
         this.conditionScores[3] = Math.min(-this.satiety, 100.0F);
      }

      if (this.hydration < 0.0F) {
         this.conditionScores[9] = Math.min(-this.hydration, 100.0F);
      }

      if (this.temperature < 0.0F) {
         this.conditionScores[8] = Math.min(-this.temperature, 100.0F);
      } else if (this.temperature > 0.0F) {
         this.conditionScores[4] = Math.min(this.temperature, 100.0F);
      }

      // Below energy -50 the formula already yields more than 99.99, so this slot is effectively
      // 100 whenever it is set.
      if (this.energy < -50.0F) {
         this.conditionScores[2] = Math.min(66.66F * (1.0F - this.energy / 100.0F), 100.0F);
      }

      // Example: health 20 scores 66.66 * 0.8 = 53.3, and health 49 scores about 34.
      if (this.health < 50.0F) {
         this.conditionScores[7] = Math.min(66.66F * (1.0F - this.health / 100.0F), 100.0F);
      }

      // Stress score is stress minus 25 with no cap. At the stress maximum of 100 it is 75.
      if (this.creature.canUseSkill(this.creature.getTypeId()) && this.stress > 25.0F) {
         this.conditionScores[10] = this.stress - 25.0F;
      }

   }

   /**
    * Returns the index of the largest value in the range (0, 1], keeping the first on ties, or -1
    * when none qualifies. Values above 1 are skipped, not capped. Example: {0.5, 3.0, 0.8} returns
    * 2.
    */
   private int pickBestIndex(float[] values) {
      float best = 0.0F;
      int bestIndex = -1;

      for(int index = 0; index < values.length; ++index) {
         if (values[index] <= 1.0F && values[index] > best) {
            best = values[index];
            bestIndex = index;
         }
      }

      return bestIndex;
   }

   /**
    * Changes health only when value is below threshold. The product is negative, so health only
    * goes down here.
    */
   private void penalizeHealth(float value, float threshold, float factor) {
      if (value < threshold) {
         this.health += (value - threshold) * factor;
      }

   }

   /**
    * Maps the running behavior to the id that selectBehavior boosts. AttackTarget uses its own
    * state, so state 1 or 3 gives 1, state 2 gives 3 and state 10 gives 11. FollowAllyBehavior
    * gives 3, CarryCargoBehavior gives 11, and anything else gives 4.
    */
   private int getBehaviorType() {
      int type;
      Behavior behavior = this.currentBehavior;
      if (behavior instanceof AttackTarget) {
         type = ((AttackTarget)behavior).getState();
      } else if (behavior instanceof FollowAllyBehavior) {
         type = 2;
      } else if (behavior instanceof CarryCargoBehavior) {
         type = 10;
      } else {
         type = 0;
      }

      switch(type) {
      case 1:
         return 1;
      case 2:
         return 3;
      case 3:
         return 1;
      case 10:
         return 11;
      default:
         return 4;
      }
   }

   /**
    * Called with the result of the running behavior. It finishes that behavior, may raise its
    * weight, and then starts either behavior 4 for a pending interrupt or the best-scoring
    * behavior.
    */
   private void selectBehavior(int result) {
      int finishResult = this.currentBehavior.finish();
      // A finished behavior gets its weight raised so it is less likely to be chosen again soon.
      boolean reinforce = finishResult == 4;
      // While the id is the generic 4, a finish result other than 2 replaces the id with the type
      // found by getBehaviorType, and any type other than 4 is reinforced.
      if (finishResult != 2 && this.currentBehaviorId == 4) {
         this.currentBehaviorId = this.getBehaviorType();
         if (this.currentBehaviorId != 4) {
            reinforce = true;
         }
      }

      if (reinforce) {
         this.boostBehavior(this.currentBehaviorId, 0.4F);
      }

      float weight = 0.0F;
      int bestId = 0;
      // A pending interrupt is consumed here. If the creature is not held it forces behavior 4 and
      // skips scoring. If held, only the flag is cleared and normal selection follows.
      if (this.interrupted) {
         this.interrupted = false;
         if (!this.creature.isHeld()) {
            this.forcedSwitch = true;
            this.setState(4);
            this.currentBehavior.start(0.0F);
            return;
         }
      }

      this.forcedSwitch = false;
      this.computeConditionScores();
      float bestScore = TouchTracker.MIN_PRESSURE;
      Behavior best = null;
      // A held creature scores nothing, so it falls back to behavior 0 below with id 0. With
      // result 2 the behavior that just ran cannot win again. A score must beat
      // TouchTracker.MIN_PRESSURE to count.
      if (!this.creature.isHeld()) {
         for(int index = 0; index < this.behaviors.size(); ++index) {
            int key = this.behaviors.keyAt(index);
            Behavior behavior = this.behaviors.get(key);
            float behaviorWeight = this.behaviorWeights[key];
            float score = behavior.score(this.conditionScores, behaviorWeight);
            if (score > bestScore && (behavior != this.currentBehavior || result != 2)) {
               bestId = key;
               best = behavior;
               weight = behaviorWeight;
               bestScore = score;
            }
         }
      }

      // With no winner, bestId is still 0 and weight 0, so behavior 0 starts with weight 0.
      if (best == null) {
         best = this.behaviors.get(0);
      }

      this.currentBehavior = best;
      this.currentBehaviorId = bestId;
      best.start(weight);
   }

   /**
    * The state must be a key in behaviors, because the looked-up behavior is used directly by
    * later finish, start and update calls.
    */
   public void setState(int state) {
      this.currentBehavior = this.behaviors.get(state);
      this.currentBehaviorId = state;
   }

   /**
    * The field order and the 14 index/weight pairs must match load exactly. Charge comes last so
    * that load can treat it as optional.
    */
   public void save(DataOutputStream stream) throws IOException {
      stream.writeFloat(this.hydration);
      stream.writeFloat(this.energy);
      stream.writeFloat(this.satiety);
      stream.writeFloat(this.temperature);
      stream.writeFloat(this.immunity);
      stream.writeFloat(this.affection);
      stream.writeFloat(this.stress);
      stream.writeFloat(this.wetness);
      stream.writeFloat(this.health);
      stream.writeInt(14);

      for(int index = 0; index < 14; ++index) {
         stream.writeInt(index);
         stream.writeFloat(this.behaviorWeights[index]);
      }

      stream.writeFloat(this.charge);
   }

   /**
    * Stat codes 1-7 are health, immunity, hydration, satiety, temperature, energy and affection.
    * Operations 1-5 are add, subtract, set, raise to at least and lower to at most. An unknown
    * stat reads 0 and writes nothing, and an unknown operation leaves the value as it is. No
    * clamping happens. Example: stat 6, operation 4, amount 20 with energy 5 sets energy to 20.
    */
   public void adjustStat(int stat, int operation, int amount) {
      float current;
      switch(stat) {
      case 1:
         current = this.health;
         break;
      case 2:
         current = this.immunity;
         break;
      case 3:
         current = this.hydration;
         break;
      case 4:
         current = this.satiety;
         break;
      case 5:
         current = this.temperature;
         break;
      case 6:
         current = this.energy;
         break;
      case 7:
         current = this.affection;
         break;
      default:
         current = 0.0F;
      }

      float value = current;
      switch(operation) {
      case 1:
         value = current + (float)amount;
         break;
      case 2:
         value = current - (float)amount;
         break;
      case 3:
         value = (float)amount;
         break;
      case 4:
         value = Math.max(current, (float)amount);
         break;
      case 5:
         value = Math.min(current, (float)amount);
      }

      switch(stat) {
      case 1:
         this.health = value;
         break;
      case 2:
         this.immunity = value;
         break;
      case 3:
         this.hydration = value;
         break;
      case 4:
         this.satiety = value;
         break;
      case 5:
         this.temperature = value;
         break;
      case 6:
         this.energy = value;
         break;
      case 7:
         this.affection = value;
      }

   }

   /**
    * Does nothing while the creature is flying. Health penalties use the needs from the previous
    * tick, before updateMovement changes them. While locked, needs still change but the behavior
    * is neither updated nor replaced.
    */
   public void update(float delta) {
      if (!this.creature.isFlying()) {
         this.updateNeeds(delta);
         this.updateMovement(delta);
         this.applyTilt(delta);
         this.decayBehaviorCooldowns(delta);
         if (!this.locked) {
            int result = this.currentBehavior.update(delta);
            // Any other result keeps the current behavior running.
            if (result == 1 || result == 2 || result == 3) {
               this.selectBehavior(result);
            }

         }
      }
   }

   /**
    * Returns whether the code changed. Start sounds are sent only for a new code of 12 or 13, and
    * stop sounds for an old code of 12 or 13.
    */
   public boolean updateCondition() {
      int newCondition = this.computeCondition();
      boolean changed;
      if (newCondition != this.condition) {
         if (newCondition == 12) {
            this.creature.world.sounds.startShivering();
         } else if (newCondition == 13) {
            this.creature.world.sounds.startOverheating();
         }

         int previous = this.condition;
         if (previous == 12) {
            this.creature.world.sounds.stopShivering();
            // The challenge sign advances only when the creature leaves shivering or overheating
            // with its temperature back within ±50. Leaving because another condition took
            // priority does not count.
            if (this.temperature >= -50.0F) {
               this.creature.world.challengeSign.advance(69);
            }
         } else if (previous == 13) {
            this.creature.world.sounds.stopOverheating();
            if (this.temperature <= 50.0F) {
               this.creature.world.challengeSign.advance(79);
            }
         }

         this.condition = newCondition;
         changed = true;
      } else {
         changed = false;
      }

      return changed;
   }

   /**
    * Raises one weight by amount, capped at 1 per weight and at 3 in total. Example: sum 2.9,
    * previous 0.2, amount 0.4 gives 0.6, but the sum would be 3.3, so the weight becomes 3 - 2.9 +
    * 0.2 = 0.3 and the sum is exactly 3.
    */
   public void boostBehavior(int index, float amount) {
      float previous = this.behaviorWeights[index];
      float weight = amount + previous;
      if (weight > 1.0F) {
         weight = 1.0F;
      }

      float total = this.cooldownSum;
      // The sum of all weights never exceeds 3.
      if (total - previous + weight > 3.0F) {
         weight = 3.0F - total + previous;
      }

      this.cooldownSum = total - previous + weight;
      this.behaviorWeights[index] = weight;
   }

   public void addHealth(float amount) {
      this.health = Math.max(0.0F, Math.min(this.health + amount, 100.0F));
   }

   /**
    * Returns a code for what the creature would do with the candidate, with 0 meaning nothing.
    * Several branches also store the candidate's node in target. Type-specific checks that do not
    * return fall through to the generic checks for world entities, partners, units and sheep
    * actors below.
    */
   public int evaluateTarget(Movable candidate) {
      if (this.ready) {
         return 0;
      }

      if (candidate instanceof MapObjectNode) {
         MapObjectNode current = this.target;
         if (current != null && current != candidate) {
            return 0;
         }

         MapObjectNode node = (MapObjectNode)candidate;
         // The current target keeps its code (6, 8 or 12) while its conditions still hold,
         // whatever the needs.
         if (candidate == current) {
            MapObjectBehavior behavior = current.behavior;
            if (behavior instanceof Pickup && ((Pickup)behavior).getHolder() == null && !this.target.isActive()) {
               return 6;
            }

            if (this.target.behavior instanceof PlayfulActor) {
               return 8;
            }

            if (!this.creature.isHeld() && !this.creature.isBusy()) {
               MapObjectBehavior targetBehavior = this.target.behavior;
               if (targetBehavior instanceof ToggleSwitch && ((ToggleSwitch)targetBehavior).isOn()) {
                  return 12;
               }
            }
         } else if (this.currentBehaviorId == 0) {
            MapObjectBehavior behavior = node.behavior;
            if (behavior instanceof Pickup && ((Pickup)behavior).getHolder() == null && (this.hydration < -25.0F || this.temperature > 25.0F)) {
               if (!node.isActive()) {
                  this.target = node;
                  return 6;
               }
            }

            if (node.behavior instanceof PlayfulActor && this.immunity > -60.0F) {
               this.target = node;
               return 8;
            }

            if (!this.creature.isHeld() && !this.creature.isBusy()) {
               MapObjectBehavior nodeBehavior = node.behavior;
               if (nodeBehavior instanceof ToggleSwitch && ((ToggleSwitch)nodeBehavior).isOn() && this.hydration > -25.0F && this.satiety > -25.0F) {
                  this.target = node;
                  return 12;
               }
            }
         } else {
            MapObjectBehavior behavior = node.behavior;
            if (behavior instanceof Sheep && ((Sheep)behavior).getTarget() == this.creature && this.affection > 0.0F) {
               return 10;
            }
         }
      } else if (candidate instanceof FlingableBall.Handle) {
         MapObjectNode node = ((FlingableBall.Handle)candidate).getNode();
         MapObjectNode current = this.target;
         if (current != null && current != node) {
            return 0;
         }

         float dx = node.getPosition().x - this.creature.getPosition().x;
         float dy = node.getPosition().y - this.creature.getPosition().y;
         // A ball is chased only from at least sqrt(1200), about 34.6, units away.
         float distanceSquared = dx * dx + dy * dy;
         if (this.currentBehaviorId == 0) {
            MapObjectBehavior behavior = node.behavior;
            if (behavior instanceof FlingableBall && ((FlingableBall)behavior).isIdle() && this.energy > -50.0F && this.creature.getStateCode() != 2 && !this.creature.isCharging() && !this.creature.isOccupied() && distanceSquared >= 1200.0F) {
               this.target = node;
               return 7;
            }
         }
      } else if (candidate instanceof SwingingCharm.Handle) {
         MapObjectNode node = ((SwingingCharm.Handle)candidate).getNode();
         MapObjectNode current = this.target;
         if (current != null && current != node) {
            return 0;
         }

         if (this.currentBehaviorId == 0 && node.behavior instanceof SwingingCharm && this.energy > -50.0F && this.creature.getStateCode() != 2) {
            this.target = node;
            return 9;
         }
      } else if (candidate instanceof Sheep.SheepBody) {
         Sheep sheep = (Sheep)((Sheep.SheepBody)candidate).getOwner().behavior;
         if (this.affection > 0.0F && !sheep.hasTarget() && this.creature.battle.partner == null) {
            return 10;
         }
      } else if (candidate instanceof SlotMachine.SlotBody) {
         MapObjectNode node = ((SlotMachine.SlotBody)candidate).getNode();
         MapObjectNode current = this.target;
         if (current != null && current != node) {
            return 0;
         }

         if (this.currentBehaviorId == 0 && node.behavior instanceof SlotMachine && this.energy > -50.0F && this.creature.getStateCode() != 2 && !this.creature.isHeld() && ((SlotMachine)node.behavior).canSpin()) {
            this.target = node;
            return 13;
         }
      }

      CGGeometry.CGPoint position = this.creature.getPosition();
      if (candidate instanceof WorldEntity) {
         if (this.target != null) {
            return 0;
         }

         WorldEntity current = this.creature.fieldModel;
         if (current != null && current != candidate) {
            return 0;
         }

         WorldEntity entity = (WorldEntity)candidate;
         float foodValue = entity.behavior.getAltitude();
         float drinkValue = entity.behavior.getWaterLevel();
         // Food is checked before drink. If food qualifies by value but fails the position test,
         // drink is not tried. Position: |dx| must reach 0.75 * (half width + 20) and |dy| must
         // stay under a third of |dx|. Example: width 40 needs |dx| >= 30, so dx 40 with dy 10
         // returns 1.
         if (foodValue > 0.0F && foodValue > this.satiety + 75.0F) {
            CGGeometry.CGPoint entityPosition = candidate.getPosition();
            float dx = entityPosition.x - position.x;
            float dy = entityPosition.y - position.y;
            if (Math.abs(dx) >= (entity.contentSize().width / 2.0F + 20.0F) * 0.75F && Math.abs(dx) * 0.33F > Math.abs(dy)) {
               return 1;
            }
         } else if (drinkValue > 0.0F && drinkValue > this.hydration + 75.0F) {
            CGGeometry.CGPoint entityPosition = candidate.getPosition();
            float dx = entityPosition.x - position.x;
            float dy = entityPosition.y - position.y;
            if (Math.abs(dx) >= (entity.contentSize().width / 2.0F + 20.0F) * 0.75F && Math.abs(dx) * 0.33F > Math.abs(dy)) {
               return 3;
            }
         }
      }

      // Reached when no earlier branch returned, so a partner or pairable unit counts only if the
      // candidate was not claimed above.
      if (candidate == this.partner) {
         return 2;
      }

      if (candidate instanceof BattleUnit && ((BattleUnit)candidate).canPair() && this.currentBehaviorId == 0) {
         return 5;
      }

      // Code 4 is offered when the creature is cold or in behavior 7.
      if (candidate instanceof SheepActor && (this.temperature < 0.0F || this.currentBehaviorId == 7)) {
         return 4;
      }

      return 0;
   }

   public void addEnergy(float amount) {
      this.energy = Math.min(this.energy + amount, 100.0F);
   }

   public int getStateCode() {
      return this.currentBehavior.shouldRepeat();
   }

   public int getCondition() {
      return this.condition;
   }

   /**
    * First match wins, in this priority order: charge, low health, stress, then satiety,
    * hydration, affection, energy, immunity and temperature, each with its low case tested first.
    * A threshold of 30.000002 makes health of exactly 30 count as low. Codes 2 and 10 also trigger
    * a sign every time they are computed.
    */
   protected int computeCondition() {
      if (this.charge > 0.0F) {
         return 15;
      } else if (this.health < 30.000002F) {
         return 1;
      } else if (this.stress > 50.0F) {
         return 14;
      } else if (this.satiety < -50.0F) {
         this.creature.world.signManager.triggerSign(4);
         return 2;
      } else if (this.satiety > 50.0F) {
         return 3;
      } else if (this.hydration < -50.0F) {
         return 6;
      } else if (this.hydration > 50.0F) {
         return 7;
      } else if (this.affection < -50.0F) {
         return 4;
      } else if (this.affection > 50.0F) {
         return 5;
      } else if (this.energy < -50.0F) {
         return 8;
      } else if (this.energy > 50.0F) {
         return 9;
      } else if (this.immunity < -50.0F) {
         this.creature.world.signManager.triggerSign(15);
         return 10;
      } else if (this.immunity > 50.0F) {
         return 11;
      } else if (this.temperature < -50.0F) {
         return 12;
      } else {
         return this.temperature > 50.0F ? 13 : 0;
      }
   }

   /**
    * Returns the score scaled to 0..1. It recomputes only when slot 0 is 0, which
    * getDominantCondition leaves behind when the behavior's own priority decided.
    */
   public float getConditionScore(int index) {
      if (this.conditionScores[0] == 0.0F) {
         this.computeConditionScores();
      }

      return this.conditionScores[index] * 0.01F;
   }

   public boolean isInterrupted() {
      return this.interrupted;
   }

   /**
    * A nonzero priority from the running behavior wins outright. Otherwise the highest score above
    * 1 wins, with slot 10 (stress) excluded. Example: slot 3 at 30 and slot 4 at 40 give 4. A
    * priority of -1 is reported as 0.
    */
   public int getDominantCondition() {
      this.conditionScores[0] = 0.0F;
      int dominant = this.currentBehavior.getPriority();
      if (dominant == 0) {
         this.computeConditionScores();
         float highest = 1.0F;

         for(int index = 0; index < this.conditionScores.length; ++index) {
            if (index != 10 && highest < this.conditionScores[index]) {
               highest = this.conditionScores[index];
               dominant = index;
            }
         }
      }

      if (dominant == -1) {
         return 0;
      }

      return dominant;
   }

   /**
    * Urgency turns positive only once a need passes its penalty threshold. Because pickBestIndex
    * skips values above 1, only needs just past their threshold compete. Example: satiety -95
    * gives 0.5, but satiety -120 gives 3.0 and is ignored. Slots 0 and 1 are cold and hot.
    */
   public int getMoveDirection() {
      float[] urgencies = new float[5];
      float temperature = this.temperature;
      float satietyUrgency = (-90.0F - this.satiety) * 0.1F;
      float immunityUrgency = (-50.0F - this.immunity) * 0.02F;
      float hydrationUrgency = (-90.0F - this.hydration) * 0.1F;
      urgencies[0] = (-90.0F - temperature) * 0.1F;
      urgencies[1] = (-90.0F + temperature) * 0.1F;
      urgencies[2] = satietyUrgency;
      urgencies[3] = immunityUrgency;
      urgencies[4] = hydrationUrgency;
      return this.pickBestIndex(urgencies);
   }

   /**
    * Behavior 9 doubles speed. Above energy 25, each point adds 1%, capped at 1.3 from energy 55
    * up. Example: energy 40 gives 1.15.
    */
   float getSpeedMultiplier() {
      if (this.currentBehaviorId == 9) {
         return 2.0F;
      } else if (this.energy > 25.0F) {
         float multiplier = 1.0F + 0.01F * (this.energy - 25.0F);
         return Math.min(1.3F, multiplier);
      } else {
         return 1.0F;
      }
   }

   public void returnToIdle() {
      // Switches to behavior 0 only when the running behavior's tick returns 2; otherwise nothing
      // happens.
      if (this.currentBehavior.tick() == 2) {
         this.currentBehavior.finish();
         this.setState(0);
         this.currentBehavior.start(0.0F);
      }
   }

   /**
    * Finishes the running behavior, makes evaluateTarget refuse all candidates again, and starts
    * behavior 2.
    */
   public void reset() {
      this.currentBehavior.finish();
      this.ready = true;
      this.setState(2);
      this.currentBehavior.start(0.0F);
   }

   public boolean isWet() {
      boolean alarmed;
      if (this.wetness >= 0.5F) {
         alarmed = true;
      } else {
         alarmed = false;
      }

      return alarmed;
   }

   /**
    * Satiety, hydration and energy are raised to their minimums but kept if already higher.
    * Immunity, temperature and stress are set outright, and affection and wetness are left as they
    * are.
    */
   public void restoreDefaults() {
      this.health = 100.0F;
      if (this.satiety < 75.0F) {
         this.satiety = 75.0F;
      }

      if (this.hydration < 75.0F) {
         this.hydration = 75.0F;
      }

      if (this.energy < 80.0F) {
         this.energy = 80.0F;
      }

      this.immunity = 50.0F;
      this.temperature = 0.0F;
      this.stress = -50.0F;
      this.creature.clampToBounds();
   }

   public void reduceHealth(float amount) {
      this.addHealth(-amount);
   }

   public void clearInterrupt() {
      this.interrupted = false;
   }

   /**
    * Each saved index outside 0..13 is read and then ignored, so the count and every pair are
    * still consumed. Weights not listed keep their current values, and cooldownSum is not rebuilt
    * here.
    */
   public void load(DataInputStream stream) throws IOException {
      this.hydration = stream.readFloat();
      this.energy = stream.readFloat();
      this.satiety = stream.readFloat();
      this.temperature = stream.readFloat();
      this.immunity = stream.readFloat();
      this.affection = stream.readFloat();
      this.stress = stream.readFloat();
      this.wetness = stream.readFloat();
      this.health = stream.readFloat();
      int count = stream.readInt();

      for(int entry = 0; entry < count; ++entry) {
         int index = stream.readInt();
         float weight = stream.readFloat();
         if (index >= 0 && index < 14) {
            this.behaviorWeights[index] = weight;
         }
      }

      // A stream that ends before the charge leaves charge unchanged.
      try {
         this.charge = stream.readFloat();
      } catch (EOFException e) {
      }

   }

   /**
    * The flag is consumed by the next selectBehavior or cleared by clearInterrupt.
    */
   public void interrupt() {
      this.interrupted = true;
   }

   // A hard throw stresses the unit.
   void onStrongThrow() {
      // Stress is capped at 100.
      this.stress = Math.min(this.stress + 10.0F, 100.0F);
   }

   // Drops the running action and returns to the idle behavior.
   void cancelAction() {
      this.reset();
   }

   // Stops the world effects this controller started (alarm, shivering, overheating).
   void stopAll() {
      // Only the sounds are stopped. condition keeps its value.
      if (this.warning) {
         this.warning = false;
         this.creature.world.sounds.stopLowHealthAlarm();
      }
      if (this.condition == 12) {
         this.creature.world.sounds.stopShivering();
      } else if (this.condition == 13) {
         this.creature.world.sounds.stopOverheating();
      }
   }
}
