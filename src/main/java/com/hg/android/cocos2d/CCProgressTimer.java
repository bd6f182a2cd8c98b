/*
 * A scene node that shows a sprite's texture partly uncovered according to a percentage from 0 to
 * 100, either as a radial sweep around the anchor point or as a bar growing along one axis.
 * setPercentage clamps the value and calls updateProgress, which picks updateRadial or updateBar
 * by type_. Both build per-vertex positions, texture coordinates and colors in vertexData_ and
 * copy them into three native-order float buffers. draw binds the sprite's texture and renders
 * those buffers as a triangle fan for radial types or a strip for bar types. setSprite and setType
 * drop vertexData_, so the next update reallocates it and nothing is drawn until then.
 */
package com.hg.android.cocos2d;

import static com.hg.android.CoreGraphics.CGGeometry.CGPointZero;
import static com.hg.android.cocos2d.support.CGPointExtension.ccp;
import static com.hg.android.cocos2d.support.CGPointExtension.ccpAdd;
import static com.hg.android.cocos2d.support.CGPointExtension.ccpCompMult;
import static com.hg.android.cocos2d.support.CGPointExtension.ccpLerp;
import static com.hg.android.cocos2d.support.CGPointExtension.ccpLineIntersect;
import static com.hg.android.cocos2d.support.CGPointExtension.ccpMult;
import static com.hg.android.cocos2d.support.CGPointExtension.ccpRotateByAngle;
import static com.hg.android.cocos2d.support.CGPointExtension.ccpSub;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreTypes.NSObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class CCProgressTimer extends CCNode {
	
	/**
	 * Its texture, color, opacity, flip flags and blend function drive all drawing; setSprite
	 * retains it and dealloc releases it.
	 */
	CCSprite sprite_;
	
	/**
	 * Selects both the update method and the primitive that draw uses.
	 */
	CCProgressTimerType type_;
	
	/**
	 * Held within [0,100] by setPercentage; the update methods divide it by 100 into alpha.
	 */
	float percentage_;
	
	// Bit pattern of the four corner texture coordinates, two bits per corner
	public static final char kProgressTextureCoords = 0x1e;

	/**
	 * Radial types are drawn as a fan around the pivot, bar types as a four-vertex strip.
	 */
	public enum CCProgressTimerType {
		/** Radial Counter Clock wise progress direction */
		kCCProgressTimerTypeRadialCCW,
		/** Radial Clock wise progress direction */
		kCCProgressTimerTypeRadialCW,
		/** Horizontal progress direction. Left to right. */
		kCCProgressTimerTypeHorizontalBarLR,
		/** Horizontal progress direction. Right to left. */
		kCCProgressTimerTypeHorizontalBarRL,
		/** Vertical progress direction. Bottom to Top. */
		kCCProgressTimerTypeVerticalBarBT,
		/** Vertical progress direction. Top to Bottom. */
		kCCProgressTimerTypeVerticalBarTB
	}
	
	/**
	 * One entry per vertex, or null when the next update must rebuild it; radial builds hold
	 * index+3 entries (3 to 7), bars hold 4.
	 */
	CCTypes.ccV2F_C4F_T2F[] vertexData_;
    /**
     * Matches vertexData_.length, or 0 when vertexData_ is null.
     */
    int vertexDataCount_;
    
    /**
     * Number of corners boundaryTexCoord answers for, also used as the modulus in the radial edge
     * loop.
     */
    public static final int kProgressTextureCoordsCount = 4;
    
    /**
     * Direct float buffers filled from vertexData_ on each update: positions use 2 floats per
     * vertex, colors 4 and texture coordinates 2, and all are rewound to 0 before draw reads them.
     */
    FloatBuffer vertexBuffer;
    FloatBuffer colorBuffer;
    FloatBuffer uvBuffer;
    
	// Memory Management (Constructor / accessor / Dealloc)

    public static CCProgressTimer progressWithFile(Class<? extends CCProgressTimer> classType, String filename) {
		// Allocates an instance of the requested subclass through NSObject.alloc, then loads the
		// texture by file name.
		CCProgressTimer progressTimer = NSObject.alloc(classType);
		progressTimer.initWithFile(filename);
		return progressTimer;
	}
    
    public static CCProgressTimer progressWithTexture(Class<? extends CCProgressTimer> classType, CCTexture2D texture) {
    	CCProgressTimer progressTimer = NSObject.alloc(classType);
    	progressTimer.initWithTexture(texture);
    	return progressTimer;
    }
    
    @Override
	public void dealloc() {
        // Releases the sprite that setSprite retained before the superclass tears down.
        sprite_.release();
		super.dealloc();
	}
	
	@Override
    public void draw() {

        // No update has built vertex data yet, or setSprite/setType cleared it, so there is
        // nothing to draw.
        if(vertexData_ == null)
            return;

        if (sprite_ == null)
            return;

        boolean newBlend = false;
        int[] blend = sprite_.blendFunc();
        
        // The blend state is only switched when the sprite's pair differs from GL_ONE /
        // GL_ONE_MINUS_SRC_ALPHA, the pair restored after drawing.
        if( blend[0] != GLES10.GL_ONE || blend[1] != GLES10.GL_ONE_MINUS_SRC_ALPHA ) {
            newBlend = true;
        }

        
        if( newBlend )
        	GLES10.glBlendFunc(blend[0],  blend[1]);

        GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, sprite_.texture().name());
        
		// Sizes match the buffer layout: 2 floats per position and per texture coordinate, 4 per
		// color, stride 0 because each buffer holds one attribute tightly packed.
		GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, vertexBuffer);
		GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, uvBuffer);
		GLES10.glColorPointer(4, GLES10.GL_FLOAT, 0, colorBuffer);
        
        if (type_ == CCProgressTimerType.kCCProgressTimerTypeRadialCCW
                || type_ == CCProgressTimerType.kCCProgressTimerTypeRadialCW) {
			// Radial vertex 0 is the pivot, so a fan around it covers the swept area.
			GLES10.glDrawArrays(GLES10.GL_TRIANGLE_FAN, 0, vertexDataCount_);
        }
        else
        {
            if (type_ == CCProgressTimerType.kCCProgressTimerTypeHorizontalBarLR
                    || type_ == CCProgressTimerType.kCCProgressTimerTypeHorizontalBarRL
                    || type_ == CCProgressTimerType.kCCProgressTimerTypeVerticalBarBT
                    || type_ == CCProgressTimerType.kCCProgressTimerTypeVerticalBarTB) {
            	GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, vertexDataCount_);
            }
        }

        if( newBlend )
        {
            // restore blend state
        	GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);
        }

    }
	
	public CCSprite sprite() {
        return sprite_;
    }
    /** Change the sprite rendered.
     The sprite will be retained.
     */
    public void setSprite(CCSprite sprite) {
        // Skipping the same sprite avoids releasing it before retaining it again.
        if( sprite_ != sprite) {
            if (sprite_ != null) {
                sprite_.release();
            }
            sprite_ = (CCSprite)sprite.retain();
            // Dropping vertex data makes the next update reallocate and recompute coordinates
            // against the new texture's maxS/maxT and flip flags.
            if (vertexData_ != null) {
                vertexData_ = null;
                vertexDataCount_ = 0;
            }
        }
    }
    
    /// @name Properties
    public CCProgressTimerType type() {
        return type_;
    }
    /** Sets the type of the progress timer.
     */
    public void setType(CCProgressTimerType newType) {
        // Vertex counts and fixed vertices differ per type, so the data is cleared; no rebuild
        // happens until updateProgress runs again.
        if (newType != type_) {
            if (vertexData_ != null) {
                vertexData_ = null;
                vertexDataCount_ = 0;
            }
            type_ = newType;
        }
    }
    
    public float percentage () {
        return percentage_;
    }
    /// @param percentage Goes from 0 to 100, values outside are clamped
    public void setPercentage(float percentage) {
        // The check compares the raw argument, so with 100 stored, setPercentage(150) still
        // passes, clamps to 100 and updates again.
        if (percentage_ != percentage) {
            if (percentage < 0) {
                percentage_ = 0;
            } else if (percentage > 100) {
                percentage_ = 100;
            }
            else {
                percentage_ = percentage;
            }
            // The only place the shown code rebuilds vertex data after a value change.
            updateProgress();
        }
    }

    
	public void initWithFile(String filename) {
		// Loading goes through the shared texture cache, so repeated file names reuse one texture.
		CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(filename);
		initWithTexture(texture);		
	}
	
	public void initWithTexture(CCTexture2D texture) {
		super.init();

        // The new sprite is retained by setSprite.
        setSprite(CCSprite.spriteWithTexture(texture));

        //
        // Update flags
        //
        percentage_ = 0.0f;
        vertexData_ = null;
        vertexDataCount_ = 0;

        // default content size
        setAnchorPoint(0.5f,0.5f);
        // The node takes the sprite's content size; the call below then sets type_ so
        // updateProgress can switch on it.
        setContentSize(sprite_.contentSize());

        // updateProgress (among other things) needs this to be set
        setType(CCProgressTimerType.kCCProgressTimerTypeRadialCCW);
		
	}
    
    // Rebuilds the vertex data for the current type and percentage
    protected void updateProgress() {
        // Switching on type_ requires init to have set it, since switching on a null enum throws
        // NullPointerException.
        switch (type_) {
            case kCCProgressTimerTypeRadialCW:
            case kCCProgressTimerTypeRadialCCW: {
                updateRadial();
                break;
            }
            case kCCProgressTimerTypeHorizontalBarLR:
            case kCCProgressTimerTypeHorizontalBarRL:
            case kCCProgressTimerTypeVerticalBarBT:
            case kCCProgressTimerTypeVerticalBarTB: {
                updateBar();
                break;
            }

        }
    }

    /**
     * Returns a corner in unit texture space with each component 0 or 1, read as single bits of
     * kProgressTextureCoords: for clockwise index 1, x is bit 3 and y is bit 2; counterclockwise
     * reads from the top (7 - ...), so index 1 uses bits 5 and 4 and the corners come in reverse
     * order. In the shifts, + binds before >> and >> before &. Indices of 4 or more, and bar
     * types, give CGPointZero.
     */
    protected CGPoint boundaryTexCoord(int index)
    {
        if (index < kProgressTextureCoordsCount) {
            switch (type_) {
                case kCCProgressTimerTypeRadialCW:
                    return ccp(kProgressTextureCoords >> (index << 1) + 1 & 1, kProgressTextureCoords >> (index << 1) & 1);
                case kCCProgressTimerTypeRadialCCW:
                    return ccp(kProgressTextureCoords >> (7 - (index << 1)) & 1, kProgressTextureCoords >> (7 - ((index << 1) + 1)) & 1);
                default: {/*nothing*/}
            }
        }
        return CGPointZero;
    }
    
    protected void updateRadial()
    {
        // Scales unit corners into the part of the texture actually used by the image.
        CGPoint maxTextureCoord = ccp(sprite_.texture().maxS(), sprite_.texture().maxT());
        // The sweep pivot is the anchor point in texture space; the default anchor 0.5,0.5 gives
        // the centre.
        CGPoint midpoint = ccpCompMult(this.anchorPoint(), maxTextureCoord);
        float alpha = percentage_/100.0f;

        // a full turn in radians scaled by the progress
        float angle = 6.2831855f * ( type_ == CCProgressTimerType.kCCProgressTimerTypeRadialCW ? alpha : 1.f - alpha);

        // We find the vector to do a hit detection based on the percentage
        // We know the first vector is the one @ 12 o'clock (top,mid) so we rotate
        // from that by the progress angle around the midpoint pivot
        CGPoint topMid = ccp(midpoint.x, 0.f);
        // Clockwise rotates by alpha of a turn and counterclockwise by 1 - alpha, so at alpha 0.25
        // the angles are about 1.571 and 4.712 radians.
        CGPoint percentagePt = ccpRotateByAngle(topMid, midpoint, angle);

 
        // Ends up as the number of boundary corners fully swept, so the vertex count is index + 3.
        int index = 0;
        final float TTDEBUG_FLOAT_MAX = Float.MAX_VALUE;
        CGPoint hit = new CGPoint(CGPointZero);
        // Exact 0 and 1 skip the intersection search: 0 yields 3 vertices (pivot, top middle, hit
        // at top middle), 1 yields index 4 and 7 vertices covering every corner.
        if (alpha == 0.f) {
            // more efficient this way
            hit = topMid;
            index = 0;
        } else if (alpha == 1.f) {
            // more efficient this way
            hit = topMid;
            index = 4;
        } else {

            // Starting at Float.MAX_VALUE lets the first accepted intersection win.
            float min_t = TTDEBUG_FLOAT_MAX;
            
            // Five passes over the boundary: each edge runs from corner i mod 4 to its predecessor
            // pIndex, with passes 0 and 4 both on the edge between corners 0 and 3.
            for (int i = 0; i <= kProgressTextureCoordsCount; ++i) {
                // (i + 3) % 4 gives the previous corner, e.g. i = 0 gives 3 and i = 1 gives 0.
                int pIndex = (i + (kProgressTextureCoordsCount - 1))%kProgressTextureCoordsCount;
    
                CGPoint edgePtA = ccpCompMult(boundaryTexCoord(i % kProgressTextureCoordsCount), maxTextureCoord);
                CGPoint edgePtB = ccpCompMult(boundaryTexCoord(pIndex), maxTextureCoord);
    
                // Remember that the top edge is split in half for the 12 o'clock position
                // Let's deal with that here by finding the correct endpoints
                if(i == 0){
                    // Pass 0 keeps corner 0 to the middle of that edge, pass 4 the middle to
                    // corner 3, because the sweep starts and ends at the top middle.
                    edgePtB = ccpLerp(edgePtA, edgePtB, .5f);
                } else if(i == 4){
                    edgePtA = ccpLerp(edgePtA, edgePtB, .5f);
                }
                
                // s and t are returned by ccpLineIntersect
                float s = 0f, t = 0f;
                
                float[] retVal = new float[2];
                // On success retVal holds s, the position along the edge, and t, the position
                // along the ray from the pivot towards percentagePt.
                if(ccpLineIntersect(edgePtA, edgePtB, midpoint, percentagePt, retVal)){
                	s = retVal[0];
                	t = retVal[1];
                	

                    // Since our hit test is on rays we have to deal with the top edge
                    // being in front of the hit rays origin.
                    // We only want to use the |t| with the smallest value
                    // that means that it's the closest to the percentage point
                    if(((i != 0 && i != 4) || (s >= 0.f && s <= 1.f)) && t >= 0.f && t < min_t) {
                        // Both halves lie on one line, so they need s within [0,1]; every edge
                        // needs t >= 0 so the hit lies ahead of the pivot, and the smallest t is
                        // the nearest edge. index = i then means corners 0 to i-1 are fully swept.
                        min_t = t;
                        index = i;
                    }
                }
            }

            // walk from the midpoint towards the percentage point up to the closest edge
            hit = ccpAdd(midpoint, ccpMult(ccpSub(percentagePt, midpoint), min_t));
        }

        // Pivot, top middle and corners are only rewritten when the vertex count changes;
        // otherwise only the last vertex, the hit point, moves.
        boolean sameIndexCount = true;
        // midpoint, top middle, the passed corners and the hit point
        final int count = index + 3;
        // For example moving from alpha 0 (3 vertices) to a hit past the first corner (4 vertices)
        // forces a rebuild.
        if(vertexDataCount_ != count){
            sameIndexCount = false;
            if (vertexData_ != null) {
                vertexData_ = null;
                vertexDataCount_ = 0;
            }
        }

        // Buffer byte sizes are vertex count times floats per vertex times 4 bytes; colors are
        // filled only here, when the arrays are new.
        if (vertexData_ == null) {
        	
            vertexDataCount_ = count;
			vertexData_ = new CCTypes.ccV2F_C4F_T2F[vertexDataCount_];
			for (int i=0; i<vertexDataCount_; i++)
            	vertexData_[i] = new CCTypes.ccV2F_C4F_T2F();

			vertexBuffer = ByteBuffer.allocateDirect(vertexDataCount_*2*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			colorBuffer = ByteBuffer.allocateDirect(vertexDataCount_*4*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			uvBuffer = ByteBuffer.allocateDirect(vertexDataCount_*2*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            updateColor();
            
        }
        

        if (!sameIndexCount) {

            //
            // vertexPoint, vertexTexcoord
            //
		
            // Initialize 0 vertex texture transform
            vertexData_[0].texCoords.set(midpoint.x, midpoint.y); // MidPoint

            // Positions come from texture coordinates before any flip, so flipping mirrors sampled
            // texels, not geometry.
            vertexData_[0].vertices = this.vertexFromTexCoord( midpoint);

            // Initialize Certain Radial
            vertexData_[1].texCoords.set(midpoint.x, 0); // MidTop
            vertexData_[1].vertices = this.vertexFromTexCoord( ccp(midpoint.x, 0.f));

            // Initialize Certain Radial
            for (int i = 0; i < index; ++i) {

                // Fully swept corners fill vertices 2 to index+1, in boundaryTexCoord order.
                CGPoint boundary = ccpCompMult(boundaryTexCoord(i), maxTextureCoord);
                vertexData_[i+2].texCoords.set(boundary.x, boundary.y);
                vertexData_[i+2].vertices = this.vertexFromTexCoord( boundary);
            }

            // Mirrors texture coordinates about maxTextureCoord for all vertices but the last,
            // which is set and flipped below on every call.
            if(sprite_.flipY() || sprite_.flipX()) {
                for( int i=0; i < vertexDataCount_-1; i++) {
                    if (sprite_.flipX()) {
                        vertexData_[i].texCoords.u = maxTextureCoord.x - vertexData_[i].texCoords.u;
                    }
                    if (sprite_.flipY()) {
                        vertexData_[i].texCoords.v = maxTextureCoord.y - vertexData_[i].texCoords.v;
                    }
                }
            }
        }

        // The hit point is always the final fan vertex and is refreshed on every update.
        vertexData_[vertexDataCount_-1].texCoords.set(hit.x, hit.y);
        vertexData_[vertexDataCount_-1].vertices = this.vertexFromTexCoord( hit);

        if(sprite_.flipY() || sprite_.flipX()) {
            if (sprite_.flipX()) {
                vertexData_[vertexDataCount_-1].texCoords.u = maxTextureCoord.x - vertexData_[vertexDataCount_-1].texCoords.u;
            }
            if (sprite_.flipY()) {
                vertexData_[vertexDataCount_-1].texCoords.v = maxTextureCoord.y - vertexData_[vertexDataCount_-1].texCoords.v;
            }
        }

        // Rewind, write each vertex's attributes in array order, then rewind again so GL reads
        // from the start.
        vertexBuffer.position(0);
        colorBuffer.position(0);
        uvBuffer.position(0);
        for (int i=0; i<vertexData_.length; i++) {
        	vertexBuffer.put(vertexData_[i].vertices.x);
        	vertexBuffer.put(vertexData_[i].vertices.y);
        	
        	colorBuffer.put(vertexData_[i].colors.r);
        	colorBuffer.put(vertexData_[i].colors.g);
        	colorBuffer.put(vertexData_[i].colors.b);
        	colorBuffer.put(vertexData_[i].colors.a);
        	
        	uvBuffer.put(vertexData_[i].texCoords.u);
        	uvBuffer.put(vertexData_[i].texCoords.v);
        }

        vertexBuffer.position(0);
        colorBuffer.position(0);
        uvBuffer.position(0);
    }
    
    /**
     * Builds a four-vertex strip: on allocation two vertices are fixed on the starting edge, and
     * each call moves the opposite two to the alpha position.
     */
    protected void updateBar()
    {
        float alpha = percentage_/100.f;
        CGPoint maxTextureCoord = ccp(sprite_.texture().maxS(), sprite_.texture().maxT());

        // The two vertex slots being written in the current step.
        int index[] = new int[2];

        // Allocation happens on the first call or after setSprite/setType cleared the data; the
        // fixed edge is not rewritten afterwards.
        if (vertexData_ == null) {
            vertexDataCount_ = 4;
            
            vertexData_ = new CCTypes.ccV2F_C4F_T2F[vertexDataCount_];
            for (int i=0; i<vertexDataCount_; i++)
            	vertexData_[i] = new CCTypes.ccV2F_C4F_T2F();
            
            vertexBuffer = ByteBuffer.allocateDirect(vertexDataCount_*2*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			colorBuffer = ByteBuffer.allocateDirect(vertexDataCount_*4*4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			uvBuffer = ByteBuffer.allocateDirect(vertexDataCount_*2*4).order(ByteOrder.nativeOrder()).asFloatBuffer();			
            
            // Initialize 0 vertex texture transform
            if (type_ == CCProgressTimerType.kCCProgressTimerTypeHorizontalBarLR) {
                // Horizontal left-right

                index[0] = 0;
                vertexData_[index[0]].texCoords.set(0,0);

                index[1] = 1;
                vertexData_[index[1]].texCoords.set(0, maxTextureCoord.y);

            } else if (type_ == CCProgressTimerType.kCCProgressTimerTypeHorizontalBarRL) {
                // Horizontal right-left
                index[0] = 2;
                vertexData_[index[0]].texCoords.set(maxTextureCoord.x, maxTextureCoord.y);

                index[1] = 3;
                vertexData_[index[1]].texCoords.set(maxTextureCoord.x, 0);

            } else if (type_ == CCProgressTimerType.kCCProgressTimerTypeVerticalBarBT) {
                // Vertical bottom-top
                index[0] = 1;
                vertexData_[index[0]].texCoords.set(0, maxTextureCoord.y);

                index[1] = 3;
                vertexData_[index[1]].texCoords.set(maxTextureCoord.x, maxTextureCoord.y);

            } else if (type_ == CCProgressTimerType.kCCProgressTimerTypeVerticalBarTB) {

                // Vertical top-bottom
                index[0] = 0;
                vertexData_[index[0]].texCoords.set( 0, 0);

                index[1] = 2;
                vertexData_[index[1]].texCoords.set(maxTextureCoord.x, 0);
            }

            vertexData_[index[0]].vertices = vertexFromTexCoord( ccp(vertexData_[index[0]].texCoords.u, vertexData_[index[0]].texCoords.v));
            vertexData_[index[1]].vertices = vertexFromTexCoord( ccp(vertexData_[index[1]].texCoords.u, vertexData_[index[1]].texCoords.v));

            if(sprite_.flipY() || sprite_.flipX()) {
                if (sprite_.flipX()) {
                    vertexData_[index[0]].texCoords.u = maxTextureCoord.x - vertexData_[index[0]].texCoords.u;
                    vertexData_[index[1]].texCoords.u = maxTextureCoord.x - vertexData_[index[1]].texCoords.u;
                }
                if (sprite_.flipY()) {
                    vertexData_[index[0]].texCoords.v = maxTextureCoord.y - vertexData_[index[0]].texCoords.v;
                    vertexData_[index[1]].texCoords.v = maxTextureCoord.y - vertexData_[index[1]].texCoords.v;
                }
            }

            updateColor();

        }

        if (type_ == CCProgressTimerType.kCCProgressTimerTypeHorizontalBarLR){
            // Horizontal left-right
            index[0] = 3;
            // Left to right moves vertices 2 and 3 to u = maxS * alpha, e.g. maxS 1 and alpha 0.3
            // give u 0.3.
            vertexData_[index[0]].texCoords.set(maxTextureCoord.x * alpha, maxTextureCoord.y);

            index[1] = 2;
            vertexData_[index[1]].texCoords.set(maxTextureCoord.x * alpha, 0);

        } else if (type_ == CCProgressTimerType.kCCProgressTimerTypeHorizontalBarRL) {
            // Horizontal right-left
            index[0] = 1;
            // Right to left uses 1 - alpha so the moving edge starts at the right, e.g. alpha 0.3
            // gives u 0.7.
            vertexData_[index[0]].texCoords.set( maxTextureCoord.x * (1.f - alpha), 0);
            index[1] = 0;
            vertexData_[index[1]].texCoords.set( maxTextureCoord.x * (1.f - alpha), maxTextureCoord.y);

        } else if (type_ == CCProgressTimerType.kCCProgressTimerTypeVerticalBarBT) {
            // Vertical bottom-top
            index[0] = 0;
            // vertexFromTexCoord places larger v lower on screen, so v = maxT * (1 - alpha) puts
            // the moving edge at the bottom when alpha is 0.
            vertexData_[index[0]].texCoords.set( 0, maxTextureCoord.y * (1.f - alpha));
            index[1] = 2;
            vertexData_[index[1]].texCoords.set(maxTextureCoord.x, maxTextureCoord.y * (1.f - alpha));

        } else if (type_ == CCProgressTimerType.kCCProgressTimerTypeVerticalBarTB) {
            // Vertical top-bottom
            index[0] = 1;
            vertexData_[index[0]].texCoords.set(0, maxTextureCoord.y * alpha);
            index[1] = 3;
            vertexData_[index[1]].texCoords.set(maxTextureCoord.x, maxTextureCoord.y * alpha);

        }
        // As in the radial case, positions are taken before flipping so only the sampled texels
        // mirror.
        vertexData_[index[0]].vertices = vertexFromTexCoord( ccp(vertexData_[index[0]].texCoords.u, vertexData_[index[0]].texCoords.v));
        vertexData_[index[1]].vertices = vertexFromTexCoord( ccp(vertexData_[index[1]].texCoords.u, vertexData_[index[1]].texCoords.v));

        if(sprite_.flipY() || sprite_.flipX()) {
            if (sprite_.flipX()) {
                vertexData_[index[0]].texCoords.u = maxTextureCoord.x - vertexData_[index[0]].texCoords.u;
                vertexData_[index[1]].texCoords.u = maxTextureCoord.x - vertexData_[index[1]].texCoords.u;
            }
            if (sprite_.flipY()) {
                vertexData_[index[0]].texCoords.v = maxTextureCoord.y - vertexData_[index[0]].texCoords.v;
                vertexData_[index[1]].texCoords.v = maxTextureCoord.y - vertexData_[index[1]].texCoords.v;
            }
        }

        vertexBuffer.position(0);
        colorBuffer.position(0);
        uvBuffer.position(0);
        for (int i=0; i<vertexData_.length; i++) {
        	vertexBuffer.put(vertexData_[i].vertices.x);
        	vertexBuffer.put(vertexData_[i].vertices.y);
        	
        	colorBuffer.put(vertexData_[i].colors.r);
        	colorBuffer.put(vertexData_[i].colors.g);
        	colorBuffer.put(vertexData_[i].colors.b);
        	colorBuffer.put(vertexData_[i].colors.a);
        	
        	uvBuffer.put(vertexData_[i].texCoords.u);
        	uvBuffer.put(vertexData_[i].texCoords.v);
        }

        vertexBuffer.position(0);
        colorBuffer.position(0);
        uvBuffer.position(0);
    }
    // Converts a texture coordinate into a vertex position in pixels
    protected CGPoint vertexFromTexCoord(CGPoint texCoord) {
        // x = width * u / maxS and y = height * (1 - v / maxT), with the size in pixels; e.g. a
        // 64x32 texture with maxS = maxT = 0.5 maps (0.25, 0.5) to (32, 0). A new point is
        // returned, or a copy of CGPointZero when the sprite has no texture.
        CGPoint ret = new CGPoint();
        CGPoint pos;
        if( sprite_.texture() != null ) {
            CCTexture2D tex = sprite_.texture();
            CGSize contentSize = tex.contentSizeInPixels();
            pos = ccp((contentSize.width * texCoord.x / tex.maxS()), 
            		  (contentSize.height * (1 - (texCoord.y / tex.maxT())) )
            		);
        } else {
            pos = CGPointZero;
        }
        ret.x = pos.x;
        ret.y = pos.y;
        return ret;
    }
    
    //Color Properties
    protected void updateColor() {
        // For premultiplied textures red, green and blue are scaled by opacity; alpha is always
        // opacity / 255, e.g. 128 gives about 0.502.
        CCTypes.ccColor4F sc = CCTypes.ccc4FFromccc3B(sprite_.color());
        float opacity;
        if( sprite_.texture().hasPremultipliedAlpha() ) {
            opacity = sprite_.opacity()/255.0f;
            sc.r *= opacity;
            sc.g *= opacity;
            sc.b *= opacity;
        } else {
            opacity = sprite_.opacity()/255.0f;
        }
        sc.a = opacity;

        // New colors reach colorBuffer only at the next update copy; every vertex is given the
        // same color object.
        if (vertexData_ != null) {
            for (int i = 0; i < vertexDataCount_; ++i) {
                vertexData_[i].colors = sc;
            }
        }
    }
}
