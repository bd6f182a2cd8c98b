/*
 * Moves one pasture sign through the states of its FrameSlot. onPlace turns a waiting sign into a
 * placed one, and onTapped hands the tap to the sign manager. When the slot is left at 5, onTapped
 * opens either the challenge dialog or a SignContent overlay, and the overlay's finish calls
 * close(). close() marks the sign read, sets it done and releases the entity when the slot is no
 * longer active; update releases the challenge sign once its slot reaches 8. Only the read flag is
 * written to the save, and the slot carries all other state.
 */
package app.entities;

import app.challenge.ChallengeDialog;
import app.game.Pasture;
import app.sprite.FrameSlot;
import app.zalvobex.SignTutorialLayer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A sign standing on the pasture (type code 7). SignManager launches it for a waiting sign
 * (state 2); once placed it can be tapped (state 3). A tap hands it to SignManager.onSignTouched,
 * which moves it to 5 (as the game's events do); then the sign's content is shown on the big sign
 * and, when that closes, the sign is done (6) unless its own hide kept it (7); a forced or kept sign stands on,
 * any other falls away. A sign that a game event stood up (7) before it was read is read on its first tap, also
 * after a load. The saved id is the sign's index, which loading passes back to the sign manager; whether it was
 * read is saved with it.
 */
public class Hedge extends EntityBehavior {

	/** The sign that asks for the next challenge (SignManager's progress sign, ChallengeDialog's streak slot). */
	private static final int CHALLENGE_SIGN = 28;

	private final FrameSlot slot;

	/** The sign has been read here; saved with it, so a sign stood up (7) unread is read after a load too. */
	private boolean read;

	public Hedge(WorldEntity owner, FrameSlot slot) {
		super(owner, true);
		this.slot = slot;
		setId(slot.getIndex());
		// The entity starts with the slot's normal frame.
		frame = slot.getNormalFrame();
	}

	@Override
	public int getTypeCode() {
		return 7;
	}

	@Override
	public void saveState(DataOutputStream out) throws IOException {
		out.writeBoolean(read);
	}

	@Override
	public void loadState(DataInputStream in) throws IOException {
		read = in.readBoolean();
	}

	@Override
	public boolean isTouchable() {
		return true;
	}

	@Override
	public void onPlace() {
		super.onPlace();
		// Only a waiting sign (2) is promoted to placed (3); a sign placed in any other state
		// keeps it.
		if (slot.getState() == 2) {
			slot.setState((byte) 3);
		}
	}

	@Override
	public boolean onTapped(float x, float y) {
		// The bounce comes before any state check, so even a done sign (6) bounces when tapped.
		owner.tapBounce(true);
		// a sign done by a game event before it was tapped (5) still shows its board on a tap
		if (slot.getState() == 6) {
			return false;
		}
		// a sign that a game event stood up (7) before it was read is read like a placed one
		if (slot.getState() == 7 && !read) {
			slot.setState((byte) 3);
		}
		Pasture game = owner.world;
		// The sign manager decides what the tap does; a state other than 5 afterwards means no
		// board, and false leaves the tap unused.
		game.signManager.onSignTouched(slot.getIndex(), x, y, owner.halfWidth);
		if (slot.getState() != 5) {
			return false;
		}
		if (slot.getIndex() == CHALLENGE_SIGN) {
			// the challenge sign asks for a new challenge; the dialog leaves it standing (3) or re-arms it (8)
			game.signManager.showOverlay(new ChallengeDialog(game, null));
			// The update is scheduled so update() can watch for the dialog moving the slot to 8.
			owner.scheduleUpdate();
		} else {
			game.signManager.showOverlay(new SignContent(game));
		}
		// True reports that the tap opened an overlay.
		return true;
	}

	@Override
	public boolean update(float dt) {
		// the challenge sign falls away once its dialog rolled a challenge
		if (slot.getIndex() == CHALLENGE_SIGN && slot.getState() == 8 && !owner.falling) {
			onRelease();
		}
		// Always returns false.
		return false;
	}

	@Override
	public void onRelease() {
		// The slot is released before the entity's own release runs.
		slot.onRelease();
		super.onRelease();
	}

	/** The level is cleared away under the sign: one standing unread (2, 3, or 7 by a game event) waits to come again (1). */
	public void onLevelCleared() {
		int state = slot.getState();
		if (!read && (state == 2 || state == 3 || state == 7)) {
			slot.setState((byte) 1);
		}
	}

	/** The sign has been read: it is done (6) unless its own hide kept it (7); forced and kept signs stay, the others fall away. */
	private void close() {
		read = true;
		// A 7 set by the slot's hide (onHide runs just before this) is kept; every other state
		// becomes done.
		if (slot.getState() != 7) {
			slot.setState((byte) 6);
		}
		// An inactive slot means the sign does not stand on, so the entity is released.
		if (!slot.isActive()) {
			onRelease();
		}
	}

	/** The big sign showing this sign's picture and text. */
	private class SignContent extends SignTutorialLayer {
		private boolean closed;

		SignContent(Pasture game) {
			super(game);
		}

		@Override
		public void init() {
			super.init();
			if (slot.getSelectedFrame() != null) {
				// The picture is centred across the sign at height 130 and anchored at its bottom
				// centre (0.5, 0).
				addSprite(slot.getSelectedFrame(), sign.contentSize().width / 2, 130, 0.5f, 0, sign);
			}
			if (slot.getText() != null) {
				addShadowedLabel(slot.getText(), sign, 12, 194, 60, 0);
			}
			// onShow runs only after the picture and text have been added.
			slot.onShow();
		}

		@Override
		protected void finish() {
			super.finish();
			// finish runs again on later frames while the layer winds down
			if (!closed) {
				closed = true;
				// onHide runs before close(), so a hide that sets 7 is already in place when
				// close() checks for it.
				slot.onHide();
				close();
			}
		}
	}
}
