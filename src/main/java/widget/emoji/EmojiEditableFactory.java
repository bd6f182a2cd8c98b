/*
 * A lazily created singleton Editable.Factory: the first getInstance builds it, and the
 * constructor looks up DynamicLayout's ChangeWatcher class by reflection. newEditable then returns
 * a SpannableBuilder bound to that class, or the plain factory's editable when the lookup failed.
 */
package widget.emoji;

import android.text.Editable;

import androidx.emoji2.text.SpannableBuilder;

/**
 * Makes the EditText's editables SpannableBuilders, which keep EmojiCompat's spans intact while
 * the layout's change watcher runs.
 */
final class EmojiEditableFactory extends Editable.Factory {
	private static final Object INSTANCE_LOCK = new Object();
	/**
	 * volatile is what makes the double-checked locking in getInstance correct, so another thread
	 * never sees a partly built instance.
	 */
	private static volatile Editable.Factory instance;
	/**
	 * Static but set in the private constructor, which getInstance runs only once.
	 */
	private static Class<?> watcherClass;

	private EmojiEditableFactory() {
		try {
			// The false argument finds the class without running its static initializers.
			watcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher", false,
					EmojiEditableFactory.class.getClassLoader());
		} catch (Throwable t) {
			// without the platform watcher the plain factory's editables are used
		}
	}

	public static Editable.Factory getInstance() {
		if (instance == null) {
			synchronized (INSTANCE_LOCK) {
				if (instance == null) {
					instance = new EmojiEditableFactory();
				}
			}
		}
		return instance;
	}

	@Override
	public Editable newEditable(CharSequence source) {
		if (watcherClass != null) {
			return SpannableBuilder.create(watcherClass, source);
		}
		return super.newEditable(source);
	}
}
