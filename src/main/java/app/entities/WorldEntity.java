package app.entities;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCProtocols;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.model.CircleBody;
import app.model.GameObject;
import app.model.ScoreListener;
import app.creature2.BattleUnit;
import app.game.Movable;
import app.game.Pasture;
import app.game.SpatialGrid;
import app.game.WorldGenerator;
import app.audio.Effect;
import app.audio.EventListener;
import app.audio.SoundManager;

/**
 * A sprite on the world layer whose behaviour is delegated to an
 * {@link EntityBehavior}. The behavior reacts on events such as taps and
 * removal, updates the sprite and serializes its own state via
 * {@link EntityBehavior#loadState(DataInputStream)} and
 * {@link EntityBehavior#saveState(DataOutputStream)}.
 */
public class WorldEntity extends CCSprite
   implements GameObject, ScoreListener, EventListener,
      CircleBody.CollisionListener, Movable, app.model.Movable {
   public CGGeometry.CGPoint basePosition = new CGGeometry.CGPoint();
   public CGGeometry.CGPoint drawPosition = new CGGeometry.CGPoint();
   float yOffset = 0f;
   private CGGeometry.CGSize size = null;
   private Effect pendingEffect;

   /**
    * The entity's shadow sprite. It is moved together with this sprite but
    * added to the world layer instead of being a child of this sprite.
    */
   public CCSprite shadow = null;
   CCSpriteFrame frame;

   SpatialGrid.Probe registration = SpatialGrid.EMPTY_PROBE;
   float halfWidth;
   float radiusSq;
   boolean falling = false;
   private CircleBody sensor;
   private float squashFactor = -0.2F;
   private int zOrder = Integer.MIN_VALUE;
   /**
    * Does this sprite contain tintable children sprites that should follow the
    * tinting of this entity?
    */
   boolean tintChildren = true;

   /**
    * Additional level for the tinting of this sprite.
    */
   private int tintLevel = 0;
   private boolean needsUpdate = true;

   /**
    * Whether this sprite is currently tinted, i.e. its brightness is not 255.
    */
   boolean highlighted = false;

   /**
    * The current brightness of this entity. 255 means untinted.
    */
   private float brightness = 255f;

   protected boolean scheduled = false;
   private float fadeScale = 1f;
   boolean visible = true;
   boolean attached = false;
   private boolean selected = false;

   public EntityBehavior behavior;
   Pasture world;
   boolean interactable;
   /** Stones and rocks block what their range sensor meets. */
   boolean blocking = false;

   public WorldEntity(Pasture world) {
      this.world = world;
      this.interactable = false;
   }

   /**
    * Updates the brightness toward the target set by this frame's tint level and reports whether
    * the sprite still looks tinted.
    */
   private boolean fadeTint(float dt) {
      // Let the behavior react to a new tint event.
      if (needsUpdate) {
         behavior.onTick(dt);
      }
      needsUpdate = false;

      // 1. Depending on the tintLevel, we reduce the target brightness we fade
      // towards.
      // 2. If we do not need further tinting, but the brightness of the sprite
      // exceeds 254 again, snap it to 255.
      // 3. If the new sprite brightness is different from the current one, set the
      // color on the sprite and its children.
      // 4. The tinting level is reset to 0 again. Event processing that
      // wants to change the tinting has to send an event before update is called.
      // 5. Since the sprite is only highlighted if the brightness is not 255,
      // update this information on the sprite.
      int maxTint = 255;
      if (tintLevel >= 2) {
         maxTint = 215;
      } else if (tintLevel >= 1) {
         maxTint = 235;
      }

      // Each step blends 10% plus dt of the way toward the target. With dt = 0.1 and brightness
      // 255 at level 2, the result is 255 * 0.8 + 215 * 0.2 = 247.
      brightness = brightness * (0.9f - dt) + maxTint * (dt + 0.1f);
      // The blend only nears 255 and never reaches it, so it is snapped back once above 254.
      if (brightness > 254f && maxTint == 255) {
         brightness = maxTint;
      }

      if (color().b != brightness) {
         setTint(Math.round(brightness));
      }

      tintLevel = 0;
      highlighted = brightness != 255f;
      return highlighted;
   }

   /**
    * Children are tinted only when they support color.
    */
   private void setTint(int brightness) {
      setColor(brightness, brightness, brightness);
      if (tintChildren) {
         for (int i = 0, len = children_.size(); i < len; i++) {
            CCNode child = children_.get(i);
            if (child instanceof CCProtocols.CCRGBAProtocol) {
               ((CCProtocols.CCRGBAProtocol) child).setColor(brightness, brightness, brightness);
            }
         }
      }
   }

   public void createShadow() {
      setupShadow(frame, 0.5F, 0.0F, 0);
   }

   public void setupShadow(CCSpriteFrame frame, float ax, float ay, int tint) {
      boolean add = true;
      if (shadow != null) {
         add = false;
         shadow.setDisplayFrame(frame);
      } else {
         shadow = CCSprite.spriteWithSpriteFrame(frame);
      }

      shadow.setAnchorPoint(ax, ay);
      shadow.setColor(tint, tint, tint);
      shadow.setOpacity(50);
      shadow.setOpacityModifyRGB(true);

      if (add) {
         // The shadow is added to the world layer, not to this sprite, so it keeps its own draw
         // order.
         world.shadowLayer.addChild(shadow, zOrder);
      }
   }

   void updateRangeSensor() {
      if (attached) {
         float radius = contentSize().width / 2f;

         if (sensor == null) {
            sensor = new ProximitySensor(world, radius);
            sensor.setBlocking(blocking);
         } else {
            sensor.setRadius(radius);
         }
         sensor.moveTo(basePosition.x, basePosition.y);
      } else if (sensor != null) {
         sensor.removeFromGrid();
      }
   }

   public void markBlocking() {
      blocking = true;
   }

   public void registerSlot() {
      registration = world.grid.updateProbe(this, registration, 1);
   }

   /**
    * Places the entity with an initial growth animation.
    */
   public void place() {
      placeWithAnimation(true);
   }

   /**
    * A z order still at the MIN_VALUE sentinel is first derived from the base position.
    */
   public void placeWithAnimation(boolean animate) {
      if (zOrder == Integer.MIN_VALUE) {
         setZOrder(Integer.MIN_VALUE);
      }
      // Make sure this sprite is drawn correctly.
      world.reorderChild(this, zOrder);
      // The shadow is shown only when the z order is above the world's level. Water, for example,
      // sits at level - 1, so its shadow stays hidden.
      shadow.setVisible(zOrder > world.getLevel());
      updateScale();

      // Create a growth animation.
      if (animate) {
         CCAction action = CCActionInterval.CCSequence
               .actions(CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.25f, scaleX()
                     * 1f, scaleY() * 1.1f), CCActionInterval.CCScaleTo.actionWithDuration(
                     CCActionInterval.CCScaleTo.class, 0.1f, scaleX() * 1f, scaleY()
                           * 1f));

         // The action targets were captured from the pre-shrink scale, so the sprite grows back
         // from half width and zero height.
         setScaleX(scaleX() * 0.5f);
         setScaleY(0f);

         // Tagged so that taps do not bounce the sprite while it grows.
         action.setTag(0);
         runAction(action);
      }
   }

   public int getZOrder() {
      if (zOrder == Integer.MIN_VALUE) {
         setZOrder(Integer.MIN_VALUE);
      }
      return zOrder;
   }

   public float getPivotY() {
      return 0.5f;
   }

   /**
    * Returns true if this entity has been marked as selected.
    */
   public boolean isSelected() {
      return selected;
   }

   void updateScale() {
      // Entities higher up the world are drawn smaller. With y equal to the world height the
      // factor is 0.85, and at y = 0 it is 1.1, times the fade scale.
      float scale = (1.1f - basePosition.y * 0.25f / world.getWorldHeight()) * fadeScale;
      setScale(scale);
      shadow.setScaleX(scale);
      // The squash factor defaults to -0.2, so the shadow is flipped vertically and flattened.
      shadow.setScaleY(scale * squashFactor);
   }

   public void setZOrder(int z) {
      // MIN_VALUE is a sentinel meaning derive the order from y: a larger y gives a lower order,
      // so entities further up draw behind.
      zOrder = (z == Integer.MIN_VALUE ? -Math.round(basePosition.y) : z);

   }

   public void setSize(float width, float height) {
      if (size == null) {
         size = new CGGeometry.CGSize();
      }
      size.width = width;
      size.height = height;
      this.setContentSize(width, height);
   }

   /**
    * Marks this entity as selected.
    */
   public void markSelected() {
      selected = true;
      interactable = true;
   }

   public void setSquashFactor(float factor) {
      squashFactor = factor;
   }

   public void initWithBehavior(float x, float y, EntityBehavior behavior) {
      // Requires a behavior with a non-null frame at this point. onPlace may later replace the
      // frame and recompute the radius.
      initWithSpriteFrame(behavior.getFrame());
      setAnchorPoint(0.5f, 0f);
      frame = behavior.getFrame();
      this.behavior = behavior;

      basePosition.set(x, y);

      // Setup a shadow and add it with the same Z order as this sprite.
      createShadow();

      // Initialise sprite drawing position.
      updateRenderPosition();

      // Create a default registration entry in the spatial grid for this sprite.
      registration = world.grid.updateProbe(this, SpatialGrid.EMPTY_PROBE, 1);

      // Create circle dimensions around this sprite.
      float range = contentSize().width / 2f;

      halfWidth = range;
      radiusSq = range * range;

      this.behavior.onPlace();
   }

   /**
    * Scale entity up and down to imitate touch reactions.  
    */
   public void tapBounce(boolean sound) {
      // Don't bounce if we're already animating a scaling action.
      if (!this.visible || this.getActionByTag(0) != null || this.shadow.getActionByTag(0) != null) {
         return;
      }
      
      if (sound) {
         pendingEffect = SoundManager.getInstance().playRandomSound(SoundManager.touchTreeSoundIds, false, this, 0.25f, 0f, 90);
         if (pendingEffect != null && pendingEffect.isPlaying()) {
            pendingEffect.update();
         }
         HapticLayer.getInstance().playDefault();
      }
      
      // Scale down a bit as initiating animation.
      CCActionInterval.CCScaleBy squash = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleBy.class, 0.15f, 1f, 0.9f);
      // The reversed squash restores the scale, so repeated taps do not accumulate scaling.
      CCAction action = CCActionInterval.CCSequence.actions(squash, squash.reverse());
      action.setTag(0);
      this.runAction(action);

      // Squash the shadow a bit more.
      CCActionInterval.CCScaleBy shadowSquash = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleBy.class, 0.15f, 1f, 0.8f);
      CCAction shadowAction = CCActionInterval.CCSequence.actions(shadowSquash, shadowSquash.reverse());
      shadowAction.setTag(0);
      this.shadow.runAction(shadowAction);
      // onHit runs only when the bounce actually started.
      this.behavior.onHit();
   }

   @Override
   public boolean contains(float x, float y) {
      return behavior.onTapped(x, y);
   }

   @Override
   public boolean isAlive() {
      return interactable;
   }

   @Override
   public void onFinish() {
      behavior.onTouchEnd();
   }

   @Override
   public void stop() {
      behavior.onRelease();
   }

   @Override
   public void moveBy(float x, float y) {
      behavior.onDrag(x, y);
   }

   @Override
   public float getSpeed() {
      return halfWidth;
   }

   @Override
   public float getY() {
      return radiusSq;
   }

   @Override
   public float getX() {
      return 0f;
   }

   @Override
   public int getType() {
      return 2;
   }

   @Override
   public int getState() {
      return 2;
   }

   @Override
   public int getKind() {
      return 1;
   }

   @Override
   public boolean isActive() {
      return false;
   }

   /**
    * Bounces this entity when a jumping unit comes close to it.
    */
   @Override
   public void setTarget(Movable target) {
      // Only jumping battle units trigger a bounce, which has no sound.
      if (!(target instanceof BattleUnit) || !((BattleUnit) target).isJumping()) {
         return;
      }

      tapBounce(false);
   }

   @Override
   public float distanceTo(float x, float y) {
      CGGeometry.CGPoint point = this.drawPosition;
      CGGeometry.CGSize size = this.getSize();
      x -= point.x;
      y = y - point.y - size.height * getPivotY();
      // The y distance counts double, favoring horizontal nearness. The result is a squared score,
      // not a true distance.
      float length = x*x + 2f*y*y;
      // Points outside the scaled box around the sprite's center return infinity, so they never
      // win a nearest search.
      if (Math.abs(x) < size.width * scaleX() / 2f && Math.abs(y) < size.height * scaleY() / 2f) {
         return length;
      }
      return Float.POSITIVE_INFINITY;
   }

   @Override
   public CGGeometry.CGPoint getRenderPosition() {
      return drawPosition;
   }

   @Override
   public CGGeometry.CGPoint getPosition() {
      return basePosition;
   }

   @Override
   public CGGeometry.CGSize contentSize() {
      if (size != null) {
         return size;
      }
      return super.contentSize();
   }

   @Override
   public CGGeometry.CGSize getSize() {
      return contentSize();
   }

   @Override
   public void onExit() {
      super.onExit();
   }

   @Override
   public void cleanup() {
      // The update is unscheduled and grid and sensor entries are removed, so nothing refers to
      // this entity after cleanup.
      super.cleanup();

      if (scheduled) {
         this.unscheduleUpdate();
      }

      behavior.onCleanup();
      world.grid.clearProbe(this, registration, 1);
      if (sensor != null) {
         sensor.removeFromGrid();
      }

      // The shadow is not a child of this sprite, so remove it separately.
      shadow.removeFromParentAndCleanup(true);
   }

   @Override
   public void draw() {
      super.draw();
   }

   @Override
   public void scheduleUpdate() {
      if (!scheduled) {
         scheduled = true;
         super.scheduleUpdate();
      }
   }

   @Override
   public void update(float dt) {
      this.fadeTint(dt);

      // If the sprite is falling, shrink it over time and remove it from the
      // world once it has vanished.
      if (falling) {
         // Shrinks at 3 per second, so a full-size entity vanishes in about a third of a second.
         fadeScale -= 3f * dt;
         if (fadeScale <= 0f) {
            world.removeItem(this);
            falling = false;
            // Return before behavior.update, because the entity has already been removed.
            this.unscheduleUpdate();
            return;
         }
         updateScale();
      }
      
      behavior.update(dt);
   }

   @Override
   public void updateRenderPosition() {
      // Project the world position to the screen.
      world.scroller.toScreen(basePosition.x, basePosition.y, drawPosition);
      setPosition(drawPosition.x, drawPosition.y + yOffset);
      if (shadow != null) {
         shadow.setPosition(drawPosition.x, drawPosition.y + 1f);
      }
   }

   @Override
   public void unscheduleUpdate() {
      super.unscheduleUpdate();
      scheduled = false;
   }

   @Override
   public void reset() {
      behavior.onSync();
   }

   /**
    * Raises the tint level of this entity. A delta of -1 locks the level at -1.
    */
   @Override
   public void onEvent(int delta, boolean dirty, float t, int gameTime) {
      if (tintLevel == -1) {
         delta = -1;
      }
      tintLevel += delta;
      needsUpdate |= dirty;
      
      if (!scheduled) {
         scheduleUpdate();
      }
      
      if (delta == -1) {
         tintLevel = -1;
      }
   }

   @Override
   public void onFinished(Effect effect) {
   }

   @Override
   public void onScore(int affected, int x, int y) {
      behavior.onTap(affected, x, y);
   }

   @Override
   public void save(DataOutputStream out) throws IOException {
      // The field order written here must match the read order in load.
      out.writeFloat(basePosition.x);
      out.writeFloat(basePosition.y);
      out.writeInt(behavior.id);
      out.writeShort(behavior.getTypeCode());
      behavior.saveState(out);
   }

   @Override
   public boolean load(DataInputStream in) throws IOException {
      float x = in.readFloat();
      float y = in.readFloat();
      int behaviorId = in.readInt();
      short behaviorType = in.readShort();

      EntityBehavior behavior = null;
      WorldGenerator generator = world.getListenerNodes();
      // Type codes are dispatched to their factories here. Unknown codes, and types 0 and 7 with
      // excluded ids, leave the behavior null.
      switch (behaviorType) {
         case 0:
            if (behaviorId >= 0) {
               behavior = generator.createByCategory(world.getMoney(), this, behaviorId);
            }
            break;
         case 1:
            behavior = generator.createGrass(this, behaviorId);
            break;
         case 2:
            behavior = generator.createFlower(this, behaviorId);
            break;
         case 3:
            behavior = generator.createMushroom(this, behaviorId);
            break;
         case 4:
         case 19:
         case 20:
         case 21:
            behavior = generator.createLevelProp(this, behaviorId);
            break;
         case 5:
            behavior = new SeedlingPlant(this);
            break;
         case 6:
            behavior = new WaterBehavior(this);
            break;
         case 7:
            if (behaviorId != 37) {
               behavior = new Hedge(this, world.signManager.getSign(behaviorId));
            }
            break;
         case 8:
            behavior = new GrowingSeedling(this, behaviorId);
            break;
         case 9:
            behavior = new FadingEffect(world.spriteLibrary, this, behaviorId);
            break;
         case 10:
            behavior = new FadeIndicator(world.spriteLibrary, this);
            break;
         case 11:
            behavior = generator.createStrawberry(this, behaviorId);
            break;
         case 12:
            behavior = new FruitTree(this);
            break;
         case 13:
            behavior = new FallingFruit(this);
            break;
         case 14:
            behavior = new ScaleIndicator(world.spriteLibrary, this);
            break;
         case 15:
            behavior = new MovingSprite(world.spriteLibrary, this, behaviorId, MovingSprite.maxSpeed);
            break;
         case 16:
            behavior = new SeedlingPlant2(world.spriteLibrary, this, behaviorId);
            break;
         case 17:
            behavior = new Spawner(world.spriteLibrary, this);
            break;
         case 18:
            behavior = new ChristmasTreeObject(world.spriteLibrary, this);
            break;
         case 22: 
            behavior = new AnimalActor(world.spriteLibrary, this);
            break;
         case 23: 
            behavior = new TargetSkillNode(world.spriteLibrary, this, behaviorId);
            break;
         case 24:
            behavior = new BobbingCharacterEntity(world.spriteLibrary, this);
            break;
         case 25:
            behavior = new FrameAnimatedEntity(world.spriteLibrary, this);
            break;
         case 26:
            behavior = new IdleAnimationNode(world.spriteLibrary, this);
            break;
         case 27:
            behavior = new ToggleAnimationObject(world.spriteLibrary, this);
            break;
      }

      // Entities with a negative id are not restored.
      if (behaviorId < 0) {
         return false;
      }

      // We may have not instantiated a behavior for the behaviorId.
      if (behavior != null) {
         behavior.setId(behaviorId);
         // State must be read before initWithBehavior, because onPlace may depend on loaded
         // values. A negative id still consumes no state, so the stream's position relies on the
         // caller.
         behavior.loadState(in);
         initWithBehavior(x, y, behavior);
         int z = getZOrder();
         world.addChild(this, z);
         place();
         world.countVisit(this);
         return true;
      }
      return false;
   }
}
