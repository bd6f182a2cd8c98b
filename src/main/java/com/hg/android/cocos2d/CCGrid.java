/*
 * Captures a node's rendering into an off-screen texture and redraws that texture on a mesh whose
 * vertices can be moved. CCGridBase owns the texture, a CCGrabber, the cell counts and the pixel
 * size of one cell. beforeDraw sets a 2D projection and starts grabbing into the texture;
 * afterDraw ends the grab, sets a 3D perspective adjusted for orientation and camera, binds the
 * texture and calls blit. CCGrid3D shares vertices between neighbouring cells so the surface stays
 * joined, while CCTiledGrid3D gives every cell four vertices of its own so tiles can move apart.
 * Both keep native-order direct buffers for GL and a plain array of snapshot vertices.
 */
package com.hg.android.cocos2d;

import android.graphics.Bitmap;
import android.opengl.GLES10;
import android.opengl.GLU;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCTypes.ccGridSize;
import com.hg.android.cocos2d.CCTypes.ccQuad3;
import com.hg.android.cocos2d.CCTypes.ccVertex3F;

import static com.hg.android.cocos2d.support.CGPointExtension.ccp;
import static com.hg.android.cocos2d.support.ccUtils.ccNextPOT;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Serves only as an enclosing scope for the grid classes and has no members of its own.
 */
public class CCGrid {
	/**
	 * blit, calculateVertexPoints and reuse throw here, and initWithSize ends by calling
	 * calculateVertexPoints, so only subclasses that override them can be initialised.
	 */
	public static class CCGridBase extends NSObject{

		protected CCTexture2D texture_;
		protected CCGrabber grabber_;
		protected boolean isTextureFlipped_;
		/**
		 * Pixel width of one grid cell, derived in initWithSize or set through setStep.
		 */
		protected float stepX_;
		protected float stepY_;
		protected ccGridSize gridSize_;
		protected boolean active_;
		/**
		 * Number of reuse snapshots still pending; reuse decrements it while it is above zero.
		 */
		protected int reuseGrid_;

		/**
		 * Allocates through NSObject.alloc, runs initWithSize on the result and casts it back
		 * unchecked to the requested type.
		 */
		public static <T extends CCGridBase> T gridWithSize(Class<T> Grid,ccGridSize gridSize){
			CCGridBase grid =NSObject.alloc(Grid);
			grid.initWithSize(gridSize);
			return (T) grid;
		}

		public static <T extends CCGridBase> T gridWithSize(Class<T> Grid,ccGridSize gridSize, CCTexture2D texture, boolean flipped){
			CCGridBase grid =NSObject.alloc(Grid);
			grid.initWithSize(gridSize, texture, flipped);
			return (T) grid;
		}

		public boolean active(){
			return active_;
		}
		/**
		 * Must follow beforeDraw: it ends the grab into texture_, then rebuilds the projection
		 * that set2DProjection replaced before drawing the mesh.
		 */
		public void afterDraw(CCNode target){

			grabber_.afterRender(texture_);

			set3DProjection();

			applyLandscape ();

			// reverse lookAt
			if( target.camera().dirty() ) {
				CGPoint offset = target.anchorPointInPixels();
				GLES10.glTranslatef( offset.x, offset.y, 0 );

				target.camera().locate();

				GLES10.glTranslatef( -offset.x, -offset.y, 0 );
			}

			// The grabbed texture must be bound before blit, because blit only sets pointers and
			// draws textured triangles.
			GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, texture_.name() );

			blit();
		}

		/**
		 * Rotates about the display centre, e.g. with w=480 and h=320 in landscape-left it
		 * translates to (240,160), rotates by -90 and translates by (-160,-240). Other
		 * orientations leave the matrix unchanged.
		 */
		public void applyLandscape (){

			float w = CCDirector.sharedDirector().displaySizeInPixels().width;
			float h = CCDirector.sharedDirector().displaySizeInPixels().height;

			CCDirector.ccDeviceOrientation orientation =	CCDirector.sharedDirector().deviceOrientation();

			switch (orientation) {
			case kCCDeviceOrientationLandscapeLeft:
				GLES10.glTranslatef( w/2, h/2, 0 );
				GLES10.glRotatef( -90, 0,0,1 );
				GLES10.glTranslatef( -h/2, -w/2, 0 );
				break;
			case kCCDeviceOrientationLandscapeRight:
				GLES10.glTranslatef( w/2, h/2, 0 );
				GLES10.glRotatef( 90, 0,0,1 );
				GLES10.glTranslatef( -h/2, -w/2, 0);
				break;
			case kCCDeviceOrientationPortraitUpsideDown:
				GLES10.glTranslatef( w/2, h/2, 0 );
				GLES10.glRotatef( 180, 0,0,1 );
				GLES10.glTranslatef( -w/2, -h/2, 0);
				break;
			default:
				break;
			}
		}

		/**
		 * Switches to the window-sized orthographic projection first, so the scene drawn after
		 * this call lands in the texture at pixel scale.
		 */
		public void beforeDraw(){

			set2DProjection();

			grabber_.beforeRender(texture_);
		}

		public void blit(){
			throw new UnsupportedOperationException("GridBase Abstract class needs implementation");
		}

		public void calculateVertexPoints(){
			throw new UnsupportedOperationException("GridBase Abstract class needs implementation");
		}

		@Override
		public void dealloc() {

			CCMacros.CCLOGINFO("cocos2d: deallocing " + getClass());

			setActive(false);

			super.dealloc();
		}

		public CCGrabber grabber(){
			return grabber_;
		}

		public ccGridSize gridSize(){
			return gridSize_;
		}

		public void initWithSize(ccGridSize gSize){

			// Texture size is rounded up to powers of two, e.g. a 480x320 window gives a 512x512
			// texture. The window size is passed as content size, so the content size and the
			// texture size can differ.
			CGSize s = CCDirector.sharedDirector().winSizeInPixels();
			int POTWide = ccNextPOT((int)s.width);
			int POTHigh = ccNextPOT((int)s.height);

			Bitmap bitmap = Bitmap.createBitmap(POTWide, POTHigh, Bitmap.Config.ARGB_8888) ;
			CCTexture2D texture = new CCTexture2D();
			texture.initWithData(bitmap, CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA8888, POTWide, POTHigh, s);
			// The bitmap is only needed during initWithData and is released immediately
			// afterwards.
			bitmap.recycle();
			initWithSize(gSize, texture, false);
		}

		/**
		 * Steps are computed from the texture's content size divided by the cell counts, e.g.
		 * 480x320 content on a 15x10 grid gives 32x32 cells. A zero cell count yields an infinite
		 * step.
		 */
		public void initWithSize(ccGridSize gSize, CCTexture2D texture, boolean flipped){

			active_ = false;
			reuseGrid_ = 0;

			gridSize_ = gSize;

			setTexture(texture);

			isTextureFlipped_ = flipped;

			CGSize size = texture_.contentSizeInPixels();
			stepX_ = size.width / gridSize_.x;
			stepY_ = size.height / gridSize_.y;

			grabber_ = new CCGrabber();
			grabber_.init();
			// calculateVertexPoints must come last: it reads the texture, the steps and the flip
			// flag set above.
			grabber_.grab(texture_);

			calculateVertexPoints();
		}

		public boolean isTextureFlipped(){
			return isTextureFlipped_;
		}

		public void reuse(){
			throw new UnsupportedOperationException("GridBase Abstract class needs implementation");
		}

		public int reuseGrid(){
			return reuseGrid_;
		}

		public void set2DProjection(){

			CGSize size = CCDirector.sharedDirector().winSizeInPixels();

			// This identity load affects whichever matrix mode is current; the method then resets
			// the projection and leaves modelview mode selected.
			GLES10.glLoadIdentity();
			GLES10.glViewport(0, 0, (int)size.width, (int)size.height);
			GLES10.glMatrixMode(GLES10.GL_PROJECTION);
			GLES10.glLoadIdentity();
			// Orthographic mapping of window pixels with depth from -1024 to 1024, so vertex z
			// offsets within that range stay visible.
			GLES10.glOrthof(0, size.width, 0, size.height, -1024, 1024);
			GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
		}

		/**
		 * Uses the display size with a 60 degree vertical field of view and clip planes at 0.5 and
		 * 1500, looking at the display centre from the director's Z eye.
		 */
		public void set3DProjection(){

			CCDirector director = CCDirector.sharedDirector(); 
			CGSize size =director.displaySizeInPixels();

			GLES10.glViewport(0, 0, (int)size.width, (int)size.height);

			GLES10.glMatrixMode(GLES10.GL_PROJECTION);
			GLES10.glLoadIdentity();
			GLU.gluPerspective(director.openGLView().gl(),
					60, size.width / size.height, 0.5f, 1500);

			GLES10.glMatrixMode(GLES10.GL_MODELVIEW);

			GLES10.glLoadIdentity();

			GLU.gluLookAt(director.openGLView().gl(),
					size.width / 2, size.height / 2,
					director.getZEye(),
					size.width / 2, size.height / 2, 0,
					0.0f, 1.0f, 0.0f);
		}

		public void setActive(boolean active){

			active_ = active;

			// Turning the grid off restores the director's current projection, undoing the one
			// set3DProjection left behind.
			if( ! active ) {
				CCDirector director = CCDirector.sharedDirector(); 
				director.setProjection(director.projection());
			}
		}

		public void setIsTextureFlipped(boolean flipped){
			// Only rebuilds on a real change, since calculateVertexPoints reallocates every buffer
			// and resets all vertex deformation.
			if( isTextureFlipped_ != flipped ) {
				isTextureFlipped_ = flipped;
				calculateVertexPoints();
			}
		}

		public void setReuseGrid(int reuseGrid){
			reuseGrid_ = reuseGrid;
		}

		/**
		 * Does not rebuild vertices; new steps only take effect at the next calculateVertexPoints.
		 */
		public void setStep(float x, float y){
			stepX_ = x;
			stepY_ = y;
		}

		public void setStep(CGPoint step){
			setStep(step.x,step.y);
		}

		public void setTexture(CCTexture2D texture){
			texture_ = texture;
		}

		public CGPoint step(){
			// Returns the same cached point on each call, overwritten by the next call, so callers
			// that keep it must copy it.
			if(__step==null)__step=new CGPoint();
			__step.set( stepX_, stepY_);		
			 return  __step;
		}

		public CCTexture2D texture(){
			return texture_;
		}

		public String toString(){
			return "<"+ getClass() + " = + " + hashCode() + " | " + "Dimensions = " + gridSize_.x + "x" + gridSize_.y + ">"; 
		}
	    private CGPoint          __step;

	}


/**
 CCGrid3D is a 3D grid implementation. Each vertex has 3 dimensions: x,y,z
 Grid3D actions can modify a non-tiled texture.
 This grid supports an optional Z vertex coordinate. Default value is 0.
 */

	public static class CCGrid3D extends CCGridBase{

		/**
		 * Holds (gridX+1)*(gridY+1) xyz points ordered by column: point (x,y) starts at float
		 * (x*(gridY+1)+y)*3.
		 */
		protected FloatBuffer vertices;			// vertices
		/**
		 * Snapshot of the vertex positions, used by originalVertex and refreshed by reuse.
		 */
		protected float originalVertices[];		// vertices
		protected ShortBuffer indices;				// indices
		protected FloatBuffer texCoordinates;		// texCoordinates
		public void blit(){

			// Six indices per cell, two triangles each.
			int n = gridSize_.x * gridSize_.y;

			// The mesh has no per-vertex colours, so the colour array is disabled for this draw
			// and re-enabled afterwards.
			GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);

			GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, vertices);
			GLES10.glTexCoordPointer(2,  GLES10.GL_FLOAT, 0, texCoordinates);

			GLES10.glDrawElements(GLES10.GL_TRIANGLES,
					n * 6,
					GLES10.GL_UNSIGNED_SHORT,
					indices);

			GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
		}

		public void calculateVertexPoints(){

			float width = (float)texture_.pixelsWide();
			float height = (float)texture_.pixelsHigh();
			float imageH = texture_.contentSizeInPixels().height;

			// E.g. a 2x2 grid has 3x3 = 9 points; buffer sizes use 4 bytes per float and 2 bytes
			// per short.
			int numOfPoints = (gridSize_.x+1) * (gridSize_.y+1);

			vertices =  ByteBuffer.allocateDirect(numOfPoints * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			vertices.position(0);			
			originalVertices = new float[numOfPoints * 3];
			texCoordinates = ByteBuffer.allocateDirect(numOfPoints * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			texCoordinates.position(0);
			indices = ByteBuffer.allocateDirect(gridSize_.x * gridSize_.y * 2 * 6).order(ByteOrder.nativeOrder()).asShortBuffer();
			indices.position(0);

			final float dx = stepX_;
			final float dy = stepY_;

			final int ySize = gridSize_.y + 1;

			float[] vertexArray = new float[numOfPoints*3];
			float[] texCoordinatesArray = new float[numOfPoints*2];
			short[] indicesArray = new short[gridSize_.x * gridSize_.y * 6];

			for ( int x = 0; x < gridSize_.x; ++x ) {
				for ( int y = 0; y < gridSize_.y; ++y ) {
					// Index slots run row by row while vertex numbers run column by column. E.g.
					// in a 2x2 grid, cell x=1,y=0 writes slot 6 with points i0=3, i1=6, i2=7,
					// i3=4.
					int indicesIndex = (y * gridSize_.x + x) * 6;

					final int i0 = x * ySize + y;
					final int i1 = (x + 1) * ySize + y;
					final int i2 = (x + 1) * ySize + (y + 1);
					final int i3 = x * ySize + (y + 1);

					// rects for 2 trianges: t1 t2
					final ccVertex3F v0 = new ccVertex3F();
					v0.x = x * dx;
					v0.y = y * dy;
					v0.z = 0;

					final ccVertex3F v1 = new ccVertex3F();
					v1.x = (x + 1) * dx;
					v1.y = y * dy;
					v1.z = 0;

					final ccVertex3F v2 = new ccVertex3F();
					v2.x = (x + 1) * dx;
					v2.y = (y + 1) * dy;
					v2.z = 0;

					final ccVertex3F v3 = new ccVertex3F();
					v3.x = x * dx;
					v3.y = (y + 1) * dy;
					v3.z = 0;

					// Triangles i0,i1,i3 and i1,i2,i3 split the cell along its i1-i3 diagonal.
					// Indices are 16-bit, so the point count must stay below 65536 to read
					// correctly as unsigned shorts.
					final short[] indices = { 
							(short)i0, (short)i1, (short)i3,
							(short)i1, (short)i2, (short)i3
					};

					System.arraycopy(indices,0,indicesArray,indicesIndex,indices.length);

					final int[] indArray = { 
							(int)(i0 * 3), (int)(i1 * 3), (int)(i2 * 3), ((i3) * 3) }; 

					final ccVertex3F[] vArray = { v0, v1, v2, v3 } ; 

					final int[] tcIndices = { 
							(i0 * 2), (i1 * 2), (i2 * 2), ((i3) * 2) }; 

					final CGPoint[] tcArray = { 
							ccp(x * dx, y * dy), ccp((x+1) * dx, y * dy),
							ccp((x+1) * dx, (y+1) * dy), ccp(x * dx, (y+1) * dy) }; 

					// Neighbouring cells write the same shared points with identical values, so
					// the repeated writes are harmless.
					for (int i = 0; i < indArray.length; i++) {
						vertexArray[indArray[i]] = vArray[i].x;
						vertexArray[indArray[i] + 1] = vArray[i].y;
						vertexArray[indArray[i] + 2] = vArray[i].z;
						// Dividing by the texture's full pixel width maps only the content area,
						// e.g. 480/512 = 0.9375. When flipped, v is measured down from the content
						// height.
						texCoordinatesArray[tcIndices[i]] = tcArray[i].x / width;
						if (isTextureFlipped_) {
							texCoordinatesArray[tcIndices[i] + 1] = (imageH - tcArray[i].y) / height;
						} else {
							texCoordinatesArray[tcIndices[i] + 1] = tcArray[i].y / height;
						}
					}
				}
			}//end for x loop

			vertices.put(vertexArray);
			vertices.position(0);
			// Stores the undeformed positions so originalVertex can report them after actions have
			// moved the vertices.
			System.arraycopy(vertexArray, 0, originalVertices, 0, originalVertices.length);
			texCoordinates.put(texCoordinatesArray);
			texCoordinates.position(0);
			indices.put(indicesArray);
			indices.position(0);
		}

		public void dealloc() {

			// clear only resets buffer position and limit; it does not free native memory.
			texCoordinates.clear();
			vertices.clear();
			indices.clear();

			super.dealloc();
		}

		/**
		 * Reads from the snapshot, not from the live buffer that setVertex changes.
		 */
		public ccVertex3F originalVertex(ccGridSize pos){

			int index = (pos.x * (gridSize_.y+1) + pos.y ) * 3;

			ccVertex3F v = new ccVertex3F();
			v.x = originalVertices[index];
			v.y = originalVertices[index +1];
			v.z = originalVertices[index +2];

			return v;
		}

		/**
		 * Copies the current live vertices over the snapshot, so the next effect starts from the
		 * deformed shape, and uses up one pending reuse.
		 */
		public void reuse(){

			if( reuseGrid_ > 0 ) {
				vertices.position(0);
				vertices.get(originalVertices);
				vertices.position(0);
				--reuseGrid_;
			}
		}

		public void setVertex(ccGridSize pos, ccVertex3F vertex){

			int index = (pos.x * (gridSize_.y+1) + pos.y) * 3;
			// Position is reset to 0 afterwards so blit hands GL the buffer from its start.
			vertices.position(index);
			vertices.put(vertex.x);
			vertices.put(vertex.y);
			vertices.put(vertex.z);
			vertices.position(0);
		}

		public ccVertex3F vertex(ccGridSize pos){
			int index = (pos.x * (gridSize_.y+1) + pos.y) * 3;
			ccVertex3F v = new ccVertex3F();
			// Absolute gets leave the position alone; the reset keeps the buffer at 0 for blit.
			v.x = vertices.get(index);
			v.y = vertices.get(index +1);
			v.z = vertices.get(index +2);
			vertices.position(0);
			return v;
		}

	}

/**
 CCTiledGrid3D is a 3D grid implementation. It differs from Grid3D in that
 the tiles can be separated from the grid.
 This grid supports an optional Z vertex coordinate. Default value is 0.
*/
	public static class CCTiledGrid3D extends CCGridBase{



		/**
		 * Holds four xyz vertices per cell, ordered bottom-left, bottom-right, top-left,
		 * top-right, with cell (x,y) starting at float (x*gridY+y)*12.
		 */
		FloatBuffer vertices;
		float originalVertices[];	// vertices
		ShortBuffer indices;				// indices
		FloatBuffer texCoordinates;		// texCoordinates

		public void blit(){

			int n = gridSize_.x * gridSize_.y;

			GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);

			GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, vertices);
			GLES10.glTexCoordPointer(2,  GLES10.GL_FLOAT, 0, texCoordinates);

			GLES10.glDrawElements(GLES10.GL_TRIANGLES,
					n * 6,
					GLES10.GL_UNSIGNED_SHORT,
					indices);

			GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
		}

		public void calculateVertexPoints(){

			float width = (float)texture_.pixelsWide();
			float height = (float)texture_.pixelsHigh();
			float imageH = texture_.contentSizeInPixels().height;

			int numQuads = gridSize_.x * gridSize_.y;

			vertices =  ByteBuffer.allocateDirect(numQuads * 4 * 3 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			originalVertices = new float[numQuads * 4 * 3];
			texCoordinates = ByteBuffer.allocateDirect(numQuads * 4 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			// Two bytes per short index, six indices per quad.
			indices = ByteBuffer.allocateDirect(numQuads * 6 * 2).order(ByteOrder.nativeOrder()).asShortBuffer();

			float textureCoordinates[] = new float[numQuads*4*2];
			short indicesArray[] = new short[numQuads*6];

			// write in memory non interleaving vertex data
			float vertexArray[] = new float[numQuads * 4 * 3];		

			// generate data
			for( int x = 0; x < gridSize_.x; ++x ) {

				for( int y = 0; y < gridSize_.y; ++y ) {

					float x1 = x * stepX_;
					float x2 = x1 + stepX_;
					float y1 = y * stepY_;
					float y2 = y1 + stepY_;

					// E.g. in a 3x2 grid, cell x=1,y=1 starts at float (1*2+1)*12 = 36.
					int index = (x * gridSize_.y + y) * 4 * 3;

					// bottom-left, bottom-right, top-left, top-right
					vertexArray[index + 0] = x1;
					vertexArray[index + 1] = y1;
					vertexArray[index + 2] = 0;

					vertexArray[index + 3] = x2;
					vertexArray[index + 4] = y1;
					vertexArray[index + 5] = 0;

					vertexArray[index + 6] = x1;
					vertexArray[index + 7] = y2;
					vertexArray[index + 8] = 0;

					vertexArray[index + 9] = x2;
					vertexArray[index + 10] = y2;
					vertexArray[index + 11] = 0;

					// The flip is applied only after the positions are written, so it changes
					// texture coordinates but not geometry.
					if (isTextureFlipped_) {
						y1 = imageH - y1;
						y2 = imageH - y2;
					}

					index = (x * gridSize_.y + y) * 4 * 2;

					textureCoordinates[index + 0] = x1 / width;
					textureCoordinates[index + 1] = y1 / height;

					textureCoordinates[index + 2] = x2 / width;
					textureCoordinates[index + 3] = y1 / height;

					textureCoordinates[index + 4] = x1 / width;
					textureCoordinates[index + 5] = y2 / height;

					textureCoordinates[index + 6] = x2 / width;
					textureCoordinates[index + 7] = y2 / height;
				}
			}

			// two triangles per quad
			for (int i = 0; i < numQuads; i++) {
				int index = i * 6;
				int vertexIndex = i * 4;
				indicesArray[index + 0] = (short)(vertexIndex + 0);
				indicesArray[index + 1] = (short)(vertexIndex + 1);
				indicesArray[index + 2] = (short)(vertexIndex + 2);
				indicesArray[index + 3] = (short)(vertexIndex + 1);
				indicesArray[index + 4] = (short)(vertexIndex + 2);
				indicesArray[index + 5] = (short)(vertexIndex + 3);
			}

			// write data array to buffers
			System.arraycopy(vertexArray, 0, originalVertices, 0, originalVertices.length);
			vertices.put(vertexArray);
			vertices.position(0);
			texCoordinates.put(textureCoordinates);
			texCoordinates.position(0);
			indices.put(indicesArray);
			indices.position(0);
		}

		public void dealloc(){
			texCoordinates.clear();
			vertices.clear();
			indices.clear();
			super.dealloc();
		}

		/**
		 * Reads the quad from the snapshot array, so it ignores changes made through setTile.
		 */
		public ccQuad3 originalTile(ccGridSize pos){

			int index =  (pos.x * gridSize_.y + pos.y) * 4 * 3;

			ccQuad3 quad = new ccQuad3();

			quad.bl.x = originalVertices[index];
			quad.bl.y = originalVertices[index + 1];
			quad.bl.z = originalVertices[index + 2];

			quad.br.x = originalVertices[index + 3];
			quad.br.y = originalVertices[index + 4];
			quad.br.z = originalVertices[index + 5];

			quad.tl.x = originalVertices[index + 6];
			quad.tl.y = originalVertices[index + 7];
			quad.tl.z = originalVertices[index + 8];

			quad.tr.x = originalVertices[index + 9];
			quad.tr.y = originalVertices[index + 10];
			quad.tr.z = originalVertices[index + 11];

			return quad;
		}

		/**
		 * Same snapshot step as in the 3D grid: the live tile positions become the new snapshot
		 * and one pending reuse is used up.
		 */
		public void reuse(){

			if( reuseGrid_ > 0 ) {
				vertices.position(0);
				vertices.get(originalVertices);
				vertices.position(0);
				--reuseGrid_;
			}
		}

		/**
		 * The twelve floats are written in the same bl, br, tl, tr order that
		 * calculateVertexPoints uses.
		 */
		public void setTile(ccGridSize pos, ccQuad3 coords){

			int index = (pos.x * gridSize_.y + pos.y) * 4 * 3;

			float values[] = new float[12];

			values[0] = coords.bl.x;
			values[1] = coords.bl.y;
			values[2] = coords.bl.z;

			values[3] = coords.br.x;
			values[4] = coords.br.y;
			values[5] = coords.br.z;

			values[6] = coords.tl.x;
			values[7] = coords.tl.y;
			values[8] = coords.tl.z;

			values[9] = coords.tr.x;
			values[10] = coords.tr.y;
			values[11] = coords.tr.z;

			vertices.position(index);
			vertices.put(values);
			vertices.position(0);

		}

		public ccQuad3 tile(ccGridSize pos){

			int index =  (pos.x * gridSize_.y + pos.y) * 4 * 3;

			// Bulk-reads the live buffer from its start up to the end of this tile, then takes the
			// tile's last twelve floats.
			float[] vArray = new float[index + 12];
			vertices.position(0);
			vertices.get(vArray);
			vertices.position(0);

			ccQuad3 quad = new ccQuad3();

			quad.bl.x = vArray[index];
			quad.bl.y = vArray[index + 1];
			quad.bl.z = vArray[index + 2];

			quad.br.x = vArray[index + 3];
			quad.br.y = vArray[index + 4];
			quad.br.z = vArray[index + 5];

			quad.tl.x = vArray[index + 6];
			quad.tl.y = vArray[index + 7];
			quad.tl.z = vArray[index + 8];

			quad.tr.x = vArray[index + 9];
			quad.tr.y = vArray[index + 10];
			quad.tr.z = vArray[index + 11];

			return quad;
		}	

	}
}
