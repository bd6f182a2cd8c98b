/*
 * Scene transitions for the loading and menu flow, built on cocos2d's CCTransitionScene. Most
 * transitions call finishAfterDelay in onEnter so that finish() runs once duration_ has passed.
 * Subclasses of TransitionBase pop the director's scene stack when the new scene is set, where the
 * other transitions keep the base behaviour. The slide, grow and shrink transitions take the main
 * menu's background layer, reparent it under themselves at z -1 and animate the scenes over
 * duration_. The fade transitions instead fade a color layer in and out and swap scenes at the
 * midpoint.
 */
package app.loading;

import app.game.Pasture;
import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCActionEase;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCScene;
import com.hg.android.cocos2d.CCTouchDispatcher;
import com.hg.android.cocos2d.CCTransition;
import com.hg.android.cocos2d.CCTypes;
import com.hg.android.cocos2d.platforms.android.CCKeyDispatcher;

/**
 * A utility class for sharing some common transition code.
 */
public class TransitionUtils {
    /**
     * Finishes a transition after a delay.
     */
    public static void finishAfterDelay(CCTransition.CCTransitionScene scene, float delay) {
        // An instant action whose start calls finish() on its target. It is run on the transition
        // itself, so the target is that transition, and the instanceof check skips any other node.
        CCActionInstant finishAction = new CCActionInstant() {
            @Override
            public void startWithTarget(NSObject target) {
                // Calling super first lets the base action record its target before the transition
                // is finished and torn down.
                super.startWithTarget(target);
                // At the end of the delay, finish the scene.
                if (target instanceof CCTransition.CCTransitionScene) {
                    ((CCTransition.CCTransitionScene) target).finish();
                }
            }
        };
        // The action is built with a constructor rather than a factory, so init() is called here
        // before it is run.
        finishAction.init();
        // A positive delay puts a delay action before the finish, so a delay of 0.5 gives 0.5 s of
        // waiting and then finish(). A zero or negative delay runs the finish action directly.
        if (delay > 0) {
            CCActionInterval delayAction = CCActionInterval.actionWithDuration(
                    CCActionInterval.CCDelayTime.class, delay);
            scene.runAction(CCActionInterval.CCSequence.actions(delayAction, finishAction));
        }
        else {
            scene.runAction(finishAction);
        }
    }

    /**
     * A basic transition that pops the current scene instead of replacing it.
     */
    public static class TransitionBase extends CCTransition.CCTransitionScene {
        @Override
        public void setNewScene(float dt) {
            // The scheduled selector is removed first so this step runs only once.
            unschedule("setNewScene");
            CCDirector director = CCDirector.sharedDirector();
            // The director's current cleanup flag is copied into the transition before the scene
            // stack changes.
            sendCleanupToScene_ = director.sendCleanupToScene();
            // The scene stack is popped instead of replaced, so the scene beneath this transition
            // becomes the running scene again.
            director.popScene();
            // Touch and key dispatch are switched back on here, so input reaches the scene that is
            // running once the transition is done.
            CCTouchDispatcher.sharedDispatcher().setDispatchEvents(true);
            CCKeyDispatcher.sharedDispatcher().setDispatchEvents(true);
            // The outgoing scene is left visible after the pop.
            outScene_.setVisible(true);
        }
    }

    /**
     * Slides from the current background and scene to the
     * incoming scene's background and scene.
     */
    public static class SlideFromLeftTransition extends CCTransition.CCTransitionScene {

        /**
         * These fields are set by create() only after transitionWithDuration returns, so they are
         * read from onEnter and not during init.
         */
        private MainMenuScene incomingScene;
        private SignTutorialScene outgoingScene;
        private ScrollingBackgroundLayer slideLayer;

        /**
         * The scene given to transitionWithDuration is `outgoing`, so the tutorial scene becomes
         * inScene_, while the menu scene only supplies the background and the clouds.
         */
        public static SlideFromLeftTransition create(MainMenuScene incoming, SignTutorialScene outgoing, float duration) {
            SlideFromLeftTransition transition = (SlideFromLeftTransition) CCTransition.CCTransitionScene
                    .transitionWithDuration(SlideFromLeftTransition.class, duration, outgoing);
            transition.incomingScene = incoming;
            transition.outgoingScene = outgoing;

            return transition;
        }

        @Override
        public void onEnter() {
            super.onEnter();
            // The menu's background is borrowed and detached with cleanup set to false, so its
            // running actions survive while it is reparented under the transition.
            slideLayer = incomingScene.getBackground();
            slideLayer.removeFromParentAndCleanup(false);
            CGGeometry.CGSize winSize = CCDirector.sharedDirector().winSize();
            // The layer scrolls toward the negative screen width over duration_. With a width of
            // 800 the target is -800, the opposite direction from SlideFromRightTransition.
            slideLayer.scrollTo(duration_, -winSize.width);
            // At z -1 the background draws beneath both scenes.
            addChild(slideLayer, -1);
            incomingScene.slideCloudsOut(duration_);
            incomingScene.hideButtons();
            outgoingScene.slideCurrentIn(duration_);
            // Finishing after duration_ lines up with the scroll and slide animations, which all
            // use the same duration.
            finishAfterDelay(this, duration_);
        }
    }

    /**
     * Slides in from the next background, sliding out of the active scene.
     */
    public static class SlideFromRightTransition extends TransitionBase {

        private MainMenuScene incomingScene;
        private SignTutorialScene outgoingScene;
        private ScrollingBackgroundLayer slideLayer;

        /**
         * Here inScene_ is the main menu. Because this class extends TransitionBase, setNewScene
         * pops back to the scene below rather than replacing it.
         */
        public static SlideFromRightTransition create(SignTutorialScene outgoing,
                MainMenuScene incoming, float duration) {
            SlideFromRightTransition transition = (SlideFromRightTransition) CCTransition.CCTransitionScene
                    .transitionWithDuration(SlideFromRightTransition.class, duration, incoming);
            transition.incomingScene = incoming;
            transition.outgoingScene = outgoing;

            return transition;
        }

        @Override
        public void onEnter() {
            super.onEnter();
            slideLayer = incomingScene.getBackground();
            slideLayer.removeFromParentAndCleanup(false);
            CGGeometry.CGSize winSize = CCDirector.sharedDirector().winSize();
            // A positive width scrolls the background the opposite way from the left slide. For
            // example, a width of 800 gives a target of +800.
            slideLayer.scrollTo(duration_, winSize.width);
            addChild(slideLayer, -1);
            incomingScene.slideCloudsIn(duration_);
            incomingScene.hideButtons();
            // The tutorial's arrows are hidden before its content slides out.
            outgoingScene.hideArrows();
            outgoingScene.slideCurrentOut(duration_);
            finishAfterDelay(this, duration_);
        }
    }

    /**
     * Fades through a color layer.
     */
    public static class FadeColorTransition extends TransitionBase {

        /**
         * The fade color is white with alpha 0, so the layer starts fully transparent and CCFadeIn
         * brings it up to opaque.
         */
        private CCTypes.ccColor4B fadeColor;
        private MainMenuScene sceneHolder;

        /**
         * This tag is used to find the color layer and to remove it in onExit.
         */
        private static final int FADE_COLOR_TAG = -86050082;

        /**
         * inScene_ is the main menu scene, which is also kept as sceneHolder so its background can
         * be reattached.
         */
        public static FadeColorTransition create(MainMenuScene mainMenuScene, float duration) {
            FadeColorTransition ft = (FadeColorTransition) CCTransition.CCTransitionScene
                    .transitionWithDuration(FadeColorTransition.class, duration, mainMenuScene);
            ft.fadeColor = new CCTypes.ccColor4B(255, 255, 255, 0);
            ft.sceneHolder = mainMenuScene;
            return ft;
        }

        @Override
        public void onEnter() {
            super.onEnter();

            CCLayer.CCLayerColor l = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class, fadeColor);
            // The incoming scene stays hidden until the hideOutShowIn callback fires at the
            // midpoint of the fade.
            inScene_.setVisible(false);
            // At z 2 the color layer draws above both scenes.
            addChild(l, 2, FADE_COLOR_TAG);

            // The sequence fades in for half the duration, swaps scenes, fades out for the other
            // half, then finishes, and the trailing null ends the argument list. With a duration
            // of 1.0 that is 0.5 s to opaque white, the swap, 0.5 s back to clear, then finish().
            getChildByTag(FADE_COLOR_TAG).runAction(CCActionInterval.CCSequence
                    .actions(CCActionInterval.actionWithDuration(CCActionInterval.CCFadeIn.class,
                            duration_ / 2), CCActionInstant.CCCallFunc.actionWithTarget(
                            CCActionInstant.CCCallFunc.class, this, "hideOutShowIn"), CCActionInterval
                            .actionWithDuration(CCActionInterval.CCFadeOut.class, duration_ / 2),
                            CCActionInstant.CCCallFunc.actionWithTarget(
                                    CCActionInstant.CCCallFunc.class, this, "finish"), null));
            // The main menu is asked to reattach its background layer, which the other transitions
            // in this file detach and place under themselves.
            sceneHolder.reattachBackground();
        }

        @Override
        public void onExit() {
            super.onExit();
            // The color layer is removed without cleanup when the transition leaves the stage.
            removeChildByTag(FADE_COLOR_TAG, false);
        }
    }

    /**
     * Fades through a white layer into a new loading session for the pasture.
     */
    public static class ColorFadeTransition extends CCTransition.CCTransitionScene {

        /**
         * owner supplies the level controller that is used at the midpoint of the fade.
         */
        private Pasture owner;
        private CCTypes.ccColor4B fadeColor;
        /**
         * A negative sceneIndex means no level is started at the midpoint, and the default of -1
         * keeps it that way.
         */
        private int sceneIndex = -1;
        private int itemIndex;
        /**
         * phase selects the scene that draw() shows: 0 shows the outgoing scene and 1 shows the
         * incoming scene.
         */
        private int phase = 0;

        private static final int FADE_COLOR_TAG = -86050082;

        /**
         * The incoming scene is a new LoadingScene built for the pasture, and the two indices are
         * kept for the level start at the midpoint.
         */
        public static ColorFadeTransition create(Pasture p, float duration, int sceneIdx,
                int itemIdx) {
            ColorFadeTransition ft = (ColorFadeTransition) CCTransition.CCTransitionScene
                    .transitionWithDuration(ColorFadeTransition.class, duration,
                            LoadingScene.forNewSession(p));
            ft.owner = p;
            ft.fadeColor = new CCTypes.ccColor4B(255, 255, 255, 0);
            ft.sceneIndex = sceneIdx;
            ft.itemIndex = itemIdx;
            return ft;
        }

        @Override
        public void hideOutShowIn() {
            super.hideOutShowIn();
            if (sceneIndex >= 0) {
                owner.levelController.startLevel(sceneIndex, itemIndex);
            }
            phase = 1;
        }

        @Override
        public void cleanup() {
            // The flag is forced to false before base cleanup, so the cleanup does not depend on
            // what the director reported earlier.
            sendCleanupToScene_ = false;
            super.cleanup();
        }

        @Override
        public void draw() {
            switch (phase) {
                case 0:
                    outScene_.visit();
                    break;
                case 1:
                    inScene_.visit();
                    break;
            }
        }

        @Override
        public void onEnter() {
            super.onEnter();

            CCLayer.CCLayerColor l = CCLayer.CCLayerColor.layerWithColor(CCLayer.CCLayerColor.class, fadeColor);
            addChild(l, 2, FADE_COLOR_TAG);
            // This is the same fade-in, swap, fade-out and finish sequence as in
            // FadeColorTransition, each half lasting duration_ / 2.
            getChildByTag(FADE_COLOR_TAG).runAction(CCActionInterval.CCSequence
                    .actions(CCActionInterval.actionWithDuration(CCActionInterval.CCFadeIn.class,
                            duration_ / 2), CCActionInstant.CCCallFunc.actionWithTarget(
                            CCActionInstant.CCCallFunc.class, this, "hideOutShowIn"), CCActionInterval
                            .actionWithDuration(CCActionInterval.CCFadeOut.class, duration_ / 2),
                            CCActionInstant.CCCallFunc.actionWithTarget(
                                    CCActionInstant.CCCallFunc.class, this, "finish"), null));
        }

        @Override
        public void onExit() {
            super.onExit();
            // The color layer is removed without cleanup on exit.
            removeChildByTag(FADE_COLOR_TAG, false);
        }
    }

    /**
     * Grows the scene up from under the cloud.
     */
    public static class GrowUpTransition extends CCTransition.CCTransitionScene {

        private MainMenuScene incomingScene;
        private ProfileSelectScene growTarget;
        private ScrollingBackgroundLayer slideLayer;



        /**
         * growTarget becomes inScene_, and the main menu supplies the background and the clouds.
         */
        public static GrowUpTransition create(MainMenuScene incoming, ProfileSelectScene growTarget,
                float duration) {
            GrowUpTransition transition = (GrowUpTransition) CCTransition.CCTransitionScene
                    .transitionWithDuration(GrowUpTransition.class, duration, growTarget);
            transition.incomingScene = incoming;
            transition.growTarget = growTarget;

            return transition;
        }

        @Override
        public void sceneOrder() {
            // The incoming scene is drawn beneath the outgoing one.
            inSceneOnTop_ = false;
        }

        @Override
        public void onEnter() {
            super.onEnter();
            // The menu background is borrowed and placed under the transition at z -1, as in the
            // slide transitions.
            slideLayer = incomingScene.getBackground();
            slideLayer.removeFromParentAndCleanup(false);
            addChild(slideLayer, -1);
            incomingScene.flyCloudsAway(duration_);
            incomingScene.hideButtons();
            CGGeometry.CGSize winSize = CCDirector.sharedDirector().winSize();
            // The anchor is set to the bottom-left and the scene starts half a screen low with
            // zero height, so it grows upward from that edge. With a height of 480 it starts at y
            // = -240.
            growTarget.setAnchorPoint(0, 0);
            growTarget.setPosition(0, winSize.height * -0.5f);
            growTarget.setScaleY(0);

            // The move to the origin and the scale to 1 run together over duration_ on the same
            // node. Sine-out easing makes both slow down as they near the end.
            CCActionInterval moveIn = CCActionInterval.CCMoveTo.actionWithDuration(
                    CCActionInterval.CCMoveTo.class, duration_, 0, 0);
            CCActionInterval scaleOut = CCActionInterval.CCScaleTo.actionWithDuration(
                    CCActionInterval.CCScaleTo.class, duration_, 1);
            CCActionInterval moveEase = CCActionEase.actionWithAction(
                    CCActionEase.CCEaseSineOut.class, moveIn);
            CCActionInterval scaleEase = CCActionEase.actionWithAction(
                    CCActionEase.CCEaseSineOut.class, scaleOut);
            // The two eased actions share tag 42, so they can be looked up by tag on growTarget.
            moveEase.setTag(42);
            scaleEase.setTag(42);

            growTarget.runAction(moveEase);
            growTarget.runAction(scaleEase);
            // The transition finishes when the grow animation ends.
            finishAfterDelay(this, duration_);
        }


    }

    /**
     * Moves the active scene down to the cloud over the main menu scene.
     */
    public static class ShrinkDownTransition extends TransitionBase {

        private MainMenuScene incomingScene;
        private ProfileSelectScene shrinkTarget;
        private ScrollingBackgroundLayer slideLayer;

        public static ShrinkDownTransition create(ProfileSelectScene shrinkTarget, MainMenuScene incoming,
                float duration) {
            // inScene_ is the main menu. Through TransitionBase the stack is popped back to it
            // when the new scene is set.
            ShrinkDownTransition transition = (ShrinkDownTransition) CCTransition.CCTransitionScene
                    .transitionWithDuration(ShrinkDownTransition.class, duration, incoming);
            transition.incomingScene = incoming;
            transition.shrinkTarget = shrinkTarget;

            return transition;
        }

        @Override
        public void onEnter() {
            super.onEnter();
            slideLayer = incomingScene.getBackground();
            slideLayer.removeFromParentAndCleanup(false);
            addChild(slideLayer, -1);
            incomingScene.slideCloudsIn(duration_);
            incomingScene.hideButtons();
            // The profile scene's first button is hidden before it shrinks.
            shrinkTarget.hideFirstButton();
            CGGeometry.CGSize winSize = CCDirector.sharedDirector().winSize();
            // The target is reset to full size at the origin, so the shrink always starts from the
            // same state.
            shrinkTarget.setAnchorPoint(0, 0);
            shrinkTarget.setPosition(0, 0);
            shrinkTarget.setScaleY(1);

            // It moves half a screen down while the x scale stays 1 and the y scale drops to 0.
            // Sine-in easing makes the motion speed up, mirroring the grow-up transition.
            CCActionInterval moveOut = CCActionInterval.CCMoveTo.actionWithDuration(
                    CCActionInterval.CCMoveTo.class, duration_, 0, winSize.height * -0.5f);
            CCActionInterval scaleOut = CCActionInterval.CCScaleTo.actionWithDuration(
                    CCActionInterval.CCScaleTo.class, duration_, 1, 0);
            CCActionInterval moveEase = CCActionEase.actionWithAction(
                    CCActionEase.CCEaseSineIn.class, moveOut);
            CCActionInterval scaleEase = CCActionEase.actionWithAction(
                    CCActionEase.CCEaseSineIn.class, scaleOut);

            shrinkTarget.runAction(moveEase);
            shrinkTarget.runAction(scaleEase);
            // The transition finishes when the shrink animation ends.
            finishAfterDelay(this, duration_);
        }
    }

    /**
     * Keeps the incoming scene below the outgoing one while the cloud intro
     * plays, then finishes after the duration.
     */
    public static class HoldSceneTransition extends TransitionBase {
        /**
         * The delegate must be assigned before initWithDuration runs, because the override below
         * uses it.
         */
        private LoadingScene delegate;

        /**
         * The transition is allocated through the given class so that a subclass can be created.
         * delegate is set before initWithDuration is called, because a factory that inits first
         * would reach playCloudIntro with a null delegate.
         */
        public static HoldSceneTransition create(Class<? extends HoldSceneTransition> clazz,
                float duration, CCScene scene, LoadingScene delegate) {
            HoldSceneTransition t = (HoldSceneTransition) NSObject.alloc(clazz);
            t.delegate = delegate;
            t.initWithDuration(duration, scene);
            return t;
        }



        @Override
        public void initWithDuration(float t, CCScene scene) {
            super.initWithDuration(t, scene);
            // The cloud intro starts at construction time, using the duration_ that super has just
            // set.
            delegate.playCloudIntro(duration_);
        }

        @Override
        public void sceneOrder() {
            // The incoming scene is drawn beneath the outgoing one while the clouds play.
            inSceneOnTop_ = false;
        }

        @Override
        public void onEnter() {
            super.onEnter();
            // A plain delay of duration_ followed by finish(). The null ends the list of actions.
            runAction(CCActionInterval.CCSequence.actions(CCActionInterval.actionWithDuration(
                    CCActionInterval.CCDelayTime.class, duration_), CCActionInstant.CCCallFunc
                    .actionWithTarget(CCActionInstant.CCCallFunc.class, this, "finish"), null));
        }

        @Override
        public void onExit() {
            super.onExit();
        }
    }

    /**
     * Fires the cloud intro animation, but doesn't move the scene.
     */
    public static class DelayedSceneTransition extends CCTransition.CCTransitionScene {
        private LoadingScene delegate;

        /**
         * This uses the same alloc-then-set-delegate-then-init order as HoldSceneTransition, for
         * the same reason.
         */
        public static DelayedSceneTransition create(Class<? extends DelayedSceneTransition> clazz,
                float duration, CCScene scene, LoadingScene delegate) {
            DelayedSceneTransition t = (DelayedSceneTransition) NSObject.alloc(clazz);
            t.delegate = delegate;
            t.initWithDuration(duration, scene);
            return t;
        }



        @Override
        public void initWithDuration(float t, CCScene scene) {
            super.initWithDuration(t, scene);
            // The cloud intro starts at construction, timed to the transition's duration.
            delegate.playCloudIntro(duration_);
        }

        @Override
        public void sceneOrder() {
            // The incoming scene is kept beneath the outgoing one.
            inSceneOnTop_ = false;
        }

        @Override
        public void onEnter() {
            super.onEnter();
            // The transition waits duration_ and then finishes. Unlike HoldSceneTransition it does
            // not use TransitionBase, so no pop is done.
            runAction(CCActionInterval.CCSequence.actions(CCActionInterval.actionWithDuration(
                    CCActionInterval.CCDelayTime.class, duration_), CCActionInstant.CCCallFunc
                    .actionWithTarget(CCActionInstant.CCCallFunc.class, this, "finish"), null));
        }

        @Override
        public void onExit() {
            super.onExit();
        }
    }
}
