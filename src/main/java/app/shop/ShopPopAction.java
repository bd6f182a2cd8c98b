/*
 * Runs a timed pop-up over the scene. A goblet sprite, with a sparkle sprite behind it, grows in
 * and then pulses while a rotating starburst expands and the on-screen units are animated;
 * afterwards the sprites shrink out and are removed. centerOnScreen fixes the anchor point and
 * registers the action with the scene. startWithTarget builds the sprites and the list of visible
 * units, and refreshes every unit's render position, as stop also does. step advances a phase
 * counter, and each phase change that breaks out of its switch resets phaseTime, so the waits are
 * measured from that change. The GameObject methods report no position or size and store no state.
 */
package app.shop;

import app.actions.ActionFactory;
import app.audio.Effect;
import app.audio.EventListener;
import app.audio.SoundManager;
import app.creature2.BattleUnit;
import app.creature2.Cloud;
import app.game.Pasture;
import app.model.GameObject;
import app.model.SpriteLibrary;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCMacros;
import com.hg.android.cocos2d.CCSprite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.Buffer;
import java.util.ArrayList;

public class ShopPopAction extends CCAction implements GameObject, EventListener {
   /**
    * Holds the units from scene.units judged to be on screen when the action starts; the same list
    * object is handed to SelectionEffects.
    */
   private ArrayList<BattleUnit> visibleItems;
   private CCSprite itemSprite;
   private CCSprite auxSprite;
   private boolean finished = false;
   /**
    * True once freezeItems has refreshed every unit's render position; startWithTarget clears it,
    * and stop calls freezeItems only while it is false.
    */
   private boolean frozen = false;
   private int phase = 0;
   /**
    * The anchor is kept in scroll coordinates, set by centerOnScreen and converted back to screen
    * space on each step, so the sprites follow scrolling.
    */
   private float anchorX;
   private float anchorY;
   private float phaseTime = 0.0F;
   private CGGeometry.CGPoint tempPoint = new CGGeometry.CGPoint();
   private Pasture scene;
   private SelectionEffects itemAnimator;
   private ShopPopAction.Starburst shockEffect;
   private SpriteLibrary model;

   public ShopPopAction(Pasture scene, SpriteLibrary model) {
      this.scene = scene;
      this.model = model;
   }

   /**
    * A unit counts as visible when its render x lies within the view widened by a quarter of its
    * width on each side and its y is below the view height minus a quarter of its height. With a
    * view width of 800 and a unit width of 40, x must lie between -10 and 810; y has no lower
    * bound.
    */
   private void refreshVisibleItems() {
      ArrayList<BattleUnit> units = this.scene.units;
      this.visibleItems.clear();
      int count = units.size();

      for(int index = 0; index < count; ++index) {
         BattleUnit unit = units.get(index);
         if (unit.getRenderPosition().x > -unit.getSize().width / 4.0F && unit.getRenderPosition().x < this.scene.getViewSize().width + unit.getSize().width / 4.0F && unit.getRenderPosition().y < this.scene.getViewSize().height - unit.getSize().height / 4.0F) {
            this.visibleItems.add(unit);
         }
      }

   }

   public void freezeItems() {
      for (BattleUnit unit : this.scene.units) {
         unit.updateRenderPosition();
      }

      this.frozen = true;
   }

   /**
    * Sets the anchor that startWithTarget and step read, then hands this action to the scene
    * through addEffect; the centre uses the view width but the world height.
    */
   public void centerOnScreen() {
      float screenX = this.scene.getViewSize().width * 0.5F;
      float screenY = this.scene.getWorldHeight() * 0.5F;
      this.scene.scroller.toScroll(screenX, screenY, this.tempPoint);
      this.anchorX = this.tempPoint.x;
      this.anchorY = this.tempPoint.y;
      this.scene.addEffect(this);
   }

   @Override
   public CGGeometry.CGPoint getRenderPosition() {
      // No render position is reported, and getPosition delegates here, so it also returns null.
      return null;
   }

   @Override
   public int getType() {
      return 0;
   }

   @Override
   public boolean isDone() {
      return this.finished;
   }

   @Override
   public void onFinished(Effect effect) {
   }

   @Override
   public CGGeometry.CGPoint getPosition() {
      return getRenderPosition();
   }

   @Override
   public void save(DataOutputStream stream) {
   }

   @Override
   public CGGeometry.CGSize getSize() {
      return null;
   }

   @Override
   public void startWithTarget(NSObject object) {
      super.startWithTarget(object);
      this.phase = 0;
      this.finished = false;
      this.frozen = false;
      this.phaseTime = 0.0F;
      // A fresh list is made on each start and filled before SelectionEffects receives it.
      this.visibleItems = new ArrayList<>();
      this.refreshVisibleItems();
      this.itemAnimator = new SelectionEffects(this.scene, this.visibleItems);
      // Both sprites take their z order from the anchor y; the sparkle sits 5 lower, so it draws
      // behind the goblet.
      int zOrder = -Math.round(this.anchorY);
      this.itemSprite = CCSprite.spriteWithSpriteFrame(this.model.gobletFrame());
      this.itemSprite.setAnchorPoint(0.5F, 0.5F);
      this.itemSprite.setScale(0.0F);
      this.scene.addChild(this.itemSprite, zOrder);
      this.auxSprite = CCSprite.spriteWithSpriteFrame(this.model.gobletSparkleFrame());
      this.auxSprite.setAnchorPoint(0.5F, 0.5F);
      this.auxSprite.setScale(0.0F);
      this.scene.addChild(this.auxSprite, zOrder - 5);
      // frozen was cleared a few lines above, so unit positions are refreshed on every start.
      if (!this.frozen) {
         this.freezeItems();
      }

   }

   @Override
   public void step(float delta) {
      if (this.finished) {
         return;
      }

      this.phaseTime += delta;
      if (this.itemSprite.visible()) {
         this.scene.scroller.toScreen(this.anchorX, this.anchorY, this.tempPoint);
         // The goblet, the sparkle and the starburst are lifted above the anchor's screen point by
         // the scene's top limit plus 40.
         this.tempPoint.y += this.scene.getTopLimit() + 40.0F;
         this.itemSprite.setPosition(this.tempPoint.x, this.tempPoint.y);
         this.auxSprite.setPosition(this.tempPoint.x, this.tempPoint.y);
         if (this.shockEffect != null) {
            this.shockEffect.setPosition(this.tempPoint.x, this.tempPoint.y);
         }
      }

      // 0: grow in, 1: wait, 2: start pulsing and the starburst, 3: animate the items, 4: shrink out, 5: remove
      switch(this.phase) {
      case 0:
         CCActionInterval.CCScaleTo growItem = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5F, 1.0F);
         CCActionInterval.CCScaleTo growAux = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5F, 4.0F);
         // Both grow actions run as one action on itemSprite, tagged 100 so that phase 1 can stop
         // it.
         CCAction popIn = ActionFactory.createScaled(ActionFactory.class, this.itemSprite, growItem, this.auxSprite, growAux);
         popIn.setTag(100);
         this.itemSprite.runAction(popIn);
         this.phase = 1;
         break;
      case 1:
         // Waits out the 0.5 s grow, counted from the reset after phase 0, then snaps both sprites
         // to their end scales.
         if (!(this.phaseTime >= 0.5F)) {
            return;
         }

         this.itemSprite.stopActionByTag(100);
         this.itemSprite.setScale(1.0F);
         this.auxSprite.setScale(4.0F);
         this.phase = 2;
         break;
      case 2:
         // The pulses run until phase 3 stops them by tag: the goblet swings between 1.05 and 0.95
         // every 0.6 s, and the sparkle between 6 and 4 every 0.7 s.
         CCAction pulse = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
               CCActionInterval.CCSequence.actions(CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3F, 1.05F),
               CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.3F, 0.95F)));
         pulse.setTag(200);
         this.itemSprite.runAction(pulse);
         CCAction glow = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class,
               CCActionInterval.CCSequence.actions(CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.35F, 6.0F),
               CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.35F, 4.0F)));
         glow.setTag(300);
         this.auxSprite.runAction(glow);
         this.shockEffect = new ShopPopAction.Starburst();
         this.shockEffect.init();
         this.shockEffect.setAnchorPoint(0.5F, 0.5F);
         // The starburst goes 11 below the scene's level in z order.
         this.scene.addChild(this.shockEffect, this.scene.getLevel() - 10 - 1);
         SoundManager.getInstance().playRandomSound(SoundManager.gobletSoundIds, false, this, 1.0F, 0.0F, 40);
         this.phase = 3;
         break;
      case 3:
         this.itemAnimator.update(delta);
         // Phase 2 resets phaseTime, so the 2.25 s of item animation counts from the step after
         // the starburst appears.
         if (!(this.phaseTime >= 2.25F)) {
            return;
         }

         this.itemSprite.stopActionByTag(200);
         this.auxSprite.stopActionByTag(300);
         this.shockEffect.stopActionByTag(400);
         this.itemAnimator.clear();
         this.phase = 4;
         break;
      case 4:
         CCActionInterval.CCScaleTo shrinkItem = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5F, 0.0F);
         CCActionInterval.CCScaleTo shrinkAux = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5F, 0.0F);
         CCActionInterval.CCScaleTo shrinkBurst = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.5F, 0.0F);
         // The three shrink actions form one action run on itemSprite under tag 100, so phase 5
         // stops it through itemSprite alone.
         ActionFactory popOut = ActionFactory.create(ActionFactory.class, this.itemSprite, this.auxSprite, this.shockEffect);
         popOut.setScales(shrinkItem, shrinkAux, shrinkBurst);
         popOut.setTag(100);
         this.itemSprite.runAction(popOut);
         this.phase = 5;
         break;
      case 5:
         if (!(this.phaseTime >= 0.5F)) {
            return;
         }

         this.itemSprite.stopActionByTag(100);
         // Only the goblet and the sparkle are removed here; the starburst removes itself in its
         // update once its alpha falls below zero.
         this.itemSprite.removeFromParentAndCleanup(true);
         this.auxSprite.removeFromParentAndCleanup(true);
         this.phase = -1;
         this.phaseTime = 0.0F;
         this.finished = true;
         return;
      default:
         return;
      }

      // Reached only by a break, so each phase entered here starts its timing from zero.
      this.phaseTime = 0.0F;
   }

   @Override
   public void stop() {
      this.finished = true;
      if (!this.frozen) {
         this.freezeItems();
      }

      this.scene.removeEffect(this);
      super.stop();
   }

   @Override
   public void updateRenderPosition() {
      // Unlike step, this converts the anchor even while the goblet is hidden, so tempPoint always
      // holds the latest point; only the sprite placement depends on visibility.
      this.scene.scroller.toScreen(this.anchorX, this.anchorY, this.tempPoint);
      if (this.itemSprite.visible()) {
         CGGeometry.CGPoint point = this.tempPoint;
         point.y += this.scene.getTopLimit() + 40.0F;
         this.itemSprite.setPosition(this.tempPoint.x, this.tempPoint.y);
         this.auxSprite.setPosition(this.tempPoint.x, this.tempPoint.y);
         if (this.shockEffect != null) {
            this.shockEffect.setPosition(this.tempPoint.x, this.tempPoint.y);
         }
      }

   }

   @Override
   public boolean load(DataInputStream stream) {
      return true;
   }

   /**
    * Ring effect made of 22 wedges around a centre point; each update turns, widens and fades it
    * until it removes itself.
    */
   public static class Starburst extends Cloud.RingEffect {
      protected Starburst() {
         // The base radius is 30 points times the content scale; at scale factor 2 it is 60, and
         // spread starts at 90.
         this.baseRadius = 30.0F * CCMacros.CC_CONTENT_SCALE_FACTOR();
         this.spread = this.baseRadius * 1.5F;
         float startX = (float)Math.cos(0.0D);
         float startY = (float)Math.sin(0.0D);
         // The 178 floats hold one centre x,y pair plus 22 wedges of four x,y pairs each: 2 + 22 *
         // 8.
         float[] vertices = new float[178];
         float[] coords = new float[178];
         this.victorCoords = coords;
         vertices[0] = 0.0F;
         coords[0] = 0.0F;
         vertices[1] = 0.0F;
         coords[1] = 0.0F;

         // 22 wedges around the centre point
         for(int wedge = 0; wedge < 22; ++wedge) {
            // 0.28559935 is 2 * pi / 22, the width of one wedge, and 0.095199786 is a third of it,
            // so each wedge's edge point lies a third of the way into the wedge.
            float wedgeAngle = (float)wedge * 0.28559935F;
            double edgeAngle = 0.095199786F + wedgeAngle;
            float edgeX = (float)Math.cos(edgeAngle);
            float edgeY = (float)Math.sin(edgeAngle);
            double nextAngle = wedgeAngle + 0.28559935F;
            float nextX = (float)Math.cos(nextAngle);
            float nextY = (float)Math.sin(nextAngle);
            // Each wedge's first vertex reuses the previous wedge's closing direction, starting
            // from angle 0; the first two vertices have unit length, and the last two are scaled
            // by baseRadius.
            setVertex(vertices, wedge, 0, startX, startY);
            setVertex(vertices, wedge, 1, edgeX, edgeY);
            setVertex(vertices, wedge, 2, this.baseRadius * edgeX, this.baseRadius * edgeY);
            setVertex(vertices, wedge, 3, this.baseRadius * nextX, this.baseRadius * nextY);
            startX = nextX;
            startY = nextY;
         }

         this.vertexBuffer = createBuffer(vertices);
      }

      @Override
      public void update(float delta) {
         // Each second the burst turns by -30 degrees, spreads by 800 points times the content
         // scale and loses 0.1 alpha.
         this.setRotation(this.rotation() + -30.0F * delta);
         this.spread += CCMacros.CC_CONTENT_SCALE_FACTOR() * 800.0F * delta;
         this.alpha += -0.1F * delta;
         if (this.alpha < 0.0F) {
            this.alpha = 0.0F;
            this.unscheduleUpdate();
            this.removeFromParentAndCleanup(true);
         }

         float radius = this.baseRadius;
         // The radius is spread capped at 2000 but never below baseRadius; at scale 1, spread
         // grows from 45 to 445 after 0.5 s, giving a radius of 445.
         float capped = Math.min(this.spread, 2000.0F);
         radius = Math.max(radius, capped);

         for(int wedge = 0; wedge < 22; ++wedge) {
            // base is 8 * wedge + 2: it skips the centre pair, then moves eight floats per wedge;
            // four entries from base are rewritten from victorCoords times radius.
            int base = 2 * 2 * wedge * 2 + 2;
            this.vertexBuffer.put(base, this.victorCoords[base] * radius);
            this.vertexBuffer.put(base + 1, this.victorCoords[base + 1] * radius);
            this.vertexBuffer.put(base + 2, this.victorCoords[base + 2] * radius);
            this.vertexBuffer.put(base + 3, this.victorCoords[base + 3] * radius);
         }

         ((Buffer)this.vertexBuffer).position(0);
      }
   }
}
