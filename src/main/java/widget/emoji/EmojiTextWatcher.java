/*
 * Runs EmojiCompat over the text inserted into an EditText. onTextChanged processes the inserted
 * range at once when the load state is 1. In states 0 and 3 it registers a callback that later
 * reprocesses the whole text through reprocess; other states do nothing. setEnabled unregisters
 * any such callback and, when enabling, reprocesses the current text.
 */
package widget.emoji;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

final class EmojiTextWatcher implements TextWatcher {
	private final EditText editText;
	private final boolean forceEnabled;

	private int metaStart;
	private int metaEnd;
	private EmojiCompat.InitCallback processor;

	private boolean enabled;

	EmojiTextWatcher(EditText editText, boolean forceEnabled) {
		// These are passed as the last two arguments of EmojiCompat.process, the maximum emoji
		// count and the replace strategy, so MAX_VALUE sets no count limit.
		metaStart = Integer.MAX_VALUE;
		metaEnd = 0;

		this.editText = editText;
		this.forceEnabled = forceEnabled;
		this.enabled = true;
	}

	private EmojiCompat.InitCallback getProcessor() {
		// Created lazily and kept, so setEnabled can unregister the same callback object.
		if (this.processor == null) {
			// A weak reference keeps the registered callback from holding the EditText alive.
			this.processor = new WeakEditTextCallback(this.editText);
		}

		return this.processor;
	}

	static void reprocess(EditText editText, int emojiReplaceStrategy) {
		// only once the emoji data has loaded (state 1)
		if (emojiReplaceStrategy == 1
				&& editText != null && editText.isAttachedToWindow()) {
			Editable text = editText.getEditableText();
			// The selection is captured before processing and restored afterward.
			int start = Selection.getSelectionStart(text);
			int end = Selection.getSelectionEnd(text);

			EmojiCompat.get().process(text);
			EmojiSelection.updateSelection(text, start, end);
		}
	}

	private boolean shouldSkip() {
		// forceEnabled bypasses the check that EmojiCompat is configured, but disabling still
		// skips processing.
		return !this.enabled || (!this.forceEnabled && !EmojiCompat.isConfigured());
	}

	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
	}

	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		if (this.editText.isInEditMode()) return;
		// i1 is the removed count and i2 the added count, so edits that remove more than they add
		// are skipped. Typing one character at index 5 processes 5 to 6.
		if (this.shouldSkip() || i1 > i2 || !(charSequence instanceof Spannable)) return;
		int emojiReplaceStrategy = EmojiCompat.get().getLoadState();
		// states 0 and 3 wait for initialization, state 1 processes right away
		if (emojiReplaceStrategy != 0 && emojiReplaceStrategy != 3) {
			if (emojiReplaceStrategy == 1) {
				Spannable spannable = (Spannable)charSequence;
				EmojiCompat.get().process(spannable, i, i + i2, this.metaStart, this.metaEnd);
			}
		} else {
			EmojiCompat.get().registerInitCallback(this.getProcessor());
		}
	}

	public void afterTextChanged(Editable editable) {
	}

	public void setEnabled(boolean enabled) {
		// A repeated call with the same value does nothing.
		if (this.enabled != enabled) {
			if (this.processor != null) {
				EmojiCompat.get().unregisterInitCallback(this.processor);
			}

			this.enabled = enabled;
			if (enabled) {
				reprocess(this.editText, EmojiCompat.get().getLoadState());
			}
		}

	}

	private static class WeakEditTextCallback extends EmojiCompat.InitCallback {
		private final Reference<EditText> editTextRef;

		WeakEditTextCallback(EditText editText) {
			this.editTextRef = new WeakReference<>(editText);
		}

		@Override
		public void onInitialized() {
			super.onInitialized();
			// Passes 1 because onInitialized means the data has loaded; if the EditText has been
			// collected, reprocess receives null and does nothing.
			EmojiTextWatcher.reprocess(this.editTextRef.get(), 1);
		}
	}
}
