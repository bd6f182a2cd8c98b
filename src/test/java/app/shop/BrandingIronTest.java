/*
 * Drops the branding iron on a sheep to open the naming dialog, which is idled onto the main
 * looper and read back with ShadowDialog. The test then enters a name or a blank and presses OK,
 * or presses Cancel. Each drop costs one happy point, charged when the dialog opens: 3 becomes 2,
 * then 0 after the third drop, and Cancel returns it to 1.
 */
package app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.hg.cloudsandsheep.offline.pid.R;

import app.creature2.BattleUnit;
import app.game.Pasture;

/**
 * The branding iron names a sheep in a dialog; a blank name is refused as a name (the sheep keeps
 * no badge), Back refunds the iron.
 */
@RunWith(RobolectricTestRunner.class)
public class BrandingIronTest {

	private GameScene scene;

	@Before
	public void startGame() throws Exception {
		scene = new GameScene();
	}

	@After
	public void endGame() {
		scene.close();
	}

	private static final int BRANDING_IRON = 7;

	/**
	 * handleDrop must accept the sheep. Idling the main looper lets the dialog show so it can be
	 * fetched as the latest one.
	 */
	private AlertDialog brand(GameScene scene, TowerView iron, BattleUnit sheep) throws Exception {
		assertTrue(iron.handleDrop(sheep));
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void namesTheSheepRefusesABlankNameAndRefundsOnCancel() throws Exception {
		Pasture pasture = scene.pasture;
		// The iron's flag is set and 3 points are given so that three drops can be paid for.
		ProgressRegistry.getInstance().setFlag(BRANDING_IRON, true);
		pasture.happyPoints.setPoints(3);
		// refreshState is called after the flag and points are set, so the iron reflects them.
		TowerView iron = TowerView.create(pasture.scrollBar, BRANDING_IRON);
		iron.refreshState();
		BattleUnit sheep = pasture.units.get(0);

		AlertDialog dialog = brand(scene, iron, sheep);
		assertEquals(2, pasture.happyPoints.getPoints());
		((EditText) dialog.findViewById(R.id.text_item_name_sheep)).setText("Dolly");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// A game frame lets the name reach the sheep.
		scene.run(0.1f);
		assertEquals("Dolly", sheep.getName());

		dialog = brand(scene, iron, sheep);
		((EditText) dialog.findViewById(R.id.text_item_name_sheep)).setText("   ");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		scene.run(0.1f);
		// A name of spaces leaves the sheep with an empty name.
		assertEquals("", sheep.getName());

		dialog = brand(scene, iron, sheep);
		assertEquals(0, pasture.happyPoints.getPoints());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pasture.happyPoints.getPoints());
	}
}
