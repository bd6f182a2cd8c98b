/*
 * Builds a sprite that shows the preview picture for one level type, with an optional border
 * sprite on top. The constructor only stores the library, the type and the flag. init must run
 * afterwards, because init is what reads them: it picks the picture through previewFrame and adds
 * the border child.
 */
package app.stats;

import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

import app.model.SpriteLibrary;

/**
 * The preview picture of a level type, as a profile slot shows it for the level the save is in.
 * With framed set, the preview frame is laid over the picture.
 */
public class StatsNode extends CCSprite {

	private final SpriteLibrary library;
	private final int levelType;
	private final boolean framed;

	public StatsNode(SpriteLibrary library, int levelType, boolean framed) {
		this.library = library;
		this.levelType = levelType;
		this.framed = framed;
	}

	@Override
	public void init() {
		super.init();
		// A null picture leaves the sprite with whatever frame super.init gave it, instead of
		// failing.
		CCSpriteFrame picture = previewFrame();
		if (picture != null) {
			setDisplayFrame(picture);
		}
		if (framed) {
			CCSpriteFrame border = library.levelPreviewFrame();
			if (border != null) {
				CCSprite frame = CCSprite.spriteWithSpriteFrame(border);
				// Anchored at its lower-left corner and added at z 1, the border starts at the
				// node's origin and draws above the picture.
				frame.setAnchorPoint(0, 0);
				addChild(frame, 1);
			}
		}
	}

	/**
	 * The picture for the level type. The seasonal types follow ScenarioManager's calendar (11 the
	 * festive window, 12 the spring seasons, 13 autumn, 14 new year, 15 the Play scenario); the
	 * ordinary types follow their scenery (6 huts, 7 ruins, 1 the desert camp, 8 and 10 plants).
	 */
	private CCSpriteFrame previewFrame() {
		// Each type from 1 to 15 has its own getter; any other value, such as 0, a negative number
		// or 16, gets the default frame.
		switch (levelType) {
		case 1:
			return library.levelPreviewAmericanFrame();
		case 2:
			return library.levelPreviewVulkanFrame();
		case 3:
			return library.levelPreviewMountainFrame();
		case 4:
			return library.levelPreviewRockFrame();
		case 5:
			return library.levelPreviewWoodFrame();
		case 6:
			return library.levelPreviewFarmFrame();
		case 7:
			return library.levelPreviewCastleFrame();
		case 8:
			return library.levelPreviewJungleFrame();
		case 9:
			return library.levelPreviewFieldFrame();
		case 10:
			return library.levelPreviewPlainsFrame();
		case 11:
			return library.levelPreviewValentineFrame();
		case 12:
			return library.levelPreviewSoccerFrame();
		case 13:
			return library.levelPreviewHalloweenFrame();
		case 14:
			return library.levelPreviewSnowFrame();
		case 15:
			return library.levelPreviewAndroidFrame();
		default:
			return library.levelPreviewDefaultFrame();
		}
	}
}
