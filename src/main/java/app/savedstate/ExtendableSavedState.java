/*
 * Holds a view's saved state together with a map of named Bundles. writeToParcel writes the parent
 * state, then the count, the key array and the bundle array. The private Parcel constructor reads
 * these back in the same order, so the two must change together. CREATOR forwards the class loader
 * to AbsSavedState when one is given.
 */
package app.savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState {
	public static final Creator<ExtendableSavedState> CREATOR = new ClassLoaderCreator<ExtendableSavedState>() {
				@Override
				public ExtendableSavedState createFromParcel(Parcel in) {
					return new ExtendableSavedState(in, null);
				}

				@Override
				public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
					return new ExtendableSavedState(in, loader);
				}

				@Override
				public ExtendableSavedState[] newArray(int size) {
					return new ExtendableSavedState[size];
				}
			};

	public final SimpleArrayMap<String, Bundle> states;

	private ExtendableSavedState(Parcel source, ClassLoader loader) {
		super(source, loader);

		int size = source.readInt();
		// readStringArray fills an existing array, so the array is sized from the count read just
		// before.
		String[] keys = new String[size];
		source.readStringArray(keys);

		Bundle[] values = new Bundle[size];
		source.readTypedArray(values, Bundle.CREATOR);

		// Pairs keys[i] with values[i]; if a key repeats, the later value wins.
		states = new SimpleArrayMap<String, Bundle>(size);
		for (int i = 0; i < size; i++) {
			states.put(keys[i], values[i]);
		}
	}

	public ExtendableSavedState(Parcelable superState) {
		super(superState);
		// A fresh save starts with an empty map that callers fill.
		states = new SimpleArrayMap<String, Bundle>();
	}

	@Override
	public String toString() {
		return "ExtendableSavedState{"
		+ Integer.toHexString(System.identityHashCode(this))
		+ " states=" + states + "}";
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);

		int size = states.size();
		out.writeInt(size);

		// Keys and values are flattened in the same index order, so the reading constructor can
		// pair them back up.
		String[] keys = new String[size];
		Bundle[] values = new Bundle[size];

		for (int i = 0; i < size; i++) {
			keys[i] = states.keyAt(i);
			values[i] = states.valueAt(i);
		}

		out.writeStringArray(keys);
		out.writeTypedArray(values, 0);
	}
}
