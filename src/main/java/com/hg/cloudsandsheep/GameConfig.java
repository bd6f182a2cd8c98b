/*
 * Holds tunable game settings as public mutable fields in one lazily created shared instance, and
 * lets code subscribe to change notices. Writing a field notifies no one: a caller changes fields
 * and then calls notifyListeners, which passes the same instance to each listener in registration
 * order. Many defaults are copied from static fields of other classes when the instance is built,
 * so later changes to those statics reach it only after reset and a new getInstance.
 */
package com.hg.cloudsandsheep;

import app.zalvobex.ElasticScroller;

import app.game.Pasture;

import app.model.CloudGroup;
import app.model.Critter;

import app.creature2.BattleUnit;
import app.creature2.NeedsController;
import app.creature2.TrailPath;

import java.util.ArrayList;

/**
 * Singleton holding game configuration values and notifying registered listeners.
 */
public class GameConfig {
    /**
     * Null until the first getInstance call, and again after reset.
     */
    private static GameConfig instance;

    /**
     * Keeps registration order, and addListener rejects duplicates; an instance built after reset
     * starts with no listeners.
     */
    private ArrayList<ConfigListener> listeners = new ArrayList<>();

    public interface ConfigListener {
        void onConfigChanged(GameConfig config);
    }

    public float scale = 1f;
    public int lives = 3;
    public int maxItems = 15;
    public int startItems = 15;
    public float spawnInterval = 15f;
    public boolean soundEnabled = true;
    public float gravity = Pasture.scoreMultiplier;
    public float minX = Pasture.maxSpeedX;
    public float minY = Pasture.maxSpeedY;
    public float maxX = Pasture.maxSpeedZ;
    public float maxY = Pasture.tiltLimitA;
    public float friction = Pasture.tiltLimitB;
    public boolean vibrationEnabled = Pasture.tiltEnabled;

    public boolean paused = false;
    public boolean hidden = false;
    public boolean locked = false;
    public boolean finished = false;
    public boolean tutorialShown = TrailPath.debugDraw;
    public boolean debugMode = false;

    public boolean musicEnabled = true;

    public float alpha = 0.5f;
    public float topMargin = BattleUnit.MAX_FLING_SQUARED;
    public float bottomMargin = BattleUnit.DRAG_THRESHOLD;
    public float leftMargin = BattleUnit.maxBounceScale;
    public float cameraZoom = ElasticScroller.dampingFactor;
    public float cameraOffset = ElasticScroller.parallax;
    public float hudScale = BattleUnit.deceleration;
    public float hudX = BattleUnit.stopSpeed;
    public float hudY = BattleUnit.jumpBoost;
    public float hudWidth = BattleUnit.BOUNCE_SPEED;
    public float buttonScale = BattleUnit.attackChargeThreshold;
    public float buttonX = BattleUnit.attackChargeFactor;
    public float buttonY = BattleUnit.attackRange2;

    public int level = Pasture.defaultCapacity;
    public float bonusScale = CloudGroup.baseSpacing;
    public float speedLimit = Critter.MAX_DRIFT;
    public float jumpHeight = Critter.MIN_MERGE_AGE;
    public float cloudSpeed = Critter.UNIT_SCALE;
    public float sheepSpeed = Critter.SCALE_FACTOR;
    public float dogSpeed = Critter.MAX_SCALE;
    public float wolfSpeed = Critter.MIN_SCALE;
    public float fallSpeed = Critter.TRAIL_LIMIT;
    public int splitCloudsMin = Critter.MIN_SPLIT_PARTS;
    public int maxClouds = Critter.MAX_SPLIT_PARTS;
    public int maxEnemies = Critter.BASE_TIER;

    public float rainRate = NeedsController.satietyRate;
    public float windStrength = NeedsController.decayRate;
    public float windDirection = NeedsController.energyRate;
    public float thunderDelay = NeedsController.temperatureRate;

    private GameConfig() {
    }

    /**
     * Creates the instance on first use; later calls return the same object until reset.
     */
    public static GameConfig getInstance() {
        if (instance == null) {
            instance = new GameConfig();
        }
        return instance;
    }

    /**
     * The next getInstance builds fresh defaults, while anyone still holding the old object keeps
     * changing only that one.
     */
    public static void reset() {
        instance = null;
    }

    public void addListener(ConfigListener l) {
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    public void removeListener(ConfigListener l) {
        listeners.remove(l);
    }

    /**
     * Calls each listener synchronously on the caller's thread.
     */
    public void notifyListeners() {
        for (ConfigListener l : listeners) {
            l.onConfigChanged(this);
        }
    }
}
