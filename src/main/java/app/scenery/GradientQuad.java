/*
 * Draws an untextured rectangle filled with a vertical two-colour gradient through OpenGL ES 1.0
 * vertex and colour arrays. initWithColor stores the two colours and one shared alpha, allocates
 * native-order direct buffers, then sets the content size, which writes the corner vertices into
 * the vertex buffer; updateColor fills the per-vertex colours. draw turns texturing off for the
 * quad, applies a blend function, and afterwards restores texturing, the default blend and a white
 * colour.
 */
package app.scenery;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCMacros;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCTypes;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GradientQuad extends CCNode {
	FloatBuffer vertexBuffer, colorBuffer;
	
	/**
	 * vertexData holds four x,y corners in triangle-strip order (0,0), (w,0), (0,h), (w,h);
	 * colorData holds RGBA floats for the same four corners.
	 */
	float[] vertexData;
	float[] colorData;
	/**
	 * cornerColors[0] colours the y = 0 edge and cornerColors[1] the top edge.
	 */
	CCTypes.ccColor3B[] cornerColors = null;
	
	int alpha;	// opacity of the whole quad
	
	/**
	 * Source and destination blend factors; draw treats the pair ONE, ONE_MINUS_SRC_ALPHA as the
	 * default.
	 */
	int blendFactors[] = new int[2];
	
	// copies lower 3 bytes
	private void copyColor(CCTypes.ccColor4B source,CCTypes.ccColor3B dest) {
		dest.r = source.r;
		dest.g = source.g;
		dest.b = source.b;
	}
	
	public static GradientQuad create(CCTypes.ccColor4B from, CCTypes.ccColor4B to, float width, float height) {
		GradientQuad q = new GradientQuad();
		q.initWithColor(from, to, width, height);
		return q;
	}
	
	public GradientQuad() {
		vertexData = new float[8];
		colorData = new float[4*4];
	}
	
	// updates color buffer from current colors and opacity
	private void updateColor() {
		
		for(int i=0;i<colorData.length;i++) {
			// Each vertex takes four floats and two vertices share a colour, so floats 0–7 (the y
			// = 0 corners) take cornerColors[0] and floats 8–15 take cornerColors[1].
			int vertex = (i/4)/2;
			
			int channel = i%4;
			if (channel==0) {
				// red
				colorData[i] = (float)cornerColors[vertex].r/255.f;
			} else if (channel==1) {
				// green
				colorData[i] = (float)cornerColors[vertex].g/255.f;
			} else if (channel==2) {
				// blue
				colorData[i] = (float)cornerColors[vertex].b/255.f;
			} else {
				// alpha
				colorData[i] = alpha/255.f;
			}
		}
		// The null check lets the colours be filled before the buffer exists.
		if(colorBuffer!=null) {
			// put advances the buffer position, so it is reset to 0 for GL to read from the start.
			colorBuffer.put(colorData);
			colorBuffer.position(0);
		}
	}
	
	@Override
	public void draw() {
		GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		
		GLES10.glDisable(GLES10.GL_TEXTURE_2D);
        
        GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, vertexBuffer);
        
        GLES10.glColorPointer(4, GLES10.GL_FLOAT, 0, colorBuffer);
        boolean restoreBlend = false;
        if(blendFactors[0]!=GLES10.GL_ONE ||
        		blendFactors[1]!=GLES10.GL_ONE_MINUS_SRC_ALPHA) {
        	
        	GLES10.glBlendFunc(blendFactors[0], blendFactors[1]);
        	restoreBlend = true;
        	
        } else {
        	// With the default factors, a partly transparent quad switches to SRC_ALPHA so its
        	// non-premultiplied colours blend by their alpha.
        	if(alpha!=255) {
	        	GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
	            restoreBlend = true;
	        }
        }
        
        GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);
		
		// Puts back the default pair after either special case.
		if(restoreBlend) {
			GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		}
		
		GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glEnable(GLES10.GL_TEXTURE_2D);
		
		GLES10.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
	}
	
	public void initWithColor(CCTypes.ccColor4B from, CCTypes.ccColor4B to,float width, float height) {
		super.init();
		
		blendFactors[0] = GLES10.GL_ONE;
		blendFactors[1] = GLES10.GL_ONE_MINUS_SRC_ALPHA;
		
		if(cornerColors==null) {
			cornerColors = new CCTypes.ccColor3B[2];
			for(int i=0;i<cornerColors.length;i++) {
				cornerColors[i] = new CCTypes.ccColor3B();
			}
			
		}
		// to goes to the y = 0 edge and from to the top, so the gradient runs from from at the top
		// down to to.
		copyColor(to, cornerColors[0]);
		copyColor(from, cornerColors[1]);
		
		// One alpha covers all four corners: alphas 128 and 255 give 255.
		alpha = Math.max(from.a,to.a);
		
		for(int i=0;i<vertexData.length;i++) {
			vertexData[i] = 0;
		}
		
		// Eight floats need 32 bytes and sixteen need 64; GL reads these buffers in native byte
		// order.
		ByteBuffer bb = ByteBuffer.allocateDirect(vertexData.length*4);
		bb.order(ByteOrder.nativeOrder());
		vertexBuffer = bb.asFloatBuffer();
		
		bb = ByteBuffer.allocateDirect(colorData.length*4);
		bb.order(ByteOrder.nativeOrder());
		colorBuffer = bb.asFloatBuffer();
		updateColor();
		
		// Called last so vertexBuffer exists and receives the corner data.
		setContentSize(CGGeometry.CGSizeMake(width, height));
	}
	
	@Override
	public void setContentSize(CGGeometry.CGSize size) {
		// Only the far x and y entries are set; entries 0, 1, 3 and 4 stay 0 from initWithColor.
		// Sizes are multiplied by the content scale factor to get GL units.
		vertexData[2] = size.width * CCMacros.CC_CONTENT_SCALE_FACTOR();
		vertexData[5] = size.height * CCMacros.CC_CONTENT_SCALE_FACTOR();;
		vertexData[6] = size.width * CCMacros.CC_CONTENT_SCALE_FACTOR();
		vertexData[7] = size.height * CCMacros.CC_CONTENT_SCALE_FACTOR();
	
		// Before initWithColor allocates the buffer, only the array changes.
		if(vertexBuffer!=null) {
			vertexBuffer.put(vertexData);
			vertexBuffer.position(0);
		}
	
		super.setContentSize(size);
	}
}
