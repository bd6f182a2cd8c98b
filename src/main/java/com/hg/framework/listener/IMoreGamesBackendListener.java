/*
 * Its only method takes the id of the back-end whose page was left.
 */
package com.hg.framework.listener;

/**
 * Told when the player leaves the more-games page through its play button.
 */
public interface IMoreGamesBackendListener {
	public void onPlayButtonClicked(String backendId);
}
