package com.hg.android.cocos2d;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGGeometry;

import java.util.ArrayList;

public class CCSpriteBatchNode extends CCNode implements CCProtocols.CCTextureProtocol {
	
	int[] blendFunc_ = new int[2];
	static final int defaultCapacity = 29;

	CCTextureAtlas textureAtlas_;
	ArrayList<CCSprite>	descendants_;

	// Creates a batch node from an image file with the default capacity
	
	public static CCSpriteBatchNode batchNodeWithFile( String fileImage) {
		return batchNodeWithFile(fileImage, defaultCapacity);
	}
	
	public static CCSpriteBatchNode batchNodeWithFile( String fileImage, int capacity) {
		CCSpriteBatchNode node = new CCSpriteBatchNode();
		
		node.initWithFile(fileImage, capacity);
		return node;
	}

	// Creates a batch node from a texture2d with the default capacity
	
	public static CCSpriteBatchNode batchNodeWithTexture(CCTexture2D tex) {
		return batchNodeWithTexture(tex, defaultCapacity);
	}
	
	public static CCSpriteBatchNode batchNodeWithTexture(CCTexture2D tex, int capacity) {
		CCSpriteBatchNode batchNode = new CCSpriteBatchNode();
		
		batchNode.initWithTexture(tex, capacity);
		return batchNode;
	}
	
	// add child helper
	private void increaseAtlasCapacity() {
		// if we're indexed at total quads by the capacity, then we need resizing
		int newCapacity = (textureAtlas_.capacity() + 1) * 4 / 3;

		CCMacros.CCLOG("cocos2d: CCSpriteBatchNode: resizing TextureAtlas capacity from " + textureAtlas_.capacity() + " to " + newCapacity + ".");
		if(!textureAtlas_.resizeCapacity(newCapacity)) {
			CCMacros.CCLOG("WARNING: Not enough memory to resize the atlas");

		}
	}

	// The CCSpriteSheets without texture2d are created with this call, and its suggested that you use it as well:
	
	public static CCSpriteSheet spriteSheetWithFile(String fileImage) {
		return spriteSheetWithFile(fileImage, defaultCapacity);
	}
	
	public static CCSpriteSheet spriteSheetWithFile(String fileImage, int capacity) {
		CCSpriteSheet spriteSheet = new CCSpriteSheet();
		
		spriteSheet.initWithFile(fileImage, capacity);
		
		return spriteSheet;
	}
	
	// The creation of CCSpriteSheets with a texture2d, its suggested that you use it as well:
	
	public static CCSpriteSheet spriteSheetWithTexture(CCTexture2D texture) {
		return spriteSheetWithTexture(texture, defaultCapacity);
	}

	public static CCSpriteSheet spriteSheetWithTexture(CCTexture2D texture, int capacity) {
		CCSpriteSheet spriteSheet = new CCSpriteSheet();
		
		spriteSheet.initWithTexture(texture, capacity);
		
		return spriteSheet;
	}
	
	// add child helper
	private void updateBlendFunc() {
		// Textures without premultiplied alpha need the source alpha blend; otherwise the value
		// set in initWithTexture stays.
		if( textureAtlas_.texture()!=null && !textureAtlas_.texture().hasPremultipliedAlpha() ) {
			blendFunc_[0] = GLES10.GL_SRC_ALPHA;
			blendFunc_[1] = GLES10.GL_ONE_MINUS_SRC_ALPHA;
		}
	}


	//
	// Overrides
	//

	@Override
	public CCNode addChild( CCNode child, int z, int tag ) {
		CCSprite	sprite;
		
		CCNode	result = super.addChild( child, z, tag );

		sprite = (CCSprite)child;

		insertChildInAtlas(sprite, atlasIndexForChild(sprite, z));

		return result;
	}
	
	protected void addQuadFromSprite(CCSprite sprite, int index) {

		// make needed room
		while(index >= textureAtlas_.capacity() ||
				textureAtlas_.capacity() == textureAtlas_.totalQuads()) {
			increaseAtlasCapacity();
		}
		
		//
		// update the quad directly. Don't add the sprite to the scene graph
		//

		sprite.useBatchNode(this);
		sprite.setAtlasIndex(index);

		textureAtlas_.insertQuad(sprite.quad(), index);

		sprite.setDirty( true );

		// updateTransform will update the textureAtlas too, using updateQuad,
		// so it must come AFTER the insertQuad
		sprite.updateTransform();
	}
	
	public CCSpriteBatchNode addSpriteWithoutQuad( CCSprite child, int z, int aTag ) {
		child.setAtlasIndex( z );	// sprite only has atlasIndex if it's added to SpriteSheet/BatchNode
		
        // quad index is Z
		int i=0;
		int	count = descendants_.size();

		// search the insertion place
		while( (i < count) && (descendants_.get(i).atlasIndex() < z) ) {
			i++;
		}

		if( i >= descendants_.size() )
			descendants_.add( child );
		else {
			// Splice the child in at i by appending the last element to grow the list, shifting
			// the tail right one slot and then overwriting slot i.
			int iUpdateLastIndex = i;
			descendants_.add(descendants_.get(descendants_.size()-1));

			// updating the index
			for( int j=descendants_.size()-1 ; j>iUpdateLastIndex;j--)
				descendants_.set(j,(descendants_.get(j-1)));

			descendants_.set(iUpdateLastIndex,( child ));
		}

		super.addChild( child, z, aTag );
		
		return this;
	}

	public int atlasIndexForChild( CCSprite sprite, int z) {
		int					index;
		CCSprite			pBro;
		// The sprite must already be in its parent's children list, so index is its sibling
		// position; addChild calls super.addChild first for this reason.
		ArrayList<CCNode>	array = sprite.parent().children_;
		index = array.indexOf(sprite);
		
		// ignore parent Z if parent is BatchSpriteSheet
		boolean ignoreParent = sprite.parent() == this;
		pBro = null;
		if(index > 0)
			pBro = (CCSprite)array.get(index-1);
		
		// first child of the sprite sheet
		if( ignoreParent ) {
			if( index == 0 )
				return 0;
			
			// Goes right after the deepest last descendant of the previous sibling, which holds
			// that subtree's highest atlas index.
			return highestAtlasIndexInChild(pBro) + 1;
		}
		
		// parent is a CCSprite, so, it must be taken into account
		
		// first child of an CCSprite ?
		if( index==0 ) {

			CCSprite parent = (CCSprite)sprite.parent();
			
			// less than parent and brothers
			if( z < 0 )
				return parent.atlasIndex();
			
			// else get rightmost child of the brother
			else
				return parent.atlasIndex()+1;			
		}
		
		else {
			// brother and sprite on the same side of the parent: follow the brother's subtree
			if( (pBro.zOrder() < 0 && z < 0) || (pBro.zOrder() >= 0 && z >= 0) ) {
				return highestAtlasIndexInChild(pBro) + 1;
			} else {
				// brother is behind the parent and sprite in front of it
				return ((CCSprite)sprite.parent()).atlasIndex() + 1;
			}
		}
	}

	@Override
	public int[] blendFunc() {
		return blendFunc_;
	}

	public CCSprite createSpriteWithRect(CGGeometry.CGRect rect) {
		CCSprite sprite = CCSprite.spriteWithTexture(textureAtlas_.texture(), rect);
		sprite.useBatchNode(this);

		return sprite;
	}

	@Override
	public void dealloc() {
		textureAtlas_.release();
		descendants_.clear();
		super.dealloc();
	}

	public ArrayList<CCSprite> descendants() {
		return descendants_;
	}
	
	@Override
	public void draw() {
		// Optimization: Fast Dispatch
		if( textureAtlas_.totalQuads() == 0 ) {
			return;
		}

		int descendantsSize = descendants_.size();
		for( int i = 0; i < descendantsSize; i++ ) {
			CCSprite sprite = descendants_.get(i);

			// Only dirty sprites rewrite their quads before the atlas is drawn in one call.
			if(sprite.dirty())
				sprite.updateTransform();
		}

		// GL_ONE with GL_ONE_MINUS_SRC_ALPHA is the default state, restored after drawing, so the
		// blend is only set when it differs.
		boolean enableBlend = (blendFunc_[0] != GLES10.GL_ONE) || (blendFunc_[1] != GLES10.GL_ONE_MINUS_SRC_ALPHA);
		
		if(enableBlend)
			GLES10.glBlendFunc(blendFunc_[0], blendFunc_[1]);
		
		textureAtlas_.drawQuads();

		if(enableBlend)
			GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);

	}

	/**
	 * Follows the last child at each level, which assumes children are kept sorted by z so the
	 * last one holds the highest index.
	 */
	public int highestAtlasIndexInChild(CCSprite sprite) {
		int childrenSize = sprite.children_.size();
		if( childrenSize==0 ) {
			return sprite.atlasIndex();
		}
		else {
			return highestAtlasIndexInChild( (CCSprite)sprite.children_.get(childrenSize-1));
		}		
	}
	
	public void initSprite(CCSprite sprite, CGGeometry.CGRect rect) {
		sprite.initWithTexture(textureAtlas_.texture(), rect);
		sprite.useBatchNode(this);
	}
	
	public void initWithFile( String fileImage, int capacity) {
		CCTexture2D tex = CCTextureCache.sharedTextureCache().addFile(fileImage);
		initWithTexture(tex, capacity);
	}

	//
	// Init functions
	//

	public void initWithTexture( CCTexture2D tex, int capacity) {
		super.init();
		
		// Default blend for premultiplied alpha; updateBlendFunc may replace it once the texture
		// is known.
		blendFunc_[0] = GLES10.GL_ONE;
		blendFunc_[1] = GLES10.GL_ONE_MINUS_SRC_ALPHA;

		textureAtlas_ = new CCTextureAtlas();
		textureAtlas_.initWithTexture(tex, capacity);

		// no lazy alloc in this node
		children_ = new ArrayList<CCNode>(capacity);
		descendants_ = new ArrayList<CCSprite>(capacity);

		updateBlendFunc();

	}
	
	public void insertChildInAtlas( CCSprite sprite, int index) {
		sprite.useBatchNode(this);
		sprite.setAtlasIndex(index);
        sprite.setDirty(true);

		// Grows at most once, so this assumes index is no greater than totalQuads.
		if(textureAtlas_.totalQuads() == textureAtlas_.capacity())
			increaseAtlasCapacity();

		long quad = sprite.quad();
		textureAtlas_.insertQuad(quad, index);

		// descendants_ mirrors the atlas order, so a sprite's list position equals its atlasIndex;
		// every sprite after it moves up by one.
		descendants_.add( index, sprite );

		// shift the atlas index of the following descendants
		int childrenSize = descendants_.size();
		for( int i = index + 1; i < childrenSize; i++ ) {
			CCSprite descendant = descendants_.get(i);
			descendant.setAtlasIndex(descendant.atlasIndex() + 1);
		}

        // add children recursively
		int subChildrenCount = sprite.children_.size();
		// Children go in after their parent so atlasIndexForChild can read the parent's index and
		// each earlier sibling's highest index.
		for( int i = 0; i < subChildrenCount; i++) {
			CCSprite subChild = (CCSprite)sprite.children_.get(i);

			int appropriateIndex = atlasIndexForChild(subChild, subChild.zOrder());
			insertChildInAtlas(subChild, appropriateIndex);
		}
	}
	
	public int lowestAtlasIndexInChild(CCSprite sprite) {
		int childrenSize = sprite.children_.size();
		if( childrenSize==0 ) {
			return sprite.atlasIndex();
		} else {
			return lowestAtlasIndexInChild( (CCSprite)sprite.children_.get(0));
		}
	}

	/**
	 * Numbers the subtree in draw order: children with negative z, then the node, then children
	 * with z 0 or more; returns the next free index.
	 */
	public int rebuildIndexInOrder( CCNode node, int index) {
		int	count = node.children_.size();
		for( int i = 0; i < count; i++) {
			CCNode subChild = node.children_.get(i);

			if( subChild.zOrder() < 0 )
				index = rebuildIndexInOrder((CCSprite)node.children_.get(i), index);
		}

		// ignore self (batch node)
		if( !node.equals(this) ) {
			((CCSprite)node).setAtlasIndex(index);
			index++;
		}

		count = node.children_.size();
		for( int i = 0; i < count; i++) {
			CCNode subChild = node.children_.get(i);

			if( subChild.zOrder() >= 0 )
				index = rebuildIndexInOrder( (CCSprite)node.children_.get(i), index);
		}

		return index;
	}

	@Override
	public void removeAllChildrenWithCleanup(boolean cleanup) {
		int childrenSize = children_.size();
		for(int i = 0; i < childrenSize; i++) {
			// Each direct child returns to drawing itself before the atlas and descendants_ are
			// emptied.
			CCSprite pChild = (CCSprite)children_.get(i);
			pChild.useSelfRender();
		}
		
		super.removeAllChildrenWithCleanup(cleanup);

		descendants_.clear();

		textureAtlas_.removeAllQuads();
	}

	// remove child helper
	@Override
	public void removeChild( CCNode n, boolean doCleanup ) {
		// explicit nil handling
		if ( n == null )
			return;

		CCSprite	sprite = null;

		sprite = (CCSprite)n;
		
		removeSpriteFromAtlas(sprite);
		super.removeChild( n, doCleanup );
	}

	public void removeChildAtIndex( int n, boolean doCleanup ) {
		removeChild((CCSprite)children_.get(n), doCleanup);
	}

	// remove child helper
	public void removeSpriteFromAtlas( CCSprite sprite ) {
		// remove from TextureAtlas
		textureAtlas_.removeQuadAtIndex(sprite.atlasIndex());

		// Cleanup sprite. It might be reused
		sprite.useSelfRender();

		// remove children recursively
		int index = descendants_.indexOf(sprite);
		// A sprite missing from descendants_ still has its quad removed above but shifts no
		// indices.
		if(index != -1) {
			descendants_.remove(index);
			for( int i = index, count = descendants_.size(); i < count; i++) {
				CCSprite descendant = descendants_.get(i);
				descendant.setAtlasIndex(descendant.atlasIndex() - 1);
			}
		}

		int childrenCount = sprite.children_.size();
		for( int i = 0; i < childrenCount; i++) {
			removeSpriteFromAtlas((CCSprite)sprite.children_.get(i));
		}
	}

	@Override
	public void reorderChild( CCNode child, int zOrder) {
		int currentZOrder = child.zOrder();
		if(zOrder == currentZOrder)
			return;

		//
		// fast reorder:
		// Considering that this SpriteSheet only will have 'Sprite' children
		// we can do a fast 'removeChild+addChild'
		//
		child.retain();

		// removeChild first, then add it again with the new z order
		removeChild(child, false);
		// Re-adding computes a new atlas index for the new z and reinserts the child's whole
		// subtree.
		addChild(child, zOrder);
		
		child.release();
	}

	@Override
	public void setBlendFunc(int[] blendFunc) {
		blendFunc_[0] = blendFunc[0];
		blendFunc_[1] = blendFunc[1];
	}

	@Override
	public void setTexture(CCTexture2D texture) {
		textureAtlas_.setTexture(texture);
		updateBlendFunc();
	}
	
	public void setTextureAtlas(CCTextureAtlas textureAtlas) {
		textureAtlas_ = textureAtlas != null ? (CCTextureAtlas) textureAtlas.retain() : null;
	}

	@Override
	public CCTexture2D texture() {
		return textureAtlas_.texture();
	}

	public CCTextureAtlas textureAtlas() {
		return textureAtlas_;
	}

	@Override
	public String toString() {
		return "<" + getClass().getName() + " = " + hashCode() + " | Tag = " + tag_ + ">";
	}

	@Override
	public void visit() {
		// CAREFUL:
		// This visit is almost identical to CocosNode#visit
		// with the exception that it doesn't call visit on it's children
		//
		if (!visible_) {
			return;
		}

		GLES10.glPushMatrix();

		// With an active grid, ancestor transforms are applied again inside the grid's capture.
		if (grid_!=null && grid_.active()) {
			grid_.beforeDraw();
			transformAncestors();
		}

		transform();
		
		draw();

		if (grid_!=null && grid_.active())
			grid_.afterDraw(this);

		GLES10.glPopMatrix();
	}
}
