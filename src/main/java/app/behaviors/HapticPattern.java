/*
 * Holds three pattern values with a repeat count, gain and level, and passes itself to the shared
 * HapticLayer instance to play or stop.
 */
package app.behaviors;

import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

public class HapticPattern {
    private int repeat;
    private int[] values;
    private int level;
    private float gain;

    private HapticPattern() {
        super();
        this.values = new int[3];
    }

    /**
     * Uses the private constructor, so values already has three slots before initialize fills
     * them; returns null when initialize reports false.
     */
    public static HapticPattern create(int aValue0, int aValue1, int aValue2,
            int aRepeat, float aGain) {
        HapticPattern mResult = new HapticPattern();
        if (!mResult.initialize(aValue0, aValue1, aValue2, aRepeat, aGain)) {
            return null;
        }
        return mResult;
    }

    public int getLevel() {
        return this.level;
    }

    /**
     * aIndex must be 0, 1 or 2; any other index throws ArrayIndexOutOfBoundsException.
     */
    public int getValue(int aIndex) {
        return this.values[aIndex];
    }

    public int getRepeat() {
        return this.repeat;
    }

    public boolean initialize(int aValue0, int aValue1, int aValue2,
            int aRepeat, float aGain) {
        this.repeat = aRepeat;
        this.values[0] = aValue0;
        this.values[1] = aValue1;
        this.values[2] = aValue2;
        this.gain = aGain;
        return true;
    }

    /**
     * Level is not set by create or initialize, so it stays 0 until this is called.
     */
    public void setLevel(int aHapticLevel) {
        this.level = aHapticLevel;
    }

    public void start() {
        HapticLayer.getInstance().play(this);
    }

    public void stop() {
        HapticLayer.getInstance().stop(this);
    }
}
