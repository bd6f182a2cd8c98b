/*
 * Looks up named sprite frames in the shared cocos2d sprite frame cache, with one getter per frame
 * name. The getters compute nothing and store nothing, so each call performs a fresh lookup by
 * file name. Those frames must already be in the cache when a getter is called. The getters are
 * independent of each other and of instance state, so any instance returns the same frames as any
 * other.
 */
package app.model;

import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.util.ArrayList;

/**
 * The getters read only the shared cache, so creating several instances gives no separate copies
 * of any frame.
 */
public class DyingFrames {

	protected ArrayList<CCSpriteFrame> cachedFrames = null;
    
	/**
	 * Fetches from the cache on every call instead of keeping the result, so the next call sees
	 * whatever frame the cache holds under that name at that time.
	 */
	public CCSpriteFrame getDyingFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("dying01.png");
	}
    
	/**
	 * The bc group has numbered names 01 and 02 and lettered names 03a to 03c. Each getter maps to
	 * exactly one file name, so a new variant needs its own getter.
	 */
	public CCSpriteFrame getDyingBc01Frame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("dying_bc01.png");
	}
    
	public CCSpriteFrame getDyingBc02Frame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("dying_bc02.png");
	}
    
	public CCSpriteFrame getDyingBc03aFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("dying_bc03a.png");
	}
    
	public CCSpriteFrame getDyingBc03bFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("dying_bc03b.png");
	}
    
	public CCSpriteFrame getDyingBc03cFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("dying_bc03c.png");
	}
    
	/**
	 * Uses the same cache lookup as the dying frames and is not tied to any of them.
	 */
	public CCSpriteFrame getEmptyFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("empty.png");
	}
    
	public CCSpriteFrame getDyingH01Frame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("dying_h01.png");
	}
    
	public CCSpriteFrame getDyingHc01Frame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("dying_hc01.png");
	}
    
	/**
	 * The lc and l getters are declared in the order 03, 04, 01, 02. That order carries no meaning
	 * because each method stands alone.
	 */
	public CCSpriteFrame getDyingLc03Frame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("dying_lc03.png");
	}
    
	public CCSpriteFrame getDyingLc04Frame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("dying_lc04.png");
	}
    
	public CCSpriteFrame getDyingLc01Frame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("dying_lc01.png");
	}
    
	public CCSpriteFrame getDyingLc02Frame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("dying_lc02.png");
	}
    
	public CCSpriteFrame getDyingL03Frame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("dying_l03.png");
	}
    
	public CCSpriteFrame getDyingL04Frame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("dying_l04.png");
	}
    
	public CCSpriteFrame getDyingL01Frame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("dying_l01.png");
	}
    
	public CCSpriteFrame getDyingL02Frame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("dying_l02.png");
	}
    

}
