package app.creature2;

import android.util.SparseArray;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import java.util.HashSet;

import app.audio.Effect;
import app.audio.EventListener;
import app.audio.SoundManager;
import effects.BaseEffectSprite;
import app.entities.WorldEntity;
import game.Movable;
import app.game.Pasture;
import app.game.SpatialGrid;
import app.shop.TouchController;
import model.ActorNode;
import app.model.Attackable;
import app.model.CircleBody;
import app.model.FlingableBall;
import app.model.GameObject;
import app.model.MapObjectBehavior;
import app.model.MapObjectNode;
import app.model.Sheep;
import app.model.SheepActor;
import app.model.SlotMachine;
import app.model.SwingingCharm;
import model.Touchable;
import model.TrapBehavior;
import app.sheep.SheepActionFactory;
import shop.ShopSettings;

public class BattleUnit extends CCSprite implements GameObject, Movable, Touchable, CircleBody.Interactable, EventListener, Attackable {
  public static float attackChargeThreshold = 0.8F;
  public static float attackChargeFactor = 0.2F;
  public static float attackRange2 = 50.0F;
  public static float maxBounceScale;
  private float spinSpeed1;
  private SheepActionFactory.ActionSet pendingAction;
  private TouchController touchController;
  private SheepActionFactory.ActionSet strikeAction;
  private SheepActionFactory.ActionSet nextAction;
  private SheepActionFactory.ActionSet currentAnim;
  private int bounceCount;
  public float[][] gridData;
  private int frameCounter;
  private long lastTick;
  private float[][] frameData;
  private int burstCount;
  private CCSprite headSprite;
  private CCSprite bodySprite;
  private CCSprite shadowSprite;
  private CCSprite bottomSprite;
  private CCSprite barSprite;
  private CCNode attachedNode;
  private BaseEffectSprite controller;
  int spriteLayer;
  private CGGeometry.CGPoint homePoint;
  private CGGeometry.CGPoint position;
  private CGGeometry.CGPoint dragOffset;
  private CGGeometry.CGPoint velocity;
  private CGGeometry.CGPoint grabPos;
  private CGGeometry.CGPoint forceVector;
  private CGGeometry.CGPoint targetPoint;
  private float speedY;
  private float baseScale;
  int facing;
  int state;
  WorldEntity fieldModel;
  private boolean hasSpawned;
  private boolean dropFlag;
  Pasture world;
  private CCSpriteFrame currentFrame;
  private int attackIndex;
  private float stateTime;
  private float fadeProgress;
  private float delayTimer;
  private float speed;
  private float aggression;
  private float dirX;
  private float dirY;
  private float targetX;
  private float targetY;
  boolean hasOwner;
  private ShopSettings shopSettings;
  private float fadeTime;
  private int variant;
  private int groupId;
  private int countdown;
  private float horizontalSpeed;
  private SparseArray<SheepActionFactory.ActionSet> animations;
  private int behaviorMode;
  private HashSet<Integer> ignoredIds;
  private CGGeometry.CGPoint anchorPoint;
  private float bobOffset;
  private final float baseSpeed;
  private float accumX;
  float actionTime;
  private int pendingHits;
  private float spinSpeed;
  private Effect[] attachments;
  private float[] attachTimes;
  private float flashTimer;
  private Movable listener2;
  private float decayTimer;
  private boolean frozen;
  private CGGeometry.CGPoint dropPoint;
  private int attackDelay;
  private boolean wasHit;
  private float deathTimer;
  boolean attackActive;
  boolean attacking;
  boolean isSwinging;
  SheepActionFactory actionFactory;
  final FighterController battle;
  Sheep sheepModel;

  private void refreshController() {
    BaseEffectSprite controller = this.controller;
    if (controller != null) {
      controller.refresh();
    }
  }

  // An infinite x places the head at its default spot, shifted by the horizontal speed.
  private void positionHead(CGGeometry.CGPoint point) {
    // An infinite x means "no explicit spot": the head is placed at its default offset for the
    // current variant instead of at the given point.
    if (Float.isInfinite(point.x)) {
      float x = 80.0F;
      float y = 25.0F;
      int variant = this.variant;
      if (variant != 1) {
        if (variant != 2) {
          float horizontalSpeed = this.horizontalSpeed;
          if (horizontalSpeed > 0.0F) {
            // The blend weight grows with speed and is capped at 1 from a speed of 9. For example,
            // a speed of 4.5 gives a weight of 0.5, so the head sits at (79.5, 28). A negative
            // speed of the same size gives (79.5, 24).
            float weight = Math.min(horizontalSpeed / 9.0F, 1.0F);
            float rest = 1.0F - weight;
            x = 80.0F * weight + 79.0F * rest;
            y = weight * 25.0F + rest * 31.0F;
          } else if (horizontalSpeed < 0.0F) {
            float weight = Math.min(horizontalSpeed / -9.0F, 1.0F);
            float rest = 1.0F - weight;
            x = 80.0F * weight + 79.0F * rest;
            y = weight * 25.0F + rest * 23.0F;
          }
        } else {
          x = 79.0F;
          y = 23.0F;
        }
      } else {
        x = 79.0F;
        y = 31.0F;
      }
      headSprite.setPosition(x, y);
    } else {
      headSprite.setPosition(point.x, point.y);
    }
  }

  /**
   * Steps every attached effect once per frame and empties slots that have expired or finished.
   */
  private void updateEffects() {
    int i = 0;
    while (true) {
      Effect[] attachments = this.attachments;
      if (i >= attachments.length) {
        return;
      }
      Effect effect = attachments[i];
      if (effect != null) {
        // effects older than five seconds give up their slot
        if (actionTime - attachTimes[i] > 5.0F) {
          attachments[i] = null;
        }
        // While the world is paused, effects still in state 0 are not stepped. Effects in any
        // other state keep running.
        if (!world.paused || effect.getState() != 0) {
          effect.update();
          effect.render();
          // State 3 marks a finished effect, which gives up its slot straight away instead of
          // waiting out the five seconds.
          if (effect.getState() == 3) {
            this.attachments[i] = null;
          }
        }
      }
      i++;
    }
  }

  /**
   * Runs only with no attack index and after a quarter second in the state. It picks a point on
   * the far side of the anchor from the target, then moves there.
   */
  private void chooseWanderPoint() {
    if (attackIndex == 0 && stateTime > 0.25F) {
      CGGeometry.CGSize size = contentSize();
      float minX = size.width / 2.0F;
      float maxX = world.getWorldWidth() - minX;
      float maxY = world.getWorldHeight();
      float targetX = this.targetX;
      CGGeometry.CGPoint anchor = anchorPoint;
      float dx = targetX - anchor.x;
      // The signs point away from the target, so the unit steps back from it on both axes.
      float signX = dx >= 0.0F ? -1.0F : 1.0F;
      float signY = !(this.targetY - size.height / 2.0F - anchor.y >= 0.0F) ? 1.0F : -1.0F;
      float offsetX = signX * (world.random.nextFloat() * 15.0F + size.width / 2.0F);
      float offsetY = signY * (world.random.nextFloat() * 15.0F * 2.0F);
      // When the vertical offset is the larger one, a width is added on x so the new point does
      // not land on top of the anchor.
      float shiftX = Math.abs(offsetX) < Math.abs(offsetY) ? offsetX + size.width : offsetX;
      CGGeometry.CGPoint anchor1 = anchorPoint;
      float x = anchor1.x + shiftX;
      float y = anchor1.y + offsetY;
      // These comparisons reuse maxX, minX and maxY as results. x ends clamped to [width/2,
      // worldWidth - width/2], and y to [0, worldHeight].
      if (!(x > maxX)) {
        maxX = x;
      }
      if (!(maxX < minX)) {
        minX = maxX;
      }
      if (!(y > maxY)) {
        maxY = y;
      }
      float clampedY = !(maxY < 0.0F) ? maxY : 0.0F;
      // findFreeSpot writes its answer into forceVector, which is then read back as the move
      // target, so that vector is overwritten here.
      world.navigation.findFreeSpot(minX, clampedY, this.forceVector);
      CGGeometry.CGPoint forceVector = this.forceVector;
      moveTo(forceVector.x, forceVector.y);
    }
  }

  // Runs the per-frame logic of the current state.
  private void updateState(float f) {
    int state = this.state;
    float opponentY = 0.0F;
    int nextState;
    switch (state) {
      case 1:
        handleFall(f);
        if (pendingHits == 0 && isSwinging) {
          stopAction(currentAnim, false);
          behaviorMode = variant;
          playAction(currentAnim = createEffect(), 30);
          applyFrameSet(currentAnim);
          isSwinging = false;
        }
        updateEvents(f);
        break;
      case 2:
        if (nextAction == null && isSwinging) {
          stopAction(currentAnim, false);
          setIdle(true);
          isSwinging = false;
        }
        updateMovement(f);
        handleFall(f);
        return;
      case 3:
        {
          if (attackIndex != 0) {
            updateTrail(f);
          }
          float flashTimer = this.flashTimer;
          if (flashTimer > 0.25F) {
            this.bodySprite.setDisplayFrame(actionFactory.frames.defaultFrame());
            this.flashTimer = Float.NEGATIVE_INFINITY;
          } else {
            this.flashTimer = flashTimer + f;
          }
          if (isSwinging) {
            isSwinging = false;
            queueAnimation(8, false);
            queueAnimation(62, false);
            finishAction();
          }
          return;
        }
      case 4:
        updateBodyTilt(f);
        chooseWanderPoint();
        return;
      case 5:
        updateWander(f);
        return;
      case 6:
        if (stateTime < this.animations.get(10).duration) {
          return;
        }
        currentFrame = createEffect().firstFrame;
        queueAnimation(10, true);
        queueAnimation(61, true);
        if (!isInBounds(this.position.x)) {
          CGGeometry.CGPoint position = this.position;
          moveTo(position.x, position.y);
          return;
        }
        setState(1);
        return;
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
        updateHeld(f);
        return;
      case 12:
        {
          SheepActionFactory.ActionSet strikeAction = this.strikeAction;
          // The strike lasts attackChargeThreshold seconds. Only when the unit was hit does
          // leaving it switch the battle mode and pull the camera in.
          if (strikeAction != null && stateTime > attackChargeThreshold) {
            stopAction(strikeAction, true);
            setState(1);
            if (this.wasHit) {
              playEffect(SoundManager.panickingSoundIds, 0, 0.8F, 60);
              this.battle.setMode(9);
              this.battle.camera.follow(this);
              this.battle.camera.setZoom(1.0F);
            }
            return;
          }
          // Hits land once, after 0.8 * 0.2 = 0.16 s by default. Setting countdown to 0 afterwards
          // stops the damage from repeating on later frames.
          if (stateTime > attackChargeThreshold * attackChargeFactor && countdown > 0) {
            SpatialGrid grid = world.grid;
            CGGeometry.CGPoint position = this.position;
            for (Movable movable : grid.query(position.x, position.y, attackRange2, 1.0F, 0)) {
              if (movable instanceof BattleUnit) {
                BattleUnit unit = (BattleUnit) movable;
                int otherGroup = unit.groupId;
                int ownGroup = this.groupId;
                // Units of the same group are skipped. World entities and actor nodes in the
                // second query get no group check here and are handed the group id instead.
                if (otherGroup != ownGroup) {
                  unit.applyEffect(ownGroup, countdown - 1, this.bounceCount);
                }
              }
            }
            SpatialGrid grid1 = world.grid;
            CGGeometry.CGPoint position1 = this.position;
            for (Movable movable : grid1.query(position1.x, position1.y, attackRange2, 1.0F, 1)) {
              if (movable instanceof WorldEntity) {
                ((WorldEntity) movable).body.applyEffect(this.groupId, countdown - 1, this.bounceCount);
              }
              if (movable instanceof ActorNode) {
                ((ActorNode) movable).applyEffect(this.groupId, countdown - 1, this.bounceCount);
              }
            }
            countdown = 0;
          }
          return;
        }
      case 13:
        fieldModel.body.update(f);
        applyForce(f * 0.5F, 0);
        // The state ends after 3 seconds or as soon as the body's health reaches zero, whichever
        // comes first.
        if (!(stateTime > 3.0F) && !(fieldModel.body.getHealth() <= 0.0F)) {
          return;
        }
        nextState = 18;
        setState(nextState);
        return;
      case 14:
        if (stateTime > this.animations.get(25).duration) {
          nextState = 15;
          setState(nextState);
          return;
        }
        return;
      case 16:
        {
          FighterController battle = this.battle;
          BattleUnit opponent = battle.opponent;
          if (opponent == null && battle.target == null) {
            setState(1);
            return;
          }
          float elapsed = stateTime;
          if (elapsed > 3.0F) {
            // A missile is spawned at the midpoint of the two units only if the opponent is in the
            // same state, and only while fewer than 100 projectiles exist.
            if (opponent != null && opponent.state == 16 && world.projectiles.count() < 100) {
              Pasture world = this.world;
              CGGeometry.CGPoint position = this.position;
              float x = position.x;
              CGGeometry.CGPoint opponentPosition = this.battle.opponent.position;
              world.spawnMissile((x + opponentPosition.x) / 2.0F, (position.y + opponentPosition.y) / 2.0F, baseScale);
            }
            nextState = 17;
            setState(nextState);
            return;
          }
          // On the first frame of the state, the timer is held at zero until the opponent has also
          // entered state 16, so both sides count the 3 seconds together.
          if (elapsed <= f) {
            if (opponent != null && opponent.state != 16) {
              stateTime = 0.0F;
            }
            return;
          }
          if (this.strikeAction == null) {
            CGGeometry.CGPoint otherPosition;
            if (opponent != null && battle.target == null) {
              otherPosition = opponent.position;
              opponentY = otherPosition.y;
            } else {
              MapObjectNode target = battle.target;
              if (target != null && opponent == null) {
                otherPosition = target.getAnchor().getPosition();
                opponentY = otherPosition.y;
              }
            }
            SparseArray<SheepActionFactory.ActionSet> animations;
            int index;
            // opponentY stays 0 when neither an opponent alone nor a target alone is set, and that
            // picks the branch where it is below the unit.
            if (opponentY < this.position.y) {
              if (isAlternate()) {
                animations = this.animations;
                index = 70;
              } else {
                animations = this.animations;
                index = 20;
              }
            } else if (isAlternate()) {
              animations = this.animations;
              index = 69;
            } else {
              animations = this.animations;
              index = 19;
            }
            this.strikeAction = animations.get(index);
            playAction(this.strikeAction, 30);
          }
          return;
        }
      case 17:
        if (this.strikeAction == null) {
          // nextInt(2) only yields 0 or 1, so a strike action is always chosen.
          int choice = world.random.nextInt(2);
          if (choice != 0) {
            if (choice == 1) {
              this.strikeAction = this.animations.get(45);
            }
          } else {
            this.strikeAction = this.animations.get(44);
          }
          playAction(this.strikeAction, 30);
        }
        if (stateTime > 3.0F) {
          setState(1);
        }
        break;
      case 18:
        if (stateTime > 2.5F) {
          setState(1);
          return;
        }
        return;
      case 19:
        if (pendingHits == 0 && stateTime > delayTimer) {
          setState(2);
          return;
        }
        updateEvents(f);
        return;
      case 20:
        if (stateTime < this.animations.get(23).duration) {
          return;
        }
        nextState = 21;
        setState(nextState);
        return;
      case 21:
        if (isSwinging) {
          isSwinging = false;
          stopAction(pendingAction, false);
          playBase(24);
          if (isAlternate()) {
            playOverlay(56);
          }
          playAction(pendingAction, 30);
        }
        // deathTimer counts down across frames, and the screen shakes on every frame until the
        // fall starts.
        if ((deathTimer -= f) <= 0.0F) {
          startFall();
        }
        this.battle.shake(0.2F);
        return;
      case 22:
        if (stateTime < this.animations.get(10).duration) {
          return;
        }
        currentFrame = createEffect().firstFrame;
        queueAnimation(10, true);
        queueAnimation(61, true);
        setState(1);
        return;
      case 23:
        fieldModel.body.update(f);
        applyForce(f * 0.5F, 0);
        if (fieldModel.body.getEnergy() <= 0.0F) {
          setState(1);
          return;
        }
        if (stateTime > 3.0F) {
          // While the balance is negative, the timer is put back to 1 second, so the state lingers
          // 2 more seconds per check. It still exits at once if energy runs out.
          if (this.battle.balance < 0.0F) {
            stateTime = 1.0F;
            return;
          }
          setState(1);
          return;
        }
        return;
      case 24:
        updateDive(f);
        return;
      case 25:
        if (stateTime > 0.5F) {
          // The fade begins after half a second and advances at 1.5 per second, so it completes
          // about 0.67 s later. The value is clamped to exactly 1 before finishing.
          if ((fadeProgress += f * 1.5F) >= 1.0F) {
            fadeProgress = 1.0F;
            completeFade();
            setState(1);
          }
          updateFade();
        }
        return;
      case 26:
        updateJump(f);
        return;
      case 27:
      case 28:
      case 29:
      case 30:
      case 31:
      case 32:
      case 33:
      case 34:
      case 35:
      case 36:
      case 40:
      case 42:
        updateBehavior(f);
        return;
      case 37:
      case 38:
      case 39:
        updateByState(f);
        return;
      case 41:
        updateBurst(f);
        return;
      default:
        return;
    }
    updateFlip(f);
  }

  private int[][] getNormalTable() {
    int behaviorMode = this.behaviorMode;
    if (behaviorMode != 0) {
      if (behaviorMode != 1) {
        if (behaviorMode != 2) {
          return SheepActionFactory.defaultTable;
        }
        return SheepActionFactory.modeTwoTable;
      }
      if (world.extras.isEnabled()) {
        // In mode 1 with extras enabled, the small table applies while flock plus reserve count is
        // under 3.
        if (world.flock.count() + world.getReserveCount() < 3) {
          return SheepActionFactory.smallTable;
        }
        return SheepActionFactory.largeTable;
      }
      return SheepActionFactory.basicTable;
    }
    return SheepActionFactory.modeZeroTable;
  }

  private void updateBehavior(float f) {
    int state = this.state;
    if (state != 42) {
      float sway = 0.0F;
      int nextState;
      switch (state) {
        case 27:
        case 28:
          // In states 27 and 28, with no owner, the unit falls through to state 1 once delayTimer
          // runs out. The timer only counts down while there is no owner.
          if (!hasOwner && (delayTimer -= f) <= 0.0F) {
            break;
          }
          return;
        case 29:
          if (attackIndex != 0) {
            updateTrail(f);
            float tiltFactor = facing == -1 ? -1.25F : 1.25F;
            attachedNode.setRotation(tiltFactor * speedY);
          } else if (speedY != 0.0F) {
            speedY = 0.0F;
            setRotation(0.0F);
            attachedNode.setRotation(0.0F);
          }
          if ((spinSpeed1 = ((EatEffect) attachedNode).getProgress()) > 0.0F) {
            delayTimer += f;
            if (isSwinging) {
              if (isAlternate()) {
                queueAnimation(91, false);
                startAnimation(92, 30);
                playAnimation(92);
              } else {
                queueAnimation(92, false);
                startAnimation(91, 30);
                playAnimation(91);
              }
            }
            // bobOffset moves toward the limit at 10 units per second. The limit rises with time
            // and progress, and the value snaps to the limit when a step would overshoot it.
            float limit = Math.min(delayTimer * 10.0F, spinSpeed1 * 20.0F);
            float bobOffset = this.bobOffset;
            if (bobOffset < limit) {
              if (!((this.bobOffset = bobOffset + f * 10.0F) > limit)) {
                updateRenderPosition();
                return;
              }
            } else {
              if (!(bobOffset > limit)) {
                return;
              }
              if (!((this.bobOffset = bobOffset - f * 10.0F) < limit)) {
                updateRenderPosition();
                return;
              }
            }
            this.bobOffset = limit;
            updateRenderPosition();
            return;
          }
          // Once progress hits zero, delayTimer is reset from its positive count and then runs
          // negative. The unit leaves after 0.5 s without progress.
          if (delayTimer > 0.0F) {
            delayTimer = 0.0F;
          }
          if ((delayTimer -= f) < -0.5F) {
            if (attackIndex != 0) {
              nextState = 3;
              setState(nextState);
              return;
            }
            setState(5);
            return;
          }
          return;
        case 30:
          // Hovers at 4 ± 1.5 units. After 30 seconds a missile is fired 87.5 units ahead in the
          // facing direction.
          bobOffset = (float) Math.sin((delayTimer += f) * 2.0F) * 1.5F + 4.0F;
          this.battle.glow = 1.0F;
          if (stateTime >= 30.0F) {
            CGGeometry.CGPoint position = this.position;
            float x = position.x;
            spawnMissileAt(null, 1, facing == 1 ? x + 87.5F : x - 87.5F, position.y, 0.0F);
            // The extra force is applied only if firing the missile changed the state.
            if (this.state != 30) {
              applyForce(5.0F, 7);
              return;
            }
          }
          return;
        case 31:
          {
            // aggression acts as vertical speed, pulled down by a fifth of world gravity.
            // bobOffset never drops below zero.
            float verticalSpeed = aggression -= world.getGravity() * 0.2F * f;
            if ((bobOffset += verticalSpeed * f) < 0.0F) {
              bobOffset = 0.0F;
            }
            CGGeometry.CGPoint position = this.position;
            float x = position.x;
            CGGeometry.CGPoint home = homePoint;
            float homeX = home.x;
            float limitX;
            // On each axis the unit moves toward the home point and is clamped there, so it never
            // overshoots home.
            if (x < homeX) {
              float newX = position.x = x + speed * f * dirX;
              limitX = home.x;
              if (newX > limitX) {
                position.x = limitX;
              }
            } else if (x > homeX) {
              float newX = position.x = x - speed * f * dirX;
              limitX = home.x;
              if (newX < limitX) {
                position.x = limitX;
              }
            }
            int roundedY = Math.round(position.y);
            CGGeometry.CGPoint position1 = this.position;
            float y = position1.y;
            CGGeometry.CGPoint home1 = homePoint;
            float homeY = home1.y;
            float limitY;
            if (y < homeY) {
              float newY = position1.y = y + speed * f * dirY;
              limitY = home1.y;
              if (newY > limitY) {
                position1.y = limitY;
              }
            } else if (y > homeY) {
              float newY = position1.y = y - speed * f * dirY;
              limitY = home1.y;
              if (newY < limitY) {
                position1.y = limitY;
              }
            }
            updateRenderPosition();
            // Depth is recomputed only when the rounded y changes, to avoid redoing it on every
            // sub-pixel step.
            if (Math.round(this.position.y) != roundedY) {
              updateDepth();
            }
            if (aggression < 0.0F) {
              float bobOffset = this.bobOffset;
              float delayTimer = this.delayTimer;
              // The unit lands when it is falling and reaches delayTimer height. It then snaps to
              // home, and a positive delayTimer means the station behaviour decides the next
              // state.
              if (bobOffset <= delayTimer) {
                this.bobOffset = delayTimer;
                this.position.set(homePoint);
                if (this.delayTimer > 0.0F) {
                  ActorNode station = this.battle.station;
                  if (station.behavior instanceof SwingingCharm && !station.isOccupied()) {
                    tryCapture();
                    return;
                  }
                  ActorNode station1 = this.battle.station;
                  // tryKnockBack returning false falls through to the remaining checks.
                  if (station1.behavior instanceof TrapBehavior && tryKnockBack(station1, 0.0F, -600.0F)) {
                    return;
                  }
                  if (this.battle.station.behavior instanceof FlingableBall) {
                    tryAttack();
                    return;
                  }
                  setState(5);
                  return;
                }
                setState(6);
                return;
              }
            }
            return;
          }
        case 32:
          {
            if ((delayTimer -= f) <= 0.0F) {
              applyForce(1.6666666F, 6);
              delayTimer = 4.0F;
            }
            if (isSwinging) {
              int animation;
              if (isAlternate()) {
                if (canPlay(animations.get(95))) {
                  queueAnimation(95, false);
                  startAnimation(96, 30);
                } else {
                  queueAnimation(97, false);
                  animation = 98;
                  startAnimation(animation, 30);
                }
              } else if (canPlay(animations.get(96))) {
                queueAnimation(96, false);
                startAnimation(95, 30);
              } else {
                queueAnimation(98, false);
                animation = 97;
                startAnimation(animation, 30);
              }
              isSwinging = false;
            }
            FighterController battle = this.battle;
            // Leaves the state when health drops below -70, after 15 seconds, or when the station
            // actor becomes inactive. This cast assumes the station behaviour is a SheepActor.
            if (!(battle.health < -70.0F) && !(stateTime > 15.0F) && ((SheepActor) battle.station.behavior).isActive()) {
              return;
            }
            nextState = 33;
            setState(nextState);
            return;
          }
        case 33:
          handleFall(f);
          if (pendingHits == 0 && isSwinging) {
            stopAction(currentAnim, false);
            behaviorMode = variant;
            playAction(currentAnim = createEffect(), 30);
            applyFrameSet(currentAnim);
            isSwinging = false;
          }
          updateEvents(f);
          updateFlip(f);
          if (stateTime >= 5.0F) {
            break;
          }
          return;
        case 34:
          {
            float moveX = dirX;
            if (moveX != 0.0F || dirY != 0.0F) {
              CGGeometry.CGPoint position = this.position;
              float x = position.x;
              float moveSpeed = speed;
              position.x = x + moveSpeed * 0.1F * moveX * f;
              position.y += moveSpeed * 0.1F * dirY * f;
            }
            float elapsed = stateTime;
            // First 0.09 s: bobOffset is damped but held at no less than 10. Next 0.09 s: it rises
            // linearly from 10 to 20, so at 0.135 s it is 15. The trap offset 20 - bob reaches 0
            // as the state ends.
            if (elapsed < 0.09F) {
              float damping = aggression *= 0.9F;
              if ((bobOffset *= damping * f) < 10.0F) {
                bobOffset = 10.0F;
              }
            } else {
              if (!(elapsed < 0.18F)) {
                aggression = delayTimer;
                ((TrapBehavior) this.battle.station.behavior).setOffset(0.0F);
                setState(5);
                applyForce(0.5F, 10);
                return;
              }
              bobOffset = (elapsed - 0.09F) * 10.0F / 0.09F + 10.0F;
            }
            ((TrapBehavior) this.battle.station.behavior).setOffset(20.0F - bobOffset);
            updateRenderPosition();
            return;
          }
        case 35:
          {
            // Arc over 0.2 s. At full progress the offset term is 0.3, giving 40 + 0.91 * 0.33 *
            // 40 ≈ 52 units. On exit, aggression is set to 200 and a notification is sent.
            float progress = Math.min(1.0F, stateTime / 0.2F);
            float offset = progress - 0.7F;
            bobOffset = progress * 40.0F + (1.0F - offset * offset) * 0.33F * 40.0F;
            this.position.x += speed * f;
            updateRenderPosition();
            if (stateTime >= 0.2F) {
              aggression = 200.0F;
              world.notifier.send(29);
              setState(5);
              return;
            }
            return;
          }
        case 36:
          if (attackIndex != 0) {
            updateTrail(f);
          } else if (speedY != 0.0F) {
            speedY = 0.0F;
            setRotation(0.0F);
          }
          if (((FrameEffect) attachedNode).isComplete()) {
            float elapsed = delayTimer += f;
            if (attackIndex == 0) {
              fadeTime += f;
              float limit = Math.min(elapsed * 10.0F, 75.0F) + (float) Math.sin(fadeTime) * 5.0F;
              float bobOffset = this.bobOffset;
              if (bobOffset < limit) {
                if ((this.bobOffset = bobOffset + f * 10.0F) > limit) {
                  this.bobOffset = limit;
                }
                updateRenderPosition();
              } else if (bobOffset > limit) {
                if ((this.bobOffset = bobOffset - f * 10.0F) < limit) {
                  this.bobOffset = limit;
                }
                updateRenderPosition();
              }
              // The sway direction also sets facing. A sway of exactly zero leaves facing
              // unchanged.
              sway = (float) Math.cos(fadeTime) * 3.5F;
              if (sway < 0.0F) {
                facing = -1;
                updateDepth();
              } else if (sway > 0.0F) {
                facing = 1;
                updateDepth();
              }
            }
            CGGeometry.CGPoint position = this.position;
            position.set(position.x + sway, position.y);
            updateRenderPosition();
            return;
          }
          if (delayTimer > 0.0F) {
            delayTimer = 0.0F;
          }
          if ((delayTimer -= f) < -0.5F) {
            if (attackIndex != 0) {
              nextState = 3;
              setState(nextState);
              return;
            }
            setState(5);
            return;
          }
          return;
        default:
          return;
      }
      setState(1);
    } else {
      // State 42 waits for a slot machine station and releases the unit only when the machine is
      // ready. Any other station behaviour leaves it waiting.
      MapObjectBehavior behavior = this.battle.station.behavior;
      if (!(behavior instanceof SlotMachine)) {
        return;
      }
      SlotMachine slotMachine = (SlotMachine) behavior;
      if (slotMachine.isReady()) {
        setState(1);
        slotMachine.release(this);
      }
    }
  }

  private void linkAnimations(int first, int second) {
    linkActions(animations.get(first), animations.get(second));
  }

  private void updateBurst(float f) {
    // A parabola in phase = t / 0.13. The height is 32.5 at the start, peaks at 122.5 at phase 3,
    // and is clamped to 0 from phase 6.5. The state ends after phase 9, about 1.17 s.
    float phase = stateTime / 0.13F;
    bobOffset = Math.max((phase * phase - 6.0F * phase - 3.25F) * -10.0F, 0.0F);
    if (phase > 9.0F) {
      setState(1);
      return;
    }
    spawnBurstParticles();
    updateRenderPosition();
  }
}
