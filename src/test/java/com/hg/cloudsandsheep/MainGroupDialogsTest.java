/*
 * Drives MainGroup's dialogs and options menu on a started MainGroupHost and checks what each
 * control changes. This covers the sound volume and switches in SoundManager and the playing menu
 * music, the vibration and notification options, the parental lock password, the info text and the
 * debug settings. Dialogs are opened by id or by menu item, and each click is followed by
 * host.idle so posted work runs before the assertions. The layout is a landscape 800x480 dp mdpi
 * screen, and AndroidManagedDialogs makes managed dialogs be created and then prepared on every
 * show.
 */
package com.hg.cloudsandsheep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.hg.android.cocos2d.CCDirector;
import com.hg.cloudsandsheep.offline.pid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import app.audio.MediaSound;
import app.audio.SoundManager;
import app.loading.ScrollingBackgroundLayer;
import debug.DebugDialog;

/** The Android dialogs and the options menu of MainGroup, as a running MainGroup offers them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = AndroidManagedDialogs.class)
public class MainGroupDialogsTest {

	/**
	 * Set by each test; tearDown stops it, and skips a host that was never started.
	 */
	private MainGroupHost host;

	@After
	public void tearDown() {
		if (host != null) {
			host.stop();
		}
	}

	/**
	 * Shows the managed dialog by id, lets queued work run, and returns the newest dialog, which
	 * is the one just shown.
	 */
	private Dialog show(int id) {
		host.group.showDialog(id);
		host.idle();
		return MainGroupHost.latestDialog();
	}

	/**
	 * Idles after the click so listeners' posted work and any new dialog appear before the caller
	 * looks.
	 */
	private void click(View v) {
		v.performClick();
		host.idle();
	}

	private void click(Dialog d, int which) {
		// which is one of AlertDialog's BUTTON_ constants.
		click(((AlertDialog) d).getButton(which));
	}

	private String message(Dialog d) {
		// Reads the standard message view of an alert dialog.
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void settingsHubOpensSoundOptionsAndInfoAndHidesWhatThisBuildLacks() {
		host = MainGroupHost.start();
		Dialog hub = show(8);
		// billing, Play services and tracking are off in this build
		assertEquals(View.GONE, hub.findViewById(R.id.config_parental_lock).getVisibility());
		assertEquals(View.GONE, hub.findViewById(R.id.logout_facebook).getVisibility());
		assertEquals(View.GONE, hub.findViewById(R.id.privacy_settings).getVisibility());

		// Each hub entry opens its own dialog on top, so latestDialog returns it; a view only that
		// dialog has identifies it.
		click(hub.findViewById(R.id.config_sound));
		assertNotNull(MainGroupHost.latestDialog().findViewById(R.id.config_sound_bar_slider));
		click(hub.findViewById(R.id.config_options));
		assertNotNull(MainGroupHost.latestDialog().findViewById(R.id.config_options_checkbox_notifications));
		click(hub.findViewById(R.id.info));
		assertTrue(message(MainGroupHost.latestDialog()).startsWith("Copyright"));

		// OK closes the hub itself.
		click(hub, AlertDialog.BUTTON_POSITIVE);
		assertFalse(hub.isShowing());
	}

	@Test
	public void soundDialogAppliesLiveBackRestoresAndOkSaves() {
		host = MainGroupHost.start();
		SoundManager sm = SoundManager.getInstance();
		// Changes reach SoundManager while the dialog is open. The negative button restores the
		// values from before it opened, and the positive one stores them in options.
		Dialog d = show(1);
		SeekBar volume = (SeekBar) d.findViewById(R.id.config_sound_bar_slider);
		CheckBox on = (CheckBox) d.findViewById(R.id.config_sound_checkbox_status);
		CheckBox stereo = (CheckBox) d.findViewById(R.id.config_sound_checkbox_stereo);
		// Defaults on a fresh start: full volume, sound on.
		assertEquals(100, volume.getProgress());
		assertTrue(on.isChecked());

		volume.setProgress(40);
		assertEquals(40, sm.getVolumeLevel());
		click(on);
		assertFalse(sm.isSoundEnabled());
		click(d, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(d.isShowing());
		assertTrue(sm.isSoundEnabled());
		assertEquals(100, sm.getVolumeLevel());

		d = show(1);
		// The managed dialog is reused, so volume is the same view, reset to 100 by the prepare
		// that runs on every show.
		assertEquals(100, volume.getProgress());
		volume.setProgress(30);
		stereo.setChecked(true);
		click(d, AlertDialog.BUTTON_POSITIVE);
		// The defaults -1 and false make a missing key fail these checks.
		assertEquals(30, MainGroupHost.options().getInt("SoundVolume", -1));
		assertTrue(MainGroupHost.options().getBoolean("SoundEnable", false));
		assertTrue(MainGroupHost.options().getBoolean("StereoReverse", false));
		assertTrue(sm.isAmbienceEnabled());
	}

	@Test
	public void soundDialogLevelAndSwitchReachTheMenuMusicPlayingNow() throws Exception {
		host = MainGroupHost.start();
		// The menu music is reached through the private soundEffect field of the store's
		// background layer.
		Field effect = ScrollingBackgroundLayer.class.getDeclaredField("soundEffect");
		effect.setAccessible(true);
		MediaPlayer music = ((MediaSound) effect.get(host.group.getStoreManager().getBackground())).getPlayer();
		assertTrue(music.isPlaying());
		Dialog d = show(1);
		CheckBox on = (CheckBox) d.findViewById(R.id.config_sound_checkbox_status);

		// level 40 is 0.965^60 of the full volume
		((SeekBar) d.findViewById(R.id.config_sound_bar_slider)).setProgress(40);
		assertEquals(0.118f, shadowOf(music).getLeftVolume(), 0.001f);
		click(on);
		// Unchecking sound stops the music at once, and checking it again resumes it.
		assertFalse(music.isPlaying());
		click(on);
		assertTrue(music.isPlaying());
		click(d, AlertDialog.BUTTON_POSITIVE);
		// OK keeps the music playing, and the right channel has the same level as the left.
		assertTrue(music.isPlaying());
		assertEquals(0.118f, shadowOf(music).getRightVolume(), 0.001f);
	}

	@Test
	public void optionsDialogSnapsVibrationToItsStopsAndOkSaves() {
		host = MainGroupHost.start();
		Dialog d = show(7);
		SeekBar vibration = (SeekBar) d.findViewById(R.id.config_options_slider_vibration);
		CheckBox notifications = (CheckBox) d.findViewById(R.id.config_options_checkbox_notifications);
		// level 1 of 0..2
		assertEquals(68, vibration.getProgress());
		assertTrue(notifications.isChecked());

		// Snapping, traced through the saves below: 50 goes to 34, saved as vibration on at level
		// 0; 10 goes to 0, saved as vibration off.
		vibration.setProgress(50);
		// setProgress alone does not snap; the stop-tracking callback, fired here as a finger lift
		// would fire it, does.
		shadowOf(vibration).getOnSeekBarChangeListener().onStopTrackingTouch(vibration);
		assertEquals(34, vibration.getProgress());
		// Unchecking is saved as SystemNotifications false.
		click(notifications);
		click(d, AlertDialog.BUTTON_POSITIVE);

		assertFalse(MainGroupHost.options().getBoolean("SystemNotifications", true));
		assertTrue(MainGroupHost.options().getBoolean("UseVibration", false));
		assertEquals(0, MainGroupHost.options().getInt("VibrationLevel", -1));

		// The reused dialog keeps the same views, so vibration still refers to its slider.
		d = show(7);
		vibration.setProgress(10);
		shadowOf(vibration).getOnSeekBarChangeListener().onStopTrackingTouch(vibration);
		assertEquals(0, vibration.getProgress());
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertFalse(MainGroupHost.options().getBoolean("UseVibration", true));
	}

	/** Types both fields and presses the keyboard's done action on the second, as a player does. */
	private static void type(Dialog d, String password, String repeat) {
		EditText first = (EditText) d.findViewById(R.id.plock_edit_pword);
		EditText second = (EditText) d.findViewById(R.id.plock_edit_pword_repeat);
		first.setText(password);
		second.setText(repeat);
		// The done action on the repeat field runs the dialog's check, which either enables OK or
		// shows the mismatch toast.
		second.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
	}

	@Test
	public void parentalLockIsSetOnlyWithTwoEqualNonBlankEntries() {
		host = MainGroupHost.start();
		// With no password stored, the lock configuration offers only activate.
		assertTrue(shadowOf(host.group).clickMenuItem(R.id.config_parental_lock));
		host.idle();
		Dialog config = MainGroupHost.latestDialog();
		assertTrue(config.findViewById(R.id.plock_btn_activate).isEnabled());
		assertFalse(config.findViewById(R.id.plock_btn_deactivate).isEnabled());
		click(config.findViewById(R.id.plock_btn_activate));
		Dialog set = MainGroupHost.latestDialog();
		// Activate opens a second dialog for setting the password; its OK starts disabled until
		// the fields pass the check.
		assertNotSame(config, set);
		View ok = ((AlertDialog) set).getButton(AlertDialog.BUTTON_POSITIVE);
		assertFalse(ok.isEnabled());

		type(set, "abc", "abd");
		assertFalse(ok.isEnabled());
		assertEquals("Parental lock password no match", ShadowToast.getTextOfLatestToast());

		// Blank but equal entries pass the match check and enable OK. OK itself still refuses them
		// with the fail toast and keeps the dialog open.
		type(set, "   ", "   ");
		assertTrue(ok.isEnabled());
		click(ok);
		assertEquals("Parental lock password fail", ShadowToast.getTextOfLatestToast());
		assertTrue(set.isShowing());

		type(set, "abc", "abc");
		((EditText) set.findViewById(R.id.plock_edit_pword)).setText("abx");
		// Editing the first field after the check leaves OK enabled, so OK compares again, refuses
		// with the no-match toast and saves nothing.
		click(ok);
		assertEquals("Parental lock password no match", ShadowToast.getTextOfLatestToast());
		assertNull(MainGroupHost.options().getString("ParentalPassword", null));

		type(set, "abc", "abc");
		click(ok);
		assertFalse(set.isShowing());
		// Only two equal non-blank entries close the dialog and store the password.
		assertEquals("abc", MainGroupHost.options().getString("ParentalPassword", null));
		assertTrue(host.group.hasParentalPassword());
	}

	@Test
	public void parentalCheckRefusesAWrongPasswordAndRunsThePurchaseOnceOnTheRightOne() {
		// With a stored password, runWithParentalCheck asks for it before the purchase goes ahead.
		MainGroupHost.options().edit().putString("ParentalPassword", "1234").commit();
		host = MainGroupHost.start();
		host.group.runWithParentalCheck("remove_ads");
		host.idle();
		Dialog check = MainGroupHost.latestDialog();
		EditText field = (EditText) check.findViewById(R.id.plock_edit_pword);
		View ok = ((AlertDialog) check).getButton(AlertDialog.BUTTON_POSITIVE);

		field.setText("0000");
		click(ok);
		assertEquals("Parental lock password fail", ShadowToast.getTextOfLatestToast());
		assertTrue(check.isShowing());
		// A wrong entry keeps the purchase out of the promo controller's pending set.
		assertFalse(host.group.promoController.pending.contains("remove_ads"));

		field.setText("1234");
		click(ok);
		assertFalse(check.isShowing());
		// The right password closes the check and queues remove_ads there.
		assertTrue(host.group.promoController.pending.contains("remove_ads"));
	}

	@Test
	public void parentalLockIsRemovedWithTheCurrentPasswordOnly() {
		MainGroupHost.options().edit().putString("ParentalPassword", "1234").commit();
		host = MainGroupHost.start();
		Dialog config = show(3);
		// With a password stored, activate is disabled and only deactivate can be used.
		assertFalse(config.findViewById(R.id.plock_btn_activate).isEnabled());
		click(config.findViewById(R.id.plock_btn_deactivate));
		Dialog remove = MainGroupHost.latestDialog();
		EditText field = (EditText) remove.findViewById(R.id.plock_edit_pword);
		View ok = ((AlertDialog) remove).getButton(AlertDialog.BUTTON_POSITIVE);

		field.setText("12");
		// A prefix of the password is refused: the stored value stays and the dialog stays open.
		click(ok);
		assertEquals("1234", MainGroupHost.options().getString("ParentalPassword", null));
		assertTrue(remove.isShowing());

		field.setText("1234");
		click(ok);
		assertFalse(remove.isShowing());
		assertEquals("Parental lock deactivated", ShadowToast.getTextOfLatestToast());
		assertNull(MainGroupHost.options().getString("ParentalPassword", null));
		assertFalse(host.group.hasParentalPassword());
	}

	@Test
	public void infoDialogShowsVersionAndLicencesWithoutPrivacyLinkOffline() {
		host = MainGroupHost.start();
		assertTrue(shadowOf(host.group).clickMenuItem(R.id.info));
		host.idle();
		Dialog info = MainGroupHost.latestDialog();
		String text = message(info);
		// The version is matched together with its newlines, so it must be a whole line of the
		// text.
		assertTrue(text, text.contains("\nv1.0\n"));
		assertTrue(text, text.contains("License komika"));
		assertEquals(View.GONE, ((AlertDialog) info).getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
		// Paused here so the test can see that closing the info dialog resumes the director.
		CCDirector.sharedDirector().pause();
		click(info, AlertDialog.BUTTON_POSITIVE);
		assertFalse(info.isShowing());
		assertFalse(CCDirector.sharedDirector().isPaused());
	}

	@Test
	public void debugDialogWritesGameConfigAndMainGroupAppliesIt() {
		host = MainGroupHost.start();
		assertTrue(shadowOf(host.group).clickMenuItem(R.id.debug));
		host.idle();
		Dialog d = MainGroupHost.latestDialog();
		assertTrue(d instanceof DebugDialog);
		// Opening the debug dialog pauses the director.
		assertTrue(CCDirector.sharedDirector().isPaused());

		((EditText) d.findViewById(R.id.debug_frame_factor)).setText("0,75");
		((EditText) d.findViewById(R.id.debug_cloud_split_clouds_min)).setText("3");
		((EditText) d.findViewById(R.id.debug_pasture_sheep_count)).setText("many");
		((CheckBox) d.findViewById(R.id.debug_display_fps)).setChecked(true);
		((CheckBox) d.findViewById(R.id.debug_animation_pause_controls)).setChecked(true);
		// On OK, "0,75" with a comma is read as 0.75 and 3 sets splitCloudsMin. The unparsable
		// "many" leaves lives at 3, and the two checkboxes turn on the FPS display and the pause
		// controls.
		click(d.findViewById(R.id.debug_ok));

		GameConfig config = GameConfig.getInstance();
		assertFalse(d.isShowing());
		assertEquals(0.75f, config.alpha, 0f);
		assertEquals(3, config.splitCloudsMin);
		assertEquals(3, config.lives);
		assertTrue(CCDirector.sharedDirector().displayFPS());
		assertEquals(View.VISIBLE, host.group.findViewById(R.id.debug_button_pause).getVisibility());
		// Closing the debug dialog resumes the director.
		assertFalse(CCDirector.sharedDirector().isPaused());

		// the step controls: pause, then a single step
		click(host.group.findViewById(R.id.debug_button_pause));
		assertTrue(CCDirector.sharedDirector().isPaused());
		// While paused, the single-step button is shown.
		assertEquals(View.VISIBLE, host.group.findViewById(R.id.debug_button_next).getVisibility());
	}

	@Test
	public void optionsMenuItemsOpenTheirDialogs() {
		host = MainGroupHost.start();
		assertTrue(shadowOf(host.group).clickMenuItem(R.id.config_sound));
		host.idle();
		assertNotNull(MainGroupHost.latestDialog().findViewById(R.id.config_sound_bar_slider));
		assertTrue(shadowOf(host.group).clickMenuItem(R.id.config_options));
		host.idle();
		assertNotNull(MainGroupHost.latestDialog().findViewById(R.id.config_options_slider_vibration));
		assertTrue(shadowOf(host.group).clickMenuItem(R.id.config_parental_lock));
		host.idle();
		assertNotNull(MainGroupHost.latestDialog().findViewById(R.id.plock_btn_activate));
		// The login item for the social network is hidden in this build's menu.
		assertFalse(shadowOf(host.group).getOptionsMenu().findItem(R.id.logout_facebook).isVisible());
	}

	@Test
	public void storagePermissionDialogAsksAgainOnlyFromThePhotoEditor() {
		host = MainGroupHost.start();
		host.group.showPermissionDialog(-1, null, null);
		host.idle();
		Dialog d = MainGroupHost.latestDialog();
		assertEquals("Storage permission is needed to save pictures.", message(d));
		// Retry while the menu runs: there is no picture to save, so nothing is asked
		click(d, AlertDialog.BUTTON_POSITIVE);
		assertFalse(d.isShowing());
		assertNull(shadowOf(host.group).getLastRequestedPermission());
	}
}
