package com.hg.android.cocos2d;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.ResHandler;
import android.util.Base64;
import com.hg.android.CoreTypes.NSDictionary;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCTypes.ccColor4F;
import com.hg.android.cocos2d.support.CCFileUtils;
import com.hg.android.cocos2d.support.CGPointExtension;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/** @file
  Particle System base class.
  Attributes of a Particle System:
   - emission rate of the particles
   - Gravity Mode (Mode A): 
       - gravity
       - direction
       - speed +- variance
       - tangential acceleration +- variance
       - radial acceleration +- variance
   - Radius Mode (Mode B): 
       - startRadius +- variance
       - endRadius +- variance
       - rotate +- variance
   - Properties common to all modes: 
       - life +- life variance 
       - start spin +- variance 
       - end spin +- variance 
       - start size +- variance 
       - end size +- variance 
       - start color +- variance 
       - end color +- variance 
       - life +- variance
       - blending function
       - texture

  cocos2d supports the gravity and radius mode.
  
  The duration of the particles can be lifespan +- lifespan variance.
  So if the life span of a particle is 0.5 and the life span variance is 0.5, the partcle can live from 0 to 1 seconds.
*/

public class CCParticleSystem extends CCNode implements CCProtocols.CCTextureProtocol {
	public int particleIdx;
	/** tCCPositionType is the type of position of the particle.
	 The Type of position will affect how the position will be modified during the simulation of the particle.
	 */
	public enum tCCPositionType {
		/// Living particles are attached to the world and are unaffected by emitter repositioning.
		kCCPositionTypeFree,
		/// Living particles are attached to the world but will follow the emitter repositioning.
		/// Use case: Attach an emitter to an sprite, and you want that the emitter follows the sprite.
		kCCPositionTypeRelative,
		/// Living particles are attached to the emitter and are translated along with it.
		kCCPositionTypeGrouped,
	};
	/** Type of particle emitter */
	public enum tCCEmitterMode {
		/** Gravity mode (A mode) */
		kCCParticleModeGravity,
		/** Radius mode (B mode) */
		kCCParticleModeRadius
	};
	
	public static final int kCCParticleStartSizeEqualToEndSize = -1;
	public static final int kCCParticleDurationInfinity = -1;

	/** aliases of the constants above */
	public static final int kParticleStartSizeEqualToEndSize = kCCParticleStartSizeEqualToEndSize;
	public static final int kParticleDurationInfinity = kCCParticleDurationInfinity;
	public static final int kCCParticleStartRadiusEqualToEndRadius = -1;

	/** marker interface for the emitter mode specific parameters */
	public interface emitterMode {}

	public static class emitterModeA implements emitterMode {
		/** Gravity value. Only available in 'Gravity' mode. */
		public CGPoint gravity;
		/** speed of each particle. Only available in 'Gravity' mode.  */
		public float speed;
		/** speed variance of each particle. Only available in 'Gravity' mode. */
		public float speedVar;
		/** tangential acceleration of each particle. Only available in 'Gravity' mode. */
		public float tangentialAccel;
		/** tangential acceleration variance of each particle. Only available in 'Gravity' mode. */
		public float tangentialAccelVar;
		/** radial acceleration of each particle. Only available in 'Gravity' mode. */
		public float radialAccel;
		/** radial acceleration variance of each particle. Only available in 'Gravity' mode. */
		public float radialAccelVar;

		/** Construct with default values */
		public emitterModeA() {
			gravity = new CGPoint();
		}
	};
	public static class emitterModeB implements emitterMode {
		/** The starting radius of the particles. Only available in 'Radius' mode. */
		public float startRadius;
		/** The starting radius variance of the particles. Only available in 'Radius' mode. */
		public float startRadiusVar;
		/** The ending radius of the particles. Only available in 'Radius' mode. */
		public float endRadius;					// CCParticleSystem.kCCParticleStartRadiusEqualToEndRadius to indicate that the endRadius is not used.
		/** The ending radius variance of the particles. Only available in 'Radius' mode. */
		public float endRadiusVar;
		/** Number of degress to rotate a particle around the source pos per second. Only available in 'Radius' mode. */
		public float rotatePerSecond;
		/** Variance in degrees for rotatePerSecond. Only available in 'Radius' mode. */
		public float rotatePerSecondVar;
	};

	/** a particle structure */
	public static class tCCParticle {
		/** Position of the particle */
		public CGPoint pos;
		/** Start position of the particle */
		public CGPoint startPos;
		/** Color of the particle */
		public ccColor4F color;
		/** Delta color of the particle color*/
		public ccColor4F deltaColor;

		/** size of the particle */
		public float size;
		/** size delta per lifetime */
		public float deltaSize;
		/** Rotation of the particle */
		public float rotation;
		/** Rotation delta per lifetime */
		public float deltaRotation;
		/** remaining life time in seconds */
		public float timeToLive;

		/** mode specific parameter */
		public tCCParticleMode mode;

		/** default constructor */
		public tCCParticle() {
			pos = new CGPoint();
			startPos = new CGPoint();
			color = new ccColor4F();
			deltaColor = new ccColor4F();
		}

		/** structure that contains the values in each particle abstract: in Gravity mode */
		public static class tCCParticleModeA implements tCCParticleMode {
			/** A modifier of acceleration towards the gravity center of each particle.
			 *  A negative value lets it move away from the radius. */
			public float radialAccel;
			/** A modifier of acceleration tangential to the gravity center of each particle
			 *  A negative value lets it move the opposite direction (e.g. a swirl). */
			public float tangentialAccel;
			/** direction of the particle */
			public CGPoint dir;

			/** default constructor */
			public tCCParticleModeA() {
				dir = new CGPoint();
			};
		}
		/** structure that contains the values in each particle abstract: in Radius mode */
		public static class tCCParticleModeB implements tCCParticleMode {
			/** The starting radius of the particles. */
			public float radius;
			/** The starting radius delta per particle life time. */
			public float deltaRadius;
			/** The starting angle of the particles. */
			public float angle;
			/** The number of degrees to rotate a particle around the source point per second */
			public float degreesPerSecond;
		}

		/** marker interface for particle specific properties (tCCParticleModeA and tCCParticleModeB) */
		public interface tCCParticleMode {}
	}

	/** "Public" fields */

	/** Array of particles */
	public tCCParticle[] particles;
	/** Is the emitter active */
	protected boolean active;
	/** rate of particles emitted per second */
	protected float emissionRate;
	/** How many seconds the emitter will run. -1 means 'forever' */
	protected float duration;
	/** sourcePosition of the emitter */
	protected CGPoint sourcePosition = new CGPoint();
	/** Position variance of the emitter */
	protected CGPoint posVar = new CGPoint();
	/** life, and life variation of each particle */
	protected float life;
	/** life variance of each particle */
	protected float lifeVar;
	/** angle and angle variation of each particle */
	protected float angle;
	/** angle variance of each particle */
	protected float angleVar;

	/** Type of emitter. Is one of tCCEmitterMode values */
	protected int emitterMode_;
	/** physics mode specific parameters */
	protected emitterMode mode;

	/** start size in pixels of each particle */
	protected float startSize;
	/** size variance in pixels of each particle */
	protected float startSizeVar;
	/** end size in pixels of each particle */
	protected float endSize;
	/** end size variance in pixels of each particle */
	protected float endSizeVar;
	/** start color of each particle */
	protected ccColor4F startColor = new ccColor4F();
	/** start color variance of each particle */
	protected ccColor4F startColorVar = new ccColor4F();
	/** end color and end color variation of each particle */
	protected ccColor4F endColor = new ccColor4F();
	/** end color variance of each particle */
	protected ccColor4F endColorVar = new ccColor4F();
	/** initial angle of each particle */
	protected float startSpin;
	/** final angle of each particle */
	protected float endSpin;
	/** initial angle variance of each particle */
	protected float startSpinVar;
	/** final angle variance of each particle */
	protected float endSpinVar;

	/** texture of the particles */
	protected CCTexture2D texture_;
	/** blend function */
	protected int[] blendFunc_ = new int[2];

	/** "private" fields */

	/** number of particles particleCount */
	protected int particleCount;
	/** maximum particles of the system */
	protected int totalParticles;
	/** time elapsed since the start of the system (in seconds) */
	protected float elapsed;
	/** emitCounter */
	protected float emitCounter;
	/** Optimization: Calculating the new position is minor. Precalculate them during update */
	private CGPoint currentPosition = new CGPoint();
	/** Auto remove when particle finishes */
	protected boolean autoRemoveOnFinish_;
	/** tCCPositionType of the particles. Default: kCCPositionTypeFree */
	protected tCCPositionType positionType_;

	/** temorary cache objects to reduce object allocations above calculations */
	private CGPoint tmp = new CGPoint();
	private CGPoint radial = new CGPoint();
	private CGPoint tangential = new CGPoint();

	/*** Static methods *** */
	public static <T extends CCParticleSystem> T particleWithFile(final Class<T> particleSystemClass, String plistFile) {
		T ret = (T) NSObject.alloc(particleSystemClass);
		ret.initWithFile(plistFile);
		return ret;
	}

	/** Public Methods, ordered as in cocos2d */

	/** stops emitting particles */
	public void stopSystem() {
		active = false;
		// Setting elapsed to duration, together with active false, stops emission right away.
		// Particles already alive keep updating until they expire.
		elapsed = duration;
		emitCounter = 0;
	}
	/** Add a particle to the emitter */
	public boolean addParticle() {
		// don't create a particle if the emitter is full
		if (isFull())
			return false;

		// A new particle object is allocated each time. Slots past particleCount may still hold
		// dead particles from earlier, left over from the swap-removal in update.
		tCCParticle particle = new tCCParticle();
		particles[particleCount] = particle;
		initParticle(particle);
		particleCount++;

		return true;
	}
	@Override
	public void init() {
		throw new IllegalStateException("Particle.init shall not be called. Use initWithTotalParticles instead.");
	}
	/** Initializes a system with a fixed number of particles */
	public void initWithTotalParticles(int totalParticles) {
		// super.init is called directly because this class's own init always throws. Subclasses
		// therefore have to go through initWithTotalParticles.
		super.init();

		this.totalParticles = totalParticles;
		particles = new tCCParticle[totalParticles];

		// default, active
		active = true;

		// default blend function: GL_ONE, GL_ONE_MINUS_SRC_ALPHA
		blendFunc_[0] = 1;
		// The values are the GL enum constants; 771 is GL_ONE_MINUS_SRC_ALPHA. This pair is the
		// default for premultiplied alpha, and setTexture and setBlendAdditive compare against it.
		blendFunc_[1] = 771;

		// default movement type;
		positionType_ = tCCPositionType.kCCPositionTypeFree;

		// by default be in mode A:
		emitterMode_ = tCCEmitterMode.kCCParticleModeGravity.ordinal();

		mode = new emitterModeA();

		autoRemoveOnFinish_ = false;

		// Scheduling starts here, so any system built through initWithTotalParticles receives
		// update calls.
		scheduleUpdateWithPriority(1);
	}
	/** Hook called at the end of each update */
	public void postStep() {
	}

	/** Initializes a particle */
	public void initParticle(tCCParticle particle) {
		// timeToLive
		// no negative life
		particle.timeToLive = Math.max(0, life + lifeVar * CCMacros.CCRANDOM_MINUS1_1());		

		// position
		particle.pos.x = sourcePosition.x + posVar.x * CCMacros.CCRANDOM_MINUS1_1();
		particle.pos.x *= CCMacros.CC_CONTENT_SCALE_FACTOR();
		particle.pos.y = sourcePosition.y + posVar.y * CCMacros.CCRANDOM_MINUS1_1();
		particle.pos.y *= CCMacros.CC_CONTENT_SCALE_FACTOR();

		// Color
		ccColor4F start = new ccColor4F();
		start.r = startColor.r + startColorVar.r * CCMacros.CCRANDOM_MINUS1_1();
		start.g = startColor.g + startColorVar.g * CCMacros.CCRANDOM_MINUS1_1();
		start.b = startColor.b + startColorVar.b * CCMacros.CCRANDOM_MINUS1_1();
		start.a = startColor.a + startColorVar.a * CCMacros.CCRANDOM_MINUS1_1();

		ccColor4F end = new ccColor4F();
		end.r = endColor.r + endColorVar.r * CCMacros.CCRANDOM_MINUS1_1();
		end.g = endColor.g + endColorVar.g * CCMacros.CCRANDOM_MINUS1_1();
		end.b = endColor.b + endColorVar.b * CCMacros.CCRANDOM_MINUS1_1();
		end.a = endColor.a + endColorVar.a * CCMacros.CCRANDOM_MINUS1_1();

		particle.color = start;
		// The deltas are divided by timeToLive, which can be exactly 0 after the max(0, ...)
		// clamp. The result is then Infinity or NaN, but update removes such a particle before it
		// is drawn because timeToLive - dt is not > 0.
		particle.deltaColor.r = (end.r - start.r) / particle.timeToLive;
		particle.deltaColor.g = (end.g - start.g) / particle.timeToLive;
		particle.deltaColor.b = (end.b - start.b) / particle.timeToLive;
		particle.deltaColor.a = (end.a - start.a) / particle.timeToLive;

		// size
		float startS = Math.max(0, startSize + startSizeVar * CCMacros.CCRANDOM_MINUS1_1());

		// generate a random size in pixels for the bounding box
		startS *= CCMacros.CC_CONTENT_SCALE_FACTOR();

		particle.size = startS;
		// The comparison is with the -1 marker, so a requested end size of exactly -1 keeps the
		// size constant. Any other negative end size is clamped to 0 below.
		if (endSize == kCCParticleStartSizeEqualToEndSize)
			particle.deltaSize = 0;
		else {
			float endS = Math.max(0, endSize + endSizeVar * CCMacros.CCRANDOM_MINUS1_1());
			// generate another random size in point for the bounding box
			endS *= CCMacros.CC_CONTENT_SCALE_FACTOR();
			particle.deltaSize = (endS - startS) / particle.timeToLive;
		}

		// rotation
		float startA = startSpin + startSpinVar * CCMacros.CCRANDOM_MINUS1_1();
		float endA = endSpin + endSpinVar * CCMacros.CCRANDOM_MINUS1_1();
		particle.rotation = startA;
		particle.deltaRotation = (endA - startA) / particle.timeToLive;

		// position
		if (positionType_ == tCCPositionType.kCCPositionTypeFree)
			particle.startPos.set(convertToWorldSpace(CGGeometry.CGPointZero));
		else if (positionType_ == tCCPositionType.kCCPositionTypeRelative)
			particle.startPos.set(position);
		particle.startPos.mult(CCMacros.CC_CONTENT_SCALE_FACTOR());

		// direction
		float a = CCMacros.CC_DEGREES_TO_RADIANS(angle + angleVar * CCMacros.CCRANDOM_MINUS1_1());

		// Mode Gravity: A
		if (emitterMode_ == tCCEmitterMode.kCCParticleModeGravity.ordinal()) {
			// This cast relies on mode being an emitterModeA whenever emitterMode_ says gravity.
			// setEmitterMode and initWithDictionary keep the two fields in step, so emitterMode_
			// should not be changed directly.
			emitterModeA modeA = (emitterModeA) mode;
			CGPoint v = CGGeometry.CGPointMake((float) Math.cos(a), (float) Math.sin(a));
			float s = modeA.speed + modeA.speedVar * CCMacros.CCRANDOM_MINUS1_1();
			s *= CCMacros.CC_CONTENT_SCALE_FACTOR();	

			// direction
			tCCParticle.tCCParticleModeA par = new tCCParticle.tCCParticleModeA();
			par.dir = CGPointExtension.ccpMult( v, s);

			// radial accel
			par.radialAccel = (modeA.radialAccel + modeA.radialAccelVar * CCMacros.CCRANDOM_MINUS1_1());
			par.radialAccel *= CCMacros.CC_CONTENT_SCALE_FACTOR();

			// tangential accel
			par.tangentialAccel = (modeA.tangentialAccel + modeA.tangentialAccelVar * CCMacros.CCRANDOM_MINUS1_1());
			par.tangentialAccel *= CCMacros.CC_CONTENT_SCALE_FACTOR();

			particle.mode = par;
		}

		// Mode Radius: B
		else {
			emitterModeB modeB = (emitterModeB) mode;
			// Set the default diameter of the particle from the source position
			float startRadius = modeB.startRadius + modeB.startRadiusVar * CCMacros.CCRANDOM_MINUS1_1();
			float endRadius = modeB.endRadius + modeB.endRadiusVar * CCMacros.CCRANDOM_MINUS1_1();
			startRadius *= CCMacros.CC_CONTENT_SCALE_FACTOR();
			endRadius *= CCMacros.CC_CONTENT_SCALE_FACTOR();

			tCCParticle.tCCParticleModeB par = new tCCParticle.tCCParticleModeB();

			par.radius = startRadius;
			// The marker test uses the configured endRadius, before variance is added, so a -1
			// endRadius gives a constant radius whatever endRadiusVar is.
			if (modeB.endRadius == kCCParticleStartRadiusEqualToEndRadius)
				par.deltaRadius = 0;
			else
				par.deltaRadius = (endRadius - startRadius) / particle.timeToLive;

			par.angle = a;
			par.degreesPerSecond = CCMacros.CC_DEGREES_TO_RADIANS(modeB.rotatePerSecond + modeB.rotatePerSecondVar * CCMacros.CCRANDOM_MINUS1_1());

			particle.mode = par;
		}
	}
	/** tCCParticle initializers */
	public void initWithDictionary(NSDictionary dictionary) {
		// maxParticles is truncated to an int, and it sizes the particle array.
		int maxParticles = (int) dictionary.getFloatValue("maxParticles");
		// self, not super
		initWithTotalParticles(maxParticles);

		// angle
		angle   = dictionary.getFloatValue("angle");
		angleVar = dictionary.getFloatValue("angleVariance");

		// duration
		duration = dictionary.getFloatValue("duration");

		// blend function
		blendFunc_[0] = dictionary.getIntValue("blendFuncSource");
		blendFunc_[1] = dictionary.getIntValue("blendFuncDestination");

		// color
		float r = dictionary.getFloatValue("startColorRed");
		float g = dictionary.getFloatValue("startColorGreen");
		float b = dictionary.getFloatValue("startColorBlue");
		float a = dictionary.getFloatValue("startColorAlpha");
		startColor = new ccColor4F(r, g, b, a);

		r = dictionary.getFloatValue("startColorVarianceRed");
		g = dictionary.getFloatValue("startColorVarianceGreen");
		b = dictionary.getFloatValue("startColorVarianceBlue");
		a = dictionary.getFloatValue("startColorVarianceAlpha");
		startColorVar = new ccColor4F(r, g, b, a);

		r = dictionary.getFloatValue("finishColorRed");
		g = dictionary.getFloatValue("finishColorGreen");
		b = dictionary.getFloatValue("finishColorBlue");
		a = dictionary.getFloatValue("finishColorAlpha");
		endColor = new ccColor4F(r, g, b, a);

		r = dictionary.getFloatValue("finishColorVarianceRed");
		g = dictionary.getFloatValue("finishColorVarianceGreen");
		b = dictionary.getFloatValue("finishColorVarianceBlue");
		a = dictionary.getFloatValue("finishColorVarianceAlpha");
		endColorVar = new ccColor4F(r, g, b, a);

		// particle size
		startSize = dictionary.getFloatValue("startParticleSize");
		startSizeVar = dictionary.getFloatValue("startParticleSizeVariance");
		endSize = dictionary.getFloatValue("finishParticleSize");
		endSizeVar = dictionary.getFloatValue("finishParticleSizeVariance");

		// position
		float x = dictionary.getFloatValue("sourcePositionx");
		float y = dictionary.getFloatValue("sourcePositiony");
		setPosition(x, y);
		posVar.x = dictionary.getFloatValue("sourcePositionVariancex");
		posVar.y = dictionary.getFloatValue("sourcePositionVariancey");

		// The emitter type is stored as the enum ordinal: 0 is gravity and 1 is radius. For any
		// other value mode stays the gravity default set by initWithTotalParticles, and
		// emitterMode() would then throw.
		emitterMode_ = (int) dictionary.getFloatValue("emitterType");

		// Mode A: Gravity + tangential accel + radial accel 
		if( emitterMode_ == tCCEmitterMode.kCCParticleModeGravity.ordinal() ) {

			emitterModeA modeA = new emitterModeA();

			// gravity
			modeA.gravity.x = dictionary.getFloatValue("gravityx");
			modeA.gravity.y = dictionary.getFloatValue("gravityy");

			// speed
			modeA.speed = dictionary.getFloatValue("speed");
			modeA.speedVar = dictionary.getFloatValue("speedVariance");

			// radial acceleration
			modeA.radialAccel = dictionary.getFloatValue("radialAcceleration");
			modeA.radialAccelVar = dictionary.getFloatValue("radialAccelVariance");

			// tangential acceleration
			modeA.tangentialAccel = dictionary.getFloatValue("tangentialAcceleration");
			modeA.tangentialAccelVar = dictionary.getFloatValue("tangentialAccelVariance");

			mode = modeA;
		}

		// or Mode B: radius movement
		else if (emitterMode_ == tCCEmitterMode.kCCParticleModeRadius.ordinal()) {
			float maxRadius = dictionary.getFloatValue("maxRadius");
			float maxRadiusVar = dictionary.getFloatValue("maxRadiusVariance");
			float minRadius = dictionary.getFloatValue("minRadius");

			emitterModeB modeB = new emitterModeB();

			// The dictionary radii are inverted: particles start at maxRadius and move toward
			// minRadius, with no end variance.
			modeB.startRadius = maxRadius;
			modeB.startRadiusVar = maxRadiusVar;
			modeB.endRadius = minRadius;
			modeB.endRadiusVar = 0;
			modeB.rotatePerSecond = dictionary.getFloatValue("rotatePerSecond");
			modeB.rotatePerSecondVar = dictionary.getFloatValue("rotatePerSecondVariance");
			mode = modeB;
		}

		// life span
		life = dictionary.getFloatValue("particleLifespan");
		lifeVar = dictionary.getFloatValue("particleLifespanVariance");

		// emission Rate
		emissionRate = totalParticles / life;

			// texture        
			// Try to get the texture from the cache
			String textureName = dictionary.getStringValue("textureFileName");
			String textureData = dictionary.getStringValue("textureImageData");

			// The texture is looked up by file name first. The embedded image data is decoded only
			// when no texture was loaded that way.
			if (textureName != null) {
				CCTexture2D	tex = CCTextureCache.sharedTextureCache().addImage(textureName);
				if (tex != null)
					setTexture(tex);
			}

			// if it fails, try to get it from the base64-gzipped data	
			if (texture_ == null && textureData != null) {
				byte[] buffer = Base64.decode(textureData, 0);
				byte[] unzipped = null;

				ByteArrayOutputStream os = null;
				GZIPInputStream is = null;
				
				try {
					is = new GZIPInputStream(new ByteArrayInputStream(buffer));
					os = new ByteArrayOutputStream(1024);
				    // The bytes are copied one at a time until read() reports the end of the stream.
				    int next;
				    while ((next = is.read()) != -1) {
				      os.write(next);
				    }
				    unzipped = os.toByteArray();
				
				} catch (IOException e) {	// do nothing
				} finally {
					try { is.close(); } catch (Exception e) {}
					try { os.close(); } catch (Exception e) {}
				}

				// unzipped stays null if decompression threw an IOException.
				if (unzipped != null) {
					Bitmap bitmap = BitmapFactory.decodeByteArray(unzipped, 0, unzipped.length);
					CCTexture2D tex = CCTextureCache.sharedTextureCache().addImage(bitmap, textureName);
					this.setTexture(tex);
				}
			}
	}
	public void initWithFile(String plistFile) {
		plistFile = CCFileUtils.fullPathFromRelativePath(plistFile);
		NSDictionary dict = NSDictionary.dictionaryWithAsset(ResHandler.getContext(), plistFile);
		initWithDictionary(dict);
	}
	/** whether the system holds its maximum number of particles */
	public boolean isFull() {
		// This is true only at exact equality. setTotalParticles keeps totalParticles within the
		// array length, so addParticle stays in bounds. update bounds
		// emission with the same field.
		return (particleCount == totalParticles);
	}
	/** update emitter's status (dt = delta time of the frame) */
	@Override
	public void update(float dt) {
		if (active() && emissionRate() != 0) {
			float rate = 1.0f / emissionRate;

			// Each loop pass subtracts one emission interval from emitCounter and emits one
			// particle, so a long frame can emit several at once. Example: emissionRate 10 gives
			// rate 0.1; with emitCounter 0.05 and dt 0.3 the sum is 0.35, three particles are
			// added and 0.05 carries into the next frame. The particleCount check stops the loop
			// once the array is full, and any leftover time then stays in emitCounter.
			for (emitCounter += dt; particleCount < totalParticles && emitCounter > rate; emitCounter -= rate)
				addParticle();

			elapsed += dt;
			if (duration != -1 && duration < elapsed)
				stopSystem();
		}

		particleIdx = 0;

		// currentPosition must be cleared first, because in grouped mode neither branch sets it
		// and it has to stay at zero. startPos is scaled the same way in initParticle, so both
		// values are in the same units.
		currentPosition.clear();
		if (positionType_ == tCCPositionType.kCCPositionTypeFree)
			currentPosition.set(convertToWorldSpace(CGGeometry.CGPointZero));
		else if (positionType_ == tCCPositionType.kCCPositionTypeRelative)
			currentPosition.set(position);
		currentPosition.x *= CCMacros.CC_CONTENT_SCALE_FACTOR();
		currentPosition.y *= CCMacros.CC_CONTENT_SCALE_FACTOR();

		while (particleIdx < particleCount) {

			tCCParticle p = particles[particleIdx];

			// life
			p.timeToLive -= dt;

			if (p.timeToLive > 0) {

				// Mode A: gravity, direction, tangential accel & radial accel
				if (emitterMode_ == tCCEmitterMode.kCCParticleModeGravity.ordinal()) {
					
					tmp.clear();
					radial.clear();
					tangential.clear();

					tCCParticle.tCCParticleModeA modeA = (tCCParticle.tCCParticleModeA) p.mode;
					emitterModeA mode = (emitterModeA) this.mode;

					// radial acceleration
					if(p.pos.x != 0 || p.pos.y != 0) {
						radial.set( p.pos );
						radial.normalize();
					}
					tangential.set( radial );
					
					radial.mult( modeA.radialAccel );
					
					// tangential acceleration
					float tangentialX = tangential.x;
					tangential.x = -tangential.y;
					tangential.y = tangentialX;
					tangential.mult( modeA.tangentialAccel);

					// The velocity (dir) is updated first from radial, tangential and gravity
					// acceleration, then pos moves by the new velocity times dt. This is
					// semi-implicit Euler, so swapping the two steps changes the motion.
					tmp.set( radial );
					tmp.add(tangential);
					tmp.add(mode.gravity);
					tmp.mult(dt);
					modeA.dir.add(tmp);
					
					tmp.set(modeA.dir);
					tmp.mult( dt);
					p.pos.add(tmp);
				}

				// Mode B: radius movement
				else {
					tCCParticle.tCCParticleModeB modeB = (tCCParticle.tCCParticleModeB) p.mode;

					// Update the angle and radius of the particle.
					modeB.angle += modeB.degreesPerSecond * dt;
					modeB.radius += modeB.deltaRadius * dt;

					// The radius-mode position is rebuilt each frame from angle and radius instead
					// of being accumulated. The negation puts angle 0 on the negative x axis.
					p.pos.x = (float) - Math.cos(modeB.angle) * modeB.radius;
					p.pos.y = (float) - Math.sin(modeB.angle) * modeB.radius;
				}

				// color
				p.color.r += (p.deltaColor.r * dt);
				p.color.g += (p.deltaColor.g * dt);
				p.color.b += (p.deltaColor.b * dt);
				p.color.a += (p.deltaColor.a * dt);

				// size
				p.size = Math.max(0, p.size + (p.deltaSize * dt));

				// angle
				p.rotation += (p.deltaRotation * dt);

				CGPoint newPos;
				if (positionType_ == tCCPositionType.kCCPositionTypeFree
						|| positionType_ == tCCPositionType.kCCPositionTypeRelative) {
					// For free and relative modes, the drawn position is the particle offset minus
					// how far the reference point has moved since the particle was born
					// (currentPosition - startPos). Example: startPos (100,0), currentPosition
					// (130,0), pos (5,5) gives (-25,5), so the particle stays where it was while
					// the emitter moves. In grouped mode the raw offset is used and the particle
					// moves with the emitter.
					tmp.set(currentPosition);
					tmp.sub(p.startPos);
					radial.set(p.pos);
					radial.sub(tmp);
					newPos = radial;
				} else
					newPos = p.pos;

				updateQuadWithParticle(p, newPos);

				// update particle counter
				particleIdx++;
			} else {
				// life < 0
				if( particleIdx != particleCount-1 )
					particles[particleIdx] = particles[particleCount-1];
				particleCount--;

				// The update ends with return here, so postStep is skipped on the frame the system
				// removes itself.
				if( particleCount == 0 && autoRemoveOnFinish_ ) {
					unscheduleUpdate();
					parent().removeChild(this, true);
					return;
				}
			}
		}

		postStep();
	}
	public void updateQuadWithParticle(tCCParticle particle, CGPoint newPosition) {
		// should be overriden
	}

	/** implements cocos2d protocol */
	@Override
	public int[] blendFunc() {
		return blendFunc_;
	}
	@Override
	public void setBlendFunc(int[] blendFunc) {
		blendFunc_[0] = blendFunc[0];
		blendFunc_[1] = blendFunc[1];
	}
	@Override
	public CCTexture2D texture() {
		return texture_;
	}
	@Override
	public void setTexture(CCTexture2D texture) {
		// The old texture is released before the new one is retained. This holds exactly one
		// reference at a time.
		if( texture_ != null )
			texture_.release();

		if (texture != null)
			texture_ = (CCTexture2D) texture.retain();
		else
			texture_ = texture;

		// switch the default blend function to GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA for non-premultiplied textures
		if( texture_ != null && !texture.hasPremultipliedAlpha() ) {
			if( blendFunc_[0] == 1 && blendFunc_[1] == 771 ) {
				blendFunc_[0] = 770;
				blendFunc_[1] = 771;
			}
		}
	}

	@Override
	public void dealloc() {
		particles = null;
		super.dealloc();
	}
	/** Setters */
	public void setDuration(float duration) {
		this.duration = duration;
	}
	public void setSourcePosition(CGPoint sourcePosition) {
		this.sourcePosition.x = sourcePosition.x;
		this.sourcePosition.y = sourcePosition.y;
	}
	public void setPosVar(CGPoint posVar) {
		this.posVar.x = posVar.x;
		this.posVar.y = posVar.y;
	}
	public void setLife(float life) {
		this.life = life;
	}
	public void setLifeVar(float lifeVar) {
		this.lifeVar = lifeVar;
	}
	public void setAngle(float angle) {
		this.angle = angle;
	}
	public void setAngleVar(float angleVar) {
		this.angleVar = angleVar;
	}
	public void setStartSize(float startSize) {
		this.startSize = startSize;
	}
	public void setStartSizeVar(float startSizeVar) {
		this.startSizeVar = startSizeVar;
	}
	public void setEndSize(float endSize) {
		this.endSize = endSize;
	}
	public void setEndSizeVar(float endSizeVar) {
		this.endSizeVar = endSizeVar;
	}
	public void setStartColor(ccColor4F startColor) {
		this.startColor = new ccColor4F(startColor);
	}
	public void setStartColorVar(ccColor4F startColorVar) {
		this.startColorVar = new ccColor4F(startColorVar);
	}
	public void setEndColor(ccColor4F endColor) {
		this.endColor = new ccColor4F(endColor);
	}
	public void setEndColorVar(ccColor4F endColorVar) {
		this.endColorVar = new ccColor4F(endColorVar);
	}
	public void setStartSpin(float startSpin) {
		this.startSpin = startSpin;
	}
	public void setStartSpinVar(float startSpinVar) {
		this.startSpinVar = startSpinVar;
	}
	public void setEndSpin(float endSpin) {
		this.endSpin = endSpin;
	}
	public void setEndSpinVar(float endSpinVar) {
		this.endSpinVar = endSpinVar;
	}
	public void setEmitterMode(tCCEmitterMode mode) {
		// A new parameter object, with zero and default values, is created only when the mode
		// actually changes, so settings for the previous mode are lost.
		if (emitterMode_ != mode.ordinal()) {
			emitterMode_ = mode.ordinal();
			if( mode == tCCEmitterMode.kCCParticleModeGravity )
				this.mode = new emitterModeA();
			else if( mode == tCCEmitterMode.kCCParticleModeRadius )
				this.mode = new emitterModeB();
		}
	}
	public void setEmissionRate(float emissionRate) {
		this.emissionRate = emissionRate;
	}
	public void setPositionType(tCCPositionType positionType) {
		this.positionType_ = positionType;
	}
	public void setBlendAdditive(boolean blendAdditive) {
		if (blendAdditive) {
			blendFunc_[0] = 770;	// GL_SRC_ALPHA
			blendFunc_[1] = 1;		// GL_ONE
		} else {
			if (texture_ == null || texture_.hasPremultipliedAlpha()) {
				blendFunc_[0] = 1;		// GL_ONE
				blendFunc_[1] = 771;	// GL_ONE_MINUS_SRC_ALPHA
			} else {
				blendFunc_[0] = 770;	// GL_SRC_ALPHA
				blendFunc_[1] = 771;	// GL_ONE_MINUS_SRC_ALPHA
			}
		}
	}
	public void setAutoRemoveOnFinish(boolean autoRemoveOnFinish) {
		this.autoRemoveOnFinish_ = autoRemoveOnFinish;
	}
	public void setTotalParticles(int totalParticles) {
		// Only the limit changes here. The particles array keeps the size it was given at init,
		// so the limit cannot exceed that size.
		this.totalParticles = Math.min(totalParticles, particles.length);
	}

	/** Getters */
	public float duration() {
		return duration;
	}
	public CGPoint sourcePosition() {
		return sourcePosition;
	}
	public CGPoint posVar() {
		return posVar;
	}
	public float life() {
		return life;
	}
	public float lifeVar() {
		return lifeVar;
	}
	public float angle() {
		return angle;
	}
	public float angleVar() {
		return angleVar;
	}
	public float startSize() {
		return startSize;
	}
	public float startSizeVar() {
		return startSizeVar;
	}
	public float endSize() {
		return endSize;
	}
	public float endSizeVar() {
		return endSizeVar;
	}
	public ccColor4F startColor() {
		return startColor;
	}
	public ccColor4F startColorVar() {
		return startColorVar;
	}
	public ccColor4F endColor() {
		return endColor;
	}
	public ccColor4F endColorVar() {
		return endColorVar;
	}
	public float startSpin() {
		return startSpin;
	}
	public float startSpinVar() {
		return startSpinVar;
	}
	public float endSpin() {
		return endSpin;
	}
	public float endSpinVar() {
		return endSpinVar;
	}
	public tCCEmitterMode emitterMode() {
		// This throws ArrayIndexOutOfBounds if emitterMode_ is not a valid ordinal, for example an
		// unknown emitterType read from a dictionary.
		return tCCEmitterMode.values()[emitterMode_];
	}
	public float emissionRate() {
		return emissionRate;
	}
	public tCCPositionType positionType() {
		return positionType_;
	}
	public boolean autoRemoveOnFinish() {
		return autoRemoveOnFinish_;
	}
	public boolean blendAdditive() {
		return (blendFunc_[0] == 770 && blendFunc_[1] == 1);
	}
	public int particleCount() {
		return particleCount;
	}
	public int totalParticles() {
		return totalParticles;
	}
	public boolean active() {
		return active;
	}

	// gravity
	// only for emitterMode_ == tCCEmitterMode.kCCParticleModeGravity
	public CGPoint gravity() {
		// The mode-specific accessors cast mode and throw ClassCastException in the other emitter
		// mode.
		return ((emitterModeA) mode).gravity;
	}
	public void setGravity(CGPoint gravity) {
		((emitterModeA) mode).gravity.x = gravity.x;
		((emitterModeA) mode).gravity.y = gravity.y;
	}

	// speed
	// only for emitterMode_ == tCCEmitterMode.kCCParticleModeGravity
	public float speed() {
		return ((emitterModeA) mode).speed;
	}
	public void setSpeed(float speed) {
		((emitterModeA) mode).speed = speed;
	}

	// speed variance
	// only for emitterMode_ == tCCEmitterMode.kCCParticleModeGravity
	public float speedVar() {
		return ((emitterModeA) mode).speedVar;
	}
	public void setSpeedVar(float speedVar) {
		((emitterModeA) mode).speedVar = speedVar;
	}

	// tangential acceleration
	// only for emitterMode_ == tCCEmitterMode.kCCParticleModeGravity
	public float tangentialAccel() {
		return ((emitterModeA) mode).tangentialAccel;
	}
	public void setTangentialAccel(float tangentialAccel) {
		((emitterModeA) mode).tangentialAccel = tangentialAccel;
	}

	// tangential acceleration variance
	// only for emitterMode_ == tCCEmitterMode.kCCParticleModeGravity
	public float tangentialAccelVar() {
		return ((emitterModeA) mode).tangentialAccelVar;
	}
	public void setTangentialAccelVar(float tangentialAccelVar) {
		((emitterModeA) mode).tangentialAccelVar = tangentialAccelVar;
	}

	// radial acceleration
	// only for emitterMode_ == tCCEmitterMode.kCCParticleModeGravity
	public float radialAccel() {
		return ((emitterModeA) mode).radialAccel;
	}
	public void setRadialAccel(float radialAccel) {
		((emitterModeA) mode).radialAccel = radialAccel;
	}

	// radial acceleration variance
	// only for emitterMode_ == tCCEmitterMode.kCCParticleModeGravity
	public float radialAccelVar() {
		return ((emitterModeA) mode).radialAccelVar;
	}
	public void setRadialAccelVar(float radialAccelVar) {
		((emitterModeA) mode).radialAccelVar = radialAccelVar;
	}

	// Starting radius
	// only for emitterMode_ == tCCEmitterMode.kCCParticleModeRadius
	public float startRadius() {
		return ((emitterModeB) mode).startRadius;
	}
	public void setStartRadius(float startRadius) {
		((emitterModeB) mode).startRadius = startRadius;
	}

	// Starting radius variance
	// only for emitterMode_ == tCCEmitterMode.kCCParticleModeRadius
	public float startRadiusVar() {
		return ((emitterModeB) mode).startRadiusVar;
	}
	public void setStartRadiusVar(float startRadiusVar) {
		((emitterModeB) mode).startRadiusVar = startRadiusVar;
	}

	// Ending radius
	// only for emitterMode_ == tCCEmitterMode.kCCParticleModeRadius
	public float endRadius() {
		return ((emitterModeB) mode).endRadius;
	}
	public void setEndRadius(float endRadius) {
		((emitterModeB) mode).endRadius = endRadius;
	}

	// Ending radius variance
	// only for emitterMode_ == tCCEmitterMode.kCCParticleModeRadius
	public float endRadiusVar() {
		return ((emitterModeB) mode).endRadiusVar;
	}
	public void setEndRadiusVar(float endRadiusVar) {
		((emitterModeB) mode).endRadiusVar = endRadiusVar;
	}

	// Rotate per second
	// only for emitterMode_ == tCCEmitterMode.kCCParticleModeRadius
	public float rotatePerSecond() {
		return ((emitterModeB) mode).rotatePerSecond;
	}
	public void setRotatePerSecond(float degrees) {
		((emitterModeB) mode).rotatePerSecond = degrees;
	}

	// Rotate per second variance
	// only for emitterMode_ == tCCEmitterMode.kCCParticleModeRadius
	public float rotatePerSecondVar() {
		return ((emitterModeB) mode).rotatePerSecondVar;
	}
	public void setRotatePerSecondVar(float degrees) {
		((emitterModeB) mode).rotatePerSecondVar = degrees;
	}

	// additional convenience mthods
	public void resetSystem() {
		active = true;
		elapsed = 0;
		// Setting timeToLive to 0 makes the next update remove every live particle. Emission then
		// starts again because active is true.
		for( particleIdx = 0; particleIdx < particleCount; ++particleIdx )
			particles[particleIdx].timeToLive = 0;
	}
}
