/*
 * Restores a caret or selection on an Editable from saved offsets, treating a negative offset as
 * absent.
 */
package widget.emoji;

import android.text.Editable;
import android.text.Selection;

/**
 * Puts back a selection captured before the text was processed.
 */
final class EmojiSelection {

	private EmojiSelection() {
	}

	static void updateSelection(Editable editable, int start, int end) {
		// With both offsets present a range is set. With one missing, the caret collapses onto the
		// other. With both negative, the selection is left as it is.
		if (start >= 0 && end >= 0) {
			Selection.setSelection(editable, start, end);
		} else if (start >= 0) {
			Selection.setSelection(editable, start);
		} else if (end >= 0) {
			Selection.setSelection(editable, end);
		}
	}
}
