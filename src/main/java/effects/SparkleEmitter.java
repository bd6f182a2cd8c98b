/*
 * Draws a burst of tinted triangles straight through OpenGL ES 1.0 as a child node of the Pasture.
 * The constructor gives every particle a random triangle shape; emit places the node at a world
 * point, adds it to the layer, spreads launch speeds over an arc and builds the vertex and colour
 * buffers. While the node is in the scene each update runs a state machine that lifts then drops,
 * moves and fades the triangles, and detaches from owner and parent once none is visible. Until
 * emit runs, update animates nothing and draw draws nothing.
 */
package effects;

import android.opengl.GLES10;

import app.game.Pasture;
import app.model.GameObject;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.CCTypes.ccColor3B;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class SparkleEmitter extends CCNode implements GameObject {

	// particle shapes: one triangle of three x/y pairs per 6 floats
	protected static final float[] UNIT_VERTICES = { -0.5F, -0.5F, 0.5F, -0.5F,
			0.0F, 0.5F, -0.5F, -0.5F, 0.5F, -0.5F, 0.0F, 0.5F, -1.0F, -1.0F,
			0.0F, 0.5F, 0.0F, 1.0F, -0.0F, -1.0F, 0.5F, 0.0F, -0.5F, 1.0F,
			0.0F, -1.0F, 0.5F, 0.25F, -0.5F, 0.75F, };

	/**
	 * Offsets into each particle's 13-float record; the first six hold the triangle's three x/y
	 * pairs and are also the offsets into its six floats of the vertex buffer.
	 */
	private static int SLOT_X = 0;
	private static int SLOT_Y = 1;
	private static int SLOT_Z = 2;
	private static int SLOT_VX = 3;
	private static int SLOT_VY = 4;
	private static int SLOT_VZ = 5;
	private static int SLOT_TYPE = 6;
	private static int SLOT_SPEED_X = 7;
	private static int SLOT_SPEED_Y = 8;
	private static int SLOT_RED = 9;
	private static int SLOT_GREEN = 10;
	private static int SLOT_BLUE = 11;
	private static int SLOT_ALPHA = 12;
	private static int SLOT_STRIDE = 13;
	protected FloatBuffer vertexBuffer;
	/**
	 * Four RGBA floats for each of a particle's three vertices, twelve per particle.
	 */
	protected FloatBuffer colorBuffer;
	protected float[] particleData;
	/**
	 * Upward acceleration; it drops by 500 per second, so from 300 it reaches zero after 0.6 s and
	 * then pulls downwards.
	 */
	private float riseSpeed = 300F;
	private int particleCount = 0;
	/**
	 * Alpha change per second; it drops by 1.5 per second, so alpha climbs for about the first
	 * 0.67 s and then falls.
	 */
	private float fadeRate = 1.0F;
	Pasture             layer          = null;
	/**
	 * -1 until emit runs; see tickState for the other values.
	 */
	private int         state          = -1;
	private float 		scale		   = CCDirector.ccContentScaleFactor();
	/**
	 * Number of particles whose triangle had all three y values above zero after the last move.
	 */
	private int visibleCount = 0;
	CCTypes.ccColor3B tint = null;
    EffectSpawner owner;
    private CGPoint origin,target;

	public SparkleEmitter(EffectSpawner jeffets, Pasture pasture) {
		init();
		owner = jeffets;
		layer = pasture;
		particleCount = layer.reducedEffects ? 200 : 400;
		particleData = new float[particleCount * SLOT_STRIDE];		
		origin = new CGPoint();
		target = new CGPoint();
		initParticles();

	}

	private void initParticles() {
		int iModel = 0;
		for (int i = 0; i < particleCount; i++) {
			// Each particle picks one of the table's triangles, scaled by 2.5 and the content
			// scale factor.
			iModel = layer.random.nextInt(UNIT_VERTICES.length / 6);
			particleData[i * SLOT_STRIDE + SLOT_X] = UNIT_VERTICES[iModel * 6
					+ 0]
					* 2.5F * scale;
			particleData[i * SLOT_STRIDE + SLOT_Y] = UNIT_VERTICES[iModel * 6
					+ 1]
					* 2.5F * scale;
			particleData[i * SLOT_STRIDE + SLOT_Z] = UNIT_VERTICES[iModel * 6
					+ 2]
					* 2.5F * scale;
			particleData[i * SLOT_STRIDE + SLOT_VX] = UNIT_VERTICES[iModel * 6
					+ 3]
					* 2.5F * scale;
			particleData[i * SLOT_STRIDE + SLOT_VY] = UNIT_VERTICES[iModel * 6
					+ 4]
					* 2.5F * scale;
			particleData[i * SLOT_STRIDE + SLOT_VZ] = UNIT_VERTICES[iModel * 6
					+ 5]
					* 2.5F * scale;
			particleData[i * SLOT_STRIDE + SLOT_TYPE] = iModel;
			particleData[i * SLOT_STRIDE + SLOT_SPEED_X] = 0F;
			particleData[i * SLOT_STRIDE + SLOT_SPEED_Y] = 0F;
			particleData[i * SLOT_STRIDE + SLOT_RED] = 0F;
			particleData[i * SLOT_STRIDE + SLOT_GREEN] = 0F;
			particleData[i * SLOT_STRIDE + SLOT_BLUE] = 0F;
			particleData[i * SLOT_STRIDE + SLOT_ALPHA] = 0F;
		}
		visibleCount = particleCount;
	}

	boolean finishIfStarted() {
		boolean bEffectWasActive = false;
		// Any state but 0, including -1 before emit, counts as started and is moved to 2, which
		// makes the next tickState detach the node.
		bEffectWasActive = state != 0;
		if (bEffectWasActive) {
			state = 2;
		}
		return bEffectWasActive;
	}

	/**
	 * Builds a direct, native-order buffer of four bytes per float, rewound so GL reads from the
	 * start.
	 */
	protected FloatBuffer createBuffer(float[] data) {
		ByteBuffer bb = ByteBuffer.allocateDirect(data.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer buff = bb.asFloatBuffer();
		buff.put(data);
		buff.position(0);
		return buff;
	}

	public void emit(float x, float y, float speed, ccColor3B color,
			float arc, float startAngle) {
		int objectDepth = -1;
		tint = color;
		origin.x = x;
		origin.y = y;
		updateRenderPosition();
		// Depth is one behind the clamped world y: y 120 gives -121, and a y above the world
		// height uses the world height.
		objectDepth = Math.round(origin.y > layer.getWorldHeight() ? layer.getWorldHeight() :origin.y);
		objectDepth = -objectDepth - 1;
		layer.addChild(this, objectDepth);
		float ra = 0F, dx = 0F, dy = 0F;
		float[] buffer = new float[particleCount * 6];
		float[] colors = new float[particleCount * 4 * 6 / 2];
		for (int i = 0; i < particleCount; i++) {
			// Adds speed to the three y values, lifting the whole triangle; these additions
			// accumulate if emit runs again.
			particleData[i * SLOT_STRIDE + SLOT_Y] += speed * scale;
			particleData[i * SLOT_STRIDE + SLOT_VX] += speed * scale;
			particleData[i * SLOT_STRIDE + SLOT_VZ] += scale * speed;
			particleData[i * SLOT_STRIDE + SLOT_RED] = color.r;
			particleData[i * SLOT_STRIDE + SLOT_GREEN] = color.g;
			particleData[i * SLOT_STRIDE + SLOT_BLUE] = color.b;
			particleData[i * SLOT_STRIDE + SLOT_ALPHA] = 0.5F;
			// Launch speed is random in [0, 125) along the particle's angle.
			ra = (layer.random.nextFloat() * 0.5F + 0F) * 250;
			// particles are spread evenly over the arc, starting one step past startAngle
			float angle = (float) Math.toRadians(arc / particleCount * (i + 1)
					+ startAngle);
			// With arc 360 and 400 particles each step is 0.9 degrees, so particle 0 leaves at
			// startAngle + 0.9 and the last at startAngle + 360.
			dx = ra * (float) Math.cos(angle);
			dy = ra * (float) Math.sin(angle);
			particleData[i * SLOT_STRIDE + SLOT_SPEED_X] = dx;
			particleData[i * SLOT_STRIDE + SLOT_SPEED_Y] = 25F + dy;

			buffer[i * 6 + SLOT_X] = particleData[i * SLOT_STRIDE + SLOT_X];
			buffer[i * 6 + SLOT_Y] = particleData[i * SLOT_STRIDE + SLOT_Y];
			buffer[i * 6 + SLOT_Z] = particleData[i * SLOT_STRIDE + SLOT_Z];
			buffer[i * 6 + SLOT_VX] = particleData[i * SLOT_STRIDE + SLOT_VX];
			buffer[i * 6 + SLOT_VY] = particleData[i * SLOT_STRIDE + SLOT_VY];
			buffer[i * 6 + SLOT_VZ] = particleData[i * SLOT_STRIDE + SLOT_VZ];

			for (int c = 0; c < 3; c++) {
				colors[(i * 6 / 2 + c) * 4 + 0] = particleData[i
						* SLOT_STRIDE + SLOT_RED];
				colors[(i * 6 / 2 + c) * 4 + 1] = particleData[i
						* SLOT_STRIDE + SLOT_GREEN];
				colors[(i * 6 / 2 + c) * 4 + 2] = particleData[i
						* SLOT_STRIDE + SLOT_BLUE];
				colors[(i * 6 / 2 + c) * 4 + 3] = particleData[i
						* SLOT_STRIDE + SLOT_ALPHA];
			}
		}
		vertexBuffer = createBuffer(buffer);
		colorBuffer = createBuffer(colors);
		// Draw still skips this frame; the first tick sets state 1.
		state = 0;
	}

	void fadeParticles(float aTimeStep) {
		int particlesToDraw = particleData.length / SLOT_STRIDE;
		for (int i = 0; i < particlesToDraw; i++) {
			particleData[i * SLOT_STRIDE + SLOT_ALPHA] += fadeRate * aTimeStep;
			if (particleData[i * SLOT_STRIDE + SLOT_ALPHA] > 1.0F)
				particleData[i * SLOT_STRIDE + SLOT_ALPHA] = 1.0F;
			if (particleData[i * SLOT_STRIDE + SLOT_ALPHA] < 0.0F)
				particleData[i * SLOT_STRIDE + SLOT_ALPHA] = 0.0F;
			// Particles with any y at or below zero keep their old alpha in the buffer.
			if (particleData[i * SLOT_STRIDE + SLOT_Y] <= 0
					|| particleData[i * SLOT_STRIDE + SLOT_VX] <= 0
					|| particleData[i * SLOT_STRIDE + SLOT_VZ] <= 0) {
				continue;
			}
			for (int k = 0; k < 3; k++) {
				colorBuffer.put((i * 6 / 2 + k) * 4 + 3,
						particleData[i * SLOT_STRIDE + SLOT_ALPHA]);
			}
		}
		fadeRate -= aTimeStep * 1.5F;
	}

	void updatePositions(float aTimeStep) {
		int particlesToDraw = particleData.length / SLOT_STRIDE;
		int c = 0;
		int i6, i;
		for (i = 0; i < particlesToDraw; i++) {

			// Moves all three vertices by the same step: slots X, Z and VY take the x speed, and
			// Y, VX and VZ the y speed, so the triangle moves without changing shape.
			particleData[i * SLOT_STRIDE + SLOT_X] += particleData[i
					* SLOT_STRIDE + SLOT_SPEED_X]
					* scale * aTimeStep;
			particleData[i * SLOT_STRIDE + SLOT_Y] += particleData[i
					* SLOT_STRIDE + SLOT_SPEED_Y]
					* scale * aTimeStep;
			particleData[i * SLOT_STRIDE + SLOT_Z] += particleData[i
					* SLOT_STRIDE + SLOT_SPEED_X]
					* scale * aTimeStep;
			particleData[i * SLOT_STRIDE + SLOT_VX] += particleData[i
					* SLOT_STRIDE + SLOT_SPEED_Y]
					* scale * aTimeStep;
			particleData[i * SLOT_STRIDE + SLOT_VY] += particleData[i
					* SLOT_STRIDE + SLOT_SPEED_X]
					* scale * aTimeStep;
			particleData[i * SLOT_STRIDE + SLOT_VZ] += particleData[i
					* SLOT_STRIDE + SLOT_SPEED_Y]
					* scale * aTimeStep;

			// Only triangles wholly above y 0 are copied to the buffer; the others keep their last
			// copied vertices.
			if (particleData[i * SLOT_STRIDE + SLOT_Y] > 0
					&& particleData[i * SLOT_STRIDE + SLOT_VX] > 0
					&& particleData[i * SLOT_STRIDE + SLOT_VZ] > 0) {
				i6 = i * 6;
				vertexBuffer.put(i6 + SLOT_X,
						particleData[i * SLOT_STRIDE + SLOT_X]);
				vertexBuffer.put(i6 + SLOT_Y,
						particleData[i * SLOT_STRIDE + SLOT_Y]);
				vertexBuffer.put(i6 + SLOT_Z,
						particleData[i * SLOT_STRIDE + SLOT_Z]);
				vertexBuffer.put(i6 + SLOT_VX,
						particleData[i * SLOT_STRIDE + SLOT_VX]);
				vertexBuffer.put(i6 + SLOT_VY,
						particleData[i * SLOT_STRIDE + SLOT_VY]);
				vertexBuffer.put(i6 + SLOT_VZ,
						particleData[i * SLOT_STRIDE + SLOT_VZ]);
				c++;
			}

		}
		visibleCount = c;
	}

	void applyRise(float aTimeStep) {
		int particlesToDraw = particleData.length / SLOT_STRIDE;
		int i = 0;
		for (i = 0; i < particlesToDraw; i++) {
			particleData[i * SLOT_STRIDE + SLOT_SPEED_X] *= 0.99F;
			particleData[i * SLOT_STRIDE + SLOT_SPEED_Y] += riseSpeed* aTimeStep;
			if (particleData[i * SLOT_STRIDE + SLOT_SPEED_Y] >= 250.0F) {
				particleData[i * SLOT_STRIDE + SLOT_SPEED_Y] = 250F;
			}
		}
		riseSpeed += -500F * aTimeStep;
	}

	// states: 0 emitted, 1 animating, 2 finished, 3 removed
	void tickState(float deltaTime) {

		switch (state) {
		case 0:
			// Falls through so the first tick after emit already animates.
			state = 1;
		case 1:
			applyRise(deltaTime);
			updatePositions(deltaTime);
			fadeParticles(deltaTime);
			// Once nothing is visible, the next tick detaches the node.
			if (visibleCount == 0)
				state = 2;
			break;
		case 2:
			// Detaches from the spawner and the layer once; state 3 then ignores further ticks.
			owner.removeEffect(this);
			removeFromParentAndCleanup(true);
			state = 3;
			break;
		case 3:
			break;
		}

	}

	@Override
	public CGPoint getRenderPosition() {
		return null;
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public void cleanup() {
		super.cleanup();
	}

	@Override
	public void draw() {
		// Nothing is drawn before the first tick after emit or after the burst finishes.
		if (state != 1)
			return;
		// Untextured triangles with alpha blending; texture state and a ONE, ONE_MINUS_SRC_ALPHA
		// blend are set back afterwards.
		GLES10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glDisable(GL10.GL_TEXTURE_2D);
		GLES10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		GLES10.glColorPointer(4, GL10.GL_FLOAT, 0, colorBuffer);
		GLES10.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		// Draws three vertices for every particle, including hidden ones, which keep their last
		// positions and alpha.
		GLES10.glDrawArrays(GL10.GL_TRIANGLES, 0,
				(particleData.length / SLOT_STRIDE) * 6 / 2);
		GLES10.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		GLES10.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glEnable(GL10.GL_TEXTURE_2D);

	}

	@Override
	public void init() {
		super.init();
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// Updates run only while the node is in the running scene.
		scheduleUpdate();
	}

	@Override
	public void onExit() {
		super.onExit();
		unscheduleUpdate();
	}

	@Override
	public void save(DataOutputStream stream) {

	}

	@Override
	public CGSize getSize() {
		return null;
	}

	@Override
	public void updateRenderPosition() {
		// Follows the scroller so the burst stays on its world point.
		layer.scroller.toScreen(origin.x, origin.y, target);
		setPosition(target.x, target.y);
		
	}

	@Override
	public void update(float dt) {
		tickState(dt);		
		updateRenderPosition();
		
	}

	@Override
	public boolean load(DataInputStream stream) {
		return false;
	}
}
