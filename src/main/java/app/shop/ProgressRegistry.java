/*
 * Keeps one shared registry of items, storing each once in a list sorted by id for binary search
 * and once as an Entry in its type's list sorted by order, with equal orders kept in registration
 * order. Progress is held apart from the items in two maps keyed by item id, flags and statuses,
 * which save writes and load reads as a flat binary record. setFlag(true) raises a status to
 * completed and markRedeemed advances completed to redeemed, while setFlag(false) sets failed from
 * any status. Text resources, once set, are applied to present and later items.
 */
package app.shop;

import android.content.res.Resources;
import android.util.SparseArray;

import app.game.Pasture;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Registry of items, kept sorted by id and grouped by type in the order they
 * were registered with, together with the saved flags and statuses per item id.
 */
public class ProgressRegistry {

	/**
	 * Created lazily by getInstance and dropped by reset, after which the next getInstance starts
	 * with no items, progress or resources.
	 */
	private static ProgressRegistry instance;

	/**
	 * Lists for types 1 to 4 exist from construction; any other type gets its list on first
	 * insert.
	 */
	private SparseArray<ArrayList<Entry>> entriesByType;

	/**
	 * Sorted ascending by id; findItem's binary search depends on this order.
	 */
	private ArrayList<ItemData> items;

	/**
	 * Text items with distinct non-null names, in registration order.
	 */
	private ArrayList<TextShopItem> groups;

	private SparseArray<Boolean> flags;

	// status per item id: 0 initial, 1 failed, 2 completed, 3 redeemed
	private SparseArray<Byte> statuses;

	private Resources resources;

	private ProgressRegistry() {

		entriesByType = new SparseArray<ArrayList<Entry>>();
		items = new ArrayList<ItemData>();
		groups = new ArrayList<TextShopItem>();
		flags = new SparseArray<Boolean>();
		statuses = new SparseArray<Byte>();

		entriesByType.put(1, new ArrayList<Entry>());
		entriesByType.put(2, new ArrayList<Entry>());
		entriesByType.put(3, new ArrayList<Entry>());
		entriesByType.put(4, new ArrayList<Entry>());

	}

	public static ProgressRegistry getInstance() {

		if (instance == null)
			instance = new ProgressRegistry();

		return instance;

	}

	/**
	 * Places the entry after every entry with an equal or smaller order. Example: with orders [1,
	 * 3, 3, 5] and a new 3, the search hits index 1, the scan steps to index 3 where 5 is the
	 * first larger order, and the entry lands after both 3s.
	 */
	private void insertEntry(Entry entry) {

		ArrayList<Entry> entries = entriesByType.get(entry.type);
		if (entries == null) {
			entries = new ArrayList<Entry>();
			entriesByType.put(entry.type, entries);
		}

		int iMin = 0;
		int iMax = entries.size() - 1;

		// Appending an order at or above the last one here also guarantees a larger order exists
		// in the list, so the forward scan below cannot pass the end.
		if (iMax < 0 || entry.order >= entries.get(iMax).order) {
			entries.add(entry);
			return;
		}

		int i = (iMax + iMin) / 2;

		int min = -1;

		while (iMin <= iMax) {

			i = (iMin + iMax) / 2;
			min = entries.get(i).order;

			if (entry.order < min) {
				iMax = i - 1;
			} else if (entry.order > min) {
				iMin = i + 1;
			} else {
				break;
			}

		}

		// step past entries whose order is not greater than the new one
		while (entry.order >= min) {
			min = entries.get(++i).order;
		}

		entries.add(i, entry);

	}

	/**
	 * Same insertion as insertEntry but keyed by id; register rejects ids already present, so ties
	 * do not arise through it.
	 */
	private void insertItem(ItemData newEntry) {

		int id = newEntry.getId();

		int iMin = 0;
		int iMax = items.size() - 1;

		if (iMax < 0 || id >= items.get(iMax).getId()) {
			items.add(newEntry);
			return;
		}

		int i = (iMax + iMin) / 2;

		int min = -1;

		while (iMin <= iMax) {

			i = (iMin + iMax) / 2;
			min = items.get(i).getId();

			if (id < min) {
				iMax = i - 1;
			} else if (id > min) {
				iMin = i + 1;
			} else {
				break;
			}

		}

		// step past items whose id is not greater than the new one
		while (id >= min) {
			min = items.get(++i).getId();
		}

		items.add(i, newEntry);

	}

	public static void reset() {
		instance = null;
	}

	/**
	 * An item whose id is already registered is ignored, keeping its first type and order. The
	 * item's listener is pointed at its new Entry, and its text is resolved now only if
	 * setResources has already run.
	 */
	public void register(ItemData item, int type, int order) {

		ItemData existing = findItem(item.getId());
		if (existing != null) {
			return;
		}

		Entry newEntry = new Entry();
		newEntry.item = item;
		newEntry.type = type;
		newEntry.order = order;
		item.listener = newEntry;

		insertEntry(newEntry);
		insertItem(item);

		if (resources != null)
			item.resolveText(resources);

		if (item instanceof TextShopItem)
			addGroup((TextShopItem) item);

	}

	public ArrayList<Integer> getItemIds() {

		ArrayList<Integer> ids = new ArrayList<Integer>();

		for (ItemData item : items)
			ids.add(item.getId());

		return ids;

	}

	/**
	 * Returns the item at the last probe only when its id equals id, and null on an empty list.
	 */
	public ItemData findItem(int id) {

		if (items == null || items.size() <= 0)
			return null;

		int iMin = 0;
		int iMax = items.size() - 1;
		int i = (iMax + iMin) / 2;

		int min = -1;

		while (iMax >= 0 && iMin <= iMax) {

			i = (iMin + iMax) / 2;
			min = items.get(i).getId();

			if (id < min) {
				iMax = i - 1;
			} else if (id > min) {
				iMin = i + 1;
			} else {
				break;
			}

		}

		ItemData item = null;
		if (iMin > iMax) {
			if (min == id)
				item = items.get(i);
		} else {
			if (min == id)
				item = items.get(i);
		}

		return item;

	}

	public SparseArray<ArrayList<Entry>> getEntriesByType() {
		return entriesByType;
	}

	public ArrayList<Entry> getEntries(int type) {
		return entriesByType.get(type);
	}

	public TextShopItem findGroup(String name) {

		if (name == null)
			return null;

		int numGroups = groups.size();
		for (int i = 0; i < numGroups; ++i) {

			TextShopItem group = groups.get(i);
			if (name.equals(group.getName()))
				return group;

		}

		return null;

	}
	
	/**
	 * Type 0 counts across all items, any other type counts that type's entries, and an unknown
	 * type gives 0. Only status 2 counts, so redeemed items are left out.
	 */
	public int countCompleted(int type) {

		int numCompleted = 0;
		
		if (type == 0) {
		
			for (ItemData item : items) {
	
				Byte s_all = statuses.get(item.id);
				if (s_all != null && s_all == 2)
					++numCompleted;
	
			}
			
		} else {

			ArrayList<Entry> entries = entriesByType.get(type);
			if (entries != null) {
		
				for (Entry entry : entries) {
		
					Byte s = statuses.get(entry.item.id);
					if (s != null && s == 2)
						++numCompleted;
		
				}
				
			}

		}

		return numCompleted;

	}

	public void addGroup(TextShopItem item) {

		if (item.getName() == null)
			return;

		int numGroups = groups.size();
		for (int i = 0; i < numGroups; ++i) {

			TextShopItem group = groups.get(i);
			if (item.getName().equals(group.getName()))
				return;

		}

		groups.add(item);

	}

	/**
	 * Reads statuses, not flags: no status or 0 gives null, 1 gives false, and 2 or 3 give true.
	 */
	public Boolean getFlag(int typeId) {

		Byte s = statuses.get(typeId);
		if (s == null || s == 0)
			return null;

		if (s == 1)
			return false;

		return true;

	}

	public boolean isCompleted(int typeId) {

		Byte s = statuses.get(typeId);
		return (s != null && s == 2);

	}

	/**
	 * Expects the layout save writes: an int count with (int id, boolean) pairs, then an int count
	 * with (int id, byte) pairs. Each map is cleared just before its part is read, so an
	 * IOException from a short stream leaves the maps cleared or partly refilled.
	 */
	public void load(byte[] data) throws IOException {

		ByteArrayInputStream stream = new ByteArrayInputStream(data);
		DataInputStream reader = new DataInputStream(stream);

		this.flags.clear();

		int numFlags = reader.readInt();
		for (int i = 0; i < numFlags; ++i) {
			int typeId = reader.readInt();
			boolean value = reader.readBoolean();
			this.flags.put(typeId, value);
		}

		this.statuses.clear();

		int numStatus = reader.readInt();
		for (int i = 0; i < numStatus; ++i) {
			int typeId = reader.readInt();
			byte value = reader.readByte();
			this.statuses.put(typeId, value);
		}

	}

	public void clearStates() {
		this.flags.clear();
		this.statuses.clear();
	}

	/**
	 * Entries are written in SparseArray key order, which is ascending id.
	 */
	public byte[] save() throws IOException {

		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		DataOutputStream writer = new DataOutputStream(stream);

		writer.writeInt(flags.size());

		for (int i = 0; i < flags.size(); ++i) {
			writer.writeInt(flags.keyAt(i));
			writer.writeBoolean(flags.valueAt(i));
		}

		writer.writeInt(statuses.size());

		for (int i = 0; i < statuses.size(); ++i) {
			writer.writeInt(statuses.keyAt(i));
			writer.writeByte(statuses.valueAt(i));
		}

		return stream.toByteArray();

	}

	/**
	 * true moves a status of null, 0 or 1 to 2 and leaves 2 or 3 unchanged; false sets 1 whatever
	 * the status was, even on a redeemed item.
	 */
	public void setFlag(int typeId, boolean value) {

		flags.put(typeId, value);

		Byte s = statuses.get(typeId);
		if (value) {
			if (s == null || s == 0 || s == 1)
				statuses.put(typeId, (byte) 2);
		} else {
			statuses.put(typeId, (byte) 1);
		}

	}

	/**
	 * Resolves text for every entry registered so far; register resolves items added after this
	 * call.
	 */
	public void setResources(Resources resources) {

		this.resources = resources;

		int numEntries = entriesByType.size();
		for (int it = 0; it < numEntries; ++it) {
			for (Entry entry : entriesByType.valueAt(it))
				entry.item.resolveText(resources);
		}

	}

	/**
	 * Only status 2 advances to 3; any other status is left as it is.
	 */
	public void markRedeemed(int typeId) {

		Byte s = statuses.get(typeId);
		if (s != null && s == 2)
			statuses.put(typeId, (byte) 3);

	}

	/**
	 * Calls onEquip on each item in ascending id order.
	 */
	public void updateItems(Pasture stage) {

		int numItems = items.size();
		for (int i = 0; i < numItems; ++i) {
			items.get(i).onEquip(stage);
		}

	}

	public void onReset() {

	}

	public void refresh() {

		// setFlag runs first so that markRedeemed finds status 2; an item of kind 0 or 4 starting
		// at null, 0, 1, 2 or 3 ends at 3.
		for (ItemData item : items) {
			if (item.kind == 0 || item.kind == 4) {
				setFlag(item.id, true);
				markRedeemed(item.id);
			}
		}

	}

	/**
	 * Links an item to its type and its ordering key within that type's list; type stays 0 and
	 * order -1 until register fills them.
	 */
	static class Entry {

		int type;

		int order;

		ItemData item;

		Entry() {
			this.type = 0;
			this.order = -1;
			this.item = null;
		}

	}

}
