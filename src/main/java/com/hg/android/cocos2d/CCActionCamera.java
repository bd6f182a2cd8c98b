package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

/**
 * Base class for Camera actions
 */
public class CCActionCamera extends CCActionInterval
{
	protected float[] centerOrig = new float[3];
	protected float[] eyeOrig = new float[3];
	protected float[] upOrig = new float[3];
	
	/**
	 * Orbits the target's camera eye around the centre captured at start, on a sphere whose radius
	 * and angles change linearly over the action.
	 */
	public static class CCOrbitCamera extends CCActionCamera
	{
		protected float radius;		// radius of the sphere
		protected float deltaRadius; // change of the radius over the action

		protected float angleZ;		// Zenith angle of the sphere
		protected float deltaAngleZ;	// delta angle Zenith of the sphere
		protected float angleX;		// Azimuth angle of the sphere
		protected float deltaAngleX;	// delta angle Azimuth of the sphere

		protected float radZ;
		protected float radDeltaZ; 
		protected float radX;
		protected float radDeltaX;
		
		/**
		 * Creates an OrbitCamera action.
		 * 
		 * @param duration The duration of the action
		 * @param radius Radius of the sphere
		 * @param deltaRadius Change of the radius over the action
		 * @param angleZ Zenith angle of the sphere, in degrees
		 * @param deltaAngleZ Delta angle Zenith of the sphere, in degrees
		 * @param angleX Azimuth angle of the sphere, in degrees
		 * @param deltaAngleX Delta angle Azimuth of the sphere, in degrees
		 * @return Returns the created action
		 */
		public static <T extends CCOrbitCamera> T actionWithDuration(Class<T> clazz, float duration, float radius, float deltaRadius, float angleZ, float deltaAngleZ, float angleX, float deltaAngleX)
		{
			T action = NSObject.alloc(clazz);
			action.initWithDuration(duration, radius, deltaRadius, angleZ, deltaAngleZ, angleX, deltaAngleX);
			
			return action;
		}
		
		@Override
		protected void copy(Object other)
		{
			CCOrbitCamera otherTyped = (CCOrbitCamera)other;
			super.copy(otherTyped);
			
			radius = otherTyped.radius;
			deltaRadius = otherTyped.deltaRadius;
			angleZ = otherTyped.angleZ;
			deltaAngleZ = otherTyped.deltaAngleZ;
			angleX = otherTyped.angleX;
			deltaAngleX = otherTyped.deltaAngleX;
			radZ = otherTyped.radZ;
			radDeltaZ = otherTyped.radDeltaZ;
			radX = otherTyped.radX;
			radDeltaX = otherTyped.radDeltaX;
		}
		
		/**
		 * Inits the OrbitCamera.
		 * 
		 * @param duration The duration of the action
		 * @param radius Radius of the sphere
		 * @param deltaRadius Change of the radius over the action
		 * @param angleZ Zenith angle of the sphere, in degrees
		 * @param deltaAngleZ Delta angle Zenith of the sphere, in degrees
		 * @param angleX Azimuth angle of the sphere, in degrees
		 * @param deltaAngleX Delta angle Azimuth of the sphere, in degrees
		 */
		public void initWithDuration(float duration, float radius, float deltaRadius, float angleZ, float deltaAngleZ, float angleX, float deltaAngleX)
		{
			super.initWithDuration(duration);
			
			this.radius = radius;
			this.deltaRadius = deltaRadius;
			this.angleZ = angleZ;
			this.deltaAngleZ = deltaAngleZ;
			this.angleX = angleX;
			this.deltaAngleX = deltaAngleX;
			
			radDeltaZ = CCMacros.CC_DEGREES_TO_RADIANS(deltaAngleZ);
			radDeltaX = CCMacros.CC_DEGREES_TO_RADIANS(deltaAngleX);
		}
		
		@Override
		public void update(float dt)
		{
			// The radius is scaled by the camera's Z eye distance, matching the division by it in
			// sphericalRadius.
			float r = (radius + deltaRadius * dt) * CCCamera.getZEye();
			float za = radZ + radDeltaZ * dt;
			float xa = radX + radDeltaX * dt;
			
			//center Obj
			double i = centerOrig[0] + r * (Math.sin(za) * Math.cos(xa));
			double j = centerOrig[1] + r * (Math.sin(za) * Math.sin(xa));
			double k = centerOrig[2] + r * Math.cos(za);

			//eye Obj
			((CCNode)target_).camera().setEye((float)i, (float)j, (float)k);
		}

		/**
		 * Scratch buffer reused to avoid allocating during the calculation. It is overwritten, so
		 * its contents must not be relied on between calls.
		 */
		private float[] __sphericalValues = new float[3];
		
		public void sphericalRadius(float[] returnValues)
		{
			CCCamera camera = ((CCNode)target_).camera();
			
			camera.eye(__sphericalValues);
			float eyeX = __sphericalValues[0];
			float eyeY = __sphericalValues[1];
			float eyeZ = __sphericalValues[2];
			
			camera.center(__sphericalValues);
			float centerX = __sphericalValues[0];
			float centerY = __sphericalValues[1];
			float centerZ = __sphericalValues[2];
			
			float r = (float)Math.sqrt((eyeX - centerX) * (eyeX - centerX) + (eyeY - centerY) * (eyeY - centerY) + (eyeZ - centerZ) * (eyeZ - centerZ));
			float retAngleZ = (float)Math.sqrt((eyeX - centerX) * (eyeX - centerX) + (eyeY - centerY) *(eyeY - centerY));

			// Zero distances are replaced by Float.MIN_VALUE so the divisions below never divide
			// by zero.
			if (retAngleZ == 0.0f)
				retAngleZ = Float.MIN_VALUE;

			if (r == 0.0f)
				r = Float.MIN_VALUE;

			float retAngleX;
			
			if (eyeX - centerX < 0)
				retAngleX = (float)(Math.PI - Math.sin((eyeY - centerY) / retAngleZ));
			else
				retAngleX = (float)(Math.asin((eyeY - centerY) / retAngleZ));
			
			float retRadius = r / CCCamera.getZEye();
			// Result order is radius, zenith in radians, azimuth in radians.
			float retAngleZTmp = (float)Math.acos((eyeZ - centerZ)/r);

			returnValues[0] = retRadius;
			returnValues[1] = retAngleZTmp;
			returnValues[2] = retAngleX;
		}
		
		@Override
		public void startWithTarget(NSObject target)
		{
			super.startWithTarget(target);; 
			// The spherical values are computed here, but the start angles below come from the
			// constructor arguments, not from that result.
			sphericalRadius(__sphericalValues);
			
			radZ = CCMacros.CC_DEGREES_TO_RADIANS(angleZ);
			radX = CCMacros.CC_DEGREES_TO_RADIANS(angleX);
		}
		
	}	
	
	@Override
	protected void copy(Object other)
	{
		CCActionCamera otherTyped = (CCActionCamera)other;
		super.copy(otherTyped);
		
		centerOrig[0] = otherTyped.centerOrig[0]; centerOrig[1] = otherTyped.centerOrig[1]; centerOrig[2] = otherTyped.centerOrig[2];
		eyeOrig[0] = otherTyped.eyeOrig[0]; eyeOrig[1] = otherTyped.eyeOrig[1]; eyeOrig[2] = otherTyped.eyeOrig[2];
		upOrig[0] = otherTyped.upOrig[0]; upOrig[1] = otherTyped.upOrig[1]; upOrig[2] = otherTyped.upOrig[2];
	}
	
	/**
	 * Snapshots the target camera's centre, eye and up vectors. update orbits around this saved
	 * centre.
	 */
	@Override
	public void startWithTarget(NSObject target)
	{
		super.startWithTarget(target);
		
		CCCamera camera = ((CCNode)target_).camera();
		camera.center(centerOrig);
		camera.eye(eyeOrig);
		camera.up(upOrig);
	}

	@Override
	public CCActionInterval reverse()
	{
		return CCReverseTime.actionWithAction(CCReverseTime.class, this);
	}
}
