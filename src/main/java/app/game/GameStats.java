/*
 * Counts player events in ten counters and keeps a time series of samples stamped with the game's
 * elapsed time. Hits, feeding and spins call recordSample, which folds events into one open sample
 * per three-second window and closes it through flushSample into a list capped near 5000 entries.
 * Water, pair, door and fed counts are also pushed to the challenge sign on every change, and each
 * undo method reverses the matching increment. toBytes and load serialize the elapsed time and the
 * closed samples, not the counters.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.model.MapObjectNode;
import app.model.Sheep;

import app.creature2.BattleUnit;

public class GameStats {
    Pasture game = null;
    /**
     * This is the open sample that is still taking updates; it is null between a flush and the
     * next record.
     */
    private Sample currentSample = null;
    private ArrayList<Sample> samples = new ArrayList<Sample>();
    private int bonusCount = 0;
    private int sleepCount = 0;
    private int alertCount = 0;
    private int pairCount = 0;
    private int jumpCount = 0;
    private int spinCount = 0;
    private int hitCount = 0;
    private int fedCount = 0;
    private int waterCount = 0;
    private int doorCount = 0;

    public GameStats(Pasture g) {
        this.game = g;
    }

    /**
     * Keeps at most one open sample per three-second window. A sample started at t=10 is
     * overwritten by an event at t=12, but an event at t=14 closes it and opens one stamped 14.
     * The x, y and z fields always hold the latest sheep, fed and hit counts.
     */
    private void recordSample() {
        if (this.currentSample != null && this.game.elapsedTime - this.currentSample.time > 3.0f) {
            this.flushSample();
        }
        if (this.currentSample == null) {
            this.currentSample = new Sample();
            this.currentSample.time = this.game.elapsedTime;
        }
        this.currentSample.x = this.getSheepCount();
        this.currentSample.y = this.fedCount;
        this.currentSample.z = this.hitCount;
    }

    private void flushSample() {
        this.samples.add(this.currentSample);
        this.currentSample = null;
        // Trims in one step once the list reaches 5000, removing the 500 oldest so 4500 remain,
        // and the next trim waits for 500 more samples.
        if (this.samples.size() >= 5000) {
            for (int i = 0; i < 500; ++i) {
                this.samples.remove(0);
            }
        }
    }

    /**
     * Reads the layout that toBytes writes: a float elapsed time, an int count, then for each
     * sample a float time and three shorts, which arrive sign-extended into the int fields. The
     * open sample is dropped and the counters are left as they are.
     */
    public void load(byte[] data) throws IOException {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        this.game.elapsedTime = dis.readFloat();
        this.samples.clear();
        this.currentSample = null;
        int sampleCount = dis.readInt();
        for (int i = 0; i < sampleCount; ++i) {
            Sample sample = new Sample();
            sample.time = dis.readFloat();
            sample.x = dis.readShort();
            sample.y = dis.readShort();
            sample.z = dis.readShort();
            this.samples.add(sample);
        }
    }

    /**
     * Reverses the count and the sample of registerHit, but plays no effect and reports nothing.
     */
    public void undoHit() {
        --this.hitCount;
        this.recordSample();
    }

    public void undoSleep() {
        --this.sleepCount;
    }

    public void undoWater() {
        --this.waterCount;
        this.game.challengeSign.setProgress(22, this.waterCount);
    }

    public void undoPair() {
        --this.pairCount;
        this.game.challengeSign.setProgress(31, this.pairCount);
    }

    public void undoFed() {
        --this.fedCount;
        this.game.challengeSign.setProgress(20, this.fedCount);
        this.recordSample();
    }

    public void undoSpin() {
        --this.spinCount;
        this.recordSample();
    }

    public void undoJump() {
        --this.jumpCount;
    }

    public void undoBonus() {
        --this.bonusCount;
    }

    public void undoDoor() {
        --this.doorCount;
        this.game.challengeSign.setProgress(24, this.doorCount);
    }

    public void undoAlert() {
        --this.alertCount;
    }

    /**
     * Closes the open sample first so it is written out, which also ends the current three-second
     * window.
     */
    public byte[] toBytes() throws IOException {
        if (this.currentSample != null) {
            this.flushSample();
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeFloat(this.game.elapsedTime);
        dos.writeInt(this.samples.size());
        for (Sample sample : this.samples) {
            dos.writeFloat(sample.time);
            // writeShort keeps only the low 16 bits of each int value.
            dos.writeShort(sample.x);
            dos.writeShort(sample.y);
            dos.writeShort(sample.z);
        }
        return baos.toByteArray();
    }

    /**
     * The effect plays from the third hit onward, and the achievement is reported again on every
     * hit once the count reaches ten.
     */
    public void registerHit() {
        int alertType = 35;
        ++this.hitCount;
        if (this.hitCount > 2) {
            this.game.effects.play(alertType);
        }
        if (this.hitCount >= 10) {
            this.game.reportAchievement("CgkIzeTH_OgZEAIQGw");
        }
        this.recordSample();
    }

    public void registerSleep() {
        ++this.sleepCount;
    }

    public void registerWater() {
        ++this.waterCount;
        this.game.challengeSign.setProgress(22, this.waterCount);
    }

    public void registerPair() {
        ++this.pairCount;
        this.game.challengeSign.setProgress(31, this.pairCount);
    }

    public void registerFed() {
        ++this.fedCount;
        this.game.challengeSign.setProgress(20, this.fedCount);
        // The achievement is reported on each feeding from the tenth onward, not only on the
        // tenth.
        if (this.fedCount >= 10) {
            this.game.reportAchievement("CgkIzeTH_OgZEAIQGg");
        }
        this.recordSample();
    }

    public void registerSpin() {
        ++this.spinCount;
        this.recordSample();
    }

    public void registerBonus() {
        ++this.bonusCount;
    }

    public void registerDoor() {
        ++this.doorCount;
        this.game.challengeSign.setProgress(24, this.doorCount);
    }

    public void registerAlert() {
        ++this.alertCount;
    }

    /**
     * Returns 0 instead of failing when the unit list is null; the count methods below need that
     * list to be non-null.
     */
    public int getSheepCount() {
        ArrayList<BattleUnit> units = this.game.units;
        if (units != null) {
            return units.size();
        }
        return 0;
    }

    public int getSleepCount() {
        return this.sleepCount;
    }

    public int getWaterCount() {
        return this.waterCount;
    }

    /**
     * Counts the units whose isWet returns true.
     */
    public int countHappySheep() {
        int count = 0;
        for (BattleUnit unit : this.game.units) {
            if (!unit.isWet()) continue;
            ++count;
        }
        return count;
    }

    public int getFedCount() {
        return this.fedCount;
    }

    public int getJumpCount() {
        return this.jumpCount;
    }

    public int getBonusCount() {
        return this.bonusCount;
    }

    public int getDoorCount() {
        return this.doorCount;
    }

    /**
     * Counts the units that are sleeping and not wet.
     */
    public int countIdleSheep() {
        int count = 0;
        for (BattleUnit unit : this.game.units) {
            if (!unit.isSleeping() || unit.isWet()) continue;
            ++count;
        }
        return count;
    }

    /**
     * Counts the units that report sleeping.
     */
    public int countAwakeSheep() {
        int count = 0;
        for (BattleUnit unit : this.game.units) {
            if (!unit.isSleeping()) continue;
            ++count;
        }
        return count;
    }

    /**
     * Walks the game's node list by index and counts MapObjectNode entries whose behavior is a
     * Sheep; other node types are skipped.
     */
    public int countCloudNodes() {
        int count = 0;
        ArrayList nodes = this.game.getNodes();
        int size = nodes.size();
        for (int i = 0; i < size; ++i) {
            if (!(nodes.get(i) instanceof MapObjectNode)) continue;
            MapObjectNode actor = (MapObjectNode)nodes.get(i);
            if (!(actor.behavior instanceof Sheep)) continue;
            ++count;
        }
        return count;
    }

    public int getAlertCount() {
        return this.alertCount;
    }

    /**
     * Maps total units plus flock size to a rank. A total of 0 or 1 gives 0, 2 gives 1, 3 gives 3
     * and 4 gives 5. From 5 on the rank is (n - 4) * 10 capped at 99, so 6 gives 20 and 14 gives
     * 99 instead of 100.
     */
    public int getRank() {
        int sheepCount = this.game.units.size() + this.game.flock.size();
        if (sheepCount == 0 || sheepCount == 1) {
            return 0;
        }
        if (sheepCount == 2) {
            return 1;
        }
        if (sheepCount == 3) {
            return 3;
        }
        if (sheepCount == 4) {
            return 5;
        }
        return Math.min(99, (sheepCount - 4) * 10);
    }

    /**
     * Needs at least one sample, as reset leaves. It closes the open sample, and if the newest
     * closed sample is more than three seconds old it adds one stamped now, so the series reaches
     * the present. It returns the live list.
     */
    public ArrayList<Sample> getSamples() {
        if (this.currentSample != null) {
            this.flushSample();
        }
        Sample last = this.samples.get(this.samples.size() - 1);
        if (this.game.elapsedTime - last.time > 3.0f) {
            this.recordSample();
            this.flushSample();
        }
        return this.samples;
    }

    /**
     * Starts a fresh series at time zero with one open sample holding the current counts.
     */
    public void reset() {
        this.samples.clear();
        this.currentSample = null;
        this.game.elapsedTime = 0.0f;
        this.recordSample();
    }

    /**
     * Records the current counts and closes that sample, so the series ends with the present
     * values.
     */
    public void finishSampling() {
        this.recordSample();
        if (this.currentSample != null) {
            this.flushSample();
        }
    }

    /**
     * One point of the series: time in game seconds, x the sheep count, y the fed count and z the
     * hit count, as of the last update in its window.
     */
    public static class Sample {
        public float time;
        public int x;
        public int y;
        public int z;

        public Sample() {
        }

        public Sample(Sample other) {
            this.time = other.time;
            this.x = other.x;
            this.y = other.y;
            this.z = other.z;
        }
    }
}
