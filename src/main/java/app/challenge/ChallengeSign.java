package app.challenge;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCActionInterval.CCTintTo;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.cloudsandsheep.hapticlayer.HapticLayer;

import app.game.Pasture;
import app.actions.ActionFactory;
import app.ui.LabelFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Controller for the {@link Challenge} sign.
 * Controls what challenge is shown and how its progress is changed.
 */
public class ChallengeSign
{
	/**
	 * Tint target for every label once a challenge completes; resetAppearance turns the labels
	 * back to WHITE.
	 */
	private static final ccColor3B WHITE = new ccColor3B(255, 255, 255);
	private static final ccColor3B GREEN = new ccColor3B(110, 242, 13);
	
	/**
	 * The cast to byte leaves 79 unchanged, since it fits in a byte.
	 */
	private int mainTagId = (byte)79;
	
	/** The {@link Pasture} to which this object belongs. */
	private Pasture context;
	
	/** The controller for loading information on registered {@link Challenge}s. */
	private ChallengeRegistry repository;
	
	/** A list of all Challenge IDs, ordered by priority, which means that the one at
	 *  the end of the list has the highest priority */
	private ArrayList<Integer> challengeIds;
	
	/** The visible sign element containing icons, backgrounds, etc. */
	CCNode rootNode;
	
	/** The background graphics of the sign. */
	CCSprite background;
	
	/** The icon shown on the sign. */
	CCSprite icon;

	/** Graphics displayed to indicate a completed Challenge. */
	CCSprite checkmark;
	
	/** Container beneath which {@link LabelFactory}s are to be added as children. */
	CCNode labelContainer;
	
	/** A dynamically spawned text element used to display the title of the current Challenge next to the sign. */
	CCLabelTTF nameLabel;
	
	/** A dynamically spawned text element used to display the target number the current Challenge's progress has to reach in order to be completed. */
	CCLabelTTF totalLabel;
	
	/** A dynamically spawned text element used to display the numerical Challenge's progress value. */
	CCLabelTTF progressLabel;
	
	/** The currently displayed Challenge */
	public Challenge challenge;
	

	

	/**
	 * Every ID from 1 to 91 starts in ascending order, so the highest IDs carry the most weight in
	 * pickRandomChallenge until load replaces this order with the saved one.
	 */
	public ChallengeSign(Pasture context)
	{
		//A list of all possible challenge tasks.
		this.context = context;
		repository = new ChallengeRegistry(context);
		challengeIds = new ArrayList<Integer>();
		challengeIds.add(1);
		challengeIds.add(2);
		challengeIds.add(3);
		challengeIds.add(4);
		challengeIds.add(5);
		challengeIds.add(6);
		challengeIds.add(7);
		challengeIds.add(8);
		challengeIds.add(9);
		challengeIds.add(10);
		challengeIds.add(11);
		challengeIds.add(12);
		challengeIds.add(13);
		challengeIds.add(14);
		challengeIds.add(15);
		challengeIds.add(16);
		challengeIds.add(17);
		challengeIds.add(18);
		challengeIds.add(19);
		challengeIds.add(20);
		challengeIds.add(21);
		challengeIds.add(22);
		challengeIds.add(23);
		challengeIds.add(24);
		challengeIds.add(25);
		challengeIds.add(26);
		challengeIds.add(27);
		challengeIds.add(28);
		challengeIds.add(29);
		challengeIds.add(30);
		challengeIds.add(31);
		challengeIds.add(32);
		challengeIds.add(33);
		challengeIds.add(34);
		challengeIds.add(35);
		challengeIds.add(36);
		challengeIds.add(37);
		challengeIds.add(38);
		challengeIds.add(39);
		challengeIds.add(40);
		challengeIds.add(41);
		challengeIds.add(42);
		challengeIds.add(43);
		challengeIds.add(44);
		challengeIds.add(45);
		challengeIds.add(46);
		challengeIds.add(47);
		challengeIds.add(48);
		challengeIds.add(49);
		challengeIds.add(50);
		challengeIds.add(51);
		challengeIds.add(52);
		challengeIds.add(53);
		challengeIds.add(54);
		challengeIds.add(55);
		challengeIds.add(56);
		challengeIds.add(57);
		challengeIds.add(58);
		challengeIds.add(59);
		challengeIds.add(60);
		challengeIds.add(61);
		challengeIds.add(62);
		challengeIds.add(63);
		challengeIds.add(64);
		challengeIds.add(65);
		challengeIds.add(66);
		challengeIds.add(67);
		challengeIds.add(68);
		challengeIds.add(69);
		challengeIds.add(70);
		challengeIds.add(71);
		challengeIds.add(72);
		challengeIds.add(73);
		challengeIds.add(74);
		challengeIds.add(75);
		challengeIds.add(76);
		challengeIds.add(77);
		challengeIds.add(78);
		challengeIds.add(79);
		challengeIds.add(80);
		challengeIds.add(81);
		challengeIds.add(82);
		challengeIds.add(83);
		challengeIds.add(84);
		challengeIds.add(85);
		challengeIds.add(86);
		challengeIds.add(87);
		challengeIds.add(88);
		challengeIds.add(89);
		challengeIds.add(90);
		challengeIds.add(91);
	}
	
	/**
	 * Makes the sign pop up briefly for a nice little animation.
	 */
	private void pulse() {
		// Scales up to 1.1 and back to 1.0 over 0.3 s in total, so the sign returns to its resting
		// scale.
		CCSequence action;
		action = CCSequence.actions(
			CCScaleTo.actionWithDuration(CCScaleTo.class, 0.15f, 1.1f),
			CCScaleTo.actionWithDuration(CCScaleTo.class, 0.15f, 1.0f));
		rootNode.runAction(action);
	}
	
	/**
	 * Updates the graphical representation of the {@link Challenge}'s texts.
	 */
	private void updateLabels() {
		// Labels are rebuilt from scratch, and the old ones are cleaned up so their actions stop
		// too.
		labelContainer.removeAllChildrenWithCleanup(true);
		ccColor3B labeltextcolor = new ccColor3B(0,0,0);
		nameLabel = LabelFactory.create(challenge.getName(), context.config.bodyTypeface, 14, labeltextcolor);
		totalLabel = LabelFactory.create("/" + challenge.getTarget(), context.config.bodyTypeface, 14, labeltextcolor);
		progressLabel = LabelFactory.create("" + challenge.getProgress(), context.config.bodyTypeface, 14, labeltextcolor);
		labelContainer.addChild(nameLabel, 1);
		labelContainer.addChild(progressLabel, 2);
		labelContainer.addChild(totalLabel, 3);
		nameLabel.setAnchorPoint(0, 0.5f);
		progressLabel.setAnchorPoint(0, 0.5f);
		totalLabel.setAnchorPoint(0, 0.5f);
		nameLabel.setPosition(0, 0);
		// Labels sit side by side: the name, a 5-unit gap, the progress, then "/target" directly
		// after it.
		float x = nameLabel.contentSize().width + 5;
		progressLabel.setPosition(x, 0);
		x += progressLabel.contentSize().width;
		totalLabel.setPosition(x, 0);
		x += totalLabel.contentSize().width;
		
		// Space left beside the sign in the window. If the row is too wide, the whole container is
		// scaled down to fit, e.g. a 300-unit row with 240 free gets scale 0.8.
		float max_x = this.context.getViewSize().width - 34 - 139 - 25;
		if (x > max_x) {
			labelContainer.setScale(max_x/x);
		}
	}
	
	/**
	 * Resets the visual effects on the sign.
	 */
	private void resetAppearance() {
		// Clears any pulse or completion sequence still running. Scaling back to 1 is needed
		// because reset() and the completion animation leave the sign at scale 0.
		rootNode.stopAllActions();
		CCScaleTo action = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.3f,1.f);
		rootNode.runAction(action);
		nameLabel.setColor(WHITE);
		totalLabel.setColor(WHITE);
		progressLabel.setColor(WHITE);
	}
	
	/**
	 * Visually represents if the user has completed the {@link Challenge}.
	 */
	private void playCompleteAnimation() {
		// Each label needs its own tint instance because an action runs on a single target.
		CCTintTo tint1 = CCTintTo.actionWithDuration(CCTintTo.class, 0.3f, GREEN.r, GREEN.g, GREEN.b);
		CCTintTo tint2 = CCTintTo.actionWithDuration(CCTintTo.class, 0.3f, GREEN.r, GREEN.g, GREEN.b);
		CCTintTo tint3 = CCTintTo.actionWithDuration(CCTintTo.class, 0.3f, GREEN.r, GREEN.g, GREEN.b);
		// One action drives all three labels, so running it on nameLabel alone tints every label.
		ActionFactory spawn = ActionFactory.actionWithTargets(ActionFactory.class, nameLabel, totalLabel, progressLabel);
		spawn.setActions(tint1, tint2, tint3);
		nameLabel.runAction(spawn);
		CCScaleTo action1 = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.3f, 1.4f);
		CCScaleTo action2 = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.3f, 1.35f);
		CCDelayTime delay = (CCDelayTime)CCActionInterval.actionWithDuration(CCDelayTime.class, 2.5f);
		CCScaleTo disappear = CCScaleTo.actionWithDuration(CCScaleTo.class, 0.3f, 0.0f);
		// Grows to 1.4, settles to 1.35, grows to 1.4 again, holds for 2.5 s, then shrinks to 0 so
		// the finished sign disappears.
		CCSequence sequence = CCSequence.actions(action1, action2, action1, delay, disappear);
		rootNode.runAction(sequence);
		checkmark.setVisible(true);
		icon.setVisible(false);
	}
	
	/**
	 * Hands out the reward for the completed {@link Challenge} and reports the achievement progress.
	 */
	private void claimReward() {
		// Slot 28 is switched from state 3 to state 2 only if it is in state 3 right now. Any
		// other state is left as it is.
		if(context.signManager.getSign(28).getState() == 3){
			context.signManager.getSign(28).setState((byte)2);
		}
		// The reward comes as a notice that pays it out.
		context.notificationManager.stack.addChallenge(challenge);
		context.progressTracker.add(1);
		// a completed challenge is the level's turn
		context.levelController.advanceTurn();
		context.shopBar.getSlots().refreshItemData();
		
		context.reportAchievement("CgkIzeTH_OgZEAIQBw");
		context.reportAchievement("CgkIzeTH_OgZEAIQCA", 1);
		context.reportAchievement("CgkIzeTH_OgZEAIQCQ", 1);
		context.reportAchievement("CgkIzeTH_OgZEAIQCg", 1);
	}
	
	/**
	 * Updates only the user's current progress in relation to the Challenge goal.
	 */
	private void updateProgress() {
		// Only the progress text changes here. The total label is moved because a wider progress
		// number would otherwise overlap it.
		progressLabel.setString("" + challenge.getProgress());
		float x = nameLabel.contentSize().width + 5;
		progressLabel.setPosition(x, 0);
		x += progressLabel.contentSize().width;
		totalLabel.setPosition(x, 0);
	}
	
	/**
	 * Advances the user's progress in the {@link Challenge}.
	 * 
	 * @param motive The ID of the {@link Challenge} for which the user's progress should be increased.
	 */
	public void advance(int motive) {
		// Counts only for the shown challenge, only while it is unfinished, and only if the ID
		// matches. A completed challenge never pays out twice through this path.
		if(challenge != null && !challenge.isCompleted() && challenge.getId() == motive) {
			if(challenge.increaseProgress()) {
				claimReward();
				playCompleteAnimation();
			}
			else {
				pulse();
			}
			updateProgress();
		}
	}
	
	/**
	 * Pays out a challenge whose progress already meets its target, without adding progress. The
	 * checkmark shows once the reward is claimed, so a challenge is paid once.
	 */
	public void checkComplete(){
		if(challenge == null || checkmark.visible()) return;
		if(challenge.getProgress() >= challenge.getTarget()) {
			claimReward();
			playCompleteAnimation();
			updateProgress();
		}
	}
	
	/**
	 * Hides the {@link Challenge} object, removing any active {@link Challenge} from display.
	 */
	public void reset() {
		challenge = null;
		// Scale 0 hides the sign while its nodes stay in the scene graph.
		rootNode.setScale(0);
	}
	
	/**
	 * Returns the {@link Challenge}'s name, if available.
	 * Otherwise a single space is returned as a fallback.
	 */
	public String getChallengeName(int challengeID) {
		Challenge challenge = repository.getChallenge(challengeID);
		if(challenge == null){
			return " ";
		}
		else {
			return challenge.getName();
		}
	}
	
	/**
	 * Builds the node tree once, on first call. show(), reset() and handleTouch use these nodes,
	 * so this must run before them.
	 */
	public CCNode getRootNode()
	{
		if (rootNode == null) {
			rootNode = CCNode.node(CCNode.class);
			
			labelContainer = CCNode.node(CCNode.class);
			labelContainer.setAnchorPoint(.5f, 1f);
			rootNode.addChild(labelContainer);
			
			background = CCSprite.spriteWithSpriteFrameName("sign_2.png");
			background.setAnchorPoint(0, 1f);

			icon = CCSprite.spriteWithSpriteFrameName("signicon_23.png");
			icon.setAnchorPoint(0, 1f);
			icon.setPosition(5, 4);
			
			checkmark = CCSprite.spriteWithSpriteFrameName("sign_checkmark_small.png");
			checkmark.setAnchorPoint(0, 1f);
			checkmark.setPosition(5,4);

			// The labels start 5 units right of the background and are centred on its vertical
			// middle, because the background is anchored at its top-left.
			labelContainer.setPosition(background.contentSize().width + 5,
					background.contentSize().height * -0.5f);
			
			rootNode.addChild(background);
			rootNode.addChild(icon);
			rootNode.addChild(checkmark);
			
			if (challenge != null) {
				updateLabels();
			} else {
				// With no challenge loaded the sign starts invisible.
				rootNode.setScale(0);
			}
		}
		
		return rootNode;
	}

	
	/**
	 * Picks a random available {@link Challenge} and moves it to the front of the priority list.
	 * 
	 * @return The new Challenge or {@code null} if no new Challenge was picked.
	 */
	public Challenge pickRandomChallenge(boolean dialog) {
		// Keeps the order of challengeIds, so an ID's position in this list follows its position
		// in the priority order.
		ArrayList<Integer> availableChallenges = new ArrayList<Integer>();
		for (int challengeID : challengeIds) {
			Challenge challenge = repository.getChallenge(challengeID);
			if(challenge.isAvailable()){
				availableChallenges.add(challengeID);
			}
		}
		/* Possible Challenges are weighted by their position in the priority list
		 * and one is randomly picked according to this weight. The picked Challenge
		 * moves to the front of the list, so recently picked Challenges are less
		 * likely to be picked again. */
		int size = availableChallenges.size();
		// The weight of position i is i squared, so position 0 has weight 0. With three available
		// IDs, sum = 0+1+4 = 5 and rand falls in 1..5: 1 picks the second ID and 2..5 pick the
		// third. nextInt throws if sum is 0, so at least two IDs must be available.
		int sum = 0;
		for(int i = 0; i < size; i++) {
			sum+=i*i;
		}
		int rand = context.random.nextInt(sum) + 1;
		
		int suffixsum = 0;
		size = availableChallenges.size();
		for(int i = 0; i < size; i++) {
			suffixsum += i*i;
			if(suffixsum >= rand) {
				int challengeId = availableChallenges.get(i);
				int historySize = challengeIds.size();
				for(int j = 0; j < historySize; j++) {
					// The picked ID moves to index 0, where its weight is 0 in later picks, until
					// other picks push it back.
					if(challengeIds.get(j) == challengeId) {
						challengeIds.remove(j);
						// Returning here leaves the loop before the index shift from the move can
						// matter.
						challengeIds.add(0, challengeId);
						return repository.getChallenge(challengeId);
					}
				}
			}
		}
		return null;
	}

	/**
	 * Called when the user taps the screen while this node or its children are visible.
	 * 
	 * @param worldLocation
	 *            The position where the screen was tapped in the {@link CCNode}'s parent's coordinate system.
	 * @return true if the touch has been dealt with and should be invalidated.
	 */
	public boolean handleTouch(CGPoint worldLocation) {
		// The tap counts only if it falls inside the background's own bounds, and only while an
		// unfinished challenge is shown.
		CGPoint location =  background.convertToNodeSpace(worldLocation);
		if (challenge != null && !challenge.isCompleted()) {
			if ((0 <= location.x && location.x < background.contentSize().width)
					&& (0 <= location.y && location.y < background.contentSize().height)) {
				context.signManager.showOverlay(new ChallengeDialog(context, challenge));
				HapticLayer.getInstance().playDefault();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Reads the format written by save(): an int count, that many IDs, a boolean flag and, if the
	 * flag is set, four ints for id, progress, target and reward.
	 */
	public void load(byte[] bytes) throws IOException {
		ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
		DataInputStream dataStream = new DataInputStream(byteStream);

		int size = dataStream.readInt();
		ArrayList<Integer> array = new ArrayList<Integer>();
		for(int i = 0; i < size; i++) {
			array.add(dataStream.readInt());
		}
		
		// IDs missing from the saved order are appended at the end, which is the highest-priority
		// end, so IDs added later get picked soon.
		for (int challengeId : challengeIds) {
			if(!array.contains(challengeId)) {
				array.add(challengeId);
			}
		}
		
		challengeIds = array;
		
		boolean saveExists = dataStream.readBoolean();
		if(saveExists) {
			int challengeId = dataStream.readInt();
			int progress = dataStream.readInt();
			int target = dataStream.readInt();
			int reward = dataStream.readInt();
			
			// Saved values override the registry's defaults. An unknown saved ID leaves challenge
			// null and the sign hidden.
			challenge = repository.getChallenge(challengeId);
			if(challenge != null) {
				challenge.setProgress(progress);
				challenge.setTarget(target);
				challenge.setReward(reward);
				// Needs getRootNode() to have run already, because show() uses checkmark and icon.
				show(challenge);
			}
		}
	}
	
	/**
	 * Advances the user's {@link Challenge} progress until it reaches the specified number.
	 * 
	 * @param challengeId The ID of the {@link Challenge} for which the user's progress should be increased.
	 * @param progress The total number that the challenge's counter should now be.
	 */
	public void advanceTo(int challengeId, int progress) {
		// Calls advance() repeatedly, so every step pulses the sign and reaching the target claims
		// the reward.
		if(challenge != null && challenge.getId() == challengeId && !challenge.isCompleted()) {
			while(progress > challenge.progress && !challenge.isCompleted()) {
				advance(challengeId);
			}
		}
	}
	/**
	 * Sets the user's {@link Challenge} progress to the specified number.
	 * 
	 * @param challengeId The ID of the {@link Challenge} for which the user's progress should be increased.
	 * @param progress The total number that the challenge's counter should now be.
	 */
	public void setProgress(int challengeId, int progress){
		if(challenge != null && challenge.getId() == challengeId && !challenge.isCompleted()) {
			
			// Clamping to maxProgress stops the loop below from asking for progress beyond the
			// cap.
			progress = Math.min(progress, challenge.maxProgress);
			
			while(progress > challenge.progress) {
				advance(challengeId);
			}
			// Lowering progress is applied directly and never triggers a reward.
			if(progress < challenge.progress){
				challenge.setProgress(progress);
				updateProgress();
			}
		}
	}

	/**
	 * Shows the given {@link Challenge} on the sign.
	 */
	public void show(Challenge challenge) {
		this.challenge = challenge;
		checkmark.setVisible(false);
		icon.setVisible(true);
		updateLabels();
		resetAppearance();
	}
	
	/**
	 * The layout must stay in step with load(). A completed challenge is written as absent, so it
	 * is not restored.
	 */
	public byte[] save() throws IOException {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		DataOutputStream dataStream = new DataOutputStream(byteStream);
		
		dataStream.writeInt(challengeIds.size());
		for(Integer challengeId : challengeIds) {
			dataStream.writeInt(challengeId);
		}
		
		if(challenge == null || challenge.isCompleted()) {
			dataStream.writeBoolean(false);
		}
		else {
			dataStream.writeBoolean(true);
			dataStream.writeInt(challenge.getId());
			dataStream.writeInt(challenge.getProgress());
			dataStream.writeInt(challenge.getTarget());
			dataStream.writeInt(challenge.getReward());
		}
		
		return byteStream.toByteArray();
	}
}
