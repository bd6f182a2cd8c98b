/*
 * Base class for the type-specific logic of a map object, which a MapObjectNode holds and forwards
 * its events to: messages, touches, moves, scene enter and exit, resets and per-frame updates.
 * Most hooks do nothing unless overridden, while subclasses must supply a type id and read and
 * write their own saved state. The node field is set by MapObjectNode.setup, so anything that uses
 * the node needs setup to have run first. refresh starts the node's fade-out through requestUpdate
 * unless autoUpdate is off.
 */
package app.model;

import com.hg.android.CoreGraphics.CGGeometry;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public abstract class MapObjectBehavior {

	/**
	 * Assigned by MapObjectNode.setup and null before it, so this is still null during readState.
	 */
	MapObjectNode node;
	
	/**
	 * When false, refresh does nothing, so MapObjectNode.onFinish does not start a fade-out.
	 */
	protected boolean autoUpdate = true;
	
	/**
	 * Setting fading makes MapObjectNode.update shrink the node each frame and remove it once the
	 * fade runs out; the node's scheduleUpdate ignores repeated calls.
	 */
	protected void requestUpdate() {
		node.fading = true;
		node.scheduleUpdate();
	}
	
	public void onMessage(int a, int b, int c) {
		
	}
	
	public boolean isDying() {
		return false;
	}
	
	public MapObjectNode getNode() {
		return node;
	}
	
	// Weighted squared distance to the node's center; infinite outside the node's bounds.
	public float hitDistance(float x, float y) {
		CGGeometry.CGPoint pos = node.screenPos;
		CGGeometry.CGSize size = node.contentSize();
		x = x-pos.x;
		// y is measured from the pivot height (getPivotY of content height) above screenPos and
		// counts double; e.g. size 40x60, pos (100,200), touch (110,236): x=10, y=6,
		// dist=6*6*2+10*10=172.
		y = y-pos.y - size.height * node.getPivotY();
		float dist = y*y*2+x*x;
		if(Math.abs(x)< size.width && Math.abs(y)<size.height) return dist;
		
		return Float.POSITIVE_INFINITY;
	}
	
	public void onEvent(int a, boolean b, float c, int d) {
		
	}
	
	public int getLayer() {
		// Returned to callers through MapObjectNode.getState.
		return 2;
	}
	
	/**
	 * Saved by MapObjectNode.save and matched against the switch in MapObjectNode.load, so each
	 * subclass's id must equal its case there.
	 */
	public abstract short getTypeId();
	
	public boolean isFixed() {
		return false;
	}
	
	public void onAttach(app.game.Movable target) {
		
	}
	
	public void onCleanup() {
		
	}
	
	public void onExit2() {
		
	}
	
	public void onPositionUpdated() {
		
	}
	
	public void onScaleChanged() {
		
	}
	
	public void onEnterScene() {
		
	}
	
	public void onAttached() {
		
	}
	
	public void onMoved(float dx, float dy) {
		
	}
	
	public void onReset() {
		
	}
	
	public boolean isTouched(float x, float y) {
		return false;
	}
	
	public void onHit() {
		
	}
	
	/**
	 * Called by MapObjectNode.load before setup; it must read exactly the bytes that writeState
	 * wrote, since the stream is read in sequence.
	 */
	public abstract void readState(DataInputStream in) throws IOException;
	
	public void refresh() {
		if(autoUpdate) {
			requestUpdate();
		}
	}
	
	public void onUpdate(float dt) {
		
	}
		
	public abstract void writeState(DataOutputStream out) throws IOException;
}
