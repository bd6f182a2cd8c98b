/*
 * When a non-looping MediaPlayer finishes, queues the task's MediaSound on finishedSounds so
 * drainFinishedSounds can clean it up later.
 */
package app.audio;

import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;

class CompletionRecycler implements OnCompletionListener {
	
	final PlayTask playTask;
	
	CompletionRecycler(PlayTask playTask) {
		this.playTask = playTask;
	}
	
	@Override
	public void onCompletion(MediaPlayer arg0) {
		playTask.soundManager.finishedSounds.add(playTask.sound);
	}

}
