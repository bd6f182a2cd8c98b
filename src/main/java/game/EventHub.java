package game;

import android.util.SparseArray;

import java.util.ArrayList;

/**
 * Game events by id: register holds an owner's listener for an id, post delivers an event to the
 * listeners held for that id; unregister drops an owner's listener.
 */
public class EventHub {

	public interface Listener {
		void onEvent(int id);
	}

	private static class Entry {
		final Object owner;
		final Listener listener;

		Entry(Object owner, Listener listener) {
			this.owner = owner;
			this.listener = listener;
		}
	}

	private final SparseArray<ArrayList<Entry>> listeners = new SparseArray<ArrayList<Entry>>();

	public void register(Object owner, Listener listener, int id) {
		ArrayList<Entry> entries = listeners.get(id);
		if (entries == null) {
			entries = new ArrayList<Entry>();
			listeners.put(id, entries);
		}
		entries.add(new Entry(owner, listener));
	}

	public void post(int id) {
		ArrayList<Entry> entries = listeners.get(id);
		if (entries == null) {
			return;
		}
		// a copy, so a listener may unregister itself while the event is delivered
		for (Entry entry : new ArrayList<Entry>(entries)) {
			entry.listener.onEvent(id);
		}
	}

	public void unregister(Object owner, Listener listener, int id) {
		ArrayList<Entry> entries = listeners.get(id);
		if (entries == null) {
			return;
		}
		for (int i = entries.size() - 1; i >= 0; i--) {
			Entry entry = entries.get(i);
			if (entry.owner == owner && entry.listener == listener) {
				entries.remove(i);
			}
		}
	}
}
