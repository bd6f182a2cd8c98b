/*
 * Plays game sound effects, ambience loops and one-shot clips through two back-ends: three
 * SoundPools filled at construction with the clips in the pool arrays, and MediaPlayer-backed
 * MediaSound objects for everything else. init creates the single instance and getInstance returns
 * it. playSound admits or rejects each request against the active count and priority, picks the
 * back-end, and derives the left and right volumes from a distance value. Completion listeners
 * queue finished MediaSounds on finishedSounds, and drainFinishedSounds later removes them from
 * activeSounds and releases them. setSoundEnabled turns the volume level into a gain and pauses or
 * resumes everything; saveState and restoreState snapshot and reapply those settings.
 */
package app.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;

import com.hg.cloudsandsheep.MainGroup;
import com.hg.cloudsandsheep.offline.pid.R;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SoundManager {

	/**
	 * Each category array lists raw resource ids; playRandomSound picks one entry uniformly, so a
	 * category with a single entry always plays the same clip.
	 */
	public static final int[] angrySoundIds = new int[] { R.raw.angry_1_01,
			R.raw.angry_1_02, R.raw.angry_1_03, R.raw.angry_1_04,
			R.raw.angry_1_05, R.raw.angry_1_06, R.raw.angry_1_07,
			R.raw.angry_1_08, R.raw.angry_1_09, R.raw.angry_1_10 };
	public static final int[] happySoundIds = new int[] { R.raw.happy_1_01,
			R.raw.happy_1_02, R.raw.happy_1_03, R.raw.happy_1_04,
			R.raw.happy_1_05, R.raw.happy_1_06, R.raw.happy_1_07,
			R.raw.happy_1_08, R.raw.happy_1_09, R.raw.happy_1_10,
			R.raw.happy_1_11, R.raw.happy_1_12, R.raw.happy_1_13,
			R.raw.happy_1_14 };
	public static final int[] shockedSoundIds = new int[] { R.raw.shocked_1_01,
			R.raw.shocked_1_02, R.raw.shocked_1_03, R.raw.shocked_1_04,
			R.raw.shocked_1_05, R.raw.shocked_1_06, R.raw.shocked_1_07,
			R.raw.shocked_1_08, R.raw.shocked_1_09, R.raw.shocked_1_10,
			R.raw.shocked_1_11, R.raw.shocked_1_12, R.raw.shocked_1_13,
			R.raw.shocked_1_14, R.raw.shocked_1_15 };
	public static final int[] unhappySoundIds = new int[] {
			R.raw.unhappy_1_01, R.raw.unhappy_1_02, R.raw.unhappy_1_03,
			R.raw.unhappy_1_04, R.raw.unhappy_1_05, R.raw.unhappy_1_06,
			R.raw.unhappy_1_07, R.raw.unhappy_1_08, R.raw.unhappy_1_09,
			R.raw.unhappy_1_10, R.raw.unhappy_1_11 };
	public static final int[] flyingSoundIds = new int[] { R.raw.flying_1,
			R.raw.flying_2, R.raw.flying_3, R.raw.flying_5, R.raw.flying_8 };
	public static final int[] flyingFallSoundIds = new int[] { R.raw.flying_4,
			R.raw.flying_6, R.raw.flying_7, R.raw.flying_9 };
	public static final int[] blinkSoundIds = new int[] { R.raw.eyeblink };
	public static final int[] chargeCloudsSoundIds = new int[] {
			R.raw.charge_cloud_1, R.raw.charge_cloud_2 };
	public static final int[] lightningSoundIds = new int[] { R.raw.lightning_1,
			R.raw.lightning_2, R.raw.lightning_3 };
	public static final int[] rainSoundIds = new int[] { R.raw.rain_loop };
	public static final int[] sheepHitSoundIds = new int[] {
			R.raw.sheep_hit_by_lightning_1, R.raw.sheep_hit_by_lightning_2,
			R.raw.sheep_hit_by_lightning_3, R.raw.sheep_hit_by_lightning_4 };
	public static final int[] tailshotChargeSoundIds = new int[] {
			R.raw.tailshot_charge_1, R.raw.tailshot_charge_2 };
	public static final int[] tailshotShootSoundIds = new int[] { R.raw.tailshot_shoot };
	public static final int[] tailshotSnapbackSoundIds = new int[] { R.raw.tailshot_snapback };
	public static final int[] tailshotLandSoundIds = new int[] { R.raw.tailshot_sheep_land };
	public static final int[] thunderSoundIds = new int[] { R.raw.thunder1,
			R.raw.thunder2 };
	public static final int[] mergeCloudsSoundIds = new int[] { R.raw.merge_clouds };
	public static final int[] smallMergeSoundIds = new int[] { R.raw.small_merge };
	public static final int[] splitCloudsSoundIds = new int[] { R.raw.split_clouds };
	public static final int[] touchTreeSoundIds = new int[] { R.raw.touch_tree };
	public static final int[] kissSoundIds = new int[] { R.raw.lovemaking };
	public static final int[] eatingSoundIds = new int[] { R.raw.chewing1,
			R.raw.chewing2, R.raw.chewing3, R.raw.chewing4, R.raw.chewing5,
			R.raw.swallow1, R.raw.swallow2, R.raw.swallow3, R.raw.swallow4};
	public static final int[] snortSoundIds = new int[] { R.raw.sheep_snort };
	public static final int[] hungrySoundIds = new int[] { R.raw.hungry };
	public static final int[] popPlantsSoundIds = new int[] { R.raw.pop_plants };
	public static final int[] breedingSoundIds = new int[] { R.raw.breeding };
	public static final int[] dyingSoundIds = new int[] { R.raw.dying };
	public static final int[] sleepingSoundIds = new int[] { R.raw.sleeping_1,
			R.raw.sleeping_2, R.raw.sleeping_3 };
	public static final int[] coinSoundIds = new int[] { R.raw.coin };
	public static final int[] zalvoBexSoundIds = new int[] { R.raw.happy_point_jump };
	public static final int[] babyBaaShortSoundIds = new int[] {
			R.raw.baby_baa_1, R.raw.baby_baa_2 };
	public static final int[] babyBaaSoundIds = new int[] { R.raw.baby_baa_3,
			R.raw.baby_baa_4, R.raw.baby_baa_5 };
	public static final int[] drinkingSoundIds = new int[] { R.raw.drinking };
	public static final int[] overheatedSoundIds = new int[] { R.raw.overheated };
	public static final int[] poisonedSoundIds = new int[] { R.raw.poisoned };
	public static final int[] shiveringSoundIds = new int[] { R.raw.shivering };
	public static final int[] sneezeSoundIds = new int[] { R.raw.sneeze };
	public static final int[] windSoundIds = new int[] { R.raw.wind_loop };
	public static final int[] achievementSoundIds = new int[] { R.raw.achievement_popup };
	public static final int[] panickingSoundIds = new int[] {
			R.raw.panicking_sheep1, R.raw.panicking_sheep2,
			R.raw.panicking_sheep3, R.raw.panicking_sheep4 };
	public static final int[] placeItemSoundIds = new int[] { R.raw.place_item_on_ground };
	public static final int[] shopBuySoundIds = new int[] { R.raw.shop_item_buy };
	public static final int[] shopCantBuySoundIds = new int[] { R.raw.shop_item_cant_buy };
	public static final int[] shopSelectSoundIds = new int[] { R.raw.shop_item_select };
	public static final int[] coffeeSoundIds = new int[] { R.raw.coffee };
	public static final int[] coolDrinkSoundIds = new int[] { R.raw.cool_drink };
	public static final int[] injectionSoundIds = new int[] { R.raw.injection };
	public static final int[] lovePerfumeSoundIds = new int[] { R.raw.love_perfume };
	public static final int[] signAppearSoundIds = new int[] { R.raw.sign_appear };
	public static final int[] signDisappearSoundIds = new int[] { R.raw.sign_disappear };
	public static final int[] fungicideSoundIds = new int[] { R.raw.fungicide };
	public static final int[] tradeSheepSoundIds = new int[] { R.raw.trade_sheep };
	public static final int[] wateringCanSoundIds = new int[] { R.raw.watering_can };
	public static final int[] wateringPumpSoundIds = new int[] { R.raw.watering_pump };
	public static final int[] wateringPumpEmptySoundIds = new int[] { R.raw.watering_pump_empty };
	public static final int[] paddlingPoolSoundIds = new int[] { R.raw.paddling_pool_enter };
	public static final int[] balloonPopSoundIds = new int[] { R.raw.balloon_pop };
	public static final int[] campfireLoopSoundIds = new int[] { R.raw.campfire_loop };
	public static final int[] campfirePutOutSoundIds = new int[] { R.raw.campfire_put_out };
	public static final int[] brandingIronSoundIds = new int[] { R.raw.branding_iron };
	public static final int[] sunshadeCloseSoundIds = new int[] { R.raw.sunshade_close };
	public static final int[] sunshadeOpenSoundIds = new int[] { R.raw.sunshade_open };
	public static final int[] trampolineSoundIds = new int[] { R.raw.trampoline_jump };
	public static final int[] cameraClickSoundIds = new int[] { R.raw.camera_click };
	public static final int[] unwrapGiftSoundIds = new int[] { R.raw.unwrap_gift };
	public static final int[] scissorsSoundIds = new int[] { R.raw.scissors_1,
			R.raw.scissors_2 };
	public static final int[] gobletSoundIds = new int[] { R.raw.sfx_goblet_of_health };
	public static final int[] resurrectSoundIds = new int[] { R.raw.sfx_resurrect };
	public static final int[] batSoundIds = new int[] { R.raw.bat };
	public static final int[] witchSoundIds = new int[] { R.raw.witch };
	public static final int[] iceCubesSoundIds = new int[] { R.raw.item_icecubes };
	public static final int[] hotWaterBottleSoundIds = new int[] { R.raw.item_hot_water_bottle };
	public static final int[] hypnosisSoundIds = new int[] { R.raw.item_hypnosis };
	public static final int[] sledgeDriveSoundIds = new int[] { R.raw.item_sledge_driveoff };
	public static final int[] sledgeJumpSoundIds = new int[] { R.raw.item_sledge_jump };
	public static final int[] tornadoSoundIds = new int[] { R.raw.item_tornado };
	public static final int[] partyHornSoundIds = new int[] { R.raw.sfx_party_horn };
	public static final int[] beeSwarmSoundIds = new int[] { R.raw.sfx_bee_swarm };
	public static final int[] fireworksExplodeSoundIds = new int[] {
			R.raw.sfx_fireworks_rocket_explosion_1,
			R.raw.sfx_fireworks_rocket_explosion_2,
			R.raw.sfx_fireworks_rocket_explosion_3 };
	public static final int[] fireworksStartSoundIds = new int[] { R.raw.sfx_fireworks_start };
	public static final int[] slotFeedSoundIds = new int[] { R.raw.sfx_slotmachine_feed };
	public static final int[] slotPlaySoundIds = new int[] { R.raw.sfx_slotmachine_play };
	public static final int[] slotWinSoundIds = new int[] { R.raw.sfx_slotmachine_win };
	public static final int[] cakeExplodeSoundIds = new int[] { R.raw.sfx_surprise_cake_explode };
	public static final int[] cakeJumpSoundIds = new int[] { R.raw.sfx_surprise_cake_jump_out };
	public static final int[] trainLoopSoundIds = new int[] { R.raw.ambience_train_loop };
	public static final int[] biplaneLoopSoundIds = new int[] { R.raw.ambience_biplane_loop };
	public static final int[] gramophoneStartSoundIds = new int[] { R.raw.grammophone_start };
	public static final int[] gramophoneStopSoundIds = new int[] { R.raw.grammophone_stop };
	public static final int[] gramophoneMusicSoundIds = new int[] {
			R.raw.grammophone_country, R.raw.grammophone_funky,
			R.raw.grammophone_waltz };
	public static final int[] menuMusicSoundIds = new int[] { R.raw.menu_loop };
	public static final int[] vuvuzelaSoundIds = new int[] {
			R.raw.ambience_stadium_random_vuvuzela,
			R.raw.ambience_stadium_random_whistlestomp };
	/**
	 * restartAmbience indexes this array with ambienceIndex, so setAmbienceIndex must be given 0
	 * to 7 for its eight entries.
	 */
	public static final int[] ambienceSoundIds = new int[] {
			R.raw.ambience_wiese, R.raw.ambience_mountains,
			R.raw.ambience_prairie, R.raw.ambience_jungle,
			R.raw.ambience_stadium_loop,
			R.raw.atmo_helloween, R.raw.ambience_winter_loop,
			R.raw.ambience_street_loop
	
	};

	/**
	 * Display label for each category, kept at the same index as that category's array in
	 * allSoundIds.
	 */
	public static final String[] soundNames = { "Angry", "Happy", "Shocked",
			"Unhappy", "Flying", "Falling", "Blink", "Charge Clouds",
			"Lightning", "Rain", "Sheep Hit by Lightning", "Tailshot charge",
			"Tailshot shoot", "Tailshot snapback", "Tailshot sheep land",
			"Thunder", "Merge Clouds", "Small Merge", "Split Clouds",
			"Touch tree", "Kisses", "Eating", "Snort", "Hungry",
			"Plants Grow", "Breeding", "Dying", "Sleeping", "Happy Points",
			"Wind loop", "achievement popup", "sheep panic", "place item",
			"item buy", "item cannot buy", "item select", "coffee",
			"cool drink", "injection", "love perfume", "sign appear",
			"sign disappear", "baby sheep falling", "baby sheep",
			"fungicide", "trade sheep", "watering can", "watering pump",
			"watering pump empty", "paddling pool splash", "balloon pop",
			"campfire loop", "campfire put out", "branding iron",
			"sunshade close", "sunshade open", "trampoline jump",
			"camera click", "unwrap gift", "scissors", "goblet of health",
			"resurrect", "bat", "witch", "ice_cubes", "hot_water_bottle",
			"hypno_glasses", "sledge_drive", "sledge_jump", "tornado",
			"party horn", "bee swarm", "fireworks rocket explode",
			"fireworks start", "slot machine feed", "slot machine play",
			"slot machine win", "surprise cake explode", "surprise cake jump",
			"atmo_train_loop", "atmo_biplane_loop", "gramophone start",
			"gramophone stop", "gramophone music", "menu music", "Ambience" };

	/**
	 * Indexed by sound category: getSoundIds(id) returns allSoundIds[id], and soundNames is in the
	 * same order, so both arrays must be edited together.
	 */
	public static final int[][] allSoundIds = new int[][] { angrySoundIds,
			happySoundIds, shockedSoundIds, unhappySoundIds, flyingSoundIds,
			flyingFallSoundIds, blinkSoundIds, chargeCloudsSoundIds,
			lightningSoundIds, rainSoundIds, sheepHitSoundIds,
			tailshotChargeSoundIds, tailshotShootSoundIds,
			tailshotSnapbackSoundIds, tailshotLandSoundIds, thunderSoundIds,
			mergeCloudsSoundIds, smallMergeSoundIds, splitCloudsSoundIds,
			touchTreeSoundIds, kissSoundIds, eatingSoundIds, snortSoundIds,
			hungrySoundIds, popPlantsSoundIds, breedingSoundIds, dyingSoundIds,
			sleepingSoundIds, coinSoundIds, windSoundIds, achievementSoundIds,
			panickingSoundIds, placeItemSoundIds, shopBuySoundIds,
			shopCantBuySoundIds, shopSelectSoundIds, coffeeSoundIds,
			coolDrinkSoundIds, injectionSoundIds, lovePerfumeSoundIds,
			signAppearSoundIds, signDisappearSoundIds, babyBaaShortSoundIds,
			babyBaaSoundIds, fungicideSoundIds, tradeSheepSoundIds,
			wateringCanSoundIds, wateringPumpSoundIds,
			wateringPumpEmptySoundIds, paddlingPoolSoundIds,
			balloonPopSoundIds, campfireLoopSoundIds,
			campfirePutOutSoundIds, brandingIronSoundIds,
			sunshadeCloseSoundIds, sunshadeOpenSoundIds,
			trampolineSoundIds, cameraClickSoundIds, unwrapGiftSoundIds,
			scissorsSoundIds, gobletSoundIds, resurrectSoundIds, batSoundIds,
			witchSoundIds, iceCubesSoundIds, hotWaterBottleSoundIds,
			hypnosisSoundIds, sledgeDriveSoundIds, sledgeJumpSoundIds,
			tornadoSoundIds, partyHornSoundIds, beeSwarmSoundIds, 
			fireworksExplodeSoundIds, fireworksStartSoundIds,
			slotFeedSoundIds, slotPlaySoundIds, slotWinSoundIds,
			cakeExplodeSoundIds, cakeJumpSoundIds, trainLoopSoundIds,
			biplaneLoopSoundIds, gramophoneStartSoundIds, gramophoneStopSoundIds,
			gramophoneMusicSoundIds, menuMusicSoundIds,
			ambienceSoundIds };

	/**
	 * initPools preloads these clips into SoundPool group 0, which allows 4 simultaneous streams;
	 * loadedSlots then maps each clip to group 0, so playRandomSound routes it there instead of to
	 * a MediaPlayer.
	 */
	public static final int[][] poolZeroSoundIds = new int[][] {
			tailshotChargeSoundIds, tailshotShootSoundIds,
			tailshotSnapbackSoundIds, touchTreeSoundIds };

	/**
	 * Preloaded into SoundPool group 2, with 5 streams.
	 */
	public static final int[][] poolTwoSoundIds = new int[][] {
			lightningSoundIds, mergeCloudsSoundIds, smallMergeSoundIds,
			splitCloudsSoundIds };

	/**
	 * Preloaded into SoundPool group 1, with 5 streams.
	 */
	public static final int[][] poolOneSoundIds = new int[][] { shockedSoundIds,
		tailshotLandSoundIds, coinSoundIds
		};

	/**
	 * Where a resource was loaded: groupId is the soundPools key, soundId is the raw resource id
	 * and also the loadedSlots key, and bufferId is the id that SoundPool.load returned.
	 */
	public static class SoundSlot {
		public int groupId;
		public int soundId;
		public int bufferId;
	}

	/**
	 * Admission ceiling for activeSounds. It starts at 30; capMaxSounds can lower it to no less
	 * than 16, and a failed MediaPlayer.create on older SDKs drops it to the current active count.
	 * No method in this class raises it again.
	 */
	private int maxSounds;
	/**
	 * Concurrent queue because completion listeners and UI-thread runnables add to it from their
	 * own threads while drainFinishedSounds polls it.
	 */
	ConcurrentLinkedQueue<MediaSound> finishedSounds;

	/**
	 * Keyed by group id 0, 1 or 2; a missing key sends playSound down the MediaPlayer path.
	 */
	private SparseArray<SoundPool> soundPools;
	/**
	 * Keyed by raw resource id, so each resource is recorded in at most one group.
	 */
	private SparseArray<SoundSlot> loadedSlots;

	private boolean ambienceEnabled = true;
	private boolean soundEnabled = true;
	/**
	 * Whether the device music stream volume was above zero when refreshAudible last ran; together
	 * with soundEnabled it gates non-looping playback.
	 */
	private boolean audible = true;

	/**
	 * Global gain from 0 to 1, derived from volumeLevel in setSoundEnabled and multiplied into
	 * every new sound's volume.
	 */
	private float volume = 1f;
	private int volumeLevel = 100;

	/**
	 * Snapshot written by saveState and reapplied by restoreState.
	 */
	private boolean savedSoundEnabled = true;
	private int savedVolumeLevel = 100;

	/**
	 * getDistanceLimit treats an owner whose x lies outside 0..maxDistance as distant.
	 */
	private float maxDistance = 480;

	private static SoundManager instance = null;

	/**
	 * Context for MediaPlayer.create and the thread that runOnUiThread posts to; init replaces it
	 * on an existing instance.
	 */
	MainGroup activity;

	/**
	 * Reached only through init. The collections are set up before initPools because the pools are
	 * loaded synchronously inside this constructor.
	 */
	private SoundManager(MainGroup activity) {
		this.activity = activity;
		maxSounds = 30;
		activeSounds = new ArrayList<MediaSound>();
		pausedSounds = null;
		finishedSounds = new ConcurrentLinkedQueue<MediaSound>();
		ambienceIndex = 0;
		ambienceSound = null;
		ambienceOverlay = null;
		initPools(activity);
	}

	/**
	 * Returns null before the first init and after release.
	 */
	public static SoundManager getInstance() {
		return instance;
	}

	/**
	 * On SDK 19 and later, MediaPlayer creation and ambience start and stop are posted to the UI
	 * thread; older SDKs do them on the calling thread.
	 */
	public static final boolean isModernSdk() {
		return Build.VERSION.SDK_INT >= 19;
	}

	/**
	 * With no activity the action runs inline on the calling thread.
	 */
	public void runOnUiThread(Runnable action) {
		if (activity != null)
			activity.runOnUiThread(action);
		else
			action.run();
	}

	/**
	 * Only the first call builds the manager and loads its pools; later calls swap the activity
	 * and keep the existing pools, sounds and settings.
	 */
	public static void init(MainGroup activity) {
		if (instance == null)
			instance = new SoundManager(activity);
		else
			instance.activity = activity;
	}

	/**
	 * Drops the static reference only; this method stops and frees nothing itself, so a later init
	 * builds a fresh manager and reloads the pools.
	 */
	public static void release() {
		if (instance != null)
			instance = null;
	}

	/**
	 * Every MediaSound started by playSound stays here until drainFinishedSounds removes it; the
	 * list's size drives admission in playSound.
	 */
	private ArrayList<MediaSound> activeSounds;
	/**
	 * Created lazily by pauseAll, so it stays null until the first pause.
	 */
	private ArrayList<MediaSound> pausedSounds;

	/**
	 * Index into ambienceSoundIds for the loop that restartAmbience starts.
	 */
	private int ambienceIndex;
	private Effect ambienceSound;
	private Effect ambienceOverlay;

	/**
	 * Setting the same index does nothing. A new index stops the current loop first, so
	 * restartAmbience finds no ambience and creates a new one for the new index.
	 */
	public void setAmbienceIndex(int index) {
		if (index != ambienceIndex) {
			ambienceIndex = index;
			stopAmbience();
			restartAmbience();
		}
	}

	/**
	 * Stores the flag only; nothing here starts or stops the ambience.
	 */
	public void setAmbienceEnabled(boolean enable) {
		this.ambienceEnabled = enable;
	}

	public void setMaxDistance(float maxDistance) {
		this.maxDistance = maxDistance;
	}

	/**
	 * A negative level keeps the stored volumeLevel. The volume curve is 0.965^(100-level): level
	 * 100 gives 1.0, level 80 gives about 0.49, and level 0 or a disabled switch gives 0, which
	 * pauses everything. Any other level resumes what that paused and reaches every active sound.
	 */
	public void setSoundEnabled(boolean enable, int level) {
		soundEnabled = enable;
		if (level < 0)
			level = volumeLevel;
		else
			volumeLevel = level;
		if (level > 0 && enable) {
			int inverseLevel = 100 - level;
			volume = (1f) * (float) Math.pow(0.965f, inverseLevel);
		} else {
			volume = 0f;
		}
		if (enable && volume > 0f) {
			// resumes the ambience too
			resumeAll();
			if (ambienceSound != null) {
				ambienceSound.updateVolume();
			}
			for (int i = 0, size = activeSounds.size(); i < size; i++) {
				Effect sound = activeSounds.get(i);
				// The global volume is applied in setStereoVolume, so it is sent again even though
				// the sound's own volume is unchanged; a sound with a target keeps its panning.
				sound.appliedVolume = -1;
				sound.update();
			}
		} else {
			pauseAll();
		}
	}

	/**
	 * With no current ambience, this plays the selected loop through playSound with group -1 (the
	 * MediaPlayer path), no owner, gain 1, distance 0 (both channels at full volume) and priority
	 * 70. Looping bypasses the enabled gate, but admission still applies: with maxSounds 30,
	 * priority 70 is refused once 26 or more sounds are active, and ambienceSound then stays null.
	 */
	public void restartAmbience() {
		if (ambienceSound == null)
			ambienceSound = playSound(-1, ambienceSoundIds[ambienceIndex], true, null,
					1f, 0f, 70);
		else {
			Runnable restartRunnable = new Runnable() {
				public void run() {
					// stopAmbience may clear the field before this posted runnable runs, so the
					// field is checked again here.
					if (ambienceSound != null) {
						ambienceSound.play();
					}
				}
			};
			if (isModernSdk())
				runOnUiThread(restartRunnable);
			else
				restartRunnable.run();
		}
	}

	/**
	 * The field is cleared at once, so later calls see no ambience even if the stop itself runs
	 * later on the UI thread.
	 */
	public void stopAmbience() {
		if (ambienceSound != null) {
			// Captured into a final local because the field is nulled before the runnable runs.
			final Effect ambience = ambienceSound;
			Runnable releaseRunnable = new Runnable() {
				public void run() {
					ambience.stop();
				}
			};
			ambienceSound = null;
			if (isModernSdk())
				runOnUiThread(releaseRunnable);
			else
				releaseRunnable.run();
		}
	}

	/**
	 * Only a MediaSound is queued for the next drain; any other Effect is ignored.
	 */
	public void recycleSound(Effect sound) {
		if (sound instanceof MediaSound)
			finishedSounds.add((MediaSound) sound);
	}

	/**
	 * Releases on the UI thread (or inline with no activity) and then queues the sound, so the
	 * next drainFinishedSounds removes it from activeSounds and notifies its target.
	 */
	public void releaseSoundAsync(final MediaSound sound) {
		Runnable releaseRunnable = new Runnable() {
			public void run() {
				sound.release();
				finishedSounds.add(sound);
			}
		};
		if (activity != null)
			activity.runOnUiThread(releaseRunnable);
		else
			releaseRunnable.run();
	}

	/**
	 * Each queued sound's cleanup runs inline on the calling thread: it is removed from
	 * activeSounds, its target is told it finished, and it is released. This is the only place in
	 * the class that removes entries from activeSounds.
	 */
	public void drainFinishedSounds() {
		while (!finishedSounds.isEmpty()) {
			final MediaSound sound = finishedSounds.poll();
			// poll can still return null if another thread takes the last entry between the
			// isEmpty check and the poll.
			if (sound == null)
				break;
			Runnable releaseRunnable = new Runnable() {
				public void run() {
					activeSounds.remove(sound);
					if (sound.getTarget() != null)
						sound.getTarget().onFinished(sound);
					sound.release();
				}
			};
			releaseRunnable.run();
		}
	}

	/**
	 * Returns percent when the owner's x lies in 0..maxDistance, otherwise 10. With maxDistance
	 * 480 and percent 80, x = 240 gives 80, and x = 500 or x = -3 gives 10. owner must not be
	 * null.
	 */
	public int getDistanceLimit(EventListener owner, int percent) {
		int limit = percent;
		if (owner.getPosition().x < 0 || owner.getPosition().x > maxDistance)
			limit = 10;
		return limit;
	}

	/**
	 * Reads STREAM_MUSIC, the same stream the three SoundPools use. A volume of 0 makes playSound
	 * refuse non-looping sounds until this runs again.
	 */
	public void refreshAudible() {
		AudioManager audiomanager = (AudioManager) MainGroup.getMainGroup().getSystemService("audio");
		int cur_volume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);
		audible = cur_volume > 0;
	}
	
	/**
	 * Returns null for an id outside allSoundIds instead of throwing.
	 */
	public int[] getSoundIds(int id)
	{
		if (id < 0 || id >= allSoundIds.length)
			return null;
		return allSoundIds[id];
	}

	public float getMaxDistance() {
		return maxDistance;
	}

	public int getVolumeLevel() {
		return volumeLevel;
	}

	public float getVolume() {
		return volume;
	}

	public boolean isAmbienceEnabled() {
		return ambienceEnabled;
	}

	public boolean isAudible() {
		// Non-short-circuit & on two booleans gives the same result as &&.
		return soundEnabled & audible;
	}

	public boolean isSoundEnabled() {
		return soundEnabled;
	}

	/**
	 * Every clip in every array is loaded into pool at priority 1 and recorded under its resource
	 * id. SoundPool loads asynchronously, so bufferId is known at once, but the clip may not be
	 * ready to play yet.
	 */
	protected void loadSounds(Context context, SoundPool pool, int poolId,
			int[][] soundIds) {
		SoundSlot slot;
		for (int[] array : soundIds) {
			for (int sound : array) {
				int soundPoolId = pool.load(context, sound, 1);
				slot = new SoundSlot();
				slot.soundId = sound;
				slot.groupId = poolId;
				slot.bufferId = soundPoolId;
				loadedSlots.put(sound, slot);
			}
		}
	}

	/**
	 * The ambience is paused directly. Only sounds whose pause() returns true are recorded, so
	 * resumeAll resumes exactly those.
	 */
	public void pauseAll() {
		if (ambienceSound != null) {
			ambienceSound.pause();
		}
		if (ambienceOverlay != null) {
			ambienceOverlay.pause();
		}
		// First pause creates the list that resumeAll relies on.
		if (pausedSounds == null)
			pausedSounds = new ArrayList<MediaSound>();
		try {
			for (int i = 0; i < activeSounds.size(); ++i) {
				MediaSound sound = activeSounds.get(i);
				if (sound.pause()) {
					pausedSounds.add(sound);
				}
			}
		} catch (ArrayIndexOutOfBoundsException ignored) {
		}
	}

	/**
	 * With sound disabled, the recorded sounds are stopped and forgotten instead of resumed, so
	 * enabling sound later will not bring them back; the ambience is not touched in that branch.
	 */
	public void resumeAll() {
		if (!soundEnabled) {
			for (int i = 0, size = pausedSounds.size(); i < size; ++i)
				pausedSounds.get(i).stop();
			pausedSounds.clear();
			return;
		}

		if (ambienceSound != null) {
			ambienceSound.resume();
		}
		if (ambienceOverlay != null) {
			ambienceOverlay.resume();
		}
		// Guards the case where pauseAll has never run and the list does not exist yet.
		if (pausedSounds != null) {
			for (int i = 0, size = pausedSounds.size(); i < size; ++i)
				pausedSounds.get(i).resume();
			pausedSounds.clear();
		}
	}

	/**
	 * Lowers the cap only while it is above 16, to the current active count but never below 16.
	 * With cap 30: 22 active gives 22, and 5 active gives 16.
	 */
	public void capMaxSounds() {
		if (maxSounds > 16)
			maxSounds = Math.max(16, activeSounds.size());
	}

	/**
	 * Bypasses the enabled, audible and priority checks and activeSounds entirely.
	 * MediaPlayer.create returns null on failure, and then nothing plays. The player releases
	 * itself when it completes.
	 */
	public void playOneShot(int soundId) {
		final MediaPlayer player = MediaPlayer.create(activity, soundId);
		if (player == null)
			return;
		player.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				player.release();
			}
		});
		try {
			player.start();
		} catch (IllegalStateException ignore) {
		}
	}

	public Effect playSound(final int groupId, final int soundId,
			final boolean loop, EventListener owner, final float pitch, final float distance,
			int priority) {
		// Looping sounds are still created while sound is disabled or the stream is silent; only
		// one-shots are refused.
		if ((!audible || !soundEnabled) && !loop) {
			return null;
		}
		float volumeA;
		float volumeB;

		// Hard cap: once activeSounds reaches maxSounds, only priority 100 is admitted.
		if (activeSounds.size() >= maxSounds && priority != 100)
			return null;
		// Soft threshold that rises as the list passes half of maxSounds. With maxSounds 30 and 21
		// active, it is (int)(100 * 6 / 15) = 40, so priority below 40 is refused; with 15 or
		// fewer active it is 0 or negative, so any non-negative priority passes.
		if (priority < (int) (100 * (activeSounds.size() - maxSounds * 0.5f) / (maxSounds * 0.5f)))
			return null;
		Effect sound;
		// groupId -1, or any id other than 0 to 2, finds no pool and falls through to the
		// MediaPlayer path.
		SoundPool group = soundPools.get(groupId);
		if (group != null) {
			SoundSlot slot = loadedSlots.get(soundId);
			// A clip that was not preloaded into this group is loaded now and recorded, so later
			// calls reuse the same buffer.
			if (slot == null) {
				slot = new SoundSlot();
				slot.groupId = groupId;
				slot.soundId = soundId;
				slot.bufferId = group.load(activity, soundId, 1);
				loadedSlots.put(soundId, slot);
			}
			// SoundPool treats a loop count of -1 as looping forever and 0 as a single play.
			int loopCount = loop ? -1 : 0;
			sound = new PooledSound(group, slot, pitch, loopCount);

			sound.setTarget(owner);
			sound.setPriority(priority);
			// The pitch argument also scales gain: the pooled sound gets pitch times the global
			// volume. Pooled sounds are never added to activeSounds.
			sound.setVolume(pitch * volume);
			sound.play();
			return sound;
		} else {

			// Panning: volumeB is full for distance 0..1 and volumeA for -1..0, and each falls off
			// as 1/(1 + 19.2·d) beyond its range. For distance 0.5, A = 1/(1 + 9.6) ≈ 0.094 and B
			// = 1; for 1.5, B = 1/10.6 ≈ 0.094 and A = 1/29.8 ≈ 0.034; for 0, both are 1.
			if (distance > 1.0f) {
				// sound is on the right
				float recip = Math.abs(1.0f - distance);
				volumeB = 1.0f / (1.0f + 19.2f * recip);
			} else if (distance < 0.0f) {
				// sound is on the left
				float recip = Math.abs(distance);
				volumeB = 1.0f / (1.0f + 19.2f * recip);
			} else {
				volumeB = 1.0f;
			}
			if (distance < -1.0f) {
				// sound is on the left
				float recip = Math.abs(distance + 1.0f);
				volumeA = 1.0f / (1.0f + 19.2f * recip);
			} else if (distance > 0.0f) {
				// sound is on the right
				float recip = Math.abs(distance);
				volumeA = 1.0f / (1.0f + 19.2f * recip);
			} else {
				volumeA = 1.0f;
			}
			// The MediaSound starts without a player and joins activeSounds right away, so it
			// counts toward admission before PlayTask creates its player on the UI thread.
			if (isModernSdk()) {
				// create and start the player on the UI thread
				final MediaSound mediaSound = new MediaSound(null, owner, pitch);
				activeSounds.add(mediaSound);
				sound = mediaSound;
				activity.runOnUiThread(new PlayTask(
						this,
						mediaSound,
						soundId,
						volumeA,
						volumeB,
						loop));
			} else {
				// older SDKs: create and start the player on this thread
				MediaPlayer playerA = MediaPlayer.create(activity, soundId);
				if (playerA == null) {
					maxSounds = activeSounds.size();
					Log.d("C&S", "Sound size reduced: " + maxSounds);
					return null;
				} else {
					if (!getInstance().isAmbienceEnabled()) {
						playerA.setVolume(volumeA * pitch * volume, volumeB
								* pitch * volume);
					} else {
						playerA.setVolume(volumeB * pitch * volume, volumeA
								* pitch * volume);
					}
					final MediaSound soundA = new MediaSound(playerA, owner, pitch);
					activeSounds.add(soundA);
					// One-shots queue themselves when they complete; looping sounds leave
					// activeSounds only after recycleSound or releaseSoundAsync queues them.
					if (!loop) {
						playerA.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								finishedSounds.add(soundA);
							}
						});
					}
					try {
						playerA.setLooping(loop);
						playerA.start();
					} catch (IllegalStateException ignore) {
					}
					sound = soundA;
				}
			}
		}

		return sound;
	}

	/**
	 * Math.random() is below 1, so the index stays in 0..length-1; an empty array makes the lookup
	 * throw. A clip that was preloaded goes to its pool group, and any other clip goes to the
	 * MediaPlayer path with group -1. offset is passed on as the panning distance.
	 */
	public Effect playRandomSound(final int[] soundIds, final boolean loop,
			EventListener owner, float pitch, float offset, int priority) {
		final int randIndex = (int) Math.floor(Math.random() * soundIds.length);
		SoundSlot slot = loadedSlots.get(soundIds[randIndex]);
		int groupId;
		if (slot == null)
			groupId = -1;
		else
			groupId = slot.groupId;
		return playSound(groupId, soundIds[randIndex], loop, owner, pitch, offset,
				priority);
	}

	/**
	 * Reapplies the saved values through setSoundEnabled, so pausing or resuming follows from them
	 * exactly as it would from a user change.
	 */
	public void restoreState() {
		volumeLevel = savedVolumeLevel;
		soundEnabled = savedSoundEnabled;
		setSoundEnabled(soundEnabled, volumeLevel);
	}

	/**
	 * Runs only once per instance. All three pools use STREAM_MUSIC, with 4, 5 and 5 simultaneous
	 * streams, and their keys 0 to 2 are the group ids that playSound looks up.
	 */
	protected void initPools(Context context) {
		if (soundPools != null)
			return;
		soundPools = new SparseArray<SoundPool>();
		loadedSlots = new SparseArray<SoundManager.SoundSlot>();
		SoundPool pool;
		pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		loadSounds(context, pool, 0, poolZeroSoundIds);
		soundPools.put(0, pool);

		pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		loadSounds(context, pool, 1, poolOneSoundIds);
		soundPools.put(1, pool);

		pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		loadSounds(context, pool, 2, poolTwoSoundIds);
		soundPools.put(2, pool);
	}

	/**
	 * Records the current level and switch so a later restoreState can bring them back.
	 */
	public void saveState() {
		savedVolumeLevel = volumeLevel;
		savedSoundEnabled = soundEnabled;
	}
}
