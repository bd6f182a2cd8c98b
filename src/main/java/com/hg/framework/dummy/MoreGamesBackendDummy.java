package com.hg.framework.dummy;

import com.hg.framework.manager.MoreGamesBackend;
import com.hg.framework.manager.MoreGamesManager;

import java.util.HashMap;

/**
 * Dummy implementation for the more games manager.
 */
public class MoreGamesBackendDummy implements MoreGamesBackend {

    /**
     * Name reported back with the play-button callback.
     */
    String backendName;

    /**
     * Create a new MoreGamesBackendDummy with the requested name.
     *
     * @param backendName The name of this back-end.
     * @param properties The properties of this back-end.
     */
    public MoreGamesBackendDummy(String backendName,
            HashMap<String, String> properties) {

        this.backendName = backendName;
    }

    // -----------------------------------------------------------------------------------------------------
    // Override : MoreGamesBackend
    // -----------------------------------------------------------------------------------------------------

    @Override
    public void init() {}

    @Override
    public void dispose() {}

    @Override
    public void displayMoreGames() {
        // The callback fires at once in place of showing any screen, so callers continue as if the
        // user clicked play.
        MoreGamesManager.fireOnPlayButtonClicked(backendName);
    }
}
