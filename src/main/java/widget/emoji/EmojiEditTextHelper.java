/*
 * Adds emoji processing to an EditText. At construction it chooses a pass-through helper below API
 * 19, or one that attaches an EmojiTextWatcher and the emoji editable factory to the view. Callers
 * pass the view's key listener and input connection through the wrap methods, and setEnabled turns
 * the watcher on or off.
 */
package widget.emoji;

import android.os.Build;
import android.text.method.KeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.core.util.Preconditions;

public final class EmojiEditTextHelper {
	private final DefaultEmojiEditTextHelper impl;

	public EmojiEditTextHelper(final EditText editText, final boolean useProcessor) {
		Preconditions.checkNotNull(editText, "editText cannot be null");

		if (Build.VERSION.SDK_INT < 19) {
			impl = new DefaultEmojiEditTextHelper();
		} else {
			impl = new Api19EmojiEditTextHelper(editText, useProcessor);
		}
	}

	public KeyListener wrapKeyListener(final KeyListener keyListener) {
		return impl.wrapKeyListener(keyListener);
	}

	public InputConnection wrapInputConnection(final InputConnection inputConnection, final EditorInfo outAttrs) {
		// A null connection is returned without reaching either helper.
		if (inputConnection == null) return null;
		return impl.wrapInputConnection(inputConnection, outAttrs);
	}

	public void setEnabled(final boolean enabled) {
		impl.setEnabled(enabled);
	}

	private int maxLength = Integer.MAX_VALUE;

	private static class Api19EmojiEditTextHelper extends DefaultEmojiEditTextHelper {
		private final EditText editText;
		private final EmojiTextWatcher watcher;

		Api19EmojiEditTextHelper(final EditText editText, final boolean useProcessor) {
			this.editText = editText;
			watcher = new EmojiTextWatcher(editText, useProcessor);
			// Each helper registers its own watcher and editable factory on the view when it is
			// built.
			editText.addTextChangedListener(watcher);
			editText.setEditableFactory(EmojiEditableFactory.getInstance());
		}

		@Override
		KeyListener wrapKeyListener(final KeyListener keyListener) {
			// A listener that is already wrapped is returned as is, so repeated wrapping does not
			// nest.
			if (keyListener instanceof EmojiKeyListener) {
				return keyListener;
			} else if (keyListener == null) {
				return null;
			} else {
				return new EmojiKeyListener(keyListener);
			}
		}

		@Override
		InputConnection wrapInputConnection(
				final InputConnection inputConnection,
				final EditorInfo outAttrs) {
			// An input connection that is already wrapped is returned as is, for the same reason.
			if (inputConnection instanceof EmojiInputConnection) {
				return inputConnection;
			} else {
				return new EmojiInputConnection(editText, inputConnection, outAttrs);
			}
		}

		@Override
		void setEnabled(final boolean enabled) {
			watcher.setEnabled(enabled);
		}
	}

	/**
	 * Used below API 19; it passes inputs through unchanged and ignores setEnabled.
	 */
	static class DefaultEmojiEditTextHelper {
		KeyListener wrapKeyListener(final KeyListener keyListener) {
			return keyListener;
		}

		InputConnection wrapInputConnection(final InputConnection inputConnection,
				final EditorInfo outAttrs) {
			return inputConnection;
		}

		void setEnabled(final boolean enabled) {
		}
	}

	private int minLength = 0;
}
