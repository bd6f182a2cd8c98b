package com.hg.android.cocos2d;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGGeometry;

/**
 * Draws each particle as one GL point sized per particle, backed by a native vertex array and a GL
 * buffer created in initWithTotalParticles and freed in dealloc.
 */
public class CCParticleSystemPoint extends CCParticleSystem {

	private long vertices = 0;
	int verticesID = 0;

	public static final int CC_MAX_PARTICLE_SIZE = 64;

	@Override
	public void setEndSize(float endSize) {
		super.setEndSize(endSize);
	}

	@Override
	public void setEndSpin(float fEndSpin) {
		super.setStartSpin(fEndSpin);
	}

	@Override
	public void setEndSpinVar(float fEndSpinVar) {
		super.setStartSpin(fEndSpinVar);
	}

	@Override
	public void setStartSize(float startSize) {
		super.setStartSize(startSize);
	}

	@Override
	public void setStartSpin(float fStartSpin) {
		super.setStartSpin(fStartSpin);
	}

	@Override
	public void setStartSpinVar(float fStartSpinVar) {
		super.setStartSpin(fStartSpinVar);
	}

	/**
	 * The returned handle is a native address kept as a long; zero until initWithTotalParticles
	 * runs.
	 */
	private native long createVertices(int totalParticles);
	private native void deleteVertices(long vertices);

	@Override
	public void dealloc() {
		deleteVertices(vertices);
		deleteBuffers(verticesID);
		super.dealloc();
	}

	@Override
	public void draw() {
		// Nothing to draw when no particle slot has been filled this step, so the native buffers
		// are not bound.
		if(particleIdx==0){
			return;
		}
		prepareDraw(vertices, this.texture_.name(), verticesID);

		int newBlend = 0;
		// Blend func ONE, ONE_MINUS_SRC_ALPHA is taken as the current GL state; any other pair is
		// set here and put back after the draw.
		if( blendFunc_[0] == GLES10.GL_ONE && blendFunc_[1] == GLES10.GL_ONE_MINUS_SRC_ALPHA ) { 
			newBlend = 0;
		} else {
			GLES10.glBlendFunc(blendFunc_[0], blendFunc_[1]);
			newBlend = 1;
		}
		// particleIdx is the count of points written by updateQuadWithParticle, not the capacity.
		GLES10.glDrawArrays(GLES10.GL_POINTS, 0, particleIdx);
		// restore blend state
		if( newBlend==1 )
			GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		unbindBuffers();
	}

	private native int genBuffers(long ptr, int totalParticles);
	private native void deleteBuffers(int verticesID);

	@Override
	public void initWithTotalParticles(int numberOfParticles) {
		super.initWithTotalParticles(numberOfParticles);
		// The vertex store must exist before genBuffers, which receives its handle.
		vertices = createVertices(numberOfParticles);
		verticesID = genBuffers(vertices, numberOfParticles);
	}

	private native void nativePostStep(long vertices, int verticesID, int particleCount);

	@Override
	public void postStep() {
		nativePostStep(vertices, verticesID, particleCount);
	}

	private native void updateVertex(long vertices, int particleIdx, float x, float y, float size, float r, float g, float b, float a);

	@Override
	public void updateQuadWithParticle (tCCParticle particle, CGGeometry.CGPoint newPos) {
		// Writes slot particleIdx; the caller advances the index, so calls must stay within
		// totalParticles.
		updateVertex(vertices, particleIdx, newPos.x, newPos.y, particle.size, particle.color.r, particle.color.g, particle.color.b, particle.color.a);
	}

	private native void prepareDraw(long vertices, int idt, int verticesID);
	private native void unbindBuffers();

}
