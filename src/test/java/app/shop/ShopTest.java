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
		assertTrue(CCDirector.sharedDirector().runningScene() instanceof TutorialScene);
		assertTrue(pasture.shopBar.isShowing());

		pasture.shopBar.closeAndSave();
		scene.run(0.2f);
		assertSame(pasture, CCDirector.sharedDirector().runningScene());
		assertFalse(pasture.shopBar.isShowing());
	}

	@Test
	public void starBundleAskedForIsRefusedByBillingAndGrantsNothing() throws Exception {
		MainGroup group = scene.group;
		ShopCatalog.registerItems(group);
		TextShopItem bundle = ProgressRegistry.getInstance().findGroup("bundle_stars_2500");
		assertNotNull(bundle);
		String key = "TutorialValue" + group.getCurrentSlot();
		int before = group.getPreferences(Context.MODE_PRIVATE).getInt(key, 0);
		int points = scene.pasture.happyPoints.getPoints();

		bundle.start(group);
		shadowOf(Looper.getMainLooper()).idle();
		scene.run(0.2f);
		scene.pasture.happyPoints.restorePurchases();

		assertEquals(before, group.getPreferences(Context.MODE_PRIVATE).getInt(key, 0));
		assertEquals(points, scene.pasture.happyPoints.getPoints());
		assertFalse(group.promoController.isPurchased("bundle_stars_2500"));
	}
}
