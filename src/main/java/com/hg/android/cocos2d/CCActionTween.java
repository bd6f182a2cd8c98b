/*
 * Animates a named float property by reflection. On start it builds a setter name from the key and
 * looks up that method on the target. Each update calls the method with a value interpolated from
 * the from value to the to value.
 */
package com.hg.android.cocos2d;

import android.util.Log;

import com.hg.android.CoreTypes.NSObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CCActionTween extends CCActionInterval {
    protected float delta_;
    protected float from_;
    protected String key_;
    protected Method method_;
    protected float to_;

    public static <T extends CCActionTween> T actionWithDuration(Class<T> cls, float aDuration, String key, float from, float to) {
        T ft = (T) ((CCActionTween) NSObject.alloc(cls));
        ft.initWithDuration(aDuration, key, from, to);
        return ft;
    }

    @Override
    public void dealloc() {
        super.dealloc();
    }

    public void initWithDuration(float aDuration, String key, float from, float to) {
        super.initWithDuration(aDuration);
        this.key_ = key;
        this.to_ = to;
        this.from_ = from;
    }

    @Override
    public void startWithTarget(NSObject aTarget) {
        super.startWithTarget(aTarget);
        // The delta is computed at start, so update only needs the to value and the delta.
        this.delta_ = this.to_ - this.from_;
        try {
            // "scale" becomes "setScale"; the key must have at least one character for the
            // substring calls to succeed.
            String methodName = "set" + this.key_.substring(0, 1).toUpperCase() + this.key_.substring(1);
            // Only a public setter declaring a primitive float parameter is found.
            this.method_ = this.target_.getClass().getMethod(methodName, Float.TYPE);
        } catch (SecurityException e) {
            // On a failed lookup, method_ stays as it was, which is null for a fresh action, and
            // update then does nothing.
            Log.e("cocos2d", "Cannot access method " + this.key_);
        } catch (NoSuchMethodException e) {
            Log.e("cocos2d", "Cannot access method " + this.key_);
        }
    }

    @Override
    public void update(float time) {
        if (this.method_ != null) {
            try {
                // Counts back from the to value. For from 10 to 30 at time 0.25, the value is 30 −
                // 20 × 0.75 = 15; time 0 gives from and time 1 gives to.
                this.method_.invoke(this.target_, Float.valueOf(this.to_ - (this.delta_ * (1.0f - time))));
            } catch (IllegalArgumentException e) {
                Log.e("cocos2d", "Illegal Argument for method " + this.key_, e);
            } catch (IllegalAccessException e) {
                Log.e("cocos2d", "Cannot access method " + this.key_, e);
            } catch (InvocationTargetException e) {
                Log.e("cocos2d", "Cannot invoke method " + this.key_, e);
            }
        }
    }
}
