/*
 * Runs a biplane that loops across the sky of a Pasture stage. It alternates between towing an
 * animated banner and carrying up to three tappable collectibles. Each update advances travel
 * along the track and bobs the plane on a sine wave; it flips the body animation when the bob
 * changes direction, then maps the world track point to a screen target through the stage
 * scroller. When the plane passes resetX it jumps back and may switch mode: a banner run becomes a
 * collectible run once the appearance timer expires, and a collectible run returns to the banner
 * once submitCollectible has cleared every part bit. A looping engine sound follows enter, exit
 * and cleanup, and save and load keep the mode, timer, track and part mask in a fixed order.
 */
package app.scenery;

import android.util.Log;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import app.audio.Effect;
import app.audio.EventListener;
import app.audio.SoundManager;
import app.game.Pasture;
import app.model.GameObject;
import app.model.TapCollectible;

public class Airplane extends CCNode implements EventListener, GameObject {
	private CCSprite body, highlight, banner;
	/**
	 * travel is the plane's distance along its track in world units; resetX is the track x past
	 * which the plane wraps; maxY caps the drawn y so the whole plane stays below the top inset.
	 */
	private float travel, resetX, maxY, baseY;
	private float timeLeft;
	private Pasture stage;
	private int mode;
	/**
	 * trackPoint is the world position of the plane's leading edge; target is one reused screen
	 * point that both getRenderPosition and getPosition return, so callers see it change every
	 * frame.
	 */
	private CGGeometry.CGPoint trackPoint, target;
	private boolean frontFacing;
	private ArrayList<CCSpriteFrame> frontFrames, backFrames;
	private static final float SPEED = 150.0f;
	
	private Effect subscription = null;
	
	private float prevSine;
	
	private Random random;
	
	/**
	 * Slot i holds the collectible for bit i of partMask; a null slot has none.
	 */
	private TapCollectible[] modules;
	private byte partMask = 0;
	
	/**
	 * The two mode values are only compared for equality: MODE_FLY tows the banner, MODE_REPEL
	 * carries the collectibles.
	 */
	private static final int MODE_REPEL = 951324868;
	private static final int MODE_FLY = 651325;
	
	private void showBanner() {
		if (mode != MODE_FLY) {
			return;
		}
		if (banner==null) {
			
			// Ready collectibles still on the body are deactivated before the removal below cleans
			// them up.
			for(CCNode child : body.children()) {
				if (child instanceof TapCollectible) {
					TapCollectible tc = (TapCollectible)child;
					if (tc.isReady()) {
						tc.deactivate();
					}
				}
			}
		
			body.removeAllChildrenWithCleanup(true);
			mode = MODE_FLY;
			CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
	        banner = CCSprite.spriteWithSpriteFrameName("airplane_banner01.png");
	        banner.setAnchorPoint(0, 0);
	        CCAnimation animation = null;            
	        ArrayList<CCSpriteFrame> animFrames = new ArrayList<CCSpriteFrame>();
	        animFrames.add(cache.spriteFrameByName("airplane_banner01.png"));
	        animFrames.add(cache.spriteFrameByName("airplane_banner02.png"));
	        animFrames.add(cache.spriteFrameByName("airplane_banner03.png"));
	        animFrames.add(cache.spriteFrameByName("airplane_banner04.png"));
	        animFrames.add(cache.spriteFrameByName("airplane_banner05.png"));
	        animFrames.add(cache.spriteFrameByName("airplane_banner06.png"));
	        animFrames.add(cache.spriteFrameByName("airplane_banner07.png"));
	        animFrames.add(cache.spriteFrameByName("airplane_banner08.png"));
	        // Eight frames at 0.1 s each give a 0.8 s banner loop.
	        animation = CCAnimation.animationWithFrames(CCAnimation.class, animFrames, 0.1f);
	        CCActionInterval.CCAnimate banner_anim = CCActionInterval.CCAnimate.actionWithAnimation(
	            	CCActionInterval.CCAnimate.class, animation);
	        CCAction.CCRepeatForever rep = CCAction.CCRepeatForever.actionWithAction(CCAction.CCRepeatForever.class, banner_anim);	        
	        banner.runAction(rep);
	        body.addChild(banner);
		}
	}
	
	private void showModules() {
		if (mode != MODE_REPEL) {
			return;
		}
		// Rebuilding starts from an empty body: the banner and any earlier collectibles go, and
		// every slot is cleared before new ones are made from partMask.
		if (!body.children().isEmpty()) {
			body.removeAllChildrenWithCleanup(true);
			for(int i=0;i<modules.length;i++) {
				modules[i] = null;
			}
		}
		// Starting a collectible run restarts the appearance timer, so the next one can come no
		// sooner than 150 s later.
		resetTimer();
		for(int i=2;i>=0;i--) {
			if ((partMask & (1<<i)) != 0) {
				TapCollectible costume = TapCollectible.create(stage, this);
				// Slots sit 40 units apart leftward from the body's right side, slot 0 at width-75
				// and slot 2 at width-155, each raised by half its own height above the body's
				// middle.
				costume.setPosition(
						body.contentSize().width-75.0f-i*40.0f,
						body.contentSize().height/2.0f + costume.contentSize().height/2.0f);
				costume.setAnchorPoint(0.5f,0.5f);
				modules[i] = costume;
				body.addChild(costume,1);
			}
		}
		// Clearing banner lets showBanner build a fresh one when the banner run comes back.
		banner = null;
	}
	
	// set timer to time between appearances
	private void resetTimer() {
		// Gives a wait from 150 s up to just under 210 s.
		timeLeft = random.nextFloat() * 60.0f + 150.0f;
	}
	
	public Airplane(Pasture parent) {
		super.init();
		stage = parent;
		setPosition(0,0);
		
		float offset = -750.0f;
		// Subtracting the negative offset puts the wrap point 750 units past the world's right
		// edge.
		resetX = stage.getWorldWidth() - offset;
		
		// The first flight starts half a world width before the origin.
		travel = -stage.getWorldWidth()*0.5f;
		mode = MODE_FLY;
		banner = null;
		
		random = parent.random;
		
		baseY = 0.0f;
		
		modules = new TapCollectible[3];
		
		timeLeft = 0;
		
		trackPoint = new CGGeometry.CGPoint();
		trackPoint.set(0.0f,0.0f);
		
		partMask = 0;
		
		frontFacing = true;
		
		CCSpriteFrameCache cache = CCSpriteFrameCache.sharedSpriteFrameCache();
		
        body = CCSprite.spriteWithSpriteFrameName("airplane_01.png");
        body.setAnchorPoint(0, 0);
        body.setScale(1.0f);
        setContentSize(body.contentSize());
        setAnchorPoint(0.5f,0);
        
        maxY = CCDirector.sharedDirector().winSize().height
    			-contentSize().height
    			-stage.getTopInset(); // max height: show entire plane
        
        frontFrames = new ArrayList<CCSpriteFrame>();
        backFrames = new ArrayList<CCSpriteFrame>();
        
        CCSpriteFrame frame0 = cache.spriteFrameByName("airplane_01.png");
        CCSpriteFrame frame1 = cache.spriteFrameByName("airplane_02.png");
        CCSpriteFrame frame2 = cache.spriteFrameByName("airplane_03.png");
                
        // Front frames go from frame 1 to frame 2 and back frames from frame 1 to frame 0, so each
        // turn animates away from the same middle pose.
        frontFrames.add(frame1);
        frontFrames.add(frame2);
        
        backFrames.add(frame1);
        backFrames.add(frame0);
        
        // The body is drawn at z 2 and the animated highlight above it at z 3.
        addChild(body,2);
        
        highlight = CCSprite.spriteWithSpriteFrameName("airplane_01p.png");
        highlight.setAnchorPoint(0, 0);
        highlight.setScale(1.0f);
        ArrayList<CCSpriteFrame> frames = new ArrayList<CCSpriteFrame>();
        frames.add(cache.spriteFrameByName("airplane_01p.png"));
        frames.add(cache.spriteFrameByName("airplane_02p.png"));
        frames.add(cache.spriteFrameByName("airplane_03p.png"));
        CCAction repeating = CCAction.CCRepeatForever.actionWithAction(
        		CCAction.CCRepeatForever.class,  
        		CCActionInterval.CCAnimate.actionWithAnimation(
        				CCActionInterval.CCAnimate.class, 
        				CCAnimation.animationWithFrames(
        						CCAnimation.class,  
        						frames, 
        						0.13f)));
        highlight.runAction(repeating);
        
        addChild(highlight, 3);
        
        // mode was just set to MODE_FLY, so the banner branch runs here.
        if (mode != MODE_REPEL) {
        	showBanner();
        } else {
        	showModules();
        }
        
        target = new CGGeometry.CGPoint();
        
        // Replaces the zero set earlier with a 150–210 s wait before the first collectible run.
        resetTimer();
        
        // The plane sits four levels under the stage's top z order.
        parent.addChild(this, parent.getTopZOrder()-3-1);
	}
	
	// clears the part bit of a module that is gone
	public void submitCollectible(TapCollectible module) {
		for(int i=0;i<modules.length;i++) {
			if (modules[i] == module) {
				// Subtracting the bit clears it when it is set: with partMask 7, giving up slot 1
				// leaves 5. Once the mask reaches 0 the next wrap brings back the banner.
				partMask -= 1<<i;
			}
		}
	}
	
	public float getBobHeight() {
		// prevSine lies in [-1, 1], so the result runs from -20 to 0.
		return prevSine*10.0f-10.0f;
	}
	
	public float getTravel() {
		return travel;
	}
	// whether the plane is towing the banner
	public boolean isBannerShowing() {
		return mode==MODE_FLY;
	}
	
	// position the node is rendered at
	@Override
	public CGGeometry.CGPoint getRenderPosition() {
		return target;
	}
	
	@Override
	public int getType() {
		return 25;
	}
	
	@Override
	public void cleanup() {
		super.cleanup();
		if(subscription!=null) {
			subscription.stop();
			subscription = null;
		}
	}
	
	@Override
	public CGGeometry.CGSize getSize() {
		return body.contentSize();
	}
	@Override
	public void updateRenderPosition() {
		updateTarget();
		setPosition(target);
	}
	
	@Override
	public void update(float seconds) {
		// The timer counts down in both modes but is only checked on a wrap.
		timeLeft -= seconds;
		
		if(mode!=MODE_FLY) {
			
			// Collectible runs move at the full 150 units per second and tick only uncollected
			// modules; banner runs move at half that speed.
			travel += SPEED*seconds;
			
			for(int i=0;i<modules.length;i++) {
				TapCollectible t = modules[i];
				if(t!=null && !t.isCollected()) {
					t.update(seconds);
				}
			}
		} else {
			travel += SPEED*seconds*0.5f;
		}
		
		// Wrapping sends the plane back to -1083 and rereads maxY, so a changed window size or
		// inset takes effect on the next pass.
		if (trackPoint.x > resetX) {
			travel = -1083.0f;
			
			// recompute max height
			maxY = CCDirector.sharedDirector().winSize().height
	    			-contentSize().height
	    			-stage.getTopInset();
			
			// A banner run turns into a collectible run with all three bits set once the timer is
			// out; a collectible run with parts left keeps its modules for another pass, and any
			// wrap with an empty mask reverts to the banner, where showBanner does nothing if one
			// is already up.
			if (mode == MODE_FLY && timeLeft <= 0) {
				mode = MODE_REPEL;
				partMask = 7;
				showModules();
			} else if (partMask == 0) {
				mode = MODE_FLY;
				partMask = 0;
				showBanner();
			}
		}
		
		float oldSine = prevSine;
		// One full bob takes 2π·75, about 471 units of travel.
		prevSine = (float)Math.sin(travel/75.0f);
		
		// The plane faces front while the sine is rising, and the body animation is swapped only
		// when that changes.
		if (frontFacing != oldSine<prevSine) {
	        frontFacing = oldSine<prevSine;
	        updateAnimation();
		}
		
		// The bob keeps baseY between 20 and 0 units below the sky base.
		baseY = stage.getSkyBaseY()-10 + prevSine*10.0f;
		
		// The body is anchored at its lower left, so this x is the plane's right edge in world
		// space, the value the resetX test compares.
		trackPoint.set(
				travel+body.position.x+body.scale()*body.contentSize().width,
				baseY);
		
		updateTarget();
		setPosition(target);
		
		if(subscription!=null) {
			subscription.update();
		}
	}
	
	private void acquireSubscription() {
		if(subscription!=null) {
			// An existing loop is resumed rather than started again, so re-entering keeps a single
			// engine sound.
			subscription.resume();
		} else {
			subscription = SoundManager.getInstance()
					.playRandomSound(SoundManager.biplaneLoopSoundIds,true,this,1.0f, 0.0f, 70);
		}
	}
	
	private void releaseSubscription() {
		if(subscription!=null) {
			// Exit only pauses the loop; cleanup is what stops and drops it.
			subscription.pause();
		}
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		acquireSubscription();
		scheduleUpdate();
	}
	
	@Override
	public void onExit() {
		super.onExit();
		releaseSubscription();
		unscheduleUpdate();
	}
	
	private void updateAnimation() {
		// where is it going?
		ArrayList<CCSpriteFrame> frames = frontFacing?frontFrames:backFrames;
		
		// Two frames at 0.325 s each.
		float duration = 1.3f/4f;
        CCAnimation animation = CCAnimation.animationWithFrames(CCAnimation.class, frames, duration);
        CCAction airplane_anim = CCActionInterval.CCAnimate.actionWithAnimation(
            	CCActionInterval.CCAnimate.class, animation,false);
        
        // Stopping the previous turn first keeps two frame animations from competing on the body.
        body.stopAllActions();
        body.runAction(airplane_anim);
	}
	
	@Override
	public void onFinished(Effect e) {
	}

	/** Where the sound pans: the plane's screen position. */
	@Override
	public CGGeometry.CGPoint getPosition() {
		return target;
	}
	
	private void updateTarget() {
		// The plane is drawn 100 units above its track and clamped to maxY before the scroller
		// maps it into target.
		float y = trackPoint.y+100;
		if(y>maxY) {
			y = maxY;
		}
		stage.scroller.toScreen(trackPoint.x, y,target);
	}
	
	@Override
	public void save(DataOutputStream d) {
		try {
			// load reads these fields back in this same order, so the two methods must change
			// together.
			d.writeBoolean(mode == MODE_FLY);
			d.writeFloat(timeLeft);
			d.writeFloat(trackPoint.x);
			d.writeFloat(trackPoint.y);
			d.writeFloat(travel);
			d.writeByte(partMask);
		} catch(IOException e) {
			Log.e("C+S","error saving plane");
		}
	}
	
	@Override
	public boolean load(DataInputStream d) {
		try {
			mode = d.readBoolean() ? MODE_FLY : MODE_REPEL;
			timeLeft = d.readFloat();
			trackPoint.x = d.readFloat();
			trackPoint.y = d.readFloat();
			travel = d.readFloat();
			partMask = d.readByte();
		} catch (IOException e) {
			Log.e("C+S","error loading plane");
			// On failure the fields read so far keep their new values.
			return false;
		}
		// Only collectible runs are rebuilt from the loaded partMask; showModules also restarts
		// the timer, replacing the timeLeft just read.
		if (mode == MODE_REPEL) {
			mode = MODE_REPEL;
			showModules();
		}
		return true;
	}
}
