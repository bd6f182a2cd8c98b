package com.hg.android.cocos2d;

import android.opengl.GLES10;

import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.support.NativeMemory;

import java.nio.ByteBuffer;

public class CCTextureAtlas extends NSObject {
	public static final boolean USE_TRIANGLE_STRIP = false;

	int totalQuads_;
	int capacity_;
	CCTexture2D texture_;

	int[] buffersVBO = new int[2];

	long quads_;
	long indices;

	/** The memory of quads_ and indices, held by the atlas. */
	private ByteBuffer quadsBuffer_, indicesBuffer_;

	public static CCTextureAtlas textureAtlasWithFile(String file, int capacity) {
		CCTextureAtlas t = new CCTextureAtlas();
		t.initWithFile(file, capacity);
		return t;
	}
	
	/**
	 * creates a TextureAtlas with an Texture2D object and a certain capacity for quads
	 * After initialization, the capacity of the TextureAtlas can be increased or decreased by calling resizeCapacity
	 */
	public static CCTextureAtlas textureAtlasWithTexture(CCTexture2D texture, int capacity) {
		CCTextureAtlas t = new CCTextureAtlas();
		t.initWithTexture(texture, capacity);
		return t;
	}

	/**
	 * initializes a TextureAtlas with the texture of a file and a certain capacity for quads
	 */
	public void initWithFile(String file, int capacity) {
		initWithTexture(CCTextureCache.sharedTextureCache().addFile(file), capacity);
	}

	/**
	 * initializes a TextureAtlas with a Texture2D object and a certain capacity for quads
	 */
	public void initWithTexture(CCTexture2D texture, int capacity) {
		capacity_ = capacity;
		totalQuads_ = 0;
		setTexture(texture);
		// The quad and index buffers are native memory addressed by these handles, sized for
		// capacity_ quads.
		quads_ = createQuad(capacity_);
		indices = createIndices(capacity_);
		if( ccConfig.CC_USES_VBO ) {
		}
		initIndices();
	}
	
	/**
	 * quantity of quads that are going to be drawn
	 */
	public int totalQuads() {
		return totalQuads_;
	}
	
	public void setQuads(long quads) {
		quads_ = quads;
	}

	/**
	 * Capacity of the Texture Atlas
	 */
	public int capacity() {
		return capacity_;
	}
	
	public CCTexture2D texture() {
		return texture_;
	}

	/**
	 * Sets the texture of the quads
	 */
	public void setTexture(CCTexture2D	 texture) {
		texture_ = texture;
	}

	public long quads() {
		return quads_;
	}

	/**
	 * Updates the quad at a certain index.
	 */
	public void updateQuad(CCTypes.ccV3F_C4B_T2F_Quad quad, int index) {
		// The count only grows, to one past the highest index written. Writing index 7 into an
		// empty atlas makes 8 quads drawn, including unwritten slots 0..6.
		totalQuads_ = Math.max( index+1, totalQuads_);

		// each corner is taken from its own vertex of the quad
		setQuadEx( quads_, index,
				quad.tl.vertices.x, quad.tl.vertices.y, quad.tl.vertices.z, 
				quad.tl.colors.a, quad.tl.colors.r, quad.tl.colors.g, quad.tl.colors.b,
				quad.tl.texCoords.u, quad.tl.texCoords.v,
				quad.tr.vertices.x, quad.tr.vertices.y, quad.tr.vertices.z,
				quad.tr.colors.a, quad.tr.colors.r, quad.tr.colors.g, quad.tr.colors.b,
				quad.tr.texCoords.u, quad.tr.texCoords.v,
				quad.bl.vertices.x, quad.bl.vertices.y, quad.bl.vertices.z,
				quad.bl.colors.a, quad.bl.colors.r, quad.bl.colors.g, quad.bl.colors.b,
				quad.bl.texCoords.u, quad.bl.texCoords.v,
				quad.br.vertices.x, quad.br.vertices.y, quad.br.vertices.z,
				quad.br.colors.a, quad.br.colors.r, quad.br.colors.g, quad.br.colors.b,
				quad.br.texCoords.u, quad.br.texCoords.v
		);
	}

	/** Each vertex comes as x, y, z, a, r, g, b, u, v. */
	private void setQuadEx(long quads, int index,
			float tl1, float tl2, float tl3, float tl4, float tl5, float tl6, float tl7, float tl8, float tl9, 
			float tr1, float tr2, float tr3, float tr4, float tr5, float tr6, float tr7, float tr8, float tr9,
			float bl1, float bl2, float bl3, float bl4, float bl5, float bl6, float bl7, float bl8, float bl9,
			float br1, float br2, float br3, float br4, float br5, float br6, float br7, float br8, float br9
	) {
		ByteBuffer b = NativeMemory.buffer(quads);
		int o = index * NativeMemory.QUAD_SIZE;
		setVertexEx(b, o, NativeMemory.TL, tl1, tl2, tl3, tl4, tl5, tl6, tl7, tl8, tl9);
		setVertexEx(b, o, NativeMemory.TR, tr1, tr2, tr3, tr4, tr5, tr6, tr7, tr8, tr9);
		setVertexEx(b, o, NativeMemory.BL, bl1, bl2, bl3, bl4, bl5, bl6, bl7, bl8, bl9);
		setVertexEx(b, o, NativeMemory.BR, br1, br2, br3, br4, br5, br6, br7, br8, br9);
	}

	private static void setVertexEx(ByteBuffer b, int o, int slot, float x, float y, float z, float a, float r, float g, float bl, float u, float v) {
		NativeMemory.setVertex(b, o, slot, x, y, z);
		NativeMemory.setColor(b, o, slot, (int) r, (int) g, (int) bl, (int) a);
		NativeMemory.setTexCoords(b, o, slot, u, v);
	}

	/**
	 * Updates the quad at a certain index.
	 */
	public void updateQuad(long theQuad, int index) {
		totalQuads_ = Math.max( index+1, totalQuads_);
		setQuad(quads_, index, theQuad);
	}

	/**
	 * Inserts a Quad (texture id, vertex coords and texture coords) at a certain index
	 */
	public void insertQuad(long theQuad, int index) {
		// No capacity check happens here, so the caller must ensure totalQuads_ stays within
		// capacity_.
		totalQuads_++;

		// Number of quads after the new one that must shift one slot up. Example: 5 quads, insert
		// at 2 gives total 6, remaining 3, moving slots 2..4 to 3..5.
		int remaining = (totalQuads_-1) - index;

		if( remaining > 0) {
			moveQuad(quads_, index+1, index, remaining);
		}

		setQuad(quads_, index, theQuad);
	}

	/**
	 * Removes the quad that is located at a certain index and inserts it at a new index
	 * This operation is faster than removing and inserting in a quad in 2 different steps
	 */
	public void insertQuadFromIndex(int fromIndex, int newIndex) {
		if( fromIndex == newIndex )
			return;

		// Argument order differs from this method's signature: the destination index comes before
		// the source index.
		nativeInsertQuadFromIndex(quads_, newIndex, fromIndex);
	}

	/**
	 * Removes the quad at a certain index
	 */
	public void removeQuadAtIndex(int index ) {
		// Quads after the removed one shift down one slot. Example: 5 quads, removing index 1
		// moves 3 quads from slots 2..4 to 1..3.
		int remaining = (totalQuads_-1) - index;

		// last object doesn't need to be moved
		if( remaining != 0)
			
			moveQuad(quads_, index, index+1, remaining);
			

		totalQuads_--;
	}

	/**
	 * Removes all Quads.<br />
	 * The TextureAtlas capacity remains untouched. No memory is freed.<br />
	 * The Total Quads are being set to 0.<br />
	 */
	public void removeAllQuads() {
		totalQuads_ = 0;
	}
	
	/**
	 * Resize the capacity of the CCTextureAtlas.<br />
	 * The new capacity can be lower or higher than the current one<br />
	 * Always returns true.
	 */
	public boolean resizeCapacity(int newCapacity) {
		if( newCapacity == capacity_)
			return true;

		// Shrinking below the current count drops the quads past the new capacity from the drawn
		// range.
		totalQuads_ = Math.min(totalQuads_, newCapacity);
		capacity_ = newCapacity;

		// The native resize returns a possibly new pointer, so quads_ and indices must be
		// reassigned.
		quads_ = resizeCapacity(quads_, capacity_);
		

		indices = resizeIndices(indices, capacity_);
		

		// The index buffer is rebuilt for the new capacity, since the resized indices hold no
		// valid data beyond the old size.
		initIndices();

		return true;
	}

	private void initIndices() {
		
			initIndices(indices, capacity_);
	
			if( ccConfig.CC_USES_VBO ) {
			}
	}

	/** Two triangles per quad: tl, bl, tr and br, tr, bl (or one strip piece per quad). */
	private void initIndices(long indices, int capacity) {
		ByteBuffer b = NativeMemory.buffer(indices);
		for (int i = 0; i < capacity; i++) {
			int o = i * 12, v = i * 4;
			if (ccConfig.CC_TEXTURE_ATLAS_USE_TRIANGLE_STRIP) {
				b.putShort(o, (short) v);
				b.putShort(o + 2, (short) v);
				b.putShort(o + 4, (short) (v + 2));
				b.putShort(o + 6, (short) (v + 1));
				b.putShort(o + 8, (short) (v + 3));
				b.putShort(o + 10, (short) (v + 3));
			} else {
				b.putShort(o, (short) v);
				b.putShort(o + 2, (short) (v + 1));
				b.putShort(o + 4, (short) (v + 2));
				b.putShort(o + 6, (short) (v + 3));
				b.putShort(o + 8, (short) (v + 2));
				b.putShort(o + 10, (short) (v + 1));
			}
		}
	}

	@Override
	public String toString() {
			return "<" + this.getClass() + " = " + hashCode() + " | totalQuads =  " + totalQuads_ + ">";
	}

	/**
	 * WARNING: Do not call this method manually. The method is called automatically when the object gets deleted.
	 */
	@Override
	public void dealloc() {
			CCMacros.CCLOGINFO("deallocing " + this );

			if(texture_ != null) {
				// The atlas releases its texture on dealloc, though setTexture never retains it.
				texture_.release(); 
				
			}
			
			super.dealloc();
	}

	/**
	 * draws n quads
	 */
	public void drawNumberOfQuads(int n) {
		// Without a texture, 0 is passed as the texture name.
		int textureId = 0;
		if (texture_ != null)
			textureId = texture_.name();
		
		drawNumberOfQuads(quads_, indices, n, textureId);
	}

	private void drawNumberOfQuads(long quads, long indices, int n, int textureId) {
		NativeMemory.pointAtQuads(NativeMemory.buffer(quads), textureId);
		GLES10.glDrawElements(ccConfig.CC_TEXTURE_ATLAS_USE_TRIANGLE_STRIP ? GLES10.GL_TRIANGLE_STRIP : GLES10.GL_TRIANGLES,
				n * 6, GLES10.GL_UNSIGNED_SHORT, NativeMemory.at(NativeMemory.buffer(indices), 0));
	}

	/**
	 * draws all the Atlas's Quads
	 */
	public void drawQuads() {
		// Only the first totalQuads_ slots are drawn, even when capacity is larger.
		drawNumberOfQuads(totalQuads_);
	}

	private void moveQuad(long quads, int dstIndex, int srcIndex,
			int count) {
		NativeMemory.move(NativeMemory.buffer(quads), dstIndex * NativeMemory.QUAD_SIZE, srcIndex * NativeMemory.QUAD_SIZE,
				count * NativeMemory.QUAD_SIZE);
	}

	/** Copies the quad into the slot. */
	private void setQuad(long quads, int index, long quad) {
		ByteBuffer dst = NativeMemory.buffer(quads), src = NativeMemory.buffer(quad);
		int o = index * NativeMemory.QUAD_SIZE;
		for (int i = 0; i < NativeMemory.QUAD_SIZE; i++)
			dst.put(o + i, src.get(i));
	}

	private long createQuad(int capacity) {
		quadsBuffer_ = NativeMemory.allocate(capacity * NativeMemory.QUAD_SIZE);
		return NativeMemory.handle(quadsBuffer_);
	}

	private long createIndices(int capacity) {
		indicesBuffer_ = NativeMemory.allocate(capacity * 6 * 2);
		return NativeMemory.handle(indicesBuffer_);
	}

	/** Takes the quad out of fromIndex and puts it at newIndex, shifting those in between. */
	private void nativeInsertQuadFromIndex(long quads, int newIndex, int fromIndex) {
		ByteBuffer b = NativeMemory.buffer(quads);
		int howMany = Math.abs(fromIndex - newIndex);
		int dst = fromIndex, src = fromIndex + 1;
		if (fromIndex > newIndex) {
			dst = newIndex + 1;
			src = newIndex;
		}
		byte[] backup = new byte[NativeMemory.QUAD_SIZE];
		for (int i = 0; i < backup.length; i++)
			backup[i] = b.get(fromIndex * NativeMemory.QUAD_SIZE + i);
		NativeMemory.move(b, dst * NativeMemory.QUAD_SIZE, src * NativeMemory.QUAD_SIZE, howMany * NativeMemory.QUAD_SIZE);
		for (int i = 0; i < backup.length; i++)
			b.put(newIndex * NativeMemory.QUAD_SIZE + i, backup[i]);
	}

	/** Keeps the quads that fit; returns the handle of the new memory. */
	private long resizeCapacity(long quads, int capacity) {
		quadsBuffer_ = NativeMemory.resize(NativeMemory.buffer(quads), capacity * NativeMemory.QUAD_SIZE);
		NativeMemory.free(quads);
		return NativeMemory.handle(quadsBuffer_);
	}

	private long resizeIndices(long indices, int capacity) {
		indicesBuffer_ = NativeMemory.resize(NativeMemory.buffer(indices), capacity * 6 * 2);
		NativeMemory.free(indices);
		return NativeMemory.handle(indicesBuffer_);
	}
	
	
}
