package app.challenge;

import app.zalvobex.SignTutorialLayer;
import app.game.Pasture;
import app.sprite.FrameSlot;
import app.ui.LabelFactory;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.offline.pid.R;

/**
 * Dialog for a challenge. It shows the tapped challenge, or offers to roll a new one when none is
 * running.
 */
public class ChallengeDialog extends SignTutorialLayer
{
	/** The challenge that is currently examined or to be rolled. */
	private Challenge challenge;
	
	/** Indicates if a new challenge was rolled by the user. */
	private boolean newlyCreated;
	/** Positions of the reward stars on the sign, as x/y pairs. */
	private final float[] starPositions = {
			147, 54,
			125, 54,
			169.5f, 54,
			103, 55,
			191.5f, 54,
			81, 56.5f,
			214, 56,
			60, 57.5f,
			235.5f, 57.5f
	};
	/** The OK button of this dialog. */
	private CCSprite okButton;
	
	public ChallengeDialog(Pasture pasture, Challenge tappedChallenge) {
		super(pasture);
		
		// A null challenge with newlyCreated false means the question page is shown. A challenge
		// is rolled automatically only when the current one is missing or finished.
		if(tappedChallenge == null){
			Challenge streakChallenge = game.challengeSign.challenge;
			if(streakChallenge == null || streakChallenge.isCompleted()) {
				challenge = game.challengeSign.pickRandomChallenge(false);
				challenge.start();
				newlyCreated = true;
			}
		}
		else challenge = tappedChallenge;
	}
	
	private void buildContent(){
		if(challenge != null){
			addShadowedLabel(challenge.getDescription(), sign, 12,
					194, 40, 0);
			
			LabelFactory title = addLabel(ResHandler.getString(R.string.T_CHALLENGE_TITLE)
					+ ":\n" + challenge.getName(), sign, 1f);
				
				title.setPosition(title.position.x, 206f);
				
			LabelFactory total = addShadowedLabel("x " + challenge.getTarget(), sign, 24, 194f, 128f, 0);
			total.setPosition(200, 118f);
			
			addSprite(challenge.getIcon(),
					sign.contentSize().width / 2,
						-2, 0.5f, 0, sign);
			
			CCSpriteFrame star = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("shop_star.png");
			float starXTranslate = 0f;
			// An even count has no middle star, so the stars are shifted 11 units to the right to
			// keep the group centred.
			if(challenge.getReward() % 2 == 0) {
				starXTranslate = 11;
			}
			
			// Star i reads starPositions[2i] and [2i+1]; only nine positions exist, so at most
			// nine stars are drawn.
			for(int i = 0; i < challenge.getReward() && i < starPositions.length / 2; i++) {
				addSprite(star, starPositions[i*2] + starXTranslate, starPositions[i*2+1],
						0.5f, 0.5f, sign);
			}
		}
		else {
			// The OK button is kept in a field because onTap hit-tests against it.
			okButton = addSprite(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sign_button_ok1.png"),
					60, 75, 0, 0, sign);
			
			addSprite(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("sign_button_exit.png"),
					195, 75, 0, 0, sign);
			
			LabelFactory title = addLabel(ResHandler.getString(R.string.T_CHALLENGE_TITLE)+"\n ", sign, 1f);
			title.setPosition(title.position.x, 206f);
			
			LabelFactory yesNoQuestion = addShadowedLabel(
				ResHandler.getString(R.string.T_CHALLENGE_QUESTION),
				sign, 12, 194, 60, 0);
			yesNoQuestion.setPosition(yesNoQuestion.position.x, 125.0f);
			
		}
	}
	
	/**
	 * Tests if the coordinate is inside the {@link CCSprite}'s relevant hit area.
	 * 
	 * @param sprite A {@link CCSprite} of the {@link Challenge} sign.
	 * @param clickLocation The point in the {@link Challenge} sign's coordinate system where the {@link CCSprite} was clicked.
	 * @return {@code true}, if {@code clickLocation} is within that {@link CCSprite}'s hit area.
	 */
	private boolean hitTest(CCSprite sprite, CGGeometry.CGPoint clickLocation) {
		// Uses the position as the lower-left corner, which matches the (0, 0) anchor these
		// buttons get. Points exactly on an edge count as misses.
		if(clickLocation.x > sprite.position.x && clickLocation.x < sprite.position.x + sprite.contentSize().width){
			if(clickLocation.y > sprite.position.y && clickLocation.y < sprite.position.y + sprite.contentSize().height) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onTap(CGGeometry.CGPoint clickLocation) {
		switch(state)
		{
		// State 1 only changes the timer.
		case 1:
			timer = 1.25F;
			break;
		case 2:			
			// Rolling a challenge stays in state 2 and rebuilds the sign in place, so the new
			// challenge is shown before the dialog closes.
			if(challenge == null && clickLocation != null){
				clickLocation = sign.convertToNodeSpace(clickLocation);
				if(hitTest(okButton, clickLocation)) {
					newlyCreated = true;
					challenge = game.challengeSign.pickRandomChallenge(true);
					sign.removeAllChildrenWithCleanup(true);
					challenge.start(); 
					buildContent();
					break; //because every other time it moves to state three, but not here
				}
			}
			timer = 0.3f;
			state = 3;
			popTutorialScene();
			break;			
		case 3:
			finish();
			break;
		}
	}

	@Override
	protected void finish() {
		unscheduleUpdate();
		game.signManager.reset();
		
		FrameSlot streakSlot = game.signManager.getSign(28);
			
		// A freshly rolled challenge goes onto the sign, and slot 28 is set to state 8. If the
		// question was dismissed without rolling, slot 28 is set to state 3.
		if (newlyCreated) {
			streakSlot.setState((byte)8);
			game.challengeSign.show(challenge);
		} else if(challenge == null) {
			streakSlot.setState((byte)3);
		} 
		// Covers a challenge whose progress already reached its target while it was shown.
		game.challengeSign.checkComplete(); 
		
		game.removeChild(this, true);
	}

	@Override
	public void init() {
		super.init();
		buildContent();
	}

}
