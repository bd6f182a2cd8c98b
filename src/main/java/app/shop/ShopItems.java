/*
 * Defines the shop catalog. Each item is one ItemData subclass: its constructor sets the price,
 * state, id, text resources and icon frame, and many also set kind and progress. Its overrides act
 * when the item is used. In this file every item with state 2 overrides onHit to act on a touched
 * sheep, and every item with state 1 overrides onTap to act at a pasture point, usually after
 * findFreePoint picks a free spot. The single state-3 item also uses onTap. Placement handlers
 * return false when findFreePoint finds no spot, before adding anything. init builds one instance
 * of each item and registers it with ProgressRegistry.
 */
package app.shop;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCSprite;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.offline.pid.R;
import app.audio.SoundManager;
import app.behaviors.HapticPattern;
import app.creature2.BattleUnit;
import app.creature2.FlyInAction;
import app.entities.EntityBehavior;
import app.entities.FadeIndicator;
import app.entities.FadingEffect;
import app.entities.GrowingSeedling;
import app.entities.WorldEntity;
import app.game.WorldGenerator;
import app.game.Pasture;
import app.model.AnimatedPiece;
import app.model.FlingTrampoline;
import app.model.LaunchBall;
import app.model.Pet;
import app.model.Pickup;
import app.model.SheepActor;
import app.model.SlotMachine;
import app.model.SpriteLibrary;
import app.model.SwingingCharm;
import app.model.ToggleAnimalActor;
import app.model.ToggleSwitch;

public class ShopItems
{
  // adds every shop item to the catalog with its page and sort position
  public static void init()
  {
    ProgressRegistry catalog = ProgressRegistry.getInstance();
    // Call order is not sort order: Apples at 60 is registered before CoolDrink at 50. PlantItem
    // is registered five times, with types 0 to 4, which gives 9 entries on each of pages 1, 2 and
    // 3.
    catalog.register(new NewSheepItem(), 1, 10);
    catalog.register(new InjectionItem(), 1, 30);
    catalog.register(new ApplesItem(), 1, 60);
    catalog.register(new CoolDrinkItem(), 1, 50);
    catalog.register(new LovePerfumeItem(), 1, 170);
    catalog.register(new CoffeeItem(), 1, 130);
    catalog.register(new BrandingIronItem(), 1, 90);
    catalog.register(new TradeSheepItem(), 1, 100);
    catalog.register(new BalloonsItem(), 1, 150);
    catalog.register(new BallItem(), 3, 140);
    catalog.register(new WaterPumpItem(), 3, 70);
    catalog.register(new SunshadeItem(), 3, 80);
    catalog.register(new CampfireItem(), 3, 40);
    catalog.register(new LightningRodItem(), 3, 50);
    catalog.register(new GramophoneItem(), 3, 100);
    catalog.register(new TrampolineItem(), 3, 110);
    catalog.register(new PaddlingPoolItem(), 3, 120);
    catalog.register(new RingOfFireItem(), 3, 90);
    catalog.register(new PlantItem(1), 2, 40);
    catalog.register(new WateringCanItem(), 2, 10);
    catalog.register(new PlantItem(0), 2, 30);
    catalog.register(new PlantItem(2), 2, 80);
    catalog.register(new RaspberryBushItem(), 2, 110);
    catalog.register(new PlantItem(3), 2, 60);
    catalog.register(new PlantItem(4), 2, 50);
    catalog.register(new CakeItem(), 2, 90);
    catalog.register(new PesticideItem(), 2, 20);
  }

  public static class ApplesItem extends ItemData
  {
    public ApplesItem()
    {
      price = 2;
      state = 2;
      id = ID_APPLES;
      titleResId = R.string.T_ITEM_NAME_APPLES;
      descResId = R.string.T_ITEM_DESC_APPLES;
      frameName = "shop1_apples.png";
      kind = 2;
      progress = 3;
    }

    @Override
    public boolean onHit(Pasture pasture, SpriteLibrary sprites, BattleUnit sheep)
    {
      // attachNode gets 21 and no sprite, so unlike the injection or perfume no visual node is
      // built here.
      sheep.attachNode(21, null);
      sheep.handleTouch(4, 1, 50);
      
      SoundManager.getInstance().playRandomSound(SoundManager.eatingSoundIds, false, sheep, (float)1.0, (float)0.0, 60);
      HapticPattern.create(26, 22, 22, 4, (float)0.0).start();
      
      // This handler never returns false, so challengeSign advances with 23 on every use.
      pasture.challengeSign.advance(23);
      
      return true;
    }
  }
  
  public static class TrampolineItem extends ItemData
  {

    TrampolineItem()
    {
      price = 40;
      state = 1;
      id = ID_TRAMPOLINE;
      titleResId = R.string.T_ITEM_NAME_TRAMPOLINE;
      descResId = R.string.T_ITEM_DESC_TRAMPOLINE;
      frameName = "shop1_trampoline.png";
      kind = 1;
      progress = 10;
    }
    
    @Override
    public boolean onTap(Pasture pasture, SpriteLibrary sprites, float x, float y)
    {
      // The minimum y of 11 is applied twice: before the search, so the search starts no lower
      // than 11, and again on the result, because findFreePoint may return a lower point. A tap at
      // y = 5 searches from 11; a found point at y = 9 is then raised to 11, while x comes from
      // the search.
      final float TRAMPOLINE_Y_MIN = 11;
      
      y = y < TRAMPOLINE_Y_MIN ? TRAMPOLINE_Y_MIN : y;
      
      // A fresh point is made for each tap, unlike the shared touchPoint field that most placement
      // items keep.
      CGPoint point = new CGPoint();
      
      if (pasture.getListenerNodes().findFreePoint(x, y, 70, point) == false)
      {
        // Without a free spot nothing is added and no haptic plays.
        return false;
      }
      
      y = point.y < TRAMPOLINE_Y_MIN ? TRAMPOLINE_Y_MIN : point.y;
      
      Pickup pickup = new Pickup(sprites);
      pasture.addActor(point.x, y, pickup);
      HapticPattern.create(26, 12, 12, 4, (float)0.0).start();
      
      return true;
    }
  }
  
  public static class InjectionItem extends ItemData
  {
    public InjectionItem()
    {
      price = 6;
      state = 2;
      id = ID_INJECTION;
      titleResId = R.string.T_ITEM_NAME_INJECTION;
      descResId = R.string.T_ITEM_DESC_INJECTION;
      frameName = "shop1_injection.png";
    }
    
    @Override
    public boolean onHit(Pasture pasture, SpriteLibrary gfx, BattleUnit sheep)
    {
      CCSprite node = CCSprite.spriteWithSpriteFrame(gfx.injection01Frame());
      CCActionInterval.CCAnimate anim = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, gfx.injectionAnimation(), false);

      // The branch picks the attach id and the first handleTouch: a limit of 99 uses 88 with
      // second argument 1, while 100 or more uses 87 with second argument 2.
      if (sheep.getLimitFor(1) < 100)
      {
        sheep.attachNode(88, node);
        sheep.handleTouch(0, 1, 0);
      }
      else
      {
        sheep.attachNode(87, node);
        sheep.handleTouch(0, 2, 0);
      }
      
      // The effect spawns at the sheep's own position, since this path has no tap point.
      pasture.effects.spawn(15, sheep.getPosition().x, 
          sheep.getPosition().y, 20);
      
      pasture.challengeSign.advance(33);
      
      // The node plays the injection animation, then shrinks to zero scale over 0.26 seconds.
      CCAction action = CCActionInterval.CCSequence.actions(anim, 
          CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, (float)0.26, 0.0f));
      
      node.runAction(action);
      
      // Anchor and position are set after runAction; the sequence only animates frames and scale,
      // so these still take effect.
      node.setAnchorPoint((float)0.17, (float)0.0);
      node.setPosition((float)68, (float)38);
      
      // These two effects apply after the branch, in every case.
      sheep.handleTouch(1, 3, 100);
      sheep.handleTouch(2, 4, 75);
      
      SoundManager.getInstance().playRandomSound(SoundManager.injectionSoundIds, false, sheep, (float)1.0, (float)0.0, 60);
      HapticPattern.create(26, 44, 44, 4, (float)0.0).start();
      
      return true;
    }
  }
  
  public static class CoolDrinkItem extends ItemData
  {
    public CoolDrinkItem()
    {
      price = 3;
      state = 2;
      id = ID_COOL_DRINK;
      titleResId = R.string.T_ITEM_NAME_COOL_DRINK;
      descResId = R.string.T_ITEM_DESC_COOL_DRINK;
      frameName = "shop1_cooldrink.png";
    }
    
    @Override
    public boolean onHit(Pasture pasture, SpriteLibrary gfx, BattleUnit sheep)
    {
      // Never fails: attach id 89 with no sprite plus two handleTouch effects, and no
      // challengeSign step.
      sheep.attachNode(89, null);
      sheep.handleTouch(3, 1, 40);
      sheep.handleTouch(5, 2, 5);
      
      SoundManager.getInstance().playRandomSound(SoundManager.coolDrinkSoundIds, false, sheep, (float)1.0, (float)0.0, 60);
      HapticPattern.create(26, 44, 44, 4, (float)0.0).start();
      
      return true;
    }
  }
  
  public static class CoffeeItem extends ItemData
  {
    public CoffeeItem()
    {
      price = 3;
      state = 2;
      id = ID_COFFEE;
      titleResId = R.string.T_ITEM_NAME_COFFEE;
      descResId = R.string.T_ITEM_DESC_COFFEE;
      frameName = "shop1_coffee.png";
    }
    
    @Override
    public boolean onHit(Pasture pasture, SpriteLibrary gfx, BattleUnit sheep)
    {
      // Posts an extra event only when the sheep is sleeping. The coffee effect below applies
      // either way.
      if (sheep.isSleeping())
      {
        pasture.challengeSign.advance(58);
      }
      
      // Effect types 3 and 5 are shared with CoolDrinkItem: here type 3 gets 10 instead of 40, and
      // type 5 gets second argument 1 instead of 2.
      sheep.attachNode(90, null);
      sheep.handleTouch(6, 1, 50);
      sheep.handleTouch(3, 1, 10);
      sheep.handleTouch(5, 1, 5);
      
      SoundManager.getInstance().playRandomSound(SoundManager.coffeeSoundIds, false, sheep, (float)1.0, (float)0.0, 60);
      HapticPattern.create(26, 44, 44, 4, (float)0.0).start();

      return true;
    }
  }
  
  public static class SunshadeItem extends ItemData
  {
    SunshadeItem()
    {
      price = 10;
      state = 1;
      id = ID_SUNSHADE;
      titleResId = R.string.T_ITEM_NAME_SUNSHADE;
      descResId = R.string.T_ITEM_DESC_SUNSHADE;
      frameName = "shop1_sunshade.png";
      kind = 1;
      progress = 4;
    }
    
    @Override
    public boolean onTap(Pasture pasture, SpriteLibrary sprites, float x, float y)
    {
      // touchPoint is one field per instance that each search overwrites; on failure the tap is
      // rejected before anything is placed.
      if (pasture.getListenerNodes().findFreePoint(x, y, 70, touchPoint) == false)
      {
        return false;
      }
      
      ToggleAnimalActor sunShade = new ToggleAnimalActor(sprites);
      pasture.addActor(touchPoint.x, touchPoint.y, sunShade);
      HapticPattern.create(26, 12, 12, 4, (float)0.0).start();
      
      return true;
    }
    
    private CGPoint touchPoint = new CGPoint();
  }
  
  public static class NewSheepItem extends ItemData
  {
    NewSheepItem()
    {
      // Zero is only a start value; onEquip replaces it with the pasture's rank each time it runs.
      price = 0;
      
      state = 1;
      id = ID_NEW_SHEEP;
      titleResId = R.string.T_ITEM_NAME_NEW_SHEEP;
      descResId = R.string.T_ITEM_DESC_NEW_SHEEP;
      frameName = "shop1_newsheep.png";
      kind = 4;
    }

    @Override
    public boolean isOwned()
    {
      // While full, the item reports not owned whatever the base class says; otherwise it defers
      // to super.
      if (full == true)
      {
        return false;
      }
      
      return super.isOwned();
    }

    @Override
    public void onEquip(Pasture pasture)
    {
      // full is recomputed only here: 99 sheep leaves it false, and 100 or more sets it true until
      // the next onEquip.
      price = pasture.stats.getRank();
      
      full = (pasture.stats.getSheepCount() >= 100);
    }

    @Override
    public boolean onTap(Pasture pasture, SpriteLibrary gfx, float x, float y)
    {
      // The result of findFreePoint is not checked, so the sheep spawns at whatever touchPoint
      // holds afterwards, and this handler always returns true.
      pasture.getListenerNodes().findFreePoint(x, y, 70, touchPoint);
      pasture.spawnSheepAt(touchPoint.x, touchPoint.y, 0, 4);
      pasture.effects.play(3);
      
      // Both effects use the tapped x and y, not touchPoint, and the sheep count for the second
      // effect is read after spawnSheepAt.
      pasture.effects.spawn(17, x, y, 20);
      
      if (pasture.stats.getSheepCount() >= 5)
      {
        pasture.effects.spawn(22, x, y, 20);
      }
      
      HapticPattern.create(26, 12, 12, 4, (float)0.0).start();
            
      return true;
    }
    
    @Override
    public boolean onHitDetailed(Pasture pasture, SpriteLibrary gfx, BattleUnit slot, SlotMachine machine)
    {
      // The machine path spawns one unit below the machine node, with the pasture's top limit, and
      // picks flag 16 or 4 with equal chance.
      float x = machine.getNode().getPosition().x;
      float y = machine.getNode().getPosition().y - 1;
      
      int imageFlag = (pasture.random.nextBoolean() == true ? 16 : 4);
      
      pasture.spawnSheepAt(x, y, pasture.getTopLimit(), imageFlag);
      pasture.effects.play(3);
      
      pasture.effects.spawn(17, x, y, 20);
      if (pasture.stats.getSheepCount() >= 5)
      {
        pasture.effects.spawn(22, x, y, 20);
      }        
      
      return true;
    }

    /**
     * Written only by onEquip and read by isOwned.
     */
    private boolean full = false;
    
    private CGPoint touchPoint = new CGPoint();
  }
  
  public static class BallItem extends ItemData
  {
    BallItem()
    {
      price = 10;
      state = 1;
      id = ID_BALL;
      titleResId = R.string.T_ITEM_NAME_BALL;
      descResId = R.string.T_ITEM_DESC_BALL;
      frameName = "shop1_ball.png";
      kind = 1;
      progress = 9;
    }
    
    @Override
    public boolean onTap(Pasture pasture, SpriteLibrary sprites, float x, float y)
    {
      // As with the new sheep, a failed search is not checked and the ball is always added.
      pasture.getListenerNodes().findFreePoint(x, y, 70, touchPoint);
      
      LaunchBall ball = new LaunchBall(sprites);
      pasture.addActor(touchPoint.x, touchPoint.y, ball);
      HapticPattern.create(26, 7, 7, 4, (float)0.0).start();
      
      return true;
    }
    
    private CGPoint touchPoint = new CGPoint();
  }
  
  public static class BrandingIronItem extends ItemData
  {
    public BrandingIronItem()
    {
      price = 1;
      state = 2;
      id = ID_BRANDING_IRON;
      titleResId = R.string.T_ITEM_NAME_BRANDING_IRON;
      descResId = R.string.T_ITEM_DESC_BRANDING_IRON;
      frameName = "shop1_brandingiron.png";
      kind = 2;
      progress = 5;
    }
    
    /**
     * Machine path: builds the same iron sprite as onHit, then names the sheep at once with
     * pickSheepName for its animation frame, with no dialog and no refund.
     */
    @Override
    public boolean onHitDetailed(Pasture pasture, SpriteLibrary gfx, BattleUnit sheep, SlotMachine slotMachine)
    {
      CCSprite brandingIron = CCSprite.spriteWithSpriteFrame(gfx.brandingIronFrame());
      CCSprite brandingIronGlow = CCSprite.spriteWithSpriteFrame(gfx.brandingIronGlowFrame());
      
      // A z of -1 draws the glow behind the iron it is attached to.
      brandingIron.addChild(brandingIronGlow, -1);
            
      float time = (float)0.26;
      // The factory takes the class to create, so these are CCScaleBy actions reached through
      // CCScaleTo.
      CCActionInterval.CCScaleBy scaleUp = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleBy.class, time, 1.1f);
      CCActionInterval.CCScaleBy scaleDown = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleBy.class, time, 0.9f);
      
      time = (float)1.04;
      // A move by (0, 0) changes nothing and only delays: the iron stays for 1.04 seconds, then
      // shrinks to zero over 0.39 seconds, 1.43 seconds in all.
      CCActionInterval.CCMoveBy position = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveBy.class, time, 0.0f, 0.0f);
      
      time = (float)0.39;
      CCActionInterval.CCScaleTo removeIron = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, time, 0.0f);
      
      // The glow's pulse never ends, but because the glow is a child of the iron, shrinking the
      // iron to zero also hides it.
      CCAction scaleAction = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCSequence.actions(scaleUp, scaleDown));
      
      CCAction moveAction = CCActionInterval.CCSequence.actions(position, removeIron);
      
      brandingIronGlow.runAction(scaleAction);
      brandingIron.runAction(moveAction);
      
      brandingIron.setAnchorPoint((float)0.5, (float)0.5);
      brandingIronGlow.setAnchorPoint((float)0.0, (float)0.0);
      
      brandingIron.setScale((float)0.8);
      brandingIron.setPosition((float)63, (float)25);
      
      // The iron is attached under 99 after its scale of 0.8 and position (63, 25) are set.
      sheep.attachNode(99, brandingIron);
      
      // The sheep is paused only when setLabelText reports true, as in NameApplyAction.
      if (sheep.setLabelText(pasture.pickSheepName(sheep.getAnimationFrame())))
      {
        sheep.setPaused(true);
      }
      
      SoundManager.getInstance().playRandomSound(SoundManager.brandingIronSoundIds, false, sheep, (float)1.0, (float)0.0, 90);
      HapticPattern.create(26, 44, 44, 4, (float)0.0).start();
      
      return true;
    }
    
    /**
     * Touch path: builds the same sprite, then leaves naming to a dialog. It returns true before
     * any name is entered, and the dialog's back and cancel handlers refund the price.
     */
    @Override
    public boolean onHit(Pasture pasture, SpriteLibrary gfx, BattleUnit sheep)
    {
      CCSprite brandingIron = CCSprite.spriteWithSpriteFrame(gfx.brandingIronFrame());
      CCSprite brandingIronGlow = CCSprite.spriteWithSpriteFrame(gfx.brandingIronGlowFrame());
      
      brandingIron.addChild(brandingIronGlow, -1);
      
      float time = (float)0.26;
      CCActionInterval.CCScaleBy scaleUp = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleBy.class, time, 1.1f);
      CCActionInterval.CCScaleBy scaleDown = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleBy.class, time, 0.9f);
      
      time = (float)1.04;
      CCActionInterval.CCMoveBy position = CCActionInterval.CCMoveTo.actionWithDuration(CCActionInterval.CCMoveBy.class, time, 0.0f, 0.0f);
      
      time = (float)0.39;
      CCActionInterval.CCScaleTo removeIron = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, time, 0.0f);
      
      CCAction scaleAction = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCSequence.actions(scaleUp, scaleDown));
      
      CCAction moveAction = CCActionInterval.CCSequence.actions(position, removeIron);
      
      brandingIronGlow.runAction(scaleAction);
      brandingIron.runAction(moveAction);
      
      brandingIron.setAnchorPoint((float)0.5, (float)0.5);
      brandingIronGlow.setAnchorPoint((float)0.0, (float)0.0);
      
      brandingIron.setScale((float)0.8);
      brandingIron.setPosition((float)63, (float)25);
      
      sheep.attachNode(99, brandingIron);
      
      // the name is entered in a dialog on the UI thread
      MainGroup mainGroup = pasture.getGroup();
      // The dialog keeps this item so that those handlers can read its price.
      mainGroup.runOnUiThread(new BrandingIronNameDialog(this, mainGroup, sheep, pasture));
      
      return true;
    }
  }
  
  public static class LovePerfumeItem extends ItemData
  {
    public LovePerfumeItem()
    {
      price = 5;
      state = 2;
      id = ID_LOVE_PERFUME;
      titleResId = R.string.T_ITEM_NAME_LOVE_PERFUME;
      descResId = R.string.T_ITEM_DESC_LOVE_PERFUME;
      frameName = "shop1_loveperfume.png";
      kind = 2;
      progress = 23;
    }
    
    @Override
    public boolean onHit(Pasture pasture, SpriteLibrary gfx, BattleUnit sheep)
    {
      CCSprite spray = CCSprite.spriteWithSpriteFrame(gfx.perfume01Frame());
      CCActionInterval.CCAnimate playSpray = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, gfx.perfumeAnimation(), false);
      
      sheep.attachNode(33, spray);
      
      spray.runAction(playSpray);
      
      spray.setPosition(50, 35);
      // An opacity of 200 on cocos2d's 0 to 255 scale leaves the spray slightly see-through.
      spray.setOpacity(200);
      
      sheep.handleTouch(7, 1, 50);
      
      // challengeSign advances with 57 on every use, since this handler cannot fail.
      pasture.challengeSign.advance(57);
      
      SoundManager.getInstance().playRandomSound(SoundManager.lovePerfumeSoundIds, false, sheep, (float)1.0, (float)0.0, 60);
      HapticPattern.create(26, 80, 80, 4, (float)0.0).start();

      return true;
    }
  }

  public static class GramophoneItem extends ItemData
  {
    GramophoneItem()
    {
      price = 30;
      state = 1;
      id = ID_GRAMOPHONE;
      titleResId = R.string.T_ITEM_NAME_GRAMOPHONE;
      descResId = R.string.T_ITEM_DESC_GRAMOPHONE;
      frameName = "shop1_gramophone.png";
      kind = 1;
      progress = 5;
    }
    
    @Override
    public boolean onTap(Pasture pasture, SpriteLibrary sprites, float x, float y)
    {
      if (pasture.getListenerNodes().findFreePoint(x, y, 70, touchPoint) == false)
      {
        return false;
      }
      
      // This actor takes the pasture as well as the sprites, unlike the sunshade or ball actors.
      SheepActor sheep = new SheepActor(pasture, sprites);
      pasture.addActor(touchPoint.x, touchPoint.y, sheep);
      HapticPattern.create(26, 12, 12, 4, (float)0.0).start();
      
      return true;
    }
    
    private CGPoint touchPoint = new CGPoint();
  }
  
  public static class CampfireItem extends ItemData
  {
    CampfireItem()
    {
      price = 10;
      state = 1;
      id = ID_CAMPFIRE;
      titleResId = R.string.T_ITEM_NAME_CAMPFIRE;
      descResId = R.string.T_ITEM_DESC_CAMPFIRE;
      frameName = "shop1_campfire.png";
      kind = 1;
      progress = 1;
    }
    
    @Override
    public boolean onTap(Pasture pasture, SpriteLibrary sprites, float x, float y)
    {
      if (pasture.getListenerNodes().findFreePoint(x, y, 70, touchPoint) == false)
      {
        return false;
      }
      
      Pet campfire = new Pet(pasture, sprites);
      pasture.addActor(touchPoint.x, touchPoint.y, campfire);
      
      // challengeSign advances with 71 only after a successful placement, because a failed search
      // returns first.
      pasture.challengeSign.advance(71);
      
      HapticPattern.create(26, 12, 12, 4, (float)0.0).start();
      
      return true;
    }
    
    private CGPoint touchPoint = new CGPoint();
  }
  
  public static class CakeItem extends ItemData
  {
    CakeItem()
    {
      price = 9;
      state = 1;
      id = ID_CAKE;
      titleResId = R.string.T_ITEM_NAME_CAKE;
      descResId = R.string.T_ITEM_DESC_CAKE;
      frameName = "shop1_cake.png";
      kind = 2;
      progress = 17;
    }
    
    @Override
    public boolean onTap(Pasture pasture, SpriteLibrary sprites, float x, float y)
    {
      if (pasture.getListenerNodes().findFreePoint(x, y, 70, touchPoint) == false)
      {
        return false;
      }
      
      // The tap coordinates are replaced by the free point before the entity is built.
      x = touchPoint.x;
      y = touchPoint.y;
      
      // Unlike the actor items, the cake is a WorldEntity with a FadingEffect behaviour given 250,
      // and it is added with addItem rather than addActor.
      WorldEntity cake = new WorldEntity(pasture);
      FadingEffect effect = new FadingEffect(sprites, cake, 250);
      cake.initWithBehavior(x, y, effect);
      pasture.addItem(cake);
      
      pasture.challengeSign.advance(10);
      
      HapticPattern.create(26, 12, 12, 4, (float)0.0).start();
      
      return true;
    }
    
    private CGPoint touchPoint = new CGPoint();
  }
  
  public static class PlantItem extends ItemData
  {
    /**
     * One class covers five plants: plantType selects the fields in the constructor and is passed
     * to every seedling.
     */
    int plantType = 0;
    /**
     * The default 5 stays only for a type outside 0 to 4; types 0 to 4 set 3, 2, 3, 1 and 1.
     */
    int yieldCount = 5;
    
    PlantItem(int plantType)
    {
      state = 1;
      
      // Types 0 and 1 set no kind or progress, and a type outside 0 to 4 leaves id, price, text
      // and frame at their ItemData defaults.
      switch (plantType)
      {
        case 0:
        {
          id = ID_GRASS_SEEDS;
          titleResId = R.string.T_ITEM_NAME_GRASS_SEEDS;
          descResId = R.string.T_ITEM_DESC_GRASS_SEEDS;
          frameName = "shop1_grassseeds.png";
          price = 3;
          yieldCount = 3;
          break;
        }
        case 1:
        {
          id = ID_FLOWER_SEEDS;
          titleResId = R.string.T_ITEM_NAME_FLOWER_SEEDS;
          descResId = R.string.T_ITEM_DESC_FLOWER_SEEDS;
          frameName = "shop1_flowerseeds.png";
          price = 6;
          yieldCount = 2;
          break;
        }
        case 2:
        {
          id = ID_STRAWBERRY;
          titleResId = R.string.T_ITEM_NAME_STRAWBERRY;
          descResId = R.string.T_ITEM_DESC_STRAWBERRY;
          frameName = "shop1_strawberry.png";
          price = 8;
          yieldCount = 3;
          kind = 2;
          progress = 30;
          break;
        }
        case 3:
        {
          id = ID_APPLE_TREE;
          titleResId = R.string.T_ITEM_NAME_APPLE_TREE;
          descResId = R.string.T_ITEM_DESC_APPLE_TREE;
          frameName = "shop1_appletreeseedling.png";
          price = 40;
          yieldCount = 1;
          kind = 1;
          progress = 8;
          break;
        }
        case 4:
        {
          id = ID_PEAR_TREE;
          titleResId = R.string.T_ITEM_NAME_PEAR_TREE;
          descResId = R.string.T_ITEM_DESC_PEAR_TREE;
          frameName = "shop1_peartreeseedling.png";
          price = 35;
          yieldCount = 1;
          kind = 2;
          progress = 38;
          break;
        }
      }

      // fruitSpawner is built before this body runs, but it reads plantType only inside create, so
      // it sees this value.
      this.plantType = plantType;
    }
    
    @Override
    public boolean onTap(Pasture pasture, SpriteLibrary sprites, float x, float y)
    {
      // spawnAlongRow gets the spawner and yieldCount and returns a count; any non-zero count
      // means success. It is passed 3 for grass seeds and 1 for the apple tree.
      boolean result = pasture.getListenerNodes().spawnAlongRow(x, y, 80, fruitSpawner, yieldCount) != 0;
      
      if (result == true)
      {
        // The effect is drawn at the raw tap point, since no free point is computed here.
        pasture.effects.spawn(4, x, y, 20);
        
        HapticPattern.create(26, 12, 12, 4, (float)0.0).start();
        
        return true;
      }
      
      return false;
    }
    
    private final WorldGenerator.ObjectFactory fruitSpawner = new WorldGenerator.ObjectFactory()
    {
      @Override
      public EntityBehavior create(WorldEntity entity)
      {
        // Math.random is below 1, so the value is an int from 0 to 99990, drawn anew for each
        // seedling.
        final int x = (int)(Math.random() * 99991);
        
        GrowingSeedling seedling = new GrowingSeedling(entity, x);
        seedling.setKind(plantType);
        
        return seedling;
      }
    };

  }
  
  public static class RaspberryBushItem extends ItemData
  {
    RaspberryBushItem()
    {
      price = 25;
      state = 1;
      id = ID_RASPBERRY_BUSH;
      titleResId = R.string.T_ITEM_NAME_RASPBERRY_BUSH;
      descResId = R.string.T_ITEM_DESC_RASPBERRY_BUSH;
      frameName = "shop1_raspberrybush.png";
      kind = 1;
      progress = 2;
    }
    
    @Override
    public boolean onTap(Pasture pasture, SpriteLibrary sprites, float x, float y)
    {
      if (pasture.getListenerNodes().findFreePoint(x, y, 70, touchPoint) == false)
      {
        return false;
      }
      
      x = touchPoint.x;
      y = touchPoint.y;
      
      // Like the cake, this is a WorldEntity added with addItem, here with a FadeIndicator
      // behaviour.
      WorldEntity berries = new WorldEntity(pasture);
      FadeIndicator fade = new FadeIndicator(sprites, berries);
      berries.initWithBehavior(x, y, fade);
      pasture.addItem(berries);
      
      HapticPattern.create(26, 12, 12, 4, (float)0.0).start();
      
      return true;
    }
    
    private CGPoint touchPoint = new CGPoint();
  }
  
  public static class PesticideItem extends ItemData
  {
    PesticideItem()
    {
      price = 3;
      state = 3;
      id = ID_PESTICIDE;
      titleResId = R.string.T_ITEM_NAME_PESTICIDE;
      descResId = R.string.T_ITEM_DESC_PESTICIDE;
      frameName = "shop1_pesticide.png";
    }
    
    @Override
    public boolean onTap(Pasture pasture, SpriteLibrary sprites, float x, float y)
    {
      // No free-spot search is made: the action runs on the pasture at the raw tap point, and the
      // handler always returns true.
      CCAction shockEffect = new ShockEffect(pasture, sprites, x, y);
      // The tag is set before the action runs; the trade action below uses the same tag 99.
      shockEffect.setTag(99);
      pasture.runAction(shockEffect);
      
      HapticPattern.create(26, 80, 80, 4, (float)0.0).start();
      
      return true;
    }
  }
  
  public static class TradeSheepItem extends ItemData
  {
    boolean tradesSheep;

    TradeSheepItem()
    {
      price = 3;
      state = 2;
      id = ID_TRADE_SHEEP;
      titleResId = R.string.T_ITEM_NAME_TRADE_SHEEP;
      descResId = R.string.T_ITEM_DESC_TRADE_SHEEP;
      frameName = "shop1_tradesheep.png";
      tradesSheep = true;
    }
    
    @Override
    public boolean onHit(Pasture pasture, SpriteLibrary sprites, BattleUnit sheep)
    {
      // The action runs on the pasture rather than on the sheep, and it is tagged 99 like the
      // pesticide action.
      CCAction tradeAction = new FlyInAction(pasture, sprites, sheep);
      tradeAction.setTag(99);
      pasture.runAction(tradeAction);
      
      // challengeSign advances with 55 right after the action is scheduled, on every use.
      pasture.challengeSign.advance(55);
      
      HapticPattern.create(26, 7, 7, 4, (float)0.0).start();
      
      return true;
    }
  }
  
  public static class WateringCanItem extends ItemData
  {
    WateringCanItem()
    {
      price = 5;
      state = 1;
      id = ID_WATERING_CAN;
      titleResId = R.string.T_ITEM_NAME_WATERING_CAN;
      descResId = R.string.T_ITEM_DESC_WATERING_CAN;
      frameName = "shop1_wateringcan.png";
      kind = 2;
      progress = 8;
    }
    
    @Override
    public boolean onTap(Pasture pasture, SpriteLibrary sprites, float x, float y)
    {
      // Runs on the pasture at the raw tap point with no tag and no placement check, so it always
      // succeeds.
      CCAction cloudMaker = new WateringCanAction(pasture, sprites, x, y);
      pasture.runAction(cloudMaker);
      
      HapticPattern.create(26, 44, 44, 4, (float)0.0).start();
      
      return true;
    }
  }
  
  public static class WaterPumpItem extends ItemData
  {
    WaterPumpItem()
    {
      price = 25;
      state = 1;
      id = ID_WATER_PUMP;
      titleResId = R.string.T_ITEM_NAME_WATER_PUMP;
      descResId = R.string.T_ITEM_DESC_WATER_PUMP;
      frameName = "shop1_waterpump.png";
      kind = 1;
      progress = 6;
    }
    
    @Override
    public boolean onTap(Pasture pasture, SpriteLibrary sprites, float x, float y)
    {
      if (pasture.getListenerNodes().findFreePoint(x, y, 70, touchPoint) == false)
      {
        return false;
      }
      
      FlingTrampoline trampoline = new FlingTrampoline(sprites);
      pasture.addActor(touchPoint.x, touchPoint.y, trampoline);
      HapticPattern.create(26, 12, 12, 4, (float)0.0).start();
      
      return true;
    }
    
    private CGPoint touchPoint = new CGPoint();
  }
  
  public static class RingOfFireItem extends ItemData
  {
    RingOfFireItem()
    {
      price = 25;
      state = 1;
      id = ID_RING_OF_FIRE;
      titleResId = R.string.T_ITEM_NAME_RING_OF_FIRE;
      descResId = R.string.T_ITEM_DESC_RING_OF_FIRE;
      frameName = "shop1_ringoffire.png";
      kind = 1;
      progress = 11;
    }
    
    @Override
    public boolean onTap(Pasture pasture, SpriteLibrary sprites, float x, float y)
    {
      // A new point is made for each call rather than kept in a field, and it is used only after a
      // successful search.
      CGPoint point = new CGPoint();
      
      if (pasture.getListenerNodes().findFreePoint(x, y, 70, point) == false)
      {
        return false;
      }
      
      ToggleSwitch cloudScaper = new ToggleSwitch(sprites);
      pasture.addActor(point.x, point.y, cloudScaper);
      
      HapticPattern.create(26, 12, 12, 4, (float)0.0).start();
      
      return true;
    }
  }

  public static class PaddlingPoolItem extends ItemData
  {
    PaddlingPoolItem()
    {
      price = 50;
      state = 1;
      id = ID_PADDLING_POOL;
      titleResId = R.string.T_ITEM_NAME_PADDLING_POOL;
      descResId = R.string.T_ITEM_DESC_PADDLING_POOL;
      frameName = "shop1_paddlingpool.png";
      kind = 1;
      progress = 7;
    }
    
    @Override
    public boolean onTap(Pasture pasture, SpriteLibrary sprites, float x, float y)
    {
      // Same clamp pattern as the trampoline, with a minimum of 10: a tap at y = 4 searches from
      // 10, and a found point at y = 8 is placed at 10.
      final float POOL_Y_MIN = 10;
      
      y = y < POOL_Y_MIN ? POOL_Y_MIN : y;
      
      CGPoint point = new CGPoint();
      
      if (pasture.getListenerNodes().findFreePoint(x, y, 70, point) == false)
      {
        return false;
      }
      
      y = point.y < POOL_Y_MIN ? POOL_Y_MIN : point.y;
      
      SwingingCharm cloudPond = new SwingingCharm(sprites);
      pasture.addActor(point.x, y, cloudPond);
      HapticPattern.create(26, 12, 12, 4, (float)0.0).start();
      
      return true;
    }
  }
  
  public static class BalloonsItem extends ItemData
  {
    BalloonsItem()
    {
      price = 4;
      state = 2;
      id = ID_BALLOONS;
      titleResId = R.string.T_ITEM_NAME_BALLOONS;
      descResId = R.string.T_ITEM_DESC_BALLOONS;
      frameName = "shop1_balloons.png";
      kind = 2;
      progress = 12;
    }
    
    @Override
    public boolean onHit(Pasture pasture, SpriteLibrary sprites, BattleUnit sheep)
    {
      // When spawnEffectA returns false, the handler returns false with no haptic; otherwise it
      // reports success.
      boolean video = sheep.spawnEffectA(sprites);
      
      if (video == false)
      {
        return false;
      }
      
      HapticPattern.create(26, 7, 7, 4, (float)0.0).start();
      
      return true;
    }
  }
  
  public static class LightningRodItem extends ItemData
  {
    LightningRodItem()
    {
      price = 20;
      state = 1;
      id = ID_LIGHTNING_ROD;
      titleResId = R.string.T_ITEM_NAME_LIGHTNING_ROD;
      descResId = R.string.T_ITEM_DESC_LIGHTNING_ROD;
      frameName = "shop1_lightningrod.png";
      kind = 1;
      progress = 3;
    }
    
    @Override
    public boolean onTap(Pasture pasture, SpriteLibrary sprites, float x, float y)
    {
      if (pasture.getListenerNodes().findFreePoint(x, y, 70, touchPoint) == false)
      {
        return false;
      }
      
      // Placed at the found point like the other actor items, with no challengeSign step.
      AnimatedPiece curtains = new AnimatedPiece(sprites);
      pasture.addActor(touchPoint.x, touchPoint.y, curtains);
      
      HapticPattern.create(26, 12, 12, 4, (float)0.0).start();
      
      return true;
    }
    
    private CGPoint touchPoint = new CGPoint();
  }
  
  /**
   * The 27 ids are distinct, one for each registered item, and they are listed out of numeric
   * order; 4, 5 and 6 do not appear.
   */
  private static final int ID_APPLES = 0;
  private static final int ID_BALL = 2;
  private static final int ID_BALLOONS = 3;
  private static final int ID_INJECTION = 15;
  private static final int ID_BRANDING_IRON = 7;
  private static final int ID_COFFEE = 10;
  private static final int ID_COOL_DRINK = 11;
  private static final int ID_NEW_SHEEP = 18;
  private static final int ID_FLOWER_SEEDS = 12;
  private static final int ID_GRASS_SEEDS = 14;
  private static final int ID_STRAWBERRY = 24;
  private static final int ID_RASPBERRY_BUSH = 22;
  private static final int ID_PEAR_TREE =20;
  private static final int ID_APPLE_TREE = 1;
  private static final int ID_GRAMOPHONE = 13;
  private static final int ID_LOVE_PERFUME = 17;
  private static final int ID_CAMPFIRE = 9;
  private static final int ID_CAKE = 8;
  private static final int ID_PESTICIDE = 21;
  private static final int ID_TRADE_SHEEP = 26;
  private static final int ID_WATERING_CAN = 28;
  private static final int ID_WATER_PUMP = 29;
  private static final int ID_RING_OF_FIRE = 23;
  private static final int ID_LIGHTNING_ROD = 16;
  private static final int ID_SUNSHADE = 25;
  private static final int ID_PADDLING_POOL = 19;
  private static final int ID_TRAMPOLINE = 27;
}
