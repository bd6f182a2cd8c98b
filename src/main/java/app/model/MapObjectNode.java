/*
 * Scene-graph node for one map object: it holds the logical world position, draws at a scrolled
 * screen position and forwards events and interface calls to its MapObjectBehavior. load reads the
 * position and a type id, builds the matching behavior, reads that behavior's state and then calls
 * setup, adds the node to the scene, positions it and lays it out. save writes the same fields in
 * the same order. Scale and draw order come from the world y. A fade-out, started through the
 * behavior's refresh, shrinks the node in update until it removes itself, and cleanup then
 * releases its grid slot and its overlay.
 */
package app.model;

import app.game.Pasture;
import app.game.SpatialGrid;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MapObjectNode extends CCNode implements app.game.Movable, GameObject, app.model.Movable, CircleBody.CollisionListener, ScoreListener{

	public MapObjectBehavior behavior;
	
	Pasture scene;
	SpriteLibrary context;
	
	CCNode overlay = null;
	/**
	 * The overlay's Y scale is baseScale times this value, so it is flipped and flattened; e.g.
	 * baseScale 1.0 gives -0.2.
	 */
	float overlayScaleY = -0.2f;
	
	int zOffset = 0;
	
	CGGeometry.CGPoint logicPos = new CGGeometry.CGPoint();
	CGGeometry.CGPoint screenPos = new CGGeometry.CGPoint();
	float baseScale;
	
	boolean fading;
	/**
	 * Scale multiplier during a fade, starting at 1 and dropping by 3 per second of dt, so a fade
	 * lasts about a third of a second.
	 */
	private float fadeLeft = 1;
	protected boolean updateScheduled = false;
	
	float hitWidth = 15;
	float hitHeight = 225;
	int priority = 0;
	int slotIndex = -1;
	float weight = 0;
	boolean visible = true;
	boolean enabled = true;
	
	@Override
	public boolean isAlive() {
		return visible;
	}
	
	/**
	 * Refreshes the node's scale and render ordering from its logical position.
	 */
	public void refreshLayout() {
		
		// Larger y gives a smaller scale: y=0 gives 1.1 and y equal to the world height gives
		// 0.85.
		baseScale =  1.1f-logicPos.y * 0.25f / scene.getWorldHeight();
		setScale(baseScale); 
		
		// Larger y gives a more negative z, so the node draws behind objects above it; positive
		// results clamp to 0, e.g. y=-3 with zOffset 0 gives 3, which becomes 0.
		int z = -Math.round(logicPos.y)-zOffset;
		if(z>0){
			z = 0;
		}
		scene.reorderChild(this,z);
		
		if(overlay!=null){
			overlay.setScaleX(baseScale);
			overlay.setScaleY(baseScale*overlayScaleY);
		}
		behavior.onScaleChanged();
	}
		
	public float getPivotY() {
		return 0.5f;
	}
	
	public boolean isFading() {
		return fading;
	}
	
	void applyScale() {
		// Same formula as refreshLayout, times fadeLeft, and baseScale is left as it was; e.g. 1.0
		// with fadeLeft 0.4 gives 0.4.
		float newScale = (1.1f-logicPos.y * 0.25f / scene.getWorldHeight()) * fadeLeft;		
		setScale(newScale);
		
		// Called only while fading; like refreshLayout, a node without overlay has none to scale.
		if (overlay != null) {
			overlay.setScaleX(newScale);
			overlay.setScaleY(newScale*overlayScaleY);
		}
	}
	
	/**
	 * -1 releases any held slot. Another index detaches the old slot and places the node at the
	 * new one, keeping the returned handle; the same index does nothing.
	 */
	void setSlot(int newSlot) {
		if(newSlot==-1){
			if(slotIndex!=-1){
				scene.grid.detach(this,slotState,slotIndex);
			}
			slotIndex = -1;
		}else{
			if(newSlot!=slotIndex){
				if(slotIndex!=-1){
					scene.grid.detach(this,slotState,slotIndex);
				}
				slotState = scene.grid.place(this,slotState,newSlot);
				slotIndex = newSlot;
			}
		}
	}
	
	/**
	 * The behavior is linked both ways before onAttached, so the hook can reach the node. The
	 * overlay z uses -(int)y, which truncates, while the node's z rounds.
	 */
	public void setup(float x, float y,MapObjectBehavior who) {
		init();
		setAnchorPoint(0.5f,0);
		logicPos.set(x,y);
		behavior = who;
		who.node = this;
		attached = false;
		
		
		attached = true;
		who.onAttached();
		if(overlay!=null){
			scene.shadowLayer.addChild(overlay, -(int)y);
		}
	}
	
	@Override
	public CGGeometry.CGPoint getRenderPosition() {
			return screenPos;
	}
	
	@Override
	public void moveBy(float dx, float dy) {
		behavior.onMoved(dx,dy);
	}
	
	@Override
	public int getType() {
		return 14;
	}
	/**
	 * Handle returned by grid.place and passed back on each place and detach; it starts as
	 * EMPTY_SLOT.
	 */
	private SpatialGrid.Slot slotState = SpatialGrid.EMPTY_SLOT;
	
	@Override
	public void cleanup() {
		super.cleanup();
		unscheduleUpdate();
		// The overlay is removed here because setup put it in the scene's shadowLayer, not under
		// this node.
		scene.removeNode(this);
		behavior.onCleanup();
		if(slotIndex!=-1){
			scene.grid.detach(this,slotState,slotIndex);
		}
		if(overlay!=null){
			overlay.removeFromParentAndCleanup(true);
		}
	}
	
	@Override
	public CGGeometry.CGPoint getPosition() {
		return logicPos;
	}
	
	@Override
	public int getState() {
		return behavior.getLayer();
	}
	
	@Override
	public float distanceTo(float x, float y) {
		return behavior.hitDistance(x,y);
	}
	
	@Override
	public void onScore(int a, int b, int c) {
		behavior.onMessage(a, b, c);
	}
	
	/**
	 * Returns the weight field, not a coordinate; the logical position comes from getPosition.
	 */
	@Override
	public float getX() {
		return weight;
	}
	
	@Override
	public void onEvent(int a, boolean b, float c, int d) {
		behavior.onEvent(a,b,c,d);
	}
	
	@Override
	public float getY() {
		return hitHeight;
	}
	
	@Override
	public int getKind() {
		return priority;
	}
	
	@Override
	public void reset() {
		behavior.onReset();
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		behavior.onEnterScene();
	}
	
	@Override
	public void onExit() {
		behavior.onExit2();
		super.onExit();
	}
	
	@Override
	public void setTarget(app.game.Movable target) {
		behavior.onAttach(target);
	}
	
	@Override
	public boolean isActive() {
		return behavior.isFixed();
	}
	
	private boolean attached = false;
	
	@Override
	public void save(DataOutputStream out) throws IOException {
		// Layout: x, y, a short type id, then the behavior's own state, which is the order load
		// reads back.
		out.writeFloat(logicPos.x);
		out.writeFloat(logicPos.y);
		out.writeShort(behavior.getTypeId());		
		behavior.writeState(out);
		
	}
	
	@Override
	public CGGeometry.CGSize getSize() {
		return this.contentSize();
	}
	
	boolean hovered = false;
	
	@Override
	public void scheduleUpdate() {
		// The flag makes repeated calls, such as those from requestUpdate, schedule only once;
		// unscheduleUpdate clears it.
		if(!updateScheduled){
			updateScheduled = true;
			super.scheduleUpdate();
		}
	}
	
	@Override
	public void updateRenderPosition() {
		scene.scroller.toScreen(logicPos.x,logicPos.y,screenPos);
		setPosition(screenPos.x,screenPos.y);
		if(overlay!=null){
			overlay.setPosition(screenPos.x,screenPos.y);
		}
		if(slotIndex!=-1){
			// Placed again at the same index after the move, with the handle updated.
			slotState = scene.grid.place(this, slotState,slotIndex);
		}
		behavior.onPositionUpdated();
	}
	
	@Override
	public float getSpeed() {
		return hitWidth;
	}
	
	@Override
	public void unscheduleUpdate() {
		super.unscheduleUpdate();
		updateScheduled = false;
	}
	
	@Override
	public void update(float dt) {
		if(fading){
			// e.g. dt 0.1 takes fadeLeft from 1 to 0.7; once it reaches 0 or below, the node is
			// removed and the return skips behavior.onUpdate.
			fadeLeft-=dt*3;
			if(fadeLeft>0){	
				applyScale();
				
			}else{			
				removeFromParentAndCleanup(true);
				fading = false;
				unscheduleUpdate();
				return;
			}
		}
		behavior.onUpdate(dt);
	}
	
	@Override
	public void onFinish() {
		// Starts a fade-out unless the behavior's autoUpdate is off.
		behavior.refresh();
	}
	
	public MapObjectNode(Pasture scene, SpriteLibrary context) {
		this.scene = scene;
		this.context = context;
	}

	@Override
	public boolean load(DataInputStream in) throws IOException {
		float x,y;
		x = in.readFloat();
		y = in.readFloat();
		
		int typeId = in.readShort();
		MapObjectBehavior b = null;
		
		switch (typeId) {
		case 1:
			b = new LaunchBall(context);
			break;
		case 2:
			b = new FlingTrampoline(context);
			break;
		case 3:
			b = new ToggleAnimalActor(context);
			break;
		case 4:
			b = new Pet(scene, context);
			break;
		case 5:
			b = new AnimatedPiece(context);
			break;
		case 6:
			b = new SwingingCharm(context);
			break;
		case 7:
			b = new SheepActor(scene,context);
			break;
		case 8:
			b = new ChargeMeter(scene,context);
			break;
		case 9:
			b = new Pickup(context);
			break;
		case 10:
			b = new ToggleSwitch(context);
			break;
		case 11:
			b = new RandomRewardItem(context);
			break;
		case 12:
			b = new BalloonBunch(context);
			break;
		case 13:
			b = new PlayfulActor(scene,context);
			break;
		case 14:
			b = new Sheep(scene, context);
			break;
		case 15:
			b = new TypeFifteenBall(context);
			break;
		case 16:
			b = new TypeSixteenBall(context);
			break;
		case 17:
			// Type 17 is built only when getMoney() is 14; otherwise its state is read and dropped
			// and load returns false.
			if(scene.getMoney()==14){
				b = new FlingableBall(context);
			} else {
				new FlingableBall(context).readState(in);
			}
			break;
		case 18:
			b = new Fish(scene,context);
			break;
		case 19:
			b = new SlotMachine(context);
			break;
		}
		// State is read before setup, so onAttached sees loaded values.
		if(b!=null){
			b.readState(in);
			setup(x,y,b);			
			// Same z as refreshLayout but not clamped; refreshLayout just after reorders the node
			// with the clamped value.
			int z = -Math.round(y)-zOffset;
			scene.addChild(this, z);
			updateRenderPosition();
			refreshLayout();
			return true;
		}else{
			// Unknown type ids, and type 17 when it is not built, add nothing to the scene.
			return false;
		}
	}
	
	@Override
	public boolean contains(float x, float y) {
		return behavior.isTouched(x,y);
	}
	
	@Override
	public void stop() {
		behavior.onHit();
	}
}
