/*
 * Keeps one textured quad per particle in native memory, along with a matching index list, and
 * draws the live particles as triangles. initWithTotalParticles allocates both blocks for
 * totalParticles, sets every quad's texture coordinates to the full 0..1 range, fills the indices
 * and creates a GL array buffer from the quads. Each frame, updateQuadWithParticle writes colour
 * and corner positions into slot particleIdx, postStep uploads the first particleCount quads, and
 * draw binds the buffer and draws particleIdx quads using indices taken from native memory.
 * setTexture rewrites the texture coordinates of every quad in native memory, and these reach GL
 * with later uploads.
 */
package com.hg.android.cocos2d;

import android.opengl.GLES10;
import android.opengl.GLES11;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.support.NativeMemory;

import java.nio.ByteBuffer;

public class CCParticleSystemQuad extends CCParticleSystem {
	/**
	 * Handle of the native quad block.
	 */
	long quads;

	/**
	 * Handle of the native index block, which glDrawElements reads directly.
	 */
	long indices;

	/**
	 * Name of the GL buffer holding the quads; it is kept as a long and cast to int at each GL
	 * call.
	 */
	long quadsID;

	/**
	 * The memory of quads and indices. A quad is ccV2F_C4B_T2F_Quad: the vertices bl, br, tl, tr,
	 * each x, y as floats, r, g, b, a as bytes, then u, v as floats.
	 */
	private ByteBuffer quadsBuffer, indicesBuffer;
	/**
	 * A vertex holds 8 bytes of position, 4 colour bytes and 8 bytes of texture coordinates, 20
	 * bytes in all, so a quad is 80.
	 */
	private static final int VERTEX_SIZE = 20, QUAD_SIZE = 4 * VERTEX_SIZE;
	/**
	 * Slot order of the four vertices inside a quad; the index pattern in initIndices depends on
	 * it.
	 */
	private static final int BL = 0, BR = 1, TL = 2, TR = 3;

	private long createIndices(int numQuad) {
		// Six 2-byte indices per quad, so 12 bytes each.
		indicesBuffer = NativeMemory.allocate(numQuad * 6 * 2);
		return NativeMemory.handle(indicesBuffer);
	}

	private long createQuad(int numQuad) {
		quadsBuffer = NativeMemory.allocate(numQuad * QUAD_SIZE);
		return NativeMemory.handle(quadsBuffer);
	}

	@Override
	public void dealloc() {
		// Both native blocks and the GL buffer are released before the parent cleans up.
		freeQuad(quads);
		freeIndices(indices);

		deleteBuffers(quadsID);
		super.dealloc();
	}

	@Override
	public void draw() {
		// Without a texture, name 0 is bound.
		int textureName = texture_ != null ? texture_.name() : 0;
		prepareDraw(quads, quadsID, textureName);

		int newBlend = 0;
		if( blendFunc_[0] == GLES10.GL_ONE && blendFunc_[1] == GLES10.GL_ONE_MINUS_SRC_ALPHA ) {
			newBlend = 0;
		} else {
			GLES10.glBlendFunc(blendFunc_[0], blendFunc_[1]);
			newBlend = 1;
		}
		// A mismatch between quads written and quads uploaded is only logged; the draw still uses
		// particleIdx.
		if (particleIdx != particleCount) {
			CCMacros.CCLOG("pd:" + particleIdx + ", pc:" + particleCount);
		}
		// No element buffer is bound, so the index pointer refers to native memory.
		draw(indices, particleIdx);
		// restore blend state
		if( newBlend==1 )
			GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		// prepareDraw leaves the quad buffer bound; unbinding it here keeps later client-memory
		// pointers from being read as buffer offsets.
		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
	}

	public void initIndices() {
		// Fills the pattern for all totalParticles quads at once.
		initIndices(indices, totalParticles);
	}

	/** Two triangles per quad: bl, br, tl and tr, tl, br. */
	private void initIndices(long indices, int numQuad) {
		ByteBuffer b = NativeMemory.buffer(indices);
		for (int i = 0; i < numQuad; i++) {
			// Quad 2 starts at byte 24 and uses vertices 8 to 11, giving 8, 9, 10 and 11, 10, 9.
			// Vertex numbers are read as unsigned shorts, so they fit up to 65535, which is 16384
			// quads.
			int o = i * 12, v = i * 4;
			b.putShort(o, (short) v);
			b.putShort(o + 2, (short) (v + 1));
			b.putShort(o + 4, (short) (v + 2));
			b.putShort(o + 6, (short) (v + 3));
			b.putShort(o + 8, (short) (v + 2));
			b.putShort(o + 10, (short) (v + 1));
		}
	}

	public void initTexCoordsWithRect(CGGeometry.CGRect pointRect) {
		// convert to Tex coords

		float wide = pointRect.origin.x+pointRect.size.width;
		float high = pointRect.origin.y+pointRect.size.height;
		// The rect maps bl to its origin and tr to origin plus size: the default 0, 0, 1, 1 gives
		// bl (0,0), br (1,0), tl (0,1) and tr (1,1).
		setQuadUV(quads, totalParticles, pointRect.origin.x, pointRect.origin.y, wide, pointRect.origin.y, pointRect.origin.x, high, wide, high);
	}
	/** The texture coordinates of bl, br, tl, tr, the same in the first count quads. */
	private void setQuadUV(long quads, int count, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
		ByteBuffer b = NativeMemory.buffer(quads);
		for (int i = 0; i < count; i++) {
			// Adding 12 skips the position and colour to reach u; for quad 1 the bl u sits at 92
			// and the br u at 112.
			int o = i * QUAD_SIZE + 12;
			b.putFloat(o + BL * VERTEX_SIZE, x1).putFloat(o + BL * VERTEX_SIZE + 4, y1);
			b.putFloat(o + BR * VERTEX_SIZE, x2).putFloat(o + BR * VERTEX_SIZE + 4, y2);
			b.putFloat(o + TL * VERTEX_SIZE, x3).putFloat(o + TL * VERTEX_SIZE + 4, y3);
			b.putFloat(o + TR * VERTEX_SIZE, x4).putFloat(o + TR * VERTEX_SIZE + 4, y4);
		}
	}

	@Override
	public void initWithTotalParticles(int numberOfParticles) {
		super.initWithTotalParticles(numberOfParticles);
		// allocating data space
		quads = createQuad(totalParticles);
		indices = createIndices(totalParticles);

		// initialize texture with CCRect
		initTexCoordsWithRect(CGGeometry.CGRectMake(0.0f, 0.0f, 1.0f, 1.0f));
		initIndices();
		// Created last, so the first upload already holds the texture coordinates.
		quadsID = genBuffers(quads, totalParticles);
	}

	@Override
	public void postStep() {
		postStep(quads, quadsID, particleCount);
	}

	/** Uploads the quads of the live particles into the GL buffer. */
	private void postStep(long quads, long quadsID, int particleCount) {
		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, (int) quadsID);
		// Whole records are copied, so texture coordinates changed in native memory reach GL only
		// for these quads.
		GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER, 0, particleCount * QUAD_SIZE, NativeMemory.at(NativeMemory.buffer(quads), 0));
		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
	}

	@Override
	public void reloadTextures () {
		super.reloadTextures();
		// The GL buffer is replaced by a new one filled from native memory, which still holds
		// every quad.
		deleteBuffers(quadsID);
		quadsID = genBuffers(quads, totalParticles);
	}

	@Override
	public void setTexture(CCTexture2D newTexture) {
		// Uses the whole texture, given in pixels.
		CGGeometry.CGRect pointRect = CGGeometry.CGRectMake(0.0f, 0.0f, newTexture.pixelsWide(), newTexture.pixelsHigh());
		setTexture(newTexture, pointRect);
	}

	public void setTexture(CCTexture2D newTexture, CGGeometry.CGRect rect) {
		// The parent is called only for a first texture or a different GL name, but the texture
		// coordinates are recomputed every time.
		if (texture_ == null || newTexture.name() != texture_.name()) {
			super.setTexture(newTexture);
		}

		float atlasWidth = newTexture.pixelsWide();
		float atlasHeight = newTexture.pixelsHigh();

		// Pixels become 0..1 fractions: a 256 x 128 atlas and the rect 64, 32, 32, 32 give left
		// 0.25, bottom 0.25, width 0.125 and height 0.25, so the far edges become 0.375 and 0.5.
		float left = rect.origin.x / atlasWidth;
		float bottom = rect.origin.y / atlasHeight;
		float width = rect.size.width / atlasWidth;
		float height = rect.size.height / atlasHeight;
		initTexCoordsWithRect(CGGeometry.CGRectMake(left, bottom, width, height));
	}

	public void setDisplayFrame(CCSpriteFrame spriteFrame)
	{
		// Needs a texture already set. Only the frame's texture is used, and on a new name the
		// whole texture becomes the coordinate rect.
		if( spriteFrame.texture().name() != texture_.name())
			setTexture(spriteFrame.texture());
	}

	private void setQuadVertices(long quads, int idx, float lt_x, float lt_y, float rt_x, float rt_y, float lb_x, float lb_y, float rb_x, float rb_y) {
		ByteBuffer b = NativeMemory.buffer(quads);
		// Each corner goes to its own slot, so the top-left pair lands at offset 40 of the quad
		// even though it is passed first.
		int o = idx * QUAD_SIZE;
		b.putFloat(o + TL * VERTEX_SIZE, lt_x).putFloat(o + TL * VERTEX_SIZE + 4, lt_y);
		b.putFloat(o + TR * VERTEX_SIZE, rt_x).putFloat(o + TR * VERTEX_SIZE + 4, rt_y);
		b.putFloat(o + BL * VERTEX_SIZE, lb_x).putFloat(o + BL * VERTEX_SIZE + 4, lb_y);
		b.putFloat(o + BR * VERTEX_SIZE, rb_x).putFloat(o + BR * VERTEX_SIZE + 4, rb_y);
	}

	@Override
	public void updateQuadWithParticle(tCCParticle particle, CGGeometry.CGPoint newPos) {
		setQuadColor(quads, particleIdx, particle.color.r, particle.color.g, particle.color.b, particle.color.a);

		// Half the side length; the quad is a square of side size centred on newPos.
		float size_2 = particle.size/2;
		float rot = particle.rotation;
		float lt_x = 0f;
		float lt_y = 0f;
		float rt_x = 0f;
		float rt_y = 0f;
		float lb_x = 0f;
		float lb_y = 0f;
		float rb_x = 0f;
		float rb_y = 0f;
		if (rot!=0f) {
			float x = -size_2;
			float y = -size_2;
			float x2 = newPos.x;
			float y2 = newPos.y;
			// The angle is in degrees and negated, so a positive rotation turns the square
			// clockwise in y-up coordinates. Example: size 2 and rotation 90 give cr 0 and sr -1,
			// and corner a (-1, -1) maps to (x2 - 1, y2 + 1), the unrotated top-left spot.
			double r = -CCMacros.CC_DEGREES_TO_RADIANS(rot);
			float cr = (float) Math.cos(r);
			float sr = (float) Math.sin(r);
			// Corners a, b, c and d are the unrotated offsets (-s,-s), (s,-s), (s,s) and (-s,s),
			// rotated and moved to newPos; they become bl, br, tr and tl.
			float ax = x * cr - y * sr + x2;
			float ay = x * sr + y * cr + y2;
			float bx = size_2 * cr - y * sr + x2;
			float by = size_2 * sr + y * cr + y2;
			float cx = size_2 * cr - size_2 * sr + x2;
			float cy = size_2 * sr + size_2 * cr + y2;
			float dx = x * cr - size_2 * sr + x2;
			float dy = x * sr + size_2 * cr + y2;
			lt_x = dx;
			lt_y = dy;
			rt_x = cx;
			rt_y = cy;
			lb_x = ax;
			lb_y = ay;
			rb_x = bx;
			rb_y = by;
		} else
		{
			// Without rotation, the corners are plain offsets of half the size.
			lt_x = newPos.x - size_2;
			lt_y = newPos.y + size_2;
			rt_x = newPos.x + size_2;
			rt_y = newPos.y + size_2;
			lb_x = newPos.x - size_2;
			lb_y = newPos.y - size_2;	
			rb_x = newPos.x + size_2;
			rb_y = newPos.y - size_2;
		}

		setQuadVertices(quads, particleIdx, lt_x, lt_y, rt_x, rt_y, lb_x, lb_y, rb_x, rb_y);
	}

	private void freeQuad(long quads) {
		NativeMemory.free(quads);
		quadsBuffer = null;
	}

	private void freeIndices(long indices) {
		NativeMemory.free(indices);
		indicesBuffer = null;
	}

	/** Colour components 0..1, the same on the four vertices. */
	private void setQuadColor(long quads, int idx, float r, float g, float b, float a) {
		ByteBuffer q = NativeMemory.buffer(quads);
		for (int slot = 0; slot < 4; slot++) {
			// The colour bytes sit 8 bytes into each vertex, just after the position.
			int o = idx * QUAD_SIZE + slot * VERTEX_SIZE + 8;
			q.put(o, colorByte(r)).put(o + 1, colorByte(g)).put(o + 2, colorByte(b)).put(o + 3, colorByte(a));
		}
	}

	private static byte colorByte(float c) {
		// Scales to 0..255, truncating and clamping: 0.5 gives 127, 1.2 gives 255 and -0.1 gives
		// 0. The value 255 is stored as the byte -1, which GL reads as unsigned.
		return (byte) Math.max(0, Math.min(255, (int) (c * 255)));
	}

	/** A GL buffer holding all quads; returns its name. */
	private long genBuffers(long quads, int totalParticles) {
		int[] id = new int[1];
		GLES11.glGenBuffers(1, id, 0);
		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, id[0]);
		// Reserves the full capacity, filled with the current native quads.
		GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, totalParticles * QUAD_SIZE, NativeMemory.at(NativeMemory.buffer(quads), 0), GLES11.GL_DYNAMIC_DRAW);
		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
		return id[0];
	}

	/** Binds the texture and points the arrays at the GL buffer of the quads. */
	private void prepareDraw(long quads, long quadsID, int idt) {
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, idt);
		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, (int) quadsID);
		GLES11.glVertexPointer(2, GLES10.GL_FLOAT, VERTEX_SIZE, 0);
		// Colour is four unsigned bytes at offset 8 and texture coordinates are two floats at 12,
		// all with a 20-byte stride.
		GLES11.glColorPointer(4, GLES10.GL_UNSIGNED_BYTE, VERTEX_SIZE, 8);
		GLES11.glTexCoordPointer(2, GLES10.GL_FLOAT, VERTEX_SIZE, 12);
	}

	/** Draws the first particleIndex quads. */
	private void draw(long indices, int particleIndex) {
		// Six indices per quad, so 10 quads draw 60 indices.
		GLES10.glDrawElements(GLES10.GL_TRIANGLES, particleIndex * 6, GLES10.GL_UNSIGNED_SHORT, NativeMemory.at(NativeMemory.buffer(indices), 0));
	}

	private void deleteBuffers(long verticesID) {
		GLES11.glDeleteBuffers(1, new int[] { (int) verticesID }, 0);
	}
}
