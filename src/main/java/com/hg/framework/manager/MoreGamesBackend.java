/*
 * displayMoreGames returns nothing, so the game gets no result through this interface.
 */
package com.hg.framework.manager;

/**
 * A more-games back-end, created by MoreGamesManager.create.
 */
public interface MoreGamesBackend {
	public void init();
	public void dispose();
	public void displayMoreGames();
}
