/*
 * Plays an Effect through an Android MediaPlayer that may be missing at construction and attached
 * later by load. While loadPending is set, isPlaying reports true and volume calls are stored in
 * pending fields, so load can apply them once the player exists. resumeOnStart records a pause, so
 * resume restarts playback and play does not call start. When SoundManager.isModernSdk is true,
 * pause and resume run on the UI thread and stop passes release to SoundManager; otherwise they
 * act on the player directly. Player calls catch IllegalStateException, which MediaPlayer throws
 * when called in the wrong state.
 */
package app.audio;

import android.content.Context;
import android.media.MediaPlayer;

public class MediaSound extends Effect {
    MediaPlayer player;
    private boolean resumeOnStart = false;
    private boolean loadPending = false;
    private float pendingVolume = -1f;
    private float pendingLeft = -1f;
    private float pendingRight = -1f;

    public MediaSound(MediaPlayer player, EventListener target, float volume) {
        // Must be set before setVolume below, so the overridden setVolume records the volume as
        // pending.
        loadPending = player == null;
        setPlayer(player);
        setTarget(target);
        setVolume(volume);
    }

    @Override
    public boolean isLooping() {
        if (player == null)
            return false;
        try {
            return player.isLooping();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public boolean isPlaying() {
        // Reporting true while loading lets Effect's update methods still call setStereoVolume,
        // which stores the pending channel volumes.
        if (loadPending)
            return true;
        if (player == null) {
            return false;
        }

        try {
            return player.isPlaying();
        } catch (IllegalStateException e) {
            return false;
        }
    }

    @Override
    public synchronized boolean pause() {
        if (loadPending) {
            // A pause before the player exists is recorded, so play will not start the player once
            // load attaches it.
            resumeOnStart = true;
        }
        if (SoundManager.isModernSdk()) {
            SoundManager.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    pauseInternal();
                }
            });
            // Returns true at once, before the UI thread has actually paused the player.
            return true;
        }
        try {
            if (player != null && player.isPlaying()) {
                player.pause();
                resumeOnStart = true;
                return true;
            }
        } catch (IllegalStateException e) {
            // ignore
        }
        return false;
    }

    @Override
    public synchronized void resume() {
        if (SoundManager.isModernSdk()) {
            SoundManager.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resumeInternal();
                }
            });
            return;
        }
        MediaPlayer activePlayer = player;
        if (activePlayer == null) {
            resumeOnStart = false;
            return;
        }
        if (resumeOnStart) {
            try {
                activePlayer.start();
            } catch (IllegalStateException e) {
                // ignore
            }
            resumeOnStart = false;
        }
    }

    @Override
    public void setVolume(float volume) {
        if (loadPending)
            pendingVolume = volume;
        super.setVolume(volume);
    }

    @Override
    public synchronized void play() {
        if (player == null)
            return;
        try {
            float volume = SoundManager.getInstance().getVolume();

            // A paused player is not restarted here; only its volume is reset, and restarting is
            // left to resume.
            if (!resumeOnStart) {
                player.start();
            }

            player.setVolume(volume, volume);
        } catch (IllegalStateException e) {
            // A failed start makes SoundManager cap its sound count.
            SoundManager.getInstance().capMaxSounds();
        }
    }

    @Override
    public synchronized void stop() {
        if (player == null) {
            return;
        }

        if (SoundManager.isModernSdk()) {
            // On this path the player is not cleared here, and the sound is not added to
            // finishedSounds here.
            SoundManager.getInstance().releaseSoundAsync(this);
            return;
        }

        try {
            player.stop();
            player.reset();
            player.release();
        } catch (IllegalStateException e) {
        }
        // With the player cleared, later calls that check for null return early.
        player = null;
        SoundManager.getInstance().finishedSounds.add(this);
    }

    @Override
    public void setStereoVolume(float left, float right) {
        if (loadPending) {
            pendingLeft = left;
            pendingRight = right;
        }
        if (player == null)
            return;
        try {
            float volume = SoundManager.getInstance().getVolume();
            // A global volume of zero pauses the player instead of silencing it.
            if (volume <= 0.0f) {
                pause();
            } else {
                // Channel values are scaled by the global volume; with left 0.5 and global 0.8 the
                // player gets 0.4.
                player.setVolume(left * volume, right * volume);
            }
        } catch (IllegalStateException e) {
        }
    }

    public synchronized void release() {
        if (player == null)
            return;
        try {
            // Stop has its own try block, so reset and release still run if stop throws.
            player.stop();
        } catch (IllegalStateException e) {
            // ignore
        }
        try {
            player.reset();
            player.release();
        } catch (IllegalStateException e) {
            // ignore
        }
        player = null;
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    public synchronized void load(Context context, int resId, float left, float right) {
        // Does nothing if a player is already attached.
        if (player != null) {
            return;
        }
        player = MediaPlayer.create(context, resId);
        float volume = SoundManager.getInstance().getVolume();
        float rightVolume = volume * right;
        float leftVolume = volume * left;
        // Swaps the channels when ambience is enabled, matching Effect.updatePanning.
        if (SoundManager.getInstance().isAmbienceEnabled()) {
            player.setVolume(rightVolume, leftVolume);
        } else {
            player.setVolume(leftVolume, rightVolume);
        }
        // Pending fields start at -1, so this applies only if setStereoVolume ran during loading.
        // Values arriving from updatePanning are already in swapped order, so they are not swapped
        // again.
        if (pendingLeft >= 0f && pendingRight >= 0f) {
            player.setVolume(pendingLeft * volume, pendingRight * volume);
        }
        loadPending = false;
    }

    synchronized void pauseInternal() {
        try {
            if (player != null && player.isPlaying()) {
                player.pause();
                resumeOnStart = true;
            }
        } catch (IllegalStateException e) {
            // ignore
        }
    }

    synchronized void resumeInternal() {
        MediaPlayer activePlayer = player;
        if (activePlayer == null) {
            // With no player, a recorded pause is dropped only while still loading.
            if (loadPending) {
                resumeOnStart = false;
            }
            return;
        }
        if (resumeOnStart) {
            try {
                activePlayer.start();
            } catch (IllegalStateException e) {
                // ignore
            }
            resumeOnStart = false;
        }
    }

    public void setPlayer(MediaPlayer player) {
        this.player = player;
    }
}
