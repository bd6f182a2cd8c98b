/*
 * Immutable: all three fields are final and set once by the constructor, holding a participant id
 * with its placing and position.
 */
package com.hg.framework.manager;

/**
 * The placing of one participant at the end of a turn-based match.
 */
public class MultiplayerParticipantResult {
	public final String participantId;
	public final int placing;
	public final int position;

	public MultiplayerParticipantResult(String participantId, int placing, int position) {
		this.participantId = participantId;
		this.placing = placing;
		this.position = position;
	}
}
