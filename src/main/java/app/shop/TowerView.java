/*
 * A shop slot node that shows one ItemData inside a ShopItemView. create looks the item up by id
 * and setupSprite builds or refreshes the view. refreshState marks the slot active only when the
 * item's price fits the scene's happy points and the item is owned. handleTouch and handleDrop
 * pass input to the item; when it reports a hit, the price is subtracted and a buy sound plays.
 * The other methods run tint and scale animations on the view's sprites.
 */
package app.shop;

import app.audio.SoundManager;
import app.creature2.BattleUnit;
import app.game.Pasture;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;

public class TowerView extends CCNode {
	private int tier = -1;
	boolean	active = true;
	public int cost = 0;
	
	private ShopFrames frameSet;
	private ShopItemView sprite;
	private ItemData towerData;
	private ItemScrollBar stage;
	
	
	/**
	 * Needs stage.frames and stage.scene to be ready, because setupSprite reads both.
	 */
	public static TowerView create(final ItemScrollBar stage, final int itemId)
	{
		TowerView tower =  CCNode.node(TowerView.class);
		tower.frameSet = stage.frames;
		tower.setAnchorPoint(1f,1f);
		tower.stage = stage;	
		tower.towerData = ProgressRegistry.getInstance().findItem(itemId);
		tower.setupSprite();
		return tower;
	}
	
	
	private void onSelect(final int id)
	{
		// Subtracts the amount passed in, which the callers take from tier (the item price).
		stage.scene.happyPoints.subtractPoints(id);
		SoundManager.getInstance().playRandomSound(SoundManager.shopBuySoundIds, false, null, 1f, 0.5f, 90);

	}
	
	private void setupSprite()
	{
		towerData.forget();
		// The view is created once, with a fixed offset; later calls only swap its item.
		if(sprite == null)
		{
			sprite = ShopItemView.create(towerData, frameSet);
			addChild(sprite);
			sprite.setAnchorPoint(0f,0f);
			sprite.setPosition(-50f,-60f);
		}
		else
		{
			sprite.setItem(towerData);
		}
		
		// cost holds getState() and tier holds getPrice(); refreshState reads the price again.
		cost = towerData.getState();
		tier = towerData.getPrice();

		sprite.refreshQuantity();
		refreshState();
	}
	
	public void flashRed() {
		// Clearing earlier actions keeps repeated flashes from stacking; the tint goes red for
		// 0.15 s, then back to grey.
		getSprite().stopAllActions();
		
		final float delay = 0.15f;
		CCActionInterval.CCTintTo tintRed = CCActionInterval.CCTintTo.actionWithDuration(CCActionInterval.CCTintTo.class, delay, 255, 0, 0);
		CCActionInterval.CCTintTo tintOriginal = CCActionInterval.CCTintTo.actionWithDuration(CCActionInterval.CCTintTo.class, delay, ShopItemView.COLOR_GREY.r, ShopItemView.COLOR_GREY.g, ShopItemView.COLOR_GREY.b);
		CCAction blink = CCActionInterval.CCSequence.actions(tintRed, tintOriginal);
		getSprite().runAction(blink);
	}
	
	public void resetFlash() {
		
		// Resets the icon's scale and colour first so the blink always ends at plain white.
		sprite.getItemIcon().stopAllActions();
		sprite.getItemIcon().setScale(1f);
		sprite.getItemIcon().setColor(ShopItemView.COLOR_WHITE);
		
		float delay = 0.15f;
		CCActionInterval.CCTintTo tintRed = CCActionInterval.CCTintTo.actionWithDuration(CCActionInterval.CCTintTo.class, delay, 255, 0, 0);
		CCActionInterval.CCTintTo tintOriginal = CCActionInterval.CCTintTo.actionWithDuration(CCActionInterval.CCTintTo.class, delay, ShopItemView.COLOR_WHITE.r, ShopItemView.COLOR_WHITE.g, ShopItemView.COLOR_WHITE.b);
		CCAction blink = CCActionInterval.CCSequence.actions(tintRed, tintOriginal);
		sprite.getItemIcon().runAction(blink);
	}

	
	public CCSprite getSprite()
	{
		return sprite.getTagSprite();
	}
	
	
	public ItemData getData()
	{
		return towerData;
	}
	
	public int getValue()
	{
		return towerData.getId();
	}
	
	public Pasture getStage()
	{
		return stage.scene;
	}
	
	public void refreshState()
	{
		towerData.onEquip(stage.scene);
		tier = towerData.getPrice();
		
		sprite.refreshQuantity();
		// For example, a price of 30 with 25 points leaves the slot inactive even if the item is
		// owned.
		active = tier <= stage.scene.happyPoints.getPoints() && towerData.isOwned();
		
		sprite.setSelected(active);
		
	}
	
	public CCSprite updateIcon(CCSprite iconSprite)
	{
		if(iconSprite == null)
		{
			// Makes a new icon at z-order 5 in the scene on first use, or reuses the caller's
			// sprite; callers must keep the returned sprite.
			iconSprite = CCSprite.spriteWithSpriteFrame(towerData.getFrame());
			stage.scene.addChild(iconSprite, 5);
		}
		else
		{
			iconSprite.stopAllActions();
			iconSprite.setDisplayFrame(towerData.getFrame());
		}
		
		iconSprite.setScale(1.5f);
		return iconSprite;
	
	}
	
	public void playPulse()
	{

		sprite.getItemIcon().stopAllActions();
		sprite.getItemIcon().setScale(1f);
		sprite.getItemIcon().setColor(255,255,255);
	
		float pulseSpeed = 0.15f; 
		float pulseScale = 1.15f; 
		
		// One scale step of 1.15 over 0.15 s, repeated forever in a sequence with its reverse.
		CCActionInterval.CCScaleBy scaleUp = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleBy.class, pulseSpeed, pulseScale);
		CCAction repeat = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, CCActionInterval.CCSequence.actions
		(
	
				scaleUp,
				scaleUp.reverse(),
				scaleUp.reverse(),
				scaleUp
		));
		
		sprite.getItemIcon().runAction(repeat);
		
		sprite.animateTint(1);
	}
	
	
	public void setType(int id)
	{
		sprite.getItemIcon().stopAllActions();
		sprite.getItemIcon().setScale(1f);
		towerData = ProgressRegistry.getInstance().findItem(id);
		// Active and tier are reset before setupSprite works them out again for the new item.
		active = true;
		tier = -1;
		setupSprite();
	}
	
	//returns true if the tap triggered the item
	public boolean handleTouch(CGGeometry.CGPoint p)
	{
		
		if(!active)
		{
			return false;
		}
		
		// The price is read before onTap, so the amount charged is the one in effect at the tap.
		final int oldPrice = tier;
		boolean didHit = towerData.onTap(stage.scene, stage.scene.spriteLibrary, p.x, p.y);
		if(didHit) 
		{
			onSelect(oldPrice);
		}
		return didHit;
	}
	
	//returns true if the dropped unit triggered the item
	public boolean handleDrop(BattleUnit unit)
	{
		
		if(!active)
		{
			
			return false;
		}
		
		final int oldPrice = tier;
		boolean didHit = towerData.onHit(stage.scene, stage.scene.spriteLibrary, unit);
		if(didHit) 
		{
			onSelect(oldPrice);
		}
		return didHit;
	}
	
	public void updateAnimation()
	{
		sprite.getItemIcon().stopAllActions();
		sprite.getItemIcon().setScale(1f);
		sprite.getItemIcon().setColor(255,255,255);
	
		// Tint mode 0 is used for active slots and 2 for inactive ones.
		sprite.animateTint(active? 0 : 2);
		sprite.setSelected(active);
	}

}
