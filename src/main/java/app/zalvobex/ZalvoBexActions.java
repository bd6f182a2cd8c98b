/*
 * Builds the sprite actions used by the points panel and hands them out by integer token. Each
 * frame-animation token has a list of frame file names; getAction turns the list into sprite
 * frames, gets or creates a named animation in the shared animation cache, wraps it in an animate
 * action and tags it with the token. Scale tokens build a sequence from one scale action and its
 * reverse. Each action is built on its first request and the same instance is returned afterwards.
 */
package app.zalvobex;

import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCAnimation;
import com.hg.android.cocos2d.CCAnimationCache;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.util.ArrayList;

public class ZalvoBexActions {

    /**
     * Tokens accepted by getAction; each built action also carries its token as tag.
     */
    public static final int IDLE_HAPPY         = 0;
    public static final int STAR_GAIN          = 1;
    public static final int EYES_GAIN          = 2;
    public static final int BOUNCE             = 3;
    public static final int STAR_LOSE          = 4;
    public static final int EYES_LOSE          = 5;
    public static final int PULSE              = 6;
    public static final int STAR_CANNOT_BUY    = 7;
    public static final int EYES_CANNOT_BUY    = 8;

    /**
     * Star and eye lists for the same event have equal lengths and share a frame time in
     * getAction, so both layers finish together; gain takes 3 × 0.2 = 0.6 seconds.
     */
    private static final String[] STAR_GAIN_FRAMES       =
            {"zalvobex02.png", "zalvobex03.png", "zalvobex01.png"};
    private static final String[] EYES_GAIN_FRAMES       =
            {"empty.png", "empty.png", "zalvobex_h01.png"};
    /**
     * Four frames at 0.2 seconds give a 0.8-second idle animation that ends on zalvobex_h01.
     */
    private static final String[] EYES_IDLE_FRAMES       =
            {"zalvobex_h02.png", "zalvobex_h03.png", "zalvobex_h02.png", "zalvobex_h01.png"};
    /**
     * The lose animations take 2 × 0.2 = 0.4 seconds.
     */
    private static final String[] STAR_LOSE_FRAMES       =
            {"zalvobex02.png", "zalvobex01.png"};
    private static final String[] EYES_LOSE_FRAMES       =
            {"empty.png", "zalvobex_h01.png"};
    /**
     * Nine frames at 0.15 seconds each take 1.35 seconds and end on the resting star frame
     * zalvobex01.
     */
    private static final String[] STAR_CANNOT_BUY_FRAMES =
            {"zalvobex04.png", "zalvobex04.png", "zalvobex05.png", "zalvobex06.png",
             "zalvobex05.png", "zalvobex06.png", "zalvobex04.png", "zalvobex04.png", "zalvobex01.png"};
    /**
     * The eye layer shows empty.png for eight frames and returns to zalvobex_h01 on the ninth, in
     * step with the star frames.
     */
    private static final String[] EYES_CANNOT_BUY_FRAMES =
            {"empty.png", "empty.png", "empty.png", "empty.png",
             "empty.png", "empty.png", "empty.png", "empty.png", "zalvobex_h01.png"};

    /**
     * Built lazily, one per token, and kept so later requests reuse the instance.
     */
    private CCAction starGainAction;
    private CCAction eyesGainAction;
    private CCAction starLoseAction;
    private CCAction eyesLoseAction;
    private CCAction bounceAction;
    private CCAction pulseAction;
    private CCAction eyesIdleAction;
    private CCAction starCannotBuyAction;
    private CCAction eyesCannotBuyAction;

    /**
     * Looks up the animation by name first; on a hit the cached one is retained and returned and
     * step and frames are ignored, so an animation keeps the frame time it was first created with.
     * On a miss it is built from frames at step seconds per frame and stored under name.
     */
    private CCAnimation cachedAnimation(String name, float step,
                                        ArrayList<CCSpriteFrame> frames) {
        CCAnimation ret = CCAnimationCache.sharedAnimationCache().animationByName(name);
        if (ret == null) {
            ret = CCAnimation.animationWithFrames(CCAnimation.class, frames, step);
            CCAnimationCache.sharedAnimationCache().addAnimation(ret, name);
        } else {
            ret.retain();
        }
        return ret;
    }

    /**
     * Returns null for a null list; otherwise one sprite frame per file name, in order, taken from
     * the shared sprite frame cache.
     */
    private ArrayList<CCSpriteFrame> toFrames(String[] filenames) {
        if (filenames == null) {
            return null;
        }
        final ArrayList<CCSpriteFrame> ret = new ArrayList<CCSpriteFrame>(filenames.length);
        for (int i = 0; i < filenames.length; i++) {
            ret.add(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(filenames[i]));
        }
        return ret;
    }

    /**
     * Each wrapper turns one frame-name list into sprite frames.
     */
    private ArrayList<CCSpriteFrame> eyesCannotBuyFrames() {
        return toFrames(EYES_CANNOT_BUY_FRAMES);
    }

    private ArrayList<CCSpriteFrame> eyesGainFrames() {
        return toFrames(EYES_GAIN_FRAMES);
    }

    private ArrayList<CCSpriteFrame> eyesIdleFrames() {
        return toFrames(EYES_IDLE_FRAMES);
    }

    private ArrayList<CCSpriteFrame> eyesLoseFrames() {
        return toFrames(EYES_LOSE_FRAMES);
    }

    private ArrayList<CCSpriteFrame> starCannotBuyFrames() {
        return toFrames(STAR_CANNOT_BUY_FRAMES);
    }

    private ArrayList<CCSpriteFrame> starGainFrames() {
        return toFrames(STAR_GAIN_FRAMES);
    }

    private ArrayList<CCSpriteFrame> starLoseFrames() {
        return toFrames(STAR_LOSE_FRAMES);
    }

    /**
     * Returns the stored action for token, building it on the first call, or null for an unknown
     * token.
     */
    public CCAction getAction(int token) {
        switch (token) {
            case IDLE_HAPPY:
                if (eyesIdleAction == null) {
                    CCAnimation a = cachedAnimation("eyes_idle", 0.2f, eyesIdleFrames());
                    eyesIdleAction = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, a, false);
                    eyesIdleAction.setTag(IDLE_HAPPY);
                }
                return eyesIdleAction;
            case STAR_GAIN:
                if (starGainAction == null) {
                    CCAnimation a = cachedAnimation("star_gain", 0.2f, starGainFrames());
                    starGainAction = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, a, false);
                    starGainAction.setTag(STAR_GAIN);
                }
                return starGainAction;
            case STAR_LOSE:
                if (starLoseAction == null) {
                    CCAnimation a = cachedAnimation("star_lose", 0.2f, starLoseFrames());
                    starLoseAction = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, a, false);
                    starLoseAction.setTag(STAR_LOSE);
                }
                return starLoseAction;
            case EYES_LOSE:
                if (eyesLoseAction == null) {
                    CCAnimation a = cachedAnimation("eyes_lose", 0.2f, eyesLoseFrames());
                    eyesLoseAction = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, a, false );
                    eyesLoseAction.setTag(EYES_LOSE);
                }
                return eyesLoseAction;
            case EYES_GAIN:
                if (eyesGainAction == null) {
                    CCAnimation a = cachedAnimation("eyes_gain", 0.2f, eyesGainFrames());
                    eyesGainAction = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, a, false);
                    eyesGainAction.setTag(EYES_GAIN);
                }
                return eyesGainAction;
            case STAR_CANNOT_BUY:
                if (starCannotBuyAction == null) {
                    CCAnimation a = cachedAnimation("star_cannot_buy", 0.15f, starCannotBuyFrames());
                    starCannotBuyAction = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, a, false);
                    starCannotBuyAction.setTag(STAR_CANNOT_BUY);
                }
                return starCannotBuyAction;
            case EYES_CANNOT_BUY:
                if (eyesCannotBuyAction == null) {
                    CCAnimation a = cachedAnimation("eyes_cannot_buy", 0.15f, eyesCannotBuyFrames());
                    eyesCannotBuyAction = CCActionInterval.CCAnimate.actionWithAnimation(CCActionInterval.CCAnimate.class, a, false);
                    eyesCannotBuyAction.setTag(EYES_CANNOT_BUY);
                }
                return eyesCannotBuyAction;
            case PULSE:
                if (pulseAction == null) {
                    // Pulse runs the reverse of a 0.133-second scale to 1.1 and then the scale
                    // itself.
                    CCActionInterval.CCScaleBy a = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleBy.class, 0.133f, 1.1f);
                    pulseAction = CCActionInterval.CCSequence.actions(a.reverse(), a);
                    pulseAction.setTag(PULSE);
                }
                return pulseAction;
            case BOUNCE:
                if (bounceAction == null) {
                    CCActionInterval.CCScaleBy a = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleBy.class, 0.1f, 1.1f);
                    // Bounce plays the reverse, the scale twice and the reverse again, each built
                    // from a 0.1-second scale to 1.1.
                    bounceAction = CCActionInterval.CCSequence.actions(a.reverse(), a, a, a.reverse());
                    bounceAction.setTag(BOUNCE);
                }
                return bounceAction;
            default:
                return null;
        }
    }


}
