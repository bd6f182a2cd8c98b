/*
 * Scene transitions, each one a scene that holds an incoming and an outgoing scene, draws both,
 * and animates them with actions until one action chain calls finish. A transition is built
 * through a static transitionWithDuration, which allocates the requested class and calls
 * initWithDuration. That init retains the new scene, takes the director's running scene as the
 * outgoing one, turns off touch and key dispatch, and lets the subclass pick the draw order. Each
 * subclass's onEnter then sets start positions, scales or grids and starts the actions. The
 * callback to finish resets both scenes and schedules setNewScene, which hands the in scene to the
 * director and turns input back on.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.cocos2d.CCActionCamera.CCOrbitCamera;
import com.hg.android.cocos2d.CCActionEase.CCEaseInOut;
import com.hg.android.cocos2d.CCActionEase.CCEaseOut;
import com.hg.android.cocos2d.CCActionEase.CCEaseRateAction;
import com.hg.android.cocos2d.CCActionGrid.CCGridAction;
import com.hg.android.cocos2d.CCActionGrid.CCStopGrid;
import com.hg.android.cocos2d.CCActionInstant.CCCallFunc;
import com.hg.android.cocos2d.CCActionInstant.CCHide;
import com.hg.android.cocos2d.CCActionInstant.CCShow;
import com.hg.android.cocos2d.CCActionInterval.CCDelayTime;
import com.hg.android.cocos2d.CCActionInterval.CCFadeIn;
import com.hg.android.cocos2d.CCActionInterval.CCFadeOut;
import com.hg.android.cocos2d.CCActionInterval.CCFadeTo;
import com.hg.android.cocos2d.CCActionInterval.CCJumpBy;
import com.hg.android.cocos2d.CCActionInterval.CCMoveBy;
import com.hg.android.cocos2d.CCActionInterval.CCMoveTo;
import com.hg.android.cocos2d.CCActionInterval.CCRotateBy;
import com.hg.android.cocos2d.CCActionInterval.CCScaleBy;
import com.hg.android.cocos2d.CCActionInterval.CCScaleTo;
import com.hg.android.cocos2d.CCActionInterval.CCSequence;
import com.hg.android.cocos2d.CCActionInterval.CCSpawn;
import com.hg.android.cocos2d.CCActionTileGrid.CCFadeOutBLTiles;
import com.hg.android.cocos2d.CCActionTileGrid.CCFadeOutDownTiles;
import com.hg.android.cocos2d.CCActionTileGrid.CCFadeOutTRTiles;
import com.hg.android.cocos2d.CCActionTileGrid.CCFadeOutUpTiles;
import com.hg.android.cocos2d.CCActionTileGrid.CCSplitCols;
import com.hg.android.cocos2d.CCActionTileGrid.CCSplitRows;
import com.hg.android.cocos2d.CCActionTileGrid.CCTurnOffTiles;
import com.hg.android.cocos2d.CCLayer.CCLayerColor;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.android.cocos2d.CCTypes.ccColor4B;
import com.hg.android.cocos2d.CCTypes.ccGridSize;
import com.hg.android.cocos2d.platforms.android.CCKeyDispatcher;

import javax.microedition.khronos.opengles.GL10;

/**
 * Acts as a namespace: every transition is a nested static class, next to the orientation enum,
 * its aliases and the easing interface.
 */
public class CCTransition {

    /**
     * Base transition. Subclasses usually override onEnter and sometimes sceneOrder or draw. They
     * rely on duration_, inScene_ and outScene_ being set before onEnter runs. Whatever action
     * chain they start must end with a CCCallFunc to finish, or the swap never happens and input
     * stays off.
     */
    public static class CCTransitionScene extends CCScene {

        /**
         * Child tag for the overlay layer that the fade and cross-fade transitions add in onEnter
         * and remove again by tag in onExit.
         */
        public static final int kSceneFade = 0xFADEFADE;

        /**
         * Total length of the transition as passed to initWithDuration. Most subclasses split it
         * into halves or quarters; with t = 2, a duration_ / 2 step lasts 1 and a duration_ / 4
         * step lasts 0.5.
         */
        protected float duration_;

        /**
         * Both are retained in initWithDuration and released in dealloc. outScene_ is whatever the
         * director was running when the transition was built, not a caller argument.
         */
        protected CCScene inScene_, outScene_;

        /**
         * inSceneOnTop_ picks which scene draw() visits last, and so which is painted over the
         * other; sceneOrder sets it. sendCleanupToScene_ is copied from the director in
         * setNewScene and read by cleanup().
         */
        protected boolean inSceneOnTop_, sendCleanupToScene_;

        /** 创建并初始化切换场景 */
        public static CCTransitionScene transitionWithDuration(
                Class<? extends CCTransitionScene> clazz, float t, CCScene scene) {
            // Allocating through the passed class returns the concrete subclass, and the virtual
            // initWithDuration(float, CCScene) then runs that subclass's override.
            // CCTransitionFade uses this to fill in a default colour.
            CCTransitionScene transitionScene = NSObject.alloc(clazz);
            transitionScene.initWithDuration(t, scene);
            return transitionScene;
        }

        /**
         * Runs once per transition. It must finish before the director shows the transition,
         * because onEnter in every subclass reads the fields set here.
         */
        public void initWithDuration(float t, CCScene scene) {
            // The scene init runs before any field is set, so the node is fully set up when
            // subclass code starts to use it.
            super.init();
            duration_ = t;

            // retain
            inScene_ = (CCScene) scene.retain();
            // The running scene is taken at construction time and retain is called on it directly.
            // A running scene must exist here, or this line throws.
            outScene_ = CCDirector.sharedDirector().runningScene();
            outScene_.retain();

            // 禁用事件
            CCTouchDispatcher.sharedDispatcher().setDispatchEvents(false);
            CCKeyDispatcher.sharedDispatcher().setDispatchEvents(false);

            // Called last so that a subclass override of sceneOrder sets inSceneOnTop_ before
            // onEnter or draw first reads it.
            this.sceneOrder();
        }

        // 新场景处理顺序
        public void sceneOrder() {
            // Default: the in scene is visited after the out scene, so it is drawn over it.
            // Subclasses that reveal the new scene from under the old one set this to false.
            inSceneOnTop_ = true;
        }

        // 切换到新场景
        public void setNewScene(float dt) {
            // finish schedules this method with a zero interval, so it would fire on every tick.
            // Unscheduling first makes the swap run exactly once.
            unschedule("setNewScene");

            CCDirector director = CCDirector.sharedDirector();
            // The director's flag is read before replaceScene. cleanup() later decides from this
            // stored value whether the out scene also gets cleanup.
            sendCleanupToScene_ = director.sendCleanupToScene();
            // The in scene takes this transition's place as the director's scene. Right after
            // this, input dispatch comes back on and the out scene gets its visibility back,
            // because finish had hidden it.
            director.replaceScene(inScene_);

            // 打开事件
            CCTouchDispatcher.sharedDispatcher().setDispatchEvents(true);
            CCKeyDispatcher.sharedDispatcher().setDispatchEvents(true);

            // 旧场景重置visible
            outScene_.setVisible(true);
        }

        // 隐藏旧场景,显示新场景
        public void hideOutShowIn() {
            // Used as a mid-transition CCCallFunc target, for example by the fade, cross-fade and
            // split transitions. It swaps visibility at the moment the screen is covered or fully
            // blended, so the change is not seen.
            inScene_.setVisible(true);
            outScene_.setVisible(false);
        }

        @Override
        public void cleanup() {
            // The transition's own nodes are cleaned first. The out scene is cleaned only if the
            // director asked for scene cleanup when the swap happened.
            super.cleanup();
            if (sendCleanupToScene_)
                outScene_.cleanup();
        }

        // 释放所有scene
        @Override
        public void dealloc() {
            // Balances the two retains from initWithDuration; the scene's own dealloc runs after
            // both are released.
            inScene_.release();
            outScene_.release();
            super.dealloc();
        }

        // 绘制逻辑
        @Override
        public void draw() {
            // Both scenes are visited every frame no matter which one is animating, so a hidden or
            // off-screen scene still goes through visit and relies on its own visibility to draw
            // nothing.
            if (inSceneOnTop_) {
                // 如果inscene在顶部,先更新开始绘制outscene,然后更新inscene
                outScene_.visit();
                inScene_.visit();
            } else {
                // 如果outscene在顶部,先更新绘制inscene,然后更新outscene
                inScene_.visit();
                outScene_.visit();
            }
        }

        // 场景完全切换后的收尾工作
        // 恢复所有nodes状态
        public void finish() {
            // clean up
            inScene_.setVisible(true);
            // The transforms are reset because subclasses leave scale, position, rotation and
            // camera changed. Without this, the in scene would stay, for example, at 0.5 scale or
            // still offset after a jump-zoom.
            inScene_.setPosition(0, 0);
            inScene_.setScale(1.0f);
            inScene_.setRotation(0.0f);
            inScene_.camera().restore();

            // The out scene is hidden with neutral transforms; setNewScene makes it visible again
            // after the swap.
            outScene_.setVisible(false);
            outScene_.setPosition(0, 0);
            outScene_.setScale(1.0f);
            outScene_.setRotation(0.0f);
            outScene_.camera().restore();

            // A zero interval defers the swap to the scheduler, instead of replacing the scene
            // inside the action callback that called finish.
            this.schedule("setNewScene", 0.0f);
        }

        @Override
        public void onEnter() {
            // Only the in scene is entered here, so its own actions and schedules run during the
            // transition. The out scene is told nothing until onExit.
            super.onEnter();
            inScene_.onEnter();
        }

        @Override
        public void onExit() {
            // When the transition leaves, the out scene exits, and the in scene is told that the
            // transition has finished.
            super.onExit();
            outScene_.onExit();

            // 通知新场景切换完成
            inScene_.onEnterTransitionDidFinish();
        }
    };

    //
    // 可用orientation参数的基类 
    //
    public static class CCTransitionSceneOriented extends CCTransitionScene {

        /**
         * Set only by the three-argument init. Each flip compares it against one value and takes
         * its else branch for any other value, null included, as when the two-argument init is
         * used.
         */
        tOrientation orientation;

        /** 创建并初始化带方向的切换场景 */
        public static CCTransitionSceneOriented transitionWithDuration(
                Class<? extends CCTransitionSceneOriented> clazz, float t,
                CCScene scene, tOrientation o) {
            // Same alloc-then-init path as the base factory, but through the three-argument init,
            // so the orientation is stored.
            CCTransitionSceneOriented transition = NSObject.alloc(clazz);
            transition.initWithDuration(t, scene, o);
            return transition;
        }

        /**
         * The base init runs first, so scenes, input and draw order are set before the orientation
         * is recorded.
         */
        public void initWithDuration(float t, CCScene s, tOrientation o) {
            // super --> initWithDuration
            super.initWithDuration(t, s);
            orientation = o;
        }
    }

    //-------------------------------------------------------------------------
    // CCTransitionRotoZoom
    //
    public static class CCTransitionRotoZoom extends CCTransitionScene {

        /**
         * The in scene shrinks and spins away, then the out scene plays the same motion backwards.
         * Both use the default draw order.
         */
        public CCTransitionRotoZoom() {
        }

        @Override
        public void onEnter() {
            super.onEnter();

            // The in scene starts almost invisibly small. At the same time the out scene is set to
            // normal scale, since the effect scales it down.
            inScene_.setScale(0.001f);
            outScene_.setScale(1.0f);

            // Centre anchors make the scale and rotation happen around each scene's middle instead
            // of a corner.
            inScene_.setAnchorPoint(0.5f, 0.5f);
            outScene_.setAnchorPoint(0.5f, 0.5f);

            // In the first half, a scale toward 0.001 and a 720-degree rotation run together,
            // followed by a delay for the second half. With duration_ = 2, the out scene spins
            // down during 0–1 and then waits during 1–2.
            CCActionInterval rotozoom = (CCActionInterval) CCSequence.actions(
                    CCSpawn.actions(
                            CCScaleTo.actionWithDuration(CCScaleBy.class, duration_
                                    / 2, 0.001f),
                            CCRotateBy.actionWithDuration(CCRotateBy.class, duration_
                                    / 2, 360 * 2), null),
                    CCActionInterval.actionWithDuration(CCDelayTime.class, duration_ / 2), null);

            // The out scene runs the forward sequence, and the in scene runs its reverse. The
            // reverse puts the delay first and then undoes the scale and spin, so the in scene
            // grows and turns in the second half, then calls finish.
            outScene_.runAction(rotozoom);
            inScene_.runAction(CCSequence.actions(rotozoom.reverse(),
                    CCCallFunc.actionWithTarget(CCCallFunc.class, this, "finish"), null));
        }
    }

    //-------------------------------------------------------------------------
    // CCTransitionJumpZoom
    //
    public static class CCTransitionJumpZoom extends CCTransitionScene {

        /**
         * The out scene shrinks and jumps off to the left, then the in scene jumps in from the
         * right and grows. The in scene waits half the duration before it starts.
         */
        public CCTransitionJumpZoom() {
        }

        @Override
        public void onEnter() {
            super.onEnter();

            // The in scene starts at half size, one screen width to the right; on a 480-wide
            // window it starts at x = 480.
            CGSize s = CCDirector.sharedDirector().winSize();
            inScene_.setScale(0.5f);
            inScene_.setPosition(s.width, 0);

            inScene_.setAnchorPoint(0.5f, 0.5f);
            outScene_.setAnchorPoint(0.5f, 0.5f);

            // A relative jump of one window width to the left, with a height of a quarter width,
            // done as two hops over a quarter of the duration. On a 480 window that is dx = -480,
            // height 120.
            CCActionInterval jump = (CCActionInterval) CCJumpBy.actionWithDuration(
                    CCJumpBy.class, duration_ / 4, -s.width, 0, s.width / 4, 2);
            CCActionInterval scaleIn = (CCActionInterval) CCScaleTo.actionWithDuration(CCScaleTo.class,
                    duration_ / 4, 1.0f);
            CCActionInterval scaleOut = (CCActionInterval) CCScaleTo.actionWithDuration(CCScaleTo.class,
                    duration_ / 4, 0.5f);

            // Out: shrink to 0.5, then jump away. In: jump into place, then grow back to 1. Each
            // part lasts duration_ / 4, so each chain lasts half the transition.
            CCActionInterval jumpZoomOut = (CCActionInterval) CCSequence.actions(scaleOut,
                    jump, null);
            CCActionInterval jumpZoomIn = (CCActionInterval) CCSequence.actions(jump, scaleIn,
                    null);

            // With duration_ = 2, the out chain runs from 0 to 1, and the in chain waits 1 second,
            // runs from 1 to 2 and then calls finish.
            CCActionInterval delay = (CCActionInterval) CCActionInterval.actionWithDuration(CCDelayTime.class,
                    duration_ / 2);

            outScene_.runAction(jumpZoomOut);
            inScene_.runAction(CCSequence.actions(delay, jumpZoomIn,
                    CCCallFunc.actionWithTarget(CCCallFunc.class, this, "finish"), null));
        }
    }

    //-------------------------------------------------------------------------
    // CCTransitionMoveInL
    //
    public static class CCTransitionMoveInL extends CCTransitionScene implements CCTransitionEaseScene {

        /**
         * The in scene slides from off screen to the origin over the still out scene, drawn on top
         * because of the default order. Subclasses change only the start position in initScenes.
         */
        public CCTransitionMoveInL() {
        }

        /**
         * Places the in scene one full window width to the left; for a 480-wide window that is x =
         * -480. The subclasses reuse the same action(), which moves to an absolute (0, 0), so only
         * this start point differs.
         */
        public void initScenes() {
            CGSize s = CCDirector.sharedDirector().winSize();
            inScene_.setPosition(-s.width, 0);
        }

        /**
         * 注意：从原scene异步移动到当前scene。不是指 L->R, 而是从左侧
         */
        public CCActionInterval action() {
            // An absolute move to (0, 0) for the whole duration, so it works from any start point
            // that initScenes chooses.
            return CCMoveTo.actionWithDuration(CCMoveTo.class, duration_, 0, 0);
        }

        @Override
        public void onEnter() {
            // The base onEnter runs first, so the in scene is entered before its position is
            // changed and its action started.
            super.onEnter();
            this.initScenes();

            CCActionInterval a = this.action();

            // Only the in scene gets an action. The eased move is followed by finish, so the swap
            // begins as soon as the in scene reaches the origin.
            inScene_.runAction(CCSequence.actions(
                    this.easeActionWithAction(a),
                    CCCallFunc.actionWithTarget(CCCallFunc.class, this, "finish"),
                    null));
        }

        @Override
        public CCActionInterval easeActionWithAction(CCActionInterval action) {
            // An ease-out with rate 2, so the move starts fast and slows as it nears its target.
            return (CCActionInterval) CCEaseRateAction.actionWithAction(CCEaseOut.class, action, 2.0f);
        }
    }

    //-------------------------------------------------------------------------
    // CCTransitionMoveInR
    //	
    public static class CCTransitionMoveInR extends CCTransitionMoveInL {

        /**
         * Same as moving in from the left, but the in scene starts one window width to the right,
         * x = s.width, and moves to the origin.
         */
        public CCTransitionMoveInR() {
        }

        @Override
        public void initScenes() {
            CGSize s = CCDirector.sharedDirector().winSize();
            inScene_.setPosition(s.width, 0);
        }
    }

    //-------------------------------------------------------------------------
    // CCTransitionMoveInT
    //
    public static class CCTransitionMoveInT extends CCTransitionMoveInL {

        /**
         * The in scene starts one window height above, y = s.height, and moves down to the origin.
         */
        public CCTransitionMoveInT() {
        }

        @Override
        public void initScenes() {
            CGSize s = CCDirector.sharedDirector().winSize();
            inScene_.setPosition(0, s.height);
        }
    }

    //-------------------------------------------------------------------------
    // CCTransitionMoveInB
    //
    public static class CCTransitionMoveInB extends CCTransitionMoveInL {

        /**
         * The in scene starts one window height below, y = -s.height, and moves up to the origin.
         */
        public CCTransitionMoveInB() {
        }

        @Override
        public void initScenes() {
            CGSize s = CCDirector.sharedDirector().winSize();
            inScene_.setPosition(0, -s.height);
        }
    }

    //-------------------------------------------------------------------------
    // CCTransitionSlideInL
    //
    public static class CCTransitionSlideInL extends CCTransitionScene implements CCTransitionEaseScene {

        /**
         * Both scenes move by the same relative offset at the same time, so the in scene pushes
         * the out scene across the window. Subclasses change the start position, the offset sign
         * or axis, and the draw order.
         */
        public CCTransitionSlideInL() {
        }

        // 重载： I->O
        @Override
        public void sceneOrder() {
            // For this direction the out scene is drawn over the in scene while the two slide.
            inSceneOnTop_ = false;
        }

        public void initScenes() {
            CGSize s = CCDirector.sharedDirector().winSize();
            // The in scene starts just under one window width to the left; on a 480-wide window it
            // starts at x = -479.5.
            inScene_.setPosition(-(s.width - 0.5f), 0);
        }

        /**
         * A relative move built with the CCMoveBy class: each call returns a new action that moves
         * its node by (s.width - 0.5, 0). On a 480 window, the in scene goes from -479.5 to 0 and
         * the out scene from 0 to 479.5.
         */
        public CCActionInterval action() {
            CGSize s = CCDirector.sharedDirector().winSize();
            return CCMoveTo.actionWithDuration(CCMoveBy.class, duration_,
                    s.width - 0.5f, 0);
        }

        @Override
        public void onEnter() {
            super.onEnter();

            this.initScenes();

            // Two separate action objects are built, one per scene, from the same offset.
            CCActionInterval inA = this.action();
            CCActionInterval outA = this.action();

            CCActionInterval inAction = (CCActionInterval) this.easeActionWithAction(inA);
            // Only the out scene's chain calls finish. Both moves use the same duration and
            // easing, so they end together.
            CCActionInterval outAction = (CCActionInterval) CCSequence.actions(
                    this.easeActionWithAction(outA),
                    CCCallFunc.actionWithTarget(CCCallFunc.class, this, "finish"), null);

            inScene_.runAction(inAction);
            outScene_.runAction(outAction);
        }

        @Override
        public CCActionInterval easeActionWithAction(CCActionInterval action) {
            // An ease-out with rate 2, used for both scenes, so the pair slows down in step.
            return (CCActionInterval) CCEaseRateAction.actionWithAction(CCEaseOut.class, action, 2.0f);
        }
    }

    //-------------------------------------------------------------------------
    // CCTransitionSlideInR
    //
    public static class CCTransitionSlideInR extends CCTransitionSlideInL {

        /**
         * The mirror of the left slide: the in scene starts at s.width - 0.5 and both scenes move
         * by -(s.width - 0.5). Here the in scene is drawn on top.
         */
        public CCTransitionSlideInR() {
        }

        @Override
        public void sceneOrder() {
            inSceneOnTop_ = true;
        }

        @Override
        public void initScenes() {
            CGSize s = CCDirector.sharedDirector().winSize();
            // On a 480-wide window the in scene starts at x = 479.5 and ends at 0, while the out
            // scene moves from 0 to -479.5.
            inScene_.setPosition(s.width - 0.5f, 0);
        }

        @Override
        public CCActionInterval action() {
            CGSize s = CCDirector.sharedDirector().winSize();
            return CCMoveTo.actionWithDuration(CCMoveBy.class, duration_,
                    -(s.width - 0.5f), 0);
        }
    }

    //-------------------------------------------------------------------------
    // CCTransitionSlideInB
    //
    public static class CCTransitionSlideInB extends CCTransitionSlideInL {

        /**
         * A vertical slide: the in scene starts just under one window height below and both scenes
         * move up by s.height - 0.5, with the in scene drawn on top.
         */
        public CCTransitionSlideInB() {
        }

        @Override
        public void sceneOrder() {
            inSceneOnTop_ = true;
        }

        @Override
        public void initScenes() {
            CGSize s = CCDirector.sharedDirector().winSize();
            // On a 320-high window the in scene starts at y = -319.5. The move by +319.5 brings it
            // to 0 and pushes the out scene up to 319.5.
            inScene_.setPosition(0, -(s.height - 0.5f));
        }

        @Override
        public CCActionInterval action() {
            CGSize s = CCDirector.sharedDirector().winSize();
            return CCMoveTo.actionWithDuration(CCMoveBy.class, duration_, 0,
                    s.height - 0.5f);
        }
    }

    //-------------------------------------------------------------------------
    // CCTransitionSlideInT
    //
    public static class CCTransitionSlideInT extends CCTransitionSlideInL {

        /**
         * A vertical slide from above: the in scene starts at s.height - 0.5 and both scenes move
         * down by that amount, with the out scene drawn on top.
         */
        public CCTransitionSlideInT() {
        }

        @Override
        public void sceneOrder() {
            inSceneOnTop_ = false;
        }

        @Override
        public void initScenes() {
            CGSize s = CCDirector.sharedDirector().winSize();
            // On a 320-high window the in scene starts at y = 319.5 and the shared move by -319.5
            // brings it to 0.
            inScene_.setPosition(0, s.height - 0.5f);
        }

        @Override
        public CCActionInterval action() {
            CGSize s = CCDirector.sharedDirector().winSize();
            return CCMoveTo.actionWithDuration(CCMoveBy.class, duration_, 0,
                    -(s.height - 0.5f));
        }
    }

    //-------------------------------------------------------------------------
    // CCTransitionShrinkGrow
    //
    public static class CCTransitionShrinkGrow extends CCTransitionScene implements CCTransitionEaseScene {

        /**
         * Over the full duration, the in scene grows from almost nothing to full size while the
         * out scene shrinks to 0.01. Each scales around a different anchor point.
         */
        public CCTransitionShrinkGrow() {
        }

        @Override
        public void onEnter() {
            super.onEnter();
            // The in scene starts nearly invisible; the out scene starts at full size.
            inScene_.setScale(0.001f);
            outScene_.setScale(1.0f);

            // The anchors sit at two thirds and one third of the width, so the in scene grows out
            // of a point right of centre and the out scene shrinks toward a point left of centre.
            inScene_.setAnchorPoint(2.0f / 3, 0.5f);
            outScene_.setAnchorPoint(1.0f / 3, 0.5f);

            // Both scales last the whole duration_, not half, so the two scenes change at the same
            // time.
            CCActionInterval scaleOut = CCScaleTo.actionWithDuration(CCScaleTo.class, duration_, 0.01f);
            CCActionInterval scaleIn = CCScaleTo.actionWithDuration(CCScaleTo.class, duration_, 1.0f);

            inScene_.runAction(this.easeActionWithAction(scaleIn));

            // finish is chained after the out scene's shrink. The in scene's grow has the same
            // length and easing, so both end together.
            outScene_.runAction(CCSequence.actions(
                    this.easeActionWithAction(scaleOut),
                    CCCallFunc.actionWithTarget(CCCallFunc.class, this,
                            "finish"),
                    null));
        }

        @Override
        public CCActionInterval easeActionWithAction(CCActionInterval action) {
            // The same ease-out with rate 2 is applied to both scale actions.
            return CCEaseRateAction.actionWithAction(CCEaseOut.class, action, 2.0f);
        }
    }

    //-------------------------------------------------------------------------
    // CCTransitionFlipX
    //
    public static class CCTransitionFlipX extends CCTransitionSceneOriented {

        /**
         * A horizontal card flip. The out scene turns 90 degrees away in the first half and hides;
         * the in scene appears and turns the last 90 degrees in the second half.
         */
        public CCTransitionFlipX() {
        }

        @Override
        public void onEnter() {
            super.onEnter();

            // The in scene stays hidden until its CCShow runs at the halfway point, so it does not
            // show through during the out scene's turn.
            inScene_.setVisible(false);

            float inDeltaZ, inAngleZ;
            float outDeltaZ, outAngleZ;

            // With RightOver, the out scene turns from 0 to 90 and the in scene from 270 to 360.
            // Any other orientation gives 0 to -90 and 90 to 0. Either way, each scene is edge-on
            // at the swap and the in scene ends facing the viewer.
            if (orientation == tOrientation.kOrientationRightOver) {
                inDeltaZ = 90;
                inAngleZ = 270;
                outDeltaZ = 90;
                outAngleZ = 0;
            } else {
                inDeltaZ = -90;
                inAngleZ = 90;
                outDeltaZ = -90;
                outAngleZ = 0;
            }

            // Orbit camera arguments here follow the cocos2d order: radius 1, delta radius 0, z
            // angle and delta, then x angle 0 and delta 0, so the turn is around the vertical
            // axis. The in chain waits half the duration, shows the scene, turns, then calls
            // finish.
            CCActionInterval inA = (CCActionInterval) CCSequence.actions(
                    CCActionInterval.actionWithDuration(CCDelayTime.class, duration_ / 2),
                    CCAction.action(CCShow.class),
                    CCOrbitCamera.actionWithDuration(CCOrbitCamera.class, duration_ / 2, 1, 0, inAngleZ,
                    inDeltaZ, 0, 0),
                    CCCallFunc.actionWithTarget(CCCallFunc.class, this, "finish"), null);

            // The out chain turns first, hides the scene, then idles for the second half, so both
            // chains last duration_ and finish comes from the in chain.
            CCActionInterval outA = (CCActionInterval) CCSequence.actions(
                    CCOrbitCamera.actionWithDuration(CCOrbitCamera.class, duration_ / 2, 1, 0, outAngleZ,
                    outDeltaZ, 0, 0), CCAction.action(CCHide.class),
                    CCActionInterval.actionWithDuration(CCDelayTime.class, duration_ / 2), null);

            inScene_.runAction(inA);
            outScene_.runAction(outA);
        }
    }

    //-------------------------------------------------------------------------
    // CCTransitionFlipY
    //	
    public static class CCTransitionFlipY extends CCTransitionSceneOriented {

        /**
         * A vertical card flip. The timing is the same as the horizontal flip, but the orbit uses
         * an x angle of 90 so the turn happens around the horizontal axis.
         */
        public CCTransitionFlipY() {
        }

        @Override
        public void onEnter() {
            super.onEnter();

            inScene_.setVisible(false);

            float inDeltaZ, inAngleZ;
            float outDeltaZ, outAngleZ;

            // kOrientationUpOver is an alias of LeftOver, so here LeftOver/UpOver picks the
            // positive deltas. This is the reverse of the horizontal flip, where RightOver picks
            // them.
            if (orientation == kOrientationUpOver) {
                inDeltaZ = 90;
                inAngleZ = 270;
                outDeltaZ = 90;
                outAngleZ = 0;
            } else {
                inDeltaZ = -90;
                inAngleZ = 90;
                outDeltaZ = -90;
                outAngleZ = 0;
            }

            // An x angle of 90 with no x delta tilts the orbit axis, so the z-angle turn shows up
            // as a top-to-bottom flip.
            CCActionInterval inA = (CCActionInterval) CCSequence.actions(
                    CCActionInterval.actionWithDuration(CCDelayTime.class, duration_ / 2),
                    CCAction.action(CCShow.class),
                    CCOrbitCamera.actionWithDuration(CCOrbitCamera.class, duration_ / 2, 1, 0, inAngleZ,
                    inDeltaZ, 90, 0),
                    CCCallFunc.actionWithTarget(CCCallFunc.class, this, "finish"), null);

            CCActionInterval outA = (CCActionInterval) CCSequence.actions(
                    CCOrbitCamera.actionWithDuration(CCOrbitCamera.class, duration_ / 2, 1, 0, outAngleZ,
                    outDeltaZ, 90, 0), CCAction.action(CCHide.class),
                    CCActionInterval.actionWithDuration(CCDelayTime.class, duration_ / 2), null);

            inScene_.runAction(inA);
            outScene_.runAction(outA);
        }
    }

    //-------------------------------------------------------------------------
    // CCTransitionFlipAngular
    //
    public static class CCTransitionFlipAngular extends CCTransitionSceneOriented {

        /**
         * A diagonal flip: the same timing and angle choice as the horizontal flip, with the orbit
         * axis tilted by -45 degrees for the in scene and 45 degrees for the out scene.
         */
        public CCTransitionFlipAngular() {
        }

        @Override
        public void onEnter() {
            super.onEnter();

            inScene_.setVisible(false);

            float inDeltaZ, inAngleZ;
            float outDeltaZ, outAngleZ;

            // RightOver gives positive z deltas; any other value gives negative ones.
            if (orientation == tOrientation.kOrientationRightOver) {
                inDeltaZ = 90;
                inAngleZ = 270;
                outDeltaZ = 90;
                outAngleZ = 0;
            } else {
                inDeltaZ = -90;
                inAngleZ = 90;
                outDeltaZ = -90;
                outAngleZ = 0;
            }

            // The in scene's orbit uses an x angle of -45, so it turns about a diagonal axis.
            CCActionInterval inA = (CCActionInterval) CCSequence.actions(
                    CCActionInterval.actionWithDuration(CCDelayTime.class, duration_ / 2), CCAction.action(CCShow.class),
                    CCOrbitCamera.actionWithDuration(CCOrbitCamera.class, duration_ / 2, 1, 0, inAngleZ,
                    inDeltaZ, -45, 0),
                    CCCallFunc.actionWithTarget(CCCallFunc.class, this, "finish"), null);

            // The out scene's orbit uses an x angle of +45.
            CCActionInterval outA = (CCActionInterval) CCSequence.actions(CCOrbitCamera.actionWithDuration(
                    CCOrbitCamera.class, duration_ / 2, 1, 0, outAngleZ, outDeltaZ, 45, 0), CCAction.action(CCHide.class),
                    CCActionInterval.actionWithDuration(CCDelayTime.class, duration_ / 2), null);

            inScene_.runAction(inA);
            outScene_.runAction(outA);
        }
    }

    //-------------------------------------------------------------------------
    // CCTransitionZoomFlipX
    //
    public static class CCTransitionZoomFlipX extends CCTransitionSceneOriented {

        /**
         * A horizontal flip in which the out scene also shrinks to half size while it turns away,
         * and the in scene grows from half size to full while it turns in.
         */
        public CCTransitionZoomFlipX() {
        }

        @Override
        public void onEnter() {
            // Like the other flips, this onEnter calls super.onEnter, so the base class also calls
            // inScene_.onEnter here.
            super.onEnter();

            // The in scene is hidden until the CCShow inside its spawn, which runs when the second
            // half starts.
            inScene_.setVisible(false);

            float inDeltaZ, inAngleZ;
            float outDeltaZ, outAngleZ;

            // The angle choice is the same as the horizontal flip: RightOver gives 0 to 90 out and
            // 270 to 360 in, and other values use the negative deltas.
            if (orientation == tOrientation.kOrientationRightOver) {
                inDeltaZ = 90;
                inAngleZ = 270;
                outDeltaZ = 90;
                outAngleZ = 0;
            } else {
                inDeltaZ = -90;
                inAngleZ = 90;
                outDeltaZ = -90;
                outAngleZ = 0;
            }

            // After half the duration, the orbit, a scale to 1 and CCShow run together. The
            // instant show takes effect at the start of the spawn, so the scene is visible for the
            // whole turn.
            CCActionInterval inA = (CCActionInterval) CCSequence.actions(
                    CCActionInterval.actionWithDuration(CCDelayTime.class, duration_ / 2),
                    CCSpawn.actions(
                            CCOrbitCamera.actionWithDuration(CCOrbitCamera.class, duration_ / 2, 1, 0, inAngleZ,
                            inDeltaZ, 0, 0),
                            CCScaleTo.actionWithDuration(CCScaleTo.class, duration_ / 2, 1),
                            CCAction.action(CCShow.class), null),
                    CCCallFunc.actionWithTarget(CCCallFunc.class, this, "finish"), null);

            // The out scene turns and shrinks to 0.5 together, then hides and idles for the second
            // half.
            CCActionInterval outA = (CCActionInterval) CCSequence.actions(
                    CCSpawn.actions(
                            CCOrbitCamera.actionWithDuration(CCOrbitCamera.class, duration_ / 2, 1, 0, outAngleZ,
                            outDeltaZ, 0, 0),
                            CCScaleTo.actionWithDuration(CCScaleTo.class, duration_ / 2, 0.5f),
                            null), CCAction.action(CCHide.class),
                    CCActionInterval.actionWithDuration(CCDelayTime.class, duration_ / 2), null);

            // The in scene is set to half size before its actions start, so its scale-to-1 grows
            // it from 0.5. finish later puts both scenes back to scale 1.
            inScene_.setScale(0.5f);

            inScene_.runAction(inA);
            outScene_.runAction(outA);
        }
    }

    //-------------------------------------------------------------------------
    // CCTransitionZoomFlipY
    //
    public static class CCTransitionZoomFlipY extends CCTransitionSceneOriented {

        /**
         * A vertical flip with zoom: the same scale steps as the horizontal zoom flip, plus an x
         * angle of 90 in both orbits.
         */
        public CCTransitionZoomFlipY() {
        }

        @Override
        public void onEnter() {
            super.onEnter();

            inScene_.setVisible(false);

            float inDeltaZ, inAngleZ;
            float outDeltaZ, outAngleZ;

            // kOrientationUpOver is the same value as LeftOver, so that orientation takes the
            // positive-delta branch.
            if (orientation == kOrientationUpOver) {
                inDeltaZ = 90;
                inAngleZ = 270;
                outDeltaZ = 90;
                outAngleZ = 0;
            } else {
                inDeltaZ = -90;
                inAngleZ = 90;
                outDeltaZ = -90;
                outAngleZ = 0;
            }

            // In the second half, the in scene turns with an x angle of 90 while it grows from 0.5
            // to 1 and becomes visible.
            CCActionInterval inA = (CCActionInterval) CCSequence.actions(
                    CCActionInterval.actionWithDuration(CCDelayTime.class, duration_ / 2),
                    CCSpawn.actions(
                            CCOrbitCamera.actionWithDuration(CCOrbitCamera.class, duration_ / 2, 1, 0, inAngleZ,
                            inDeltaZ, 90, 0),
                            CCScaleTo.actionWithDuration(CCScaleTo.class, duration_ / 2, 1),
                            CCAction.action(CCShow.class), null),
                    CCCallFunc.actionWithTarget(CCCallFunc.class, this, "finish"), null);

            // In the first half, the out scene turns with an x angle of 90 while it shrinks to
            // 0.5; then it hides and waits.
            CCActionInterval outA = (CCActionInterval) CCSequence.actions(
                    CCSpawn.actions(
                            CCOrbitCamera.actionWithDuration(CCOrbitCamera.class, duration_ / 2, 1, 0, outAngleZ,
                            outDeltaZ, 90, 0),
                            CCScaleTo.actionWithDuration(CCScaleTo.class, duration_ / 2, 0.5f),
                            null), CCAction.action(CCHide.class),
                    CCActionInterval.actionWithDuration(CCDelayTime.class, duration_ / 2), null);

            // The in scene starts at half size, which its scale-to-1 step undoes.
            inScene_.setScale(0.5f);

            inScene_.runAction(inA);
            outScene_.runAction(outA);
        }
    }

    //-------------------------------------------------------------------------
    // CCTransitionZoomFlipAngular
    //
    public static class CCTransitionZoomFlipAngular extends CCTransitionSceneOriented {

        /**
         * A diagonal flip with zoom: the in scene orbits with an x angle of -45 and the out scene
         * with +45, each scaling between 0.5 and 1 as in the other zoom flips.
         */
        public CCTransitionZoomFlipAngular() {
        }

        @Override
        public void onEnter() {
            super.onEnter();

            inScene_.setVisible(false);

            float inDeltaZ, inAngleZ;
            float outDeltaZ, outAngleZ;

            // RightOver picks the positive z deltas; any other orientation picks the negative
            // ones.
            if (orientation == tOrientation.kOrientationRightOver) {
                inDeltaZ = 90;
                inAngleZ = 270;
                outDeltaZ = 90;
                outAngleZ = 0;
            } else {
                inDeltaZ = -90;
                inAngleZ = 90;
                outDeltaZ = -90;
                outAngleZ = 0;
            }

            // The in scene waits half the duration, then turns, grows to 1 and shows together,
            // then calls finish.
            CCActionInterval inA = (CCActionInterval) CCSequence.actions(
                    CCActionInterval.actionWithDuration(CCDelayTime.class, duration_ / 2),
                    CCSpawn.actions(
                            CCOrbitCamera.actionWithDuration(CCOrbitCamera.class, duration_ / 2, 1, 0, inAngleZ,
                            inDeltaZ, -45, 0),
                            CCScaleTo.actionWithDuration(CCScaleTo.class, duration_ / 2, 1),
                            CCAction.action(CCShow.class),
                            null),
                    CCCallFunc.actionWithTarget(CCCallFunc.class, this, "finish"),
                    null);

            // The out scene turns and shrinks together, hides, then idles for the rest of the
            // duration.
            CCActionInterval outA = (CCActionInterval) CCSequence.actions(
                    CCSpawn.actions(
                            CCOrbitCamera.actionWithDuration(CCOrbitCamera.class, duration_ / 2, 1, 0, outAngleZ,
                            outDeltaZ, 45, 0),
                            CCScaleTo.actionWithDuration(CCScaleTo.class, duration_ / 2, 0.5f),
                            null),
                    CCAction.action(CCHide.class),
                    CCActionInterval.actionWithDuration(CCDelayTime.class, duration_ / 2),
                    null);

            // The in scene's starting scale of 0.5 is where its grow step begins.
            inScene_.setScale(0.5f);

            inScene_.runAction(inA);
            outScene_.runAction(outA);
        }
    }

    //-------------------------------------------------------------------------
    // CCTransitionFade
    //
    public static class CCTransitionFade extends CCTransitionScene {

        /**
         * The colour of the cover layer. initWithDuration overwrites its r, g and b; its alpha
         * stays as the constructor set it.
         */
        ccColor4B color = new ccColor4B();

        public CCTransitionFade() {
        }

        // 参数 CCColor3B 表示颜色
        public static CCTransitionFade transitionWithDuration(
                Class<? extends CCTransitionFade> clazz, float t, CCScene scene, ccColor3B color) {
            // Allocates the requested class and runs the three-argument init with the caller's
            // colour.
            CCTransitionFade transitionFade = NSObject.alloc(clazz);
            transitionFade.initWithDuration(t, scene, color);
            return transitionFade;
        }

        // 颜色默认为BLACK
        @Override
        public void initWithDuration(float t, CCScene scene) {
            // The two-argument init is overridden so that the base factory, which calls it
            // virtually, still yields a fade, in black.
            this.initWithDuration(t, scene, CCTypes.ccBLACK);
        }

        public void initWithDuration(float t, CCScene scene, ccColor3B aColor) {
            super.initWithDuration(t, scene);
            // The components are copied one by one, so later changes to the caller's colour object
            // do not reach this transition.
            this.color.r = aColor.r;
            this.color.g = aColor.g;
            this.color.b = aColor.b;
        }

        @Override
        public void onEnter() {
            super.onEnter();

            // A solid layer in the chosen colour becomes the fading cover.
            CCLayerColor l = CCLayerColor.layerWithColor(CCLayerColor.class, color);

            // The in scene stays hidden until hideOutShowIn runs behind the fully faded-in cover.
            inScene_.setVisible(false);

            // Added at z order 2 and fetched back by tag; the node returned is the layer that was
            // just added, and the actions run on it.
            this.addChild(l, 2, kSceneFade);
            CCNode f = this.getChildByTag(kSceneFade);

            // The cover fades in for half the duration over the out scene, then the scenes swap
            // visibility while fully covered, then the cover fades out for the second half to show
            // the in scene, then finish.
            CCActionInterval a = (CCActionInterval) CCSequence.actions(
                    CCActionInterval.actionWithDuration(CCFadeIn.class, duration_ / 2),
                    CCCallFunc.actionWithTarget(CCCallFunc.class, this, "hideOutShowIn"),
                    CCActionInterval.actionWithDuration(CCFadeOut.class, duration_ / 2),
                    CCCallFunc.actionWithTarget(CCCallFunc.class, this, "finish"), null);

            f.runAction(a);
        }

        /**
         * The cover is removed by tag after the base onExit, without cleanup, so the layer does
         * not stay a child of the transition.
         */
        @Override
        public void onExit() {
            super.onExit();
            this.removeChildByTag(kSceneFade, false);
        }

    }

    //-------------------------------------------------------------------------
    // CCTransitionCrossFade
    //
    public static class CCTransitionCrossFade extends CCTransitionScene {

        /**
         * The two scenes are drawn once into off-screen textures and blended. The out snapshot
         * fades to transparent over the full duration, showing the in snapshot behind it.
         */
        public CCTransitionCrossFade() {
        }

        // 不直接绘制切换中的场景
        @Override
        public void draw() {
        }

        @Override
        public void onEnter() {
            super.onEnter();

            // A fully transparent colour, so the holder layer adds nothing of its own to the
            // picture.
            ccColor4B color = new ccColor4B(0, 0, 0, 0);
            CGSize winSize = CCDirector.sharedDirector().winSize();

            // 用现在的内容创建运行纹理
            CCLayerColor layer = CCLayerColor.layerWithColor(CCLayerColor.class, color);
            // The texture is sized to the window in whole pixels; a fractional size is cut down,
            // for example 480.7 becomes 480. It is centred so the sprite covers the window.
            CCRenderTexture inTexture = CCRenderTexture.renderTextureWithWidth(
                    CCRenderTexture.class, (int) winSize.width, (int) winSize.height);
            inTexture.sprite().setAnchorPoint(0.5f, 0.5f);
            inTexture.setPosition(winSize.width / 2, winSize.height / 2);
            inTexture.setAnchorPoint(0.5f, 0.5f);

            // 渲染 inScene
            inTexture.begin();
            inScene_.visit();
            inTexture.end();

            // 创建 outScene 的渲染纹理
            CCRenderTexture outTexture = CCRenderTexture.renderTextureWithWidth(
                    CCRenderTexture.class, (int) winSize.width, (int) winSize.height);
            outTexture.sprite().setAnchorPoint(0.5f, 0.5f);
            outTexture.setPosition(winSize.width / 2, winSize.height / 2);
            outTexture.setAnchorPoint(0.5f, 0.5f);

            // 渲染 outScene
            outTexture.begin();
            // The out scene is likewise captured once as a still image.
            outScene_.visit();
            outTexture.end();

            // The in sprite is added with blend factors ONE, ONE, so its colours are added onto
            // the frame as they are. The out sprite uses standard alpha blending, so lowering its
            // opacity reveals what lies under it.
            inTexture.sprite().setBlendFunc(new int[] {
                    GL10.GL_ONE, GL10.GL_ONE
            });
            outTexture.sprite().setBlendFunc(new int[] {
                    GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA
            });

            // The in texture is added first and the out texture second, so the out snapshot is
            // drawn over the in snapshot.
            layer.addChild(inTexture);
            layer.addChild(outTexture);

            // Both sprites start fully opaque; only the out sprite's opacity changes afterwards.
            inTexture.sprite().setOpacity(255);
            outTexture.sprite().setOpacity(255);

            // The out sprite fades to opacity 0 over the whole duration_. Then visibility is
            // swapped and finish runs, both as instant calls at the very end.
            CCActionInterval a = (CCActionInterval) CCSequence.actions(
                    CCFadeTo.actionWithDuration(CCFadeTo.class, duration_, 0),
                    CCCallFunc.actionWithTarget(CCCallFunc.class, this, "hideOutShowIn"),
                    CCCallFunc.actionWithTarget(CCCallFunc.class, this, "finish"), null);

            outTexture.sprite().runAction(a);

            // The layer goes in at z order 2 under the shared fade tag, so onExit can find and
            // remove it.
            this.addChild(layer, 2, kSceneFade);
        }

        @Override
        public void onExit() {
            // Here the layer is removed before the base onExit runs, the opposite order to the
            // plain fade.
            this.removeChildByTag(kSceneFade, false);
            super.onExit();
        }
    }

    //-------------------------------------------------------------------------
    // TurnOffTiles
    //
    public static class CCTransitionTurnOffTiles extends CCTransitionScene implements CCTransitionEaseScene {

        /**
         * The out scene is broken into a grid of tiles that switch off over the duration, showing
         * the in scene drawn underneath.
         */
        public CCTransitionTurnOffTiles() {
        }

        // outScene 在顶部
        @Override
        public void sceneOrder() {
            // The out scene must be drawn over the in scene so that the gaps left by switched-off
            // tiles show the new scene.
            inSceneOnTop_ = false;
        }

        @Override
        public void onEnter() {
            super.onEnter();
            CGSize s = CCDirector.sharedDirector().winSize();

            // The number of grid columns follows the window's aspect ratio with 12 rows, which
            // keeps the tiles about square. A 480 by 320 window gives (int)(1.5 * 12) = 18
            // columns, so the grid is 18 by 12.
            int x = (int) (s.width / s.height * 12.0f);

            CCActionInterval a = this.easeActionWithAction(
                    CCGridAction.actionWithSize(CCTurnOffTiles.class, new ccGridSize(x, 12), duration_));

            // The tile effect runs on the out scene, then finish is called, then CCStopGrid
            // removes the grid from that scene.
            outScene_.runAction(CCSequence.actions(
                    a,
                    CCCallFunc.actionWithTarget(CCCallFunc.class, this,
                            "finish"),
                    CCAction.action(CCStopGrid.class),
                    null));
        }

        @Override
        public CCActionInterval easeActionWithAction(CCActionInterval action) {
            // No easing: the tile action is returned as it is.
            return action;
        }
    }

    //-------------------------------------------------------------------------
    // TransitionSplitCols
    //					
    public static class CCTransitionSplitCols extends CCTransitionScene implements CCTransitionEaseScene {

        /**
         * The whole transition node is split into three columns that slide apart, the scenes swap
         * at the midpoint, and the columns close again over the new scene.
         */
        public CCTransitionSplitCols() {
        }

        @Override
        public void onEnter() {
            super.onEnter();

            // The in scene is hidden until hideOutShowIn runs while the columns are apart.
            inScene_.setVisible(false);

            CCActionInterval split = this.action();

            // The grid action runs on the transition itself, not on either scene, so the split
            // applies to both scenes as this node draws them. The effect lasts duration_ / 2 out
            // and duration_ / 2 back, with finish and CCStopGrid after it.
            this.runAction((CCActionInterval) CCSequence.actions(
                    this.easeActionWithAction((CCActionInterval) CCSequence.actions(
                            split,
                            CCCallFunc.actionWithTarget(CCCallFunc.class, this, "hideOutShowIn"),
                            split.reverse(), null)),
                    CCCallFunc.actionWithTarget(CCCallFunc.class, this, "finish"),
                    CCAction.action(CCStopGrid.class), null));
        }

        @Override
        public CCActionInterval easeActionWithAction(CCActionInterval action) {
            // An ease in and out with rate 3, applied to the whole split-swap-rejoin sequence, not
            // to each half.
            return (CCActionInterval) CCEaseRateAction.actionWithAction(CCEaseInOut.class, action, 3.0f);
        }

        /**
         * A split into 3 columns lasting half the duration; subclasses return a different grid
         * action with the same timing.
         */
        public CCActionInterval action() {
            return CCSplitCols.actionWithCols(CCSplitCols.class, 3, duration_ / 2.0f);
        }

    }

    //-------------------------------------------------------------------------
    // TransitionSplitRows
    //					
    public static class CCTransitionSplitRows extends CCTransitionSplitCols {

        /**
         * The same split-swap-rejoin flow as the column split, with three rows instead of columns.
         */
        public CCTransitionSplitRows() {
        }

        @Override
        public CCActionInterval action() {
            // Three rows over half the duration; the reverse of this action closes the rows again.
            return CCSplitRows.actionWithRows(CCSplitRows.class, 3, duration_ / 2.0f);
        }
    }

    //-------------------------------------------------------------------------
    // TransitionFade - 渐变离开场景
    //
    public static class CCTransitionFadeTR extends CCTransitionScene implements CCTransitionEaseScene {

        /**
         * The out scene's tiles fade away in a sweep whose direction comes from the tile action
         * returned by actionWithSize. Subclasses replace only that method.
         */
        public CCTransitionFadeTR() {
        }

        // outScene 在顶部
        @Override
        public void sceneOrder() {
            // The out scene is drawn on top so the in scene shows through as its tiles fade.
            inSceneOnTop_ = false;
        }

        @Override
        public void onEnter() {
            super.onEnter();

            CGSize s = CCDirector.sharedDirector().winSize();
            // The same aspect-based grid as the tile switch-off: with 12 rows, a 480 by 320 window
            // gives 18 columns.
            int x = (int) (s.width / s.height * 12.0f);

            CCActionInterval a = this.actionWithSize(new ccGridSize(x, 12));

            // The fade runs on the out scene, then finish, then CCStopGrid to remove the grid.
            outScene_.runAction(CCSequence.actions(
                    this.easeActionWithAction(a),
                    CCCallFunc.actionWithTarget(CCCallFunc.class, this,
                            "finish"),
                    CCAction.action(CCStopGrid.class),
                    null));
        }

        @Override
        public CCActionInterval easeActionWithAction(CCActionInterval action) {
            // No easing is applied to the tile fade.
            return action;
        }

        /**
         * The hook that picks the fading-tiles action for the given grid size, running for the
         * full duration.
         */
        public CCActionInterval actionWithSize(ccGridSize vector) {
            return CCGridAction.actionWithSize(CCFadeOutTRTiles.class, vector, duration_);
        }
    }

    /**
     * The same tile fade, using the bottom-left tile action in place of the top-right one.
     */
    public static class CCTransitionFadeBL extends CCTransitionFadeTR {

        @Override
        public CCActionInterval actionWithSize(ccGridSize vector) {
            return CCGridAction.actionWithSize(CCFadeOutBLTiles.class, vector, duration_);
        }
    }

    /**
     * The same tile fade, using the upward tile action.
     */
    public static class CCTransitionFadeUp extends CCTransitionFadeTR {

        @Override
        public CCActionInterval actionWithSize(ccGridSize vector) {
            return CCGridAction.actionWithSize(CCFadeOutUpTiles.class, vector, duration_);
        }
    }

    /**
     * The same tile fade, using the downward tile action.
     */
    public static class CCTransitionFadeDown extends CCTransitionFadeTR {

        @Override
        public CCActionInterval actionWithSize(ccGridSize vector) {
            return CCGridAction.actionWithSize(CCFadeOutDownTiles.class, vector, duration_);
        }
    }

    //-------------------------------------------------------------------------
    // Orientation
    //

    public enum tOrientation {

        /**
         * Only two values exist. The up and down names below are aliases for them, so an oriented
         * transition can only ever tell these two cases apart.
         */
        kOrientationLeftOver,
        kOrientationRightOver,
    }

    /**
     * UpOver is the same value as LeftOver and DownOver is the same as RightOver. The vertical
     * flips compare against UpOver, while the horizontal and diagonal ones compare against
     * RightOver.
     */
    public static tOrientation kOrientationUpOver =
            tOrientation.kOrientationLeftOver;
    public static tOrientation kOrientationDownOver =
            tOrientation.kOrientationRightOver;

    /**
     * Implemented by transitions that wrap their main action before running it. An implementation
     * may return the action unchanged, as the tile transitions do.
     */
    public interface CCTransitionEaseScene {

        public abstract CCActionInterval easeActionWithAction(CCActionInterval a);
    }
    static final float ADJUST_FACTOR = 0.5f;
}
