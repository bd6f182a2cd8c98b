/*
 * Keeps a gluLookAt camera made of eye, center and up vectors, plus a dirty flag. setEye and
 * setCenter multiply their input by the content scale factor and store pixels, and eye() and
 * center() divide it back out. setUp and up() use the values as given, with no scaling. Each
 * setter sets dirty_, and locate() only touches the modelview matrix while the flag is set. init()
 * calls restore(), which resets every vector and clears the flag.
 */
package com.hg.android.cocos2d;

import android.opengl.GLU;

import com.hg.android.CoreTypes.NSObject;

/**
 * A CCCamera is useful to look at the object from different views. The
 * OpenGL gluLookAt() function is used to locate the camera.
 */
public final class CCCamera extends NSObject
{

	protected float centerX_;
	protected float centerY_;
	protected float centerZ_;
	protected float eyeX_;
	protected float eyeY_;
	protected float eyeZ_;
	protected float upX_;
	protected float upY_;
	protected float upZ_;
	
	/**
	 * Starts false after restore(). While it stays false, locate() issues no GL call, so an
	 * untouched camera leaves the modelview matrix as it is.
	 */
	protected boolean dirty_;

	public static float getZEye()
	{
		return 1.1920929e-07f;
	}


	/**
	 * out needs room for three floats. For example, with a scale factor of 2, a stored centerX_ of
	 * 100 comes back as 50.
	 */
	public void center(float[] out)
	{
		out[0] = centerX_ / CCMacros.CC_CONTENT_SCALE_FACTOR();
		out[1] = centerY_ / CCMacros.CC_CONTENT_SCALE_FACTOR();
		out[2] = centerZ_ / CCMacros.CC_CONTENT_SCALE_FACTOR();
	}

	@Override
	public void dealloc()
	{
		CCMacros.CCLOGINFO("deallocating: " + this);
		super.dealloc();
	}


	public boolean dirty()
	{
		return dirty_;
	}


	public void eye(float[] out)
	{
		out[0] = eyeX_ / CCMacros.CC_CONTENT_SCALE_FACTOR();
		out[1] = eyeY_ / CCMacros.CC_CONTENT_SCALE_FACTOR();
		out[2] = eyeZ_ / CCMacros.CC_CONTENT_SCALE_FACTOR();
	}

	@Override
	public void init()
	{
		super.init();
		restore();
	}

	/*
	 * Sets the camera in the modelview matrix
	 */
	public void locate()
	{
		// gluLookAt runs against the director's GL view using the stored pixel values.
		if(dirty_)
			GLU.gluLookAt(CCDirector.sharedDirector().openGLView().gl(), eyeX_, eyeY_, eyeZ_, centerX_, centerY_, centerZ_, upX_, upY_, upZ_);
	}


	/**
	 * Clears dirty_, so locate() does nothing until a setter marks the camera dirty again.
	 */
	public void restore()
	{
		eyeX_ = 0;
		eyeY_ = 0;
		eyeZ_ = getZEye();

		centerX_ = 0;
		centerY_ = 0;
		centerZ_ = 0;

		upX_ = 0;
		upY_ = 1;
		upZ_ = 0;

		dirty_ = false;
	}


	public void setCenter(float centerX, float centerY, float centerZ)
	{
		centerX_ = centerX * CCMacros.CC_CONTENT_SCALE_FACTOR();
		centerY_ = centerY * CCMacros.CC_CONTENT_SCALE_FACTOR();
		centerZ_ = centerZ * CCMacros.CC_CONTENT_SCALE_FACTOR();
		dirty_ = true;
	}


	public void setDirty(boolean dirty)
	{
		dirty_ = dirty;
	}


	public void setEye(float x, float y, float z)
	{
		eyeX_ = x * CCMacros.CC_CONTENT_SCALE_FACTOR();
		eyeY_ = y * CCMacros.CC_CONTENT_SCALE_FACTOR();
		eyeZ_ = z * CCMacros.CC_CONTENT_SCALE_FACTOR();
		dirty_ = true;
	}


	/**
	 * Not multiplied by the content scale factor, unlike eye and center.
	 */
	public void setUp(float upX, float upY, float upZ)
	{
		upX_ = upX;
		upY_ = upY;
		upZ_ = upZ;
		dirty_ = true;
	}

	@Override
	public String toString()
	{
		return "<" + CCCamera.class + " = " + hashCode() + " | center = (" + centerX_ + "," + centerY_ + "," + centerZ_ + ")>";
	}


	public void up(float[] out)
	{
		out[0] = upX_;
		out[1] = upY_;
		out[2] = upZ_;
	}
}
