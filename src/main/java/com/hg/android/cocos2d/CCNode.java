package com.hg.android.cocos2d;

import android.opengl.GLES10;
import android.view.MotionEvent;

import com.hg.android.CoreGraphics.CGAffineTransform;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.android.cocos2d.support.UITouch;

import java.util.ArrayList;

/** 
 * CCNode is the main element. Anything thats gets drawn or contains things that get drawn is a CCNode.
 * <br><br>
 * The main features of a CCNode are.
 * <ul><li>They can contain other CCNode nodes (addChild, getChildByTag, removeChild, etc)</li>
 * <li>They can schedule periodic callback (schedule, scheduleUpdate, etc)</li>
 * <li>They can execute actions (runAction, stopAction, etc) </li></ul>
 */
public class CCNode extends NSObject implements CCProtocols.CCUpdateProtocol {
	public static final int kCCNodeTagInvalid = -1;
	
	/** Arbitrary user object attached to the node. */
	Object userData;
	
	/** The Z order. Children with a negative value are drawn before their parent, the others after it. */
	int zOrder_;
	
	 
	/** The position (x,y) of the node in points. */
	public CGGeometry.CGPoint position;
	
	/** position of the node in pixels. */
	protected CGGeometry.CGPoint positionInPixels_;
	
	
	/** Rotation of the node in degrees */
	float rotation_;
	
	/** Scaling factor on the x axis */
	float scaleX_;
	
	/** Scaling factor on the y axis */
	float scaleY_;
	
	/** CCNode's tag. An interger that identifies a CCNode easily. */
	int tag_;
	
	
	/** Whether or not the node is visible. By default it is visible. */
	protected boolean visible_;
	
	/** Anchor point measured in pixels */
	CGGeometry.CGPoint anchorPointInPixels_;
	
	/** Anchor point relative to the content size */
	CGGeometry.CGPoint anchorPoint_;
	
	/** Untransformed node size in points. The contentSize remains the same no matter the node is scaled or rotated. Default the size is (0,0) */
	CGGeometry.CGSize contentSize_;
	
	
	/** Cached transformation from node space to parent space. */
	CGAffineTransform transform_;
	
	/** 
	  The inverse of the node-to-parent transform.
	  Is only calculated when it is requested.
	*/
	CGAffineTransform inverse_;
	
	
	/** untransformed node size in pixels. The contentSize remains the same no matter the node is scaled or rotated. Default the size is (0,0) */
	CGGeometry.CGSize contentSizeInPixels_;
	
	/** 
	  The OpenGL Z vertex of this node.
	*/
	float vertexZ_;
	
	/** Array of children nodes */
	protected ArrayList<CCNode>	children_;
	
	/** The parent node of this node. */
	protected CCNode parent_;
	
	/** Whether or not the node is running. */
	protected boolean isRunning_;
	
	/** 
	  If false, the anchor point is added back as a translation, so the position refers to the bottom-left corner.
	  By default it is true.
	*/
	boolean isRelativeAnchorPoint_;
	
	/** A bool that indicates if the node is transformation dirty */
	boolean isTransformDirty_;
	
	/** A bool that indicates if the node is inverse transformation dirty */
	boolean isInverseDirty_;
	
	
	private CGGeometry.CGRect __boundingBox = new CGGeometry.CGRect();
	
	// lazily created camera
	CCCamera camera_;
	
	
	/** whether or not the node is a grid enabled */
	protected CCGrid.CCGridBase grid_;
	
	/** CCTransformProtocol: A transform gl */
	float[] transformGL_;
	/** CCTransformProtocol: A bool indicating if the matrix transform is invalidate */
	boolean isTransformGLDirty_;
	
	// a pre-instasiated pDummy object we'll be using to avoid re-instantiating
	protected CGGeometry.CGPoint pDummy = new CGGeometry.CGPoint();
	
	/** Reused result of nodeToWorldTransform. */
	private CGAffineTransform nodeTowWorldCache = new CGAffineTransform();
	
	
	/** Allocates the node's points and transforms. */
	public CCNode() {
		super();
		
		position = new CGGeometry.CGPoint();
		positionInPixels_ = new CGGeometry.CGPoint();
		anchorPointInPixels_ = new CGGeometry.CGPoint();
		anchorPoint_ = new CGGeometry.CGPoint();
		
		
		// Both matrices start all zero; the dirty flags force a rebuild before their first use.
		transform_ = CGAffineTransform.CGAffineTransformMake(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
		inverse_ = CGAffineTransform.CGAffineTransformMake(0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f);
		
		transformGL_ = new float[4*4];
		
		isTransformDirty_ = isInverseDirty_ = true;
		
		isTransformGLDirty_ = true;

	}
	
	/** allocates and initializes a node.
	 */
	public static <T extends CCNode> T node(Class<T> clazz) {
		try {
			// Requires a public no-argument constructor. Any failure here or in init is logged and
			// null is returned.
			T node = clazz.newInstance();
			node.init();
			return node;
		} catch (Exception e) {
			CCMacros.CCLOGERROR("node() Class " + clazz, e);
			return null;
		}
	}
	
		
	// lazy allocs
	private void childrenAlloc() {
		// An initial capacity of 4 suits the usual small number of children.
		children_ = new ArrayList<CCNode>(4);
	}

	@Override
	public void init() {
		super.init();
		isRunning_ = false;
		
		rotation_ = 0.0f;
		scaleY_ = scaleX_ = 1.0f;
		// init replaces the points the constructor made, so references taken before init do not
		// follow the node.
		position = new CGGeometry.CGPoint(CGGeometry.CGPointZero );
		positionInPixels_ =  new CGGeometry.CGPoint(CGGeometry.CGPointZero );
		anchorPointInPixels_ = new CGGeometry.CGPoint(CGGeometry.CGPointZero );
		anchorPoint_ = new CGGeometry.CGPoint(CGGeometry.CGPointZero );
		contentSize_ = CGGeometry.CGSizeMake(0, 0);
		contentSizeInPixels_ =  CGGeometry.CGSizeMake(0, 0);
		
		isRelativeAnchorPoint_ = true;
		isInverseDirty_ = isTransformDirty_ = true;
		if(ccConfig.CC_NODE_TRANSFORM_USING_AFFINE_MATRIX) {		
			isTransformGLDirty_ = true;
		}
		vertexZ_ = 0f;
		
		grid_ = null;
		
		visible_ = true;
		
		tag_ = kCCNodeTagInvalid;
		
		zOrder_ = 0;
		
		// lazy alloc
		camera_ = null;
		
		// children
		childrenAlloc();
		
		// userData is always inited as nil
		userData = null;
		
		// parent
		parent_ = null;
	}
	
	
	/** grid setter
	 */
	public void setGrid(CCGrid.CCGridBase grid) {
		grid_ = grid;
	}
	
	/** The camera, created on first use.
	 */
	public CCCamera camera() {
		if (camera_ == null) {
			camera_ = new CCCamera();
			camera_.init();
		}
		return camera_;
	}
	
	/** z order of the node
	 */
	public int zOrder() {
		return zOrder_;
	}
	
	/** vertexZ getter
	 */
	public float vertexZ() {
		return vertexZ_ / CCMacros.CC_CONTENT_SCALE_FACTOR();
	}
	
	/** vertexZ setter
	 */
	public void setVertexZ(float vertexZ) {
		// Stored in pixels: a vertex Z of 10 with a content scale factor of 2 becomes 20.
		vertexZ_ = vertexZ * CCMacros.CC_CONTENT_SCALE_FACTOR();
	}
	
	/** rotation getter
	 */
	public float rotation() {
		return rotation_;
	}
	
	/** rotation setter
	 */
	public void setRotation(float rotationDegrees) {
		rotation_ = rotationDegrees;
		isInverseDirty_ = isTransformDirty_ = true;
		if(ccConfig.CC_NODE_TRANSFORM_USING_AFFINE_MATRIX)
			isTransformGLDirty_ = true;
	}
	
	/** scale getter
	 */
	public float scale() {
		return scaleX_;
	}
	
	/** scale setter
	 */
	public void setScale(float scale) {
		scaleY_ = scaleX_ = scale;
		isInverseDirty_ = isTransformDirty_ = true;
		if(ccConfig.CC_NODE_TRANSFORM_USING_AFFINE_MATRIX)
			isTransformGLDirty_ = true;
	}
	
	/** scaleX getter
	 */
	public float scaleX() {
		return scaleX_;
	}
	
	/** scaleX setter
	 */
	public void setScaleX(float newScaleX) {
		scaleX_ = newScaleX;
		isInverseDirty_ = isTransformDirty_ = true;
		if(ccConfig.CC_NODE_TRANSFORM_USING_AFFINE_MATRIX)
			isTransformGLDirty_ = true;
	}
	
	/** scaleY getter
	 */
	public float scaleY() {
		return scaleY_;
	}
	
	/** scaleY setter
	 */
	public void setScaleY(float newScaleY) {
		scaleY_ = newScaleY;
		isInverseDirty_ = isTransformDirty_ = true;
		if(ccConfig.CC_NODE_TRANSFORM_USING_AFFINE_MATRIX)
			isTransformGLDirty_ = true;
	}
	
	/** position setter
	 */
	public void setPosition(float x, float y) {
		position.x = x;
		position.y = y;
		// Points are kept in step with pixels. For example, (10, 20) with scale factor 2 gives
		// pixel position (20, 40).
		positionInPixels_.x = x * CCMacros.CC_CONTENT_SCALE_FACTOR();
		positionInPixels_.y = y * CCMacros.CC_CONTENT_SCALE_FACTOR();
		
		isInverseDirty_ = isTransformDirty_ = true;
		if(ccConfig.CC_NODE_TRANSFORM_USING_AFFINE_MATRIX)
			isTransformGLDirty_ = true;
	}
	
	public void setPosition(CGGeometry.CGPoint position){
		setPosition(position.x,position.y);
	}
		
	/** get position in pixels */
	public CGGeometry.CGPoint positionInPixels() {
		return positionInPixels_;
	}
	
	/** sets position in pixels */
	public void setPositionInPixels(float x, float y) {

		positionInPixels_.x = x;
		positionInPixels_.y = y;
		// This is the inverse of setPosition: pixel position (20, 40) with scale factor 2 gives
		// (10, 20) in points.
		position.x = 1.0f * x/ (float) CCMacros.CC_CONTENT_SCALE_FACTOR();
		position.y = 1.0f * y/ (float) CCMacros.CC_CONTENT_SCALE_FACTOR();
		isInverseDirty_ = isTransformDirty_ = true;
		if(ccConfig.CC_NODE_TRANSFORM_USING_AFFINE_MATRIX)
		isTransformGLDirty_ = true;
	}
	
	public void setPositionInPixels(CGGeometry.CGPoint pos){
		setPositionInPixels(pos.x,pos.y);
	}
	
	/** A Boolean that indicates relative anchor point is defined or not
	 @return A bool
	 */
	public boolean isRelativeAnchorPoint() {
		return isRelativeAnchorPoint_;
	}		
	
	/** Treat the anchor point by default as relative.
	 */
	public void setIsRelativeAnchorPoint(boolean newValue) {
		isRelativeAnchorPoint_ = newValue;
		isInverseDirty_ = isTransformDirty_ = true;
		if(ccConfig.CC_NODE_TRANSFORM_USING_AFFINE_MATRIX)
			isTransformGLDirty_ = true;
	}
	
	/** anchorPoint getter
	 */
	public CGGeometry.CGPoint anchorPoint() {
		return anchorPoint_;
	}
	
	/** anchorPoint setter
	 */
	public void setAnchorPoint(float x, float y) {
		pDummy.x = x;
		pDummy.y = y;
		// The pixel anchor and the dirty flags are only touched when the value actually changes.
		// pDummy is reused so the comparison allocates nothing.
		if( ! CGGeometry.CGPointEqualToPoint(pDummy, anchorPoint_) ) {
			anchorPoint_.x = x; 
			anchorPoint_.y = y;
			// Here the product is truncated to an int. The content-size setters below truncate
			// only the size before multiplying. For example, a width of 101 and an anchor x of 0.5
			// give 50 here but 50.5 there.
			anchorPointInPixels_.x = (int) (contentSizeInPixels_.width*anchorPoint_.x);
			anchorPointInPixels_.y = (int) (contentSizeInPixels_.height*anchorPoint_.y);			
			isInverseDirty_ = isTransformDirty_ = true;
			if(ccConfig.CC_NODE_TRANSFORM_USING_AFFINE_MATRIX)
			isTransformGLDirty_ = true;
		}
	}
	
	public void setAnchorPoint(CGGeometry.CGPoint p){
		setAnchorPoint(p.x,p.y);
	}
	
	/** anchorPointInPixels getter
	 */
	public CGGeometry.CGPoint anchorPointInPixels() {
		return anchorPointInPixels_;
	}
	
	/** contentSize getter
	 */
	public CGGeometry.CGSize contentSize() {
		return contentSize_;
	}
	
	/** contentSize setter
	 */
	public void setContentSize(float width, float height) {
		// Setting an equal size leaves the cached transforms valid.
		boolean contentSizeEqualToSize = CGGeometry.CGSizeEqualToSize(contentSize_, width, height);
		if (!contentSizeEqualToSize) {
			contentSize_.width = width;
			contentSize_.height = height;

			contentSizeInPixels_.width = width * CCMacros.CC_CONTENT_SCALE_FACTOR();
			contentSizeInPixels_.height = height * CCMacros.CC_CONTENT_SCALE_FACTOR();		
			// The cast binds to the width alone, so the anchor offset in pixels can be fractional.
			anchorPointInPixels_.x = (int) contentSizeInPixels_.width * anchorPoint_.x;
			anchorPointInPixels_.y = (int) contentSizeInPixels_.height * anchorPoint_.y;		
			isInverseDirty_ = isTransformDirty_ = true;
			if(ccConfig.CC_NODE_TRANSFORM_USING_AFFINE_MATRIX)
			isTransformGLDirty_ = true;
		}
	}
	
	public void setContentSize(CGGeometry.CGSize p){
		setContentSize(p.width,p.height);
	}
	
	/** contentSizeInPixels getter
	 */
	public CGGeometry.CGSize contentSizeInPixels() {
		return contentSizeInPixels_;
	}
	
	/** contentSizeInPixels setter
	 */
	public void setContentSizeInPixels(float width, float height) {
		boolean contentSizeInPixelsEqualToSize = CGGeometry.CGSizeEqualToSize(contentSizeInPixels_, width, height);
		if (!contentSizeInPixelsEqualToSize) {
			contentSizeInPixels_.width = width;
			contentSizeInPixels_.height = height;
			
			contentSize_.width = width / CCMacros.CC_CONTENT_SCALE_FACTOR();
			contentSize_.height = height / CCMacros.CC_CONTENT_SCALE_FACTOR(); 
			anchorPointInPixels_.x = (int) contentSizeInPixels_.width * anchorPoint_.x;
			anchorPointInPixels_.y = (int) contentSizeInPixels_.height * anchorPoint_.y;
			isInverseDirty_ = isTransformDirty_ = true;
			if(ccConfig.CC_NODE_TRANSFORM_USING_AFFINE_MATRIX)
			isTransformGLDirty_ = true;
		}
	}
	
	public void setContentSizeInPixels(CGGeometry.CGSize p){
		setContentSizeInPixels(p.width,p.height);
	}
	
	
	
	public boolean visible() {
		return visible_;
	}
	
	public void setVisible(boolean v) {
		visible_ = v;
	}	
	
	private void _setZOrder(int z) {
		zOrder_ = z;
	}
	
	/** tag getter
	 */
	public int tag() {
		return tag_;
	}
	
	/** tag setter
	 */
	public void setTag(int t) {
		tag_ = t;
	}	
	
	/**
	 * Detaches from the parent without cleanup, so actions and selectors stay registered.
	 */
	public void dropParent(){
		if(parent_!=null){
			parent_.removeChild(this,false);
		}
	}
	
	/** Setter/Getter of userData: You can set any kind of object
	 */
	public Object userData() {
		return this.userData;
	}
	
	public void setUserData(Object v) {
		this.userData = v;
	}
	
	/** returns a "local" axis aligned bounding box of the node.
	 The returned box is relative only to its parent.
	 The returned box is in Points.
	 */
	public CGGeometry.CGRect boundingBox() {
		CGGeometry.CGRect tempRect = new CGGeometry.CGRect();
		CGGeometry.CGRect boundingBoxInPixels = boundingBoxInPixels(); 
		
		tempRect.set(boundingBoxInPixels);
		CCMacros.CC_RECT_PIXELS_TO_POINTS(tempRect,__boundingBox);
		// The returned rectangle is a shared field that the next call overwrites, so callers that
		// keep it must copy it.
		return __boundingBox;
		
	}
	
	/** returns a "local" axis aligned bounding box of the node in Pixels.
	 The returned box is relative only to its parent.
	 */
	public CGGeometry.CGRect boundingBoxInPixels() {
		CGGeometry.CGRect tempRect = CGGeometry.CGRectMake(0, 0, contentSizeInPixels_.width, contentSizeInPixels_.height);
		return   CGAffineTransform.CGRectApplyAffineTransform(tempRect, nodeToParentTransform());
	}
	
	
	// MARK: composition
	
	/** 
	  Adds a child to the container with its own z order and tag.
	  If the child is added to a 'running' node, then onEnter will be called immediately.
	*/
	public CCNode addChild(CCNode child) {	
		return addChild(child, child.zOrder(), child.tag());
		
	}
	
	/** 
	  Adds a child to the container with z order.
	  If the child is added to a 'running' node, then onEnter will be called immediately.
	*/
	public CCNode addChild(CCNode child, int z) {
		return addChild(child, z, child.tag());
	}
	
	/** 
	  Adds a child to the container with a z order and a tag.
	  If the child is added to a 'running' node, then onEnter will be called immediately.
	 */
	public CCNode addChild(CCNode child, int z, int aTag) {
		
		if ( children_==null ) {
			childrenAlloc();
		}
		insertChild(child, z);
		child.setTag(aTag);
		child.setParent(this);
		// Only a running parent starts a new child. Otherwise the child enters later, when the
		// parent's onEnter walks its children.
		if (isRunning_) {
			child.onEnter();
		}
		return this;
	}
	
	/** Removes this node itself from its parent node.
	If the node orphan, then nothing happens.
	*/
	public void removeFromParentAndCleanup(boolean cleanup) {
		if(parent_!=null){
			parent_.removeChild(this,cleanup);
		}
	}
	
	/** 
	  Removes a child from the container.
	  It will also cleanup all running actions depending on the cleanup parameter.
	  If the child is running, it will be stopped.
	*/
	public void removeChild(CCNode child, boolean cleanup) {
		// explicit nil handling
		if (child == null)
			return;
		
		// A node that is not a child is ignored rather than detached, so a stale reference cannot
		// clear another parent's link.
		if (children_.contains(child))  
			detachChild(child, cleanup);
	}
	
	/** 
	  Removes a child from the container by tag value.
	  It will also cleanup all running actions depending on the cleanup parameter.
	  If the child is running, it will be stopped.
	  */
	public void removeChildByTag(int tag, boolean cleanup) {	
		CCNode child = getChildByTag(tag);
		if( child== null)
			CCMacros.CCLOG("removeChildByTag: child not found!");
		else
			this.removeChild(child, cleanup);
	}
	
	/** Removes all children from the container.
	 It will also cleanup all running actions depending on the cleanup parameter.
	 If the child is running, it will be stopped.
	 */
	public void removeAllChildrenWithCleanup(boolean cleanup) {	
		// Children are detached without being removed one by one, so the loop is not iterating
		// over a list that is changing. The list is cleared once afterwards.
		for(CCNode child : children_) {
			
			if (isRunning_) {
				child.onExit();
			}
			if( cleanup)
				child.cleanup();
			
			child.setParent(null);
			
		}
		
		children_.clear();
		
	}
	
	public void detachChild(CCNode child, boolean doCleanup) {
		// IMPORTANT:
		//  -1st do onExit
		//  -2nd cleanup
		if (isRunning_) {
			child.onExit();
		}
		
		if( doCleanup)
			child.cleanup();
		
		child.setParent(null);
		children_.remove(child);
	}
	
	/** Gets a child from the container with its tag
	 @return CCNode * A CCNode object whose tag equals to the input parameter
	 */
	public CCNode getChildByTag(int aTag) {
		int c;
		int count = children_.size();
		for( c=0;c<count;c++){
			CCNode node = children_.get(c);
			
			if (node.tag() == aTag)
				return node;
		}
		// not found
		return null;
	}
	
	
	/** Reorder a child according to a new z value.
	 The child MUST be already added.
	 */
	public void reorderChild(CCNode child, int zOrder) {
		// The retain and release bracket the removal and re-insertion, so the child is held
		// throughout. This method assumes the child is already in children_.
		child.retain();
		children_.remove(child);
		insertChild(child, zOrder);
		
		child.release();
	}
	
	// Inserts a child so that the children stay sorted by z order
	public void insertChild(CCNode child, int z ) {
		int i, l, h, m;
		ArrayList<CCNode> childArray = children_;
		l = 0;
		h = childArray.size()-1; 
		// only search when the child doesn't go at the end
		if( h>=0 && z < childArray.get(h).zOrder_) {
			m = 0;
			i = 0;
			// binary search for a child with the same z order
			while( l <= h) {
				m = (l+h)/2;
				i = childArray.get(m).zOrder_;
				
				if( z < i )
					h = m-1;
				else if(z > i)
					l = m+1;
				else
					break;
			}
			
		   // move past children whose z order is not greater than z
		    while (z >= i) {
				m++;
				i = childArray.get(m).zOrder_;
		    }
		    childArray.add(m,child);
		}
		// faster than inversion sort for one case.
		else
			children_.add(child);
		
		
		// The z order is stored on the child only after insertion, because the search above
		// compares the new z against the children's stored values.
		child._setZOrder(z);
		
	}
	
	
	// MARK: draw
	
	/** Override this method to draw your own node.
	 */
	public void draw(){
		// override me
	}
	
	public void visit() {
		// quick return if not visible
		if (!visible_)
			return;
		
		GLES10.glPushMatrix();
		
		
		// When a grid is active, beforeDraw may reset the matrix, so the ancestors' transforms are
		// reapplied before this node's own transform.
		if (grid_ != null && grid_.active()) {
			grid_.beforeDraw();
			
			transformAncestors();
		}
		
		this.transform();
		
		int i = 0;
		
		if(children_ != null) {
			
			
			int count = children_.size();
			
			// draw children zOrder < 0
			for( ; i < count; i++ ) {
				CCNode child = children_.get(i);
				
				if ( child.zOrder() < 0 )	
					child.visit();
				else
					break;
			}
			
			// self draw
			this.draw();
			
			// draw children zOrder >= 0
			for(int j = i;j<count;j++) {
				CCNode child = children_.get(j);
				if(child.zOrder() >= 0)
					child.visit();
			}			
			
		} else
			this.draw();
		
		if (grid_ != null && grid_.active())
			grid_.afterDraw(this);
		
		// This pop balances the push at the start of visit. Every path after the visibility check
		// reaches it, so the matrix stack stays level for siblings.
		GLES10.glPopMatrix();
	}
	
	// MARK: transformations
	
	/** performs OpenGL view-matrix transformation of it's ancestors.
	 */
	public void transformAncestors() {
		if( parent_ != null ) {
			parent_.transformAncestors();
			parent_.transform();
		}
	}
	
	/** performs OpenGL view-matrix transformation based on position, scale, rotation and other attributes.
	 Without subpixels, the translation is cut to whole pixels. */
	private void transform(boolean subpixels) {
		if (isTransformGLDirty_) {
			CGAffineTransform t = nodeToParentTransform();
			// | a c 0 tx |
			// | b d 0 ty |   in column-major order
			// | 0 0 1 0  |
			// | 0 0 0 1  |
			transformGL_[0] = t.a(); transformGL_[4] = t.c(); transformGL_[12] = subpixels ? t.tx() : (int) t.tx();
			transformGL_[1] = t.b(); transformGL_[5] = t.d(); transformGL_[13] = subpixels ? t.ty() : (int) t.ty();
			transformGL_[2] = transformGL_[3] = transformGL_[6] = transformGL_[7] = 0;
			transformGL_[8] = transformGL_[9] = transformGL_[11] = transformGL_[14] = 0;
			transformGL_[10] = transformGL_[15] = 1;
			isTransformGLDirty_ = false;
		}
		GLES10.glMultMatrixf(transformGL_, 0);
		if (vertexZ_ != 0)
			GLES10.glTranslatef(0, 0, vertexZ_);

		// the camera turns the node about its anchor point
		if (camera_ != null && !(grid_ != null && grid_.active())) {
			boolean translate = anchorPointInPixels_.x != 0 || anchorPointInPixels_.y != 0;
			float ax = subpixels ? anchorPointInPixels_.x : (int) anchorPointInPixels_.x;
			float ay = subpixels ? anchorPointInPixels_.y : (int) anchorPointInPixels_.y;
			if (translate)
				GLES10.glTranslatef(ax, ay, 0);
			camera_.locate();
			if (translate)
				GLES10.glTranslatef(-ax, -ay, 0);
		}
	}
	
	public void transform() {
		this.transform(ccConfig.CC_COCOSNODE_RENDER_SUBPIXEL);
	}
	
	// MARK: scene management
	
	public void onEnter() {
		// Children enter before this node resumes and sets isRunning_.
		for(int i = 0;i<children_.size();i++)
			children_.get(i).onEnter();
		
		resumeSchedulerAndActions();
		isRunning_ = true;
	}
	
	public void onEnterTransitionDidFinish() {
		for(int i = 0;i<children_.size();i++)
			children_.get(i).onEnterTransitionDidFinish();
	}
	
	public void onExit() {
		// This node pauses and clears isRunning_ before its children exit, the reverse of onEnter.
		pauseSchedulerAndActions();
		isRunning_ = false;
		
		for(int i = 0;i<children_.size();i++)
			children_.get(i).onExit();
	}
	
	// MARK: scheduler and actions
	
	/** Schedules the "update" method.
	 It will use the order number 0. This method will be called every frame.
	 */
	public void scheduleUpdate() {
		scheduleUpdateWithPriority(0);
	}
	
	/** Schedules the "update" selector with a custom priority.
	 This selector will be called every frame.
	 */
	public void scheduleUpdateWithPriority (int priority) {
		// A node that is not running yet is scheduled paused; onEnter resumes it.
		CCScheduler.sharedScheduler().scheduleUpdateForTarget(this, priority, !isRunning_ );
	}
	
	/** unschedules the "update" method.
	 */
	public void unscheduleUpdate() {
		CCScheduler.sharedScheduler().unscheduleUpdateForTarget(this);
	}
	
	/** Schedules a selector.
	 The scheduled selector will be ticked every frame
	 */
	public void schedule(String selector) {
		schedule(selector, 0);
	}
	
	/** Schedules a custom selector with an interval time in seconds.
	 If time is 0 it will be ticked every frame.
	 */
	public void schedule(String selector, float interval ) {
		CCScheduler.sharedScheduler().scheduleSelector(selector, this, interval, !isRunning_);
	}
	
	/** Unshedules a selector.
	  want to unschedule the "update" method, use "unscheduleUpdate" instead.
	  */
	public void unschedule(String s) {
		// explicit nil handling
		if (s==null)
			return;
		
		CCScheduler.sharedScheduler().unscheduleSelector(s, this);
	}
	
	/** unschedule all scheduled selectors: custom selectors, and the 'update' selector.
	  Actions are not affected by this method.
	  */
	public void unscheduleAllSelectors() {
		CCScheduler.sharedScheduler().unscheduleAllSelectorsForTarget(this);
	}
	
	/** resumes all scheduled selectors and actions.
	  This method is called internally by onEnter
	  */
	public void resumeSchedulerAndActions() {
		CCScheduler.sharedScheduler().resumeTarget(this);
		CCActionManager.sharedManager().resumeTarget(this);
	}
	
	/** pauses all scheduled selectors and actions.
	  This method is called internally by onExit
	  */
	public void pauseSchedulerAndActions(){
		CCScheduler.sharedScheduler().pauseTarget(this);
		CCActionManager.sharedManager().pauseTarget(this);
	}
	
	/** Stops all actions and unschedules all selectors of this node and, recursively, of its children.
	 */
	public void cleanup() {
		
		// actions
		stopAllActions();
		unscheduleAllSelectors();
		
		// children
		int i;
		for( i = 0;i<children_.size();i++)
			children_.get(i).cleanup();
	}
	
	@Override
	protected void finalize(){
		try {
			super.finalize();
			dealloc();
		} catch (Throwable t) {
			// Any Throwable, including checked ones, is passed on unchanged through rethrow.
			throw rethrow(t);
		}
	}
	
	@Override
	public void dealloc() {		
		CCMacros.CCLOGINFO("dealllocing "+this);
		if(camera_!=null)
			camera_.release();
		if(grid_!=null)
			grid_.release();
		if(children_!=null){
			int size = children_.size();
			for(int i= 0;i<size;i++){
				
				
				CCNode node = children_.get(i);
				// Children only lose their back link to this node; they are neither exited nor
				// cleaned up here.
				node.setParent(null);
			}
		}
		super.dealloc();
	}
	
	// MARK: coordinate conversion
	
	/** converts a touch event location to node (local) coordinates, after converting it to OpenGL coordinates.
	 */
	public CGGeometry.CGPoint convertTouchToNodeSpace(MotionEvent event){
		CGGeometry.CGPoint point = CGGeometry.CGPointMake((float)event.getX(), (float)event.getY());
		return convertToNodeSpace(CCDirector.sharedDirector().convertToGL(point));
	}
	
	/** converts a UITouch to OpenGL coordinates, and then to node (local) coordinates relative to the anchor point.
	 */
	public CGGeometry.CGPoint convertTouchToNodeSpaceAR(UITouch touch) {
		CGGeometry.CGPoint point = touch.locationInView();
		return this.convertToNodeSpaceAR(CCDirector.sharedDirector().convertToGL(point));
	}
	
	/** converts the previous touch location to OpenGL coordinates, and then to node (local) coordinates.
	 */
	public CGGeometry.CGPoint convertPreviousTouchToNodeSpace(MotionEvent event) {
		CGGeometry.CGPoint point = CGGeometry.CGPointMake(CCTouchDispatcher.sharedDispatcher().touchPrevX, CCTouchDispatcher.sharedDispatcher().touchPrevY);
		return this.convertToNodeSpace(CCDirector.sharedDirector().convertToGL(point)); 
	}
	
	/** converts a Point to Node (local) coordinates
	 */
	public CGGeometry.CGPoint convertToNodeSpace(CGGeometry.CGPoint worldPoint) {
		// The node transforms work in pixels, so points are scaled up, transformed, then scaled
		// back. With a factor of 1 the scaling is skipped.
		if (CCMacros.CC_CONTENT_SCALE_FACTOR() == 1.0f)
			return CGAffineTransform.CGPointApplyAffineTransform( worldPoint, worldToNodeTransform() );
		else 
			return CGPointExtension.ccpMult(CGAffineTransform.CGPointApplyAffineTransform(CGPointExtension.ccpMult(worldPoint, CCMacros.CC_CONTENT_SCALE_FACTOR()), worldToNodeTransform() ), 1f/CCMacros.CC_CONTENT_SCALE_FACTOR());
	}
	
	/** converts a Point to Node (local) coordinates, using the anchor point as the origin
	 */
	public CGGeometry.CGPoint convertToNodeSpaceAR(CGGeometry.CGPoint worldPoint) {
		worldPoint = convertToNodeSpace(worldPoint);
		// anchorPointInPixels_ is converted back to points before it is subtracted, so the result
		// stays in points.
		return CGPointExtension.ccpSub(worldPoint, (CCMacros.CC_CONTENT_SCALE_FACTOR() == 1.0f ?anchorPointInPixels_ :CGPointExtension.ccpMult(anchorPointInPixels_, 1f/CCMacros.CC_CONTENT_SCALE_FACTOR())));
	}
	
	/** converts a Point to world coordinates.
	 */
	public CGGeometry.CGPoint convertToWorldSpace(CGGeometry.CGPoint nodePoint){
		if (CCMacros.CC_CONTENT_SCALE_FACTOR() == 1.0f){
			
			return CGAffineTransform.CGPointApplyAffineTransform(nodePoint, nodeToWorldTransform() );
			
		}
		
		else {
			
			
			return CGPointExtension.ccpMult(CGAffineTransform.CGPointApplyAffineTransform(CGPointExtension.ccpMult(nodePoint, CCMacros.CC_CONTENT_SCALE_FACTOR()), nodeToWorldTransform() ), 1f/CCMacros.CC_CONTENT_SCALE_FACTOR());
		}
	}
	
	/**
	 * The result is written into out_result, so no new point is allocated. out_result may be the
	 * same object as the input.
	 */
	public void convertToWorldSpace(CGGeometry.CGPoint worldPoint, CGGeometry.CGPoint out_result) {
		if (CCMacros.CC_CONTENT_SCALE_FACTOR() == 1.0f)
			CGAffineTransform.CGPointApplyAffineTransform( worldPoint, nodeToWorldTransform(), out_result );
		else {
			// in the special case of Resolution Indepedent devices, we have to handle it in a special way
			out_result.set(worldPoint.x * CCMacros.CC_CONTENT_SCALE_FACTOR(), worldPoint.y * CCMacros.CC_CONTENT_SCALE_FACTOR());
			CGAffineTransform.CGPointApplyAffineTransform( out_result, nodeToWorldTransform(), out_result );
			out_result.set(out_result.x * 1f/CCMacros.CC_CONTENT_SCALE_FACTOR(),out_result.y * 1f/CCMacros.CC_CONTENT_SCALE_FACTOR());
		}
	}
	
	/** converts a Point to world coordiantes, using the anchorPoint as the origin
	 */
	public CGGeometry.CGPoint convertToWorldSpaceAR(CGGeometry.CGPoint nodePoint) {
		nodePoint = CGPointExtension.ccpAdd(nodePoint, (CCMacros.CC_CONTENT_SCALE_FACTOR() == 1.0f ?anchorPointInPixels_ :CGPointExtension.ccpMult(anchorPointInPixels_, 1f/CCMacros.CC_CONTENT_SCALE_FACTOR())));
		return convertToWorldSpace(nodePoint);
	}
	
	
	/** converts a node (local) Point to window (UI) coordinates. */
	public CGGeometry.CGPoint convertToWindowSpace(CGGeometry.CGPoint nodePoint) {
		CGGeometry.CGPoint worldPoint = convertToWorldSpace(nodePoint);
		return CCDirector.sharedDirector().convertToUI(worldPoint);
	}
	
	
	public void convertToWindowSpace(CGGeometry.CGPoint nodePoint, CGGeometry.CGPoint out_result){
		convertToWorldSpace(nodePoint, out_result);
		CCDirector.sharedDirector().convertToUI(out_result, out_result);
	}
	
	
	/** returns the transformation matrix that tranforms node-space coordinates to world space coordinates
	 */
	public CGAffineTransform nodeToWorldTransform() {
		// Combines this node's transform with each ancestor's, walking up to the root. The result
		// is one shared instance that the next call overwrites.
		nodeTowWorldCache.set(nodeToParentTransform());
		
		CCNode p = parent_ ;
		
		while (p!= null  ) {
			nodeTowWorldCache.concat(p.nodeToParentTransform());
			p = p.parent_;
		}
		
		return nodeTowWorldCache;
	}
	
	/** returns the transformation matrix that tranforms world space coordinates to the node's (local) space coordinates.
	 */
	public CGAffineTransform worldToNodeTransform() {
		// This inverts the world transform again on every call; it is not cached.
		return CGAffineTransform.CGAffineTransformInvert(nodeToWorldTransform());
	}
	
	/** returns the transformation matrix that tranforms parent's space coordinates to the node's (local) space coordinates.
	 The matrix is in Pixels.
	 */
	public CGAffineTransform parentToNodeTransform() {
		
		// The inverse is recomputed only after a setter marks it dirty, so it follows
		// nodeToParentTransform.
		if ( isInverseDirty_ ) {
			inverse_ = CGAffineTransform.CGAffineTransformInvert(nodeToParentTransform());
			
			isInverseDirty_ = false;
		}
		
		return inverse_;
	}
	
	/** returns the transformation matrix that tranforms the node's (local) space coordinates into the parent's space coordinates.
	 The matrix is in Pixels.
	 */
	
	public CGAffineTransform nodeToParentTransform() {
		
		// Rebuilt only when a setter has marked it dirty; the order of the steps matters. Taken in
		// order, the steps are: shift by the anchor when it is not relative, translate to the
		// position, rotate, scale, then shift back by the anchor. The anchor point therefore
		// becomes the pivot for rotation and scaling. For example, a 100x50 pixel node with anchor
		// (0.5, 0.5) and rotation 90 turns about its pixel point (50, 25).
		if ( isTransformDirty_ ) {
			transform_.setIdentity();
			
			// With a non-relative anchor this translation cancels the final anchor shift, so the
			// position names the bottom-left corner rather than the anchor.
			if ( !isRelativeAnchorPoint_ && !CGGeometry.CGPointEqualToPoint(anchorPointInPixels_, CGGeometry.CGPointZero) )
				transform_.translate( anchorPointInPixels_.x, anchorPointInPixels_.y );
			
			if ( ! CGGeometry.CGPointEqualToPoint(positionInPixels_, CGGeometry.CGPointZero) )
				transform_.translate(positionInPixels_.x, positionInPixels_.y );
			
			// Rotation is negated because the node's degrees turn clockwise while the affine
			// rotate turns counterclockwise.
			if ( rotation_ != 0 )
				transform_.rotate( -(float) Math.toRadians(rotation_) );
			
			if ( scaleX_ != 1f || scaleY_ != 1f)
				transform_.scale(scaleX_, scaleY_);
			
			if ( !CGGeometry.CGPointEqualToPoint(anchorPointInPixels_, CGGeometry.CGPointZero) )
				transform_.translate( -anchorPointInPixels_.x, -anchorPointInPixels_.y  );
			
			isTransformDirty_ = false;		
		}
		
		return transform_;
	}
	
	/** The list with all children.
	 */
	public ArrayList<CCNode> children() {
		return children_;
	}	
	
	/** Returns the parent node
	 */
	public CCNode parent() {
		return parent_;
	}
	
	/** sets the parent of this node.
	 */
	public void setParent(CCNode parent){
		this.parent_ = parent;
	}
	
	/** whether of not the node is running 
	 */
	public boolean isRunning() {
		return isRunning_;
	}
	
	
	// MARK: actions
	
	/** Executes an action, and returns the action that is executed.
	 The node becomes the action's target. 
	 @return An Action pointer
	 */
	public CCAction runAction(CCAction action) {
		// An action on a node that is not running is added paused; onEnter resumes it.
		CCActionManager.sharedManager().addAction(action, this, !isRunning_);
		return action;
	}
	
	/** Removes all actions from the running action list */
	public void stopAllActions() {
		CCActionManager.sharedManager().removeAllActionsFromTarget( this);
	}
	
	
	/** Removes an action from the running action list */
	public void stopAction(CCAction action) {
		CCActionManager.sharedManager().removeAction(action);
	}
	
	/** Removes an action from the running action list by its tag */
	public void stopActionByTag(int tag) {
		CCActionManager.sharedManager().removeActionByTag(tag, this);
	}
	
	/** Gets an action from the running action list by its tag */
	public CCAction getActionByTag(int tag) {
		return CCActionManager.sharedManager().getActionByTag(tag, this);
	}
	
	/** Returns the numbers of actions that are running in this node.
	 */
	public int numberOfRunningActions() {
		return CCActionManager.sharedManager().numberOfRunningActionsInTarget( this);
	}
	
	/** Stops all running actions of this node, then runs the given action.
	 */
	public CCAction doAction(CCAction action){
		stopAllActions();
		return runAction(action);
	}	
	
	
	public CGGeometry.CGRect contentRect(){
		return CGGeometry.CGRectMake(0, 0, contentSize_.width, contentSize_.height);
	}
	
	public CGGeometry.CGRect contentRectAR(){
		return CGGeometry.CGRectMake(-contentSize_.width * anchorPoint_.x, -contentSize_.height * anchorPoint_.y, contentSize_.width, contentSize_.height);
	}
	
	@Override
	public void update(float dt){
		
	}
	
	public void reloadTextures(){
		// Propagates through the whole subtree so nodes that own textures can override this and
		// reload them.
		for(CCNode node:children_){
			node.reloadTextures();
		}
	}
	
	
	/** whether or not the node is a grid enabled */
	public CCGrid.CCGridBase grid() {
		return this.grid_;
	}
	
	@Override
	public String toString(){
		return "<"+this.getClass()+" = "+this.hashCode()+" | "+"Tag = "+tag_+">";
	}
	
	// rethrows a checked throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets a checked throwable leave without a throws clause; the method
		// never returns normally.
		throw (T) thrown;
	}
	
}
