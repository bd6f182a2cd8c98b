/*
 * Sorts moving objects into columns of width cellSize, where each column holds one list per type
 * index, and a BucketList adds one more list per column. Objects enter through place, which uses
 * at most two columns and records them in a Slot, or through updateProbe and insertProbe, which
 * use every column a span touches and record them in a Probe. resolveCollisions walks the inner
 * columns and links each colliding pair by calling setTarget on both objects. query and findGap
 * read the same columns.
 */
package app.game;

import com.hg.android.CoreGraphics.CGGeometry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public class SpatialGrid {
	/**
	 * Covers the world width, rounded up to whole cells, plus one border column on each side; an x
	 * position maps to column floor(x / cellSize) + 1.
	 */
	int columnCount;
	final float cellSize;
	private Pasture owner;
	private ArrayList<ArrayList<ArrayList<Movable>>> columns;
	private BucketList sharedBucket;

	/**
	 * Sentinels meaning "not placed yet": place and updateProbe replace them with new instances
	 * instead of writing into them, and detach ignores EMPTY_SLOT.
	 */
	public static final Slot EMPTY_SLOT = new Slot();
	public static final Probe EMPTY_PROBE = new Probe();
	/**
	 * Test for kind-0 anchors: prepare caches the anchor's position, getY value and speed, so it
	 * must run before collides is called for a new anchor. Vertical offsets count double, which
	 * halves the height of the hit area.
	 */
	private Collider verticalCollider = new Collider() {

		CGGeometry.CGPoint anchor;
		float anchorSpeed;
		float anchorHeight;

		@Override
		public boolean collides(Movable other) {
			CGGeometry.CGPoint location = other.getPosition();
			float speed = other.getSpeed();

			float dx = location.x - anchor.x;
			float dy = (location.y - anchor.y) * 2.0F;
			switch (other.getKind()) {
			default:
				return false;

			case 0:
				float otherY = other.getY();
				// Kind 0 against kind 0 compares the squared distance with anchorY +
				// 2*anchorSpeed*speed + otherY. With getY values 4 and 9 and speeds 2 and 3, the
				// bound is 4 + 12 + 9 = 25, so dx 3 and a doubled dy of 4 give exactly 25, which
				// is not below it, and there is no hit.
				return dx * dx + dy * dy < anchorHeight + anchorSpeed * 2.0F * speed + otherY;

			case 1:
				// A kind-1 other acts as a horizontal segment reaching speed to each side. A hit
				// needs the doubled dy below anchorSpeed, and dx must fall inside the segment or
				// the segment's nearer end must lie close enough.
				if (Math.abs(dy) < anchorSpeed)
					if (Math.abs(dx) < speed)
						return true;
					else if (Math.abs(dx) < anchorSpeed + speed) {
						// The sign selects the nearer end of the segment.
						int sign = dx < 0.0F ? -1 : dx != 0.0F ? 1 : 0;
						float edgeDx = dx - sign * speed;
						if (edgeDx * edgeDx + dy * dy < anchorHeight)
							return true;
					}
				break;
			}
			return false;
		}

		@Override
		public void prepare(Movable anchorMover) {
			anchor = anchorMover.getPosition();
			anchorHeight = anchorMover.getY();
			anchorSpeed = anchorMover.getSpeed();
		}

	};
	/**
	 * Test for kind-1 anchors; prepare caches only the position and the speed, which acts as the
	 * anchor's half-width.
	 */
	private Collider horizontalCollider = new Collider() {

		CGGeometry.CGPoint anchor;
		float anchorSpeed;

		@Override
		public boolean collides(Movable other) {
			CGGeometry.CGPoint location = other.getPosition();
			float speed = other.getSpeed();

			float dy = (location.y - anchor.y) * 2.0F;
			switch (other.getKind()) {
			default:
				return false;

			case 0:
				// A kind-0 other inside the vertical reach hits if dx falls within the anchor's
				// half-width, or if its squared distance to the nearer end of the anchor's span is
				// below its own getY value.
				if (Math.abs(dy) < speed) {
					float dx = location.x - anchor.x;
					if (Math.abs(dx) < anchorSpeed)
						return true;
					if (Math.abs(dx) < anchorSpeed + speed) {
						float edgeDx;
						if (dx < 0.0F)
							edgeDx = dx + anchorSpeed;
						else
							edgeDx = dx - anchorSpeed;
						if (edgeDx * edgeDx + dy * dy < other.getY())
							return true;
					}
				}
				break;

			case 1:
				// Two kind-1 objects hit when their raw y values differ by less than 1 and their x
				// spans overlap.
				if (Math.abs(location.y - anchor.y) < 1.0F && Math.abs(location.x - anchor.x) < speed + anchorSpeed)
					return true;
				break;
			}
			return false;
		}

		@Override
		public void prepare(Movable anchorMover) {
			anchor = anchorMover.getPosition();
			anchorSpeed = anchorMover.getSpeed();
		}

	};

	public SpatialGrid(Pasture layer, float cellSize, int typeCount) {
		super();
		this.cellSize = cellSize;
		owner = layer;
		// For a world width of 100 and a cellSize of 32, ceil(3.125) is 4, which gives 6 columns
		// including the two borders.
		columnCount = Math.round((float) Math.ceil(layer.getWorldWidth() / getCellSize())) + 2;
		this.columns = new ArrayList<ArrayList<ArrayList<Movable>>>(columnCount);
		for (int i = 0; i < columnCount; ++i) {
			ArrayList<ArrayList<Movable>> column = new ArrayList<ArrayList<Movable>>();
			columns.add(column);
			for (int j = 0; j < typeCount; ++j) {
				column.add(new ArrayList<Movable>());
			}
		}
		sharedBucket = new BucketList();
	}

	/**
	 * In each inner column, every bucket-0 object is tested against the bucket-0 objects before
	 * it, against all objects in the other type buckets and against the column's shared bucket.
	 * Each other type bucket is then tested against the shared bucket. Type buckets 1 and up are
	 * never tested against each other, and every hit sets the target in both directions.
	 */
	public void resolveCollisions() {
		int columnCount = columns.size();
		for (int columnIndex = 0; columnIndex < columnCount; ++columnIndex) {
			ArrayList<ArrayList<Movable>> column = columns.get(columnIndex);
			ArrayList<Movable> bucket = column.get(0);
			ArrayList<Movable> sharedBucket = this.sharedBucket.buckets.get(columnIndex);

			// The first and the last column are border columns and are skipped.
			if (columnIndex + 1 == 1 || columnIndex + 1 == this.sharedBucket.buckets.size()) {
				continue;
			}

			int index = bucket.size() - 1;
			while (index >= 0) {
				// Kinds other than 0 and 1 get no collider, and both colliders return false for
				// them as targets, so they never take part in a hit.
				Collider collider = null;
				Movable mover = bucket.get(index);
				switch (mover.getKind()) {
				default:
					break;

				case 0:
					collider = verticalCollider;
					break;

				case 1:
					collider = horizontalCollider;
					break;
				}
				if (collider != null) {
					collider.prepare(mover);
					for (int previous = index - 1; previous >= 0; previous--) {
						final Movable target = bucket.get(previous);
						if (collider.collides(target)) {
							mover.setTarget(target);
							target.setTarget(mover);
						}
					}

					int typeCount = column.size();
					for (int typeIndex = 1; typeIndex < typeCount; ++typeIndex) {
						ArrayList<Movable> typeBucket = column.get(typeIndex);
						int typeSize = typeBucket.size();
						for (int k = 0; k < typeSize; ++k) {
							Movable target = typeBucket.get(k);
							if (collider.collides(target)) {
								mover.setTarget(target);
								target.setTarget(mover);
							}
						}
					}

					int sharedSize = sharedBucket.size();
					for (int k = 0; k < sharedSize; ++k) {
						Movable target = sharedBucket.get(k);
						if (collider.collides(target)) {
							mover.setTarget(target);
							target.setTarget(mover);
						}
					}
				}
				index--;
			}

			int bucketCount = column.size();
			for (int j = 1; j < bucketCount; ++j) {
				ArrayList<Movable> smaller = column.get(j);
				ArrayList<Movable> larger;

				// Iterate the smaller list and test it against the larger one.
				if (smaller.size() > sharedBucket.size()) {
					larger = smaller;
					smaller = sharedBucket;
				} else {
					larger = sharedBucket;
				}

				int leftSize = smaller.size();
				for (int k = 0; k < leftSize; ++k) {
					Collider collider = null;
					Movable leftMover = smaller.get(k);
					switch (leftMover.getKind()) {
					default:
						break;

					case 0:
						collider = verticalCollider;
						break;

					case 1:
						collider = horizontalCollider;
						break;
					}
					if (collider != null) {
						collider.prepare(leftMover);
						int rightSize = larger.size();
						for (int k1 = 0; k1 < rightSize; ++k1) {
							Movable rightMover = larger.get(k1);
							if (collider.collides(rightMover)) {
								leftMover.setTarget(rightMover);
								rightMover.setTarget(leftMover);
							}
						}
					}
				}
			}
		}

	}

	/**
	 * Collects the objects in one type bucket that overlap a circle at (x, y), where verticalScale
	 * multiplies the doubled vertical offset. Columns are visited from one cell left of the circle
	 * to one cell right of it, clamped to the grid. The contains check drops repeats from objects
	 * listed in two columns and from clamping that revisits an edge column.
	 */
	public ArrayList<Movable> query(float x, float y, float radius, float verticalScale, int type) {
		ArrayList<Movable> result = new ArrayList<Movable>();
		// For x 50, radius 10 and cellSize 32, the loop visits x 8, 40 and 72 (columns 1 to 3) and
		// stops at 104, which is past the limit of 92.
		float currentX = x - radius - this.getCellSize();
		do {
			ArrayList<Movable> bucket = getColumn(currentX, 0).get(type);
			float radiusSquared = radius * radius;
			for (int i = bucket.size() - 1; i >= 0; --i) {
				Movable mover = bucket.get(i);
				CGGeometry.CGPoint location = mover.getPosition();
				float moverY = mover.getY();
				float moverSpeed = mover.getSpeed();
				float dx = location.x - x;
				float dy = (location.y - y) * 2.0F * verticalScale;
				boolean hit = false;
				switch (mover.getKind()) {
				case 0:
					// Mirrors the kind-0 test in verticalCollider, with radius in place of the
					// anchor's speed and radius squared in place of its getY value.
					if (dx * dx + dy * dy < radiusSquared + radius * 2.0F * moverSpeed + moverY)
						hit = true;
					break;

				case 1:
					if (Math.abs(dy) < radius)
						if (Math.abs(dx) < moverSpeed)
							hit = true;
						else if (Math.abs(dx) < moverSpeed + radius) {
							int sign;
							if (dx < 0.0F)
								sign = -1;
							else if (dx == 0.0F)
								sign = 0;
							else
								sign = 1;
							dx -= sign * moverSpeed;
							if (dx * dx + dy * dy < radiusSquared)
								hit = true;
						}

					break;
				}
				if (hit && !result.contains(mover))
					result.add(mover);
			}
			currentX += this.getCellSize();
		} while (currentX <= x + radius + this.getCellSize());
		return result;
	}

	/**
	 * Finds the longest run of consecutive columns, borders included, whose bucket for the given
	 * type is empty, and returns the run's centre in column-index units. It returns -1 when that
	 * run is shorter than gapWidth. Ties keep the earliest run because only a strictly longer run
	 * replaces the best. Empty columns 2, 3 and 4 give 2 + 3 * 0.5 = 3.5.
	 */
	public float findGap(int gapWidth, int type) {
		if (gapWidth < 1) {
			return -1.0F;
		}
		int columnCount = columns.size();
		int currentWidth = 0;
		int bestWidth = -1;
		int currentStart = -1;
		int bestStart = -1;
		for (int i = 0; i < columnCount; ++i) {
			ArrayList<Movable> movers = columns.get(i).get(type);
			if (movers.isEmpty()) {
				if (currentStart != -1) {
					currentWidth++;
				} else { // a new gap starts at the current index
					currentStart = i;
					currentWidth = 1;
				}
			} else { // gap ends
				if (currentWidth > bestWidth) {
					bestWidth = currentWidth;
					bestStart = currentStart;
				}
				currentWidth = 0;
				currentStart = -1;
			}
		}
		// A run that reaches the last column never meets a non-empty column, so it is scored here
		// after the loop.
		if (currentWidth > bestWidth) {
			bestWidth = currentWidth;
			bestStart = currentStart;
		}
		if (bestWidth >= gapWidth) {
			return bestStart + bestWidth * 0.5F;
		} else {
			return -1.0F;
		}
	}

	// Returns the column at the given x position, shifted by offset and
	// clamped to the grid.
	public ArrayList<ArrayList<Movable>> getColumn(float x, int offset) {
		// Clamps to 0..columnCount-1, so the border columns are reachable; with a cellSize of 32,
		// x -5 floors to -1 and lands in border column 0.
		int column = Math.round((float) Math.floor(x / getCellSize())) + 1 + offset;
		column = Math.max(0, Math.min(column, columnCount - 1));
		return columns.get(column);
	}

	/**
	 * Unlike getColumn, this clamps to the inner columns 1..columnCount-2.
	 */
	public int columnIndex(float x) {
		int i = Math.round((float) Math.floor(x / getCellSize())) + 1;
		return Math.max(1, Math.min(i, columnCount - 2));
	}

	public ArrayList<ArrayList<Movable>> primaryColumn(Slot slot) {
		int index = slot.primary;
		return index != -1 ? columns.get(index) : null;
	}

	public ArrayList<ArrayList<Movable>> secondaryColumn(Slot slot) {
		int index = slot.secondary;
		return index != -1 ? columns.get(index) : null;
	}

	public BucketList getSharedBucket() {
		return sharedBucket;
	}

	public float getCellSize() {
		return cellSize;
	}

	/**
	 * Keeps an object in one inner primary column and, when it sits within its speed of a cell
	 * edge, also in the neighbouring column. New memberships are added before old ones are
	 * removed, and a column used by both the old and the new placement gets no second copy.
	 * Passing EMPTY_SLOT yields a new Slot, which the caller must keep for later calls.
	 */
	public Slot place(Movable mover, Slot slot, int bucketIndex) {
		if (slot == EMPTY_SLOT) {
			slot = new Slot();
		}
		int previousPrimary = slot.primary;
		int previousSecondary = slot.secondary;
		CGGeometry.CGPoint worldPos = mover.getPosition();
		int newPrimary = Math.max(1, Math.min(Math.round((float) Math.floor(worldPos.x / getCellSize())) + 1, columnCount - 2));
		float fCellOffset = worldPos.x % getCellSize();
		if (newPrimary != previousPrimary && newPrimary != previousSecondary) {
			final ArrayList<Movable> bucket = columns.get(newPrimary).get(bucketIndex);
			bucket.add(mover);
		}
		float moverSpeed = mover.getSpeed();

		int newSecondary;
		// Close to the left of the cell it links to primary - 1, close to the right to primary +
		// 1.
		if (fCellOffset < moverSpeed) {
			newSecondary = newPrimary - 1;
		} else if (fCellOffset > getCellSize() - moverSpeed) {
			newSecondary = newPrimary + 1;
		} else {
			newSecondary = -1;
		}

		if (newSecondary != -1 && newSecondary != previousPrimary && newSecondary != previousSecondary) {
			final ArrayList<Movable> bucket = columns.get(newSecondary).get(bucketIndex);
			bucket.add(mover);
		}

		slot.primary = newPrimary;
		slot.secondary = newSecondary;
		// Only columns that are no longer part of the placement lose the object.
		if (previousPrimary != -1 && previousPrimary != newPrimary && previousPrimary != newSecondary && previousPrimary < columnCount) {
			final ArrayList<Movable> bucket = columns.get(previousPrimary).get(bucketIndex);
			bucket.remove(mover);
		}

		if (previousSecondary != -1 && previousSecondary != newPrimary && previousSecondary != newSecondary && previousSecondary < columnCount) {
			final ArrayList<Movable> bucket = columns.get(previousSecondary).get(bucketIndex);
			bucket.remove(mover);
		}

		return slot;
	}

	/**
	 * Lists the object in every inner column overlapped by the span x ± speed, records those
	 * columns in probe.cells, and removes it from columns the span has left. With cellSize 32, x
	 * 60 and speed 10, the span 50..70 covers columns 2 and 3. A null or EMPTY_PROBE argument
	 * starts a new Probe, which the caller must keep.
	 */
	public Probe updateProbe(Movable mover, Probe previous, int typeIndex) {
		Probe probe = previous;
		if (probe == null || probe == EMPTY_PROBE) {
			probe = new Probe();
		}
		CGGeometry.CGPoint location = mover.getPosition();
		probe.x = location.x;
		probe.y = location.y;
		probe.radius = mover.getSpeed();
		probe.type = mover.getKind();

		float pos = probe.x - probe.radius;
		int startIndex = Math.round((float) Math.floor(pos / getCellSize())) + 1;
		pos = probe.x + probe.radius;
		int endIndex = Math.round((float) Math.floor(pos / getCellSize())) + 1;

		startIndex = Math.max(1, Math.min(startIndex, columnCount - 2));
		endIndex = Math.max(1, Math.min(endIndex, columnCount - 2));

		// Remove the probe from columns it no longer intersects.
		Iterator<Integer> it = probe.cells.iterator();
		while (it.hasNext()) {
			int cell = it.next();
			if ((cell < startIndex || cell > endIndex) && cell < columnCount) {
				columns.get(cell).get(typeIndex).remove(mover);
				it.remove();
			}
		}

		for (int i = startIndex; i <= endIndex; ++i) {
			if (!probe.cells.contains(i)) {
				probe.cells.add(i);
				final ArrayList<Movable> bucket = columns.get(i).get(typeIndex);
				bucket.add(mover);
			}
		}
		return probe;
	}

	/**
	 * Resets the slot to -1 after removal, so a later place call adds the object back as new.
	 */
	public void detach(final Movable mover, final Slot slot, final int bucketIndex) {
		if (slot == EMPTY_SLOT) {
			return;
		}
		if (slot.primary != -1) {
			ArrayList<Movable> bucket = columns.get(slot.primary).get(bucketIndex);
			bucket.remove(mover);
		}
		if (slot.secondary != -1) {
			ArrayList<Movable> bucket = columns.get(slot.secondary).get(bucketIndex);
			bucket.remove(mover);
		}
		slot.primary = -1;
		slot.secondary = -1;
	}

	public void clearProbe(Movable mover, Probe probe, int typeIndex) {
		Iterator<Integer> it = probe.cells.iterator();
		while (it.hasNext()) {
			int cell = it.next();
			final ArrayList<Movable> bucket = columns.get(cell).get(typeIndex);
			bucket.remove(mover);
		}
		probe.cells.clear();
	}

	public static class Slot {
		int primary = -1;
		int secondary = -1;
	}

	public static class Probe {
		HashSet<Integer> cells = new HashSet<Integer>();
		float x;
		float y;
		float radius;
		int type;
	}

	/**
	 * Reads the outer grid's columnCount, so it must be built after that field is set, which is
	 * why the constructor creates it last.
	 */
	public class BucketList {
		ArrayList<ArrayList<Movable>> buckets;

		BucketList() {
			buckets = new ArrayList<ArrayList<Movable>>(columnCount);
			for (int i = 0; i < columnCount; ++i) {
				buckets.add(new ArrayList<Movable>());
			}
		}

		public ArrayList<Movable> getBucket(float x, int offset) {
			int i = Math.round((float) Math.floor(x / cellSize)) + 1 + offset;
			i = Math.max(0, Math.min(i, columnCount - 1));
			return buckets.get(i);
		}

		/**
		 * Shared-bucket counterpart of updateProbe, with the position, radius and type given by
		 * the caller instead of read from the object; only columns that change are touched.
		 */
		public Probe insertProbe(Movable mover, float xPos, float yPos, float radius, int type, Probe previous) {
			Probe probe = previous;
			if (probe == null) {
				probe = new Probe();
			}
			probe.x = xPos;
			probe.y = yPos;
			probe.radius = radius;
			probe.type = type;
			float pos = xPos - radius;
			int startIndex = Math.round((float) Math.floor(pos / getCellSize())) + 1;
			pos = xPos + radius;
			int endIndex = Math.round((float) Math.floor(pos / getCellSize())) + 1;
			startIndex = Math.max(1, Math.min(startIndex, columnCount - 2));
			endIndex = Math.max(1, Math.min(endIndex, columnCount - 2));
			Iterator<Integer> it = probe.cells.iterator();
			while (it.hasNext()) {
				int bucketIndex = it.next();
				if (bucketIndex < startIndex || bucketIndex > endIndex) {
					buckets.get(bucketIndex).remove(mover);
					it.remove();
				}
			}
			for (int i = startIndex; i <= endIndex; ++i) {
				if (!probe.cells.contains(i)) {
					probe.cells.add(i);
					buckets.get(i).add(mover);
				}
			}
			return probe;
		}

		public void removeProbe(Movable mover, Probe probe) {
			for (int i : probe.cells) {
				if (i >= 0 && i < buckets.size()) {
					buckets.get(i).remove(mover);
				}
			}
			probe.cells.clear();
		}
	}

	private interface Collider {
		public boolean collides(Movable other);

		public void prepare(Movable anchorMover);
	}

}
