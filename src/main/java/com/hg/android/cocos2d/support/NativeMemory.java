/*
 * Buffers are allocated direct in native order. handle registers a buffer in a map of weak
 * references, and buffer looks it up again. The setters write a quad's fields at absolute byte
 * offsets and leave the buffer's position alone. pointAtQuads gives GL views of one buffer that
 * start at different offsets.
 */
package com.hg.android.cocos2d.support;

import android.opengl.GLES10;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

/**
 * The memory the engine keeps for GL outside its objects: quads, indices and particle vertices,
 * held in direct buffers and passed around by handle (never 0), where the engine passes the
 * addresses. A handle stays valid while its owner holds the buffer, or until it is freed.
 * <p>
 * Quads are ccV3F_C4B_T2F_Quad: the vertices tl, bl, tr, br (a triangle strip), each x, y, z as
 * floats, r, g, b, a as bytes, then u, v as floats.
 */
public final class NativeMemory {

	/** Bytes of one ccV3F_C4B_T2F vertex and of one quad of four of them. */
	public static final int VERTEX_SIZE = 24, QUAD_SIZE = 4 * VERTEX_SIZE;
	/** Offsets in a vertex of the colour and the texture coordinates. */
	public static final int COLOR_OFFSET = 12, TEXCOORD_OFFSET = 16;
	/** Vertex slots in a quad. */
	public static final int TL = 0, BL = 1, TR = 2, BR = 3;

	/**
	 * Guarded by the class monitor, since every method that touches it is static synchronized.
	 */
	private static final HashMap<Long, Entry> entries = new HashMap<Long, Entry>();
	private static final ReferenceQueue<ByteBuffer> released = new ReferenceQueue<ByteBuffer>();
	private static long lastHandle;

	/**
	 * Carries its handle, so the map entry can be found once the queue reports the buffer
	 * collected.
	 */
	private static final class Entry extends WeakReference<ByteBuffer> {
		final long handle;

		Entry(ByteBuffer buffer, long handle) {
			super(buffer, released);
			this.handle = handle;
		}
	}

	private NativeMemory() {
	}

	/** A zeroed direct buffer in the byte order GL expects. */
	public static ByteBuffer allocate(int bytes) {
		return ByteBuffer.allocateDirect(bytes).order(ByteOrder.nativeOrder());
	}

	/** A new handle for the buffer. */
	public static synchronized long handle(ByteBuffer buffer) {
		Reference<? extends ByteBuffer> r;
		// Purges entries whose buffers were collected before issuing a new handle, so dead entries
		// do not pile up in the map.
		while ((r = released.poll()) != null)
			entries.remove(((Entry) r).handle);
		// Pre-increments from 0, so the first handle is 1; calling handle twice for one buffer
		// gives two handles.
		long handle = ++lastHandle;
		entries.put(handle, new Entry(buffer, handle));
		return handle;
	}

	/** The buffer of a handle. */
	public static synchronized ByteBuffer buffer(long handle) {
		Entry e = entries.get(handle);
		// Unknown, freed and collected handles all end in the exception.
		ByteBuffer b = e == null ? null : e.get();
		if (b == null)
			throw new IllegalArgumentException("no memory for handle " + handle);
		return b;
	}

	public static synchronized void free(long handle) {
		entries.remove(handle);
	}

	/** A buffer of the given size that starts with the content of the old one. */
	public static ByteBuffer resize(ByteBuffer old, int bytes) {
		ByteBuffer b = allocate(bytes);
		ByteBuffer src = old.duplicate();
		((Buffer) src).position(0).limit(Math.min(bytes, old.capacity()));
		b.put(src);
		((Buffer) b).position(0);
		return b;
	}

	/** Moves count bytes from src to dst within the buffer; the ranges may overlap. */
	public static void move(ByteBuffer b, int dst, int src, int count) {
		// Reads into a temporary array first, so move(b, 4, 0, 8) takes all 8 source bytes before
		// bytes 4 to 7 are overwritten.
		byte[] tmp = new byte[count];
		for (int i = 0; i < count; i++)
			tmp[i] = b.get(src + i);
		for (int i = 0; i < count; i++)
			b.put(dst + i, tmp[i]);
	}

	public static void setVertex(ByteBuffer b, int quadOffset, int slot, float x, float y, float z) {
		// Example: quad 2 starts at 2 * 96 = 192, so its BR vertex is at 192 + 3 * 24 = 264, its
		// colour at 276 and its texture coordinates at 280.
		int o = quadOffset + slot * VERTEX_SIZE;
		b.putFloat(o, x);
		b.putFloat(o + 4, y);
		b.putFloat(o + 8, z);
	}

	/** Colour components 0..255. */
	public static void setColor(ByteBuffer b, int quadOffset, int slot, int r, int g, int bl, int a) {
		int o = quadOffset + slot * VERTEX_SIZE + COLOR_OFFSET;
		// The byte cast keeps the low 8 bits, so 255 is stored as -1, which GL reads unsigned as
		// 255.
		b.put(o, (byte) r);
		b.put(o + 1, (byte) g);
		b.put(o + 2, (byte) bl);
		b.put(o + 3, (byte) a);
	}

	public static void setTexCoords(ByteBuffer b, int quadOffset, int slot, float u, float v) {
		int o = quadOffset + slot * VERTEX_SIZE + TEXCOORD_OFFSET;
		b.putFloat(o, u);
		b.putFloat(o + 4, v);
	}

	/** A view of the buffer starting at the given byte. */
	public static ByteBuffer at(ByteBuffer b, int offset) {
		// A duplicate starts in big-endian order, so the native order is set again for the float
		// arrays.
		ByteBuffer d = b.duplicate().order(ByteOrder.nativeOrder());
		((Buffer) d).position(offset);
		return d;
	}

	/**
	 * Points the vertex, colour and texture coordinate arrays at the quads of the buffer and binds
	 * the texture, as CCTexture2D.drawAtPoint does for its quad.
	 */
	public static void pointAtQuads(ByteBuffer quads, int textureName) {
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, textureName);
		GLES10.glVertexPointer(3, GLES10.GL_FLOAT, VERTEX_SIZE, at(quads, 0));
		GLES10.glColorPointer(4, GLES10.GL_UNSIGNED_BYTE, VERTEX_SIZE, at(quads, COLOR_OFFSET));
		GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, VERTEX_SIZE, at(quads, TEXCOORD_OFFSET));
	}
}
