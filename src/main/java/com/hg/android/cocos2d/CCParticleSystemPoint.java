/*
 * Keeps one point-sprite record per particle in native memory and draws each live particle as a
 * textured GL point. initWithTotalParticles must run first: it sizes the native block for the
 * given capacity and creates a GL array buffer filled from that block. Each frame,
 * updateQuadWithParticle writes the record at particleIdx, postStep copies the first particleCount
 * records into the GL buffer, and draw renders particleIdx points from it, reading point sizes
 * straight from native memory. dealloc frees both the native block and the GL buffer.
 */
package com.hg.android.cocos2d;

import android.opengl.GLES10;
import android.opengl.GLES11;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.support.NativeMemory;

import java.nio.ByteBuffer;

public class CCParticleSystemPoint extends CCParticleSystem {

	/**
	 * Handle of the native vertex block; it is 0 until initWithTotalParticles runs.
	 */
	private long vertices = 0;
	/**
	 * Name of the GL array buffer created by genBuffers.
	 */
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

	private long createVertices(int totalParticles) {
		// Capacity is fixed here: 100 particles take 100 * 28 = 2800 bytes, and a record past
		// totalParticles has no room.
		verticesBuffer = NativeMemory.allocate(totalParticles * POINT_SIZE);
		return NativeMemory.handle(verticesBuffer);
	}

	private void deleteVertices(long vertices) {
		NativeMemory.free(vertices);
		verticesBuffer = null;
	}

	/** The memory of vertices: per particle x, y, r, g, b, a and size, all floats (ccPointSprite). */
	private ByteBuffer verticesBuffer;
	/**
	 * Seven 4-byte floats make 28 bytes, which is also the stride given to every GL array pointer.
	 */
	private static final int POINT_SIZE = 7 * 4;

	@Override
	public void dealloc() {
		deleteVertices(vertices);
		deleteBuffers(verticesID);
		super.dealloc();
	}

	@Override
	public void draw() {
		// With no records written, no GL state is touched at all.
		if(particleIdx==0){
			return;
		}
		prepareDraw(vertices, this.texture_.name(), verticesID);

		int newBlend = 0;
		// Outside this call the blend pair is taken to be ONE, ONE_MINUS_SRC_ALPHA, so any other
		// pair is set just for this draw and put back after it.
		if( blendFunc_[0] == GLES10.GL_ONE && blendFunc_[1] == GLES10.GL_ONE_MINUS_SRC_ALPHA ) { 
			newBlend = 0;
		} else {
			GLES10.glBlendFunc(blendFunc_[0], blendFunc_[1]);
			newBlend = 1;
		}
		GLES10.glDrawArrays(GLES10.GL_POINTS, 0, particleIdx);
		// restore blend state
		if( newBlend==1 )
			GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		unbindBuffers();
	}

	/** A GL buffer holding all points; returns its name. */
	private int genBuffers(long ptr, int totalParticles) {
		int[] id = new int[1];
		GLES11.glGenBuffers(1, id, 0);
		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, id[0]);
		// Reserves the full capacity with GL_DYNAMIC_DRAW; postStep later replaces only the front
		// of it.
		GLES11.glBufferData(GLES11.GL_ARRAY_BUFFER, totalParticles * POINT_SIZE, NativeMemory.at(NativeMemory.buffer(ptr), 0), GLES11.GL_DYNAMIC_DRAW);
		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
		return id[0];
	}

	private void deleteBuffers(int verticesID) {
		GLES11.glDeleteBuffers(1, new int[] { verticesID }, 0);
	}

	@Override
	public void initWithTotalParticles(int numberOfParticles) {
		super.initWithTotalParticles(numberOfParticles);
		vertices = createVertices(numberOfParticles);
		// The native block must exist first, because genBuffers copies it into the new buffer.
		verticesID = genBuffers(vertices, numberOfParticles);
	}

	/** Uploads the points of the live particles into the GL buffer. */
	private void nativePostStep(long vertices, int verticesID, int particleCount) {
		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, verticesID);
		// The bytes copied grow with the count: 10 particles upload 280 bytes from offset 0.
		GLES11.glBufferSubData(GLES11.GL_ARRAY_BUFFER, 0, particleCount * POINT_SIZE, NativeMemory.at(NativeMemory.buffer(vertices), 0));
		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
	}

	@Override
	public void postStep() {
		nativePostStep(vertices, verticesID, particleCount);
	}

	private void updateVertex(long vertices, int particleIdx, float x, float y, float size, float r, float g, float b, float a) {
		ByteBuffer v = NativeMemory.buffer(vertices);
		// Record offset example: particleIdx 3 starts at 84, so x is at 84, the colour runs from
		// 92 to 104 and the size is at 108.
		int o = particleIdx * POINT_SIZE;
		v.putFloat(o, x).putFloat(o + 4, y);
		v.putFloat(o + 8, r).putFloat(o + 12, g).putFloat(o + 16, b).putFloat(o + 20, a);
		v.putFloat(o + 24, size);
	}

	@Override
	public void updateQuadWithParticle (tCCParticle particle, CGGeometry.CGPoint newPos) {
		// Writes at the current particleIdx field, so the caller must already have set it to this
		// particle's slot.
		updateVertex(vertices, particleIdx, newPos.x, newPos.y, particle.size, particle.color.r, particle.color.g, particle.color.b, particle.color.a);
	}

	/** Binds the texture, turns on point sprites and points the arrays at the GL buffer. */
	private void prepareDraw(long vertices, int idt, int verticesID) {
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, idt);
		GLES10.glEnable(GLES11.GL_POINT_SPRITE_OES);
		// Makes GL generate texture coordinates across each point, so every sprite shows the whole
		// bound texture.
		GLES11.glTexEnvi(GLES11.GL_POINT_SPRITE_OES, GLES11.GL_COORD_REPLACE_OES, GLES10.GL_TRUE);
		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, verticesID);
		// With a buffer bound, the last argument is a byte offset: positions sit at 0 and colours
		// at 8, each 28 bytes apart.
		GLES11.glVertexPointer(2, GLES10.GL_FLOAT, POINT_SIZE, 0);
		GLES11.glColorPointer(4, GLES10.GL_FLOAT, POINT_SIZE, 8);
		// the point size array can only come from memory, not from a GL buffer
		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
		GLES10.glEnableClientState(GLES11.GL_POINT_SIZE_ARRAY_OES);
		// Sizes are read from native memory at draw time, 24 bytes into each record, not from the
		// uploaded buffer.
		GLES11.glPointSizePointerOES(GLES10.GL_FLOAT, POINT_SIZE, NativeMemory.at(NativeMemory.buffer(vertices), 24));
	}

	/**
	 * Undoes the point-size array and the point-sprite state that prepareDraw turned on.
	 */
	private void unbindBuffers() {
		GLES11.glBindBuffer(GLES11.GL_ARRAY_BUFFER, 0);
		GLES10.glDisableClientState(GLES11.GL_POINT_SIZE_ARRAY_OES);
		GLES10.glDisable(GLES11.GL_POINT_SPRITE_OES);
	}

}
