package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

public class CCTextureAtlas extends NSObject {
	public static final boolean USE_TRIANGLE_STRIP = false;

	int totalQuads_;
	int capacity_;
	CCTexture2D texture_;

	int[] buffersVBO = new int[2];

	long quads_;
	long indices;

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

		// the x of bl and br is taken from tl and tr
		setQuadEx( quads_, index,
				quad.tl.vertices.x, quad.tl.vertices.y, quad.tl.vertices.z, 
				quad.tl.colors.a, quad.tl.colors.r, quad.tl.colors.g, quad.tl.colors.b,
				quad.tl.texCoords.u, quad.tl.texCoords.v,
				quad.tr.vertices.x, quad.tr.vertices.y, quad.tr.vertices.z,
				quad.tr.colors.a, quad.tr.colors.r, quad.tr.colors.g, quad.tr.colors.b,
				quad.tr.texCoords.u, quad.tr.texCoords.v,
				quad.tl.vertices.x, quad.bl.vertices.y, quad.bl.vertices.z,
				quad.bl.colors.a, quad.bl.colors.r, quad.bl.colors.g, quad.bl.colors.b,
				quad.bl.texCoords.u, quad.bl.texCoords.v,
				quad.tr.vertices.x, quad.br.vertices.y, quad.br.vertices.z,
				quad.br.colors.a, quad.br.colors.r, quad.br.colors.g, quad.br.colors.b,
				quad.br.texCoords.u, quad.br.texCoords.v
		);
	}

	private native void setQuadEx(long quads, int index,
			float tl1, float tl2, float tl3, float tl4, float tl5, float tl6, float tl7, float tl8, float tl9, 
			float tr1, float tr2, float tr3, float tr4, float tr5, float tr6, float tr7, float tr8, float tr9,
			float bl1, float bl2, float bl3, float bl4, float bl5, float bl6, float bl7, float bl8, float bl9,
			float br1, float br2, float br3, float br4, float br5, float br6, float br7, float br8, float br9
	); 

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

	private native void initIndices(long indices, int capacity);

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

	private native void drawNumberOfQuads(long quads, long indices, int n, int textureId);

	/**
	 * draws all the Atlas's Quads
	 */
	public void drawQuads() {
		// Only the first totalQuads_ slots are drawn, even when capacity is larger.
		drawNumberOfQuads(totalQuads_);
	}

	private native void moveQuad(long quads, int dstIndex, int srcIndex,
			int count);

	private native void setQuad(long quads, int index, long quad);
	private native long createQuad(int capacity);

	private native long createIndices(int capacity);

	private native void nativeInsertQuadFromIndex(long quads, int newIndex, int fromIndex); 

	private native long resizeCapacity(long quads, int capacity);

	private native long resizeIndices(long indices, int capacity);
	
	
}
