/*
 * Draws a bunch of heart balloons tied by lines to a common knot, swaying with the device tilt.
 * onAttached creates one sprite per frame from the SpriteLibrary, a RopeNode behind them, a centre
 * sprite and a shadow overlay, then schedules per-frame updates. Each onUpdate moves every balloon
 * a capped step towards a target set by its resting offset, the clamped tilt and a sine sway,
 * derives its rotation from its horizontal position, and then refreshes the rope's line endpoints.
 * The rope shares the balloons array, so it always draws to the balloons' current positions.
 */
package app.model;

import android.opengl.GLES10;

import com.hg.android.cocos2d.CCMacros;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BalloonBunch extends MapObjectBehavior {
	/**
	 * Per-balloon (x, y) offsets from the resting point (33, 75), two floats per balloon; balloon
	 * 1 rests at (23, 67.5). RotTable holds matching resting angles, so onAttached requires
	 * heartBalloonFrames to return no more than three frames.
	 */
	private static final float PosTable[] = {
		0, 0,
		-10, -7.5f,
		10, -15};
	private static final float RotTable[] = {
		0, -8
		, 7,	
	};
	
	/**
	 * Accumulated seconds; its sine adds a slow sway of up to 5 units on top of the tilt.
	 */
	private float swayPhase = 0;
	
	private CCSprite[] balloons;
	private RopeNode rope;

	private SpriteLibrary scene;
	
	public BalloonBunch(SpriteLibrary scene) {
		this.scene = scene;
	}
	
	@Override
	public short getTypeId() {
		return 12;
	}
	
	@Override
	public void onAttached() {
		node.slotIndex = 1;
		node.visible = true;
		
		CCSpriteFrame[] frames = scene.heartBalloonFrames();
		
		balloons = new CCSprite[frames.length];
		
		for (int i = 0; i < frames.length; i++) {
			CCSprite balloon = CCSprite.spriteWithSpriteFrame(frames[i]);
			balloon.setAnchorPoint(.5f, .5f);
			balloon.setPosition(33f+PosTable[i*2], 75f+PosTable[i*2+1]);
			balloon.setRotation(RotTable[i]);
			node.addChild(balloon, i+1);
			balloons[i] = balloon;
		}
		
		rope = CCNode.node(RopeNode.class);
		// The rope shares this array and starts every line at (33, 26), below the balloons'
		// resting height of 75.
		rope.setup(balloons, 33, 26);
		node.addChild(rope, 0);
		
		CCSpriteFrame centercenter =  CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("items_balloons_heart00.png");
		CCSprite center =  CCSprite.spriteWithSpriteFrame(centercenter);
		center.setAnchorPoint(.5f, 0);
		center.setPosition(33f, 0);
		node.addChild(center, 5);
		
		node.setAnchorPoint(.5f, 0);
		node.setContentSize(66,66);
		
		CCSprite shadow = CCSprite.spriteWithSpriteFrame(centercenter);
		shadow.setAnchorPoint(.5f, 0);
		shadow.setColor(0, 0, 0);
		shadow.setOpacity(50);
		shadow.setOpacityModifyRGB(true);
		node.overlay = shadow;
		
		// Starts the per-frame onUpdate calls that drive the sway.
		node.scheduleUpdate();
		
		node.hitWidth = 33;
		node.hitHeight = 33*33;
		node.slotIndex = 1;
		node.priority = 1;
	}

	@Override
	public void readState(DataInputStream in) {

	}

	@Override
	public void onUpdate(float deltaSeconds) {
		swayPhase += deltaSeconds;
		
		float tilt = node.scene.getTiltX();
		
		// The tilt is clamped to [-5, 5] before the sway is added, so the target shift stays
		// within about ±12 units.
		tilt = Math.min(5f, tilt);
		tilt = Math.max(-5f, tilt);
		
		tilt += 5f*(float)Math.sin(swayPhase);
		
		// maximum movement per frame
		float turnPressure = deltaSeconds*3f;
		// Vertical steps are capped at half the horizontal cap; at 60 fps that is 0.05 units in x
		// and 0.025 in y per frame.
		float rotTurnPressure = 0.5f * turnPressure;
		
		for (int i = 0; i < balloons.length; i++) {
			float targetX = 33f+PosTable[i*2];
			float targetY = 75f+PosTable[i*2+1];
			
			targetX += tilt + (float)Math.sin(deltaSeconds + i) * 2f;
			// Targets drop by half the absolute horizontal shift, so a balloon pushed sideways by
			// 8 also sinks by 4.
			targetY -= Math.abs(0.5f * (tilt + (float)Math.sin(deltaSeconds + i) * 2f));
			
			float dx = targetX - balloons[i].position.x;
			float dy = targetY - balloons[i].position.y;
			
			if (dx > turnPressure) {
				dx = turnPressure;
			} else if (dx < -turnPressure) {
				dx = -turnPressure;
			}
			if (dy > rotTurnPressure) {
				dy = rotTurnPressure;
			} else if (dy < -rotTurnPressure) {
				dy = -rotTurnPressure;
			}
			
			balloons[i].setPosition(balloons[i].position.x + dx, balloons[i].position.y + dy);
			// The rotation grows with horizontal distance from x = 33; a balloon at x = 43 is
			// turned 5 degrees past its resting angle.
			float rotd = RotTable[i] + (balloons[i].position.x + dx-33f) / 2;
			
			balloons[i].setRotation(rotd);
		}
		// Must run after the positions change, or the rope would draw to last frame's positions.
		rope.updateVertices();
	}
	
	@Override
	public void writeState(DataOutputStream out) {

	}
	
	public static class RopeNode extends CCNode {
		/**
		 * Holds two points per balloon, start then end: balloon i's knot sits at floats 4i and
		 * 4i+1 and its end at 4i+2 and 4i+3.
		 */
		private FloatBuffer vertexBuffer;
		CCSprite[] points;
		
		private FloatBuffer toFloatBuffer(float[] data) {
			// Four bytes per float; GL reads client vertex arrays from direct buffers in native
			// byte order.
			ByteBuffer byteBuffer = ByteBuffer.allocateDirect(data.length * 4);
			byteBuffer.order(ByteOrder.nativeOrder());

			FloatBuffer fb = byteBuffer.asFloatBuffer();
			fb.put(data);
			((Buffer) fb).position(0);
			return fb;
		}
		
		void setup(CCSprite[] balloons, float centerX, float centerY) {
			this.points = balloons;
			float[] vertex = new float[balloons.length*2*2];
			
			float firstX = centerX * CCMacros.CC_CONTENT_SCALE_FACTOR();
			float firstY = centerY * CCMacros.CC_CONTENT_SCALE_FACTOR();
			
			// each line starts at the common center point
			for (int i = 0; i < this.points.length; i++) {
				vertex[i * 2 * 2] = firstX;
				vertex[i * 2 * 2 + 1] = firstY;
			}
			
			vertexBuffer = toFloatBuffer(vertex);
			updateVertices();
		}
		
		void updateVertices() {
			for (int i = 0; i < points.length; i++) {
				if (points[i] == null) {
					// A missing balloon collapses its line end to the node origin.
					vertexBuffer.put((i * 2 + 1) * 2, 0);
					vertexBuffer.put((i * 2 + 1) * 2 + 1, 0);
				} else {
					// Positions are scaled by the content scale factor, just as the knot point is
					// in setup.
					vertexBuffer.put((i * 2 + 1) * 2, points[i].position.x * CCMacros.CC_CONTENT_SCALE_FACTOR());
					vertexBuffer.put((i * 2 + 1) * 2 + 1, points[i].position.y * CCMacros.CC_CONTENT_SCALE_FACTOR());
				}
			}
		}
		
		@Override
		public void draw()
		{
			// Texture and colour arrays are turned off to draw untextured lines, then restored at
			// the end for the sprites drawn after this node.
			GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
			GLES10.glDisableClientState (GLES10.GL_COLOR_ARRAY);
			GLES10.glDisable(GLES10.GL_TEXTURE_2D);
			
			GLES10.glColor4f(0f, 0f, 0f, 1f);
			GLES10.glLineWidth(4f);
			GLES10.glVertexPointer(2,  GLES10.GL_FLOAT, 0, vertexBuffer);
			GLES10.glDrawArrays(GLES10.GL_LINES, 0, points.length * 2);
			
			GLES10.glColor4f(1f, 0.894f, 0f, 1f);
			GLES10.glLineWidth(2f);
			// Drawing the same lines twice, 4 wide in black and then 2 wide in yellow, gives them
			// a dark outline.
			GLES10.glDrawArrays(GLES10.GL_LINES, 0, points.length * 2);
			
			GLES10.glLineWidth(1f);
			GLES10.glColor4f(1f, 1f, 1f, 1f);
			GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
			GLES10.glEnableClientState (GLES10.GL_COLOR_ARRAY);
			GLES10.glEnable(GLES10.GL_TEXTURE_2D);
		}
	}
}
