/*
 * A progress item with a fixed speed of 25 and a fixed weight of 12 in place of the
 * remaining-based weight.
 */
package app.entities;

import com.hg.android.cocos2d.CCSpriteFrame;

public class QuickProgressItem extends ProgressItem {


	public QuickProgressItem(WorldEntity owner, float cycleLength, CCSpriteFrame[] frames) {
		super(owner, cycleLength, frames);
	}


	@Override
	public float getSpeed() {
		return 25.0f;
	}


	@Override
	public float getWeight() {
		return 12.0f;
	}


	@Override
	public int getTypeCode() {
		return 2;
	}
}
