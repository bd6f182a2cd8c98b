/*
 * Uploads points into a direct vertex buffer and draws them as one line, switching off texture and
 * colour state for the draw and switching it back on afterwards.
 */
package com.hg.android.cocos2d;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGGeometry;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** Lines drawn straight with GL, used by the debug drawing of nodes. */
public class CCDrawingPrimitives {

	/**
	 * Draws the first n points as a line, closed back to the first point when closed is true.
	 * Points are in points; they are drawn in pixels.
	 */
	public static void ccDrawPoly(CGGeometry.CGPoint[] poli, int n, boolean closed) {
		// The scale factor turns point coordinates into pixels; for example, (10, 5) at factor 2
		// is drawn at (20, 10).
		final float scale = CCMacros.CC_CONTENT_SCALE_FACTOR();
		// Each point takes two floats of four bytes, so 3 points need 24 bytes. n must not exceed
		// poli.length.
		FloatBuffer vertices = ByteBuffer.allocateDirect(n * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		for (int i = 0; i < n; i++) {
			vertices.put(poli[i].x * scale);
			vertices.put(poli[i].y * scale);
		}
		((Buffer) vertices).position(0);

		// Default GL states: GL_TEXTURE_2D, GL_VERTEX_ARRAY, GL_COLOR_ARRAY, GL_TEXTURE_COORD_ARRAY
		// Needed states: GL_VERTEX_ARRAY
		GLES10.glDisable(GLES10.GL_TEXTURE_2D);
		GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);

		GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, vertices);
		GLES10.glDrawArrays(closed ? GLES10.GL_LINE_LOOP : GLES10.GL_LINE_STRIP, 0, n);

		// Re-enables the three disabled states so that later textured drawing finds the defaults
		// it expects.
		GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
		GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glEnable(GLES10.GL_TEXTURE_2D);
	}
}
