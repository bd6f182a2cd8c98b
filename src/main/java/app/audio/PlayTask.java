/*
 * Runnable that SoundManager.playSound posts to the UI thread on SDK 19 and later: it hands the
 * resource id and both channel volumes to the MediaSound's load, takes the resulting player and
 * starts it.
 */
package app.audio;

import android.media.MediaPlayer;

class PlayTask implements Runnable {

	final SoundManager soundManager;

	final MediaSound sound;
	final int soundId;
	final float volumeA;
	final float volumeB;
	final boolean looping;

	PlayTask(SoundManager soundManager, MediaSound sound, int soundId,
			float volumeA, float volumeB, boolean looping) {
		this.soundManager = soundManager;
		this.sound = sound;
		this.soundId = soundId;
		this.volumeA = volumeA;
		this.volumeB = volumeB;
		this.looping = looping;
	}

	@Override
	public void run() {
		sound.load(soundManager.activity, soundId, volumeA, volumeB);
		MediaPlayer player = sound.getPlayer();
		// Only one-shot players get a CompletionRecycler, because a looping player never completes
		// on its own.
		if (!looping) {
			player.setOnCompletionListener(new CompletionRecycler(this));
		}
		try {
			player.setLooping(looping);
			player.start();
		} catch (IllegalStateException e) {
		}
	}

}
