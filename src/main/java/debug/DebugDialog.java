/*
 * Shows a full-screen debug dialog that reports device and memory details and lets a developer
 * edit the game's shared GameConfig values. showDeviceInfo pauses the game director, fills the
 * device text and loads every config value into the matching input widget. Pressing OK runs
 * saveSettings, which parses the widgets back into the same config fields and notifies its
 * listeners. Every dismissal, whether by OK, Cancel or another route, resumes sound and the
 * director in onDismiss. A spinner on the Sound tab rebuilds a row of buttons, one per sound id in
 * the chosen group, each playing that sound once.
 */
package debug;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Debug;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableRow;
import android.widget.TextView;

import app.audio.SoundManager;

import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCDirector;
import com.hg.cloudsandsheep.GameConfig;
import com.hg.cloudsandsheep.offline.pid.R;

/**
 * A dialog showing some information about the device and letting the
 * debug settings of the game be viewed and edited.
 */
public class DebugDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener,
		AdapterView.OnItemSelectedListener {
	
	/**
	 * Builds the layout, wires the two buttons and the sound spinner, and registers the dialog as
	 * its own dismiss listener so that resuming the game runs on every dismissal. Widget values
	 * are not loaded here; showDeviceInfo does that.
	 */
	public DebugDialog(Context context) {
		// Uses the platform's full-screen, title-less theme, so the dialog covers the whole game
		// view.
		super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
		setContentView(R.layout.debug);
		setOnDismissListener(this);
		
		// The OK and Cancel buttons are optional in the layout; a missing one is skipped rather
		// than failing. Both share onClick, which tells them apart by view id.
		Button ok = (Button) findViewById(R.id.debug_ok);
		if (ok != null) {
			ok.setOnClickListener(this);
		}
		
		Button cancel = (Button) findViewById(R.id.debug_cancel);
		if (cancel != null) {
			cancel.setOnClickListener(this);
		}
		
		TabHost tabPanel = (TabHost) findViewById(R.id.debug_tabhost);
		// A TabHost found through findViewById must have setup() called before any addTab, or
		// adding a tab throws.
		tabPanel.setup();
		// Each tab's tag (first string) can differ from its visible label, as with "Map" shown as
		// "Pasture"; the tag is what identifies the tab, the label is only display text.
		tabPanel.addTab(tabPanel.newTabSpec("Device").setIndicator("Device").setContent(R.id.debug_tab_device));
		tabPanel.addTab(tabPanel.newTabSpec("Map").setIndicator("Pasture").setContent(R.id.debug_tab_world));
		tabPanel.addTab(tabPanel.newTabSpec("Sheep").setIndicator("Sheep").setContent(R.id.debug_tab_sheep));
		tabPanel.addTab(tabPanel.newTabSpec("Optics").setIndicator("Optics").setContent(R.id.debug_tab_animations));
		tabPanel.addTab(tabPanel.newTabSpec("Controls").setIndicator("Controls").setContent(R.id.debug_tab_controls));
		tabPanel.addTab(tabPanel.newTabSpec("Sound").setIndicator("Sound").setContent(R.id.debug_tab_sound));
		
		// Fills the sound-group spinner with the group names and selects the first. The listener
		// is attached afterwards, and onItemSelected turns the selected index into a group of
		// sound ids.
		populateSpinner(R.id.debug_sound_group_spinner, SoundManager.soundNames, 0);
		Spinner spinner = (Spinner) this.findViewById(R.id.debug_sound_group_spinner);
		spinner.setOnItemSelectedListener(this);
		
	}
	
	/**
	 * Returns the parsed float, or defaultValue when the text is not a number. Callers pass the
	 * field's current value as the default, so empty or bad input leaves that setting unchanged
	 * instead of zeroing it.
	 */
	private float parseFloatOrDefault(String text, float defaultValue) {
		try {
			// Trims whitespace and turns a comma into a dot, so a decimal comma is accepted: " 1,5
			// " becomes "1.5" and parses to 1.5f. Float.parseFloat also accepts forms such as
			// "NaN", "Infinity" and "2f".
			float f = Float.parseFloat(text.trim().replace(",", "."));
			return f;
		} catch (NumberFormatException e) {
			Log.e("C&S", "Cannot parse float Value: " + text, e);
			return defaultValue;
		}
	}
	
	/**
	 * Integer counterpart of parseFloatOrDefault, again falling back to the caller's current value
	 * on bad input.
	 */
	private int parseIntOrDefault(String text, int defaultValue) {
		try {
			// There is no comma handling and no rounding: "1.5" and values beyond int range such
			// as "3000000000" both throw NumberFormatException and fall back to defaultValue.
			int i = Integer.parseInt(text.trim());
			return i;
		} catch (NumberFormatException e) {
			Log.e("C&S", "Cannot parse integer Value: " + text, e);
			return defaultValue;
		}
	}

	/**
	 * Sets a checkbox only if the id exists in the layout and logs a warning otherwise, so
	 * showDeviceInfo keeps filling the remaining widgets.
	 */
	private void setCheckBox(int id, boolean value) {
		CheckBox cb = (CheckBox) findViewById(id);
		if (cb != null) {
			cb.setChecked(value);
		} else {
			Log.w("C&S", "Cannot find CheckBox: " + id);
		}
	}
	
	/**
	 * Null-tolerant setter for text fields, used by showDeviceInfo to load values. saveSettings,
	 * by contrast, reads each widget without a null check, so every id it reads must be present in
	 * the layout.
	 */
	private void setEditText(int id, String value) {
		EditText et = (EditText) findViewById(id);
		if (et != null) {
			et.setText(value);
		} else {
			Log.w("C&S", "Cannot find EditText: " + id);
		}
	}
	
	/**
	 * Copies every widget back into the GameConfig singleton, pairing each id with the same field
	 * showDeviceInfo loaded from it. Adding a setting means adding a matching line in both
	 * methods, or the field will show one value and save another.
	 */
	private void saveSettings() {
		// The config is a process-wide singleton, so these writes change the live game settings
		// directly, not a copy.
		GameConfig config = GameConfig.getInstance();
		
		// basic settings
		config.scale = parseFloatOrDefault(((EditText)findViewById(R.id.debug_pasture_width)).getText().toString(), config.scale);
		config.lives = parseIntOrDefault(((EditText)findViewById(R.id.debug_pasture_sheep_count)).getText().toString(), config.lives);
		config.maxItems = parseIntOrDefault(((EditText)findViewById(R.id.debug_pasture_cloud_count)).getText().toString(), config.maxItems);
		
		// prop settings
		config.startItems = parseIntOrDefault(((EditText)findViewById(R.id.debug_pasture_prop_count)).getText().toString(), config.startItems);
		config.gravity = parseFloatOrDefault(((EditText)findViewById(R.id.debug_pasture_prop_odds_per_screen)).getText().toString(), config.gravity);
		
		// wind and spawn settings
		config.spawnInterval = parseFloatOrDefault(((EditText)findViewById(R.id.debug_pasture_wind_speed)).getText().toString(), config.spawnInterval);
		config.minX = parseFloatOrDefault(((EditText)findViewById(R.id.debug_pasture_spawn_chance_small_sat)).getText().toString(), config.minX);
		config.minY = parseFloatOrDefault(((EditText)findViewById(R.id.debug_pasture_spawn_chance_big_sat)).getText().toString(), config.minY);
		config.maxX = parseFloatOrDefault(((EditText)findViewById(R.id.debug_pasture_spawn_chance_shadow)).getText().toString(), config.maxX);
		config.maxY = parseFloatOrDefault(((EditText)findViewById(R.id.debug_pasture_spawn_chance_rain)).getText().toString(), config.maxY);
		config.friction = parseFloatOrDefault(((EditText)findViewById(R.id.debug_pasture_spawn_chance_thunder)).getText().toString(), config.friction);
		// Checkbox states are taken as-is, with no parsing or fallback.
		config.vibrationEnabled = ((CheckBox)findViewById(R.id.debug_cloud_has_windloop)).isChecked();
		config.soundEnabled = ((CheckBox)findViewById(R.id.debug_pasture_prop_spawn_trees)).isChecked();
		
		// animation settings
		config.paused = ((CheckBox)findViewById(R.id.debug_animation_pause_controls)).isChecked();
		config.alpha = parseFloatOrDefault(((EditText)findViewById(R.id.debug_frame_factor)).getText().toString(), config.alpha);
		
		// display options
		config.hidden = ((CheckBox)findViewById(R.id.debug_sheep_names_visible)).isChecked();
		config.locked = ((CheckBox)findViewById(R.id.debug_display_fps)).isChecked();
		config.finished = ((CheckBox)findViewById(R.id.debug_achievements_always)).isChecked();
		config.tutorialShown = ((CheckBox)findViewById(R.id.debug_pathfinding)).isChecked();
		
		// controls
		config.cameraOffset = parseFloatOrDefault(((EditText)findViewById(R.id.debug_controls_accel_factor)).getText().toString(), config.cameraOffset);
		config.cameraZoom = parseFloatOrDefault(((EditText)findViewById(R.id.debug_controls_accel_scale)).getText().toString(), config.cameraZoom);
		config.bottomMargin = parseFloatOrDefault(((EditText)findViewById(R.id.debug_controls_lift_finger_distance)).getText().toString(), config.bottomMargin);
		config.leftMargin = parseFloatOrDefault(((EditText)findViewById(R.id.debug_controls_lift_ground_factor)).getText().toString(), config.leftMargin);
		config.topMargin = parseFloatOrDefault(((EditText)findViewById(R.id.debug_controls_lift_speed_limit)).getText().toString(), config.topMargin);
		
		// sheep roll settings
		config.hudScale = parseFloatOrDefault(((EditText)findViewById(R.id.debug_sheep_roll_friction)).getText().toString(), config.hudScale);
		config.hudX = parseFloatOrDefault(((EditText)findViewById(R.id.debug_sheep_roll_speed_min)).getText().toString(), config.hudX);
		config.hudY = parseFloatOrDefault(((EditText)findViewById(R.id.debug_sheep_roll_speed_start_factor)).getText().toString(), config.hudY);
		config.hudWidth = parseFloatOrDefault(((EditText)findViewById(R.id.debug_sheep_roll_speed_start_constant)).getText().toString(), config.hudWidth);
		
		// lightning settings
		config.buttonScale = parseFloatOrDefault(((EditText)findViewById(R.id.debug_sheep_flash_time)).getText().toString(), config.buttonScale);
		config.buttonX = parseFloatOrDefault(((EditText)findViewById(R.id.debug_sheep_time_lightning_pass_factor)).getText().toString(), config.buttonX);
		config.buttonY = parseFloatOrDefault(((EditText)findViewById(R.id.debug_sheep_lightning_radius)).getText().toString(), config.buttonY);
		config.level = parseIntOrDefault(((EditText)findViewById(R.id.debug_sheep_max_lightning_charges)).getText().toString(), config.level);
		
		// cloud settings
		config.bonusScale = parseFloatOrDefault(((EditText)findViewById(R.id.debug_cloud_air_friction)).getText().toString(), config.bonusScale);
		config.speedLimit = parseFloatOrDefault(((EditText)findViewById(R.id.debug_cloud_speed_limit)).getText().toString(), config.speedLimit);
		config.jumpHeight = parseFloatOrDefault(((EditText)findViewById(R.id.debug_cloud_merge_min_time_to_exist)).getText().toString(), config.jumpHeight);
		config.maxClouds = parseIntOrDefault(((EditText)findViewById(R.id.debug_cloud_split_clouds_max)).getText().toString(), config.maxClouds);
		config.splitCloudsMin = parseIntOrDefault(((EditText)findViewById(R.id.debug_cloud_split_clouds_min)).getText().toString(), config.splitCloudsMin);
		config.maxEnemies = parseIntOrDefault(((EditText)findViewById(R.id.debug_cloud_split_dir_changes)).getText().toString(), config.maxEnemies);
		config.fallSpeed = parseFloatOrDefault(((EditText)findViewById(R.id.debug_cloud_split_last_move)).getText().toString(), config.fallSpeed);
		config.cloudSpeed = parseFloatOrDefault(((EditText)findViewById(R.id.debug_cloud_split_reset)).getText().toString(), config.cloudSpeed);
		config.sheepSpeed = parseFloatOrDefault(((EditText)findViewById(R.id.debug_cloud_split_reset_counter)).getText().toString(), config.sheepSpeed);
		config.dogSpeed = parseFloatOrDefault(((EditText)findViewById(R.id.debug_cloud_split_time_max)).getText().toString(), config.dogSpeed);
		config.wolfSpeed = parseFloatOrDefault(((EditText)findViewById(R.id.debug_cloud_split_time_min)).getText().toString(), config.wolfSpeed);
		
		// Audio settings
		config.musicEnabled = ((CheckBox)findViewById(R.id.debug_sound_reverse_stereo)).isChecked();
		config.debugMode = ((CheckBox)findViewById(R.id.debug_sound_shocked_sounds_only_on_release)).isChecked();
		
		// Sheep needs settings
		config.rainRate = parseFloatOrDefault(((EditText)findViewById(R.id.debug_sheep_hunger_loss)).getText().toString(), config.rainRate);
		config.windStrength = parseFloatOrDefault(((EditText)findViewById(R.id.debug_sheep_social_loss)).getText().toString(), config.windStrength);
		config.windDirection = parseFloatOrDefault(((EditText)findViewById(R.id.debug_sheep_energy_loss)).getText().toString(), config.windDirection);
		config.thunderDelay = parseFloatOrDefault(((EditText)findViewById(R.id.debug_sheep_heat_gain)).getText().toString(), config.thunderDelay);
		
		// Listeners are notified once, after all fields are written, so they never see a
		// half-updated config.
		config.notifyListeners();
	}
	
	/**
	 * Pauses the game and refreshes every widget from the current config. Each call pauses the
	 * director, and the matching resume happens only in onDismiss, so the game stays paused until
	 * this dialog is dismissed.
	 */
	public void showDeviceInfo(Context context) {
		CCDirector.sharedDirector().pause();
		
		/*
		 * Device Info
		 */
		String device = "Device Info: \n";
		// Static build properties are concatenated into one multi-line string, each indented by a
		// tab.
		device += "\t MANUFACTURER: " + android.os.Build.MANUFACTURER + "\n";
		device += "\t MODEL: " + android.os.Build.MODEL + "\n";
		device += "\t PRODUCT: " + android.os.Build.PRODUCT + "\n";
		device += "\t DEVICE: " + android.os.Build.DEVICE + "\n";
		device += "\t Board: " + android.os.Build.BOARD + "\n";
		device += "\t Brand: " + android.os.Build.BRAND + "\n";
		device += "\t CPU_ABI: " + android.os.Build.CPU_ABI + "\n";
		device += "\t Display: " + android.os.Build.DISPLAY + "\n";
		device += "\t Fingerprint: " + android.os.Build.FINGERPRINT + "\n";
		device += "\t Version: " + android.os.Build.VERSION.CODENAME + " "
				+ android.os.Build.VERSION.RELEASE + "\n";
		device += "\t API-Level: "	+ android.os.Build.VERSION.SDK_INT + "\n";
		
		/*
		 * Memory Info
		 */
		device += "\n";
		device += "Memory Info: \n";
		// Byte counts are converted to kilobytes by integer division, dropping any remainder:
		// 268435456 bytes shows as 262144kB, and 1500 bytes as 1kB.
		device += "\t Max VM Memory: " + Runtime.getRuntime().maxMemory() / 1024
				+ "kB \n";
		device += "\t Total Memory: "
				+ Runtime.getRuntime().totalMemory() / 1024 + "kB\n";
		device += "\t Free Memory: "
				+ Runtime.getRuntime().freeMemory() / 1024 + "kB\n";
		
		// Native heap figures come from android.os.Debug and cover native allocations, separately
		// from the VM heap figures above.
		device += "\t Native Heap Size: " + Debug.getNativeHeapSize()/1024 + "kB\n";
		device += "\t Native Heap Allocated: " + Debug.getNativeHeapAllocatedSize()/1024 + "kB\n";
		device += "\t Native Heap Free: " + Debug.getNativeHeapFreeSize()/1024 + "kB\n";

		// The device text view is optional; without it only the settings widgets are filled.
		TextView t = (TextView) findViewById(R.id.debug_device);
		if (t != null) {
			t.setText(device);
		}
		
		// Values are written as text by string concatenation; a float goes through Float.toString,
		// such as 0.5 becoming "0.5" or 1.0E7, forms that parseFloatOrDefault reads back
		// unchanged.
		GameConfig config = GameConfig.getInstance();

		// basic settings
		setEditText(R.id.debug_pasture_width, "" + config.scale);
		// Integer fields are shown as plain decimal text, which parseIntOrDefault turns back into
		// the same value.
		setEditText(R.id.debug_pasture_sheep_count, "" + config.lives);
		setEditText(R.id.debug_pasture_cloud_count, "" + config.maxItems);
		
		// prop settings
		setEditText(R.id.debug_pasture_prop_count, "" + config.startItems);
		setEditText(R.id.debug_pasture_prop_odds_per_screen, "" + config.gravity);
		
		// wind and spawn settings
		setEditText(R.id.debug_pasture_wind_speed, "" + config.spawnInterval);
		setEditText(R.id.debug_pasture_spawn_chance_small_sat, "" + config.minX);
		setEditText(R.id.debug_pasture_spawn_chance_big_sat, "" + config.minY);
		setEditText(R.id.debug_pasture_spawn_chance_shadow, "" + config.maxX);
		setEditText(R.id.debug_pasture_spawn_chance_rain, "" + config.maxY);
		setEditText(R.id.debug_pasture_spawn_chance_thunder, "" + config.friction);
		// Boolean fields appear as checkbox states rather than text.
		setCheckBox(R.id.debug_cloud_has_windloop, config.vibrationEnabled);
		setCheckBox(R.id.debug_pasture_prop_spawn_trees, config.soundEnabled);
		
		// animation settings
		setCheckBox(R.id.debug_animation_pause_controls, config.paused);
		setEditText(R.id.debug_frame_factor, "" + config.alpha);
		
		// display options
		setCheckBox(R.id.debug_sheep_names_visible, config.hidden);
		setCheckBox(R.id.debug_display_fps, config.locked);
		setCheckBox(R.id.debug_achievements_always, config.finished);
		setCheckBox(R.id.debug_pathfinding, config.tutorialShown);
		
		// controls
		setEditText(R.id.debug_controls_accel_factor, "" + config.cameraOffset);
		setEditText(R.id.debug_controls_accel_scale, "" + config.cameraZoom);
		setEditText(R.id.debug_controls_lift_finger_distance, "" + config.bottomMargin);
		setEditText(R.id.debug_controls_lift_ground_factor, "" + config.leftMargin);
		setEditText(R.id.debug_controls_lift_speed_limit, "" + config.topMargin);
		
		// sheep roll settings
		setEditText(R.id.debug_sheep_roll_friction, "" + config.hudScale);
		setEditText(R.id.debug_sheep_roll_speed_min, "" + config.hudX);
		setEditText(R.id.debug_sheep_roll_speed_start_factor, "" + config.hudY);
		setEditText(R.id.debug_sheep_roll_speed_start_constant, "" + config.hudWidth);
		
		// lightning settings
		setEditText(R.id.debug_sheep_flash_time, "" + config.buttonScale);
		setEditText(R.id.debug_sheep_time_lightning_pass_factor, "" + config.buttonX);
		setEditText(R.id.debug_sheep_lightning_radius, "" + config.buttonY);
		setEditText(R.id.debug_sheep_max_lightning_charges, "" + config.level);
		
		// cloud settings
		setEditText(R.id.debug_cloud_air_friction, "" + config.bonusScale);
		setEditText(R.id.debug_cloud_speed_limit, "" + config.speedLimit);
		setEditText(R.id.debug_cloud_merge_min_time_to_exist, "" + config.jumpHeight);
		setEditText(R.id.debug_cloud_split_clouds_max, "" + config.maxClouds);
		setEditText(R.id.debug_cloud_split_clouds_min, "" + config.splitCloudsMin);
		setEditText(R.id.debug_cloud_split_dir_changes, "" + config.maxEnemies);
		setEditText(R.id.debug_cloud_split_last_move, "" + config.fallSpeed);
		setEditText(R.id.debug_cloud_split_reset, "" + config.cloudSpeed);
		setEditText(R.id.debug_cloud_split_reset_counter, "" + config.sheepSpeed);
		setEditText(R.id.debug_cloud_split_time_max, "" + config.dogSpeed);
		setEditText(R.id.debug_cloud_split_time_min, "" + config.wolfSpeed);
		
		// Audio settings
		setCheckBox(R.id.debug_sound_reverse_stereo, config.musicEnabled);
		setCheckBox(R.id.debug_sound_shocked_sounds_only_on_release, config.debugMode);
		
		// Sheep needs settings
		setEditText(R.id.debug_sheep_hunger_loss, "" + config.rainRate);
		setEditText(R.id.debug_sheep_social_loss, "" + config.windStrength);
		setEditText(R.id.debug_sheep_energy_loss, "" + config.windDirection);
		setEditText(R.id.debug_sheep_heat_gain, "" + config.thunderDelay);
	}
	
	/**
	 * Backs the spinner with an ArrayAdapter over the given entries, using the platform's stock
	 * item and dropdown layouts. A missing spinner id is logged and ignored.
	 */
	public void populateSpinner(int spinnerId, String[] entries, int defaultSelection) {
		Spinner spinner = (Spinner) findViewById(spinnerId);
		if (spinner != null) {
			// Create an ArrayAdapter using the string array and default spinner layout
			ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(ResHandler.getContext(),
			        android.R.layout.simple_spinner_item, entries);
			// Specify the layout to use when the list of choices appears
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// Apply the adapter to the spinner
			spinner.setAdapter(adapter);
			// defaultSelection is an index into entries and must lie within its range.
			spinner.setSelection(defaultSelection);
		} else {
			Log.w("C&S", "Cannot find Spinner: " + spinnerId);
		}
	}

	/**
	 * Routes both dialog buttons by view id; clicks from any other view fall through and do
	 * nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.debug_ok:
				// Apply the values from the input fields
				saveSettings();
				// OK saves before dismissing, so by the time onDismiss resumes the game the new
				// values are already in the config and its listeners have been notified.
				this.dismiss();
				break;
			case R.id.debug_cancel:
				// Cancel discards edits without touching the config. The next showDeviceInfo
				// reloads the widgets, so leftover text from a cancelled session is overwritten.
				this.dismiss();
				break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Resumes sound and the game director that showDeviceInfo paused. This runs for OK, Cancel,
		// a back press and the activity's end alike; at the end MainGroup has released the sound.
		if (SoundManager.getInstance() != null) SoundManager.getInstance().resumeAll();
		CCDirector.sharedDirector().resume();
	}

	/**
	 * Rebuilds the sound test row for the selected group: the position is passed to the sound
	 * manager as a group index, and each returned id gets a button.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (parent.getId() == R.id.debug_sound_group_spinner) {
			// Clears buttons left from the previously selected group, so the row only ever holds
			// the current group.
			ViewGroup soundTable = (ViewGroup) findViewById(R.id.debug_sound_group_placeholder);
			soundTable.removeAllViews();
			// Sound lookup happens on each selection, so the current sound manager instance is
			// used each time.
			int[] soundIds = SoundManager.getInstance().getSoundIds(position);
			// A null array leaves the row empty, with no buttons.
			if (soundIds != null) {
				// A single listener is shared by every button; each button carries its sound id in
				// its tag, so one handler can play any of them.
				View.OnClickListener playSound = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The instanceof check skips views whose tag is not an Integer, since the
						// unboxing cast below would fail on them.
						if (v.getTag() instanceof Integer) {
							int id = (Integer) v.getTag();
							SoundManager.getInstance().playOneShot(id);
						}
					}
					
				};
				// Buttons are labelled by index rather than by sound id: ids {12, 40} give buttons
				// "0" and "1", which play sounds 12 and 40.
				for (int j = 0; j < soundIds.length; j++) {
					Button cell = new Button(getContext());
					// The tag holds the real sound id that the shared listener reads back when the
					// button is pressed.
					cell.setTag(new Integer(soundIds[j]));
					cell.setText("" + j);
					cell.setOnClickListener(playSound);
					soundTable.addView(cell);
				}
			}
		}				
	}

	/**
	 * Called when the spinner loses its selection, for example when its adapter becomes empty.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		if (parent.getId() == R.id.debug_sound_group_spinner) {
			// Clears the TableRow that is the placeholder's parent, not the placeholder itself, so
			// the placeholder's parent must be a TableRow for this cast to succeed.
			TableRow soundTable = (TableRow) findViewById(R.id.debug_sound_group_placeholder).getParent();
			soundTable.removeAllViews();
		}	
	}
	
}
