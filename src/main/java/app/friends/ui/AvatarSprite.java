/*
 * Shows a profile picture sprite that can carry a rotating, fading-in spinner child, then fade
 * that spinner out and detach it. After stopSpinner runs, the stopped flag blocks every later
 * startSpinner, so a sprite shows its spinner at most once. setContentSize keeps a live spinner
 * centred and scaled. The loaded flag and icon URI are only stored here for callers.
 */
package app.friends.ui;

import android.net.Uri;

import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCAction.CCRepeatForever;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCActionInterval.CCFadeIn;
import com.hg.android.cocos2d.CCActionInterval.CCFadeTo;
import com.hg.android.cocos2d.CCActionInterval.CCRotateBy;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;

/*
 * A profile picture sprite with a spinner animation that can be stopped.
 * 
 * Note: The spinner scale is hard-coded for a 25 pixel wide spinner image.
 */
public class AvatarSprite extends CCSprite {
    
    private boolean loaded = false;
    private boolean stopped = false;

    private CCSprite spinner;
    private Uri iconUri;
    
    public Uri getIconUri() {
        return iconUri;
    }
    
    public boolean isLoaded() {
        return loaded;
    }
    
    public void setLoaded(boolean aLoaded) {
        this.loaded = aLoaded;
    }
    
    public void setIconUri(Uri aIconUri) {
        this.iconUri = aIconUri;
    }
    
    public void startSpinner(float aDuration) {
        // The first guard ignores a second start while a spinner is live; the second ignores any
        // start after stopSpinner.
        if (spinner != null) return;
        if (stopped) return;
        
        spinner = CCSprite.spriteWithSpriteFrameName("facebook_spinner.png");
        spinner.setPosition(contentSize().width*0.5f, contentSize().height*0.5f);
        // Scales the 25-pixel spinner art to this sprite's width, e.g. a 50-wide sprite gives
        // scale 2.
        float scale = contentSize().width / 25.0f;
        spinner.setScale(scale);
        
        // Turns 180 degrees every 0.5940594 seconds, about 303 degrees a second, until the spinner
        // is removed.
        CCRotateBy rotate = CCRotateBy.actionWithDuration(CCRotateBy.class, 0.5940594f, 180);
        CCRepeatForever repeat = CCRepeatForever.actionWithAction(CCRepeatForever.class, rotate);
        spinner.runAction(repeat);
        spinner.setOpacity(0);
        spinner.runAction(CCActionInterval.actionWithDuration(CCFadeIn.class, aDuration));
        addChild(spinner, 1);
    }
    
    public void stopSpinner(float aDuration) {
        
        // Set before the null check so that a stop arriving before any start still keeps the
        // spinner from ever appearing.
        stopped = true;
        
        if (spinner == null) return;
        
        CCFadeTo fadeTo = CCFadeTo.actionWithDuration(CCFadeTo.class, aDuration, 0);
        CCActionInstant removeFromParent = new CCActionInstant() {
            @Override
            public void startWithTarget(NSObject target) {
                super.startWithTarget(target);
                if (target instanceof CCNode) {
                    CCNode node = (CCNode)target;
                    node.removeFromParentAndCleanup(true);
                }
            };
        };
        // The fade runs first, then the instant action removes the spinner from its parent with
        // cleanup. The field is cleared at once, so setContentSize stops resizing it and
        // startSpinner's first guard no longer sees it.
        spinner.runAction(CCSequence.actionOne(fadeTo, removeFromParent));
        
        spinner = null;
    }
    
    @Override
    public void setContentSize(float w, float h) {
        super.setContentSize(w, h);
        
        if (spinner != null) {
            spinner.setScale(w / 25.0f);
            spinner.setPosition(w * 0.5f, h * 0.5f);
        }
    };
}
