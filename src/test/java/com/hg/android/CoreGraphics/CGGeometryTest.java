/*
 * Checks CGGeometry's parsing of point, size and rect strings, its rejection of a wrong count of
 * numbers, its rect bounds, and that each Make call returns a new object.
 */
package com.hg.android.CoreGraphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGRect;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;

import org.junit.Test;

public class CGGeometryTest {

	/** The strings of sprite sheet plists, with or without spaces. */
	@Test
	public void parsesPointSizeAndRectStrings() {
		// Spaces around the numbers are allowed in the string.
		CGRect r = CGGeometry.CGRectFromString("{{2, 4},{ 30,40 }}");
		assertTrue(CGGeometry.CGRectEqualToRect(CGGeometry.CGRectMake(2, 4, 30, 40), r));
		CGPoint p = CGGeometry.CGPointFromString("{-1.5,3}");
		// The point is compared through the overload that takes two pairs of floats.
		assertTrue(CGGeometry.CGPointEqualToPoint(p.x, p.y, -1.5f, 3));
		CGSize s = CGGeometry.CGSizeFromString("{ 64 , 32 }");
		assertTrue(CGGeometry.CGSizeEqualToSize(s, 64, 32));
	}

	@Test(expected = IllegalArgumentException.class)
	public void rejectsAStringWithTheWrongCountOfNumbers() {
		// A rect needs four numbers; two must throw IllegalArgumentException.
		CGGeometry.CGRectFromString("{1,2}");
	}

	/** The left and bottom edges are inside, the right and top edges outside. */
	@Test
	public void containsPointsFromTheLowerEdgesUpToTheUpperOnes() {
		// The rect runs from x 10 up to 15 and from y 20 up to 25.
		CGRect r = CGGeometry.CGRectMake(10, 20, 5, 5);
		assertTrue(CGGeometry.CGRectContainsPoint(r, CGGeometry.CGPointMake(10, 20)));
		assertTrue(CGGeometry.CGRectContainsPoint(r, CGGeometry.CGPointMake(14.9f, 24.9f)));
		// x 15 lies on the right edge, which is outside.
		assertFalse(CGGeometry.CGRectContainsPoint(r, CGGeometry.CGPointMake(15, 22)));
		// y 25 lies on the top edge, which is outside.
		assertFalse(CGGeometry.CGRectContainsPoint(r, CGGeometry.CGPointMake(12, 25)));
	}

	/** Callers change what the Make functions return, so each call gives a new object. */
	@Test
	public void makeReturnsANewObjectEachTime() {
		CGPoint a = CGGeometry.CGPointMake(1, 2);
		// Changing the first point must leave the second one unchanged.
		a.x = 5;
		CGPoint b = CGGeometry.CGPointMake(1, 2);
		assertNotSame(a, b);
		assertEquals(1, b.x, 0);
		// CGPointZero must still be at 0 after the changes above.
		assertEquals(0, CGGeometry.CGPointZero.x, 0);
	}
}
