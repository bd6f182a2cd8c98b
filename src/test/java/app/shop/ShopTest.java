/*
 * Drives the shop over a running game. It checks opening and closing, a refused star purchase, the
 * tabs and scrolling, taking an item into the bar, and the shop tutorial's five steps. While open,
 * the shop runs as the director's TutorialScene. closeAndSave brings back the same Pasture object.
 * openShopWithApples sets the shared starting state: three unlocked items, 50 stars, and apples
 * picked in the bar. Private fields are read by reflection through GameScene.field. Taps are given
 * either in a node's own coordinates (tap) or in world coordinates (tapAt).
 */
package app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCSprite;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.hg.android.cocos2d.CCDirector;
import com.hg.cloudsandsheep.MainGroup;

import app.game.Pasture;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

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
	public void shopOpensOverTheGameAndClosesBackToIt() throws Exception {
		Pasture pasture = scene.pasture;

		pasture.shopBar.open();
		scene.run(0.2f);
		// While the shop is showing, the running scene is a TutorialScene, not the pasture.
		assertTrue(CCDirector.sharedDirector().runningScene() instanceof TutorialScene);
		assertTrue(pasture.shopBar.isShowing());

		pasture.shopBar.closeAndSave();
		scene.run(0.2f);
		// After closing, the director runs the very pasture object from before, not a copy.
		assertSame(pasture, CCDirector.sharedDirector().runningScene());
		assertFalse(pasture.shopBar.isShowing());
	}

	@Test
	public void starBundleAskedForIsRefusedByBillingAndGrantsNothing() throws Exception {
		MainGroup group = scene.group;
		ShopCatalog.registerItems(group);
		// The bundle is found only after registerItems has put the catalog into the registry.
		TextShopItem bundle = ProgressRegistry.getInstance().findGroup("bundle_stars_2500");
		assertNotNull(bundle);
		// The saved value for the current slot is read before and after, so a grant written to
		// preferences would show as a difference.
		String key = "TutorialValue" + group.getCurrentSlot();
		int before = group.getPreferences(Context.MODE_PRIVATE).getInt(key, 0);
		int points = scene.pasture.happyPoints.getPoints();

		bundle.start(group);
		// Idling the main looper runs the callbacks that billing posted, so the refusal has
		// happened before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		scene.run(0.2f);
		// Even a restore of purchases after the refusal must leave the stars unchanged.
		scene.pasture.happyPoints.restorePurchases();

		assertEquals(before, group.getPreferences(Context.MODE_PRIVATE).getInt(key, 0));
		assertEquals(points, scene.pasture.happyPoints.getPoints());
		assertFalse(group.promoController.isPurchased("bundle_stars_2500"));
	}

	private static final int APPLES = 0, BRANDING_IRON = 7, GRASS_SEEDS = 14;

	/**
	 * Apples and the branding iron (first tab) in the bar, grass seeds (second tab) unlocked, stars
	 * enough for all; the bar is pulled open and the apples picked with a tap, then the shop opens.
	 */
	private void openShopWithApples() throws Exception {
		Pasture pasture = scene.pasture;
		for (int item : new int[] {APPLES, BRANDING_IRON, GRASS_SEEDS})
			ProgressRegistry.getInstance().setFlag(item, true);
		pasture.happyPoints.setPoints(50);
		pasture.scrollBar.addItem(APPLES);
		pasture.scrollBar.addItem(BRANDING_IRON);
		// Selecting slot 1, the branding iron, first means the later tap on slot 0 is what makes
		// the apples active.
		pasture.scrollBar.selectItem(1);
		scene.run(0.5f);
		// The tap is 10 points in from the view's right edge, at the y of slot 0.
		scene.tapAt(pasture.getViewSize().width - 10, pasture.scrollBar.slotYForIndex(0));
		assertEquals(APPLES, pasture.scrollBar.getActiveItemData().getId());
		pasture.shopBar.open();
		scene.run(0.3f);
	}

	@Test
	public void tabsSwitchTheItemsAndADragScrollsThem() throws Exception {
		openShopWithApples();
		ShopBar shop = scene.pasture.shopBar;
		ShopTray tray = shop.getSlots();
		// itemIds holds one id per tab; a new shop starts on the first.
		int[] tabs = (int[]) GameScene.field(tray, "itemIds");
		assertEquals(tabs[0], GameScene.field(tray, "selectedTab"));

		// the tab buttons stack down the bar's left edge from y 231, 54 apart
		scene.tap(shop, -10, 231 - 54 - 27);
		assertEquals(tabs[1], GameScene.field(tray, "selectedTab"));
		// 231 - 27 = 204 is the middle of the top button, and 54 below it (150) the second, so
		// these two taps go to the second tab and back.
		scene.tap(shop, -10, 231 - 27);
		assertEquals(tabs[0], GameScene.field(tray, "selectedTab"));

		// The tray must have more items than fit, or a drag would not move it.
		assertTrue((Boolean) GameScene.field(tray, "scrollable"));
		float width = (Float) GameScene.field(tray, "width");
		// The drag runs from 60 in from the tray's right end to 60 from its left, at height 60,
		// converted to world points; leftward it raises scrollOffset above 0.
		CGPoint from = tray.convertToWorldSpace(new CGPoint(width - 60, 60));
		CGPoint to = tray.convertToWorldSpace(new CGPoint(60, 60));
		scene.drag(from.x, from.y, to.x, to.y);
		assertTrue((Float) GameScene.field(tray, "scrollOffset") > 0);
	}

	@Test
	public void firstTapOnAnItemPutsItInTheBarSecondTapClosesTheShop() throws Exception {
		openShopWithApples();
		Pasture pasture = scene.pasture;
		// The test treats an infinite x as no slot found, so it checks that one was.
		CGPoint item = pasture.shopBar.getSlots().getFirstAvailablePosition(new CGPoint());
		assertFalse(Float.isInfinite(item.x));

		// The first tap swaps the item into the picked slot; the shop stays open.
		scene.tapAt(item.x, item.y);
		// the picked slot now holds the tapped item (another owned one) in place of the apples
		ItemData taken = pasture.scrollBar.getActiveItemData();
		assertTrue(taken.isOwned());
		assertFalse(taken.getId() == APPLES);
		assertFalse(pasture.scrollBar.contains(APPLES));
		assertTrue(CCDirector.sharedDirector().runningScene() instanceof TutorialScene);

		// A second tap on the same spot closes the shop, after 0.2 s of animation.
		scene.tapAt(item.x, item.y);
		scene.run(0.2f);
		assertSame(pasture, CCDirector.sharedDirector().runningScene());
	}

	@Test
	public void tutorialStepsFollowTheTapsItAsksFor() throws Exception {
		openShopWithApples();
		ShopBar shop = scene.pasture.shopBar;
		ShopTutorialOverlay tutorial = shop.dialog;
		assertEquals(0, tutorial.getStep());
		// The second of game time lets the step's tips appear before they are tapped.
		scene.run(1f);

		// step 0: a tip beside each bar item; tapping one goes on
		@SuppressWarnings("unchecked")
		CCSprite tip = ((java.util.ArrayList<CCSprite>) GameScene.field(tutorial, "tooltipList")).get(0);
		// The tip is tapped at its centre in its own coordinates.
		scene.tap(tip, tip.contentSize().width / 2, tip.contentSize().height / 2);
		scene.run(1f);
		assertEquals(1, tutorial.getStep());

		// step 1 points at another tab: tapping where it points switches the tab and goes on
		CCSprite[] tips = (CCSprite[]) GameScene.field(tutorial, "tooltipSprites");
		// The tab is recorded before the tap so the change can be checked afterwards.
		Object tab = GameScene.field(shop.getSlots(), "selectedTab");
		// tips[1].position is in the shop's coordinates, so the tap is given relative to the shop.
		scene.tap(shop, tips[1].position.x, tips[1].position.y);
		scene.run(1f);
		assertFalse(tab.equals(GameScene.field(shop.getSlots(), "selectedTab")));
		assertEquals(2, tutorial.getStep());

		// step 2 points at an item to take: taking it goes on
		CGPoint item = shop.getSlots().getFirstAvailablePosition(new CGPoint());
		// Tip 2 is converted to world space and must lie within 1 point of the item's y.
		CGPoint tip2 = shop.convertToWorldSpace(tips[2].position);
		assertEquals(item.y, tip2.y, 1);
		scene.tapAt(item.x, item.y);
		scene.run(1f);
		assertEquals(3, tutorial.getStep());

		// steps 3 and 4 go on with a tap on their tip; then the tutorial is done and stays away
		for (int step = 3; step <= 4; step++) {
			// Steps 3 and 4 each go on with a tap at their tip's centre.
			scene.tap(tips[step], tips[step].contentSize().width / 2, tips[step].contentSize().height / 2);
			scene.run(1f);
		}
		assertTrue(tutorial.isFinished());
		// Once the tutorial is finished, the shop drops its dialog.
		assertEquals(null, shop.dialog);
		shop.closeAndSave();
		scene.run(0.2f);
		shop.open();
		scene.run(0.2f);
		// Reopening after closeAndSave builds no new tutorial.
		assertEquals(null, shop.dialog);
	}
}
