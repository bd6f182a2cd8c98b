/*
 * A ContentObserver that, on every change notice from whatever it is registered for, asks the
 * SoundManager singleton to refresh audibility.
 */
package com.hg.cloudsandsheep;

import android.database.ContentObserver;
import android.os.Handler;

import app.audio.SoundManager;

/**
 * Watches the system settings, where the media volume lives, and lets the sound manager re-read
 * whether the music stream is audible.
 */
public class GamesClientProvider extends ContentObserver {

    public GamesClientProvider(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        SoundManager sm = SoundManager.getInstance();
        // When getInstance gives null, the notice is dropped.
        if (sm != null) {
            sm.refreshAudible();
        }
    }
}
