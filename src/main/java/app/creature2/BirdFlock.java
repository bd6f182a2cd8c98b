/*
 * Animates a flock of bird sprites that rise from a pasture point, then hands the flock back to
 * the pasture for conversion. A flock is built from a frame pool index, placed and turned by
 * launch, and then driven by update, which advances a shared clock and the state machine in
 * updateState. That machine runs an intro wait, then a phase where each inner Bird follows its own
 * staged timeline, then a short pause, then the handover through convertPuff. Birds read the
 * flock's time, origin and spawn budget directly. save writes the origin and index; load restores
 * them and jumps straight to the final state.
 */
package app.creature2;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.audio.Effect;
import app.audio.EventListener;
import app.audio.SoundManager;
import app.game.Movable;
import app.game.Pasture;
import app.game.SpatialGrid;
import app.model.DyingFrames;
import app.model.GameObject;

/**
 * Represents a flock of birds
 *
 */
public class BirdFlock extends CCNode implements GameObject,Movable,EventListener{

	static private final float INTRO_PHASE_TIME = 1.25f;
	
	/**
	 * Each row describes one bird. Column 0 is the delay added to the intro time before take-off,
	 * columns 1 and 2 are the start x and y inside the flock node, and columns 3 and 4 are the
	 * anchor point.
	 */
	private static final float[][] layouts = {
		{1.5f,0,45,0.50f,0.25f},
		{1.25f,0,45,0.45f,0.17f},
		{1.75f,0,45,0.65f,0.17f},
		{0.75f,-11.5f,17,0.4f,0.4f},		
		{0.375f,0,45,0.50f,0.44f},
		{0.25f,0,45,0.70f,0.39f},
		{0.125f,0,45,0.40f,0.39f},
		{0.5f,0,45,0.6f,0.33f}
	};
	
	Pasture game=null;
	
	/** a single bird sprite of the flock */
	private class Bird{
		
		CCSprite sprite;
		CCSpriteFrame frame0;
		CCSpriteFrame frame1;
		CCSpriteFrame frame2;
		CCSpriteFrame frame3;
		/**
		 * Flock-clock time at which the bird leaves stage 1, switches to frame1 and pulses.
		 */
		float threshold;
		/**
		 * createBird sets this to 0, so the advance(0) call in launch passes it at once.
		 */
		float startThreshold;
		CGPoint position = new CGPoint();
		CGPoint anchor = new CGPoint();
		
		/**
		 * Positive y moves the bird up; gravity adds to this speed each frame, so the climb
		 * accelerates.
		 */
		float verticalSpeed=0;
		/**
		 * createBird shifts this to between 40 and 50, so the birds separate while rising.
		 */
		float gravity = 60;
		/**
		 * Stage 0 waits to show frame0 and 1 waits to take off. Stages 2, 4 and 5 rise showing
		 * frame1, frame2 and frame3. Stage 3 means the bird has passed the top.
		 */
		int stage = 0;
		boolean landed=false;

		/**
		 * Uses the flock's shared time, not a per-bird clock, so every threshold is measured from
		 * the flock's start. Stage 2 becomes 4 once time reaches 2.25 and 4 becomes 5 at 3, at
		 * most one step per call.
		 */
		void advance(float dt){
			switch(stage){
				case 0:
					if(time>=startThreshold){
						stage=1;
						sprite.setDisplayFrame(this.frame0);
						updateSpritePosition();
					}
					break;
				case 1:
					if(time>=threshold){
						stage=2;
						sprite.setDisplayFrame(this.frame1);
						updateSpritePosition();
						pulse();
						// Each take-off spends one unit of the shared budget while any is left,
						// spawning text up to 15 points left or right of the flock origin.
						if(spawnBudget>0){
							game.spawnText(origin.x+game.random.nextFloat()*30 -15, origin.y, 10);
							spawnBudget--;
						}
						
					}
					break;
				case 2:
				case 4:
				case 5:
					// Simple Euler step: the speed grows by gravity, then the position moves by
					// the new speed.
					verticalSpeed+=gravity*dt;
					position.y+=verticalSpeed*dt;
					updateSpritePosition();
					if(time>= 3 && stage==4){
						// A frame change pulses only if the frame differs. Rows 3 to 7 repeat one
						// frame for 1 to 3, so they pulse only at take-off. Rows 1 and 2 stay on
						// the empty frame until frame3.
						if(frame2!=frame3){
							sprite.setDisplayFrame(this.frame3);
							updateSpritePosition();
							pulse();
						}
						stage=5;
					}
					else if(time >= 2.25f && stage==2){
						if(frame1!=frame2){
							sprite.setDisplayFrame(this.frame2);
							updateSpritePosition();
							pulse();
						}
						stage=4;
					}
					// Once the bird is 40 points above the top limit it stops moving; the next
					// advance sets landed, which updateState counts.
					if(position.y >= game.getTopLimit()-(-40)){
						stage=3;
					}
					break;
				case 3:
					landed=true;
					break;
				}//switch
			}//advance
			
			
		private void updateSpritePosition(){
			// Shifts by the anchor's distance from the centre times the frame size; for example,
			// width 40 with anchor x 0.75 gives +10.
			float ax = sprite.contentSize().width*(anchor.x-0.5f);
			float ay = sprite.contentSize().height*(anchor.y-0.5f);
			this.sprite.setPosition(position.x+ax, position.y+ay);			
		}//updateSpritePosition
		

		private void pulse(){
			// Squashes to 1.15 by 0.85 over 0.12 s and back by the reverse, 0.24 s in all.
			CCActionInterval scale = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleBy.class, 0.12f, 1.15f,0.85f);
			CCAction shake = CCActionInterval.CCSequence.actions(scale,scale.reverse());
			shake.setTag(0);
			sprite.runAction(shake);
		}//pulse
			
	}//subclass
	
	
	
	/** frames of the flock */
	private DyingFrames dyingFrames=null;

	/** current state */
	private int state=0;
	
	/** shadow sprite */
	private CCSprite shadow=null;
	
	/** shadow alpha */
	private int alpha=100;
	
	/** active */
	private boolean active=true;
	
	/** drift */
	private float drift=0;
	
	/** side */
	private int side=0;
	
	/** time counter */
	float time=0;
	
	/** time counter for current state */
	float stateTime=0;	
		
	/** frame sets */
	private CCSpriteFrame[][] frameSets=null;
	
	/** zone  */
	private SpatialGrid.Slot zone = SpatialGrid.EMPTY_SLOT;

	/** current sound effect */
	private Effect effect;
	
	/** scale factor */
	private float scale;
	
	/** number of spawns left */
	private int spawnBudget=0;
	
	/** birds of the flock */
	private ArrayList<BirdFlock.Bird> birds;
	
	/**
	 * Frame pool index from the constructor; save writes it and load reads it back.
	 */
	private int index;
	
	/** position on the pasture */
	private final CGPoint origin;
	
	/** rendered position */
	private final CGPoint position;
	
	
	
	/**
	 * Constructor
	 */
	public BirdFlock(int index,Pasture p){
		
		super();
		this.dyingFrames = p.getHerdSheepPool(index);
		this.index=index;
		this.game = p;
		birds = new ArrayList<BirdFlock.Bird>();
		this.origin = new CGPoint();
		this.position = new CGPoint();
		p.effects.play(21);
		// Frames must load before spawnBirds, which iterates frameSets.
		this.loadFrames();
		this.spawnBirds();
	}
	
	

	private void spawnBirds(){
		// The threshold is intro time, plus the row delay, plus a random 0.25 to 1.0. For row 0
		// (delay 1.5) that gives 3.0 to 3.75 s, and the first three birds share it, so they take
		// off together.
		float threshold = INTRO_PHASE_TIME+layouts[0][0]+(0.25f+game.random.nextFloat()*0.75f);
		for(int i=0;i<frameSets.length;i++){
			Bird b1;
			if(i<3){
				b1=createBird(frameSets[i],threshold,layouts[i][1],layouts[i][2],layouts[i][3],layouts[i][4]);
			}else{
				threshold=INTRO_PHASE_TIME+layouts[i][0]+(0.25f+game.random.nextFloat()*0.75f);
				b1=createBird(frameSets[i],threshold,layouts[i][1],layouts[i][2],layouts[i][3],layouts[i][4]);
			}//else
			birds.add(b1);
		}//for
	}//spawnBirds


	
	
	/**
	 * Creates a sprite for the given name and sets the anchor point 
	 */
	private CCSprite createSprite(String name,float ax,float ay) {
		CCSprite sp = CCSprite.spriteWithSpriteFrameName(name);
		sp.setAnchorPoint(ax, ay);
		return sp;
	}//createSprite



	
	/**
	 * Creates a bird
	 */
	private Bird createBird(CCSpriteFrame[] frames,float threshold,float x,float y,float ax,float ay){
		Bird b = new Bird();
		b.frame0 = frames[0];
		b.frame1 = frames[1];
		b.frame2 = frames[2];
		b.frame3 = frames[3];
		b.startThreshold=0;
		b.threshold= threshold;
		b.position.set(x,y);
		b.anchor.set(ax,ay);
		// Math.random()*20/2 lies in 0 to 10; subtracting 20 leaves gravity between 40 and 50.
		b.gravity+=((Math.random()*20)/2)-20;
		return b;
	}//createBird
	
	
	
	
	/**
	 * Copies the rendered position to the shadow sprite and applies the drift
	 */
	private void syncShadow(){
		// The shadow takes the position before drift is added, so drift shifts only the flock
		// node.
		if(this.shadow!=null){
			this.shadow.setPosition(position.x,position.y);
		}//if
		position.set(position.x,position.y+this.drift);
		super.setPosition(position);
	}//syncShadow
	
	
	
	private void updateShadowOpacity(float dt){
		// Opacity is 380 minus 100 per second of flock time: 255 at 1.25 s and 0 at 3.8 s. Once it
		// is not positive, updateState removes the shadow.
		alpha=Math.round(125)+255 - Math.round(time*100);
		if(alpha>0){
			shadow.setOpacity(alpha);
		}//if
	}//updateShadowOpacity

	
	
	/**
	 * Loads the sprite frames
	 */
	private void loadFrames(){
		// One row per bird, in layouts order; rows 1 and 2 show empty frames until their last one.
		frameSets = new CCSpriteFrame[][]{
				{dyingFrames.getDyingFrame(),dyingFrames.getDyingBc01Frame(),dyingFrames.getDyingBc02Frame(),dyingFrames.getDyingBc03aFrame()},	
				{dyingFrames.getEmptyFrame(),dyingFrames.getEmptyFrame(),dyingFrames.getEmptyFrame(),dyingFrames.getDyingBc03bFrame()},	
				{dyingFrames.getEmptyFrame(),dyingFrames.getEmptyFrame(),dyingFrames.getEmptyFrame(),dyingFrames.getDyingBc03cFrame()},	
				
				{dyingFrames.getDyingH01Frame(),dyingFrames.getDyingHc01Frame(),dyingFrames.getDyingHc01Frame(),dyingFrames.getDyingHc01Frame()},	
				{dyingFrames.getDyingL01Frame(),dyingFrames.getDyingLc01Frame(),dyingFrames.getDyingLc01Frame(),dyingFrames.getDyingLc01Frame()},	
				{dyingFrames.getDyingL02Frame(),dyingFrames.getDyingLc02Frame(),dyingFrames.getDyingLc02Frame(),dyingFrames.getDyingLc02Frame()},	
				{dyingFrames.getDyingL03Frame(),dyingFrames.getDyingLc03Frame(),dyingFrames.getDyingLc03Frame(),dyingFrames.getDyingLc03Frame()},	
				{dyingFrames.getDyingL04Frame(),dyingFrames.getDyingLc04Frame(),dyingFrames.getDyingLc04Frame(),dyingFrames.getDyingLc04Frame()}	
		};
	}//loadFrames

	
	
	/**
	 * Releases the sound effect
	 */
	private void releaseEffect(){
		if(this.effect!=null){
			this.effect.setTarget(null);
			this.effect.stop();
		}//if
	}//releaseEffect

	
	
	public int getIndex() {
		return index;
	}
	
	
	
	/**
	 * Resets stateTime so each state times its own duration.
	 */
	public void setState(int state){
		this.state=state;
		this.stateTime=0;
	}//setState
	
	
	
	/**
	 * Must follow construction, because init creates the shadow that the scale calls below use.
	 */
	public void launch(float x,float y,int side){
		this.init();
		this.setAnchorPoint(0.5f,0);
		this.origin.set(x,y);
		this.scale = 1.1f;
		// Scale falls with depth: 1.1 at y 0 down to 0.85 at the world height.
		this.scale = scale - origin.y*0.25f/game.getWorldHeight();
		this.side=side;
		// Side 1 mirrors both the flock and its shadow horizontally.
		if(side==1){
			this.setScaleX(-scale);
			this.shadow.setScaleX(-scale);
		}else{			
			this.setScaleX(scale);
			this.shadow.setScaleX(scale);
		}
		this.setScaleY(scale);
		this.updateRenderPosition();
		
		for(Bird bb : birds){
			bb.sprite = CCSprite.spriteWithSpriteFrame(this.dyingFrames.getEmptyFrame());
			bb.sprite.setPosition(bb.position.x,bb.position.y);
			bb.sprite.setAnchorPoint(bb.anchor);
			addChild(bb.sprite);
			// advance(0) passes the zero startThreshold, so each bird shows frame0 and enters
			// stage 1 at once.
			bb.advance(0);
		}//for
	}//launch
	
	
	
	public void updateState(float dt){
		switch(state){
			case 1:
				if(time>=INTRO_PHASE_TIME){
					setState(2);
					SoundManager m = SoundManager.getInstance();
					int distanceLimit = m.getDistanceLimit(this, 85);
					this.effect=m.playRandomSound(SoundManager.dyingSoundIds, false,this,1f,0, distanceLimit);
				}//if
				break;
			case 2:
				int completed=0;
				for(Bird bb : birds){
					bb.advance(dt);
					if(bb.landed){
						completed++;
					}//if
				}//if
				// Ends the phase only when every bird has passed the top limit.
				if(completed==birds.size()){
					setState(3);
				}//if
				if(alpha>0){
					updateShadowOpacity(dt);
				}else if(shadow!=null){
					shadow.removeFromParentAndCleanup(true);
					shadow=null;
				}//if
				break;
			case 3:
				// Waits about one frame before the handover.
				if(stateTime>=0.01f){
					setState(4);
				}//if
				break;	
			case 4: {
				SoundManager m = SoundManager.getInstance();				
				int distanceLimit = m.getDistanceLimit(this, 50);
				// Any merge sound that started is stopped at once. convertPuff is then called on
				// every update while the state stays 4.
				Effect oof = m.playRandomSound(SoundManager.smallMergeSoundIds, false, this,0.75f,0, distanceLimit);
				if(oof!=null){
					oof.stop();
				}//if
				game.convertPuff(this);
				break;
			}
		}//switch
	}//updateState
	
	

	@Override
	public CGPoint getRenderPosition() {
		return position;
	}//getRenderPosition

	
	@Override
	public int getType() {
		return 8;
	}


	
	/**
	 * @see com.hg.android.cocos2d.CCNode#cleanup()
	 */
	@Override
	public void cleanup(){
		super.cleanup();
		if(this.shadow!=null){
			this.shadow.removeFromParentAndCleanup(true);
		}//if
		// Leaves the grid slot that updateRenderPosition last placed the flock in, on the same
		// layer 1.
		game.grid.detach(this, zone,1);
		releaseEffect();
	}//cleanup

	
	
	@Override
	public CGPoint getPosition() {
		return this.origin;
	}

	

	@Override
	public void init(){
		super.init();
		this.setState(1);
		// The shadow goes on the pasture's shadow layer, ordered by -origin.y.
		this.shadow = this.createSprite("shadow1_3_normal.png",0.5f,0);
		shadow.setOpacity(50);
		game.shadowLayer.addChild(shadow,-(int)origin.y);
		SoundManager m = SoundManager.getInstance();
		int distanceLimit = m.getDistanceLimit(this, 60);
		effect = m.playRandomSound(SoundManager.tailshotLandSoundIds, false,this,0.75f,0,distanceLimit);
		// The spawn budget comes from the herd count. value is count/10, raised to 1 when the
		// count is over 5, plus a random number below (1 + count/5 - value). A count of 20 gives 2
		// to 4, and a count of 3 gives 0.
		int herdSize = game.objectIndex.getCount();
		int value = herdSize/10;
		if(herdSize>5 && value < 1){
			value=1;
		}//if
		int range = 1+herdSize/5;
		spawnBudget = value + game.random.nextInt(range-value);
		
	}//init


	
	@Override
	public float getX() {
		return 0;
	}

	
	@Override
	public float getY() {
		return 400;
	}
	
	
	
	@Override
	public int getKind() {
		return 0;
	}
	

	@Override
	public void onFinished(Effect eff) {
	}

	
	@Override
	public void onEnter(){
		super.onEnter();
		// update runs only while the node is on stage.
		this.scheduleUpdate();		
	}
	
	
	@Override
	public void onExit(){
		super.onExit();
		this.unscheduleUpdate();		
	}
	
	
	@Override
	public void setTarget(Movable m) {
	}

	
	
	@Override
	public void save(DataOutputStream out) throws IOException {
		// Field order (x, y, index) must match load.
		out.writeFloat(origin.x);
		out.writeFloat(origin.y);
		out.writeInt(index);
	}//save

	
	@Override
	public CGSize getSize() {
		return contentSize();
	}


	@Override
	public void updateRenderPosition(){
		// In state 4 the flock is being converted, so it no longer tracks scrolling or the grid.
		if(this.state==4){
			return;
		}//if
		// Converts the pasture point to a screen point, then re-places the flock in the grid and
		// syncs the shadow.
		this.game.scroller.toScreenPoint(this.origin, position);
		zone = this.game.grid.place(this, zone, 1);
		syncShadow();
	}//updateRenderPosition


	
	@Override
	public float getSpeed() {
		return 20;
	}

	
	
	
	@Override
	public void update(float dt){
		// time drives the birds, the intro and the shadow fade; stateTime is only checked in state
		// 3.
		time+=dt;
		stateTime+=dt;
		this.updateState(dt);
	}//update

	

	@Override
	public boolean load(DataInputStream in) throws IOException {
		// init runs first, then state 4 sends a restored flock straight to conversion without
		// animating birds; its z order is -round(y).
		this.init();
		float x = in.readFloat();
		float y = in.readFloat();
		this.origin.set(x,y);
		this.setState(4);
		index = in.readInt();
		this.game.addChild(this, -Math.round(y));
		return true;
	}
	
	
	
	@Override
	public boolean isAlive() {
		return this.active;
	}

	
}//class
