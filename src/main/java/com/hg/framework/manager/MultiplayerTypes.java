/*
 * Ordinals follow declaration order, so PARTICIPANT_STATUS_UNKNOWN is 0.
 */
package com.hg.framework.manager;

/**
 * States of turn-based matches and their participants; they travel as ordinals.
 */
public class MultiplayerTypes {
	public static enum MultiplayerMatchStatus {
	}

	public static enum MultiplayerParticipantState {
		PARTICIPANT_STATUS_UNKNOWN
	}
}
