/*
 * Provides mutable point, size and rectangle classes, plus static helpers that build, compare,
 * test and parse them. All fields are public and are changed in place, so a value that is passed
 * around is shared, not copied. Only a copy constructor, set or a Make function gives an
 * independent value. The string parsers all go through numbers, which strips the braces and splits
 * on commas.
 */
package com.hg.android.CoreGraphics;

import java.util.Random;

/**
 * Points, sizes and rectangles in the manner of CoreGraphics, with the helpers the engine and the
 * game call. The Make functions return new objects, since callers change them afterwards.
 */
public class CGGeometry {

	public static class CGPoint {
		public float x, y;

		public CGPoint() {
		}

		/**
		 * Copies the coordinates, so the new point is independent of p.
		 */
		public CGPoint(CGPoint p) {
			x = p.x;
			y = p.y;
		}

		public CGPoint(float x, float y) {
			this.x = x;
			this.y = y;
		}

		public void set(float x, float y) {
			this.x = x;
			this.y = y;
		}

		public void set(CGPoint p) {
			x = p.x;
			y = p.y;
		}

		/** Sets (0,0). */
		public void clear() {
			x = 0;
			y = 0;
		}

		public void add(CGPoint p) {
			x += p.x;
			y += p.y;
		}

		public void sub(CGPoint p) {
			x -= p.x;
			y -= p.y;
		}

		public void mult(float f) {
			x *= f;
			y *= f;
		}

		/** Scales to length 1; (0,0) has no direction and stays as it is. */
		public void normalize() {
			// For example, (3, 4) has length 5 and becomes (0.6, 0.8).
			float length = (float) Math.sqrt(x * x + y * y);
			if (length != 0) {
				x /= length;
				y /= length;
			}
		}

		@Override
		public String toString() {
			return "{" + x + ", " + y + "}";
		}
	}

	public static class CGSize {
		public float width, height;

		public CGSize() {
		}

		public CGSize(CGSize s) {
			width = s.width;
			height = s.height;
		}

		public void set(float width, float height) {
			this.width = width;
			this.height = height;
		}

		public void set(CGSize s) {
			width = s.width;
			height = s.height;
		}

		@Override
		public String toString() {
			return "{" + width + ", " + height + "}";
		}
	}

	public static class CGRect {
		/**
		 * Each rectangle owns its own point and size; set copies values into them instead of
		 * sharing the caller's objects.
		 */
		public CGPoint origin = new CGPoint();
		public CGSize size = new CGSize();

		public CGRect() {
		}

		public CGRect(CGRect r) {
			set(r);
		}

		public void set(float x, float y, float width, float height) {
			origin.set(x, y);
			size.set(width, height);
		}

		public void set(CGRect r) {
			origin.set(r.origin);
			size.set(r.size);
		}

		@Override
		public String toString() {
			return "{" + origin + ", " + size + "}";
		}
	}

	/**
	 * Single shared instances whose fields are public. They must be treated as read-only, since a
	 * change would reach every user.
	 */
	public static final CGPoint CGPointZero = new CGPoint();
	public static final CGSize CGSizeZero = new CGSize();
	public static final CGRect CGRectZero = new CGRect();

	public static final Random rand = new Random();

	public static CGPoint CGPointMake(float x, float y) {
		CGPoint p = new CGPoint();
		p.set(x, y);
		return p;
	}

	public static CGSize CGSizeMake(float width, float height) {
		CGSize s = new CGSize();
		s.set(width, height);
		return s;
	}

	public static CGRect CGRectMake(float x, float y, float width, float height) {
		CGRect r = new CGRect();
		r.set(x, y, width, height);
		return r;
	}

	public static CGRect CGRectMake(CGPoint origin, CGSize size) {
		// Copies the numbers, so the rectangle does not share the given origin or size.
		return CGRectMake(origin.x, origin.y, size.width, size.height);
	}

	public static boolean CGPointEqualToPoint(CGPoint a, CGPoint b) {
		// Uses exact float comparison with no tolerance, so values that differ only through
		// rounding compare unequal.
		return a.x == b.x && a.y == b.y;
	}

	public static boolean CGPointEqualToPoint(float x1, float y1, float x2, float y2) {
		return x1 == x2 && y1 == y2;
	}

	public static boolean CGSizeEqualToSize(CGSize a, CGSize b) {
		return a.width == b.width && a.height == b.height;
	}

	public static boolean CGSizeEqualToSize(CGSize a, float width, float height) {
		return a.width == width && a.height == height;
	}

	public static boolean CGRectEqualToRect(CGRect a, CGRect b) {
		return CGPointEqualToPoint(a.origin, b.origin) && CGSizeEqualToSize(a.size, b.size);
	}

	/** Points on the left and bottom edges are inside, those on the right and top edges are not. */
	public static boolean CGRectContainsPoint(CGRect r, CGPoint p) {
		// A half-open test: for the rectangle (0, 0, 10, 10), the points (0, 0) and (9.9, 5) are
		// inside, while (10, 5) and (5, 10) are not.
		return p.x >= CGRectGetMinX(r) && p.x < CGRectGetMaxX(r)
				&& p.y >= CGRectGetMinY(r) && p.y < CGRectGetMaxY(r);
	}

	/** A rectangle without width and height marks "no rectangle set". */
	public static boolean CGRectIsNull(CGRect r) {
		// Only a rectangle with both sides zero counts, at any origin; a 0 by 5 rectangle is not
		// null.
		return r.size.width == 0 && r.size.height == 0;
	}

	public static float CGRectGetMinX(CGRect r) {
		return r.origin.x;
	}

	public static float CGRectGetMinY(CGRect r) {
		return r.origin.y;
	}

	public static float CGRectGetMaxX(CGRect r) {
		return r.origin.x + r.size.width;
	}

	public static float CGRectGetMaxY(CGRect r) {
		return r.origin.y + r.size.height;
	}

	/** Parses "{x,y}"; spaces are allowed. */
	public static CGPoint CGPointFromString(String s) {
		float[] v = numbers(s, 2);
		return CGPointMake(v[0], v[1]);
	}

	/** Parses "{w,h}"; spaces are allowed. */
	public static CGSize CGSizeFromString(String s) {
		float[] v = numbers(s, 2);
		return CGSizeMake(v[0], v[1]);
	}

	/** Parses "{{x,y},{w,h}}"; spaces are allowed. */
	public static CGRect CGRectFromString(String s) {
		float[] v = numbers(s, 4);
		return CGRectMake(v[0], v[1], v[2], v[3]);
	}

	/** The numbers of a braced string, which must hold exactly count of them. */
	private static float[] numbers(String s, int count) {
		// Braces are stripped and the rest is split on commas, so "{{1, 2}, {3, 4}}" gives four
		// parts. A flat "{1,2,3,4}" is also accepted as a rectangle, and split drops a trailing
		// comma. "{1,,2}" yields three parts and throws. A part that is not a number makes
		// parseFloat throw NumberFormatException.
		String[] parts = s.replace("{", "").replace("}", "").split(",");
		if (parts.length != count)
			throw new IllegalArgumentException("expected " + count + " numbers: " + s);
		float[] v = new float[count];
		for (int i = 0; i < count; i++)
			v[i] = Float.parseFloat(parts[i].trim());
		return v;
	}
}
