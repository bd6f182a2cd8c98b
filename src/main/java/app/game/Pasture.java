package app.game;

import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.opengl.GLES10;
import android.util.SparseArray;

import app.challenge.ChallengeSign;
import app.config.RemoteConfig;
import app.creature.Critter;
import app.creature.FlyingSheep;
import app.creature2.BattleUnit;
import app.creature2.BirdFlock;
import app.creature2.Cloud;
import app.entities.Spawner;
import app.entities.WorldEntity;
import app.loading.PauseMenuLayer;
import app.loading.UiSpriteFrames;
import app.model.Barrier;
import app.model.CloudAnimations;
import app.model.GameObject;
import app.model.MapObjectBehavior;
import app.model.MapObjectNode;
import app.model.PlayfulActor;
import app.model.SpriteLibrary;
import app.notification.NotificationManager2;
import app.notification.NotificationStack;
import app.scenery.Airplane;
import app.scenery.BackgroundLayer;
import app.sheep.SheepActionFactory;
import app.shop.ItemScrollBar;
import app.shop.ShopBar;
import app.shop.ShopFrames;
import app.shop.ShopTray;
import app.sprite.SignManager;
import app.zalvobex.ElasticScroller;
import app.zalvobex.ZalvoBexActions;
import app.zalvobex.ZalvoBexPanel;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.UI.UIAcceleration;
import com.hg.android.UI.UIAccelerometer;
import com.hg.android.UI.UIAccelerometerDelegate;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.support.UITouch;
import com.hg.cloudsandsheep.GameConfig;
import com.hg.cloudsandsheep.MainGroup;

import effects.CollectibleSprite;
import effects.EffectSpawner;
import effects.SpriteFrameLibrary;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Random;

/**
 * The game scene: it creates the world's parts (level controller, spatial grid, generator,
 * spawners, stats, scroller, shop, signs, challenges, notifications, herd and clouds), keeps the
 * placed objects, runs the update loop, routes touches to the object under the finger and writes
 * and reads the save stream.
 */
public class Pasture extends CCScene implements CCTargetedTouchDelegate, UIAccelerometerDelegate {

	// LevelConfig and GameConfig defaults (per-type overrides are in ScenarioManager).
	public static float scoreMultiplier = 3.0f;
	public static float maxSpeedX = 40.0f;
	public static float maxSpeedY = 17.0f;
	public static float maxSpeedZ = 15.0f;
	public static float tiltLimitA = 14.0f;
	public static float tiltLimitB = 8.0f;
	public static boolean tiltEnabled = true;
	public static int defaultCapacity = 0;

	private static final int SAVE_VERSION = 1;

	/** Object types of the save stream (GameObject.getType()). */
	private static final int TYPE_SHEEP = 1, TYPE_ENTITY = 2, TYPE_CLOUD = 3, TYPE_BACKGROUND = 5,
			TYPE_MAP_OBJECT = 14, TYPE_VISITOR = 23, TYPE_BEE = 24, TYPE_AIRPLANE = 25;

	public Random random;
	private MainGroup group;
	public RemoteConfig config;
	private UiSpriteFrames uiFrames;
	public SpriteLibrary spriteLibrary;
	private SpriteFrameLibrary frameSet;
	private CloudAnimations cloudSheet;
	private SheepActionFactory sheepActions;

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
	private long saveTime;
	private float worldWidth;
	private float worldHeight;
	private float topLimit;
	private ScenarioManager.LevelConfig level;
	private final ArrayList<Updatable> phases = new ArrayList<Updatable>();
	private Updatable phase;

	// objects
	private final ArrayList<GameObject> nodes = new ArrayList<GameObject>();
	public final ArrayList<BattleUnit> units = new ArrayList<BattleUnit>();
	public final Herd flock = new Herd();
	private final ArrayList<app.model.Critter> clouds = new ArrayList<app.model.Critter>();
	public final Weather weather = new Weather();
	private final ArrayList<CollectibleSprite> flowers = new ArrayList<CollectibleSprite>();
	private final ArrayList<Object> foodItems = new ArrayList<Object>();
	private final ArrayList<Object> listeners = new ArrayList<Object>();
	private int reservedSheep;
	private int lastId;

	// scene parts
	public CCNode sceneNode;
	public CCNode shadowLayer;
	public CCNode foreground;
	public ZalvoBexPanel happyPoints;
	public SignManager signManager;
	public ChallengeSign challengeSign;
	public ShopBar shopBar;
	public ShopTray shop;
	public ItemScrollBar scrollBar;
	public NotificationStack notifications;
	public NotificationManager2 notificationManager;
	public EffectSpawner effects;
	public TouchTracker touchTracker;
	public ScreenshotCaptioner hud;
	public InterstitialCountdown countdown;
	public final Achievements achievements = new Achievements();
	public final Counter coinCounter = new Counter();
	public final Counter scoreTracker = new Counter();
	public final Counter sheepCounter = new Counter();

	// input and state
	public int gameState;
	private boolean paused;
	private float tiltX;
	private float scrollSpeed;
	private float viewOffsetX, viewOffsetY;
	private app.model.Movable grabbed;
	private final CGPoint touchStart = new CGPoint();
	private final CGPoint touchLast = new CGPoint();
	private boolean touchDragged;
	private boolean touchActive;
	private float idleTime;
	private DataInputStream saveStream;
	private app.game.ScreenshotScene screenshot;

	public Pasture() {
	}

	/** Hands over the activity, its remote config, the ui frames and the shared random. */
	public void attachGroup(MainGroup mainGroup, RemoteConfig gameData, UiSpriteFrames frames, Random rnd) {
		group = mainGroup;
		config = gameData;
		uiFrames = frames;
		random = rnd;
		spriteLibrary = new SpriteLibrary();
		frameSet = new SpriteFrameLibrary();
		cloudSheet = new CloudAnimations();
		sheepActions = new SheepActionFactory();
	}

	public MainGroup getGroup() {
		return group;
	}

	/** The save read by startGame instead of starting at level 0. */
	public void setSaveStream(FileInputStream in) {
		saveStream = new DataInputStream(in);
	}

	/**
	 * Creates the parts and either restores the saved game or starts the first level.
	 */
	public void startGame(GameConfig conf) {
		sceneNode = CCNode.node(CCNode.class);
		addChild(sceneNode, 0);
		shadowLayer = CCNode.node(CCNode.class);
		sceneNode.addChild(shadowLayer, -100000);
		foreground = CCNode.node(CCNode.class);
		sceneNode.addChild(foreground, 100000);

		stats = new GameStats(this);
		objectIndex = new ObjectIndex(this);
		notificationManager = new NotificationManager2(this);
		notifications = new NotificationStack(this);
		addChild(notifications, 120);
		effects = new EffectSpawner(this);
		happyPoints = new ZalvoBexPanel(this, new ZalvoBexActions());
		signManager = new SignManager(this);
		challengeSign = new ChallengeSign(this);
		ShopFrames shopFrames = new ShopFrames();
		shopBar = new ShopBar(this, shopFrames);
		shop = shopBar.getSlots();
		scrollBar = new ItemScrollBar(this, shopFrames, null);
		addChild(scrollBar.asNode(), 90);
		touchTracker = new TouchTracker(this);
		countdown = new InterstitialCountdown(this);

		levelController = new ScenarioManager();
		boolean loaded = false;
		if (saveStream != null) {
			try {
				loaded = loadGame(saveStream);
			} catch (IOException e) {
				loaded = false;
			}
			try {
				saveStream.close();
			} catch (IOException e) {
			}
			saveStream = null;
		}
		if (!loaded) {
			levelController.setGameLayer(this);
			levelController.startLevel(0, -1);
		}
		notificationManager.onStart();
		scheduleUpdate();
	}

	// ---- level

	/** Called by ScenarioManager.startLevel before the new level is applied. */
	public void clearScene() {
		for (int i = nodes.size() - 1; i >= 0; i--) {
			GameObject n = nodes.get(i);
			if (n instanceof CCNode) {
				((CCNode) n).removeFromParentAndCleanup(true);
			}
		}
		nodes.clear();
		units.clear();
		clouds.clear();
		flowers.clear();
		foodItems.clear();
		listeners.clear();
		spawner = null;
		reservedSheep = 0;
		if (objectIndex != null) objectIndex.reset();
		if (stats != null) stats.reset();
		if (mushrooms != null) mushrooms.reset();
		phases.clear();
		phase = null;
	}

	/** Sizes the world for the level, builds its parts and fills it. */
	public void applyLevel(ScenarioManager.LevelConfig config) {
		level = config;
		buildWorld(config.levelScale);
		generator.spawnEffects(config, getLevel());
		generator.populate(config.levelType, config.slotCount);
		spawnHerd(Math.max(3, config.bonusCount));
		spawnClouds(Math.max(2, Math.round(worldWidth / getViewSize().width) + 1));
		stats.finishSampling();
	}

	private void buildWorld(float width) {
		CGSize view = getViewSize();
		worldWidth = width;
		worldHeight = view.height * 0.5f;
		topLimit = view.height;
		grid = new SpatialGrid(this, 40.0f, 3);
		scroller = new ElasticScroller(this);
		generator = new WorldGenerator(this, spriteLibrary);
		mushrooms = new ObjectSpawner(this);
		phases.clear();
		phases.add(new TimedSpawner(this));
		phases.add(new CloudDrift(this));
		phases.add(new CloudSway(this));
		phases.add(new IdleTimer(this));
		phase = null;
		resetSpawnTimer();
	}

	public void hideHud() {
		if (happyPoints != null) happyPoints.layoutRoot();
	}

	public void showTip(int levelIndex) {
		if (notificationManager != null) notificationManager.onLevelReached(levelIndex);
	}

	/** Ends the level: the level controller shows the statistics and starts the next level. */
	public void finishLevel(int itemIndex) {
		levelController.transitionToNextLevel(itemIndex);
	}

	public void resetScene() {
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

	public float getTopLimit() {
		return topLimit;
	}

	public CGSize getViewSize() {
		return CCDirector.sharedDirector().winSize();
	}

	public CGSize getWinSize() {
		return getViewSize();
	}

	public float getTopBarHeight() {
		return getViewSize().height * viewOffsetY;
	}

	public int getLevel() {
		return -Math.round(worldHeight) - 10;
	}

	public float clampX(float x, float y, float left, float right) {
		return Math.max(left, Math.min(x, worldWidth - right));
	}

	public float getScrollY() {
		return getViewSize().height * viewOffsetY;
	}

	public void setViewOffset(float x, float y, boolean animate) {
		viewOffsetX = x;
		viewOffsetY = y;
		if (sceneNode != null) {
			sceneNode.setPosition(0, -getViewSize().height * y);
		}
	}

	public void setScrollSpeed(float speed) {
		scrollSpeed = speed;
	}

	public float getTiltX() {
		return tiltEnabled ? tiltX : 0.0f;
	}

	public void setAccelerometerEnabled(boolean enabled) {
		tiltX = 0;
		if (enabled) {
			UIAccelerometer.sharedAccelerometer().setDelegate(this);
		} else {
			UIAccelerometer.sharedAccelerometer().setDelegate(null);
		}
	}

	@Override
	public void accelerometer(Sensor sensor, UIAcceleration acceleration) {
		// low-pass filtered sideways tilt
		tiltX = tiltX * 0.9f + (float) acceleration.x * 0.1f;
	}

	// ---- parts by name

	public WorldGenerator getListenerNodes() {
		return generator;
	}

	public SpriteFrameLibrary getDecorCache() {
		return frameSet;
	}

	public ArrayList<GameObject> getNodes() {
		return nodes;
	}

	public ArrayList<BattleUnit> getSheepList() {
		return units;
	}

	public ArrayList<CollectibleSprite> getFlowers() {
		return flowers;
	}

	public float getAccumulator() {
		return accumulator;
	}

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
		return paused;
	}

	// ---- placing objects

	private void place(CCNode node, GameObject obj, int z) {
		sceneNode.addChild(node, z);
		nodes.add(obj);
		obj.updateRenderPosition();
	}

	public void addNode(BackgroundLayer layer, int z) {
		place(layer, layer, z);
	}

	public void addItem(WorldEntity entity) {
		place(entity, entity, -Math.round(entity.getPosition().y));
	}

	public void insertItem(WorldEntity entity, boolean front) {
		sceneNode.addChild(entity, front ? -Math.round(entity.getPosition().y) : getLevel());
		nodes.add(front ? nodes.size() : 0, entity);
		entity.updateRenderPosition();
	}

	public void removeItem(WorldEntity entity) {
		removeNode(entity);
	}

	public void addDecor(Airplane airplane) {
		place(airplane, airplane, getLevel() - 20);
	}

	public MapObjectNode addActor(float x, float y, MapObjectBehavior behavior) {
		MapObjectNode node = new MapObjectNode(this, spriteLibrary);
		node.setup(x, y, behavior);
		place(node, node, -Math.round(y));
		node.refreshLayout();
		return node;
	}

	public void removeNode(GameObject node) {
		nodes.remove(node);
		if (node instanceof CCNode) {
			((CCNode) node).removeFromParentAndCleanup(true);
		}
	}

	public Critter addLabel(float x, float y) {
		Critter bee = new Critter(this, spriteLibrary);
		bee.setup(x, y);
		place(bee, bee, -Math.round(y));
		return bee;
	}

	public FlyingSheep addBubble(float x, float y) {
		FlyingSheep visitor = new FlyingSheep(this, spriteLibrary);
		visitor.setup(x, y);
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
		foodItems.add(food);
	}

	public void removeFoodItem(PlayfulActor food) {
		foodItems.remove(food);
	}

	public void removeFood(Barrier food) {
		foodItems.remove(food);
	}

	public ArrayList<Object> getFoodItems() {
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

	public int nextId() {
		return ++lastId;
	}

	// ---- herd

	public SheepActionFactory getSheepClass(int direction) {
		return sheepActions;
	}

	private void spawnHerd(int count) {
		for (int i = 0; i < count; i++) {
			float x = worldWidth * (0.2f + 0.6f * random.nextFloat());
			float y = worldHeight * (0.2f + 0.6f * random.nextFloat());
			spawnSheepAt(x, y, 0, random.nextBoolean() ? 1 : -1);
		}
	}

	/** Makes a sheep through BattleUnit and SheepActionFactory and adds it to the herd. */
	public BattleUnit spawnSheepAt(float x, float y, float height, int direction) {
		BattleUnit sheep = new BattleUnit(sheepActions, spriteLibrary, this, direction);
		sheep.init();
		sheep.moveTo(x, y);
		addSheep(sheep);
		return sheep;
	}

	private void addSheep(BattleUnit sheep) {
		units.add(sheep);
		place(sheep, sheep, -Math.round(sheep.getPosition().y));
		sheepCounter.add(1);
	}

	public void removeSheep(BattleUnit sheep, boolean cleanup) {
		units.remove(sheep);
		nodes.remove(sheep);
		sheep.removeFromParentAndCleanup(cleanup);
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
		return 20 + 2 * levelController.getLevelIndex();
	}

	public boolean hasActiveAction(short tag) {
		for (int i = 0, n = units.size(); i < n; i++) {
			if (units.get(i).getActionByTag(tag) != null) return true;
		}
		return false;
	}

	// ---- clouds and weather

	private void spawnClouds(int count) {
		for (int i = 0; i < count; i++) {
			spawnCloud(random.nextFloat() * worldWidth, worldHeight * random.nextFloat(), topLimit * (0.5f + 0.3f * random.nextFloat()),
					false, 0, false, 1.0f);
		}
	}

	/** Creates a cloud at x/y, height z, with the given weather kind. */
	public app.model.Critter spawnCloud(float x, float y, float z, boolean right, int weather, boolean small, float scale) {
		app.model.Critter cloud = new app.model.Critter(this, cloudSheet);
		cloud.initCritter(x, y, Math.round(z));
		clouds.add(cloud);
		place(cloud, cloud, -Math.round(y));
		return cloud;
	}

	public void removeCloud(Cloud cloud) {
		removeNode(cloud);
	}

	public float getWindForce() {
		return scrollSpeed;
	}

	public float getGravity() {
		return GameConfig.getInstance().gravity;
	}

	// ---- money, score, achievements

	public void reportAchievement(String id) {
		group.googleLogin.unlockAchievement(id);
	}

	public void reportAchievement(String id, int steps) {
		group.googleLogin.incrementAchievement(id, steps);
	}

	public void unlockAchievement(String id) {
		reportAchievement(id);
	}

	public void incrementAchievement(String id, int steps) {
		reportAchievement(id, steps);
	}

	public void addScore(String leaderboard, int amount) {
		scoreTracker.add(amount);
		group.googleLogin.submitScore3(scoreTracker.getScore());
	}

	public void spawnCoins(int count, boolean burst, int effect) {
		coinCounter.add(count);
		happyPoints.addPoints(count);
	}

	public void refreshHud() {
		happyPoints.layoutRoot();
	}

	/** The timed gift: one point per full hour since the last save. */
	public void rewardTime(long serverTimeMs) {
		long hours = (serverTimeMs - saveTime) / (60L * 60L * 1000L);
		if (saveTime > 0 && hours > 0) {
			happyPoints.addPoints((int) Math.min(hours, 24));
		}
		saveTime = serverTimeMs;
	}

	// ---- update loop

	public void resetSpawnTimer() {
		if (phases.isEmpty()) return;
		phase = phases.get(random.nextInt(phases.size()));
		phase.start();
	}

	public void triggerTimedEvent() {
		if (spawner != null) spawner.addPending(1);
	}

	public void maybeSpawnVisitor(float chance) {
		if (spawner != null && random.nextFloat() * chance < 1.0f) spawner.addPending(1);
	}

	@Override
	public void update(float dt) {
		if (paused) return;
		elapsedTime += dt;
		accumulator += dt;
		idleTime += dt;
		if (scroller != null && scroller.update(dt, elapsedTime)) {
			for (int i = 0, n = nodes.size(); i < n; i++) {
				nodes.get(i).updateRenderPosition();
			}
		}
		if (grid != null) grid.resolveCollisions();
		if (phase != null) phase.update(dt);
		if (mushrooms != null) mushrooms.addTime(dt);
		signManager.update(dt);
		happyPoints.update(dt);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 10, true);
	}

	@Override
	public void onExit() {
		CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		super.onExit();
	}

	// ---- touches

	private app.model.Movable findTouchable(float x, float y) {
		app.model.Movable best = null;
		float bestDistance = Float.POSITIVE_INFINITY;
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
		if (gameState != 0) return false;
		CGPoint p = CCDirector.sharedDirector().convertToGL(touch.locationInView());
		touchStart.set(p);
		touchLast.set(p);
		touchDragged = false;
		touchActive = true;
		idleTime = 0;
		grabbed = null;
		app.model.Movable m = findTouchable(p.x, p.y);
		if (m != null && m.contains(p.x, p.y)) {
			grabbed = m;
		}
		return true;
	}

	@Override
	public void ccTouchMoved(UITouch touch) {
		CGPoint p = CCDirector.sharedDirector().convertToGL(touch.locationInView());
		float dx = p.x - touchLast.x;
		float dy = p.y - touchLast.y;
		touchLast.set(p);
		if (Math.abs(p.x - touchStart.x) + Math.abs(p.y - touchStart.y) > 10) touchDragged = true;
		if (grabbed != null) {
			grabbed.moveBy(dx, dy);
		} else if (scroller != null) {
			scroller.onDrag(-dx);
		}
	}

	@Override
	public void ccTouchEnded(UITouch touch) {
		touchActive = false;
		if (grabbed != null) {
			grabbed.reset();
			grabbed = null;
		} else if (scroller != null) {
			scroller.onRelease();
		}
	}

	@Override
	public void ccTouchCancelled(UITouch touch) {
		ccTouchEnded(touch);
	}

	public boolean isTouchIdle() {
		return !touchActive && idleTime > 5.0f;
	}

	// ---- pause and photo

	public void pause() {
		PauseMenuLayer menu = new PauseMenuLayer(group, this, uiFrames, config, null);
		menu.init();
		CCDirector.sharedDirector().pushScene(menu);
	}

	public void takePhoto() {
		screenshot = ScreenshotScene.create(this);
		CCDirector.sharedDirector().pushScene(screenshot);
	}

	@Override
	public void visit() {
		super.visit();
		if (gameState == 5 && screenshot != null) {
			gameState = 0;
			screenshot.onBitmapReady(grabFrame());
		}
	}

	private Bitmap grabFrame() {
		CGSize s = getViewSize();
		int w = Math.max(1, (int) s.width), h = Math.max(1, (int) s.height);
		ByteBuffer buf = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
		GLES10.glReadPixels(0, 0, w, h, GLES10.GL_RGBA, GLES10.GL_UNSIGNED_BYTE, buf);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		buf.rewind();
		bitmap.copyPixelsFromBuffer(buf);
		return bitmap;
	}

	// ---- save stream

	private static void writeBlock(DataOutputStream out, byte[] data) throws IOException {
		out.writeInt(data.length);
		out.write(data);
	}

	private static byte[] readBlock(DataInputStream in) throws IOException {
		byte[] data = new byte[in.readInt()];
		in.readFully(data);
		return data;
	}

	/** Writes the whole game: level, parts and every placed object. */
	public void saveGame(FileOutputStream fos) throws IOException {
		DataOutputStream out = new DataOutputStream(fos);
		out.writeInt(SAVE_VERSION);
		out.writeFloat(elapsedTime);
		out.writeLong(saveTime);
		writeBlock(out, levelController.saveState());
		out.writeFloat(worldWidth);
		writeBlock(out, stats.toBytes());
		writeBlock(out, signManager.saveState());
		writeBlock(out, challengeSign.save());
		writeBlock(out, notificationManager.save());
		writeBlock(out, shopBar.saveState());
		writeBlock(out, scrollBar.saveState());
		out.writeInt(happyPoints.getPoints());
		out.writeInt(coinCounter.amount);
		out.writeInt(scoreTracker.amount);
		scroller.save(out);
		mushrooms.save(out);
		ByteArrayOutputStream objects = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(objects);
		int count = 0;
		for (int i = 0, n = nodes.size(); i < n; i++) {
			GameObject node = nodes.get(i);
			os.writeInt(node.getType());
			node.save(os);
			count++;
		}
		out.writeInt(count);
		out.write(objects.toByteArray());
		out.flush();
	}

	private GameObject createObject(int type) {
		switch (type) {
		case TYPE_SHEEP:
			return new BattleUnit(sheepActions, spriteLibrary, this, 1);
		case TYPE_ENTITY:
			return new WorldEntity(this);
		case TYPE_CLOUD:
			return new app.model.Critter(this, cloudSheet);
		case TYPE_BACKGROUND:
			return new BackgroundLayer(this, null);
		case TYPE_MAP_OBJECT:
			return new MapObjectNode(this, spriteLibrary);
		case TYPE_VISITOR:
			return new FlyingSheep(this, spriteLibrary);
		case TYPE_BEE:
			return new Critter(this, spriteLibrary);
		case TYPE_AIRPLANE:
			return new Airplane(this);
		}
		throw new IOException("unknown object type " + type);
	}

	private boolean loadGame(DataInputStream in) throws IOException {
		if (in.readInt() != SAVE_VERSION) return false;
		elapsedTime = in.readFloat();
		saveTime = in.readLong();
		levelController.restoreState(readBlock(in));
		levelController.setGameLayer(this);
		level = levelController.getCurrentLevel();
		buildWorld(in.readFloat());
		stats.load(readBlock(in));
		signManager.loadState(readBlock(in));
		challengeSign.load(readBlock(in));
		notificationManager.load(readBlock(in));
		shopBar.restoreState(readBlock(in));
		scrollBar.restoreState(readBlock(in));
		happyPoints.setPoints(in.readInt());
		coinCounter.amount = in.readInt();
		scoreTracker.amount = in.readInt();
		scroller.load(in);
		mushrooms.load(in);
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			GameObject obj = createObject(in.readInt());
			if (!obj.load(in)) continue;
			int z = -Math.round(obj.getRenderPosition().y);
			if (obj instanceof BackgroundLayer) z = getLevel() - 10;
			place((CCNode) obj, obj, z);
			if (obj instanceof BattleUnit) units.add((BattleUnit) obj);
			if (obj instanceof app.model.Critter) clouds.add((app.model.Critter) obj);
		}
		return true;
	}

	// ---- facades for parts that have no class of their own

	/** The herd's counts over the sheep list. */
	public class Herd {
		public int size() {
			return units.size();
		}

		public int getSize() {
			return units.size();
		}

		public int count() {
			return units.size();
		}

		public int countSleeping() {
			int n = 0;
			for (BattleUnit u : units) if (u.isSleeping()) n++;
			return n;
		}
	}

	/** Cloud counts by weather kind. */
	public class Weather {
		public int countClouds(int weatherKind) {
			int n = 0;
			for (app.model.Critter c : clouds) if (c.stats.getWeather() == weatherKind) n++;
			return n;
		}
	}

	/** Achievements by index, reported through the games services. */
	public class Achievements {
		private final SparseArray<Achievement> list = new SparseArray<Achievement>();

		public Achievement get(int index) {
			Achievement a = list.get(index);
			if (a == null) {
				a = new Achievement();
				list.put(index, a);
			}
			return a;
		}

		public void unlock(int index) {
			get(index).state = 6;
		}

		public void increment(int index) {
			get(index).steps++;
		}

		public void update() {
		}
	}

	public static class Achievement {
		int state;
		int steps;

		public int getState() {
			return state;
		}
	}

	/** A running total. */
	public static class Counter {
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

		public void reset() {
			amount = 0;
		}
	}
}
