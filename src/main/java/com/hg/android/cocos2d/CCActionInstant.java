/*
 * Defines actions that finish on the same frame they start. The base class fixes the duration at
 * zero, always reports done, and turns any step into update(1). Each subclass does its work in
 * startWithTarget, after calling super: it hides, shows or toggles a node, flips a sprite, places
 * a node, or calls a method by reflection. The CCCallFunc family looks up a public method by name
 * on the callback object. It caches the Method in a static Hashtable per class, keyed by class
 * name and selector, and logs any failure instead of throwing it.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.CoreTypes.NSObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

public class CCActionInstant extends CCAction.CCFiniteTimeAction {
    public static class CCHide extends CCActionInstant {
        @Override
        public CCAction.CCFiniteTimeAction reverse() {
            // Reversing a hide gives a fresh CCShow, and CCShow reverses back to CCHide, so the
            // two undo each other.
            return CCAction.action(CCActionInstant.CCShow.class);
        }

        @Override
        public void startWithTarget(NSObject object) {
            // The cast below throws ClassCastException if target_ is not a CCNode.
            super.startWithTarget(object);
            ((CCNode) this.target_).setVisible(false);
        }
    }

    public static class CCShow extends CCActionInstant {
        @Override
        public CCAction.CCFiniteTimeAction reverse() {
            return CCAction.action(CCActionInstant.CCHide.class);
        }

        @Override
        public void startWithTarget(NSObject object) {
            super.startWithTarget(object);
            ((CCNode) this.target_).setVisible(true);
        }
    }

    public static class CCToggleVisibility extends CCActionInstant {
        @Override
        public void startWithTarget(NSObject object) {
            super.startWithTarget(object);
            NSObject t = this.target_;
            ((CCNode) t).setVisible(!((CCNode) t).visible());
        }
    }

    public static class CCFlipX extends CCActionInstant {
        protected boolean flipX;

        /**
         * Allocates the given class and initialises it, so subclasses get an instance of their own
         * type back.
         */
        public static <T extends CCActionInstant.CCFlipX> T actionWithFlipX(Class<T> cls, boolean x) {
            T ft = (T) ((CCFlipX) NSObject.alloc(cls));
            ft.initWithFlipX(x);
            return ft;
        }

        public void initWithFlipX(boolean x) {
            super.init();
            this.flipX = x;
        }

        @Override
        public CCAction.CCFiniteTimeAction reverse() {
            // Builds the same runtime class with the flag negated; for example, a flip to true
            // reverses to a flip to false, not to the sprite's previous state.
            return actionWithFlipX(getClass(), !this.flipX);
        }

        @Override
        public void startWithTarget(NSObject object) {
            // Casts the argument passed in, not target_, so the target must be a CCSprite.
            super.startWithTarget(object);
            ((CCSprite) object).setFlipX(this.flipX);
        }
    }

    public static class CCFlipY extends CCActionInstant {
        protected boolean flipY;

        /**
         * Mirrors CCFlipX.actionWithFlipX for the vertical axis.
         */
        public static <T extends CCActionInstant.CCFlipY> T actionWithFlipY(Class<T> cls, boolean y) {
            T ft = (T) ((CCFlipY) NSObject.alloc(cls));
            ft.initWithFlipY(y);
            return ft;
        }

        public void initWithFlipY(boolean y) {
            super.init();
            this.flipY = y;
        }

        @Override
        public CCAction.CCFiniteTimeAction reverse() {
            // Same runtime class with flipY negated.
            return actionWithFlipY(getClass(), !this.flipY);
        }

        @Override
        public void startWithTarget(NSObject object) {
            super.startWithTarget(object);
            ((CCSprite) object).setFlipY(this.flipY);
        }
    }

    public static class CCPlace extends CCActionInstant {
        protected float positionX;
        protected float positionY;

        public static <T extends CCActionInstant.CCPlace> T actionWithPosition(Class<T> cls, float x, float y) {
            T p = (T) ((CCPlace) NSObject.alloc(cls));
            p.initWithPosition(x, y);
            return p;
        }

        public static <T extends CCActionInstant.CCPlace> T actionWithPosition(Class<T> cls, CGGeometry.CGPoint point) {
            // Convenience overload that unpacks the point's x and y into the float factory.
            return (T) actionWithPosition(cls, point.x, point.y);
        }

        public void initWithPosition(float x, float y) {
            super.init();
            this.positionX = x;
            this.positionY = y;
        }

        public void initWithPosition(CGGeometry.CGPoint point) {
            initWithPosition(point.x, point.y);
        }

        @Override
        public void startWithTarget(NSObject object) {
            super.startWithTarget(object);
            ((CCNode) this.target_).setPosition(this.positionX, this.positionY);
        }

        @Override
        public void copy(Object zone) {
            // Reads positionX and positionY from the given instance into this one; no other state
            // is transferred here.
            CCPlace p = (CCPlace) zone;
            this.positionX = p.positionX;
            this.positionY = p.positionY;
        }
    }

    @Override
    public void init() {
        super.init();
        // Must come after super.init so the zero duration is not overwritten; isDone and step
        // below depend on the action being instantaneous.
        this.duration_ = 0.0f;
    }

    @Override
    public boolean isDone() {
        // Because this is always true, CCActionManager.update stops and removes an instant action
        // right after its first step.
        return true;
    }

    @Override
    public CCAction.CCFiniteTimeAction reverse() {
        // Actions without a distinct opposite reverse to the result of copy().
        return (CCAction.CCFiniteTimeAction) copy();
    }

    @Override
    public void step(float dt) {
        // Ignores dt and reports full completion, since there is no interval to interpolate over.
        update(1.0f);
    }

    @Override
    public void update(float time) {
    }

    public static class CCCallFunc extends CCActionInstant {
        /**
         * Shared by every CCCallFunc instance; the subclasses declare their own field of the same
         * name, so their lookups never mix with these entries.
         */
        private static Hashtable<String, Method> functionCache = new Hashtable<>();
        String selector;
        Object targetCallback;

        public static <T extends CCActionInstant.CCCallFunc> T actionWithTarget(Class<T> cls, Object t, String selector) {
            CCCallFunc func = NSObject.alloc(cls);
            func.initWithTarget(t, selector);
            return (T) func;
        }

        @Override
        protected void copy(Object zone) {
            CCCallFunc t = (CCCallFunc) zone;
            super.copy(t);
            this.targetCallback = t.targetCallback;
            this.selector = t.selector;
        }

        @Override
        public void dealloc() {
            super.dealloc();
        }

        public void execute() {
            try {
                // The key uses the runtime class name, so all callbacks of one class share an
                // entry; for example, class a.Game with selector "done" gives "a.Game##done".
                // getMethod only finds a public method with no parameters.
                String key = this.targetCallback.getClass().getName() + "##" + this.selector;
                Method method = functionCache.get(key);
                if (method == null) {
                    method = this.targetCallback.getClass().getMethod(this.selector, new Class[0]);
                    functionCache.put(key, method);
                }
                method.invoke(this.targetCallback, new Object[0]);
            } catch (Exception e) {
                // Catches every exception, including a null callback, a missing method, and an
                // exception thrown by the callback itself (wrapped in InvocationTargetException),
                // so the action still finishes.
                CCMacros.CCLOGERROR("Error in CCCallFunc:execute", e);
            }
        }

        public void initWithTarget(Object object, String selector) {
            super.init();
            this.targetCallback = object;
            this.selector = selector;
        }

        @Override
        public void startWithTarget(NSObject object) {
            super.startWithTarget(object);
            // Runs once, when the manager starts the action; addAction starts it immediately, so
            // the callback fires inside addAction.
            execute();
        }

        @Override
        public String toString() {
            // Assumes targetCallback is non-null; otherwise getClass throws here.
            return "<" + ((Object) getClass()) + " = " + hashCode() + " | Tag = " + this.tag_ + " | target = " + ((Object) this.targetCallback.getClass()) + " | selector = " + this.selector + ">";
        }
    }

    public static class CCCallFuncN extends CCCallFunc {
        /**
         * Holds two kinds of entry: "##" keys map to the method taking a CCNode, and "@@" keys map
         * to the method taking no arguments.
         */
        private static Hashtable<String, Method> functionCache = new Hashtable<>();

        @Override
        public void execute() {
            // Records which signature the resolved method has, so the call below passes the right
            // arguments.
            boolean usedNoArgVersion = false;
            try {
                String key = this.targetCallback.getClass().getName() + "##" + this.selector;
                String keyNoArg = this.targetCallback.getClass().getName() + "@@" + this.selector;
                Method method = functionCache.get(key);
                // A cached one-argument method is tried first, then a cached no-argument one; a
                // hit in the second map means no node is passed.
                if (method == null) {
                    method = functionCache.get(keyNoArg);
                    if (method == null) {
                        // Prefer a callback taking the node, fall back to one without arguments
                        try {
                            // getMethod matches the declared parameter type exactly, so a method
                            // taking a CCNode subclass or Object is not found here.
                            method = this.targetCallback.getClass().getMethod(this.selector, CCNode.class);
                            functionCache.put(key, method);
                        } catch (Exception e) {
                            // If this lookup also fails, its NoSuchMethodException goes to the
                            // outer catch and is logged. For example, when only a no-argument
                            // done() exists, the first call caches it under "@@", and later calls
                            // hit that entry directly.
                            method = this.targetCallback.getClass().getMethod(this.selector, new Class[0]);
                            functionCache.put(keyNoArg, method);
                            usedNoArgVersion = true;
                        }
                    } else {
                        usedNoArgVersion = true;
                    }
                }
                if (usedNoArgVersion) {
                    method.invoke(this.targetCallback, new Object[0]);
                } else {
                    // Passes the node this action runs on, not the callback object.
                    method.invoke(this.targetCallback, this.target_);
                }
            } catch (Exception e) {
                CCMacros.CCLOGERROR("Error in CCCallFuncN:execute", e);
            }
        }
    }

    public static class CCCallFuncND extends CCCallFuncN {
        /**
         * Separate from CCCallFuncN's cache, so the same "##" key can hold a method with a
         * different signature here.
         */
        private static Hashtable<String, Method> functionCache = new Hashtable<>();
        protected Object data;

        public static <T extends CCActionInstant.CCCallFuncND> T actionWithTarget(Class<T> cls, Object t, String selector, Object d) {
            CCCallFuncND func = NSObject.alloc(cls);
            func.initWithTarget(t, selector, d);
            return (T) func;
        }

        @Override
        public void execute() {
            // The key is built outside any try, so a null targetCallback throws out of execute
            // instead of being logged.
            String key = this.targetCallback.getClass().getName() + "##" + this.selector;
            Method method = functionCache.get(key);
            if (method == null) {
                try {
                    // There is no fallback signature: the method must be public and declare
                    // exactly (CCNode, Object).
                    method = this.targetCallback.getClass().getMethod(this.selector, CCNode.class, Object.class);
                    functionCache.put(key, method);
                } catch (SecurityException e) {
                    CCMacros.CCLOGERROR("Error in CCCallFuncND:execute", e);
                } catch (NoSuchMethodException e) {
                    CCMacros.CCLOGERROR("Error in CCCallFuncND:execute", e);
                }
            }
            if (method == null) {
                // The lookup above failed and was logged; there is nothing to invoke.
                return;
            }
            try {
                // Passes the running node and the data object given at init.
                method.invoke(this.targetCallback, this.target_, this.data);
            } catch (IllegalArgumentException e) {
                CCMacros.CCLOGERROR("Error in CCCallFuncND:execute", e);
            } catch (IllegalAccessException e) {
                CCMacros.CCLOGERROR("Error in CCCallFuncND:execute", e);
            } catch (InvocationTargetException e) {
                CCMacros.CCLOGERROR("Error in CCCallFuncND:execute", e);
            }
        }

        public void initWithTarget(Object object, String selector, Object d) {
            // Goes through CCCallFunc.initWithTarget to set the callback and selector.
            super.initWithTarget(object, selector);
            this.data = d;
        }
    }

    public static class CCCallFuncO extends CCCallFunc {
        private static Hashtable<String, Method> functionCache = new Hashtable<>();
        protected Object object_;

        public static <T extends CCActionInstant.CCCallFuncO> T actionWithTarget(Class<T> cls, Object t, String selector, Object o) {
            CCCallFuncO func = NSObject.alloc(cls);
            func.initWithTarget(t, selector, o);
            return (T) func;
        }

        @Override
        public void execute() {
            try {
                String key = this.targetCallback.getClass().getName() + "##" + this.selector;
                Method method = functionCache.get(key);
                if (method == null) {
                    // The parameter must be declared as Object; getMethod does not match narrower
                    // types.
                    method = this.targetCallback.getClass().getMethod(this.selector, Object.class);
                    functionCache.put(key, method);
                }
                // Passes object_, set at init, as the only argument.
                method.invoke(this.targetCallback, this.object_);
            } catch (Exception e) {
                CCMacros.CCLOGERROR("Error in CCCallFunc:execute", e);
            }
        }

        public void initWithTarget(Object object, String selector, Object o) {
            super.initWithTarget(object, selector);
            this.object_ = o;
        }
    }
}
