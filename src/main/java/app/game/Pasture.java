/*
 * Central game scene. startGame builds the layers and managers, then restores a save through
 * loadGame or asks the ScenarioManager for level 0; clearScene and applyLevel tear the world down
 * and fill it again. The nodes list holds every placed object and is the state that the update
 * loop, touch lookup, counters and save all share. units, flowers, foodItems and hives are side
 * lists that the add and remove methods keep in step with it. Each frame, update advances the
 * scroller, collisions, the current timed phase and the managers, then runs the queued sign
 * feedback. saveGame and loadGame must write and read the same fields in the same order.
 */
package app.game;

import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.opengl.GLES10;
import android.util.SparseArray;
import android.view.KeyEvent;

import app.challenge.ChallengeSign;
import app.config.RemoteConfig;
import app.creature.Critter;
import app.creature.FlyingSheep;
import app.creature2.BattleUnit;
import app.creature2.BirdFlock;
import app.creature2.Cloud;
import app.entities.AnimalActor;
import app.entities.Hedge;
import app.entities.SnowTreeEntity;
import app.feedback.ChargeFeedback;
import app.entities.Spawner;
import app.entities.WorldEntity;
import app.loading.PauseMenuLayer;
import app.loading.UiSpriteFrames;
import app.model.Barrier;
import app.model.BlackDyingFrames;
import app.model.ChargeMeter;
import app.model.CloudAnimations;
import app.model.DyingFrames;
import app.model.FoodItem;
import app.model.GameObject;
import app.model.MapObjectBehavior;
import app.model.MapObjectNode;
import app.model.PlayfulActor;
import app.model.SpriteLibrary;
import app.notification.NotificationManager2;
import app.scenery.Airplane;
import app.scenery.BackgroundLayer;
import app.sheep.SheepActionFactory;
import app.shop.BurstEffect;
import app.shop.ItemScrollBar;
import app.shop.ProgressRegistry;
import app.shop.ShopBar;
import app.shop.ShopFrames;
import app.sprite.FrameSlot;
import app.sprite.SignManager;
import app.ui.BarController;
import app.zalvobex.AchievementCounter;
import app.zalvobex.ElasticScroller;
import app.zalvobex.PhysicsParams;
import app.zalvobex.ZalvoBexActions;
import app.zalvobex.ZalvoBexPanel;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.UI.UIAcceleration;
import com.hg.android.UI.UIAccelerometer;
import com.hg.android.UI.UIAccelerometerDelegate;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCScheduler;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.GameConfig;
import com.hg.cloudsandsheep.MainGroup;

import effects.CollectibleSprite;
import game.EventHub;
import effects.EffectSpawner;
import effects.PathSprite;
import effects.SpriteFrameLibrary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Random;

/**
 * The game scene. It creates the world's parts (level controller, spatial grid, generator,
 * spawners, stats, scroller, shop, signs, challenges, notifications, the herd and the clouds),
 * keeps the placed objects, runs the update loop, routes touches to the object under the finger
 * and writes and reads the save stream.
 */
public class Pasture extends CCScene implements CCTargetedTouchDelegate, UIAccelerometerDelegate {

	// LevelConfig and GameConfig defaults; ScenarioManager overrides them per level type.
	public static float scoreMultiplier = 3.0f;
	/**
	 * Static and therefore shared by every scene instance; buildWorld hands maxSpeedX to the new
	 * SpatialGrid.
	 */
	public static float maxSpeedX = 40.0f;
	public static float maxSpeedY = 17.0f;
	public static float maxSpeedZ = 15.0f;
	public static float tiltLimitA = 14.0f;
	public static float tiltLimitB = 8.0f;
	/**
	 * When false, getTiltX reports no wind while tiltX itself keeps being filtered.
	 */
	public static boolean tiltEnabled = true;
	public static int defaultCapacity = 0;

	/**
	 * loadGame compares this with the stream's first int and drops any save whose value differs. A
	 * change in what saveGame writes needs a new value here, or older saves would be read out of
	 * step.
	 */
	private static final int SAVE_VERSION = 3;

	/** SpriteFrameLibrary type of the splash of water and pesticide. */
	private static final int SPLASH_EFFECT = 11;

	/** SpriteFrameLibrary type of the exclamation mark. */
	private static final int PANIC_EFFECT = 14;

	/** Object types in the save stream (GameObject.getType()). */
	private static final int TYPE_SHEEP = 1, TYPE_ENTITY = 2, TYPE_CLOUD = 3, TYPE_BACKGROUND = 5,
			TYPE_MAP_OBJECT = 14, TYPE_VISITOR = 23, TYPE_BEE = 24, TYPE_AIRPLANE = 25;

	/** Z orders of the scene's layers; placed objects sit at -y in between. */
	private static final int Z_SHADOWS = -100000, Z_FOREGROUND = 1000, Z_SCROLLBAR = 90, Z_HUD = 110,
			Z_DIALOG = 200;

	/**
	 * Set by attachGroup and used by spawns, herd placement and phase picks; it must be set before
	 * startGame.
	 */
	public Random random;
	private MainGroup group;
	public RemoteConfig config;
	private UiSpriteFrames uiFrames;
	public SpriteLibrary spriteLibrary;
	private SpriteFrameLibrary frameSet;
	private CloudAnimations cloudSheet;
	/**
	 * Filled lazily by getSheepClass with one factory per sheep kind, which is then reused for
	 * every sheep of that kind.
	 */
	private final SparseArray<SheepActionFactory> sheepClasses = new SparseArray<SheepActionFactory>();
	public ShopFrames shopFrames;

	// level and world
	public ScenarioManager levelController;
	private WorldGenerator generator;
	public SpatialGrid grid;
	public ElasticScroller scroller;
	public ObjectIndex objectIndex;
	public ObjectSpawner mushrooms;
	public Spawner spawner;
	public GameStats stats;
	public float elapsedTime;
	private float accumulator;
	/**
	 * Milliseconds of the last timed-gift check; zero means none yet, and rewardTime then grants
	 * no hourly points.
	 */
	private long saveTime;
	private float worldWidth;
	private float worldHeight;
	private ScenarioManager.LevelConfig level;
	/**
	 * The running timed phase; resetSpawnTimer replaces it, and clearScene empties it until the
	 * next buildWorld.
	 */
	private Updatable phase;

	// placed objects
	private final ArrayList<GameObject> nodes = new ArrayList<GameObject>();
	/**
	 * The herd, oldest first; addSheep, removeSheep, applyLevel and loadGame keep it in step with
	 * nodes.
	 */
	public final ArrayList<BattleUnit> units = new ArrayList<BattleUnit>();
	public final Herd flock = new Herd();
	public final Weather weather = new Weather();
	public final Movement movement = new Movement();
	public boolean raining;
	private final ArrayList<CollectibleSprite> flowers = new ArrayList<CollectibleSprite>();
	private final ArrayList<FoodItem> foodItems = new ArrayList<FoodItem>();
	/** The hives, by the slot their bees know them by. */
	private final ArrayList<WorldEntity> hives = new ArrayList<WorldEntity>();
	public final ArrayList<Object> listeners = new ArrayList<Object>();
	private final ArrayList<Object> activeEffects = new ArrayList<Object>();
	/**
	 * Raised and lowered by incrementHerd and decrementHerd, and zeroed by clearScene.
	 */
	private int reservedSheep;
	/**
	 * The herd's bytes, held only between clearScene writing them and applyLevel reading them
	 * back.
	 */
	private byte[] carriedHerd;
	/**
	 * nextId pre-increments, so the first id handed out is 1; the counter is not part of the save.
	 */
	private int lastId;

	// scene parts
	public final CCNode sceneNode = this;
	public CCNode shadowLayer;
	public CCNode foreground;
	public ZalvoBexPanel happyPoints;
	public SignManager signManager;
	public ChallengeSign challengeSign;
	public ShopBar shopBar;
	public ItemScrollBar scrollBar;
	public NotificationManager2 notificationManager;
	public EffectSpawner particleSpawner;
	public TouchTracker touchTracker;
	public ScreenshotCaptioner captioner;
	private InterstitialCountdown countdown;
	public final Effects effects = new Effects();
	public final Sounds sounds = new Sounds();
	public final GameRules rules = new GameRules();
	public final PhysicsParams physicsParams = new PhysicsParams();
	public final Rewards rewards = new Rewards();
	public final Features features = new Features();
	public final Timeline timeline = new Timeline();
	/** Challenges completed, which unlock the shop items locked by challenges. */
	public final Counter progressTracker = new Counter();
	public AchievementCounter achievements;
	public final EventHub events = new EventHub();
	/**
	 * Filled by sign taps and emptied once per frame at the end of update.
	 */
	public final ArrayList<ChargeFeedback> effectQueue = new ArrayList<ChargeFeedback>();
	public final ItemUnlocks itemUnlocks = new ItemUnlocks();
	public final HerdLimits herdLimits = new HerdLimits();
	public final Counter coinCounter = new Counter();
	public final Counter scoreTracker = new Counter();
	public final Counter sheepCounter = new Counter();
	public boolean reducedEffects;

	// input and state
	public int gameState;
	public boolean paused;
	/** The wind: the clouds drift at it, set by a drift phase or written by the accelerometer. */
	private float tiltX;
	/** The device's sideways tilt, low-pass filtered: the scroller's parallax. */
	private float deviceTilt;
	/**
	 * The share of the view height that the top banner takes; getScrollY turns it into points.
	 */
	private float viewOffsetY;
	/**
	 * The object under the finger while touchMode is TOUCH_GRAB; null otherwise.
	 */
	private app.model.Movable grabbed;
	private final CGPoint touchStart = new CGPoint();
	private final CGPoint touchLast = new CGPoint();
	private final CGPoint barTouch = new CGPoint();
	private boolean barTouchActive;
	private boolean touchActive;
	/**
	 * Chosen in ccTouchBegan; ccTouchMoved and ccTouchEnded act by it, and the end resets it to
	 * TOUCH_NONE.
	 */
	private int touchMode;
	private static final int TOUCH_NONE = 0, TOUCH_GRAB = 1, TOUCH_SCROLL = 2, TOUCH_CONSUMED = 3;
	/**
	 * Seconds since the last touch began; isTouchIdle compares it with 5.
	 */
	private float idleTime;
	/**
	 * While set, isPaused is true, which stops update and refuses new touches; onDialogClosed
	 * clears it.
	 */
	private CCNode dialog;
	private CCLayer.CCLayerColor flash;
	/**
	 * Read once by startGame, then closed and dropped.
	 */
	private DataInputStream saveStream;
	private ScreenshotScene screenshot;

	public Pasture() {
	}

	/** Hands over the activity, its remote config and fonts, the ui frames and the shared random. */
	public void attachGroup(MainGroup mainGroup, RemoteConfig gameData, UiSpriteFrames frames, Random rnd) {
		// Must run before startGame, which uses shopFrames, uiFrames and group.
		group = mainGroup;
		config = gameData;
		uiFrames = frames;
		random = rnd;
		spriteLibrary = new SpriteLibrary();
		frameSet = new SpriteFrameLibrary();
		cloudSheet = new CloudAnimations();
		shopFrames = new ShopFrames();
	}

	public MainGroup getGroup() {
		return group;
	}

	/** The save that startGame restores instead of starting the first level. */
	public void setSaveStream(FileInputStream in) {
		// Only wrapped here; startGame does the reading and the closing.
		saveStream = new DataInputStream(in);
	}

	/**
	 * Creates the parts, then restores the saved game or starts the first level.
	 */
	public void startGame(GameConfig conf) {
		// The shadow layer sits far below everything, and the foreground sits above every placed
		// object, whose z is -y.
		shadowLayer = CCNode.node(CCNode.class);
		addChild(shadowLayer, Z_SHADOWS);
		foreground = CCNode.node(CCNode.class);
		addChild(foreground, Z_FOREGROUND);

		// Every part is built before the level starts or a save is read, because loadGame and
		// startLevel both use them.
		stats = new GameStats(this);
		achievements = new AchievementCounter(this);
		objectIndex = new ObjectIndex(this);
		notificationManager = new NotificationManager2(this);
		particleSpawner = new EffectSpawner(this);
		happyPoints = new ZalvoBexPanel(this, new ZalvoBexActions());
		happyPoints.buildNodes();
		addChild(happyPoints.getRoot(), Z_HUD);
		signManager = new SignManager(this);
		challengeSign = new ChallengeSign(this);
		CCNode sign = challengeSign.getRootNode();
		sign.setPosition(10, getViewSize().height - 10);
		addChild(sign, Z_HUD);
		shopBar = new ShopBar(this, shopFrames);
		shopBar.init();
		scrollBar = new ItemScrollBar(this, shopFrames, new BarController());
		scrollBar.init();
		addChild(scrollBar.asNode(), Z_SCROLLBAR);
		touchTracker = new TouchTracker(this);
		captioner = new ScreenshotCaptioner(this);
		countdown = new InterstitialCountdown(this);

		levelController = new ScenarioManager();
		boolean loaded = false;
		if (saveStream != null) {
			try {
				// A read error, like a version mismatch, leaves loaded false, so level 0 is
				// started instead.
				loaded = loadGame(saveStream);
			} catch (IOException e) {
				loaded = false;
			}
			try {
				// A failed close is ignored; the stream is dropped either way, so it is never read
				// twice.
				saveStream.close();
			} catch (IOException e) {
			}
			saveStream = null;
		}
		if (!loaded) {
			// The game layer is handed over before startLevel; loadGame does the same for its own
			// path.
			levelController.setGameLayer(this);
			levelController.startLevel(0, -1);
		}
		notificationManager.onStart();
		// a premium build not yet rewarded gets its bonus notice (finalizePremium records it once)
		if (group.updatePremiumFromFramework()) {
			group.markPremiumPending();
			notificationManager.stack.addBonus();
		}
		// Scheduled last, so update never runs before the parts exist.
		scheduleUpdate();
	}

	// ---- level

	/**
	 * Called by ScenarioManager.startLevel before the new level is applied. The herd moves on to
	 * the next level: it is written out here and read back into the new world by applyLevel.
	 */
	public void clearScene() {
		// Cleared first, so an empty herd or a failed write leaves nothing carried and applyLevel
		// spawns a new herd.
		carriedHerd = null;
		if (!units.isEmpty()) {
			try {
				ByteArrayOutputStream herd = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(herd);
				// The format is a count followed by each sheep's own save; applyLevel reads it
				// back the same way.
				out.writeInt(units.size());
				for (BattleUnit sheep : units) sheep.save(out);
				carriedHerd = herd.toByteArray();
			} catch (IOException e) {
				carriedHerd = null;
			}
		}
		// Runs backwards because a node's cleanup may remove it from nodes through removeNode;
		// only the current index is affected, and the indices still to come stay valid.
		for (int i = nodes.size() - 1; i >= 0; i--) {
			GameObject n = nodes.get(i);
			// Signs hear of the clear-up before their entities are removed, so unread ones go back
			// to waiting.
			if (n instanceof WorldEntity && ((WorldEntity) n).behavior instanceof Hedge) {
				((Hedge) ((WorldEntity) n).behavior).onLevelCleared();
			}
			if (n instanceof CCNode) {
				((CCNode) n).removeFromParentAndCleanup(true);
			}
		}
		// Cleared afterwards for objects that were not CCNodes or that stayed in the list.
		nodes.clear();
		units.clear();
		for (int i = flowers.size() - 1; i >= 0; i--) {
			flowers.get(i).removeFromParentAndCleanup(true);
		}
		flowers.clear();
		foodItems.clear();
		hives.clear();
		listeners.clear();
		// Null-guarded, like the parts below, for a call before startGame has built them.
		if (shadowLayer != null) shadowLayer.removeAllChildrenWithCleanup(true);
		spawner = null;
		reservedSheep = 0;
		if (objectIndex != null) objectIndex.reset();
		if (stats != null) stats.reset();
		if (mushrooms != null) mushrooms.reset();
		effectQueue.clear();
		phase = null;
		// The wind drops to zero with the old world.
		tiltX = 0;
	}

	/** Sizes the world for the level, builds its parts and fills it with props, herd and clouds. */
	public void applyLevel(ScenarioManager.LevelConfig config) {
		level = config;
		// The world is built first, because the generator used next is created in buildWorld.
		buildWorld(config.levelScale);
		generator.populate(config.levelType, config.slotCount);
		generator.spawnEffects(config, getLevel());
		if (carriedHerd != null) {
			try {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(carriedHerd));
				// The count comes first; a sheep whose load returns false is skipped and the loop
				// reads on.
				for (int i = in.readInt(); i > 0; i--) {
					BattleUnit sheep = new BattleUnit(getSheepClass(0), spriteLibrary, this, 0);
					if (sheep.load(in)) {
						// A z of -y draws sheep lower on the screen in front of those higher up.
						place(sheep, sheep, -Math.round(sheep.getPosition().y));
						units.add(sheep);
					}
				}
			} catch (IOException e) {
				// the sheep read so far stay
			}
			// Dropped after one use, so a later level without a carried herd spawns a fresh one.
			carriedHerd = null;
		} else {
			spawnHerd(config.bonusCount);
		}
		// the "new land" sign at the world's right end shows the level's turns; tapped when full, the herd moves on
		CGPoint sign = new CGPoint(worldWidth - 60, worldHeight * 0.5f);
		// findFreePoint writes its result back into sign, which addActor then uses as the meter's
		// spot.
		generator.findFreePoint(sign.x, sign.y, 100, sign);
		addActor(sign.x, sign.y, new ChargeMeter(this, spriteLibrary));
		// One sky cloud per maxItems, each at a random x across the world.
		for (int i = GameConfig.getInstance().maxItems; i > 0; i--) {
			spawnSkyCloud(random.nextFloat() * worldWidth);
		}
		// a sign a game event touched (5) and nobody read yet stands again, still touched: a tap shows its board
		for (int i = 0; i < 39; i++) {
			FrameSlot touched = signManager.getSign(i);
			if (touched != null && touched.getState() == 5) {
				signManager.launchSignEffect(touched);
				// The state is set back to 5 after the launch, so the next tap shows the sign's
				// board.
				touched.setState((byte) 5);
			}
		}
	}

	/**
	 * A sky cloud at x and a random height, of a tier (count 1, 2, 4, 8 or 16) drawn by the level's
	 * five chances; the level's first clouds and those that come in for one blown off the world
	 * (which take its speed).
	 */
	public app.model.Critter spawnSkyCloud(float x) {
		// The five weights come from the level's fields as they stand; level must already be set
		// by applyLevel or loadGame.
		float[] chances = { level.gridWidth, level.cellSize, level.gapSize, level.spriteSize, level.iconSize };
		// The roll falls evenly in [0, sum of the weights).
		float roll = random.nextFloat() * (chances[0] + chances[1] + chances[2] + chances[3] + chances[4]);
		int tier = 0;
		while (tier < 4 && (roll -= chances[tier]) >= 0) tier++;
		app.model.Critter cloud = new app.model.Critter(this, cloudSheet);
		// 1 << tier gives the size: 1, 2, 4, 8 or 16.
		placeSheep(cloud, x, worldHeight * random.nextFloat(), 1 << tier, false);
		return cloud;
	}

	private void buildWorld(float width) {
		CGSize view = getViewSize();
		worldWidth = width;
		// The world is half as tall as the view.
		worldHeight = view.height * 0.5f;
		// A new grid, scroller, generator and mushroom spawner for every world, so nothing from
		// the earlier level carries over.
		grid = new SpatialGrid(this, maxSpeedX, 3);
		scroller = new ElasticScroller(this);
		generator = new WorldGenerator(this, spriteLibrary);
		mushrooms = new ObjectSpawner(this);
		// Starts a new timed phase; random must already be set.
		resetSpawnTimer();
	}

	/** The level's hud refresh after a level is applied. */
	public void hideHud() {
		happyPoints.layoutRoot();
		scrollBar.refreshItems();
	}

	public void showTip(int index) {
		notificationManager.onLevelReached(index);
	}

	public void resetScene() {
		// Restarts the current level with its type kept, or with -1 when no level has been
		// applied.
		levelController.startLevel(levelController.getLevelIndex(), level != null ? level.levelType : -1);
	}

	// ---- world size and screen

	public float getWorldWidth() {
		return worldWidth;
	}

	public float getWorldHeight() {
		return worldHeight;
	}

	public float getGroundHeight() {
		return worldHeight;
	}

	/** Screen y where the sky starts: clouds float between here and here + world height. */
	public float getTopLimit() {
		// With a 480-point view and a 240-point world this gives 240.
		return getViewSize().height - worldHeight;
	}

	public float getSkyBaseY() {
		return getTopLimit();
	}

	public float getTopInset() {
		return getScrollY();
	}

	public int getTopZOrder() {
		return Z_FOREGROUND;
	}

	public CGSize getViewSize() {
		return CCDirector.sharedDirector().winSize();
	}

	/** The z order below every placed object; background layers go under it. */
	public int getLevel() {
		// For a 240-point world this is -250, ten below the z of an object at the world's top
		// (-240).
		return -Math.round(worldHeight) - 10;
	}

	public float clampX(float x, float y, float left, float right) {
		// With a 1000-wide world, left 20 and right 30, x = 5 becomes 20 and x = 990 becomes 970.
		return Math.max(left, Math.min(x, worldWidth - right));
	}

	public float adjustSpawnX(float x, float y, float left, float right) {
		return clampX(x, y, left, right);
	}

	/** Height of the ad banner at the top, taken off the view. */
	public float getScrollY() {
		// A share of 0.1 on a 480-point view gives 48 points.
		return getViewSize().height * viewOffsetY;
	}

	public float getTopBarHeight() {
		return getScrollY();
	}

	public boolean hasTopBanner() {
		return viewOffsetY > 0;
	}

	public float getTopBannerHeight() {
		return getScrollY();
	}

	/** Makes room for an ad: y is the share of the view height it takes. */
	public void setViewOffset(float x, float y, boolean animate) {
		viewOffsetY = y;
		// The hud and the item bar are laid out again at once; either may still be null before
		// startGame.
		if (happyPoints != null) happyPoints.layoutRoot();
		if (scrollBar != null) scrollBar.updateLayout();
	}

	public void setScrollSpeed(float speed) {
		// Writes the wind directly; while the accelerometer is the delegate, every reading blends
		// into this value.
		tiltX = speed;
	}

	public float getWindForce() {
		return getTiltX();
	}

	/** The pull on flung sheep and kicked balls, points per second squared (GameConfig.gravity is the props' odds per screen). */
	public float getGravity() {
		return 800.0f;
	}

	public float getTiltX() {
		// With tilting off, the wind reads 0 while tiltX keeps its value for when it comes back
		// on.
		return tiltEnabled ? tiltX : 0.0f;
	}

	public void setAccelerometerEnabled(boolean enabled) {
		// Both values start at zero, so no old tilt survives switching the sensor on or off.
		tiltX = deviceTilt = 0;
		UIAccelerometer.sharedAccelerometer().setDelegate(enabled ? this : null);
	}

	@Override
	public void accelerometer(Sensor sensor, UIAcceleration acceleration) {
		// low-pass filtered sideways tilt
		tiltX = tiltX * 0.9f + (float) acceleration.x * 0.1f;
		// Filtered the same way, but only the sensor writes it, while tiltX can also be set by
		// setScrollSpeed.
		deviceTilt = deviceTilt * 0.9f + (float) acceleration.x * 0.1f;
	}

	// ---- parts

	public WorldGenerator getListenerNodes() {
		return generator;
	}

	public SpriteFrameLibrary getDecorCache() {
		return frameSet;
	}

	public DyingFrames getHerdSheepPool(int index) {
		// Index 1 gets black frames and any other index the normal ones; a new object every call.
		return index == 1 ? new BlackDyingFrames() : new DyingFrames();
	}

	public ArrayList<GameObject> getNodes() {
		return nodes;
	}

	public ArrayList<CollectibleSprite> getFlowers() {
		return flowers;
	}

	public ArrayList<PlayfulActor> getPlayfuls() {
		// A new list is built on every call from the FoodItems that are PlayfulActors.
		ArrayList<PlayfulActor> result = new ArrayList<PlayfulActor>();
		for (FoodItem o : foodItems) if (o instanceof PlayfulActor) result.add((PlayfulActor) o);
		return result;
	}

	public float getAccumulator() {
		return accumulator;
	}

	/** The current level's type (13 halloween, 14 winter, 15 google play ...). */
	public int getMoney() {
		return level != null ? level.levelType : 0;
	}

	public int getObjectCount() {
		return nodes.size();
	}

	public void setTime(long time) {
		saveTime = time;
	}

	public long getSaveTime() {
		return saveTime;
	}

	public boolean isPaused() {
		// An open dialog counts as a pause too.
		return paused || dialog != null;
	}

	// ---- placing objects

	/** Keeps the object; objects that added themselves to the scene (on load, spawn) stay where they are. */
	private void place(CCNode node, GameObject obj, int z) {
		// Adds to the scene only when the node has no parent, and to nodes only when not listed,
		// so calling it twice is harmless.
		if (node.parent() == null) addChild(node, z);
		if (!nodes.contains(obj)) nodes.add(obj);
		// Brings the object to the scroller's current offset at once.
		obj.updateRenderPosition();
	}

	public void addNode(BackgroundLayer layer, int z) {
		place(layer, layer, z);
	}

	/** Registers an object that added itself to the scene. */
	public void countVisit(GameObject obj) {
		// Only listed, not added to the scene graph.
		if (!nodes.contains(obj)) nodes.add(obj);
	}

	public void addItem(WorldEntity entity) {
		place(entity, entity, -Math.round(entity.getPosition().y));
	}

	/** Adds an entity; border entities (front) go to the end of the list, the others first. */
	public void insertItem(WorldEntity entity, boolean front) {
		if (entity.parent() == null) addChild(entity, -Math.round(entity.getPosition().y));
		// Unlike place, there is no duplicate check here; index 0 is the position findTouchable
		// looks at last.
		nodes.add(front ? nodes.size() : 0, entity);
		entity.updateRenderPosition();
	}

	public void removeItem(WorldEntity entity) {
		removeNode(entity);
	}

	/** Adds a hive and hands it its slot, by which its bees find it again. */
	public void registerItem(WorldEntity hive) {
		addItem(hive);
		// The slot is the position in hives, stable for the whole level because hives is only
		// appended to until clearScene.
		hives.add(hive);
		((AnimalActor) hive.behavior).setItemType(hives.size() - 1);
	}

	/** The hive of a bee's slot. */
	public WorldEntity getItem(int slot) {
		// A slot past the list, for example after a level change emptied it, gives null.
		return slot < hives.size() ? hives.get(slot) : null;
	}

	public void addDecor(Airplane airplane) {
		// Only listed and positioned; the airplane is not added as a child here.
		nodes.add(airplane);
		airplane.updateRenderPosition();
	}

	public MapObjectNode addActor(float x, float y, MapObjectBehavior behavior) {
		MapObjectNode node = new MapObjectNode(this, spriteLibrary);
		// set up before place, so the z comes from y; the layout is refreshed once the node is in
		// the scene.
		node.setup(x, y, behavior);
		place(node, node, -Math.round(y));
		node.refreshLayout();
		return node;
	}

	public void removeNode(GameObject node) {
		// An object that is no longer listed returns here, so removing it twice does not decrement
		// the counters twice.
		if (!nodes.remove(node)) return;
		// a sky cloud leaving the world (merged, blown off, swallowed, popped) takes its weather off the counts
		if (node instanceof app.model.Critter) objectIndex.decrementCounter(((app.model.Critter) node).getStage());
		// a placed object's cleanup calls back here while it leaves its parent; a node cleaned up
		// as its parent lets it go (onExit first) is already on its way out
		if (node instanceof CCNode && ((CCNode) node).isRunning()) {
			((CCNode) node).removeFromParentAndCleanup(true);
		}
	}

	/** A bee leaving its hive at x/y. */
	public Critter addLabel(float x, float y) {
		Critter bee = new Critter(this, spriteLibrary);
		// the bee adds itself to the scene
		bee.spawnAt(x, y);
		// place does not add the bee a second time, because spawnAt has already given it a parent.
		place(bee, bee, -Math.round(y));
		return bee;
	}

	/** A flying visitor starting at x/y. */
	public FlyingSheep addBubble(float x, float y) {
		FlyingSheep visitor = new FlyingSheep(this, spriteLibrary);
		visitor.placeAt(x, y);
		place(visitor, visitor, -Math.round(y));
		return visitor;
	}

	public void addFlower(CollectibleSprite flower) {
		flowers.add(flower);
	}

	public void removeFlower(CollectibleSprite flower) {
		flowers.remove(flower);
	}

	public void addFoodItem(PlayfulActor food) {
		// The food must also be a FoodItem, or the cast throws.
		foodItems.add((FoodItem) food);
	}

	public void removeFoodItem(PlayfulActor food) {
		foodItems.remove(food);
	}

	public void removeFood(Barrier food) {
		foodItems.remove(food);
	}

	public ArrayList<FoodItem> getFoodItems() {
		return foodItems;
	}

	public void addListener(Object l) {
		listeners.add(l);
	}

	public void removeListener(Object l) {
		listeners.remove(l);
	}

	public int getListenerCount() {
		return listeners.size();
	}

	public void addEffect(Object effect) {
		activeEffects.add(effect);
	}

	public void removeEffect(Object effect) {
		activeEffects.remove(effect);
	}

	public int nextId() {
		return ++lastId;
	}

	/** Shows a dialog over the scene; the scene's touches and timers pause until it closes. */
	public void showDialog(CCNode d) {
		// Only one dialog at a time: the earlier one is removed first.
		if (dialog != null) dialog.removeFromParentAndCleanup(true);
		dialog = d;
		// Z_DIALOG puts it above the hud and the scroll bar.
		addChild(d, Z_DIALOG);
	}

	public void onDialogClosed() {
		// The dialog must call this on closing, or the scene stays paused.
		dialog = null;
	}

	// ---- herd

	/** The animation table of a sheep kind. */
	public SheepActionFactory getSheepClass(int kind) {
		SheepActionFactory f = sheepClasses.get(kind);
		if (f == null) {
			f = new SheepActionFactory(kind);
			sheepClasses.put(kind, f);
		}
		return f;
	}

	private void spawnHerd(int count) {
		for (int i = 0; i < count; i++) {
			// x and y fall in the middle 60% of the world, from 20% to 80%.
			float x = worldWidth * (0.2f + 0.6f * random.nextFloat());
			float y = worldHeight * (0.2f + 0.6f * random.nextFloat());
			// rams and ewes (the two frames that pair)
			spawnSheepAt(x, y, 0, i % 2);
		}
	}

	/** Makes a sheep of the kind through BattleUnit and SheepActionFactory and adds it to the herd. */
	public BattleUnit spawnSheepAt(float x, float y, float height, int kind) {
		BattleUnit sheep = new BattleUnit(getSheepClass(kind), spriteLibrary, this, kind);
		sheep.spawnAt(x, y, height);
		addSheep(sheep);
		return sheep;
	}

	/** A sheep bought with a name (the branding iron), falling in at x/y. */
	public BattleUnit addSheepNamed(int kind, String name, float x, float y, float height) {
		BattleUnit sheep = spawnSheepAt(x, y, height, kind);
		sheep.setLabelText(name);
		return sheep;
	}

	/** Replaces a sheep by one of another kind at the same place and height. */
	public BattleUnit replaceSheep(BattleUnit old, int kind, float height) {
		CGPoint p = old.getPosition();
		// The new sheep is spawned before the old one leaves; a dead old sheep still leaves its
		// gravestone.
		BattleUnit sheep = spawnSheepAt(p.x, p.y, height, kind);
		removeSheep(old, true);
		return sheep;
	}

	private void addSheep(BattleUnit sheep) {
		// Kept in both lists, at a z of -y.
		units.add(sheep);
		place(sheep, sheep, -Math.round(sheep.getPosition().y));
	}

	/** A dead sheep leaves its gravestone, and its parts rise from where it lay. */
	public void removeSheep(BattleUnit sheep, boolean cleanup) {
		// Taken off both lists first, so a removeNode called during the cleanup finds nothing and
		// returns.
		units.remove(sheep);
		nodes.remove(sheep);
		sheep.removeFromParentAndCleanup(cleanup);
		if (sheep.isDead()) {
			CGPoint p = sheep.getPosition();
			// The gravestone stands where the sheep lay; a black sheep's flock gets kind 1 and any
			// other sheep's kind 0.
			addActor(p.x, p.y, new PlayfulActor(this, spriteLibrary, sheep, p.x, p.y));
			BirdFlock flock = new BirdFlock(sheep.isBlack() ? 1 : 0, this);
			// The flock's last argument is 0 or 1 at random.
			flock.launch(p.x, p.y, random.nextInt(2));
			place(flock, flock, -Math.round(p.y));
		}
	}

	/** The parts of a dead sheep have risen out of sight. */
	public void convertPuff(BirdFlock puff) {
		removeNode(puff);
	}

	public void incrementHerd() {
		reservedSheep++;
	}

	public void decrementHerd() {
		reservedSheep--;
	}

	public int getReserveCount() {
		return reservedSheep;
	}

	public int getMaxSheep() {
		// Level index 3 allows 20 + 2·3 = 26 sheep.
		return 20 + 2 * levelController.getLevelIndex();
	}

	/** Lets one sheep leave the herd: the oldest one is removed. */
	public void releaseSheepFromHerd() {
		// Always keeps at least one sheep; index 0 is the sheep added longest ago.
		if (units.size() > 1) removeSheep(units.get(0), true);
	}

	/** Counts the eyed cloud creatures that hunt the herd. */
	public int countWolves() {
		int n = 0;
		// A full pass over every placed object on each call.
		for (GameObject o : nodes) if (o instanceof Cloud) n++;
		return n;
	}

	public boolean hasActiveAction(short tag) {
		// Stops at the first sheep running an action with that tag.
		for (int i = 0, n = units.size(); i < n; i++) {
			if (units.get(i).getActionByTag(tag) != null) return true;
		}
		return false;
	}

	// ---- clouds and weather

	/** Starts a puff of a SpriteFrameLibrary type (a landing's dust, a splash, a spark) at x/y, height up. */
	public void spawnCloud(float x, float y, float height, boolean flip, int type, boolean behind, float frameInterval) {
		// The puff starts itself and nothing here keeps a reference to it.
		new PathSprite(this, type).start(x, y, height, flip, behind, frameInterval);
	}

	/** Places a new cloud (from a split) at x/y. */
	public void placeSheep(app.model.Critter cloud, float x, float y, int size, boolean pulse) {
		// The cloud is set up before place, so its z comes from y.
		cloud.initCritter(x, y, size);
		place(cloud, cloud, -Math.round(y));
		if (pulse) cloud.pulse();
	}

	/**
	 * The lamb that a hatching cloud drops at x/y from its height: black (kind 6 or 7) when the cloud
	 * it swallowed was of level 16 or more, else white (4 or 5), ram or ewe at random. It is a new
	 * sheep (challenge 3) and a black one is the black-sheep event (5).
	 */
	public BattleUnit spawnCreature(float x, float y, float height, int level) {
		// A swallowed level of 16 gives black; then kind is 6 or 7 for black and 4 or 5 for white.
		boolean black = level >= 16;
		int kind = (black ? 6 : 4) + random.nextInt(2);
		// a lamb's spawn: it falls from the cloud's height and grows up after its 15 s
		BattleUnit lamb = new BattleUnit(getSheepClass(kind), spriteLibrary, this, kind);
		lamb.spawnAt2(x, y, height);
		addSheep(lamb);
		effects.play(3);
		if (black) effects.play(5);
		return lamb;
	}

	public void removeCloud(Cloud cloud) {
		removeNode(cloud);
	}

	// ---- effects on the pasture

	/** An animated effect of the given SpriteFrameLibrary type at x/y, height z; it removes itself. */
	private PathSprite spawnEffect(int type, float x, float y, float z) {
		PathSprite fx = new PathSprite(this, type);
		// Flipped at random and not drawn behind, at normal frame speed.
		fx.start(x, y, z, random.nextBoolean(), false, 1.0f);
		return fx;
	}

	/** A coin at x/y, height z, that the player collects with a tap. */
	public CollectibleSprite spawnText(float x, float y, float z) {
		CollectibleSprite coin = new CollectibleSprite(this, 1);
		coin.start(x, y, z, random.nextBoolean(), true, 1.0f);
		// Listed in flowers, so saveGame writes the coin and it is counted as lying on the
		// pasture.
		addFlower(coin);
		return coin;
	}

	/** Coins flying off x/y in all directions. */
	public void spawnBurst(float x, float y, float z, int count) {
		for (int i = 0; i < count; i++) {
			// Each coin lands within ±10 in x and ±5 in y of the point, ten higher than the one
			// before.
			spawnText(x + random.nextFloat() * 20 - 10, y + random.nextFloat() * 10 - 5, z + 10 * i);
		}
	}

	/** A coin reward shown at a screen position (notifications). */
	public CollectibleSprite spawnPopup(float x, float y, int amount, boolean mirror) {
		CollectibleSprite coin = new CollectibleSprite(this, amount);
		// Placed by setup at a screen position rather than started in the world.
		coin.setup(x, y, mirror, true, 1.0f);
		addFlower(coin);
		return coin;
	}

	/** The effect of a touched sign: the frames of type (15 the checkmark) at x/y, height z. */
	public void spawnHeart(float x, float y, float z, int type, int repeat, int count) {
		for (int i = 0; i < count; i++) spawnEffect(type, x, y, z);
	}

	/** The cloud that rises between two sheep in love, grabs a cloud of the sky and hatches a new creature. */
	public Cloud spawnMissile(float x, float y, float scale) {
		Cloud cloud = new Cloud(this, frameSet);
		cloud.place(x, y, scale);
		place(cloud, cloud, -Math.round(y));
		return cloud;
	}

	/** The exclamation over a panicking sheep in the air. */
	public void spawnGhost(float x, float y, float height) {
		spawnEffect(PANIC_EFFECT, x, y, height);
	}

	public void spawnSplash(float x, float y, float z) {
		spawnEffect(SPLASH_EFFECT, x, y, z);
	}

	/** A white flash over the view, after a lightning strike on screen. */
	public void resetFlash() {
		if (flash == null) {
			// Created once, fully transparent, one below the dialog layer.
			flash = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class, new CCTypes.ccColor4B(255, 255, 255, 0));
			addChild(flash, Z_DIALOG - 1);
		}
		// The running fade is stopped, so a new strike restarts it at 160 from wherever the last
		// one was.
		flash.stopAllActions();
		flash.setOpacity(160);
		flash.runAction(CCActionInterval.CCFadeOut.actionWithDuration(CCActionInterval.CCFadeOut.class, 0.3f));
	}

	/** The sheep was shorn: a checkmark over it and the challenge event. */
	public void addStar(BattleUnit sheep) {
		CGPoint p = sheep.getPosition();
		// Type 15 at the sheep's height, so the checkmark sits over its top.
		spawnEffect(15, p.x, p.y, sheep.contentSize().height);
	}

	/** The burst of a puff: where it was a sheep appears. */
	public void convertSheepPuff(BurstEffect puff) {
		CGPoint p = puff.getOrigin();
		// The puff is removed first, and then a kind-0 sheep appears at its origin.
		removeNode(puff);
		spawnSheepAt(p.x, p.y, 0, 0);
	}

	/** The name a branding iron burns on a sheep: the next free number of the herd. */
	public String pickSheepName(int kind) {
		// Three named sheep in the herd give "#4".
		return "#" + (flock.countNamed() + 1);
	}

	/** The barrier (food trough) whose area holds x/y. */
	public Barrier findBarrierAt(float x, float y) {
		for (FoodItem f : foodItems) {
			if (!(f instanceof Barrier)) continue;
			Barrier b = (Barrier) f;
			CGPoint p = b.getPosition();
			// getSpeed serves as the radius: a trough at (100, 50) with radius 20 holds (110, 60),
			// since 100 + 100 = 200 ≤ 400.
			float r = b.getSpeed();
			if ((p.x - x) * (p.x - x) + (p.y - y) * (p.y - y) <= r * r) return b;
		}
		return null;
	}

	public FoodItem findNearestFood(float x, float y) {
		FoodItem best = null;
		float bestDistance = Float.POSITIVE_INFINITY;
		for (FoodItem f : foodItems) {
			CGPoint p = f.getPosition();
			// y counts twice as far as x, so dy = 10 weighs like dx = 20; the first of equal
			// distances wins, and an empty list gives null.
			float d = (p.x - x) * (p.x - x) + 4 * (p.y - y) * (p.y - y);
			if (d < bestDistance) {
				bestDistance = d;
				best = f;
			}
		}
		return best;
	}

	/** Changes once a turn; snowmen show another frame after it changed. */
	public float getStateValue() {
		// Returned as a float, so a caller can compare it with a stored value to see a turn
		// change.
		return levelController.getTurnCount();
	}

	// ---- money, score, achievements

	public void reportAchievement(String id) {
		group.googleLogin.unlockAchievement(id);
	}

	public void reportAchievement(String id, int steps) {
		group.googleLogin.incrementAchievement(id, steps);
	}

	public void addScore(String leaderboard, int amount) {
		scoreTracker.add(amount);
		// The running total is submitted, not the single amount.
		group.googleLogin.submitScore3(scoreTracker.getScore());
	}

	/**
	 * Coins at a point in view, height z, that the player collects with a tap; a burst flies off in
	 * all directions.
	 */
	public void spawnCoins(int count, boolean burst, int z) {
		// Counted when spawned, before any coin is collected.
		coinCounter.add(count);
		CGPoint p = new CGPoint();
		// A screen x in the middle 60% of the view is turned into a world x, written into p.
		scroller.toScroll(getViewSize().width * (0.2f + 0.6f * random.nextFloat()), 0, p);
		float y = worldHeight * (0.2f + 0.6f * random.nextFloat());
		if (burst) spawnBurst(p.x, y, z, count);
		else for (int i = 0; i < count; i++) spawnText(p.x, y, z);
	}

	/** The bonus points the signs granted; the shop's bonus headline shows only when there are some. */
	public int getBonusValue() {
		return rewards.bonus;
	}

	public void refreshHud() {
		happyPoints.layoutRoot();
		scrollBar.refreshItems();
	}

	/** Pulses the challenge sign to draw the eye to the hud item of the given kind. */
	public void playScalePulse(int kind) {
		CCNode root = challengeSign.getRootNode();
		// Stopped first, so repeated pulses do not pile up their scaling.
		root.stopAllActions();
		root.runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1.2f),
				CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1.0f)));
	}

	/** Shakes the scene once. */
	public void shake() {
		// Moves up 6 and back down 6 within 0.1 s.
		runAction(CCActionInterval.CCSequence.actions(
				CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class, 0.05f, new CGPoint(0, 6)),
				CCActionInterval.CCMoveBy.actionWithDuration(CCActionInterval.CCMoveBy.class, 0.05f, new CGPoint(0, -6))));
	}

	/** The timed gift: one point per full hour since the last one, at most 24. */
	public void rewardTime(long serverTimeMs) {
		// the gift that the system notification announces 72,000 s (20 h) after a stop
		if (group.hoursSinceGift(serverTimeMs) >= 20) {
			group.setLastGiftTime(serverTimeMs);
			notificationManager.stack.addGift();
		}
		// Whole hours only: 3.5 hours since saveTime give 3 points, and 30 hours give the cap of
		// 24.
		long hours = (serverTimeMs - saveTime) / (60L * 60L * 1000L);
		// A saveTime of zero (no check yet) grants nothing.
		if (saveTime > 0 && hours > 0) {
			happyPoints.addPoints((int) Math.min(hours, 24));
		}
		// The next gift counts from now.
		saveTime = serverTimeMs;
	}

	// ---- update loop

	/** Starts a new timed phase of a kind picked at random (spawning, cloud drift/sway, idle), with its own length. */
	public void resetSpawnTimer() {
		// Each of the four kinds has a 1 in 4 chance.
		int kind = random.nextInt(4);
		phase = kind == 0 ? new TimedSpawner(this) : kind == 1 ? new CloudDrift(this) : kind == 2 ? new CloudSway(this) : new IdleTimer(this);
		phase.start();
	}

	/** The mushroom phase's end: a visitor is due and the next phase starts. */
	public void triggerTimedEvent() {
		// Null until a level provides a spawner.
		if (spawner != null) spawner.addPending(1);
		resetSpawnTimer();
	}

	public void maybeSpawnVisitor(float timeLeft) {
		// The chance is 1/timeLeft: 4 s left gives 25%, and 1 s or less gives a sure visit.
		if (spawner != null && random.nextFloat() * timeLeft < 1.0f) spawner.addPending(1);
	}

	@Override
	public void update(float dt) {
		// A pause, a dialog or any game state but 0 (5 while a photo is taken) freezes every clock
		// and the whole loop.
		if (isPaused() || gameState != 0) return;
		elapsedTime += dt;
		accumulator += dt;
		idleTime += dt;
		// true from the scroller means the view moved, so every object is placed again at the new
		// offset.
		if (scroller != null && scroller.update(dt, deviceTilt)) {
			for (int i = 0, n = nodes.size(); i < n; i++) {
				nodes.get(i).updateRenderPosition();
			}
		}
		// Collisions are resolved before the phase and spawners act on this frame.
		if (grid != null) grid.resolveCollisions();
		if (phase != null) phase.update(dt);
		if (mushrooms != null) mushrooms.addTime(dt);
		// Rain is on while any cloud of weather 8 or 16 exists.
		raining = weather.countClouds(8) + weather.countClouds(16) > 0;
		// the item bar's sign comes once a notice has put the first item on the bar, which its board opens
		if (scrollBar.getItemCount() > 0) signManager.triggerSign(18);
		signManager.update(dt);
		happyPoints.update(dt);
		movement.update(dt);
		// the feedback of a tapped level sign runs once, after the touch; the full one ends the level
		if (!effectQueue.isEmpty()) {
			// Runs over a copy, so a run() that adds to or empties effectQueue does not disturb
			// the loop; entries it adds wait for the next frame.
			ArrayList<ChargeFeedback> queued = new ArrayList<ChargeFeedback>(effectQueue);
			effectQueue.clear();
			for (ChargeFeedback feedback : queued) feedback.run();
		}
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// Priority 10 and swallowing, so a touch the scene takes reaches no lower delegate.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 10, true);
		if (happyPoints != null) happyPoints.registerTouch();
	}

	@Override
	public void onExit() {
		// The touches are unregistered before super.onExit.
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		if (happyPoints != null) happyPoints.unregisterTouch();
		super.onExit();
	}

	// ---- touches

	/** The draggable object nearest to the finger that the finger is on. */
	private app.model.Movable findTouchable(float x, float y) {
		app.model.Movable best = null;
		float bestDistance = Float.POSITIVE_INFINITY;
		// Scans from the end, and strict < keeps the first found, so among equal distances the
		// later-listed object wins.
		for (int i = nodes.size() - 1; i >= 0; i--) {
			GameObject n = nodes.get(i);
			if (!(n instanceof app.model.Movable)) continue;
			app.model.Movable m = (app.model.Movable) n;
			float d = m.distanceTo(x, y);
			if (d < bestDistance) {
				bestDistance = d;
				best = m;
			}
		}
		return best;
	}

	@Override
	public boolean ccTouchBegan(UITouch touch) {
		// false lets the touch go to other delegates while the game is paused or busy.
		if (gameState != 0 || isPaused()) return false;
		// The view's point is turned into GL coordinates, the space all positions here use.
		CGPoint p = CCDirector.sharedDirector().convertToGL(touch.locationInView());
		touchStart.set(p);
		touchLast.set(p);
		idleTime = 0;
		grabbed = null;
		// a tap on the front notice collects its reward
		app.notification.Notification2 notice = notificationManager.stack.getFirst();
		// The notice is tested in the notification stack's own space; a hit removes it and the
		// touch is spent.
		if (notice != null && notice.handleTap(notificationManager.stack.convertToNodeSpace(p))) {
			notificationManager.stack.removeFront();
			touchMode = TOUCH_CONSUMED;
			return true;
		}
		if (challengeSign.handleTouch(p)) {
			touchMode = TOUCH_CONSUMED;
			return true;
		}
		// Set only for touches that reach the world, so a spent touch leaves touchActive alone.
		touchActive = true;
		app.model.Movable m = findTouchable(p.x, p.y);
		// contains() grabs the object; it refuses when the object can't be taken now
		if (m != null && m.contains(p.x, p.y)) {
			grabbed = m;
			touchMode = TOUCH_GRAB;
		} else {
			touchMode = TOUCH_SCROLL;
		}
		return true;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
		CGPoint p = CCDirector.sharedDirector().convertToGL(touch.locationInView());
		// Deltas are taken from the last move, not from the start.
		float dx = p.x - touchLast.x;
		float dy = p.y - touchLast.y;
		touchLast.set(p);
		if (touchMode == TOUCH_GRAB) {
			grabbed.moveBy(dx, dy);
		} else if (touchMode == TOUCH_SCROLL && scroller != null) {
			// Negated, so dragging right moves the view left.
			scroller.onDrag(-dx);
		}
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		touchActive = false;
		if (touchMode == TOUCH_GRAB) {
			// the release ends the tap or the drag; an object let go while moving flies on (fling)
			grabbed.reset();
			grabbed = null;
		} else if (touchMode == TOUCH_SCROLL && scroller != null) {
			scroller.onRelease();
		}
		// Reset, so a stray move after the end does nothing.
		touchMode = TOUCH_NONE;
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		// A cancelled touch ends like a lift, so a grabbed object is always let go.
		ccTouchEnded(touch);
	}

	public boolean isTouchIdle() {
		// True once no touch is down and more than 5 s have passed since the last one began.
		return !touchActive && idleTime > 5.0f;
	}

	/** A drag on the item bar past its edge scrolls the world. */
	public void scrollByTouch(CGPoint p, boolean active) {
		// The first call only records the point; the drag starts with the next one.
		if (!barTouchActive) {
			barTouch.set(p);
			barTouchActive = true;
		}
		// barTouch.x - p.x equals -dx, the same sign as in ccTouchMoved.
		if (active && scroller != null) scroller.onDrag(barTouch.x - p.x);
		barTouch.set(p);
	}

	public void onItemBarTouchEnded() {
		if (barTouchActive && scroller != null) scroller.onRelease();
		barTouchActive = false;
	}

	// ---- pause and photo

	public void pause() {
		// A new menu each time, pushed over this scene; onExit then takes the scene's touches
		// away.
		PauseMenuLayer menu = new PauseMenuLayer(group, this, uiFrames, config, null);
		menu.init();
		CCDirector.sharedDirector().pushScene(menu);
	}

	/** Back and Menu pause the game; the camera key takes a photo. */
	@Override
	public void ccKeyUp(KeyEvent event, int keyCode) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			// Only when this scene is the one running, so a key under another scene is ignored.
			if (CCDirector.sharedDirector().runningScene() == this) pause();
		} else if (keyCode == KeyEvent.KEYCODE_CAMERA) {
			if (CCDirector.sharedDirector().runningScene() == this) takePhoto();
		} else {
			super.ccKeyUp(event, keyCode);
		}
	}

	public void takePhoto() {
		// Kept, so visit can hand it the grabbed frame.
		screenshot = ScreenshotScene.create(this);
		CCDirector.sharedDirector().pushScene(screenshot);
	}

	@Override
	public void visit() {
		super.visit();
		// ScreenshotScene sets state 5 after its flash; the next frame drawn is the photo
		if (gameState == 5 && screenshot != null) {
			// The state goes back to 0 first, so update resumes and the frame is grabbed only
			// once.
			gameState = 0;
			screenshot.onBitmapReady(grabFrame());
			screenshot = null;
		}
	}

	private Bitmap grabFrame() {
		CGSize s = getViewSize();
		// At least 1 × 1, so the buffer and the bitmap are never empty.
		int w = Math.max(1, (int) s.width), h = Math.max(1, (int) s.height);
		// Four bytes per pixel: a 480 × 320 view needs 614,400 bytes.
		ByteBuffer buf = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
		GLES10.glReadPixels(0, 0, w, h, GLES10.GL_RGBA, GLES10.GL_UNSIGNED_BYTE, buf);
		// GL rows run bottom-up; the bitmap's run top-down
		byte[] rows = new byte[w * h * 4];
		// rewind reads the whole buffer into rows, and clear then resets the position to 0 for
		// writing.
		buf.rewind();
		buf.get(rows);
		buf.clear();
		// The last GL row is written first: for h = 3 the rows go in as 2, 1, 0.
		for (int y = h - 1; y >= 0; y--) buf.put(rows, y * w * 4, w * 4);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		buf.rewind();
		// Rewound so the bitmap copies from the first byte.
		bitmap.copyPixelsFromBuffer(buf);
		return bitmap;
	}

	// ---- save stream

	private static void writeBlock(DataOutputStream out, byte[] data) throws IOException {
		// A length prefix, so the reader takes exactly this many bytes whatever the block holds.
		out.writeInt(data.length);
		out.write(data);
	}

	private static byte[] readBlock(DataInputStream in) throws IOException {
		// A negative length throws NegativeArraySizeException, and a short stream makes readFully
		// throw EOFException.
		byte[] data = new byte[in.readInt()];
		in.readFully(data);
		return data;
	}

	/** Writes the whole game: level, parts and every placed object. */
	public void saveGame(FileOutputStream fos) throws IOException {
		// stars the slot's preference got (a bonus, a purchase) join the game's before it is saved
		happyPoints.restorePurchases();
		DataOutputStream out = new DataOutputStream(fos);
		// Each write here has its read at the same place in loadGame; the version leads so a
		// mismatch is caught first.
		out.writeInt(SAVE_VERSION);
		out.writeFloat(elapsedTime);
		out.writeLong(saveTime);
		out.writeFloat(worldWidth);
		writeBlock(out, levelController.saveState());
		writeBlock(out, ProgressRegistry.getInstance().save());
		writeBlock(out, stats.toBytes());
		writeBlock(out, signManager.saveState());
		writeBlock(out, challengeSign.save());
		writeBlock(out, notificationManager.save());
		writeBlock(out, shopBar.saveState());
		writeBlock(out, scrollBar.saveState());
		out.writeInt(happyPoints.getPoints());
		out.writeInt(happyPoints.getStoredCount());
		out.writeInt(coinCounter.amount);
		out.writeInt(scoreTracker.amount);
		out.writeInt(sheepCounter.amount);
		out.writeInt(progressTracker.amount);
		out.writeBoolean(rewards.enabled);
		out.writeBoolean(rewards.active);
		out.writeInt(rewards.bonus);
		// The scroller and the spawner write straight into the stream without blocks, so their
		// loads must read exactly what they wrote.
		scroller.save(out);
		mushrooms.save(out);
		// The objects are buffered, so their count can be written before them.
		ByteArrayOutputStream objects = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(objects);
		int count = 0;
		for (int i = 0, n = nodes.size(); i < n; i++) {
			GameObject node = nodes.get(i);
			// only the kinds createObject can make again are written, each in its own block so an
			// object reads exactly what it wrote
			if (!isSaved(node.getType())) continue;
			ByteArrayOutputStream one = new ByteArrayOutputStream();
			node.save(new DataOutputStream(one));
			// The type comes first, so createObject can build the right blank object before the
			// block is read.
			os.writeInt(node.getType());
			writeBlock(os, one.toByteArray());
			count++;
		}
		out.writeInt(count);
		out.write(objects.toByteArray());
		// coins lying on the pasture
		out.writeInt(flowers.size());
		for (int i = 0, n = flowers.size(); i < n; i++) {
			flowers.get(i).save(out);
		}
		// Flushed but not closed; the caller owns the file stream.
		out.flush();
	}

	private static boolean isSaved(int type) {
		// Only these eight kinds are saved; every other object (puffs, effects, flocks) is left
		// out.
		switch (type) {
		case TYPE_SHEEP:
		case TYPE_ENTITY:
		case TYPE_CLOUD:
		case TYPE_BACKGROUND:
		case TYPE_MAP_OBJECT:
		case TYPE_VISITOR:
		case TYPE_BEE:
		case TYPE_AIRPLANE:
			return true;
		}
		return false;
	}

	/**
	 * Each saved type maps to a blank object that its load fills; sheep start with the kind-0
	 * animation table.
	 */
	private GameObject createObject(int type) throws IOException {
		switch (type) {
		case TYPE_SHEEP:
			return new BattleUnit(getSheepClass(0), spriteLibrary, this, 0);
		case TYPE_ENTITY:
			return new WorldEntity(this);
		case TYPE_CLOUD:
			return new app.model.Critter(this, cloudSheet);
		case TYPE_BACKGROUND:
			return new BackgroundLayer(this, new CCTypes.ccColor3B(145, 197, 0));
		case TYPE_MAP_OBJECT:
			return new MapObjectNode(this, spriteLibrary);
		case TYPE_VISITOR:
			return new FlyingSheep(this, spriteLibrary);
		case TYPE_BEE:
			return new Critter(this, spriteLibrary);
		case TYPE_AIRPLANE:
			return new Airplane(this);
		}
		// An unknown type aborts the whole load through startGame's catch, which starts level 0.
		throw new IOException("unknown object type " + type);
	}

	private boolean loadGame(DataInputStream in) throws IOException {
		// A different version gives false, and startGame starts a new game.
		if (in.readInt() != SAVE_VERSION) return false;
		elapsedTime = in.readFloat();
		saveTime = in.readLong();
		worldWidth = in.readFloat();
		// the level controller reads the world while it restores the level type
		levelController.setGameLayer(this);
		levelController.restoreState(readBlock(in));
		// level is set before buildWorld, which starts a new timed phase right away.
		level = levelController.getCurrentLevel();
		buildWorld(worldWidth);
		// The blocks come back in the order saveGame wrote them.
		ProgressRegistry.getInstance().load(readBlock(in));
		stats.load(readBlock(in));
		signManager.loadState(readBlock(in));
		challengeSign.load(readBlock(in));
		notificationManager.load(readBlock(in));
		shopBar.restoreState(readBlock(in));
		scrollBar.restoreState(readBlock(in));
		happyPoints.setPoints(in.readInt());
		happyPoints.setStoredCount(in.readInt());
		coinCounter.amount = in.readInt();
		scoreTracker.amount = in.readInt();
		sheepCounter.amount = in.readInt();
		progressTracker.amount = in.readInt();
		rewards.enabled = in.readBoolean();
		rewards.active = in.readBoolean();
		rewards.bonus = in.readInt();
		scroller.load(in);
		mushrooms.load(in);
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			GameObject obj = createObject(in.readInt());
			// An object whose load fails is skipped, and since its whole block was read the stream
			// stays in step for the next one.
			if (!obj.load(new DataInputStream(new ByteArrayInputStream(readBlock(in))))) continue;
			// z comes from the render position the load restored.
			place((CCNode) obj, obj, -Math.round(obj.getRenderPosition().y));
			// The herd list is rebuilt from the loaded sheep.
			if (obj instanceof BattleUnit) units.add((BattleUnit) obj);
		}
		// a coin places and registers itself while loading
		count = in.readInt();
		for (int i = 0; i < count; i++) {
			new CollectibleSprite(this, 0).load(in);
		}
		// Reaching the end means success, even if some objects were skipped.
		return true;
	}

	// ---- parts that are only a few values or calls

	/** The herd's counts, over the sheep list. */
	public class Herd {
		public int size() {
			return units.size();
		}

		public int countSleeping() {
			int n = 0;
			for (BattleUnit u : units) if (u.isSleeping()) n++;
			return n;
		}

		public int countSleepingDry() {
			int n = 0;
			// Counts sheep that sleep and are not wet: 3 asleep with 1 of them wet gives 2.
			for (BattleUnit u : units) if (u.isSleeping() && !u.isWet()) n++;
			return n;
		}

		public int countWet() {
			int n = 0;
			for (BattleUnit u : units) if (u.isWet()) n++;
			return n;
		}

		public int countHappy() {
			int n = 0;
			for (BattleUnit u : units) if (u.isHappy()) n++;
			return n;
		}

		public int countDancing() {
			int n = 0;
			for (BattleUnit u : units) if (u.isDancing()) n++;
			return n;
		}

		public int countShadow() {
			int n = 0;
			for (BattleUnit u : units) if (u.isInShadow()) n++;
			return n;
		}

		public int countNamed() {
			int n = 0;
			// A name counts only when it is non-null and not empty.
			for (BattleUnit u : units) if (u.getName() != null && u.getName().length() > 0) n++;
			return n;
		}

		public int countInjectable() {
			int n = 0;
			for (BattleUnit u : units) if (u.isInjectable()) n++;
			return n;
		}

		public int countPlush() {
			int n = 0;
			for (BattleUnit u : units) if (u.isPlush()) n++;
			return n;
		}

		public int countHeatable() {
			int n = 0;
			for (BattleUnit u : units) if (u.isHeatable()) n++;
			return n;
		}

		public int countOverheatable() {
			int n = 0;
			for (BattleUnit u : units) if (u.isOverheatable()) n++;
			return n;
		}
	}

	/** Clouds by weather kind (ObjectIndex counts them) and the snowy trees. */
	public class Weather {
		public int countClouds(int weatherKind) {
			// The counters are kept by ObjectIndex; removeNode decrements them for sky clouds.
			return objectIndex.getCounter(weatherKind);
		}

		public int countSnowyTrees() {
			int n = 0;
			for (GameObject o : nodes) {
				// Found by the entity's behavior type, in one pass over all objects.
				if (o instanceof WorldEntity && ((WorldEntity) o).behavior instanceof SnowTreeEntity) n++;
			}
			return n;
		}
	}

	/**
	 * Pacing of challenges: a photo challenge is ready when no photo is being taken and the
	 * delay set by the last challenge has run out; the event state is the strongest weather.
	 */
	public class Movement {
		/**
		 * Seconds left before the next photo challenge; it counts down while the game runs and may
		 * go below zero.
		 */
		private float delay;

		public void delay(int seconds) {
			delay = seconds;
		}

		void update(float dt) {
			// Ticks only from update, so the delay does not run down during a pause.
			if (delay > 0) delay -= dt;
		}

		public boolean isPhotoReady() {
			return gameState == 0 && delay <= 0;
		}

		public int getState() {
			// Scans from 16 down, so counters at 2 and 8 give 8, and no counter gives 0.
			for (int kind = 16; kind > 0; kind--) {
				if (objectIndex.getCounter(kind) > 0) return kind;
			}
			return 0;
		}

		public boolean isEventActive() {
			// Only weather 16 counts as an event.
			return getState() >= 16;
		}
	}

	/**
	 * Game events. play(id) takes a challenge's id (2 grass grown, 9 flower grown, 14 happy points
	 * collected ...) and advances the challenge shown on the sign; spawn(idx, x, y, radius) takes a
	 * sign's index: the player did what that sign asks (SignManager.onSignTouched).
	 */
	public class Effects {
		public void play(int id) {
			// The id goes straight to the challenge sign.
			challengeSign.advance(id);
		}

		public void spawn(int id, float x, float y, float z) {
			signManager.onSignTouched(id, x, y, z);
		}
	}

	/**
	 * The sheep's events and the loops that run while a state lasts. play(id) takes a challenge's
	 * id, as Effects.play does (6 knocked by a rolling sheep, 16 caught, 25 hit by a landed sheep,
	 * 26 rolled into a rock or the edge, 28 a long roll, 32 a sheep rolled into another). The right
	 * loop runs while a sheep is happy and the tint loop while it stands in shade; they count the
	 * happy (20) and shadow (24) sheep in stats, and a dying sheep stops them.
	 */
	public class Sounds {
		/**
		 * Flags by loop key; a key never set reads as off.
		 */
		private final SparseArray<Boolean> loops = new SparseArray<Boolean>();

		public void play(int id) {
			// Forwarded to Effects.play, so sheep events reach the challenge sign.
			effects.play(id);
		}

		private void set(int loop, boolean on) {
			loops.put(loop, on);
		}

		public boolean isActive(int loop) {
			Boolean on = loops.get(loop);
			// A missing entry counts as off.
			return on != null && on;
		}

		/** Starts a new frame of the left/right loops. */
		public void begin() {
			set(LOOP_LEFT, false);
			set(LOOP_RIGHT, false);
		}

		/**
		 * Does nothing.
		 */
		public void update() {
		}

		public void startLowHealthAlarm() { set(LOOP_ALARM, true); }
		public void stopLowHealthAlarm() { set(LOOP_ALARM, false); }
		public void startShivering() { set(LOOP_SHIVER, true); }
		public void stopShivering() { set(LOOP_SHIVER, false); }
		public void startOverheating() { set(LOOP_HEAT, true); }
		public void stopOverheating() { set(LOOP_HEAT, false); }
		public void startLeft() { set(LOOP_LEFT, true); }
		public void stopLeft() { set(LOOP_LEFT, false); }
		/**
		 * Every start and stop touches the stats whatever the current flag is, so starts and stops
		 * must come in pairs for the counts to stay right.
		 */
		public void startRight() { set(LOOP_RIGHT, true); stats.registerFed(); }
		public void stopRight() { set(LOOP_RIGHT, false); stats.undoFed(); }
		public void startTintLoop() { set(LOOP_TINT, true); stats.registerDoor(); }
		public void stopTintLoop() { set(LOOP_TINT, false); stats.undoDoor(); }
		public void startFastLayer() { set(LAYER_FAST, true); }
		public void stopFastLayer() { set(LAYER_FAST, false); }
		public void startLabelLayer() { set(LAYER_LABEL, true); }
		public void stopLabelLayer() { set(LAYER_LABEL, false); }
		/**
		 * This stop also undoes a fed count, like stopRight.
		 */
		public void stopModeOneLayer() { set(LAYER_MODE_ONE, false); stats.undoFed(); }
		public void stopModeTwoLayer() { set(LAYER_MODE_TWO, false); }
		public void stopHungryLayer() { set(LAYER_HUNGRY, false); }
		public void stopActivityLayer() { set(LAYER_ACTIVITY, false); }
		public void stopAltActivityLayer() { set(LAYER_ALT_ACTIVITY, false); }
		public void stopSpecialLayer() { set(LAYER_SPECIAL, false); stats.undoDoor(); }
	}

	/**
	 * Keys into the loops array, one per loop or layer.
	 */
	private static final int LOOP_ALARM = 0, LOOP_SHIVER = 1, LOOP_HEAT = 2, LOOP_LEFT = 3, LOOP_RIGHT = 4,
			LOOP_TINT = 5, LAYER_FAST = 6, LAYER_LABEL = 7, LAYER_MODE_ONE = 8, LAYER_MODE_TWO = 9,
			LAYER_HUNGRY = 10, LAYER_ACTIVITY = 11, LAYER_ALT_ACTIVITY = 12, LAYER_SPECIAL = 13;

	/**
	 * What the tutorial signs grant: switches they turn on as they show and hide, happy points
	 * they add, and whether a rewarded video can be offered (the reward bubble).
	 */
	public class Rewards {
		/**
		 * Only enabled, active and bonus are saved (saveGame reads them directly); the other flags
		 * are false after a load.
		 */
		private boolean enabled, active, progressVisible, hidden, locked, visible, frozen;
		private int bonus;

		/** All signs were reset: the switches are off again. */
		public void clearHerd() {
			// Clears the bonus count only; happy points that were already granted stay.
			enabled = active = progressVisible = hidden = locked = visible = frozen = false;
			bonus = 0;
		}

		public void setEnabled(boolean on) { enabled = on; }
		public void setActive(boolean on) { active = on; }
		public void setProgressVisible(boolean on) { progressVisible = on; }
		public void setHidden(boolean on) { hidden = on; }
		public void setLocked(boolean on) { locked = on; }
		public void setVisible(boolean on) { visible = on; }
		public void setFrozen(boolean on) { frozen = on; }

		/** The rewards were switched on and have been activated. */
		public boolean isReady() {
			return enabled && active;
		}

		/** Sign 8's rewards are still to come: it activates them as it is hidden. */
		public boolean isPending() {
			// True until the rewards are activated, whether or not they were enabled.
			return !active;
		}

		public void addCount(int points) {
			happyPoints.addPoints(points);
		}

		public void addBonus(int points) {
			// Counted apart as well, so getBonusValue can tell whether any bonus was granted.
			bonus += points;
			happyPoints.addPoints(points);
		}

		/** A rewarded video can be shown now. */
		public boolean isAvailable() {
			// Null-guarded for a scene without a group or a rewarded video.
			return group != null && group.rewardedVideo != null && group.rewardedVideo.canShowRewarded();
		}
	}

	/** What the sheep may do on this level: the level without difficulty (type 12) is peaceful. */
	public class Features {
		public boolean allowsAttack() {
			// No level applied yet counts as attack allowed; otherwise only a difficulty above 0
			// allows it.
			return level == null || level.difficulty > 0;
		}

		/** Moods change only while the game runs. */
		public boolean allowsMood() {
			return !isPaused();
		}

		/** The level's events (the clear sky after the last rain cloud) count while the game runs. */
		public boolean isEnabled() {
			return !isPaused();
		}
	}

	/** The game's clock: its speed in frames a second, 60 being the normal pace. */
	public static class Timeline {
		public void setSpeed(float framesPerSecond) {
			// The scheduler's time scale is the ratio to 60: 30 gives 0.5, half speed.
			CCScheduler.sharedScheduler().setTimeScale(framesPerSecond / 60.0f);
		}
	}

	/** Shop items unlocked by levels, turns and signs. */
	public class ItemUnlocks {
		/** A newly unlocked item is announced; collecting the notice puts it on the bar. */
		public void unlock(int id) {
			// Only a flag that was never set (null) brings a notice; a flag set to false stays
			// quiet.
			if (ProgressRegistry.getInstance().getFlag(id) == null) notificationManager.stack.addItem(id);
			// Set after the check, so later unlocks of the same item are not announced.
			ProgressRegistry.getInstance().setFlag(id, true);
		}

		public void update() {
			scrollBar.refreshItems();
		}
	}

	/** Cloud counts below which clouds merge by themselves or when dragged together. */
	public static class HerdLimits {
		/**
		 * Fixed numbers, the same on every level.
		 */
		public int getAutoMergeLimit() {
			return 8;
		}

		public int getDragMergeLimit() {
			return 16;
		}
	}

	/** A running total. */
	public static class Counter {
		/**
		 * Public, and written and read directly by saveGame and loadGame.
		 */
		public int amount;

		public void add(int v) {
			amount += v;
		}

		public int getScore() {
			return amount;
		}

		public int getCount() {
			return amount;
		}

		/** A score as the notifications show it, with the locale's digit grouping. */
		public String format(int score) {
			// Uses the default locale's digit grouping.
			return NumberFormat.getIntegerInstance().format(score);
		}

		public void reset() {
			amount = 0;
		}
	}
}
