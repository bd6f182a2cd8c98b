/*
 * Fills a purged sprite frame cache with empty frames under chosen names. It then checks that each
 * sheep frame set class returns the very frame registered under its kind's name, compared by
 * identity with assertSame. This shows which prefix or suffix each class adds to the shared frame
 * names: black sets use a black_ prefix, and ewe sets use e_f or _ef forms.
 */
package app.sheep;

import static org.junit.Assert.assertSame;

import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each kind of sheep asks the same getter for a frame set and gets its own frames. */
@RunWith(RobolectricTestRunner.class)
public class SheepFrameSetsTest {

	private CCSpriteFrameCache cache;

	@Before
	public void setUp() {
		// Purging first means each test sees only the frames it registers itself.
		CCSpriteFrameCache.purgeSharedSpriteFrameCache();
		cache = CCSpriteFrameCache.sharedSpriteFrameCache();
	}

	/**
	 * Registers a new, empty frame under name and returns it for identity checks.
	 */
	private CCSpriteFrame frame(String name) {
		CCSpriteFrame f = new CCSpriteFrame();
		cache.addSpriteFrame(f, name);
		return f;
	}

	@Test
	public void walkingBodyAndEyesComeFromTheSheepsKind() {
		CCSpriteFrame whiteBody = frame("walking01.png");
		CCSpriteFrame blackBody = frame("black_walking01.png");
		CCSpriteFrame ramEyes = frame("walking_e01_open.png");
		CCSpriteFrame eweEyes = frame("walking_ef01_open.png");

		// white ram, black ram, white ewe, black ewe
		assertSame(whiteBody, new MaleCharacterSprites().getWalkingFrames().get(0));
		// PetAnimationSet serves black bodies with ram eyes, and PetAnimations serves black bodies
		// with ewe eyes.
		assertSame(blackBody, new PetAnimationSet().getWalkingFrames().get(0));
		assertSame(whiteBody, new FemalePetFrames().getWalkingFrames().get(0));
		assertSame(blackBody, new PetAnimations().getWalkingFrames().get(0));

		assertSame(ramEyes, new MaleCharacterSprites().getEyesWalkingFrames().get(0));
		assertSame(ramEyes, new PetAnimationSet().getEyesWalkingFrames().get(0));
		assertSame(eweEyes, new FemalePetFrames().getEyesWalkingFrames().get(0));
		assertSame(eweEyes, new PetAnimations().getEyesWalkingFrames().get(0));
	}

	@Test
	public void blackSheepKeepTheirOwnSingleFramesAndEwesTheirOwnHeads() {
		CCSpriteFrame whiteTail = frame("tail01_normal.png");
		CCSpriteFrame blackTail = frame("black_tail01_normal.png");
		CCSpriteFrame snapHead = frame("snap_h01.png");
		CCSpriteFrame eweSnapHead = frame("snap_h01_ef.png");

		assertSame(whiteTail, new MaleCharacterSprites().getTailNormalFrame());
		// A black ram's single tail frame comes from the black_ name.
		assertSame(blackTail, new PetAnimationSet().getTailNormalFrame());
		assertSame(snapHead, new MaleCharacterSprites().getSnapHeadFrame());
		assertSame(eweSnapHead, new FemalePetFrames().getSnapHeadFrame());
		assertSame(eweSnapHead, new PetAnimations().getSnapHeadFrame());
	}
}
