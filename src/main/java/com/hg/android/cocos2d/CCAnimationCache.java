/*
 * Keeps one shared registry of CCAnimation objects by name, created lazily on first use. Adding
 * under an existing name replaces the earlier entry.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

import java.util.HashMap;

public final class CCAnimationCache extends NSObject {
    private static CCAnimationCache sharedAnimationCache_;
    private HashMap<String, CCAnimation> animations_;

    private CCAnimationCache() {
    }

    public static void purgeSharedAnimationCache() {
        // Only drops the reference; the next sharedAnimationCache call builds a fresh, empty
        // cache.
        sharedAnimationCache_ = null;
    }

    public static CCAnimationCache sharedAnimationCache() {
        if (sharedAnimationCache_ == null) {
            CCAnimationCache animationCache = new CCAnimationCache();
            animationCache.init();
            sharedAnimationCache_ = animationCache;
        }
        return sharedAnimationCache_;
    }

    public void addAnimation(CCAnimation animation, String name) {
        this.animations_.put(name, animation);
    }

    public CCAnimation animationByName(String name) {
        // Returns null for a name that was never added or has been removed.
        return this.animations_.get(name);
    }

    @Override
    public void dealloc() {
        super.dealloc();
        // Runs after super.dealloc and empties the map.
        this.animations_.clear();
    }

    @Override
    public void init() {
        super.init();
        this.animations_ = new HashMap<>(20);
    }

    public void removeAnimationByName(String name) {
        // A null name is ignored.
        if (name != null) {
            this.animations_.remove(name);
        }
    }

    @Override
    public String toString() {
        return "<" + ((Object) CCAnimationCache.class) + " = " + hashCode() + " | num of animations =  " + this.animations_.size() + ">";
    }
}
