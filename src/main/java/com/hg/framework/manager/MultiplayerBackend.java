/*
 * Turn-based matches are named by matchID strings and participants by participantID strings, and
 * turn data moves as byte arrays. finishTurnBasedGame adds a list of MultiplayerParticipantResult.
 * canRematch, getParticipantStatus and getPendingMatch are the only methods that answer directly,
 * and every other call returns nothing. startTurnBasedGame takes player bounds and a long
 * exclusiveBitmask.
 */
package com.hg.framework.manager;

import java.util.ArrayList;

/**
 * A turn-based multiplayer back-end, created by MultiplayerManager.create.
 */
public interface MultiplayerBackend {
	public void init();
	public void dispose();
	public void login();
	public void logout();
	public boolean canRematch(String matchID);
	public void cancelTurnBasedGame(String matchID);
	public void checkGames();
	public void finishTurnBasedGame(String matchID, byte[] turnData, ArrayList<MultiplayerParticipantResult> results);
	public MultiplayerTypes.MultiplayerParticipantState getParticipantStatus(String matchID, String participantID);
	public String getPendingMatch();
	public void leaveTurnBasedGame(String matchID);
	public void requestAvatar(String playerID, String imageHash, boolean large);
	public void requestRematch(String matchID);
	public void requestResumableMatches();
	public void sendTurnData(String matchID, String participantID, byte[] turnData);
	public void startTurnBasedGame(boolean autoMatch, int minPlayers, int maxPlayers, long exclusiveBitmask, int numPrivilegedPlayers);
}
