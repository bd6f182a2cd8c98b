/*
 * Models a 2D affine transform as a 2x2 matrix (a, b, c, d) plus a translation (tx, ty), mapping a
 * point by x' = a*x + c*y + tx and y' = b*x + d*y + ty. The static functions build or combine
 * transforms and return a new instance without changing their arguments. The instance methods of
 * the same names overwrite this object's six fields instead. Points and sizes are mapped through
 * the same formula, and rectangles become the bounding box of their transformed corners.
 */
package com.hg.android.CoreGraphics;

import static com.hg.android.CoreGraphics.CGGeometry.CGPointMake;
import static com.hg.android.CoreGraphics.CGGeometry.CGRectMake;
import static com.hg.android.CoreGraphics.CGGeometry.CGSizeMake;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGRect;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;

/**
 * A support class to implement the CGAffineTransform structure
 */
public class CGAffineTransform {

	/**
	 * A single shared mutable instance: calling concat, scale or another mutator on it changes the
	 * identity seen by every user, so copy it first.
	 */
	public static final CGAffineTransform CGAffineTransformIdentity = CGAffineTransformMake(1, 0, 0, 1, 0, 0);
	
	private float a, b, c, d, tx, ty;

	public CGAffineTransform(){}
	
	public CGAffineTransform(CGAffineTransform t2){
		this.a = t2.a;
		this.b = t2.b;
		this.c = t2.c;
		this.d = t2.d;
		this.tx = t2.tx;
		this.ty = t2.ty;
	}
	
	/**
	 * Returns t1 followed by t2, so a point is mapped by t1 first; t1's translation is pushed
	 * through t2's matrix before t2's translation is added. Example: translation (5,0) then scale
	 * 2 gives tx = 5*2 = 10.
	 */
	public static CGAffineTransform CGAffineTransformConcat(CGAffineTransform t1, CGAffineTransform t2){
		return CGAffineTransformMake(
				t1.a * t2.a + t1.b * t2.c,
				t1.a * t2.b + t1.b * t2.d,
				t1.c * t2.a + t1.d * t2.c,
				t1.c * t2.b + t1.d * t2.d,
				t1.tx * t2.a + t1.ty * t2.c + t2.tx,
				t1.tx * t2.b + t1.ty * t2.d + t2.ty
			);
	}
	
	public static boolean CGAffineTransformEqualToTransform(CGAffineTransform t1, CGAffineTransform t2){
		// Uses exact float equality, so values that differ only by rounding compare unequal.
		return t1.a == t2.a &&
				t1.b == t2.b &&
				t1.c == t2.c &&
				t1.d == t2.d &&
				t1.tx == t2.tx &&
				t1.ty == t2.ty;
	}
	
	public static CGAffineTransform CGAffineTransformInvert(CGAffineTransform t){
		// Reciprocal of the determinant; for a singular matrix (a*d equal to b*c) it is infinite,
		// and the result's components become infinite or NaN.
		float det = 1/(t.a * t.d - t.b * t.c);
		return CGAffineTransformMake(det * t.d,
				-det * t.b,
				-det * t.c,
				det * t.a,
				det * (t.c * t.ty - t.d * t.tx),
				det * (t.b * t.tx - t.a * t.ty));
				
	}
	
	public static boolean CGAffineTransformIsIdentity(CGAffineTransform t){
		return t.a == 1 &&
				t.b == 0 &&
				t.c == 0 &&
				t.d == 1 &&
				t.tx == 0 &&
				t.ty == 0;
	}
	
	public static CGAffineTransform CGAffineTransformMake(float a, float b, float c, float d, float tx, float ty){
		CGAffineTransform t = new CGAffineTransform();
		t.a = a;
		t.b = b;
		t.c = c;
		t.d = d;
		t.tx= tx;
		t.ty= ty;
		
		return t;
	}
	
	public static CGAffineTransform CGAffineTransformMakeRotation(float angle){
		float sin =(float) Math.sin(angle);
		float cos =(float) Math.cos(angle);
		
		return CGAffineTransformMake(cos, sin, -sin, cos, 0, 0);
	}
	
	public static CGAffineTransform CGAffineTransformMakeScale(float sx, float sy){
		return CGAffineTransformMake(sx, 0, 0, sy, 0, 0);
	}
	
	public static CGAffineTransform CGAffineTransformMakeTranslation(float tx, float ty){
		return CGAffineTransformMake(1, 0, 0, 1, tx, ty);
	}
	
	public static CGAffineTransform CGAffineTransformRotate(CGAffineTransform t, float angle){
		float sin =(float) Math.sin(angle);
		float cos =(float) Math.cos(angle);
		
		// Same as concatenating a rotation before t, so the rotation acts in t's local coordinates
		// and tx, ty are kept; CGAffineTransformScale and CGAffineTransformTranslate follow the
		// same order.
		return CGAffineTransformMake(
				t.a * cos + t.c * sin,
				t.b * cos + t.d * sin,
				t.c * cos - t.a * sin,
				t.d * cos - t.b * sin,
				t.tx, t.ty);
	}
	
	public static CGAffineTransform CGAffineTransformScale(CGAffineTransform t, float sx, float sy){
		return CGAffineTransformMake(
				t.a * sx,
				t.b * sx,
				t.c * sy,
				t.d * sy,
				t.tx, 
				t.ty);
	}
	
	public static CGAffineTransform CGAffineTransformTranslate(CGAffineTransform t, float tx, float ty){
		// The offset is mapped through t's matrix first: if t scales by 2, translating by (3,0)
		// adds 6 to tx.
		return CGAffineTransformMake(
					t.a,
					t.b,
					t.c,
					t.d,
					t.tx + t.a * tx + t.c * ty,
					t.ty + t.b * tx + t.d * ty
				);
	}
	
	public static CGPoint CGPointApplyAffineTransform(CGPoint p, CGAffineTransform t){
		return CGPointMake(p.x * t.a + p.y * t.c + t.tx, p.x * t.b + p.y * t.d + t.ty);
	}
	
	public static void CGPointApplyAffineTransform(CGPoint p, CGAffineTransform t, CGPoint result){
		// result may be p itself, since both coordinates are computed before set is called.
		result.set(p.x * t.a + p.y * t.c + t.tx, p.x * t.b + p.y * t.d + t.ty);
	}
	
	public static CGRect CGRectApplyAffineTransform(CGRect r, CGAffineTransform t){

		float minx, maxx, miny, maxy;
		
		miny				= CGGeometry.CGRectGetMinY(r);
        minx				= CGGeometry.CGRectGetMinX(r);
        maxy				= CGGeometry.CGRectGetMaxY(r);
        maxx				= CGGeometry.CGRectGetMaxX(r);
        
        // All four corners are needed because rotation or a negative scale can move any corner to
        // the extremes; a 90-degree rotation maps (0,0,2,1) to about (-1,0,1,2).
        CGPoint bottomLeft	= CGPointApplyAffineTransform(CGPointMake(minx, miny), t);
        CGPoint bottomRight	= CGPointApplyAffineTransform(CGPointMake(maxx, miny), t);
        CGPoint topLeft		= CGPointApplyAffineTransform(CGPointMake(minx, maxy), t);
        CGPoint topRight	= CGPointApplyAffineTransform(CGPointMake(maxx, maxy), t);
        
        minx = Math.min(Math.min(bottomLeft.x, bottomRight.x), Math.min(topLeft.x, topRight.x));
        maxx = Math.max(Math.max(bottomLeft.x, bottomRight.x), Math.max(topLeft.x, topRight.x));
        miny = Math.min(Math.min(bottomLeft.y, bottomRight.y), Math.min(topLeft.y, topRight.y));
        maxy = Math.max(Math.max(bottomLeft.y, bottomRight.y), Math.max(topLeft.y, topRight.y));
         
        return CGRectMake(minx, miny, maxx - minx, maxy - miny);
		
	}
	
	public static CGSize CGSizeApplyAffineTransform(CGSize s, CGAffineTransform t){
		// Sizes are treated as vectors, so translation is left out and the width or height may
		// come out negative.
		return CGSizeMake(s.width * t.a + s.height * t.c, s.width * t.b + s.height * t.d);
	}
	
	/**
	 * @return the a
	 */
	public float a() {
		return a;
	}


	/**
	 * @return the b
	 */
	public float b() {
		return b;
	}

	/**
	 * @return the c
	 */
	public float c() {
		return c;
	}


	/**
	 * @return the d
	 */
	public float d() {
		return d;
	}

	
	/**
	 * @return the tx
	 */
	public float tx() {
		return tx;
	}


	/**
	 * @return the ty
	 */
	public float ty() {
		return ty;
	}


	public void concat(CGAffineTransform t2){
		// New values go to locals first because every component reads the old fields; writing a in
		// place would corrupt the b, c and d results.
		float ta = a * t2.a + b * t2.c;
		float tb = a * t2.b + b * t2.d;
		float tc = c * t2.a + d * t2.c;
		float td = c * t2.b + d * t2.d;
		float ttx = tx * t2.a + ty * t2.c + t2.tx;
		float tty = tx * t2.b + ty * t2.d + t2.ty;
		
		a = ta;
		b = tb;
		c = tc;
		d = td;
		tx = ttx;
		ty = tty;
	}
	
	public void invert(){
		// Same reciprocal as CGAffineTransformInvert, so a singular matrix leaves infinite or NaN
		// fields; values are again staged in locals before overwriting.
		float det = 1 / (a * d - b * c);
		float ta = det * d;
		float tb = -det * b;
		float tc = -det * c;
		float td = det * a;
		float ttx = det * (c * ty - d * tx);
		float tty = det * (b * tx - a * ty);
		
		a = ta;
		b = tb;
		c = tc;
		d = td;
		tx = ttx;
		ty = tty;
			
	}
	
	public void rotate(float angle){
		float sin =(float) Math.sin(angle);
		float cos =(float) Math.cos(angle);
		
		float ta = a * cos + c * sin;
		float tb = b * cos + d * sin;
		float tc = c * cos - a * sin;
		float td = d * cos - b * sin;
		
		a = ta;
		b = tb;
		c = tc;
		d = td;
	}
	
	public void scale(float sx, float sy){
		// Scales x inputs by sx and y inputs by sy before the existing transform; tx and ty are
		// unchanged.
		a *= sx;
		b *= sx;
		c *= sy;
		d *= sy;
	}
	
	public void set(CGAffineTransform t2){
		this.a = t2.a;
		this.b = t2.b;
		this.c = t2.c;
		this.d = t2.d;
		this.tx = t2.tx;
		this.ty = t2.ty;
	}

	public void setIdentity(){
        a = 1.0f;
        b = 0;
        c = 0;
        d = 1.0f;
        tx = 0;
        ty = 0;
	}
	
	public void setValues(float a, float b, float c, float d, float tx, float ty){
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.tx = tx;
        this.ty = ty;
	}
	
	@Override
	public String toString(){
		return "[" + a + ", " + b + ", " + c + ", " + d + ", " + tx + ", " + ty + "]";
	}
	
	public void translate(float tx, float ty){
		// Updating tx first is harmless because the ty line reads only b and d, never tx.
		this.tx += a * tx + c * ty;
		this.ty += b * tx + d * ty;
	}
}
