/*
 * Checks the hint bubble of the star counter. With an unaffordable item in the bar, playReaction
 * shows one of two panels. A tap on the visible panel opens the shop as a TutorialScene. The first
 * test registers the star bundles, checks which item the shop's info panel shows, and checks that
 * the bar's first slot was picked for the next item taken. The second test runs with no bundles
 * registered and only checks that the shop opens.
 */
package app.zalvobex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;

import app.game.Pasture;
import app.shop.GameScene;
import app.shop.ItemCell;
import app.shop.ProgressRegistry;
import app.shop.ShopCatalog;
import app.shop.TutorialScene;

/** The star counter's hint bubble: shown when an item cannot be bought, a tap opens the shop at the star bundles with the bar's first slot picked. */
@RunWith(RobolectricTestRunner.class)
public class HintBubbleTest {

	private static final int BRANDING_IRON = 7;

	private GameScene scene;

	@Before
	public void startGame() throws Exception {
		scene = new GameScene();
	}

	@After
	public void endGame() {
		scene.close();
	}

	@Test
	public void cannotBuyShowsAHintWhoseTapOpensTheShopAtTheStars() throws Exception {
		Pasture pasture = scene.pasture;
		// billing's restore registers the star bundles and gives the shop their tab
		ShopCatalog.registerItems(scene.group);
		// openSlots is called before the bar item is added and the reaction played.
		pasture.shopBar.openSlots();
		// an item in the bar that cannot be paid
		pasture.scrollBar.addItem(0);
		// The reaction shows a bubble, which needs a second of game time to appear.
		pasture.happyPoints.playReaction();
		scene.run(1f);
		assertTrue(pasture.happyPoints.isAnyVisible());

		CCNode plain = (CCNode) GameScene.field(pasture.happyPoints, "subPanelA");
		CCNode stars = (CCNode) GameScene.field(pasture.happyPoints, "subPanelB");
		// Only one of the two panels is visible; the tap goes to that one.
		CCNode bubble = plain.visible() ? plain : stars;
		// The tap is at 80, 25 in the panel's own coordinates.
		scene.tap(bubble, 80, 25);
		scene.run(0.3f);

		assertTrue(CCDirector.sharedDirector().runningScene() instanceof TutorialScene);
		ItemCell info = (ItemCell) GameScene.field(pasture.shopBar, "itemPanel");
		// The panel that showed decides which registry item the info panel must hold.
		assertSame(ProgressRegistry.getInstance().findItem(bubble == plain ? 1004 : 1020), info.getItem());

		// the bubble picked the bar's first slot: an owned item taken from the first tab goes there
		ProgressRegistry.getInstance().setFlag(BRANDING_IRON, true);
		pasture.happyPoints.setPoints(50);
		// 231 - 27 = 204 is the middle of the top tab button, the first tab, as in ShopTest.
		scene.tap(pasture.shopBar, -10, 231 - 27);
		CGPoint item = pasture.shopBar.getSlots().getFirstAvailablePosition(new CGPoint());
		scene.tapAt(item.x, item.y);
		// The branding iron was taken into the first slot, so item 0 is no longer in the bar.
		assertFalse(pasture.scrollBar.contains(0));
	}

	@Test
	public void withBillingOffTheHintsTapOpensTheShopAndTheGameGoesOn() throws Exception {
		Pasture pasture = scene.pasture;
		// past the tutorial: sign 18's tap allowed the tutorial skip
		scene.group.enableTutorialSkip();
		// billing off: no star bundle is registered
		pasture.scrollBar.addItem(0);
		pasture.happyPoints.playReaction();
		scene.run(1f);

		CCNode plain = (CCNode) GameScene.field(pasture.happyPoints, "subPanelA");
		CCNode stars = (CCNode) GameScene.field(pasture.happyPoints, "subPanelB");
		// Whichever panel shows, its tap must still open the shop with billing off.
		scene.tap(plain.visible() ? plain : stars, 80, 25);
		scene.run(0.3f);
		assertTrue(CCDirector.sharedDirector().runningScene() instanceof TutorialScene);
	}
}
