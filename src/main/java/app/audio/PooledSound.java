/*
 * Plays an Effect through a shared SoundPool. Each play starts a new stream, whose id is kept in
 * streamId and used by pause, resume, stop and setStereoVolume. A streamId of 0 means no stream,
 * and isLooping reports true only for a loops value of -1.
 */
package app.audio;

import android.media.SoundPool;

public class PooledSound extends Effect {
    protected SoundManager.SoundSlot soundHandle;
    protected SoundPool soundPool;
    protected int streamId = 0;
    protected int loops = 0;
    protected boolean paused = false;

    public PooledSound(SoundPool pool, SoundManager.SoundSlot handle, float volume, int loops) {
        this.soundPool = pool;
        this.soundHandle = handle;
        setVolume(volume);
        this.loops = loops;
    }

    @Override
    public boolean isLooping() {
        return loops == -1;
    }

    @Override
    public boolean isPlaying() {
        return streamId != 0 && !paused;
    }

    @Override
    public boolean pause() {
        soundPool.pause(streamId);
        paused = true;
        return true;
    }

    @Override
    public void resume() {
        soundPool.resume(streamId);
        paused = false;
    }

    @Override
    public void play() {
        SoundManager sm = SoundManager.getInstance();
        // Starts at base volume times global volume on both channels at rate 1; for example 0.5 ×
        // 0.8 gives 0.4.
        float adjustedVolume = baseVolume * sm.getVolume();
        streamId = soundPool.play(soundHandle.bufferId, adjustedVolume, adjustedVolume, priority, loops, 1.f);
        paused = false;
    }

    @Override
    public void stop() {
        soundPool.stop(streamId);
        // Clearing the id makes isPlaying report false until the next play.
        streamId = 0;
    }

    @Override
    public void setStereoVolume(float left, float right) {
        soundPool.setVolume(streamId, left, right);
    }

}
