/*
 * Drives a timed cycle for in-game interstitial ads from a per-frame update call. After a
 * configured refresh delay it requests an ad and polls readiness for up to 60 seconds. Once an ad
 * is ready it shows an on-screen 5-second countdown, then asks the game's group to show the ad.
 * The whole state is a phase number (0 to 4) plus one timer, which drops by dt on each unpaused
 * frame. The countdown node is built lazily on first use, animated again whenever the shown number
 * changes, and scaled away after the ad or on reset.
 */
package app.game;

import com.hg.android.Configuration;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSObject;
import com.hg.cloudsandsheep.offline.pid.R;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCProtocols;
import com.hg.android.cocos2d.CCTypes;
import com.hg.framework.manager.InterstitialManager;
import app.ui.LabelFactory;

/**
 * MANAGES LIFETIME OF A INTERSTITIAL AD
 */
public class InterstitialCountdown {

    
    private Pasture game;
    
    /**
     * -1 until the feature flag is first read, then 1 when the interstitials.ingame feature exists
     * and 0 otherwise; it is never read again after that.
     */
    private int featureState = -1;
    
    /**
     * Cycle step: 0 arms the timer, 1 waits out the refresh delay, 2 polls ad readiness, 3 runs
     * the countdown, 4 is a short pause after showing.
     */
    private int phase = 0;
    
    private float timer = 0.0f;
    /**
     * In phase 2, the timer value at or below which readiness is next polled; it steps down one
     * second per poll, so the manager is queried about once a second rather than every frame.
     */
    private float threshold = 0.0f;
    
    /**
     * Number shown, or about to be shown, on the count label; -1 before the first countdown, and
     * set to 0 after each ad so the next countdown's first value counts as a change.
     */
    private int shownCount = -1;
    
    
    // count down ui
    
    private CCNode container = null;
    
    private CCLabelTTF countdownLabel = null;
    
    private LabelFactory countLabel = null;
    
    public InterstitialCountdown(Pasture game) {
        this.game = game;
    }
    
    
    private void loadFeatureFlag() {
        featureState = (Configuration.getFeature("interstitials.ingame") != null) ? 1 : 0;
    }
    
    
    /**
     * The hide leaves the container at 0.1 scale and invisible, which makes the next
     * updateCountdown call animate it back in.
     */
    private void playHideAnimation() {
        if (container == null) return;
        container.runAction(CCActionInterval.CCSequence.actionOne(
            CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 0.1f),
            (CCActionInstant.CCHide) CCAction.action(CCActionInstant.CCHide.class)
        ));
    }
    
    
    // actual ad management code
    
    
    private boolean isAdReady() {
        return InterstitialManager.isInterstitialReady("DefaultInterstitials");
    }
    
    
    private void showInterstitialAd() {
        game.getGroup().requestInterstitial(1);
    }
    
    
    // ui code
    
    
    private void createCountdownNode() {
        container = CCNode.node(CCNode.class);
        
        String text = ResHandler.getString(R.string.T_INTERSTITIAL_COUNTDOWN);
        CCTypes.ccColor3B color = new CCTypes.ccColor3B(255, 240, 90);
        CCTypes.ccColor3B shadow = new CCTypes.ccColor3B(0, 0, 0);
        countdownLabel = LabelFactory.createLabel(text, game.config.bodyTypeface, 14, shadow);
        countdownLabel.setAnchorPoint(0.0f, 0.5f);
        countdownLabel.setColor(color);
        countLabel = LabelFactory.createLabel(Integer.toString(shownCount), game.config.bodyTypeface, 14, shadow);
        // Width is the text width plus a 16-unit slot for the number and a 2-unit gap, with the
        // number centred 8 units in from the right edge; a text width of 100 gives width 118 and
        // the number at x 110.
        float countWidth = countdownLabel.contentSize().width + 16 + 2;
        float countHeight = Math.max(countdownLabel.contentSize().height, 24);
        countLabel.setColor(color);
        countLabel.setAnchorPoint(0.5f, 0.5f);
        countLabel.setPosition(countWidth - 8, countHeight * 0.5f);
        countdownLabel.setPosition(0.0f, countHeight * 0.5f);
        container.setContentSize(countWidth, countHeight);
        container.addChild(countdownLabel);
        container.addChild(countLabel);
        // Centred horizontally, one and a half heights below the top of the visible window, offset
        // by the game's vertical scroll.
        float y = (CCDirector.sharedDirector().winSize().height - game.getScrollY()) - countHeight - (countHeight * 0.5f);
        float x = CCDirector.sharedDirector().winSize().width * 0.5f;
        container.setAnchorPoint(0.5f, 0.5f);
        container.setPosition(x, y);
        
        game.addChild(container, 99);
    }
    
    
    /**
     * The first call only builds the node showing count, with no animation; later calls animate
     * only when the number changed or the node was hidden.
     */
    private void updateCountdown(int count) {
        if (container == null) {
            shownCount = count;
            createCountdownNode();
            return;
        }
        
        boolean doAnim = (count != shownCount || !container.visible());
        if (!doAnim) {
            return;
        }
        container.setVisible(true);
        // Scaling back to 1.0 undoes the 0.1 scale left by the hide animation.
        CCActionInterval.CCScaleTo show = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1.0f);
        container.runAction(show);
        
        CCActionInterval.CCScaleTo scaleUp = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1.2f);
        CCActionInterval.CCScaleTo scaleDown = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1.0f);
        if (count != shownCount) {
            shownCount = count;
            // The new text is set 0.1s later, at the top of the pop, and reads shownCount when the
            // action starts, not when it is built.
            countLabel.runAction(CCActionInterval.CCSequence.actions(
                (CCActionInterval.CCDelayTime) CCActionInterval.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.1f),
                new CCActionInstant() {
                @Override
                public void startWithTarget(NSObject object) {
                    if (object instanceof CCProtocols.CCLabelProtocol) {
                        ((CCProtocols.CCLabelProtocol) object).setString(Integer.toString(shownCount));
                    }
                }
            }));
        }
        container.runAction(CCActionInterval.CCSequence.actionOne(scaleUp, scaleDown));
    }
    
    
    /**
     * Returns the cycle to phase 0, so the next update restarts the full refresh delay.
     */
    public void reset() {
        phase = 0;
        playHideAnimation();
    }
    
    
    public void update(float dt) {
        // While the group is paused the timer does not advance, so the countdown freezes.
        if (game.getGroup().paused) {
            return;
        }
        
        if (featureState == -1) {
            loadFeatureFlag();
        }
        
        if (featureState != 1) {
            return;
        }
        
        // A negative refresh interval switches the cycle off without touching its state.
        if (game.config.interstitialRefresh < 0) {
            return;
        }
        
        // Decremented before the phase checks; phase 0 then overwrites it, so the first frame's dt
        // is not counted.
        timer -= dt;
        
        if (phase == 0) {
            timer = game.config.interstitialRefresh;
            phase = 1;
            
        } else if (phase == 1) {
            if (timer <= 0.0f) {
                // Phase 2 opens a 60-second window, and the first readiness check comes half a
                // second in (threshold 59.5).
                phase = 2;
                // give the ad up to 60 seconds to become ready
                threshold = (timer = 60.0f) - 0.5f;
                showInterstitialAd();
            }
            
        } else if (phase == 2) {
            // Polls at 59.5, 58.5, 57.5 … seconds left; between polls nothing happens.
            if (timer <= threshold) {
                if (isAdReady() == true) {
                    phase = 3;
                    timer = 5.0f;
                    
                } else {
                    // No ad within the window: back to phase 0, which restarts the refresh delay.
                    if (timer <= 0.0f) {
                        phase = 0;
                        
                    } else {
                        threshold = timer - 1.0f;
                        // Clamped so that one last poll happens when the window runs out.
                        if (threshold < 0.0f) {
                            threshold = 0.0f;
                        }
                    }
                }
            }
            
        } else if (phase == 3) {
            // Subtracting 0.1 before rounding up keeps a near-whole value from showing one too
            // many: timer 4.98 shows 5, 4.05 shows 4, 0.05 shows 0.
            int count = (int) (float) Math.ceil(timer - 0.1f);
            updateCountdown((count < 0) ? 0 : count);
            if (timer <= 0.0f) {
                phase = 4;
                timer = 0.25f;
                game.getGroup().showInterstitial();
                shownCount = 0;
            }
            
        } else if (phase == 4) {
            // After 0.25s the countdown is hidden and the refresh delay restarts directly in phase
            // 1, skipping phase 0.
            if (timer <= 0.0f) {
                playHideAnimation();
                timer = game.config.interstitialRefresh;
                phase = 1;
            }
        }
    }
    
}
