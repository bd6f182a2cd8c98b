/*
 * Wraps another TransformationMethod and runs its output through EmojiCompat for display. The
 * wrapped method may be null, in which case the source text is used directly, and focus changes
 * are forwarded to it when present.
 */
package widget.emoji;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

class EmojiTransformationMethod implements TransformationMethod {
	private final TransformationMethod delegate;

	EmojiTransformationMethod(TransformationMethod delegate) {
		this.delegate = delegate;
	}

	public TransformationMethod getDelegate() {
		return this.delegate;
	}

	public CharSequence getTransformation(CharSequence source, View view) {
		// In edit mode the source is returned unchanged, and the wrapped method is not called
		// either.
		if (view.isInEditMode()) {
			return source;
		} else {
			CharSequence toEmojiCompatTransformed = source;
			if (this.delegate != null) {
				toEmojiCompatTransformed = this.delegate.getTransformation(source, view);
			}

			// Emoji processing applies only in load state 1; in any other state the wrapped
			// method's output is shown as it is.
			return toEmojiCompatTransformed != null && EmojiCompat.get().getLoadState() == 1 ? EmojiCompat.get().process(toEmojiCompatTransformed) : toEmojiCompatTransformed;
		}
	}

	public void onFocusChanged(View view, CharSequence sourceText, boolean focused,
			int direction, Rect previouslyFocusedRect) {
		if (this.delegate != null) {
			this.delegate.onFocusChanged(view, sourceText, focused, direction,
					previouslyFocusedRect);
		}
	}
}
