/*
 * Plays a sound whose base volume is scaled by a fade factor. When a target is set, the sound is
 * also panned between left and right by the target's x position. Callers drive it each tick:
 * updateFade moves fadeProgress toward 1 or 0 according to state, and update then sends the
 * resulting volume through setStereoVolume. appliedVolume and lastX cache the values last sent, so
 * a tick with no change does nothing. State 0 is normal, 1 is fading in, 2 is fading out and 3 is
 * stopped; a looping sound that finishes fading out is handed to SoundManager.recycleSound.
 */
package app.audio;

public abstract class Effect {
    /**
     * Starts at -1 so the first update sees a change for any nonnegative volume and pushes it.
     */
    protected float appliedVolume = -1;
    protected float baseVolume;
    protected EventListener target;
    /**
     * Float.MIN_VALUE is the smallest positive float, not the most negative; since the panning
     * check also compares appliedVolume, the first call pushes a volume either way.
     */
    float lastX = Float.MIN_VALUE;
    protected int priority = 0;

    public abstract boolean isLooping();

    public abstract boolean isPlaying();

    public abstract boolean pause();

    public abstract void resume();

    public abstract void play();

    public abstract void stop();

    public abstract void setStereoVolume(float left, float right);

    private int state = 0;
    /**
     * Starts at 1 so a sound that never fades plays at its full base volume.
     */
    private float fadeProgress = 1.f;
    private float fadeStep = 0.05f;

    public int getState() {
        return state;
    }

    public EventListener getTarget() {
        return target;
    }

    public float getVolume() {
        return baseVolume;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setFadeProgress(float fade) {
        fadeProgress = fade;
    }

    public void setFadeStep(float step) {
        fadeStep = step;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setTarget(EventListener target) {
        this.target = target;
    }

    public void setVolume(float volume) {
        baseVolume = volume;
    }

    /**
     * A sound with a target is panned by position; one without gets the same volume on both
     * channels.
     */
    public void update() {
        if (target != null)
            updatePanning();
        else
            updateVolume();
    }

    // fade in/out
    public void updateFade() {
        switch (state) {
            case 1: // FADING_IN
                // Comparing against 1 minus the step makes the last step clamp to exactly 1
                // instead of overshooting; with step 0.05 at 0.97 it sets 1.0 and returns to state
                // 0.
                if (fadeProgress < (1.0f - fadeStep))
                    fadeProgress += fadeStep;
                else {
                    fadeProgress = 1.0f;
                    state = 0; // NORMAL
                }
                break;
            case 2: // FADING_OUT
                // With step 0.05 at 0.04 this falls to the else branch, so progress lands on
                // exactly 0 and the state becomes 3.
                if (fadeProgress > fadeStep)
                    fadeProgress -= fadeStep;
                else {
                    fadeProgress = 0.0f;
                    state = 3; // STOPPED
                    if (isLooping()) {
                        SoundManager.getInstance().recycleSound(this);
                    }
                }
                break;
        }
    }

    public void updatePanning() {
        float maxPan = SoundManager.getInstance().getMaxDistance();
        float monoVolume = baseVolume * fadeProgress;

        float leftPan = 1.0f;
        float rightPan = 1.0f;

        float xPos = target.getPosition().x;

        // Recomputes only when the position or the faded volume changed, and records both even
        // when the sound is not playing.
        if (lastX != xPos || monoVolume != appliedVolume) {
            lastX = xPos;
            appliedVolume = monoVolume;

            // Each channel gain is 1/(1 + distance/panStep), so a distance of one panStep halves
            // it; with maxPan 960, panStep is 50.
            float panStep = maxPan / 19.2f;

            // The right channel fades past maxPan or left of the middle. With maxPan 960 and x
            // 380, delta is 100, so rightPan is 1/(1+2), about 0.33.
            if (xPos > maxPan) {
                float delta = maxPan - xPos;
                rightPan = 1.0f / (1.0f + (Math.abs(delta) / panStep));
            } else if (xPos < maxPan / 2.0f) {
                float delta = (maxPan / 2.0f) - xPos;
                rightPan = 1.0f / (1.0f + (Math.abs(delta) / panStep));
            }

            // The left channel fades left of 0 or right of the middle, so a sound at the exact
            // middle keeps both gains at 1.
            if (xPos < 0.f) {
                float delta = xPos;
                leftPan = 1.0f / (1.0f + (Math.abs(delta) / panStep));
            } else if (xPos > maxPan / 2.0f) {
                float delta = (maxPan / 2.0f) - xPos;
                leftPan = 1.0f / (1.0f + (Math.abs(delta) / panStep));
            }

            if (isPlaying()) {
                // With ambience enabled, the left and right gains are sent swapped.
                if (SoundManager.getInstance().isAmbienceEnabled())
                    setStereoVolume(monoVolume * rightPan, monoVolume * leftPan);
                else
                    setStereoVolume(monoVolume * leftPan, monoVolume * rightPan);
            }
        }
    }

    /**
     * Sends the faded volume to both channels only when it differs from the last applied value and
     * the sound is playing.
     */
    public void updateVolume() {
        float computedVolume = baseVolume * fadeProgress;

        if (computedVolume != appliedVolume) {

            appliedVolume = computedVolume;

            if (isPlaying())
                setStereoVolume(computedVolume, computedVolume);
        }
    }
}
