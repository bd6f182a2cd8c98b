package com.hg.android.cocos2d.support;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;

import java.lang.reflect.Method;

import static com.hg.android.CoreGraphics.CGGeometry.CGPointMake;
import static com.hg.android.CoreGraphics.CGGeometry.CGPointZero;

public class CGPointExtension {
	/**
	 * This is the smallest positive float, so comparisons against it treat only values that are
	 * exactly zero as zero.
	 */
	public static final float kCGPointEpsilon = Float.MIN_VALUE;
	
	/**
	* Helper macro that creates a CGPoint
	* @return CGPoint
	**/
	public static CGPoint ccp(float x, float y) {
		return CGPointMake(x, y);
	}
	
	/** Returns opposite of point.
	@return CGPoint
	*/
	public static CGPoint ccpNeg(CGPoint p) {
		return ccp(-p.x, -p.y);
	}
	

	/** Calculates sum of two points.
	@return CGPoint
	*/
	public static CGPoint ccpAdd(CGPoint v1, CGPoint v2) {
		return CGPointMake(v1.x + v2.x, v1.y + v2.y);
	}
	
	/** Calculates difference of two points.
	@return CGPoint
	*/
	public static CGPoint ccpSub(CGPoint v1, CGPoint v2) {
		return CGPointMake(v1.x - v2.x, v1.y - v2.y);
	}

	/** Returns point multiplied by given factor.
	@return CGPoint
	*/
	public static CGPoint ccpMult(CGPoint p, float floatVal) {
		return CGPointMake(p.x * floatVal, p.y * floatVal);
	}

	/** Calculates midpoint between two points.
	@return CGPoint
	*/
	public static CGPoint ccpMidpoint(CGPoint v1, CGPoint v2) {
		return ccpMult(ccpAdd(v1, v2), 0.5f);
	}

	/** Calculates dot product of two points.
	@return float
	*/
	public static float ccpDot(CGPoint v1, CGPoint v2) {
		return v1.x * v2.x + v1.y * v2.y;
	}
	public static float ccpDot(float x1, float y1, float x2, float y2) {
		return x1 * x2 + y1 * y2;
	}

	/** Calculates cross product of two points.
	@return float
	*/
	public static float ccpCross(CGPoint v1, CGPoint v2) {
		return v1.x * v2.y - v1.y * v2.x;
	}
	
	/** Calculates perpendicular of v, rotated 90 degrees counter-clockwise -- cross(v, perp(v)) >= 0
	@return CGPoint
	*/
	public static CGPoint ccpPerp(CGPoint p) {
		return ccp(-p.y, p.x);
	}

	/** Calculates perpendicular of v, rotated 90 degrees clockwise -- cross(v, rperp(v)) <= 0
	@return CGPoint
	*/
	public static CGPoint ccpRPerp(CGPoint p) {
		return ccp(p.y, -p.x);
	}

	/** Calculates the projection of v1 over v2.
	@return CGPoint
	*/
	public static CGPoint ccpProject(CGPoint v1, CGPoint v2) {
		// If v2 has zero length, the division gives NaN or infinity.
		return ccpMult(v2, ccpDot(v1, v2)/ccpDot(v2, v2));
	}

	/** Rotates two points.
	@return CGPoint
	*/
	public static CGPoint ccpRotate(CGPoint v1, CGPoint v2) {
		// This multiplies the points like complex numbers. A unit v2 at angle b rotates v1 by b;
		// ccpUnrotate uses the conjugate to rotate by -b.
		return ccp(v1.x*v2.x - v1.y*v2.y, v1.x*v2.y + v1.y*v2.x);
	}

	/** Unrotates two points.
	@return CGPoint
	*/
	public static CGPoint ccpUnrotate(CGPoint v1, CGPoint v2) {
		return ccp(v1.x*v2.x + v1.y*v2.y, v1.y*v2.x - v1.x*v2.y);
	}

	/** Calculates the square length of a CGPoint (not calling sqrt() )
	@return float
	*/
	public static float ccpLengthSQ(CGPoint p) {
		return ccpDot(p, p);
	}
	public static float ccpLengthSQ(float x, float y) {
		return ccpDot(x, y, x, y);
	}

	/** Calculates the distance between two points
	@return float
	*/
	public static float ccpDistance(CGPoint v1, CGPoint v2) {
		return ccpLength(ccpSub(v1, v2));
	}

	/** Returns the normalize point (unit vector).
	@return CGPoint
	*/
	public static void ccpNormalize(float x, float y, CGPoint p) {
		// A zero-length input makes r infinite, so p gets NaN components.
		float r = 1.0f / ccpLength(x, y);
		p.x = x * r;
		p.y = y * r;
	}
	public static CGPoint ccpNormalize(CGPoint v) {
		return ccpMult(v, 1.0f/ccpLength(v));
	}

	/** Converts radians to a normalized vector.
	@return CGPoint
	*/
	public static CGPoint ccpForAngle(float a) {
		return ccp((float)Math.cos(a), (float)Math.sin(a));
	}

	/** Converts a vector to radians.
	@return float
	*/
	public static float ccpToAngle(CGPoint v) {
		return (float) Math.atan2(v.y, v.x);
	}

	/** Clamp a value between from and to.
	 */
	public static float clampf(float value, float min_inclusive, float max_inclusive) {
		// Reversed bounds are swapped, so clampf(5, 10, 0) returns 5 rather than breaking the
		// range.
		if (min_inclusive > max_inclusive) {
			float tmp = max_inclusive;
			max_inclusive = min_inclusive;
			min_inclusive = tmp;
		}
		// Both ends are inclusive. A NaN value fails both comparisons and returns max_inclusive.
		return value < min_inclusive ? min_inclusive : value < max_inclusive? value : max_inclusive;
	}

	/** Clamp a point between from and to.
	 */
	public static CGPoint ccpClamp(CGPoint p, CGPoint from, CGPoint to) {
		return ccp(clampf(p.x, from.x, to.x), clampf(p.y, from.y, to.y));
	}

	/** Multiplies two points component-wise.
	@return CGPoint
	 */
	public static CGPoint ccpCompMult(CGPoint a, CGPoint b) {
		return ccp(a.x * b.x, a.y * b.y);
	}


	/** Quickly convert CGSize to a CGPoint
	 */
	public static CGPoint ccpFromSize(CGSize s) {
		return ccp(s.width, s.height);
	}

	/** Run a math operation function on each point component
	 * < m > Method must be static, take 1 float argument and return a Float
	 * < m > If < op > cannot be invoked, an IllegalArgumentException is thrown
	*/
	public static CGPoint ccpCompOp(CGPoint p, Method op) {
		try {
			// The float is autoboxed to Float for reflection. A return value that is not a Float
			// fails the cast, which surfaces as IllegalArgumentException.
			Float x = (Float) op.invoke(null, p.x) ;
			Float y = (Float) op.invoke(null, p.y) ;
			return ccp(x,y);
		} catch (Exception e) { throw new IllegalArgumentException("ccpCompOp Cannot invoke op Method", e); }
	}
	
	/** Linear Interpolation between two points a and b
	@returns
		alpha == 0 ? a
		alpha == 1 ? b
		otherwise a value between a..b
	*/
	public static CGPoint ccpLerp(CGPoint a, CGPoint b, float alpha) {
		// alpha is not clamped. Values outside 0..1 extrapolate past a or b.
		return ccpAdd(ccpMult(a, (1.f - alpha)), ccpMult(b, alpha));
	}


	/** @returns if points have fuzzy equality which means equal with some degree of variance.
	*/
	public static boolean ccpFuzzyEqual(CGPoint a, CGPoint b, float variance) {
		// The bounds are inclusive and each axis is checked on its own, so the tolerance region is
		// a square, not a circle.
		if( a.x - variance <= b.x && b.x <= a.x + variance ) {
			if( a.y - variance <= b.y && b.y <= a.y + variance )
				return true;
		}
		return false;
	}

	/** Calculates the angle in radians between two vector directions.
	*/
	public static float ccpAngle(CGPoint a, CGPoint b) {
		// Rounding can push the dot product slightly beyond ±1, where acos returns NaN. A zero
		// vector also gives NaN.
		float angle = (float) Math.acos(ccpDot(ccpNormalize(a), ccpNormalize(b)));
		// TODO: should it return nan here?
		if( Math.abs(angle) < kCGPointEpsilon )
			return 0.0f;
		return angle;
	}
	
	/** Calculates the signed angle in anti-clockwise radians between two vector directions.
	*/
	public static float ccpAngleSigned(CGPoint a, CGPoint b) {
		a = ccpNormalize(a);
		b = ccpNormalize(b);
		// The cross product gives atan2 its sign, so the result lies in (-π, π], with positive
		// meaning counter-clockwise from a to b.
		float angle = (float) Math.atan2(a.x * b.y - a.y * b.x, ccpDot(a, b));
		if( Math.abs(angle) < Float.MIN_VALUE )
			return 0.0f;
		return angle;
	}
	
	/** Rotates a point counter clockwise by the angle around a pivot
	@param v is the point to rotate
	@param pivot is the pivot, naturally
	@param angle is the angle of rotation ccw in radians
	@returns the rotated point
	*/
	public static CGPoint ccpRotateByAngle(CGPoint v, CGPoint pivot, float angle) {
		CGPoint r = ccpSub(v, pivot);
		float cosa = (float) Math.cos(angle), sina = (float) Math.sin(angle);
		// r.x is overwritten on the next line, so its old value is kept for computing r.y.
		float t = r.x;
		r.x = t*cosa - r.y*sina;
		r.y = t*sina + r.y*cosa;
		return ccpAdd(r, pivot);
	}





	/*
	 **
	 *	Returns false if A-B or C-D is degenerate or the lines are parallel; otherwise stores
	 *	the parameters of the closest points on line A-B and line C-D in projection[0] and projection[1]
	 */
	public static boolean ccpLineIntersect(CGPoint A, CGPoint B, CGPoint C, CGPoint D, float[] projection) {
		// projection must hold at least two elements. The results are parameters s and t, with the
		// points at A + s*(B-A) and C + t*(D-C).
		CGPoint p13 = ccpSub(A, C);  // Displacement from C to A
		CGPoint p43 = ccpSub(D, C);  // Direction of line C-D
		if (ccpFuzzyEqual(p43, CGPointZero, Float.MIN_VALUE)) { return false; }
		CGPoint p21 = ccpSub(B, A);  // Direction of line A-B
		if (ccpFuzzyEqual(p21, CGPointZero, Float.MIN_VALUE)) { return false; }
		
		float d1343 = ccpDot(p13, p43);
		float d4321 = ccpDot(p43, p21);
		float d1321 = ccpDot(p13, p21);
		float d4343 = ccpDot(p43, p43);
		// This is zero when the directions are parallel. It is then the only remaining way to
		// reject, since both lines were already checked for zero length.
		float denom = ccpDot(p21, p21) * d4343 - d4321 * d4321;
		if (Math.abs(denom) < Float.MIN_VALUE)
			return false;
		
		projection[0] = (d1343 * d4321 - d1321 * d4343) / denom;
		// This divides by d4343, which cannot be zero after the C-D check above.
		projection[1] = (d1343 + d4321 * projection[0]) / d4343;
		return true;
	}

	/** Calculates the length of a CGPoint
	@returns the length of the point
	 */
	public static float ccpLength(CGPoint v) {
		return (float)Math.sqrt(ccpLengthSQ(v));
	}
	public static float ccpLength(float x, float y) {
		return (float)Math.sqrt(ccpLengthSQ(x, y));
	}
}
