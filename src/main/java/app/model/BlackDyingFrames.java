/*
 * Supplies the black variant's dying-animation sprite frames by overriding each DyingFrames getter
 * to look up one fixed "black_dying_*" image name in the shared sprite frame cache. No frame is
 * kept in the instance: every call does a fresh lookup by name. The result therefore depends on
 * what the cache holds for that name when the getter is called, so the frames need to be loaded
 * into the shared cache before these getters are used.
 */
package app.model;

import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

public class BlackDyingFrames extends DyingFrames {
	
	@Override
	public CCSpriteFrame getDyingFrame() {
		// Each name is "black_" followed by the frame key the getter is named after, for example
		// getDyingBc03aFrame maps to black_dying_bc03a.png.
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("black_dying01.png");
	}
	
	@Override
	public CCSpriteFrame getDyingBc01Frame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("black_dying_bc01.png");
	}
	
	@Override
	public CCSpriteFrame getDyingBc02Frame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("black_dying_bc02.png");
	}
	
	@Override
	public CCSpriteFrame getDyingBc03aFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("black_dying_bc03a.png");
	}
	
	@Override
	public CCSpriteFrame getDyingBc03bFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("black_dying_bc03b.png");
	}
	
	@Override
	public CCSpriteFrame getDyingBc03cFrame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("black_dying_bc03c.png");
	}
	
	@Override
	public CCSpriteFrame getDyingHc01Frame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("black_dying_hc01.png");
	}
	
	/**
	 * The lc and l families below are separate images that differ only by the letter c, so
	 * getDyingLc03Frame and getDyingL03Frame return different frames.
	 */
	@Override
	public CCSpriteFrame getDyingLc03Frame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("black_dying_lc03.png");
	}
	
	@Override
	public CCSpriteFrame getDyingLc04Frame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("black_dying_lc04.png");
	}
	
	@Override
	public CCSpriteFrame getDyingLc01Frame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("black_dying_lc01.png");
	}
	
	@Override
	public CCSpriteFrame getDyingLc02Frame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("black_dying_lc02.png");
	}
	
	@Override
	public CCSpriteFrame getDyingL03Frame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("black_dying_l03.png");
	}
	
	@Override
	public CCSpriteFrame getDyingL04Frame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("black_dying_l04.png");
	}
	
	@Override
	public CCSpriteFrame getDyingL01Frame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("black_dying_l01.png");
	}
	
	@Override
	public CCSpriteFrame getDyingL02Frame() {
		return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("black_dying_l02.png");
	}
}
