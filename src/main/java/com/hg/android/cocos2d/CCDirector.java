package com.hg.android.cocos2d;

import android.graphics.Paint;
import android.opengl.GLES10;
import android.opengl.GLU;
import android.util.Log;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.platforms.android.CCKeyDispatcher;
import com.hg.android.cocos2d.support.CGPointExtension;
import com.hg.android.cocos2d.support.GLRenderer;

import java.util.ArrayList;
import java.util.Locale;

/** Class that creates and handle the main Window and manages how
 * and when to execute the Scenes.

 The CCDirector is also responsible for:
	- setting the Android compatible opengl view.
	- setting the projection (default one is 3D)
	- setting the orientation (default one is Portrait)

 Since the CCDirector is a singleton, the standard way to use it is by calling
 CCDirector.sharedDirector().
*/
public class CCDirector extends NSObject {
	
	/** Interval in seconds after which the FPS value is recalculated */
	public static final float CC_DIRECTOR_FPS_INTERVAL = 0.1f;
	
	/** The default frame rate. */
	public static float kDefaultFPS = 60.0f;  // 60 frames per second
	
	
	/** Projection protocol */
	public enum  ccDirectorProjection {
		kCCDirectorProjection2D,    // sets a 2D projection (orthogonal projection)
		kCCDirectorProjection3D,    // sets a 3D projection with a fovy=60, znear=0.5f and zfar=1500.
		kCCDirectorProjectionCustom // it calls "updateProjection" on the projection delegate.
	}
		
	public enum ccDeviceOrientation {
		kCCDeviceOrientationPortrait,
		kCCDeviceOrientationPortraitUpsideDown,
		kCCDeviceOrientationLandscapeLeft,
		kCCDeviceOrientationLandscapeRight
	}
	
	public ccDirectorProjection kCCDirectorProjectionDefault = ccDirectorProjection.kCCDirectorProjection3D;
	
	
	/** Different types of Directors */
	public enum ccDirectorType {
		CCDirectorTypeNSTimer,
		CCDirectorTypeMainLoop,
		CCDirectorTypeThreadMainLoop,
		CCDirectorTypeDisplayLink
	}
	
	public ccDirectorType kCCDirectorTypeDefault = ccDirectorType.CCDirectorTypeNSTimer;
	
	private static float __ccContentScaleFactor;
	
	CCLabelAtlas FPSLabel_;
	protected float accumDt_;
	protected float animationInterval;
	protected ccDeviceOrientation deviceOrientation_;
	protected boolean displayFPS_;
	protected float dt;
	protected float frameDT;
	protected float frameRate_;
	protected int frames_;
	protected boolean isContentScaleSupported_;
	protected boolean isPaused_;
	protected long lastUpdate_;
	protected boolean nextDeltaTimeZero_;
	protected CCScene nextScene_;
	protected CCNode notificationNode_;
	protected float oldAnimationInterval;
	protected GLRenderer openGLView_;
	protected CCProtocols.CCProjectionProtocol projectionDelegate_;
	protected ccDirectorProjection projection_;
	protected CCScene runningScene_;
	protected Thread runningThread_;
	protected boolean sendCleanupToScene_;
	protected CGSize winSizeInPixels_;
	protected CGSize winSizeInPoints_;
	protected ArrayList<CCScene> scenesStack_ = new ArrayList<CCScene>();
	
	/** returns the content scale factor */
	public static float ccContentScaleFactor() {
		return __ccContentScaleFactor;
	}

	public void init() {
		CCMacros.CCLOG("cocos2d: "+Cocos2D.cocos2dVersion());
		super.init();
		CCMacros.CCLOG("Using Director Type: " + String.valueOf(getClass()));
		
		// scenes
		runningScene_ = null;
		nextScene_ = null;
		
		notificationNode_ = null;
		
		oldAnimationInterval = animationInterval = 1.0f / kDefaultFPS;
		scenesStack_ = new ArrayList<CCScene>(10);
		
		// projection used
		projection_ = kCCDirectorProjectionDefault;
		
		// projection delegate if "Custom" projection is used
		projectionDelegate_ = null;
		
		// FPS
		displayFPS_ = false;
		frames_ = 0;
		
		// Paused ?
		isPaused_ = false;
		
		// running thread
		runningThread_ = null;
		
		// win size
		winSizeInPixels_ = CGGeometry.CGSizeMake(0,0);
		winSizeInPoints_ = CGGeometry.CGSizeMake(0,0);
		
		// Portrait mode on by default
		deviceOrientation_ = ccDeviceOrientation.kCCDeviceOrientationPortrait;
		
		// Default content scale factor
		__ccContentScaleFactor = 1.0f;
		
	  isContentScaleSupported_ = false;
    runningThread_ = Thread.currentThread();
	} 
	
	/** returns a shared instance of the director */ 
	private static CCDirector _sharedDirector = null;
		
	protected static Class<?  extends CCDirector> directorClass = null;

	/**
	 * The director is created lazily from directorClass, which defaults to the timer director. If
	 * creation fails, the error is logged and null is returned, and the next call tries again.
	 */
	public static synchronized CCDirector sharedDirector() {
		if (null == _sharedDirector)
		{
			if (directorClass == null) {
				directorClass = CCTimerDirector.class;
			}
			try {
				_sharedDirector =	directorClass.newInstance();
				_sharedDirector.init();
			}
			catch (Exception e) {
				CCMacros.CCLOGERROR("Cannot create shared director",e);
			}
		}
		return _sharedDirector;
	}
	
	/**
	 * Only the timer type can be selected. It affects only a director created after this call.
	 */
	public static boolean setDirectorType(ccDirectorType type) {
		switch (type) {
		case CCDirectorTypeNSTimer:
			directorClass = CCTimerDirector.class;
			break;
      case CCDirectorTypeMainLoop:
      	CCMacros.CCLOGERROR("CCDirectorTypeMainLoop not implemented");
      	return false;
      case CCDirectorTypeThreadMainLoop:
				CCMacros.CCLOGERROR("CCDirectorTypeThreadMainLoop not implemented");
				return false;
      case CCDirectorTypeDisplayLink:
				CCMacros.CCLOGERROR( "CCDirectorTypeDisplayLink not implemented");
				return false;
			default:
				return false;
		}
		return true;
	}
	
	public void dealloc() {
		CCMacros.CCLOGINFO("deallocing "+this);

		// FPS Label
		if (FPSLabel_ != null )
			FPSLabel_.release();

		// scenes
		if (runningScene_!= null)
			runningScene_.release();

		// Touch delegates
		CCTouchDispatcher.destroy();
		
		// Clearing the singleton lets sharedDirector build a new director on its next call.
		_sharedDirector = null;
		super.dealloc();
	}
	
	public float getZEye() {
		// Eye distance derived from the height: for a 480-pixel-high view, z is about 415. With
		// the 60-degree vertical field of view set in setProjection, the z=0 plane then roughly
		// fills the viewport.
		return (winSizeInPixels_.height / 1.1566f);
	}
	
	/** enable/disables OpenGL alpha blending */
	public void setAlphaBlending(boolean on) {
		if (on) {
			GLES10.glEnable(GLES10.GL_BLEND);
			// This blend function assumes premultiplied alpha: the source is added unscaled.
			GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		} else {
			GLES10.glDisable(GLES10.GL_BLEND);
		}
	}
	
	/** enable/disables OpenGL depth test */
	public void setDepthTest(boolean on) {
		if (on)
		{
			GLES10.glClearDepthf(1.0f);
			GLES10.glEnable(GLES10.GL_DEPTH_TEST);
			GLES10.glDepthFunc(GLES10.GL_LEQUAL);
			GLES10.glHint(GLES10.GL_PERSPECTIVE_CORRECTION_HINT, GLES10.GL_NICEST);
		}
		else
		{
			GLES10.glDisable( GLES10.GL_DEPTH_TEST );
		}
	}
	
	public void setProjection(ccDirectorProjection projection)	{
		CGSize size = winSizeInPixels_;
		
		if (projection != null) {
			switch (projection) {
				case kCCDirectorProjection2D:
					GLES10.glViewport(0, 0, (int)size.width, (int)size.height);
					GLES10.glMatrixMode(GLES10.GL_PROJECTION);
					GLES10.glLoadIdentity();
					// The depth range scales with the content scale factor: ±1024 at scale 1 and
					// ±2048 at scale 2.
					GLES10.glOrthof(0, size.width, 0, size.height, -1024*CCMacros.CC_CONTENT_SCALE_FACTOR(), 1024*CCMacros.CC_CONTENT_SCALE_FACTOR());
					GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
					GLES10.glLoadIdentity();
					break;
					
				case kCCDirectorProjection3D:
					GLES10.glViewport(0, 0, (int)size.width, (int)size.height);
					GLES10.glMatrixMode(GLES10.GL_PROJECTION);
					GLES10.glLoadIdentity();
					// The aspect ratio divides width by height. A zero-height window (the initial
					// size before a view is set) gives an infinite aspect ratio.
					GLU.gluPerspective(openGLView().gl(), 60, (float)size.width/size.height, 0.5f, 1500);
					
					GLES10.glMatrixMode(GLES10.GL_MODELVIEW);	
					GLES10.glLoadIdentity();
					GLU.gluLookAt( openGLView().gl(), size.width/2, size.height/2, getZEye(), size.width/2, size.height/2, 0, 0.0f, 1.0f, 0.0f);
					break;
					
				case kCCDirectorProjectionCustom:
					if( projectionDelegate_ != null)
						projectionDelegate_.updateProjection();
					break;
					
				default:
					CCMacros.CCLOG("Director: unrecognized projecgtion");
					break;
			}
		} else {
			CCMacros.CCLOG("Director: incoming projection == null");
		}
		
		// The requested projection is stored even when it is null or unrecognised. A later
		// setGLDefaultValues or reshape will then just log a message again.
		projection_ = projection;
	}
	
	public void purgeCachedData() {
		CCTextureCache.purgeSharedTextureCache();
	}

	public void setGLDefaultValues() {
		// This method SHOULD be called after the GLView is created
		// It is called by cocos2d (CCDirector) and it should not be called by the user
		
		// Default values
		
		setAlphaBlending(true);
		setDepthTest(false);
		setProjection(projection_);
		
		// set other opengl default values 
		GLES10.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		
		if( ccConfig.CC_DIRECTOR_FAST_FPS) {
			// The label is created only once, and end releases it. setGLDefaultValues may run
			// again for a new view.
			if (FPSLabel_ == null) {
				CCTexture2D.Texture2DPixelFormat currentFormat = CCTexture2D.defaultAlphaPixelFormat();
				// The FPS atlas is loaded as RGBA4444 to keep it small. The previous default
				// format is restored right after, so other textures are unaffected.
				CCTexture2D.setDefaultAlphaPixelFormat(CCTexture2D.Texture2DPixelFormat.kTexture2DPixelFormat_RGBA4444);
				FPSLabel_ = (CCLabelAtlas)CCLabelAtlas.labelWithString(CCLabelAtlas.class, "00.0", "fps_images.png", 16, 24, '.').retain();
				CCTexture2D.setDefaultAlphaPixelFormat(currentFormat);
			}
		}
	}
	
	public GLRenderer openGLView()	{
		return openGLView_;
	}
	
	public void setOpenGLView(GLRenderer openGLView)	{
		// Only a different view triggers setup. Passing the same view again does not reset sizes,
		// GL state or delegates.
		if (openGLView != openGLView_) {			
			openGLView_ = openGLView;
			
			// set size
			winSizeInPixels_.width = openGLView_.sizeInPixels().width;
			winSizeInPixels_.height = openGLView_.sizeInPixels().height;

			CGSize newSize=openGLView_.size();
			winSizeInPoints_.width = newSize.width;
			winSizeInPoints_.height = newSize.height;
					
			setGLDefaultValues();
			
			/* Used to disable/enable our retina support */
			if (__ccContentScaleFactor != 1) {
				updateContentScaleFactor();
			}
			
			// set the Touch and Key delegates
			CCTouchDispatcher dispatcher = CCTouchDispatcher.sharedDispatcher();
			openGLView_.setTouchDelegate(dispatcher);
			dispatcher.setDispatchEvents(true);
			CCKeyDispatcher keyDispatcher = CCKeyDispatcher.sharedDispatcher();
			openGLView_.setKeyDelegate(keyDispatcher);
			keyDispatcher.setDispatchEvents(true);

      openGLView_.setAnimationInterval(animationInterval);
		}
	}
	
	public void updateContentScaleFactor() {
		if (openGLView_ != null) {
			openGLView_.setScale(__ccContentScaleFactor);
		}
		isContentScaleSupported_ = true;
	}
	
	public void setContentScaleFactor(float scaleFactor) {
		if (scaleFactor != __ccContentScaleFactor) {
			__ccContentScaleFactor = scaleFactor;
			if (openGLView_ != null) {
				// Here the size objects are replaced by the view's own instances rather than
				// copied into the existing ones, as setOpenGLView and reshapeProjection do.
				winSizeInPixels_ = openGLView_.sizeInPixels();
				winSizeInPoints_ = openGLView_.size();
				updateContentScaleFactor();
			}
			setProjection(projection_);
		}
	}
	
	/** switches between a content scale factor of 2 (enabled) and 1 (disabled) */
	public boolean enableRetinaDisplay(boolean enabled) {
		// A non-1 scale factor counts as enabled, whatever its value. This always returns true.
		if (enabled && __ccContentScaleFactor != 1.0f) {
			return true;
		}
		if (!enabled && __ccContentScaleFactor == 1.0f) {
			return true;
		}
		setContentScaleFactor(enabled ? 2.0f : 1.0f);
		return true;
	}
	
	/** sets the delegate for the Projection */
	public void setProjectionDelegate(CCProtocols.CCProjectionProtocol delegate) {
		projectionDelegate_ = delegate;
	}
	
	/** returns the delegate for the Projection */
	public CCProtocols.CCProjectionProtocol projectionDelegate() {
		return projectionDelegate_;
	}
	
	/** returns the current Projection */
	public ccDirectorProjection projection() {
		return projection_;
	}
	
	/** draw the scene.
	 This method is called every frame. Don't call it manually.
	 */
	public void drawScene() {
		//
		// To draw a scene:
		//
		// 1. Update the scheduler, to advance any animations and timers
		// 2. Call the visit method on the main scene
		// 3. Clear the screen
		
		if (Cocos2D.waitForLoaderTimeout()) return;
		
		CCKeyDispatcher.sharedDispatcher().processEvents();
		CCTouchDispatcher.sharedDispatcher().processEvents();
		
		if (Cocos2D.waitForLoaderTimeout()) return;
		
		calculateDeltaTime();
		
		// While paused, timers do not advance but the scene is still drawn every frame.
		if(!isPaused_)
			CCScheduler.sharedScheduler().tick(dt);
		GLES10.glClear( GLES10.GL_COLOR_BUFFER_BIT | GLES10.GL_DEPTH_BUFFER_BIT);
		
		// Draw the Scene
		
    if (nextScene_ != null) {
      setNextScene();
    }

		GLES10.glPushMatrix();
		
		if (openGLView_ != null) {
			// The canvas scale is applied inside the pushed matrix, so it is undone by glPopMatrix
			// each frame.
			if (openGLView_.canvasScale() != 1.0f) {
				GLES10.glScalef(openGLView_.canvasScale(), openGLView_.canvasScale(), 1.0f);
			}
		}
		
		applyOrientation();
		
		// By default enable VertexArray, ColorArray, TextureCoordArray and Texture2D
		CCMacros.CC_ENABLE_DEFAULT_GL_STATES();
		
		// draw the scene
		if( runningScene_ != null )
			runningScene_.visit();
		
		// draw the notification node
		if( notificationNode_ != null )
			notificationNode_.visit();
		
		if( displayFPS_ )
			showFPS();
		
		CCMacros.CC_DISABLE_DEFAULT_GL_STATES();
		
		GLES10.glPopMatrix();
		
		Cocos2D.onHideLoader();
		
	}
	
	private float[] dtTable = new float[32];
	private int dtTableIndex = 0;
	private float totalDT = 0.f;
	
	
	/** calculates delta time since last time it was called */
	public void calculateDeltaTime() {
		
		long newTime = System.currentTimeMillis();
		
		// A requested zero delta skips the ring buffer entirely, so the averaged history is not
		// disturbed by the reset.
		if (nextDeltaTimeZero_) {
			dt = 0;
			nextDeltaTimeZero_ = false;
		} else {
			
			// The gap since the previous frame is capped at 100 ms, so one long stall adds at most
			// 0.1 s to the average instead of causing a large simulation jump.
			dt =  Math.min(100,newTime - lastUpdate_)/1000f;
			// ring buffer average over the last frames for a smoother dt
			totalDT -= dtTable[dtTableIndex];
			totalDT += dt;
			dtTable[dtTableIndex] = dt;
		 
			dtTableIndex++;
			if (dtTableIndex == dtTable.length) dtTableIndex=0;
			
			// The reported dt is the mean of the last 32 samples. For example, 31 frames of 0.016
			// s plus one of 0.1 s gives about 0.0186 s. frameDT keeps the same value for the FPS
			// counter.
			frameDT = dt = totalDT/dtTable.length; 
		}
		
		// This is updated on every call, including the zero-delta path, so the next measured gap
		// starts from this frame.
		lastUpdate_ = newTime;
		
	}
	
	public void applyOrientation() {
		CGSize s = winSizeInPixels_;
		float w2 = s.width / 2;
		float h2 = s.height / 2;
		
		switch (deviceOrientation_) {
		case kCCDeviceOrientationPortrait:
			break;
		case kCCDeviceOrientationPortraitUpsideDown:
			GLES10.glTranslatef(w2, h2, 0);
			GLES10.glRotatef(180, 0, 0, 1);
			GLES10.glTranslatef(-w2, -h2, 0);
			break;
		case kCCDeviceOrientationLandscapeLeft:
			GLES10.glTranslatef(w2, h2, 0);
			GLES10.glRotatef(-90, 0, 0, 1);
			// After a quarter turn, the half-extents are swapped so the rotated content is centred
			// again.
			GLES10.glTranslatef(-h2, -w2, 0);
			break;
		case kCCDeviceOrientationLandscapeRight:
			GLES10.glTranslatef(w2, h2, 0);
			GLES10.glRotatef(90, 0, 0, 1);
			GLES10.glTranslatef(-h2, -w2, 0);
			break;
		default:
			break;
		}
	}
	
	/**  converts a touch point to cocos2d OpenGL coordinates.
	 Useful to convert (multi) touchs coordinates to the current layout (portrait or landscape).
	 */
	public CGPoint convertToGL(CGPoint uiPoint) {
		CGSize s = winSizeInPoints_;
		float newY = s.height - uiPoint.y;
		// In portrait, only y flips, because the UI origin is top-left and the GL origin is
		// bottom-left.
		float newX = s.width - uiPoint.x;
		
		CGPoint ret = new CGPoint(CGGeometry.CGPointZero);
		switch (deviceOrientation_) {
			case kCCDeviceOrientationPortrait:
			ret.x = uiPoint.x;
			ret.y = newY;
			break;
			case kCCDeviceOrientationPortraitUpsideDown:
			ret.x = newX;
			ret.y = uiPoint.y;
			break;
			case kCCDeviceOrientationLandscapeLeft:
			ret.x = uiPoint.y;
			ret.y = uiPoint.x;
			break;
			case kCCDeviceOrientationLandscapeRight:
			ret.x = newY;
			ret.y = newX;
			break;
			default:
			break;
		}
		return ret;
	}
	
	/** converts a cocos2d coordinate to a UI coordinate
	 */
	public CGPoint convertToUI(CGPoint glPoint) {
		CGSize s = winSizeInPoints_;
		// The truncation to int drops fractional positions in the mirrored axes only.
		int oppositeX = (int)(s.width - glPoint.x);
		int oppositeY = (int)(s.height - glPoint.y);
		CGPoint ret = new CGPoint(CGGeometry.CGPointZero);
		
		switch (deviceOrientation_) {
			case kCCDeviceOrientationPortrait:
			ret.x = glPoint.x;
			ret.y = oppositeY;
			break;
			case kCCDeviceOrientationPortraitUpsideDown:
			ret.x = oppositeX;
			ret.y = glPoint.y;
			break;
			case kCCDeviceOrientationLandscapeLeft:
			ret.x = glPoint.y;
			ret.y = glPoint.x;
			break;
			case kCCDeviceOrientationLandscapeRight:
			ret.x = s.width - glPoint.y;
			ret.y = s.height - glPoint.x;
			break;
			default:
			break;
		}
		// The result is divided by the content scale factor. For example, at scale 2, GL point
		// (100,40) in portrait maps to half its converted value.
		return CGPointExtension.ccpMult(ret, 1/__ccContentScaleFactor);
	}
	
	/** converts a cocos2d coordinate to a UI coordinate, writing into ret
	 */
	public void convertToUI(CGPoint uiPoint, CGPoint ret) {
		CGSize s = winSizeInPoints_;
		int oppositeX = (int)(s.width - uiPoint.x);
		int oppositeY = (int)(s.height - uiPoint.y);
		
		switch (deviceOrientation_) {
			case kCCDeviceOrientationPortrait:
			ret.x = uiPoint.x;
			ret.y = oppositeY;
			break;
			case kCCDeviceOrientationPortraitUpsideDown:
			ret.x = oppositeX;
			ret.y = uiPoint.y;
			break;
			case kCCDeviceOrientationLandscapeLeft:
			ret.x = uiPoint.y;
			ret.y = uiPoint.x;
			break;
			case kCCDeviceOrientationLandscapeRight:
			ret.x = s.width - uiPoint.y;
			ret.y = s.height - uiPoint.x;
			break;
		}
		// This has the same mapping as the returning overload but writes into ret. An unknown
		// orientation leaves ret's x and y unchanged before scaling.
		ret.mult(1/__ccContentScaleFactor);
	}
	
	/** Draw the FPS to the screen*/
 	private void showFPS() {
		if( ccConfig.CC_DIRECTOR_FAST_FPS) {
			if (FPSLabel_ != null) {
				frames_++;
				accumDt_ += frameDT;
				
				// The rate is recomputed only after more than 0.1 s of accumulated frame time. For
				// example, 7 frames over 0.105 s gives about 66.7.
				if ( accumDt_ > CC_DIRECTOR_FPS_INTERVAL)  {
					frameRate_ = frames_/accumDt_;
					frames_ = 0;
					accumDt_ = 0;

					float frameRate = frameRate_;
					String	str = getFrameRateString(frameRate);
					FPSLabel_.setString(str);
				}

				FPSLabel_.draw();
			}
		} else {
			frames_++;
			accumDt_ += frameDT;

			if (accumDt_ > CC_DIRECTOR_FPS_INTERVAL) {
				frameRate_ = frames_/accumDt_;
				frames_ = 0;
				accumDt_ = 0;
			}

			String labelString = String.format("%.2f", frameRate_);
			// Without the fast FPS option, a new texture is built from the text every frame.
			CCTexture2D fontTexture = new CCTexture2D();
			fontTexture.initWithString(labelString, CGGeometry.CGSizeMake(100, 30), Paint.Align.LEFT, null, 24);

			GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);
			GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
      GLES10.glLoadIdentity();
			// glColor4x takes fixed-point values, so these small integers give a very faint colour
			// rather than 224/255.
			GLES10.glColor4x(224, 224, 224, 200);
			fontTexture.drawAtPoint(CGGeometry.CGPointMake(5, 2));
			fontTexture.dealloc();
			
			// This restores the director's default blend function and colour array state after
			// drawing the counter.
			GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);
			GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
		}
	}

	
	/** formats the frame rate for the FPS label: one decimal, with a point (the label's characters) */
	private String getFrameRateString(float frameRate) {
		return String.format(Locale.US, "%.1f", frameRate);
	}

	
	/** returns the size of the OpenGL view in points. 
	 */
	public CGSize winSize() {
		CGSize s = winSizeInPoints_;
		
		// In landscape, the width and height are swapped in a new object, so the stored point size
		// is left unchanged.
		if( deviceOrientation_ == ccDeviceOrientation.kCCDeviceOrientationLandscapeLeft || deviceOrientation_ == ccDeviceOrientation.kCCDeviceOrientationLandscapeRight ) {
			// swap X and Y, leaving the stored size untouched
			return CGGeometry.CGSizeMake(s.height, s.width);
		}
		return s;
	}
	
	/** returns the display size of the OpenGL view in pixels.
	 */
	public CGSize winSizeInPixels() {
		return winSizeInPixels_;
	}
	
	public CGSize displaySizeInPixels() {
		return winSizeInPixels();
	}
	
	public boolean isPaused() {
		return isPaused_;
	}
	
	public float animationInterval() {
		return animationInterval;
	}
	
	public void setAnimationInterval(float value) {
		CCMacros.CCLOG("Director#setAnimationInterval. Override me");
	}
	
	/** whether or not the FPS is displayed */
	public boolean displayFPS() {
		return displayFPS_;
	}
	
	public void setDisplayFPS(boolean value) {
		displayFPS_ = value;
	}
	
	public ccDeviceOrientation deviceOrientation() {
		return deviceOrientation_;
	}
	
	public void setDeviceOrientation(ccDeviceOrientation orientation) {
		if (deviceOrientation_ != orientation) {
			deviceOrientation_ = orientation;
			switch (orientation) {
				case kCCDeviceOrientationPortrait:
				case kCCDeviceOrientationPortraitUpsideDown:
				case kCCDeviceOrientationLandscapeLeft:
				case kCCDeviceOrientationLandscapeRight:
					break;
				default:
					Log.w("cocos2d", "Director: Unknown device orientation");
					break;
			}
		}
	}
	
	public CCNode notificationNode() {
		return notificationNode_;
	}
	
	public void setNotificatonNode(CCNode node) {
		notificationNode_ = node;
	}
	
	public CCScene runningScene() {
		return runningScene_;
	}
	
	public boolean sendCleanupToScene() {
		return sendCleanupToScene_;
	}
	
	public void setNextScene() {
		boolean runningIsTransition = runningScene_ instanceof CCTransition.CCTransitionScene;
		boolean newIsTransition = nextScene_ instanceof CCTransition.CCTransitionScene;
		
		// If it is not a transition, call onExit/cleanup
		if (runningScene_ != null) {
			
			// When the incoming scene is a transition, the outgoing scene does not receive onExit
			// or cleanup here. It is still released.
			if (! newIsTransition) {
				runningScene_.onExit();
				
				// the root node (scene) should receive the cleanup message too
				// otherwise it might be leaked.
				if (sendCleanupToScene_)
					runningScene_.cleanup();
			}
			// The director gives up its reference to the outgoing scene whether or not that scene
			// was exited.
			runningScene_.release();
		}
		
		// If nextScene_ were null here, the onEnter call below would throw. Callers reach this
		// only when nextScene_ is non-null.
		runningScene_ = nextScene_;
		nextScene_ = null;
		
		// The transition check uses the scene that was running before the swap. Leaving a
		// transition does not call onEnter, because the transition has already entered the
		// incoming scene.
		if( ! runningIsTransition ) {
			runningScene_.onEnter();
			runningScene_.onEnterTransitionDidFinish();
		}
	}
	
	public void runWithScene(CCScene scene) {
		pushScene(scene);
		startAnimation();
	}
	
	public void pushScene(CCScene scene) {
		// Pushing keeps the covered scene alive for a later pop, so it must not be cleaned up when
		// it stops running.
		sendCleanupToScene_ = false;
		
		scenesStack_.add(scene);
		nextScene_ = scene;
	}
	
	public void replaceScene(CCScene scene) {
		int c = scenesStack_.size();
		// A replaced scene will never return, so it receives cleanup when it leaves.
		sendCleanupToScene_ = true;
		// This requires a scene already on the stack. With an empty stack, c-1 is -1 and set
		// throws.
		scenesStack_.set(c-1, scene);
		nextScene_ = scene;
	}
	
	public void popScene() {
		if (scenesStack_.size() < 1) 
			return;
		try {
			scenesStack_.remove(scenesStack_.size()-1);
			
			int c = scenesStack_.size();
			
			// Popping the last scene ends the director entirely instead of leaving nothing to run.
			if( c==0 ) 
				end();			
			else {
				sendCleanupToScene_ = true;
				nextScene_ = scenesStack_.get(c-1);
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			// no op on array out of bound						
		}
	}
	
	/** pops the top scene and shows the one below it through a transition of the given class */
	public void popSceneWithTransition(Class<? extends CCTransition.CCTransitionScene> transitionClass, float duration) {
		// With an empty stack this throws. Unlike popScene, there is no size guard.
		scenesStack_.remove(scenesStack_.size()-1);
		int c = scenesStack_.size();
		if (c == 0)
			end();
		else {
			CCTransition.CCTransitionScene transition = CCTransition.CCTransitionScene.transitionWithDuration(transitionClass, duration, scenesStack_.get(c-1));
			// The transition takes the place of the revealed scene in the stack, so later pops and
			// replaces operate on the transition object.
			scenesStack_.set(c-1, transition);
			nextScene_ = transition;
		}
	}
	
	public void reloadTextures() {
		int c = scenesStack_.size();
		for (int i = 0; i < c; i++) {
			scenesStack_.get(i).reloadTextures();
		}
	}
	
	public void end()	{
		
		CCTouchDispatcher.sharedDispatcher().removeAllDelegates();
		
		// end assumes a running scene exists. Calling it before the first scene swap would
		// dereference null.
		runningScene_.onExit();
		runningScene_.cleanup();
		runningScene_.release();
		
		runningScene_ = null;
		nextScene_ = null;
		
		// remove all objects, but don't release it.
		// runWithScene might be executed after 'end'.
		scenesStack_.clear();
		
		stopAnimation();
		
		if (FPSLabel_ != null ) {
			FPSLabel_.release();
		}
		FPSLabel_ = null;
		
		// protocols
		projectionDelegate_ = null;
		
		CCLabelBMFont.purgeCachedData();
		
		CCAnimationCache.purgeSharedAnimationCache();
		CCSpriteFrameCache.purgeSharedSpriteFrameCache();
		CCScheduler.purgeSharedScheduler();
		CCActionManager.purgeSharedManager();
		CCTextureCache.purgeSharedTextureCache();
		
		// OpenGL view
		openGLView_ = null;
		
	}
	
	public void startAnimation() {
		CCMacros.CCLOG("Director#startAnimation. Override me");
	}
	
	public void stopAnimation() {
		CCMacros.CCLOG("Director#stopAnimation. Override me");
	}
	
	public void pause() {
		if( isPaused_ )
			return;
		
		oldAnimationInterval = animationInterval; 
		
		// when paused, don't consume CPU
		setAnimationInterval(1/4.0f);
		
		// We need to pause the touch dispatcher
		CCTouchDispatcher dispatcher = CCTouchDispatcher.sharedDispatcher();
		// The touchpad stops acting as a pointer while paused and is re-enabled on resume.
		dispatcher.setProcessTouchpadAsPointer(false);
		isPaused_ = true;
	}
	
	public void resume() {
		if (! isPaused_) {
			return;
		}
		
		setAnimationInterval(oldAnimationInterval);

		// We need to resume the touch dispatcher
		CCTouchDispatcher dispatcher = CCTouchDispatcher.sharedDispatcher();
		dispatcher.setProcessTouchpadAsPointer(true);
		// Resetting the timestamp means the time spent paused is not counted as one huge delta on
		// the first frame after resuming.
		lastUpdate_ = System.currentTimeMillis();
		isPaused_ = false;
		dt = 0;
	}
	
	public boolean nextDeltaTimeZero() {
		return nextDeltaTimeZero_;
	}
	
	public void setNextDeltaTimeZero(boolean nextDeltaTimeZero) {
		nextDeltaTimeZero_ = nextDeltaTimeZero;
	}
	
	/** returns the thread the director was initialized on */
	public Thread runningThread() {
		return runningThread_;
	}
	
	public void reshapeProjection(CGSize newWindowSizeInPixels, CGSize newWindowSizeInPoints) {
		winSizeInPixels_.width = newWindowSizeInPixels.width;
		winSizeInPixels_.height = newWindowSizeInPixels.height;
		
		winSizeInPoints_.width = newWindowSizeInPoints.width;
		winSizeInPoints_.height = newWindowSizeInPoints.height;
		
		setProjection(projection_);
		
		// Only one scene is told about the view change: the running scene if there is one,
		// otherwise the pending one.
		if (runningScene_ != null) {
			runningScene_.onViewChanged();
		} else if (nextScene_ != null) {
			nextScene_.onViewChanged();
		}
	}
	
	public static class CCTimerDirector extends CCDirector {
		
		public void dealloc() {
			super.dealloc();	
		}
		
		public void setAnimationInterval(float value) {
			animationInterval = value;
			if (openGLView_ != null) {
				openGLView_.setAnimationInterval(value);
			}
		}
		
		public void startAnimation() {
			// Both calls need a view to be set. They would throw before setOpenGLView or after end
			// clears the view.
			openGLView_.registerTimer(null);
		}
		
		public void stopAnimation () {
			openGLView_.removeTimer(null);
		}
		
	}
	
}
