/*
 * Keeps a fixed table of 39 signs for the pasture game, each an inner FrameSlot subclass stored at
 * its own index, and moves them between numeric states. update adds up frame time and, once per
 * period, calls init() on every sign in state 8 and then launches the first sign in state 1 as a
 * world entity near the centre of the view. Touch handlers chain signs together: onTouch and
 * onHide call triggerSign to begin another sign or activateSign to arm one for polling. The signs
 * array and the scratch touchPoint are shared by all inner classes, and saveState/loadState store
 * each sign's state byte plus the invite sign's timestamp in one fixed byte layout.
 */
package app.sprite;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.offline.pid.R;

import app.challenge.Challenge;
import app.entities.EntityBehavior;
import app.entities.Hedge;
import app.entities.QuickProgressItem;
import app.entities.WorldEntity;
import app.game.Pasture;
import app.zalvobex.SignTutorialLayer;
import app.shop.ProgressRegistry;

public class SignManager {
	/**
	 * Starts at 3, not 0, so with no wolves the first update already passes the 1-second delay and
	 * polls at once; reset() sets it to 0, which makes the next poll wait a full period.
	 */
	private float timer = 3;
	Pasture game;
	/**
	 * Indexed by each sign's getIndex(); loops in this class assume length 39.
	 */
	private FrameSlot signs[];
	private SignTutorialLayer overlay = null;

	/**
	 * Scratch point that launchSignEffect, SparkleSign and FlowerBurstSign overwrite on every
	 * placement; read it right after filling it, not across calls.
	 */
	CGGeometry.CGPoint touchPoint = new CGGeometry.CGPoint();
	/**
	 * Item type ids that resetAllSigns checks with scrollBar.contains, stopping at the first one
	 * that is missing.
	 */
	public static final int []CHECK_IDS = {
		18, 11, 15,
		12, 10, 14,
		26,
	};

	public SignManager( Pasture game ){
		this.game = game;
		// Indices 0 to 38 are each registered exactly once below, so after construction no slot is
		// null; registration order does not matter because registerSign places each sign by its
		// own index.
		signs = new FrameSlot[39];
		registerSign( new SignSlot0() );
		registerSign( new SignSlot1() );
		registerSign( new SignSlot2() );
		registerSign( new SignSlot3() );
		registerSign( new SignSlot4() );
		registerSign( new SignSlot5() );
		registerSign( new SignSlot6() );
		registerSign( new SignSlot7() );
		registerSign( new SignSlot8() );
		registerSign( new SignSlot9() );
		registerSign( new FlowerBurstSign() );
		registerSign( new SignSlot11() );
		registerSign( new SignSlot12() );
		registerSign( new SignSlot13() );
		registerSign( new SignSlot14() );
		registerSign( new SignSlot15() );
		registerSign( new SignSlot16() );
		registerSign( new SignSlot17() );
		registerSign( new SignSlot18() );
		registerSign( new SignSlot19() );
		registerSign( new SignSlot20() );
		registerSign( new SignSlot21() );
		registerSign( new SignSlot22() );
		registerSign( new SignSlot23() );
		registerSign( new SparkleSign() );
		registerSign( new SignSlot25() );
		registerSign( new SignSlot26() );
		registerSign( new SignSlot27() );
		registerSign( new ProgressSign() );
		registerSign( new SignSlot29() );
		registerSign( new SignSlot30() );
		registerSign( new SignSlot31() );
		registerSign( new StreakSign() );
		registerSign( new SignSlot33() );
		registerSign( new ScissorsSign() );
		registerSign( new GobletSign() );
		registerSign( new ToySheepSign() );
		registerSign( new FbInviteSign() );
		registerSign( new SignSlot38() );
	}

	/**
	 * A repeated index overwrites the earlier sign, and an index of 39 or more throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void registerSign(FrameSlot sign) {
		signs[sign.getIndex()] = sign;
	}

	public void launchSignEffect( FrameSlot sign ){
		// Moving to state 2 first means the launch loop in update, which looks only for state 1,
		// will not pick this sign again on the next poll.
		sign.setState((byte) 2);
		final WorldEntity item = new WorldEntity( game );
		final Hedge fx = new Hedge(item, sign);
		// Fills touchPoint from the point half the view width across and 10 up.
		game.scroller.toScroll( game.getViewSize().width * 0.5f, 10, touchPoint );
		float clamped = game.getListenerNodes().findEmptyX( touchPoint.x );
		// Both arguments are evaluated before set runs, so clampNearTrees gets the x from
		// toScroll, not the value returned by findEmptyX.
		touchPoint.set( clamped, game.getListenerNodes().clampNearTrees( touchPoint.x, touchPoint.y ) );
		// If a size-10 spot at the clamped position is taken, the entity is dropped to y 0 rather
		// than searched for further.
		if( ! game.getListenerNodes().isSpotFree( 10, touchPoint.x, touchPoint.y ) )
			touchPoint.set( touchPoint.x, 0 );
		item.initWithBehavior( touchPoint.x, touchPoint.y, fx );
		game.addItem(item);
	}
	
	public SignTutorialLayer getOverlay(){
		return overlay;
	}
	
	public FrameSlot getSign( int index ){
		// No null or range check; indices 0 to 38 are all filled by the constructor.
		return signs[index];
	}
	
	public void clearSign( int idx ){
		getSign( idx ).setState( (byte) 0 );
	}

	/**
	 * Reads the layout written by saveState: an int count, then count pairs of (int index, byte
	 * state), then one float for the invite sign's timestamp.
	 */
	public void loadState( byte data[] ) throws java.io.IOException{
		java.io.ByteArrayInputStream bais = new java.io.ByteArrayInputStream( data );
		java.io.DataInputStream dos = new java.io.DataInputStream( bais );
		int len = dos.readInt();
		for( int i = 0; i < len; ++i ){
			int idx = dos.readInt();
			byte state = dos.readByte();
			FrameSlot slot = signs[idx];
			// Indices whose slot is null are read and dropped, so the stream stays aligned.
			if( slot != null )
				slot.setState( state );
			
		}
		// the invite sign's timestamp follows the sign states
		FbInviteSign fbInvite = (FbInviteSign) signs[37];
		fbInvite.setTimestamp( dos.readFloat() );
		// The invite sign always ends a load in state 0, whatever state byte was saved for index
		// 37.
		clearSignIfPresent(37);
	}

	public void clearSignIfPresent( int idx ) {
		final FrameSlot slot = getSign(idx);
		if( slot != null )
			slot.setState((byte) 0);
	}

	public void reset(){
		// Dropping the overlay reference lets showOverlay accept a new one.
		overlay = null;
		timer = 0;
	}

	public void activateSign( int idx ){
		final FrameSlot sign = getSign( idx );
		// Only a sign in state 0 is armed; a sign already in any other state is left alone, so
		// calling this twice or on a finished sign does nothing.
		if( sign.getState() == 0 ){
			sign.setState( (byte) 8 );
		}
	}

	/**
	 * Sets every sign except 28, 30 and 37 to state 6, clears the herd and the tutorial-skip flag,
	 * and re-arms sign 28 so its progress polling can start again.
	 */
	public void resetAllSigns(){
		game.rewards.clearHerd();
		game.getGroup().clearTutorialSkip();
		// 28 is ProgressSign and 37 is FbInviteSign; these three keep whatever state they had.
		for(  int i = 0; i < 39; ++i ){
			if( i == 28 
					|| i == 30 
					|| i == 37 )
				continue;
			signs[i].setState( (byte) 6 );
		}

		ProgressRegistry.getInstance().refresh();
		for( int itemType: CHECK_IDS ){
			if( ! game.scrollBar.contains( itemType ) ){
				break;
			}
		}

		game.scrollBar.selectItem( 0 );
		// Only takes effect if sign 28 is in state 0 at this point, because activateSign ignores
		// every other state.
		activateSign( 28 );

		game.refreshHud();
		game.scrollBar.refreshItems();
	}

	public void onSignTouched( int idx, float x, float y, float radius ){
		final FrameSlot sign = getSign(idx);
		// Touches on a sign that activateIfReady rejects are ignored entirely: no onTouch chaining
		// and no hearts.
		if( ! sign.activateIfReady() )
			return;
		sign.onTouch();
		// Hearts spawn at the touch position with the touch radius given by the caller.
		game.spawnHeart( x, y, radius, 15, 5, 1 );
	}

	public void showOverlay( SignTutorialLayer overlay ){
		final int ZORDER = 150;
		// Only the first overlay is kept until reset() clears it; later calls are ignored, and
		// their overlay is neither initialised nor added.
		if( this.overlay == null ){
			this.overlay = overlay;
			overlay.init();
			// Z-order 150 places the overlay above children added with a lower z-order.
			game.addChild( overlay, ZORDER );
		}
	}

	/**
	 * Used by onTouch handlers to step through sequences, e.g. 0 begins 25, 25 begins 1, 1 begins
	 * 2, 2 begins 3, 3 begins 17, 17 begins 5, 5 begins 6.
	 */
	public void triggerSign( int idx ){
		FrameSlot slot = getSign( idx );
		slot.begin();
	}

	public void update(float dt) {
		timer += dt;

		final int wolves = game.countWolves();
		// Polling runs every second with no wolves and every four seconds otherwise; at a dt of
		// 0.016 with no wolves, the timer first exceeds 1 on the 63rd tick after a reset.
		float delay = wolves == 0 ? 1 : 4.0f;
		if( timer > delay ){
			for( FrameSlot sign: signs ){
				if( sign == null )
					continue;
				if( sign.getState() == 8 ){
					// init() may move a sign to state 1, and the launch loop below runs in the
					// same poll, so that sign can launch at once.
					sign.init();
				}
			}
			
			// launch at most one waiting sign per tick
			for( FrameSlot sign : signs ){
				if( sign.getState() == 1 ){
					// With three or more wolves nothing is launched, but the break still ends the
					// loop, so the waiting sign stays in state 1 and later signs also wait.
					if( wolves < 3 )
						launchSignEffect( sign );
					break;
				}
			}
			// Resetting to 0 rather than subtracting the delay discards any time past the
			// threshold.
			timer = 0;
		}
	}

	/**
	 * With all 39 signs present this writes 4 + 39 × 5 + 4 = 203 bytes.
	 */
	public byte[] saveState() throws java.io.IOException{
		java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
		java.io.DataOutputStream dos = new java.io.DataOutputStream( baos );
		// Counts only the non-null slots, so the count matches the number of pairs written below.
		int len = 39;
		for( int i = 0; i < 39; ++i ){
			if( signs[i] == null )
				--len;
		}
		dos.writeInt( len );
		for( int i = 0; i < 39; ++i ){
			if( signs[i] == null )
				continue;
			dos.writeInt( i );
			dos.writeByte( signs[i].getState() );
		}
		// The cast depends on index 37 holding FbInviteSign; loadState makes the same cast.
		FbInviteSign sh = (FbInviteSign) signs[37];
		dos.writeFloat( sh.getTimestamp() );
		return baos.toByteArray();
	}

	private class FbInviteSign extends FrameSlot{
		private float timestamp = 0;

		public FbInviteSign(){
			super( 37, (byte) 0, true, true,
					"signicon_28.png",
					"sign_challenge_happy_sheep.png",
					R.string.T_FB_SIGN_INVITE, game );
		}

		@Override
		public void init(){

		}

		@Override
		public void onTouch(){
			// Wall-clock milliseconds are stored in a float field and saved as a float.
			timestamp = System.currentTimeMillis();
			setState( (byte) 0 );
		}

		@Override
		public void begin(){
			// Adds nothing to FrameSlot's begin().
			super.begin();
		}

		public float getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(float timestamp) {
			this.timestamp = timestamp;
		}
	}

	private class GobletSign extends FrameSlot{
		public GobletSign(){
			super( 35, (byte) 0, true, false,
					"signicon_27.png",
					"sign_content_032.png",
					R.string.T_ITEM_DESC_GOBLET, game );
		}
		@Override
		public void onShow(){
			// Unlocks item id 33 when the sign is shown; ToySheepSign and ScissorsSign do the same
			// with 34 and 32.
			game.itemUnlocks.unlock(33);
		}
	}

	private class ToySheepSign extends FrameSlot{
		public ToySheepSign(){
			super( 36, (byte) 0, true, false,
					"signicon_10.png",
					"sign_content_034.png",
					R.string.T_ITEM_DESC_TOY_SHEEP, game );
		}
		@Override
		public void onShow(){
			game.itemUnlocks.unlock(34);
		}
	}

	private class ScissorsSign extends FrameSlot{
		public ScissorsSign(){
			super( 34, (byte) 0, false, false,
					"signicon_26.png",
					"sign_content_033.png",
					R.string.T_ITEM_DESC_SCISSORS, game );
		}
		@Override
		public void onShow(){
			game.itemUnlocks.unlock(32);
		}
	}

	private class SignSlot33 extends FrameSlot{
		public SignSlot33(){
			super( 33, (byte) 0, true, true, "signicon_25.png", "sign_content_031.png", R.string.T_SIGN_33, game );
		}

		@Override
		public void onShow(){
			game.rewards.setEnabled( true );
		}
		
		@Override
		public void onHide() {
			// Hiding this sign arms signs 28 and 26 for polling and begins sign 29 directly;
			// arming has no effect on a sign that is not in state 0.
			game.playScalePulse(15);
			activateSign( 28 );
			triggerSign( 29 );
			activateSign( 26 );
		}
	}

	private class StreakSign extends FrameSlot{
		/**
		 * Counts consecutive polls without wolves.
		 */
		private int count = 0;

		public StreakSign(){
			super( 32, (byte) 0, 
					true, false, "signicon_17.png", "sign_content_029.png",
					R.string.T_SIGN_32, game );
		}

		@Override
		public void init(){
			// Polls skipped by these guards leave count unchanged rather than resetting it.
			if( game.getScrollY() == 0 )
				return;
			// The tutorial-skip flag is turned on by SignSlot18.onTouch and cleared by
			// resetAllSigns.
			if( ! game.getGroup().isTutorialSkipAllowed() )
				return;
			if( game.countWolves() != 0 )
				count = 0;
			else
				count += 1;
			// Needs ten qualifying polls in a row; with no wolves and a one-second delay that is
			// about ten seconds, and any wolf sends count back to 0.
			if( count > 9 ){
				setState( (byte) 1 );
			}
		}
	}
	private class SignSlot31 extends FrameSlot{

		private int count = 0;

		public SignSlot31(){
			super( 31, (byte) 8, true, false, "signicon_03.png", "sign_content_030.png", R.string.T_SIGN_31, game );
		}

		public void init(){
			if( ! game.rewards.isReady() )
				return;
			if( ! game.getGroup().isTutorialSkipAllowed() )
				return;
			// Waits until sign 27 is in state 6, the state resetAllSigns assigns.
			if( getSign( 27 ).getState() != 6 )
				return;
			if( game.countWolves() != 0 )
				count = 0;
			else
				count += 1;
			if( count > 9 ){
				setState( (byte) 1 );
			}
		}

		public void onTouch(){
			// Touching this sign arms StreakSign.
			activateSign( 32 );
		}
	}

	private class ProgressSign extends FrameSlot{
		public ProgressSign(){
			super( 28, (byte) 0, false, false, "signicon_23.png", "empty.png", -1, game );
		}

		private float progress = 0;

		public void init(){
			// The increment per poll depends on the challenge: 1 with no challenge or a completed
			// one, 0.075 while one is running, and four times that while wolves are present.
			Challenge challenge = game.challengeSign.challenge;
			float progressIncrement;
			if( challenge == null || challenge.isCompleted() )
				progressIncrement = 1;
			else
				progressIncrement = 0.075f;
			if( game.countWolves() > 0 ){
				progressIncrement *= 4;
			}
			progress += progressIncrement;
			// With no challenge and no wolves, progress reaches 9 on the ninth poll; with a
			// running challenge and no wolves it needs about 107 polls; with wolves, 0.3 per poll
			// at four-second polls takes 27 polls, about 108 seconds.
			if( progress > 8 ){
				// Progress restarts at 0, so the next cycle begins only after the sign is armed
				// again.
				progress = 0;
				setState( (byte) 1 );
			}
		}
		
	}

	private class SignSlot30 extends FrameSlot{
		public SignSlot30(){
			super( 30, (byte) 0, true, true, "signicon_24.png", "sign_content_027.png", R.string.T_SIGN_19, game  );
		}
		
		@Override
		public void onHide() {
		}
	}

	private class SignSlot29 extends FrameSlot{
		SignSlot29(){
			super( 29, (byte) 0, true, true, "signicon_24.png", "sign_content_026.png", R.string.T_SIGN_28, game );
		}

		@Override
		public void onShow() {
			// Refreshes the HUD when this sign is shown.
			game.refreshHud();
		}
	}

	private class SignSlot27 extends FrameSlot{
		private int count = 0;
		
		public SignSlot27(){
			super( 27, (byte) 0, true, false, "signicon_10.png", "sign_content_022.png", R.string.T_SIGN_27, game );
		}

		@Override
		public void init() {
			if( game.countWolves() != 0 )
				count = 0;
			else
				++count;
			// Same pattern as StreakSign but without extra guards: ten polls in a row with no
			// wolves put it in state 1.
			if( count > 9 ){
				setState( (byte) 1 );
			}
		}
		
	}
	
	private class SignSlot26 extends FrameSlot{
		
		private int count = 0;
		
		public SignSlot26(){
			super( 26, (byte) 0, true, false, "signicon_06.png", "sign_content_025.png", R.string.T_SIGN_26, game );
		}

		public void init(){
			if( game.countWolves() != 0 )
				count = 0;
			else
				++count;
			if( count > 9 ){
				setState( (byte) 1 );
			}
		}
		
		@Override
		public void onTouch(){
			// Touching this sign arms sign 27, which has its own wolf-free counter.
			activateSign( 27 );
		}
	}

	private class SignSlot25 extends FrameSlot{
		public SignSlot25(){
			super( 25, (byte) 0, false, true, "signicon_04.png", "sign_content_024.png", R.string.T_SIGN_25, game );
		}
		
		public void onTouch(){
			// Continues the opening sequence, 0 to 25 to 1.
			triggerSign( 1 );
		}
	}

	private class SparkleSign extends FrameSlot{
		
		public SparkleSign(){
			super( 24, (byte) 0, false, true, "signicon_10.png", "sign_content_022.png", R.string.T_SIGN_24, game );
		}
		
		public void onShow(){
			game.itemUnlocks.unlock( 12 );
			// The world is split into quarters: the first flower's x falls in [0.5, 1.5) quarters
			// and the second's in [2.5, 3.5), both at mid-height; with a width of 4000 that gives
			// x in [500, 1500) and [2500, 3500).
			float willW = game.getWorldWidth() * 0.25f;
			float px = 0.5f * willW + game.random.nextFloat() * willW;
			float py = game.getWorldHeight()/2;
			// Writes the nearest free point within radius 125 into touchPoint, which the next
			// lines read.
			game.getListenerNodes().findFreePoint( px, py, 125, touchPoint );
			WorldEntity flower = new WorldEntity( game );
			// nextInt(99991) gives a seed from 0 to 99990 for each flower.
			EntityBehavior grow = game.getListenerNodes().createFlower( flower, game.random.nextInt( 99991 ) );
			flower.initWithBehavior( touchPoint.x, touchPoint.y, grow );
			game.addItem( flower );
			
			px = 2.5f * willW + willW * game.random.nextFloat();
			game.getListenerNodes().findFreePoint( px, py, 125, touchPoint );
			flower = new WorldEntity( game );
			grow = game.getListenerNodes().createFlower( flower, game.random.nextInt( 99991 ) );
			flower.initWithBehavior( touchPoint.x, touchPoint.y, grow );
			game.addItem( flower );
		}

		@Override
		public void onHide() {
			game.rewards.setProgressVisible(true);
		}
		
		@Override
		public void onTouch(){
			triggerSign( 11 );
		}
	}

	private class SignSlot23 extends FrameSlot{
		public SignSlot23(){
			super( 23, (byte) 0, true, true, "signicon_04.png", "sign_content_021.png", R.string.T_SIGN_23, game  );
		}
		
		public void onTouch(){
			triggerSign( 7 );
		}
	}

	private class SignSlot22 extends FrameSlot{
		public SignSlot22(){
			super( 22, (byte) 0, false, false, "signicon_18.png", "sign_content_018.png", R.string.T_SIGN_22, game );
		}

		@Override
		public void onHide() {
			// With five or more sheep in the flock, hiding this sign moves it to state 7.
			if( game.flock.size() >= 5 )
				setState( (byte) 7 );
		}
	}

	private class SignSlot21 extends FrameSlot{
		public SignSlot21(){
			super( 21, (byte) 0, true, false, "signicon_20.png", "sign_content_020.png", R.string.T_SIGN_21, game  );
		}
	}

	private class SignSlot20 extends FrameSlot{
		public SignSlot20(){
			super( 20, (byte) 0, true, false, "signicon_19.png", "sign_content_019.png", R.string.T_SIGN_20, game  );
		}

		public void onHide(){
			game.releaseSheepFromHerd();
		}
	}

	private class SignSlot19 extends FrameSlot{
		public SignSlot19(){
			super( 19, (byte) 0, false, true, "signicon_12.png", "sign_content_028.png", R.string.T_SIGN_30, game  );
		}

		public void onHide(){
			game.spawnCoins( 1, false, 16 );
		}
	}

	private class SignSlot18 extends FrameSlot{
		public SignSlot18(){
			super( 18, (byte) 0, false, true, "signicon_17.png", "sign_content_017.png", R.string.T_SIGN_18, game  );
		}

		@Override
		public void onShow(){
			game.rewards.setHidden( true );
			// Resets the scroll bar to its first item, as resetAllSigns also does.
			game.scrollBar.selectItem( 0 );
		}
		
		public void onTouch(){
			// Guarded against a null group; resetAllSigns calls getGroup() without this check.
			if( game.getGroup() != null ){
				game.getGroup().enableTutorialSkip();
			}
		}
	}

	private class SignSlot17 extends FrameSlot{
		public SignSlot17(){
			super( 17, (byte) 0, false, true, "signicon_18.png", "sign_content_023.png", R.string.T_SIGN_17, game  );
		}

		public void onShow(){
			game.itemUnlocks.unlock( 18 );
		}

		public void onTouch(){
			triggerSign( 5 );
		}
	}

	private class SignSlot16 extends FrameSlot{
		public SignSlot16(){
			super( 16, (byte) 0, true, false, "signicon_16.png", "sign_content_016.png", R.string.T_SIGN_16, game  );
		}

		@Override
		public void onHide() {
			game.itemUnlocks.unlock( 10 );
		}
	}
	private class SignSlot15 extends FrameSlot{
		
		public SignSlot15(){
			super( 15, (byte) 0, false, false, "signicon_15.png", "sign_content_015.png", R.string.T_SIGN_15, game  );
		}

		@Override
		public void onHide() {
			game.itemUnlocks.unlock( 15 );
		}
	}

	
	private class SignSlot14 extends FrameSlot{
		
		public SignSlot14(){
			super( 14, (byte) 0, true, false, "signicon_14.png", "sign_content_014.png", R.string.T_SIGN_14, game  );
		}

		public void onHide(){
			game.itemUnlocks.unlock( 45 );
		}
	}
	
	private class SignSlot13 extends FrameSlot{
		public SignSlot13(){
			super( 13, (byte) 0, true, false, "signicon_13.png", "sign_content_013.png", R.string.T_SIGN_13, game  );
		}

		public void onHide(){
			game.itemUnlocks.unlock( 43 );
		}
	}
	private class SignSlot12 extends FrameSlot{
		public SignSlot12(){
			super( 12, (byte) 0, true, false, "signicon_12.png", "sign_content_012.png", R.string.T_SIGN_12, game  );
		}
	}
	private class SignSlot11 extends FrameSlot{
		public SignSlot11(){
			super( 11, (byte) 0, false, true, "signicon_21.png", "sign_content_011.png", R.string.T_SIGN_11, game  );
		}
		public void onTouch(){
			triggerSign( 33 );
		}
	}
	private class FlowerBurstSign extends FrameSlot{
		public FlowerBurstSign(){
			super( 10, (byte) 0, false, true, "signicon_11.png", "sign_content_010.png", R.string.T_SIGN_10, game  );
		}
		
		@Override
		public void onHide(){
			float s = 80;
			WorldEntity item = new WorldEntity( game );
			EntityBehavior fx = new QuickProgressItem( item, s, null );
			fx.setFrame( CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName( "flower_1.png" ) );
			game.scroller.toScroll( game.getViewSize().width * 0.5f, 10, touchPoint );
			float clamped = game.getListenerNodes().findEmptyX( touchPoint.x );
			touchPoint.set( clamped, game.getListenerNodes().clampNearTrees( touchPoint.x, touchPoint.y ) );
			float SIZE = 30;

			// search outwards to both sides for a free spot
			for( int i = 0; i < 50; ++i ){
				if( game.getListenerNodes().isSpotFree( SIZE, touchPoint.x + i * SIZE, touchPoint.y ) ){
					touchPoint.set( touchPoint.x + i * SIZE, touchPoint.y );
					break;
				}
				if( game.getListenerNodes().isSpotFree( SIZE, touchPoint.x - i * SIZE, touchPoint.y ) ){
					touchPoint.set( touchPoint.x - i * SIZE, touchPoint.y );
					break;
				}
			}
			
			// If no free spot is found, touchPoint is left at the clamped start position.
			item.initWithBehavior( touchPoint.x, touchPoint.y, fx );
			game.addItem( item );
		}
		
		public void onTouch(){
			triggerSign( 24 );
		}
	}
	private class SignSlot9 extends FrameSlot{
		public SignSlot9(){
			super( 9, (byte) 0, true, false, "signicon_09.png", "sign_content_009.png", R.string.T_SIGN_09, game );
		}

		public void onHide(){
			game.itemUnlocks.unlock( 21 );
		}
	}
	private class SignSlot8 extends FrameSlot{
		public SignSlot8(){
			super( 8, (byte) 0, false, true, "signicon_08.png", "sign_content_008.png", R.string.T_SIGN_08, game );
		}

		@Override
		public void init(){
			// Polled only while armed in state 8; moves to state 1 as soon as rewards report a
			// pending item.
			if( game.rewards.isPending() ){
				setState( (byte) 1 );
			}
		}

		public void onHide(){
			game.rewards.setActive( true );
			game.rewards.addCount( 16 );
		}

		public void onTouch(){
			game.itemUnlocks.unlock( 11 );
			game.rewards.addBonus( 16 );
			// Continues the chain 8 to 10 to 24 to 11 to 33.
			triggerSign( 10 );
		}
	}
	private class SignSlot7 extends FrameSlot{
		public SignSlot7(){
			super( 7, (byte) 0, false, false, "signicon_07.png", "sign_content_007.png", R.string.T_SIGN_07, game  );
		}
	
		public void onTouch(){
			triggerSign( 22 );
		}
	}

	private class SignSlot6 extends FrameSlot{
		public SignSlot6(){
			super( 6, (byte) 0, false, true, "signicon_06.png", "sign_content_006.png", R.string.T_SIGN_06, game  );
		}

		@Override
		public void onTouch() {
			// Arms sign 8 for polling and begins sign 23 directly, so one touch starts two chains.
			activateSign( 8 );
			triggerSign( 23 );
		}
	}

	private class SignSlot5 extends FrameSlot{
		public SignSlot5(){
			super( 5, (byte) 0, false, true, "signicon_05.png", "sign_content_005.png", R.string.T_SIGN_05, game  );
		}

		public void onHide(){
			game.rewards.addBonus( 8 );
		}

		@Override
		public void onTouch(){
			triggerSign( 6 );
		}

	}

	private class SignSlot4 extends FrameSlot{
		public SignSlot4(){
			super( 4, (byte) 0, false, true, "signicon_04.png", "sign_content_004.png", R.string.T_SIGN_04, game  );
		}
		public void onHide(){
			game.itemUnlocks.unlock( 14 );
		}

		/**
		 * Empty: touching sign 4 starts no other sign.
		 */
		public void onTouch(){
		}
	}

	private class SignSlot3 extends FrameSlot{
		public SignSlot3(){
			super( 3, (byte) 0, false, true, "signicon_03.png", "sign_content_003.png", R.string.T_SIGN_03, game );
		}

		public void onHide(){
			game.rewards.setLocked( true );
			game.rewards.setVisible( true );
		}

		public void onTouch(){
			triggerSign( 17 );
		}
	}
	private class SignSlot2 extends FrameSlot{
		public SignSlot2(){
			super( 2, (byte) 0, false, true, "signicon_02.png", "sign_content_002.png", R.string.T_SIGN_02, game  );
		}

		public void onHide(){
			game.rewards.setFrozen( true );
		}

		public void onTouch(){
			triggerSign( 3 );
		}
	}
	private class SignSlot1 extends FrameSlot{
		public SignSlot1(){
			super( 1, (byte) 0, false, true, "signicon_01.png", "sign_content_001.png", R.string.T_SIGN_01, game  );
		}

		public void onTouch(){
			triggerSign( 2 );
		}
	}
	private class SignSlot0 extends FrameSlot{
		public SignSlot0(){
			// Like SignSlot31, passes a non-zero second constructor argument where the other signs
			// pass 0.
			super( 0, (byte) 1, true, true, "signicon_23.png", "sign_content_000.png", R.string.T_SIGN_00, game  );
		}
		public void onTouch(){
			triggerSign( 25 );
		}
	}
	private class SignSlot38 extends FrameSlot{
		public SignSlot38(){
			super( 38, (byte) 0, true, false, "signicon_13.png",
					"sign_content_035.png", R.string.T_SIGN_34, game );
		}
	}
}
