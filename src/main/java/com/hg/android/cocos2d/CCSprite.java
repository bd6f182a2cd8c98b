/*
 * Draws one textured rectangle, held in a single native quad that stores position, texture
 * coordinate and color for each of its four corners, and keeps that quad current as the rect,
 * flip, color and transform change. The sprite renders in one of two modes. In self-render mode,
 * draw issues its own GL call using local vertices. In batch mode, updateTransform writes
 * transformed vertices into a shared texture atlas at atlasIndex_ for the batch node to draw.
 * setTextureRectInPixels is the central step: it stores the rect, computes texture coordinates and
 * the trim offset, then either writes vertices or marks the sprite dirty. init must run before
 * anything else, because it allocates the quad that every other method writes into.
 */
package com.hg.android.cocos2d;

import static com.hg.android.CoreGraphics.CGGeometry.CGPointZero;
import static com.hg.android.CoreGraphics.CGGeometry.CGRectEqualToRect;
import static com.hg.android.cocos2d.CCMacros.CC_RECT_PIXELS_TO_POINTS;
import static com.hg.android.cocos2d.CCMacros.CC_RECT_POINTS_TO_PIXELS;
import static com.hg.android.cocos2d.CCTypes.ccWHITE;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGAffineTransform;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGRect;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.cocos2d.CCProtocols.CCRGBAProtocol;
import com.hg.android.cocos2d.CCProtocols.CCTextureProtocol;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.android.cocos2d.support.NativeMemory;

import java.nio.ByteBuffer;

/**
 * The batch fields below (batchNode_, textureAtlas_, atlasIndex_, dirty_, recursiveDirty_) only
 * matter while usesBatchNode_ is true.
 */
public class CCSprite extends CCNode implements CCRGBAProtocol, CCTextureProtocol {

    /**
     * A mask of value 7 that combines all three honor bits below; honorParentTransform_ holds such
     * a mask, and updateTransform tests each bit with a bitwise and.
     */
    public static final int CC_HONOR_PARENT_TRANSFORM_ALL = 1 << 0 | 1 << 1 | 1 << 2;
    public static final int CC_HONOR_PARENT_TRANSFORM_ROTATE = 1 << 1;
    public static final int CC_HONOR_PARENT_TRANSFORM_SCALE = 1 << 2;
    public static final int CC_HONOR_PARENT_TRANSFORM_TRANSLATE = 1 << 0;
    /**
     * As an int this is -1. atlasIndex_ holds it while the sprite has no slot in a texture atlas,
     * and updateColor checks for it before writing into the atlas.
     */
    public static final int CCSpriteIndexNotInitialized = 0xffffffff;
    NSDictionary animations_;
    int atlasIndex_, honorParentTransform_, opacity_;
    CCSpriteBatchNode batchNode_;
    boolean dirty_, flipX_, flipY_, hasChildren_, opacityModifyRGB_,
    rectRotated_, recursiveDirty_, usesBatchNode_;
    /**
     * Handle of this sprite's single quad, returned by createQuad. It stays 0 until init runs, and
     * useSelfRender checks for that before writing vertices.
     */
    long quad_;
    CCTextureAtlas textureAtlas_;
    CCTexture2D texture_;

    /**
     * Starts as all zeros and is reset to identity at the start of every updateTransform, so it
     * only holds a usable value after that call.
     */
    CGAffineTransform matrix_ = CGAffineTransform.CGAffineTransformMake(0, 0, 0, 0, 0, 0);
    /**
     * Source and destination blend factors, in that order, as passed to glBlendFunc in draw.
     */
    int[] blendFunc_ = new int[2];
    CGRect rect_ = new CGRect();
    CGRect rectInPixels_ = new CGRect();
    /**
     * Where the lower-left corner of the trimmed rect sits inside the untrimmed content, in
     * pixels. setTextureRectInPixels sets it, and both render modes use it as the vertex origin.
     */
    CGPoint offsetPositionInPixels_ = new CGPoint();
    /**
     * Frame offset from the content center before any flip; setTextureRectInPixels negates a copy
     * of it for each flipped axis.
     */
    CGPoint unflippedOffsetPositionFromCenter_ = new CGPoint();
    /**
     * color_ is the color actually written to the quad, premultiplied by opacity when
     * opacityModifyRGB_ is on; colorUnmodified_ keeps the color exactly as last set.
     */
    ccColor3B color_ = new ccColor3B();
    ccColor3B colorUnmodified_ = new ccColor3B();

    /**
     * Scratch point reused by setTextureRectInPixels, so flipping the offset allocates nothing.
     */
    private CGPoint __relativeOffsetInPixels = new CGPoint();

    /**
     * Scratch rect for setTextureRect; setTextureRectInPixels copies its contents into
     * rectInPixels_ before the next call can overwrite them.
     */
    private CGRect __rectCache = new CGRect();

    /** The memory of quad_ (NativeMemory layout), held for as long as the sprite lives. */
    private ByteBuffer quadBuffer_;

    /**
     * Keeps the buffer in quadBuffer_ and returns its handle. Each call replaces the previous
     * buffer, so every call to init gives the sprite a fresh quad.
     */
    private long createQuad() {
        quadBuffer_ = NativeMemory.allocate(NativeMemory.QUAD_SIZE);
        return NativeMemory.handle(quadBuffer_);
    }

    /** Draws the quad as a triangle strip with the texture. */
    private void nativeDraw(long quad, int textureName) {
        NativeMemory.pointAtQuads(NativeMemory.buffer(quad), textureName);
        // With the corners stored in BL, BR, TL, TR order, a 4-vertex triangle strip forms the
        // triangles BL-BR-TL and BR-TL-TR, which together cover the rectangle.
        GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Writes one color into all four vertex slots, so the quad is tinted uniformly; when called
     * from updateColor, the alpha argument is the sprite opacity.
     */
    private void setQuadColor(long quad, int red, int green, int blue, int alpha) {
        ByteBuffer b = NativeMemory.buffer(quad);
        for (int slot = 0; slot < 4; slot++)
            NativeMemory.setColor(b, 0, slot, red, green, blue, alpha);
    }

    /** Texture coordinates of bl, br, tl, tr. */
    private void setQuadCoordinates(long quad, float x1, float y1, float x2, float y2, float x3, float y3, float x4, float y4) {
        ByteBuffer b = NativeMemory.buffer(quad);
        NativeMemory.setTexCoords(b, 0, NativeMemory.BL, x1, y1);
        NativeMemory.setTexCoords(b, 0, NativeMemory.BR, x2, y2);
        NativeMemory.setTexCoords(b, 0, NativeMemory.TL, x3, y3);
        NativeMemory.setTexCoords(b, 0, NativeMemory.TR, x4, y4);
    }

    /** Texture coordinates of the rectangle from (x1,y1) to (x2,y2). */
    private void setQuadCoordinatess(long quad, float x1, float x2, float y1, float y2) {
        // The argument order differs from setQuadCoordinates: both x values come first, then both
        // y values. (x1,y1) lands in BL and (x2,y2) in TR.
        setQuadCoordinates(quad, x1, y1, x2, y1, x1, y2, x2, y2);
    }

    /** Vertices of bl, br, tl, tr. */
    private void setQuadVerticesEx(long quad, float x1, float y1, float z1, float x2, float y2, float z2, float x3, float y3, float z3, float x4, float y4, float z4) {
        ByteBuffer b = NativeMemory.buffer(quad);
        NativeMemory.setVertex(b, 0, NativeMemory.BL, x1, y1, z1);
        NativeMemory.setVertex(b, 0, NativeMemory.BR, x2, y2, z2);
        NativeMemory.setVertex(b, 0, NativeMemory.TL, x3, y3, z3);
        NativeMemory.setVertex(b, 0, NativeMemory.TR, x4, y4, z4);
    }

    public CCSprite() {
    }

    /**
     * Each factory creates a bare sprite and then runs the matching init method; that init is what
     * allocates the quad and sets the rest of the state.
     */
    public static CCSprite spriteWithBatchNode(final CCSpriteBatchNode spriteBatchNode, final CGRect rect) {
        CCSprite ccSprite = new CCSprite();
        ccSprite.initWithBatchNode(spriteBatchNode, rect);
        return ccSprite;
    }

    /**
     * If the texture cache returns null for the file, initWithFile skips init, so the returned
     * sprite has no texture and quad_ stays 0.
     */
    public static CCSprite spriteWithFile(final String file) {
        CCSprite ccSprite = new CCSprite();
        ccSprite.initWithFile(file);
        return ccSprite;
    }

    public static CCSprite spriteWithFile(final String file, final CGRect rect) {
        CCSprite ccSprite = new CCSprite();
        ccSprite.initWithFile(file, rect);
        return ccSprite;
    }

    public static CCSprite spriteWithSpriteFrame(final CCSpriteFrame spriteFrame) {
        CCSprite ccSprite = new CCSprite();
        ccSprite.initWithSpriteFrame(spriteFrame);
        return ccSprite;
    }

    /**
     * Looks up the frame in the shared frame cache and passes it on as returned;
     * initWithSpriteFrame then reads its texture and rect.
     */
    public static CCSprite spriteWithSpriteFrameName(final String string) {
        final CCSpriteFrame mybcontentSize_ = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(string);
        return CCSprite.spriteWithSpriteFrame(mybcontentSize_);
    }

    /**
     * A CCSpriteSheet is passed where a CCSpriteBatchNode is expected, so it is used as a batch
     * node.
     */
    public static CCSprite spriteWithSpriteSheet(final CCSpriteSheet spriteSheet, final CGRect rect) {
        return CCSprite.spriteWithBatchNode(spriteSheet, rect);
    }

    public static CCSprite spriteWithTexture(final CCTexture2D texture) {
        CCSprite ccSprite = new CCSprite();
        ccSprite.initWithTexture(texture);
        return ccSprite;
    }

    public static CCSprite spriteWithTexture(final CCTexture2D texture, final CGRect rect) {
        CCSprite ccSprite = new CCSprite();
        ccSprite.initWithTexture(texture, rect);
        return ccSprite;
    }

    /**
     * Animations are keyed by their own name, so adding a second animation with the same name goes
     * to the same key through setObject.
     */
    public void addAnimation(final CCAnimation animation) {
        if (animations_ == null) {
            initAnimationDictionary();
        }

        animations_.setObject(animation.name(), animation);
    }

    @Override
    public CCNode addChild(final CCNode cCNode, final int z, final int tag) {
        // The child is attached as a node first. In batch mode, the batch node then computes an
        // atlas slot for it from z and inserts its quad there. Every child must be a CCSprite in
        // batch mode, or the cast throws ClassCastException.
        final CCNode retVal = super.addChild(cCNode, z, tag);
        if (usesBatchNode_) {
            final CCSprite ccSprite = (CCSprite) cCNode;
            final int atlasIndexForChild = batchNode_.atlasIndexForChild(ccSprite, z);
            batchNode_.insertChildInAtlas(ccSprite, atlasIndexForChild);
        }
        hasChildren_ = true;
        return retVal;
    }

    public CCAnimation animationByName(final String string) {
        return (CCAnimation)animations_.objectForKey(string);
    }

    public int atlasIndex() {
        return atlasIndex_;
    }

    public CCSpriteBatchNode batchNode() {
        return batchNode_;
    }

    public int[] blendFunc() {
        return blendFunc_;
    }

    @Override
    public ccColor3B color() {
        // With opacityModifyRGB_ on, color_ has been premultiplied by opacity, so the unmodified
        // copy is returned to give back the color the caller set.
        return opacityModifyRGB_ ? colorUnmodified_ : color_;
    }

    @Override
    public void dealloc() {
        super.dealloc();
    }

    public boolean dirty() {
        return dirty_;
    }

    public CCSpriteFrame displayedFrame() {
        // Builds a frame from the current texture and the texture rect in points.
        return CCSpriteFrame.frameWithTexture(texture(), rect_);
    }

    public boolean doesOpacityModifyRGB() {
        return opacityModifyRGB_;
    }

    @Override
    public void draw() {
        // 允许自定义 gl 状态机 
        // 我们认为源形状混合函数属于GL_ONE, 目标是GL_ONE_MINUS_SRC_ALPHA
        final int texName = texture_ != null ? texture_.name() : 0;
        // The blend state is changed only when the pair differs from the assumed default ONE /
        // ONE_MINUS_SRC_ALPHA, and that default is put back after drawing. A texture without
        // premultiplied alpha gets SRC_ALPHA from updateBlendFunc, so it takes this path.
        boolean newBlend = blendFunc_[0] != GLES10.GL_ONE || blendFunc_[1] != GLES10.GL_ONE_MINUS_SRC_ALPHA;
        if (newBlend) {
            GLES10.glBlendFunc(blendFunc_[0], blendFunc_[1]);
        }

        // In self-render mode the quad holds local-space vertices from setTextureRectInPixels or
        // useSelfRender, and draw applies no transform of its own.
        nativeDraw(quad_, texName);

        // 恢复混合状态 
        if (newBlend) {
            GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);
        }

        if (ccConfig.CC_SPRITE_DEBUG_DRAW) {
            // The debug outline spans the untrimmed content size from the origin rather than the
            // trimmed quad, so any trimmed margins show up inside it.
            CGSize contentSize_ = contentSize();
            // draw bounding box 
            CGPoint vertices3[] = new CGPoint[4];
            vertices3[0] = CGPointExtension.ccp(0, 0);
            vertices3[1] = CGPointExtension.ccp(contentSize_.width, 0);
            vertices3[2] = CGPointExtension.ccp(contentSize_.width, contentSize_.height);
            vertices3[3] = CGPointExtension.ccp(0, contentSize_.height);
            CCDrawingPrimitives.ccDrawPoly(vertices3, 4, true);
        }
    }

    public boolean flipX() {
        return flipX_;
    }

    public boolean flipY() {
        return flipY_;
    }

    public int honorParentTransform() {
        return honorParentTransform_;
    }

    @Override
    public void init() {
        // Order matters here. On a first init, useSelfRender runs while quad_ is still 0, so it
        // writes no vertices. The quad is allocated afterwards and then filled by setQuadColor and
        // setTextureRectInPixels.
        super.init();
        dirty_ = recursiveDirty_ = false;
        useSelfRender();
        opacityModifyRGB_ = true;
        opacity_ = 255;
        color_.set(ccWHITE);
        colorUnmodified_.set(ccWHITE);
        blendFunc_[0] = GLES10.GL_ONE;
        blendFunc_[1] = GLES10.GL_ONE_MINUS_SRC_ALPHA;
        quad_ = createQuad();
        // setTexture(null) goes through updateBlendFunc. For a missing texture, that switches the
        // blend pair to SRC_ALPHA / ONE_MINUS_SRC_ALPHA and calls setOpacityModifyRGB(false), so
        // the values set above for those fields do not survive init. It also releases any texture
        // kept from an earlier init.
        setTexture(null);
        flipX_ = flipY_ = false;
        animations_ = null;
        anchorPoint_ = CGGeometry.CGPointMake(0.5f, 0.5f);
        offsetPositionInPixels_.set(CGPointZero);
        honorParentTransform_ = CC_HONOR_PARENT_TRANSFORM_ALL;
        hasChildren_ = false;
        setQuadColor(quad_, 255, 255, 255, 255);
        // With no texture yet, updateTextureCoords returns early here, and all four vertices
        // collapse onto the origin until a real rect is set.
        setTextureRectInPixels(CGGeometry.CGRectZero, false, CGGeometry.CGSizeZero);
    }

    public void initAnimationDictionary() {
        animations_ = new NSDictionary();
    }

    public void initWithBatchNode(final CCSpriteBatchNode spriteBatchNode, final CGRect rect) {
        // initWithTexture runs init, which calls useSelfRender and clears any batch state, so
        // useBatchNode has to come after it. The texture coordinates computed during that call
        // come from texture_, which here is the batch node's texture.
        initWithTexture(spriteBatchNode.texture(), rect);

        useBatchNode(spriteBatchNode);
    }

    public void initWithBatchNodeInPixels(final CCSpriteBatchNode spriteBatchNode, final CGRect rectInPixels) {
        // Initializes with the full texture rect first, then replaces it with the given pixel
        // rect, using that rect's own size as the untrimmed size.
        initWithTexture(spriteBatchNode.texture());
        setTextureRectInPixels(rectInPixels, false, rectInPixels.size);

        useBatchNode(spriteBatchNode);
    }

    public void initWithFile(final String sFile) {
        // addImage goes through the shared cache. When it returns null, init never runs and the
        // sprite stays uninitialized.
        final CCTexture2D texture2D = CCTextureCache.sharedTextureCache().addImage(sFile);
        if (texture2D != null) {
            // The rect covers the whole texture content size, in points, starting at the origin.
            final CGRect rect = CGGeometry.CGRectMake(CGPointZero, (texture2D.contentSize()));
            initWithTexture(texture2D, rect);
        }
    }

    public void initWithFile(final String sFile, final CGRect rect) {
        final CCTexture2D textures = CCTextureCache.sharedTextureCache().addImage(sFile);
        if (textures != null) {
            initWithTexture(textures, rect);
        }
    }

    public void initWithSpriteFrame(final CCSpriteFrame spriteFrame) {
        // The frame's rect in points is applied first. setDisplayFrame then reapplies it in
        // pixels, together with the frame's offset, rotation and untrimmed size.
        initWithTexture(spriteFrame.texture(), spriteFrame.rect());
        setDisplayFrame(spriteFrame);
    }

    public void initWithSpriteFrameName(final String string) {
        final CCSpriteFrame mybcontentSize_ = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(string);
        initWithSpriteFrame(mybcontentSize_);
    }

    public void initWithSpriteSheet(final CCSpriteSheet spriteSheet, final CGRect rect) {
        initWithBatchNode(spriteSheet, rect);
    }

    public void initWithTexture(final CCTexture2D texture) {
        CGSize contentSize_ = texture.contentSize();
        CGRect rect = CGGeometry.CGRectMake(CGPointZero, contentSize_);
        initWithTexture(texture, rect);
    }

    public void initWithTexture(final CCTexture2D texture, final CGRect rect) {
        // setTexture must come before setTextureRect: outside batch mode, updateTextureCoords
        // reads texture_ and returns without writing coordinates when it is null.
        init();

        setTexture(texture);
        setTextureRect(rect);
    }

    public boolean isFrameDisplayed(final CCSpriteFrame frame) {
        final CGRect r = frame.rect();
        // A frame counts as displayed when its rect equals the current rect in points and both
        // textures share a GL name.
        return CGRectEqualToRect(r, rect_) && frame.texture().name() == texture().name();
    }

    public CGPoint offsetPositionInPixels() {
        return offsetPositionInPixels_;
    }

    @Override
    public int opacity() {
        return opacity_;
    }

    public long quad() {
        return quad_;
    }

    @Override
    public void removeAllChildrenWithCleanup(final boolean cleanup) {
        if (usesBatchNode_) {
            // Atlas slots are freed while children_ still lists the children, because
            // super.removeAllChildrenWithCleanup empties that list.
            final int prevSize = children_.size();
            for (int i = 0; i < prevSize; i++) {
                final CCSprite node = (CCSprite) children_.get(i);
                batchNode_.removeSpriteFromAtlas(node);
            }
        }

        super.removeAllChildrenWithCleanup(cleanup);
        hasChildren_ = false;
    }

    @Override
    public void removeChild(final CCNode cCNode, final boolean cleanup) {
        // The quad leaves the atlas before the node is detached. hasChildren_ is then recomputed
        // from the children that remain.
        if (usesBatchNode_) {
            final CCSprite ccSprite = (CCSprite) cCNode;
            batchNode_.removeSpriteFromAtlas(ccSprite);
        }

        super.removeChild(cCNode, cleanup);
        hasChildren_ = children_.size() > 0;
    }

    @Override
    public void reorderChild(final CCNode child, final int z) {
        if (usesBatchNode_) {
            // The extra retain holds the child across removeChild and addChild. In batch mode, the
            // re-add also gives the child a new atlas slot that matches z.
            child.retain();
            {
                removeChild(child, false);
                this.addChild(child, z);
            }
            child.release();
        } else {
            super.reorderChild(child, z);
        }
    }

    @Override
    public void setAnchorPoint(final float x, final float y) {
        // The anchor, position, rotation, scale and vertexZ setters all mark the sprite dirty, so
        // the batch node recomputes its vertices in updateTransform. For self-rendered sprites,
        // setDirtyRecursively does nothing.
        super.setAnchorPoint(x, y);
        setDirtyRecursively();
    }

    @Override
    public void setAnchorPoint(CGPoint anchorPoint) {
        this.setAnchorPoint(anchorPoint.x, anchorPoint.y);
    }

    public void setAtlasIndex(final int atlasIndex) {
        atlasIndex_ = atlasIndex;
    }

    public void setBatchNode(final CCSpriteBatchNode spriteBatchNode) {
        batchNode_ = spriteBatchNode;
    }

    @Override
    public void setBlendFunc(final int[] blendFunc) {
        // Keeps the caller's array itself, not a copy.
        blendFunc_ = blendFunc;
    }

    @Override
    public void setColor(final int r, final int g, final int b) {
        color_.set(r, g, b);
        colorUnmodified_.set(r, g, b);

        // Each channel is premultiplied by opacity using integer division. For example, r=200 at
        // opacity 128 gives 200*128/255 = 100, since 100.39 is truncated; at opacity 255 the color
        // is unchanged.
        if (opacityModifyRGB_) {
            color_.r = r * opacity_ / 255;
            color_.g = g * opacity_ / 255;
            color_.b = b * opacity_ / 255;
        }

        // updateColor copies color_ and opacity_ into the quad.
        updateColor();
    }

    @Override
    public void setColor(ccColor3B color) {
        setColor(color.r, color.g, color.b);
    }

    public void setDirty(final boolean bDirty) {
        dirty_ = bDirty;
    }

    public void setDirtyRecursively() {
        // The recursiveDirty_ guard stops repeat walks: once a subtree is marked, further changes
        // before updateTransform clears the flag cost nothing.
        if (usesBatchNode_ && !recursiveDirty_) {
            dirty_ = recursiveDirty_ = true;
            if (hasChildren_) {
                setDirtyRecursively(true);
            }
        }
    }

    public void setDirtyRecursively(final boolean bValue) {
        // Children are always passed true, so every sprite in the subtree below ends up dirty.
        recursiveDirty_ = bValue;
        // recursively set dirty
        dirty_ = bValue;
        if (hasChildren_) {
            for (int i = 0; i < children_.size(); i++) {
                // Every child is cast to CCSprite, so all children here must be sprites.
                final CCSprite node = (CCSprite) children_.get(i);
                node.setDirtyRecursively(true);
            }
        }
    }

    public void setDisplayFrame(final CCSpriteFrame newFrame) {
        // The offset is stored before the rect is set, because setTextureRectInPixels reads it to
        // place the quad.
        unflippedOffsetPositionFromCenter_.set(newFrame.offsetInPixels());

        final CCTexture2D newTexture = newFrame.texture();
        // update texture before updating texture rect
        if (newTexture != null && (texture() == null || newTexture.name() != texture().name())) {
            setTexture(newTexture);
        }

        rectRotated_ = newFrame.rotated();
        setTextureRectInPixels(newFrame.rectInPixels(), newFrame.rotated(), newFrame.originalSizeInPixels());
    }

    public void setDisplayFrame(final String animationName, final int frameIndex) {
        if (animations_ == null) {
            initAnimationDictionary();
        }

        // Looks in this sprite's own animation dictionary; frameIndex indexes that animation's
        // frame list directly.
        final CCAnimation a = (CCAnimation)animations_.objectForKey(animationName);
        final CCSpriteFrame frame = (CCSpriteFrame) a.frames().get(frameIndex);
        setDisplayFrame(frame);
    }

    public void setDisplayFrameWithAnimationName(final String animationName, final int frameIndex) {
        // Unlike the overload above, this takes the animation from the shared animation cache
        // rather than from the sprite's own dictionary.
        final CCAnimation a = CCAnimationCache.sharedAnimationCache().animationByName(animationName);
        final CCSpriteFrame frame = (CCSpriteFrame) a.frames().get(frameIndex);
        setDisplayFrame(frame);
    }

    public void setFlipX(final boolean bFlipX) {
        if (flipX_ != bFlipX) {
            flipX_ = bFlipX;
            // Flipping only changes texture coords and the offset sign, so the current rect is
            // re-applied with the same rotation and untrimmed size.
            setTextureRectInPixels(rectInPixels_, rectRotated_, contentSizeInPixels_);
        }
    }

    public void setFlipY(final boolean bFlipY) {
        if (flipY_ != bFlipY) {
            flipY_ = bFlipY;
            // Works like setFlipX on the vertical axis: the texture coordinates swap top and
            // bottom, and the y offset changes sign.
            setTextureRectInPixels(rectInPixels_, rectRotated_, contentSizeInPixels_);
        }
    }

    public void setHonorParentTransform(final int honorParentTransform) {
        // Holds a mask of CC_HONOR_PARENT_TRANSFORM bits. updateTransform applies the parent's
        // translate, rotate or scale only where this sprite's mask has the matching bit.
        honorParentTransform_ = honorParentTransform;
    }

    @Override
    public void setIsRelativeAnchorPoint(final boolean relative) {
        super.setIsRelativeAnchorPoint(relative);
    }

    @Override
    public void setOpacity(final int opacity) {
        opacity_ = opacity;

        // special opacity for premultiplied textures
        if (opacityModifyRGB_) {
            // Passing colorUnmodified_ makes setColor recompute color_ as the set color times the
            // new opacity. For example, changing opacity from 255 to 128 turns an unmodified 200
            // into 100.
            setColor(opacityModifyRGB_ ? colorUnmodified_ : color_);
        }

        updateColor();
    }

    @Override
    public void setOpacityModifyRGB(final boolean modify) {
        // The visible color is read before the flag changes, so the same color is reapplied under
        // the new mode. Turning the flag on premultiplies it by the current opacity; turning it
        // off writes it unmultiplied.
        ccColor3B oldColor = new ccColor3B(color());
        opacityModifyRGB_ = modify;
        setColor(oldColor);
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        setDirtyRecursively();
    }

    @Override
    public void setPosition(CGPoint position) {
        setPosition(position.x, position.y);
    }

    @Override
    public void setPositionInPixels(final float x, final float y) {
        super.setPositionInPixels(x, y);
        setDirtyRecursively();
    }

    @Override
    public void setPositionInPixels(CGPoint position) {
        setPositionInPixels(position.x, position.y);
    }

    /** Vertices of the rectangle from (left,bottom) to (right,top), at z 0. */
    public void setQuadVertices(long quadAddress, float left, float right, float bottom, float top) {
        // Writes BL=(left,bottom), BR=(right,bottom), TL=(left,top) and TR=(right,top). Passing
        // all zeros collapses the quad to a point, which updateTransform uses to hide a sprite.
        setQuadVerticesEx(quadAddress, left, bottom, 0, right, bottom, 0, left, top, 0, right, top, 0);
    }

    @Override
    public void setRotation(final float rotation) {
        super.setRotation(rotation);
        setDirtyRecursively();
    }

    @Override
    public void setScale(final float scale) {
        super.setScale(scale);
        setDirtyRecursively();
    }

    @Override
    public void setScaleX(final float scaleX) {
        super.setScaleX(scaleX);
        setDirtyRecursively();
    }

    @Override
    public void setScaleY(final float scaleY) {
        super.setScaleY(scaleY);
        setDirtyRecursively();
    }

    @Override
    public void setTexture(final CCTexture2D texture) {
        // The old texture is released before the new one is retained, and a null argument leaves
        // texture_ null. updateBlendFunc then picks the blend pair and color mode to suit the new
        // texture.
        if (texture_ != null) {
            texture_.release();
        }

        texture_ = texture != null ? (CCTexture2D) texture.retain() : null;

        updateBlendFunc();
    }

    public void setTextureAtlas(final CCTextureAtlas textureAtlas) {
        textureAtlas_ = textureAtlas;
    }

    public void setTextureRect(CGRect rect) {
        // Converts the rect to pixels in the scratch rect, treating it as unrotated and using its
        // own size as the untrimmed size, so there is no trimming offset.
        final CGRect tempRect = __rectCache;
        CC_RECT_POINTS_TO_PIXELS(rect, tempRect);
        setTextureRectInPixels(tempRect, false, tempRect.size);
    }

    public void setTextureRectInPixels(final CGRect rect, final boolean _rotated, final CGSize untrimmedSize) {
        // Both the pixel rect and its point version are kept. The content size becomes the
        // untrimmed size, which may be larger than the rect.
        this.rectInPixels_.set(rect);
        CC_RECT_PIXELS_TO_POINTS(rect, this.rect_);
        rectRotated_ = _rotated;
        setContentSizeInPixels(untrimmedSize.width, untrimmedSize.height);
        // Texture coordinates are computed from the pixel rect together with the current flip and
        // rotation flags.
        updateTextureCoords(rectInPixels_);

        final CGPoint tempPoint = __relativeOffsetInPixels;
        tempPoint.set(unflippedOffsetPositionFromCenter_);
        if (flipX_) {
            tempPoint.x = -tempPoint.x;
        }
        if (flipY_) {
            tempPoint.y = -tempPoint.y;
        }

        // center the trimmed rect inside the untrimmed content, shifted by the frame offset
        offsetPositionInPixels_.x = tempPoint.x + (contentSizeInPixels_.width - rectInPixels_.size.width) / 2;
        offsetPositionInPixels_.y = tempPoint.y + (contentSizeInPixels_.height - rectInPixels_.size.height) / 2;

        // rendering using batch node
        if (usesBatchNode_) {
            // update dirty_, don't update recursiveDirty_
            dirty_ = true;
        } else {
            // update vertex_
            float relativeOffsetX = offsetPositionInPixels_.x;
            // Self-rendered sprites get local vertices straight away, built from the offset. Batch
            // sprites only set dirty_ and get their vertices later from updateTransform.
            float relativeOffsetY = offsetPositionInPixels_.y;

            float x1 = 0 + relativeOffsetX;
            float y1 = 0 + relativeOffsetY;
            float x2 = x1 + rectInPixels_.size.width;
            float y2 = y1 + rectInPixels_.size.height;

            // Continuing the example, the local quad spans x from 15 to 75 and y from 17 to 57.
            setQuadVertices(quad_, x1, x2, y1, y2);
        }
    }

    public void setUsesBatchNode(final boolean useBatchNode) {
        usesBatchNode_ = useBatchNode;
    }

    @Override
    public void setVertexZ(final float z) {
        super.setVertexZ(z);
        setDirtyRecursively();
    }

    @Override
    public void setVisible(final boolean bVisible) {
        if (bVisible != visible_) {
            super.setVisible(bVisible);

            // A batch sprite that is not yet recursively dirty marks itself dirty and passes the
            // visibility on to every child. If it is already recursively dirty, its children are
            // left as they are.
            if (usesBatchNode_) {
                if (!recursiveDirty_) {
                    recursiveDirty_ = true;
                    dirty_ = true;
                    for (int i = 0; i < children_.size(); i++) {
                        children_.get(i).setVisible(bVisible);
                    }
                }
            }
        }
    }

    @Override
    public CCTexture2D texture() {
        return texture_;
    }

    public CCTextureAtlas textureAtlas() {
        return textureAtlas_;
    }

    public CGRect textureRect() {
        return rect_;
    }

    public boolean textureRectRotated() {
        return rectRotated_;
    }

    @Override
    public String toString() {
        // Reports the rect in points and the atlas index, which is -1 while no slot is assigned.
        return "<" + getClass() + " = " + hashCode() + " | Rect = (" + rect_.origin.x + "," + rect_.origin.y + "," + rect_.size.width + "," + rect_.size.height + ") | tag = " + tag_ + " | atlasIndex = " + atlasIndex_ + ">";
    }

    public void updateBlendFunc() {
        // it's possible to have an untextured sprite
        if (texture_ == null || !texture_.hasPremultipliedAlpha()) {
            // Textures with premultiplied alpha use ONE as the source factor and let opacity scale
            // the RGB. Every other case, including no texture, uses SRC_ALPHA and leaves the color
            // unmultiplied. The values go into the existing blendFunc_ array.
            blendFunc_[0] = GLES10.GL_SRC_ALPHA;
            blendFunc_[1] = GLES10.GL_ONE_MINUS_SRC_ALPHA;
            setOpacityModifyRGB(false);
        } else {
            blendFunc_[0] = GLES10.GL_ONE;
            blendFunc_[1] = GLES10.GL_ONE_MINUS_SRC_ALPHA;
            setOpacityModifyRGB(true);
        }
    }

    public void updateColor() {
        // Only color_, which may be premultiplied, goes into the quad, with opacity_ as its alpha.
        setQuadColor(quad_, color_.r, color_.g, color_.b, opacity_);

        // rendering using batch node
        if (usesBatchNode_) {
            // update quad directly. Don't mark the sprite as dirty_
            if (atlasIndex_ != CCSpriteIndexNotInitialized) {
                // With a valid slot, the atlas copy of the quad is updated at once instead of
                // waiting for updateTransform.
                textureAtlas_.updateQuad(quad_, atlasIndex_);
            } else {
                // no need to set it recursively
                // update dirty_, don't update recursiveDirty_
                dirty_ = true;
            }
        }
    }

    public void updateTextureCoords(final CGRect rect) {
        // In batch mode, coordinates are measured against the atlas texture, which is what the
        // batch draws with. With no texture at all, nothing is written.
        CCTexture2D tex = usesBatchNode_ ? textureAtlas_.texture() : texture_;
        if (tex == null) {
            return;
        }

        // Texture coordinates are the rect divided by the texture's pixel size. For example, a
        // 256x256 texture and a rect at (32,64) of size 64x32 give left 0.125, right 0.375, top
        // 0.25 and bottom 0.375.
        float atlasWidth = tex.pixelsWide();
        float atlasHeight = tex.pixelsHigh();

        float leftTx, rightTx, topTx, bottomTx;
        if (rectRotated_) {
            // For a rotated rect, the image lies turned in the texture, so the horizontal span
            // comes from the rect's height and the vertical span from its width.
            if (ccConfig.CC_FIX_ARTIFACTS_BY_STRECHING_TEXEL) {
                // The texel fix moves each edge half a texel inward. With a 512-wide texture and a
                // rect at x 64 of width 128, left is 129/1024 and right is left + 254/1024, one
                // texel short of the full 256/1024.
                leftTx = (2 * rect.origin.x + 1) / (2 * atlasWidth);
                rightTx = leftTx + (rect.size.height * 2 - 2) / (2 * atlasWidth);
                topTx = (2 * rect.origin.y + 1) / (2 * atlasHeight);
                bottomTx = topTx + (rect.size.width * 2 - 2) / (2 * atlasHeight);
            } else {
                leftTx = rect.origin.x / atlasWidth;
                rightTx = leftTx + rect.size.height / atlasWidth;
                topTx = rect.origin.y / atlasHeight;
                bottomTx = topTx + rect.size.width / atlasHeight;
            }

            // Because the image is turned, a horizontal flip swaps the vertical texture
            // coordinates and a vertical flip swaps the horizontal ones.
            if (flipX_) {
                float t = topTx;
                topTx = bottomTx;
                bottomTx = t;
            }

            if (flipY_) {
                float t = leftTx;
                leftTx = rightTx;
                rightTx = t;
            }

            // Rotated mapping: BL=(left,top), BR=(left,bottom), TL=(right,top), TR=(right,bottom).
            setQuadCoordinates(quad_, leftTx, topTx, leftTx, bottomTx, rightTx, topTx, rightTx, bottomTx);
        } else {
            if (ccConfig.CC_FIX_ARTIFACTS_BY_STRECHING_TEXEL) {
                leftTx = (2 * rect.origin.x + 1) / (2 * atlasWidth);
                rightTx = leftTx + (rect.size.width * 2 - 2) / (2 * atlasWidth);
                topTx = (2 * rect.origin.y + 1) / (2 * atlasHeight);
                bottomTx = topTx + (rect.size.height * 2 - 2) / (2 * atlasHeight);
            } else {
                leftTx = rect.origin.x / atlasWidth;
                rightTx = leftTx + rect.size.width / atlasWidth;
                topTx = rect.origin.y / atlasHeight;
                bottomTx = topTx + rect.size.height / atlasHeight;
            }

            if (flipX_) {
                float t = leftTx;
                leftTx = rightTx;
                rightTx = t;
            }

            if (flipY_) {
                float t = topTx;
                topTx = bottomTx;
                bottomTx = t;
            }

            // Unrotated mapping: BL=(left,bottom), BR=(right,bottom), TL=(left,top),
            // TR=(right,top). Top is the smaller v value, taken from the rect's origin y.
            setQuadCoordinates(quad_, leftTx, bottomTx, rightTx, bottomTx, leftTx, topTx, rightTx, topTx);
        }
    }

    public void updateTransform() {
        // Every exit writes into textureAtlas_ at atlasIndex_, so this needs a sprite attached to
        // a batch node with an assigned slot. Each exit also clears both dirty flags.
        matrix_.setIdentity();

        if (!visible_) {
            // A hidden sprite keeps its slot, but its quad shrinks to a single point, so it draws
            // nothing.
            setQuadVertices(quad_, 0, 0, 0, 0);
            textureAtlas_.updateQuad(quad_, atlasIndex_);
            dirty_ = recursiveDirty_ = false;
            return;
        }

        // A sprite directly under the batch node, or with no parent, builds its matrix from its
        // own rotation, scales and pixel position, then shifts by minus the anchor. With rotation
        // 0 and scale 1, this is a plain translation by position minus anchor.
        if (parent_ == null || parent_ == batchNode_) {
            double radians = -(float) Math.toRadians(rotation_);
            float cosVal = (float) Math.cos(radians);
            float sinVal = (float) Math.sin(radians);
            matrix_.setValues(cosVal * scaleX_, sinVal * scaleX_, -sinVal * scaleY_, cosVal * scaleY_, positionInPixels_.x, positionInPixels_.y);
            matrix_.translate(-anchorPointInPixels_.x, -anchorPointInPixels_.y);
        } else {
            // Concatenate the transforms of this sprite and its ancestors up to the batch node
            CGAffineTransform t = CGAffineTransform.CGAffineTransformMake(0, 0, 0, 0, 0, 0);
            matrix_.setIdentity();

            // parentHonor starts as ALL, so this sprite's own transform is always applied in full.
            // After each step it becomes that node's own mask, which then filters the next
            // ancestor's transform.
            int parentHonor = CC_HONOR_PARENT_TRANSFORM_ALL;

            // Walks from this sprite up to the batch node, excluding the batch node itself, and
            // concatenates one transform per node; an invisible node anywhere on the way hides the
            // sprite.
            for (CCNode node = this; node != null && node != this.batchNode_; node = node.parent()) {
                // an invisible ancestor hides this sprite too
                if (!node.visible()) {
                    setQuadVertices(quad_, 0, 0, 0, 0);
                    textureAtlas_.updateQuad(quad_, atlasIndex_);
                    dirty_ = recursiveDirty_ = false;
                    return;
                }

                t.setIdentity();

                // apply only the transforms the child honors
                if ((parentHonor & CC_HONOR_PARENT_TRANSFORM_TRANSLATE) != 0) {
                    if (node.positionInPixels_.x != 0.0f || node.positionInPixels_.y != 0.0f) {
                        t.translate(node.positionInPixels_.x, node.positionInPixels_.y);
                    }
                }

                if ((parentHonor & CC_HONOR_PARENT_TRANSFORM_ROTATE) != 0) {
                    if (node.rotation_ != 0f) {
                        t.rotate(-(float) Math.toRadians(node.rotation()));
                    }
                }

                if ((parentHonor & CC_HONOR_PARENT_TRANSFORM_SCALE) != 0) {
                    // The scale is skipped only when both axes are 1.
                    if (node.scaleX_ != 1.0f || node.scaleY_ != 1.0f)
                        t.scale(node.scaleX_, node.scaleY_);
                }

                float dx = node.anchorPointInPixels_.x;
                float dy = node.anchorPointInPixels_.y;
                if (dx != 0.0f || dy != 0.0f) {
                    t.translate(-dx, -dy);
                }

                matrix_.concat(t);

                // Each node below the batch node is cast to CCSprite, so every intermediate
                // ancestor must be a sprite.
                parentHonor = ((CCSprite) node).honorParentTransform();
            }
        }

        // The quad corners are the offset rect in local pixels, from (x1,y1) to (x2,y2).
        CGSize size = rectInPixels_.size;
        float x1 = offsetPositionInPixels_.x;
        float y1 = offsetPositionInPixels_.y;

        float x2 = x1 + size.width;
        float y2 = y1 + size.height;

        float leftBottom_ltX = matrix_.tx();
        float leftBottom_ltY = matrix_.ty();
        float leftBottom_a = matrix_.a();
        float leftBottom_b = matrix_.b();
        // c is negated here and subtracted again below, so each corner becomes x*a + y*c + tx and
        // x*b + y*d + ty.
        float leftBottom_c = -matrix_.c();
        float leftBottom_d = matrix_.d();

        // Example with no rotation, scale 1, tx=100, ty=50, offset (15,17) and size 60x40: the
        // (x1,y1) corner maps to (115,67) and the (x2,y2) corner to (175,107).
        float vertices_ltX = (x1 * leftBottom_a) - (y1 * leftBottom_c) + leftBottom_ltX;
        float vertices_ltY = (x1 * leftBottom_b) + (y1 * leftBottom_d) + leftBottom_ltY;
        float vertices_rtX = (x2 * leftBottom_a) - (y1 * leftBottom_c) + leftBottom_ltX;
        float vertices_rtY = (x2 * leftBottom_b) + (y1 * leftBottom_d) + leftBottom_ltY;
        float vertices_rbX = (x2 * leftBottom_a) - (y2 * leftBottom_c) + leftBottom_ltX;
        float vertices_rbY = (x2 * leftBottom_b) + (y2 * leftBottom_d) + leftBottom_ltY;
        float vertices_lbX = (x1 * leftBottom_a) - (y2 * leftBottom_c) + leftBottom_ltX;
        float vertices_lbY = (x1 * leftBottom_b) + (y2 * leftBottom_d) + leftBottom_ltY;

        final float CZVertex;
        if (ccConfig.CC_SPRITEBATCHNODE_RENDER_SUBPIXEL) {
            CZVertex = vertexZ_;
            // The (x1,y1) corner goes into BL, (x2,y1) into BR, (x1,y2) into TL and (x2,y2) into
            // TR.
            setQuadVerticesEx(quad_, vertices_ltX, vertices_ltY, vertexZ_, vertices_rtX, vertices_rtY, vertexZ_, vertices_lbX, vertices_lbY, vertexZ_, vertices_rbX, vertices_rbY, vertexZ_);
        } else {
            // Without subpixel rendering, the int cast truncates each coordinate toward zero, so
            // 115.7 becomes 115 and -3.4 becomes -3; z stays a float.
            final int ivertices_ltX = (int) vertices_ltX, ivertices_ltY = (int) vertices_ltY,
                    ivertices_rtX = (int) vertices_rtX, ivertices_rtY = (int) vertices_rtY,
                    ivertices_rbX = (int) vertices_rbX, ivertices_rbY = (int) vertices_rbY,
                    ivertices_lbX = (int) vertices_lbX, ivertices_lbY = (int) vertices_lbY;
            CZVertex = vertexZ_;
            setQuadVerticesEx(quad_, ivertices_ltX, ivertices_ltY, CZVertex, ivertices_rtX, ivertices_rtY, CZVertex, ivertices_lbX, ivertices_lbY, CZVertex, ivertices_rbX, ivertices_rbY, CZVertex);
        }

        // The finished quad is copied into its atlas slot, and the dirty flags are cleared so
        // later setters can mark the sprite again.
        textureAtlas_.updateQuad(quad_, atlasIndex_);
        dirty_ = recursiveDirty_ = false;
    }

    public void useBatchNode(final CCSpriteBatchNode spriteBatchNode) {
        // The atlas index is not touched here and keeps its value until setAtlasIndex is called.
        usesBatchNode_ = true;
        textureAtlas_ = spriteBatchNode.textureAtlas(); // weak ref
        batchNode_ = spriteBatchNode;                   // weak ref
    }

    public void useSelfRender() {
        // Returning to self-render drops the atlas slot (index -1) and the batch references.
        atlasIndex_ = CCSpriteIndexNotInitialized;
        usesBatchNode_ = false;
        textureAtlas_ = null;
        batchNode_ = null;
        dirty_ = recursiveDirty_ = false;

        // Before the first createQuad the handle is 0 and there is nothing to write. Otherwise,
        // local vertices are rebuilt from the stored offset and rect, so draw can use the quad
        // without another setTextureRectInPixels.
        if (quad_ != 0) {
            float x1 = 0 + offsetPositionInPixels_.x;
            float y1 = 0 + offsetPositionInPixels_.y;
            float x2 = x1 + rectInPixels_.size.width;
            float y2 = y1 + rectInPixels_.size.height;
            setQuadVertices(quad_, x1, x2, y1, y2);
        }
    }

    public void useSpriteSheetRender(final CCSpriteSheet spriteSheet) {
        useBatchNode(spriteSheet);
    }

    public boolean usesBatchNode() {
        return usesBatchNode_;
    }

}
