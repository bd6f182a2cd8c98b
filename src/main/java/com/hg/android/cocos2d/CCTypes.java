/*
 * Holds plain mutable value types for vertices, texture coordinates, colors, grid sizes and quads,
 * plus color constants and small factory and conversion helpers. Colors come in two forms: int
 * channels in the 0–255 range (ccColor3B, ccColor4B) and float channels (ccColor4F). The
 * conversion helpers turn one into the other by dividing each channel by 255. Most composite types
 * allocate their nested members when created, so callers can write coordinates at once.
 * ccV2F_C4F_T2F_Quad, ccQuad2 and ccPointSprite leave theirs null.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;

public class CCTypes {
	public static class ccVertex3F {
		public float x,y,z;
	}

	public static class ccTex2F {
		public float u, v;
		
		public void set(float u, float v) {
			this.u = u;
			this.v = v;
		}
	}

	public static class ccColor4F
	{
		public float r, g, b, a;

		public ccColor4F() {
			r = 0;
			g = 0;
			b = 0;
			a = 0;
		}
		
		public ccColor4F(float r, float g, float b, float a) {
			this.r = r; this.g = g; this.b = b; this.a = a;
		}

		/**
		 * Copies the channel values, so later changes to c do not reach this instance.
		 */
		public ccColor4F(ccColor4F c) {
			r = c.r; g = c.g; b = c.b; a = c.a;
		}
	}

	public static class ccColor4B
	{
		public int r, g, b, a;
		
		public ccColor4B() {
			r = 0;
			g = 0;
			b = 0;
			a = 0;
		}

		public ccColor4B(int r, int g, int b, int a) {
			this.r = r; this.g = g; this.b = b; this.a = a;
		}
		
		public ccColor4B(ccColor4B c) {
			r = c.r; g = c.g; b = c.b; a = c.a;
		}
	}
	
	public static class ccColor3B
	{
		public int r, g, b;
		
		public ccColor3B() {
			r = 0;
			g = 0;
			b = 0;
		}
		
		/**
		 * Goes through set so construction and later updates use the same assignment.
		 */
		public ccColor3B(int r, int g, int b) {
			set(r, g, b);
		}

		public ccColor3B(ccColor3B c) {
			set(c);
		}
		
		public void set(int r, int g, int b) {
			this.r = r; this.g = g; this.b = b;
		}

		public void set(ccColor3B c) {
			r = c.r; g = c.g; b = c.b;
		}
	}

	public static class ccGridSize
	{
		public int x, y;
		
		public ccGridSize(int x, int y) {
			this.x = x; this.y = y;
		}

		public ccGridSize(ccGridSize g) {
			x = g.x; y = g.y;
		}

	}
	
	/**
	 * The four corners start null and must each be assigned before any field is read.
	 */
	static public class ccV2F_C4F_T2F_Quad
	{
		public ccV2F_C4F_T2F	bl;
		public ccV2F_C4F_T2F	br;
		public ccV2F_C4F_T2F	tl;
		public ccV2F_C4F_T2F	tr;
	}


	/**
	 * Each corner is allocated here, so vertex, color and texture fields can be written without
	 * null checks.
	 */
	static public class ccV3F_C4B_T2F_Quad
	{
		public ccV3F_C4B_T2F	tl = new ccV3F_C4B_T2F();
		public ccV3F_C4B_T2F	bl = new ccV3F_C4B_T2F();
		public ccV3F_C4B_T2F	tr = new ccV3F_C4B_T2F();
		public ccV3F_C4B_T2F	br = new ccV3F_C4B_T2F();
	}

	static public class ccV3F_C4B_T2F
	{
		/// vertices (3F)
		public ccVertex3F			vertices = new ccVertex3F();
		
		/// colors (4B)    
		public ccColor4B			colors = new ccColor4B();
		
		/// tex coords (2F)
		public ccTex2F				texCoords = new ccTex2F();

	};

	static public class ccV2F_C4F_T2F
	{
		/// vertices (2F)
		public CGGeometry.CGPoint	vertices	= new CGGeometry.CGPoint();
		
		public ccColor4F			colors		= new ccColor4F();
		
		/// tex coords (2F)
		public ccTex2F				texCoords = new ccTex2F();

	};

	public static class ccQuad3
	{
		public ccVertex3F			bl = new ccVertex3F(),
									br = new ccVertex3F(),
									tl = new ccVertex3F(),
									tr = new ccVertex3F();
		
		/**
		 * Clears coordinates in place and keeps the same vertex objects, so any reference to a
		 * corner sees zeros.
		 */
		public void zero() {
			bl.x = bl.y = bl.z = 0;
			br.x = br.y = br.z = 0;
			tl.x = tl.y = tl.z = 0;
			tr.x = tr.y = tr.z = 0;
		}
	}
	
	public static class ccQuad2
	{
		public CGGeometry.CGPoint bl, br, tl, tr;
	}

	public static class ccPointSprite
	{
		CGGeometry.CGPoint	pos;
		ccColor4F      colors;
		float        size;
	}

	/**
	 * These are shared instances with writable fields, so assigning a channel on one changes that
	 * color for every user.
	 */
	public static final ccColor3B ccWHITE = new ccColor3B(255,255,255);
	public static final ccColor3B ccYELLOW = new ccColor3B(255,255,0);
	public static final ccColor3B ccBLUE = new ccColor3B(0,0,255);
	public static final ccColor3B ccGREEN = new ccColor3B(0,255,0);
	public static final ccColor3B ccRED = new ccColor3B(255,0,0);
	public static final ccColor3B ccMAGENTA = new ccColor3B(255,0,255);
	public static final ccColor3B ccBLACK = new ccColor3B(0,0,0);
	public static final ccColor3B ccORANGE = new ccColor3B(255,127,0);
	public static final ccColor3B ccGRAY = new ccColor3B(166,166,166);

	
	public static ccColor3B ccc3(int r, int g, int b) {
		return new ccColor3B(r,g,b);
	}

	public static ccColor4B ccc4(int r, int g, int b, int o) {
		return new ccColor4B(r,g,b,o);
	}
	
	/**
	 * Compares with exact float equality and no tolerance, so 0.1f and 0.1000001f count as
	 * different.
	 */
	public static boolean ccc4FEqual(ccColor4F a, ccColor4F b) {
		return a.r==b.r && a.g==b.g && a.b==b.b && a.a==b.a;
	}
	
	/**
	 * Alpha is always 1. For example, ccORANGE (255,127,0) becomes about (1.0, 0.498, 0.0, 1.0).
	 */
	public static ccColor4F ccc4FFromccc3B(ccColor3B c) {
		return new ccColor4F(c.r/(float)255.0, c.g/(float)255.0, c.b/(float)255.0, (float)1);
		
	}
	
	/**
	 * Scales all four channels, alpha included. For example, a = 128 becomes about 0.502.
	 */
	public static ccColor4F ccc4FFromccc4B(ccColor4B c) {
		return new ccColor4F(c.r / (float)255.0, c.g / (float)255.0, c.b / (float)255.0, c.a / (float)255.0);
	}
		
	public static ccGridSize ccg(int x, int y) {
		return new ccGridSize(x, y);
	}

	/**
	 * Equals 2^-23, the gap between 1 and the next larger float.
	 */
	static public final float FLT_EPSILON = (float)1.192092896e-07F;

}
