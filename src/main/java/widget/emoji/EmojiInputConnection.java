/*
 * Wraps the editor's InputConnection. When EmojiCompat is configured, the constructor lets it add
 * its data to the EditorInfo. Both delete-surrounding-text calls first offer the delete to
 * EmojiCompat against the EditText's current text, and fall back to the wrapped connection only
 * when EmojiCompat returns false.
 */
package widget.emoji;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

/**
 * Lets the input method's surrounding-text deletes remove whole emoji.
 */
final class EmojiInputConnection extends InputConnectionWrapper {
	private final EditText editText;

	EmojiInputConnection(EditText editText, InputConnection inputConnection, EditorInfo outAttrs) {
		// false makes the wrapper immutable, so setTarget can't replace the wrapped connection
		// later.
		super(inputConnection, false);
		this.editText = editText;
		if (EmojiCompat.isConfigured()) {
			EmojiCompat.get().updateEditorInfo(outAttrs);
		}
	}

	@Override
	public boolean deleteSurroundingText(int beforeLength, int afterLength) {
		// The last argument tells EmojiCompat whether the lengths count UTF-16 chars (false here)
		// or code points (true in the method below).
		return EmojiCompat.handleDeleteSurroundingText(this, editText.getEditableText(),
				beforeLength, afterLength, false)
				|| super.deleteSurroundingText(beforeLength, afterLength);
	}

	@Override
	public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
		return EmojiCompat.handleDeleteSurroundingText(this, editText.getEditableText(),
				beforeLength, afterLength, true)
				|| super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
	}
}
