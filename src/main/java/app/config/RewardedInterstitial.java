package app.config;

import android.content.Context;
import android.content.SharedPreferences;

import app.zalvobex.RewardBubble;

import com.hg.android.cocos2dx.Application;
import com.hg.cloudsandsheep.MainGroup;
import com.hg.framework.listener.IInterstitialBackendListener;
import com.hg.framework.manager.InterstitialManager;

import app.game.Pasture;

/**
 * This class provides a helper to request an interstitial and give the user a reward if watched
 */
public class RewardedInterstitial implements IInterstitialBackendListener
{
	private boolean rewardReady = false;
	private int rewardAmount;
	/** Time (in milliseconds), when the last interstitial has been shown */
	private long lastShownTime = 0;
	/** Reference to the activity */
	private MainGroup activity;
	
	/**
	 * Constructs a new RewardedInterstitial instance
	 * @param activity The activity
	 */
	public RewardedInterstitial(MainGroup activity)
	{
		this.activity = activity;
	}
	
	/**
	 * Disposes the rewarded interstitial
	 */
	public void disposeRewardedInterstitial()
	{
		InterstitialManager.dispose("AdColonyInterstitialsRewarded");
	}
	
	public int getRewardAmount()
	{
		if(rewardReady)
		{
			return rewardAmount;
		}
		return 0;
	}
	
	public void registerListener()
	{
		// The reward is cleared so that one reported before this listener was registered is not
		// paid out.
		rewardReady = false;
		InterstitialManager.registerBackendListener(this);
	}
	
	public void requestRewarded()
	{
		boolean ready = InterstitialManager.isInterstitialReady("AdColonyInterstitialsRewarded");
		rewardReady = false;
		if(ready == false)
		{
			rewardAmount = 0;
			InterstitialManager.requestInterstitial("AdColonyInterstitialsRewarded");
		}
		else
		{
			// getRewardAmount returns 0 here because rewardReady was just set to false, so
			// rewardAmount is reset either way.
			rewardAmount = getRewardAmount();
		}
	}
	
	/**
	 * Resets the cooldown to ensure no rewarded videos will be shown too soon.
	 */
	public void resetCooldown(RemoteConfig gameData)
	{
		// getting time from this device
		lastShownTime = System.currentTimeMillis();
		// subtract the initial delay, so we'll get a referenced time point of creation
		lastShownTime -= (RemoteConfig.rewardedVideoTimer 
				- RemoteConfig.rewardedVideoStart) * 1000L;
	}
	
	/**
	 * Checks if a rewarded video may be shown, i.e., timer since last has expired
	 * @return True if a rewarded video is available; False otherwise
	 */
	public boolean canShowRewarded()
	{
		RemoteConfig gameData = activity.getGameData();
		if(gameData == null)
			return false;
		// A timer of zero or less turns rewarded videos off entirely.
		if(RemoteConfig.rewardedVideoTimer <= 0)
			return false;

		float elapsedTime = (System.currentTimeMillis() - lastShownTime) / 1000.0F;
		return (elapsedTime >= RemoteConfig.rewardedVideoTimer);
	}
	
	public void showRewarded()
	{
		InterstitialManager.showInterstitial("AdColonyInterstitialsRewarded");
	}
	
	/**
	 * Resets the last shown timer
	 */
	public void resetLastShown()
	{
		lastShownTime = System.currentTimeMillis();
	}
	
	// IInterstitialBackend Listeners
	
	@Override
	public void onFailedToReceiveInterstitial(String id,
			InterstitialManager.InterstitialErrors errorCode) {
		rewardReady = false;
		rewardAmount = 0;
	}

	@Override
	public void onInterstitialDismissed(String id) {
	}

	@Override
	public void onInterstitialReceived(String id) {
	}

	@Override
	public void onLeaveApplication(String id) {
	}

	@Override
	public void onPresentInterstitial(String id) {
	}

	@Override
	public void onRewardedInterstitialFinished(String id, int rewardAmount) {
		// A reward of zero or less is ignored and leaves the ready state as it is.
		if(rewardAmount > 0)
		{
			int slot = MainGroup.getMainGroup().getCurrentSlot();
			if(slot == -1)
			{
				return; // no active slot
			}
			SharedPreferences prefs = Application.getInstance().getPreferences(Context.MODE_PRIVATE);
			// Rewards are added to "TutorialValue" plus the slot number, so each save slot keeps
			// its own total.
			String key = "TutorialValue" + slot;
			int tutorialValue = prefs.getInt(key, 0);
			tutorialValue += rewardAmount;
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(key, tutorialValue);
			editor.commit();

			Pasture currentScene = MainGroup.getMainGroup().getGameScene();
			if(currentScene != null)
			{
				currentScene.shopBar.getSlots().refreshItemData();
			}
			rewardReady = false;
			this.rewardAmount = 0;
		}
	}

	@Override
	public void onRewardedInterstitialReceived(String id, int rewardAmount) {
		this.rewardReady = true;
		this.rewardAmount = rewardAmount;
		
		// show the bubble
		if(MainGroup.getMainGroup().areAdsEnabled() && RewardBubble.getInstance().hasRewardAvailable() == false && !MainGroup.getMainGroup().hasParentalPassword()) {
			if(MainGroup.getMainGroup().rewardedVideo.canShowRewarded()) {
				RewardBubble.getInstance().showBubble();
			}
		}
	}

}
