/*
 * A shop item record with defaults that subclasses fill in. Its hooks onEquip, onTap and onHit do
 * nothing or return false here. Ownership and selection come from ProgressRegistry keyed by id,
 * and the owned field only covers ids with no registry flag.
 */
package app.shop;

import android.content.res.Resources;

import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import app.creature2.BattleUnit;
import app.game.Pasture;
import app.model.SlotMachine;
import app.model.SpriteLibrary;

public class ItemData {
	protected int id = -1; 
    protected int price = 0;
	protected int state = 0;
	protected boolean owned = false;
	protected int kind = 0;
	protected int progress = 0;
	protected String frameName = "empty.png";
	protected CCSpriteFrame frame = null;
	protected int titleResId = -1;
	protected int descResId = -1;
	protected String title = "";
	protected String description = "";
	ProgressRegistry.Entry listener = null;
	
	/**
	 * Title and description stay at their defaults until this runs. A resource id of -1 leaves the
	 * matching text unchanged.
	 */
	public void resolveText(Resources res) {
		if(titleResId != -1) title = res.getString(titleResId);
		if(descResId != -1) description= res.getString(descResId);
	}
	
	public int getState() {
		return state;
	}
	
	public String getDescription() {
		return description;
	}
	
	public int getMaxProgress() {
		return 0;
	}

	/**
	 * Looked up once by frameName from the shared cache, then reused. A null result is retried on
	 * the next call.
	 */
	public CCSpriteFrame getFrame() {
		if(frame == null) {
			frame = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frameName);
		}
		return frame;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public int getPrice() {
		return price;
	}
	
	public int getProgress() {
		return progress;
	}

	public int getKind() {
		return kind;
	}
	
	/**
	 * A non-null registry flag wins over the owned field in either direction.
	 */
	public boolean isOwned() {
		Boolean _owner = ProgressRegistry.getInstance().getFlag(id);
		if(_owner != null) {
			return _owner;
		}
		return owned;
	}
	
	public boolean isSelected() {
		return ProgressRegistry.getInstance().isCompleted(id);
	}
	
	public void onEquip(Pasture gl) { 
		
	}
	
	/**
	 * Marks the id as redeemed in the registry. Nothing on this object itself changes.
	 */
	public void forget() {
		ProgressRegistry.getInstance().markRedeemed(id);
	}
	
	public boolean onTap(Pasture world, SpriteLibrary frames, float x, float y) {
		return false;
	}
	
	public boolean onHit(Pasture world, SpriteLibrary frames, BattleUnit creature) {
		return false;
	}
	
	/**
	 * By default the slot machine argument is ignored and the call reduces to onHit.
	 */
	public boolean onHitDetailed(Pasture world, SpriteLibrary frames, BattleUnit creature, SlotMachine container) {
		return onHit(world, frames, creature);
	}
	
}
