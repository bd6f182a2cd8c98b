package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCTypes.ccGridSize;
import com.hg.android.cocos2d.CCTypes.ccVertex3F;
import com.hg.android.cocos2d.support.CGPointExtension;

import static com.hg.android.CoreGraphics.CGGeometry.CGPointEqualToPoint;
import static com.hg.android.CoreGraphics.CGGeometry.rand;
import static com.hg.android.CoreTypes.NSObject.alloc;
import static com.hg.android.cocos2d.CCMacros.CC_CONTENT_SCALE_FACTOR;
import static com.hg.android.cocos2d.CCTypes.ccg;

public class CCActionGrid3D 
{
	/**
	 * This scratch point is shared by every instance and class here. Its contents are valid only
	 * until the next normalize call.
	 */
	private static final CGPoint tmpPoint = new CGPoint();
	
	/** CCTwirl action */
	public static class CCTwirl extends CCActionGrid.CCGrid3DAction
	{
		private CGPoint __position;

		protected float positionX_;
		protected float positionY_;
		protected int twirls_;
		protected float amplitude_;
		protected float amplitudeRate_;

		protected float positionInPixelsX_;
		protected float positionInPixelsY_;

		/** creates the action with center position, number of twirls, amplitude, a grid size and duration */
		public static <T extends CCTwirl> T actionWithPosition(Class<T> actionClass, float x, float y, int t, float amp, ccGridSize gridSize, float duration)
		{
			T action = alloc(actionClass);
			action.initWithPosition(x, y, t, amp, gridSize, duration);
			return action;
		}

		/** creates the action with center position, number of twirls, amplitude, a grid size and duration */
		public static <T extends CCTwirl> T actionWithPosition(Class<T> actionClass, CGPoint p, int t, float amp, ccGridSize gridSize, float duration)
		{
			T action = alloc(actionClass);
			action.initWithPosition(p.x, p.y, t, amp, gridSize, duration);
			return action;
		}

		/** initializes the action with center position, number of twirls, amplitude, a grid size and duration */
		public void initWithPosition(float x, float y, int t, float amp, ccGridSize gridSize, float duration)
		{
			super.initWithSize(gridSize, duration);

			setPosition(x, y);
			twirls_ = t;
			amplitude_ = amp;
			amplitudeRate_ = 1.0f;
		}

		/** initializes the action with center position, number of twirls, amplitude, a grid size and duration */
		public void initWithPosition(CGPoint p, int t, float amp, ccGridSize gridSize, float duration)
		{
			initWithPosition(p.x, p.y, t, amp, gridSize, duration);
		}

		/** returns the position that is the center of the effect */
		public CGPoint position() {
			// One CGPoint is reused and overwritten on each call. Callers that keep the result
			// across calls must copy it.
			if (__position == null) {
				__position = new CGPoint();
			}
			__position.set(positionX_, positionY_);
			return __position;
		}

		/** sets the position that is the center of the effect */
		public void setPosition(float x, float y)
		{
			positionX_ = x;
			positionY_ = y;
			// update works in pixels, so the pixel copy must be refreshed whenever the point
			// position changes.
			positionInPixelsX_ = x * CC_CONTENT_SCALE_FACTOR();
			positionInPixelsY_ = y * CC_CONTENT_SCALE_FACTOR();
		}

		/** sets the position that is the center of the effect */
		public void setPosition(CGPoint p)
		{
			setPosition(p.x, p.y);
		}

		/** returns the amplitude of the effect */
		public float amplitude() {
			return amplitude_;
		}

		/** sets the amplitude of the effect */
		public void setAmplitude(float a) {
			amplitude_ = a;
		}

		/** returns the amplitude rate of the effect */
		public float amplitudeRate() {
			return amplitudeRate_;
		}

		/** sets the amplitude rate of the effect */
		@Override
		public void setAmplitudeRate(float r) {
			amplitudeRate_ = r;
		}

		@Override
		public void update(float time)
		{
			float cX = positionInPixelsX_;
			float cY = positionInPixelsY_;

			// Loops run to gridSize+1 because a grid of n cells has n+1 vertices per axis.
			for (int i = 0; i < gridSize_.x+1; ++i)
			{
				for (int j = 0; j < gridSize_.y+1; ++j)
				{
					ccVertex3F v = originalVertex(ccg(i,j));

					// distance of the grid point from the grid center
					float r = CGPointExtension.ccpLength(i - gridSize_.x / 2.0f, j - gridSize_.y / 2.0f);

					// With amplitude 10 and rate 1, amp is 1, so the corner vertex of a 10×10 grid
					// can turn by up to about 7 radians.
					float amp = amplitude_ * 0.1f * amplitudeRate_;
					// The angle is proportional to r, so vertices farther from the grid center
					// turn more. At time 0, cos(π/2) is 0 and nothing rotates. The sign flips
					// twice per twirl.
					float a = (float)(r * Math.cos((float)Math.PI * time * twirls_ * 2 + (float)Math.PI / 2) * amp);

					float cosA = (float)Math.cos(a);
					float sinA = (float)Math.sin(a);

					float y = v.y;
					float x = v.x;

					// rotate the vertex around the center by the angle a
					v.x = (y - cY) * sinA + (x - cX) * cosA + cX;
					v.y = cosA * (y - cY) - sinA * (x - cX) + cY;

					setVertex(ccg(i,j), v);
				}
			}
		}
	}

	/** CCWaves action
	 */
	public static class CCWaves extends CCActionGrid.CCGrid3DAction
	{
		protected int waves;
		protected float amplitude;
		protected float amplitudeRate;
		
		protected boolean vertical;
		protected boolean horizontal;
		
		/** creates the action with a number of waves, the waves amplitude, horizontal sin, vertical sin,grid size and duration
		 */
		public static <T extends CCWaves> T actionWithWaves(Class<T> actionClass, int wav, float amp, boolean h, boolean v, ccGridSize gridSize, float d)
	    {
	        T action = alloc(actionClass);
	        action.initWithWaves(wav, amp, h, v, gridSize, d);
	        return action;
	    }
	    
	    /** initializes the action with a number of waves, the waves amplitude, horizontal sin, vertical sin,  grid size and duration
	     */
	    public void initWithWaves( int wav, float amp, boolean h, boolean v, ccGridSize gridSize, float d)
	    {
	        super.initWithSize(gridSize, d);
	        
	        waves = wav;
	        amplitude = amp;
	        amplitudeRate = 1.0f;
	        horizontal = h;
	        vertical = v;
	    }
	    
	    /** returns the amplitude of the effect */
	    public float amplitude() {
	        return amplitude;
	    }

	    /** sets the amplitude of the effect */
	    public void setAmplitude(float amplitude) {
	        this.amplitude = amplitude;
	    }
	    
	    /** returns the amplitude rate of the effect */
	    public float amplitudeRate() {
	        return amplitudeRate;
	    }

	    /** sets the amplitude rate of the effect <br />
	     * The parameter <code>a</code> is [0, 1], which is a percentage value.
	     */
	    @Override
	    public void setAmplitudeRate(float a) {
	        amplitudeRate = a;
	    }
	    
	    @Override
	    public void update(float time)
	    {
	        for (int i = 0; i < gridSize_.x+1; ++i)
	        {
	            for (int j = 0; j < gridSize_.y+1; ++j)
	            {
	                ccVertex3F vect = originalVertex( ccg(i,j) );
	                
	                // With vertical set, x is shifted by a sine of y. With horizontal set, y is
	                // shifted by a sine of the already shifted x, so the order of these two steps
	                // matters when both are set.
	                if( vertical )
	                    vect.x += (float)Math.sin(vect.y * .01f + time * (float)Math.PI * waves * 2) * amplitude * amplitudeRate;
	                
	                if( horizontal )
	                    vect.y += (float)Math.sin(vect.x * .01f + time * (float)Math.PI * waves * 2) * amplitude * amplitudeRate;
	                
	                setVertex( ccg(i,j), vect );
	            }
	        }
	    }
	}

	/** CCLiquid action */
	public static class CCLiquid extends CCActionGrid.CCGrid3DAction
	{
		protected int waves;
		protected float amplitude;
		protected float amplitudeRate;
		
		/** creates the action with a number of waves, amplitude, grid size and duration */
		public static <T extends CCLiquid> T actionWithWaves(Class<T> actionClass, int wav, float amp, ccGridSize gridSize, float d)
		{
			T action = alloc(actionClass);
			action.initWithWaves(wav, amp, gridSize, d);
			return action;
		}

		/** initializes the action with a number of waves, amplitude, grid size and duration */
		public void initWithWaves(int wav, float amp, ccGridSize gridSize, float d)
		{
			super.initWithSize(gridSize, d);

			waves = wav;
			amplitude = amp;
			amplitudeRate = 1.0f;
		}

		/** returns the amplitude of the effect */
		public float amplitude() {
			return amplitude;
		}

		/** sets the amplitude of the effect */
		public void setAmplitude(float amplitude) {
			this.amplitude = amplitude;
		}

		/** returns the amplitude rate of the effect */
		public float amplitudeRate() {
			return amplitudeRate;
		}

		/** sets the amplitude rate of the effect <br />
		 * The parameter <code>a</code> is [0, 1], which is a percentage value.
		 */
		@Override
		public void setAmplitudeRate(float a) {
			amplitudeRate = a;
		}

		@Override
		public void update(float time)
		{
			// Indices start at 1 and stop before gridSize, so border vertices are never moved and
			// the grid edges stay in place.
			for (int i = 1; i < gridSize_.x; ++i)
			{
				for (int j = 1; j < gridSize_.y; ++j)
				{
					ccVertex3F v = originalVertex( ccg(i,j) );
					v.x = (v.x + (float)Math.sin(time * (float)Math.PI * waves * 2 + v.x * .01f) * amplitude * amplitudeRate );
					v.y = (v.y + (float)Math.sin(time * (float)Math.PI * waves * 2 + v.y * .01f) * amplitude * amplitudeRate );
					setVertex( ccg(i,j), v );
				}
			}
		}
	}

	/** CCShaky3D action */
	public static class CCShaky3D extends CCActionGrid.CCGrid3DAction
	{
		protected int randrange;
		protected boolean shakeZ;
		
		/** creates the action with a range, shake Z vertices, a grid and duration */
		public static <T extends CCShaky3D> T actionWithRange(Class<T> actionClass, int range, boolean shakeZ, ccGridSize gridSize, float d)
		{
			T action = alloc(actionClass);
			action.initWithRange(range, shakeZ, gridSize, d);
			return action;
		}
		
		/** initializes the action with a range, shake Z vertices, a grid and duration */
		public void initWithRange(int range, boolean sz, ccGridSize gridSize, float d)
		{
			super.initWithSize(gridSize, d);

			randrange = range;
			shakeZ = sz;
		}
		
		@Override
		public void update(float time)
		{
			ccVertex3F coords;

			for (int i = 0; i < gridSize_.x+1; ++i)
			{
				for (int j = 0; j < gridSize_.y+1; ++j)
				{
					coords = originalVertex(ccg(i,j));

					// Java's % keeps the sign of nextInt(), so the remainder is made non-negative
					// and each offset falls in [-randrange, randrange). A randrange of 0 makes the
					// modulus 0 and throws ArithmeticException.
					coords.x += (Math.abs(rand.nextInt() % (randrange*2)) - randrange);
					coords.y += (Math.abs(rand.nextInt() % (randrange*2)) - randrange);

					if( shakeZ ) {
						coords.z += (Math.abs(rand.nextInt() % (randrange*2)) - randrange);
					}

					setVertex(ccg(i,j), coords);
				}
			}
		}


	}

	/** CCRipple3D action */
	public static class CCRipple3D extends CCActionGrid.CCGrid3DAction
	{
		private CGPoint __position;

		protected float positionX_;
		protected float positionY_;
		protected float radius_;
		protected int waves_;
		protected float amplitude_;
		protected float amplitudeRate_;

		protected float positionInPixelsX_;
		protected float positionInPixelsY_;

		/** creates the action with center position, radius, number of waves, amplitude, a grid size and duration */
		public static <T extends CCRipple3D> T actionWithPosition(Class<T> actionClass, float x, float y, float r, int w, float amplitude, ccGridSize gridSize, float duration)
		{
			T action = alloc(actionClass);
			action.initWithPosition(x, y, r, w, amplitude, gridSize, duration);
			return action;
		}

		/** creates the action with center position, radius, number of waves, amplitude, a grid size and duration */
		public static <T extends CCRipple3D> T actionWithPosition(Class<T> actionClass, CGPoint p, float r, int w, float amplitude, ccGridSize gridSize, float duration)
		{
			T action = alloc(actionClass);
			action.initWithPosition(p, r, w, amplitude, gridSize, duration);
			return action;
		}

		/** initializes the action with center position, radius, number of waves, amplitude, a grid size and duration */
		public void initWithPosition(float x, float y, float r, int w, float amplitude, ccGridSize gridSize, float duration)
		{
			super.initWithSize(gridSize, duration);

			setPosition(x, y);
			radius_ = r;
			waves_ = w;
			this.amplitude_ = amplitude;
			amplitudeRate_ = 1.0f;
		}

		/** initializes the action with center position, radius, number of waves, amplitude, a grid size and duration */
		public void initWithPosition(CGPoint p, float r, int w, float amplitude, ccGridSize gridSize, float duration)
		{
			initWithPosition(p.x, p.y, r, w, amplitude, gridSize, duration);
		}

		/** returns the position that is the center of the effect */
		public CGPoint position() {
			if (__position == null) {
				__position = new CGPoint();
			}
			__position.set(positionX_, positionY_);
			return __position;
		}

		/** sets the position that is the center of the effect */
		public void setPosition(float x, float y)
		{
			positionX_ = x;
			positionY_ = y;
			positionInPixelsX_ = x * CC_CONTENT_SCALE_FACTOR();
			positionInPixelsY_ = y * CC_CONTENT_SCALE_FACTOR();
		}

		/** sets the position that is the center of the effect */
		public void setPosition(CGPoint p)
		{
			setPosition(p.x, p.y);
		}

		/** returns the amplitude of the effect */
		public float amplitude() {
			return amplitude_;
		}

		/** sets the amplitude of the effect */
		public void setAmplitude(float a) {
			amplitude_ = a;
		}

		/** returns the amplitude rate of the effect */
		public float amplitudeRate() {
			return amplitudeRate_;
		}

		/** sets the amplitude rate of the effect <br />
		 * The parameter <code>r</code> is [0, 1], which is a percentage value.
		 */
		@Override
		public void setAmplitudeRate(float r) {
			amplitudeRate_ = r;
		}

		@Override
		public void update(float time)
		{
			float diff;
			for (int i = 0; i < gridSize_.x+1; ++i)
			{
				for (int j = 0; j < gridSize_.y+1; ++j)
				{
					ccVertex3F v = originalVertex(ccg(i,j));

					diff = CGPointExtension.ccpLength(positionInPixelsX_ - v.x, positionInPixelsY_ - v.y);

					// Only vertices inside the radius move. rate falls off quadratically, so at
					// half the radius it is 0.25, and at the rim it is 0.
					if( diff < radius_ ) {
						float rr = radius_ - diff;
						float rate = (float) Math.pow(rr / radius_, 2.0);
						// rr × 0.1 offsets the phase by distance from the rim, which makes the
						// rings travel outward.
						float v1 = (float)Math.PI * time * waves_ * 2 + rr * 0.1f;
						float a = (float)(v.z + (Math.sin(v1) * amplitude_ * amplitudeRate_ * rate));

						v.z = a;
					}

					setVertex( ccg(i,j), v );
				}
			}
		}
	}

	/** CCLens3D action */
	public static class CCLens3D extends CCActionGrid.CCGrid3DAction
	{
		
		private CGPoint __position;

		protected float lensEffect_;
	    protected float positionX_;
	    protected float positionY_;
	    protected float radius_;
	    protected boolean dirty_;

	    protected float positionInPixelsX_;
	    protected float positionInPixelsY_;

	    /** creates the action with center position, radius, a grid size and duration */
	    public static <T extends CCLens3D> T actionWithPosition(Class<T> actionClass, float p1, float p2, float r, ccGridSize gridSize, float duration)
	    {
	        T action = alloc(actionClass);
	        action.initWithPosition(p1, p2, r, gridSize, duration);
	        return action;
	    }
	    
	    /** creates the action with center position, a grid size and duration; the radius is taken from <code>duration1</code> */
	    public static <T extends CCLens3D> T actionWithPosition(Class<T> actionClass, CGPoint p, float r, float duration1, ccGridSize gridSize, float duration)
	    {
	        T action = alloc(actionClass);
	        action.initWithPosition(p, duration1, gridSize, duration);
	        return action;
	    }
	    
	    /** initializes the action with center position, radius, a grid size and duration */
	    public void initWithPosition(float p1, float p2, float r, ccGridSize gridSize, float duration)
	    {
	        super.initWithSize(gridSize, duration);
	        
	        // This start value makes setPosition's equality check see a change, so the pixel
	        // fields get filled. A first position of exactly (-1,-1) would leave them at their
	        // defaults.
	        positionX_ = -1;
	        positionY_ = -1;
	        setPosition(p1, p2);
	        radius_ = r;
	        lensEffect_ = 0.7f;
	        dirty_ = true;
	    }

	    /** initializes the action with center position, radius, a grid size and duration */
	    public void initWithPosition(CGPoint p, float r, ccGridSize gridSize, float duration)
	    {
	        initWithPosition(p.x, p.y, r, gridSize, duration);
	    }
	    
	    /** returns the lens effect. Default is 0.7 */
		public float lensEffect() {
	        return lensEffect_;
	    }

		/** sets the lens effect. A float number from 0 to 1. The greater the number, the effect is greater. */
		public void setLensEffect(float le) {
	        lensEffect_ = le;
	    }
		
		/** returns the lens center position */
		public CGPoint position() {
			if (__position == null) {
				__position = new CGPoint();
			}
			__position.set(positionX_, positionY_);
			return __position;
		}
		
		/** sets the lens center position */
		public void setPosition(float p1, float p2)
		{
			if (!CGPointEqualToPoint(p1, p2, positionX_, positionY_))
			{
				positionX_ = p1;
				positionY_ = p2;
				positionInPixelsX_ = positionX_ * CC_CONTENT_SCALE_FACTOR();
				positionInPixelsY_ = positionY_ * CC_CONTENT_SCALE_FACTOR();
				dirty_ = true;
			}
		}
		
		/** sets the lens center position */
		public void setPosition(CGPoint p) {
			setPosition(p.x, p.y);
		}

		@Override
		public void update(float time)
		{ 
			// Vertices are rewritten only while dirty_ is set, and dirty_ is cleared after one
			// pass. Later frames keep the last written grid until setPosition moves the center, so
			// time has no effect on this action.
			if( dirty_ )
	        {               
	            float xx ,yy, r;
	            
	            for (int i = 0; i < gridSize_.x+1; ++i)
	            {
	                for (int j = 0; j < gridSize_.y+1; ++j)
	                {   
	                	
	                	ccVertex3F v = originalVertex(ccg(i,j));
	                	
	                    xx = positionInPixelsX_ - v.x;
	                    yy = positionInPixelsY_ - v.y;
						r = CGPointExtension.ccpLength(xx, yy);
	                    
	                    if( r < radius_ )
	                    {
							float pre_log = ( radius_ - r ) / radius_;
							// The log of 0 is negative infinity. Clamping keeps new_r finite when
							// rounding lands a vertex right on the rim.
							if( pre_log == 0 ) pre_log = 0.001f;
							
							// pre_log raised to the power of the lens effect, scaled by the radius
							float new_r = (float)(Math.exp((float)(Math.log( pre_log ) * lensEffect_)) * radius_);
							// A vertex exactly at the center has zero length and cannot be
							// normalized, so its z is left unchanged.
							if( CGPointExtension.ccpLength(xx, yy) > 0 ) {
								CGPointExtension.ccpNormalize(xx, yy, tmpPoint);
								xx = tmpPoint.x;
								yy = tmpPoint.y;
								
								// The unit vector scaled by new_r has length new_r, so new_l
								// equals new_r whenever this branch runs.
								float new_l = CGPointExtension.ccpLength(xx*new_r, yy*new_r);
								v.z += (new_l * lensEffect_);
							}
	                    }

	                    setVertex(ccg(i,j), v);
	                }       
	            }
	            dirty_ = false;
	        }
	    }

	}

	/** CCFlipX3D action */
	public static class CCFlipX3D extends CCActionGrid.CCGrid3DAction
	{
		@Override
		public void initWithDuration(float duration)
		{
			super.initWithSize(ccg(1,1), duration);
		}
		
		@Override
		public void initWithSize(ccGridSize gridSize, float duration)
		{
			// Only the four corner vertices are moved below, so any other grid size is rejected.
			if( gridSize.x != 1 || gridSize.y != 1 )
	        {
	            throw new IllegalArgumentException("FlipX3D: Grid size must be (1,1)");
	        }

	        super.initWithSize(gridSize, duration);

		}

		@Override
		public void update(float time)
		{
			// time runs from 0 to 1, so mz goes 0 → 1 → 0 over the flip, while the halved angle
			// drives mx from 1 to 0.
			float angle = (float)Math.PI * time;  // 180 degrees
	        float mz = (float)Math.sin( angle );
	        angle = angle / 2.0f;     // x calculates degrees from 0 to 90
	        float mx = (float)Math.cos( angle );

	        ccVertex3F	tmp = new ccVertex3F();

	        ccVertex3F	v0 = originalVertex( ccg(1,1) );
	        ccVertex3F	v1 = originalVertex( ccg(0,0) );

	        float	x0 = v0.x;
	        float	x1 = v1.x;
	        ccGridSize		a, b, c, d;

	        // A flipped grid has vertex (0,0) to the right of (1,1). The roles of the corners are
	        // then swapped so the same edge stays hinged.
	        if ( x0 > x1 )
	        {
	            // Normal Grid
	            a = ccg(0,0);
	            b = ccg(0,1);
	            c = ccg(1,0);
	            d = ccg(1,1);
	            tmp.x = x0;
	        }
	        else
	        {
	            // Reversed Grid
	            c = ccg(0,0);
	            d = ccg(0,1);
	            a = ccg(1,0);
	            b = ccg(1,1);
	            tmp.x = x1;
	        }

	        tmp.y = tmp.x;
	        // At time 0.5 with a width of 480, mx = cos(π/4) ≈ 0.707, so x becomes 480 × (1 −
	        // 0.707) ≈ 140.6.
	        tmp.x = tmp.y - (tmp.y*mx);
			// tmp.y still holds the full width here. At time 0.5 with width 480, mz is 1 and z =
			// floor(480 / 4) = 120. The z offset peaks mid-flip and returns to 0 at time 1.
			tmp.z = (float)Math.abs( Math.floor( (tmp.y*mz) / 4 ) );

	        ccVertex3F v = originalVertex(a);
	        v.x = tmp.x;
	        v.z += tmp.z;
	        setVertex(a,v);

	        v = originalVertex(b);
	        v.x = tmp.x;
	        v.z += tmp.z;
	        setVertex(b,v);

	        // The far corners move opposite to a and b, so the sheet turns about its middle
	        // instead of one edge.
	        v = originalVertex(c);
	        v.x -= tmp.x;
	        v.z -= tmp.z;
	        setVertex(c,v);

	        v = originalVertex(d);
	        v.x -= tmp.x;
	        v.z -= tmp.z;
	        setVertex(d,v);
		}
	}

	/** CCFlipY3D action */
	public static class CCFlipY3D extends CCFlipX3D
	{
		
		@Override
		public void update(float time)
		{
			float angle = (float)Math.PI * time;  // 180 degrees
	        float mz = (float)Math.sin( angle );
	        angle = angle / 2.0f;     // x calculates degrees from 0 to 90
	        float my = (float)Math.cos( angle );

	        ccVertex3F	tmp = new ccVertex3F();

	        ccVertex3F	v0 = originalVertex( ccg(1,1) );
	        ccVertex3F	v1 = originalVertex( ccg(0,0) );

	        float	y0 = v0.y;
	        float	y1 = v1.y;
	        ccGridSize		a, b, c, d;

	        if ( y0 > y1 )
	        {
	            // Normal Grid
	            a = ccg(0,0);
	            b = ccg(0,1);
	            c = ccg(1,0);
	            d = ccg(1,1);
	            tmp.y = y0;
	        }
	        else
	        {
	            // Reversed Grid
	            b = ccg(0,0);
	            a = ccg(0,1);
	            d = ccg(1,0);
	            c = ccg(1,1);
	            tmp.y = y1;
	        }

			// z must use the full height before tmp.y is overwritten on the next line. Swapping
			// the two steps would shrink the lift.
			tmp.z = (float)Math.abs( Math.floor( (tmp.y*mz) / 4 ) );

	        tmp.y = tmp.y - (tmp.y*my);

	        ccVertex3F v = originalVertex(a);
	        v.y = tmp.y;
	        v.z += tmp.z;
	        setVertex(a,v);

			v = originalVertex(b);
	        v.y -= tmp.y;
	        v.z -= tmp.z;
	        setVertex(b,v);

	        v = originalVertex(c);
	        v.y = tmp.y;
	        v.z += tmp.z;
	        setVertex(c,v);

	        v = originalVertex(d);
	        v.y -= tmp.y;
	        v.z -= tmp.z;
	        setVertex(d,v);

		}

	}

	/** CCWave3D action */
	public static class CCWave3D extends CCActionGrid.CCGrid3DAction
	{
		
		protected int waves;
		protected float amplitude;
		protected float amplitudeRate;
		
		/** creates the action with a number of waves, the waves amplitude, grid size and duration */
		public static <T extends CCWave3D> T actionWithWaves(Class<T> actionClass, int wav, float amp, ccGridSize gridSize, float d)
		{
			T action = alloc(actionClass);
			action.initWithWaves(wav, amp,gridSize, d);
			return action;
		}
		
		/** initializes the action with a number of waves, the waves amplitude, the grid size and duration */
		public void initWithWaves(int wav, float amp, ccGridSize gridSize, float d)
		{
			super.initWithSize(gridSize, d);

			waves = wav;
			amplitude = amp;
			amplitudeRate = 1.0f;
		}

		/** returns the amplitude of the effect */
		public float amplitude() {
			return amplitude;
		}

		/** sets the amplitude of the effect */
		public void setAmplitude(float a) {
			amplitude = a;
		}

		/** returns the amplitude rate of the effect */
		public float amplitudeRate() {
			return amplitudeRate;
		}

		/** sets the amplitude rate of the effect <br />
		 * The parameter <code>a</code> is [0, 1], which is a percentage value.
		 */
		@Override
		public void setAmplitudeRate(float a) {
			amplitudeRate = a;
		}
		
		@Override
		public void update(float time)
		{
			for (int i = 0; i < gridSize_.x+1; ++i)
			{
				for (int j = 0; j < gridSize_.y+1; ++j)
				{
					ccVertex3F v = originalVertex( ccg(i,j) );
					
					// The phase depends on x + y, so the crests run diagonally across the grid.
					// Only z changes, and x and y keep their original values.
					v.z = (v.z + (float)Math.sin(time * (float)Math.PI * waves * 2 + (v.y+v.x) * 0.01f) * amplitude * amplitudeRate);
					
	                setVertex( ccg(i,j), v );
				}
			}
		}
	}
}
