/*
 * Runs every action in the program from one shared instance that the scheduler updates each frame.
 * It keeps one tHashElement per target, which holds the retained target, its action list, a paused
 * flag, and the index of the action being stepped. update steps each action of every unpaused
 * target, then stops and removes finished ones. Removals that happen during update are deferred
 * through "salvaged" flags. The action being stepped gets an extra retain, and the element being
 * processed is deleted by update itself once it is empty. Lookups are linear scans by object
 * identity.
 */
package com.hg.android.cocos2d;

import com.hg.android.CoreTypes.NSObject;

import java.util.ArrayList;
import java.util.Iterator;

public class CCActionManager extends NSObject implements CCProtocols.CCUpdateProtocol {
    /**
     * Created lazily by sharedManager and cleared by purgeSharedManager and dealloc.
     */
    private static CCActionManager sharedManager_;
    protected tHashElement currentTarget;
    /**
     * Set when the element update is currently walking becomes empty; deleting that element is
     * then left to update, so its loop state stays valid.
     */
    protected boolean currentTargetSalvaged;
    protected ArrayList<tHashElement> targets;

    private void actionAllocWithHashElement(tHashElement element) {
        // addAction calls this every time; only the first call for an element allocates the list.
        if (element.actions == null) {
            element.actions = new ArrayList<>(4);
        }
    }

    private void deleteHashElement(tHashElement element) {
        element.actions.clear();
        this.targets.remove(element);
        // Balances the retain taken in addAction when the element was created.
        element.target.release();
    }

    public static void purgeSharedManager() {
        // sharedManager must already have been called, because sharedManager_ is dereferenced
        // without a null check.
        CCScheduler.sharedScheduler().unscheduleUpdateForTarget(sharedManager_);
        sharedManager_.release();
        sharedManager_ = null;
    }

    private void removeActionAtIndex(int index, tHashElement element) {
        // If the removed action is the one being stepped, it is retained once so it survives, and
        // update releases it after step instead of checking isDone.
        CCAction a = element.actions.get(index);
        if (a == element.currentAction && !element.currentActionSalvaged) {
            element.currentAction.retain();
            element.currentActionSalvaged = true;
        }
        element.actions.remove(index);
        // Keeps update's loop on track. With [A,B,C] at index 1, removing B leaves [A,C] and index
        // 0; the loop's increment then moves to C, which would otherwise be skipped.
        if (element.actionIndex >= index) {
            element.actionIndex--;
        }
        if (element.actions.size() == 0) {
            if (this.currentTarget == element) {
                this.currentTargetSalvaged = true;
            } else {
                deleteHashElement(element);
            }
        }
    }

    public static CCActionManager sharedManager() {
        if (sharedManager_ == null) {
            CCActionManager manager = new CCActionManager();
            // init registers the new manager with the scheduler, so it begins receiving update
            // calls.
            manager.init();
            sharedManager_ = manager;
        }
        return sharedManager_;
    }

    public synchronized void addAction(CCAction action, NSObject target, boolean paused) {
        tHashElement element = null;
        int i = 0;
        while (true) {
            if (i >= this.targets.size()) {
                break;
            } else if (this.targets.get(i).target == target) {
                element = this.targets.get(i);
                break;
            } else {
                i++;
            }
        }
        // The paused argument only applies when a new element is created; an existing element
        // keeps its current paused state. Adding the same action twice appends it twice.
        if (element == null) {
            element = new tHashElement();
            element.paused = paused;
            element.target = target.retain();
            this.targets.add(element);
        }
        actionAllocWithHashElement(element);
        element.actions.add(action);
        // Actions are started at once, so instant actions take effect inside this call.
        action.startWithTarget(target);
    }

    @Override
    public void dealloc() {
        CCMacros.CCLOGINFO("deallocing " + this);
        sharedManager_ = null;
        super.dealloc();
    }

    /**
     * Returns the first action whose tag matches, or null when the target has no element or no
     * such tag.
     */
    public CCAction getActionByTag(int tag, NSObject target) {
        tHashElement element = null;
        Iterator<tHashElement> it = this.targets.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            tHashElement e = it.next();
            if (e.target == target) {
                element = e;
                break;
            }
        }
        if (element != null && element.actions != null) {
            int count = element.actions.size();
            for (int i = 0; i < count; i++) {
                CCAction action = element.actions.get(i);
                if (action.tag_ == tag) {
                    return action;
                }
            }
        }
        return null;
    }

    @Override
    public void init() {
        super.init();
        // Priority 0 and not paused, so update runs every scheduler tick.
        CCScheduler.sharedScheduler().scheduleUpdateForTarget(this, 0, false);
        this.targets = new ArrayList<>();
    }

    /**
     * Returns 0 for an unknown target; paused actions are still counted.
     */
    public int numberOfRunningActionsInTarget(NSObject target) {
        tHashElement element = null;
        Iterator<tHashElement> it = this.targets.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            tHashElement e = it.next();
            if (e.target == target) {
                element = e;
                break;
            }
        }
        if (element == null || element.actions == null) {
            return 0;
        }
        return element.actions.size();
    }

    public void pauseAllActionsForTarget(NSObject target) {
        pauseTarget(target);
    }

    /**
     * Only sets the flag, and unknown targets are ignored; the actions stay in the list, and
     * update skips them until resumeTarget clears the flag.
     */
    public void pauseTarget(NSObject target) {
        tHashElement element = null;
        int i = 0;
        while (true) {
            if (i >= this.targets.size()) {
                break;
            } else if (this.targets.get(i).target == target) {
                element = this.targets.get(i);
                break;
            } else {
                i++;
            }
        }
        if (element != null) {
            element.paused = true;
        }
    }

    public void removeAction(CCAction action) {
        if (action == null) {
            return;
        }
        // The element is found through originalTarget(), and indexOf removes only the first
        // matching entry.
        NSObject target = action.originalTarget();
        tHashElement element = null;
        Iterator<tHashElement> it = this.targets.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            tHashElement e = it.next();
            if (e.target == target) {
                element = e;
                break;
            }
        }
        if (element != null) {
            int i = element.actions.indexOf(action);
            if (i != -1) {
                removeActionAtIndex(i, element);
            }
        }
    }

    public void removeActionByTag(int tag, NSObject target) {
        tHashElement element = null;
        Iterator<tHashElement> it = this.targets.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            tHashElement e = it.next();
            if (e.target == target) {
                element = e;
                break;
            }
        }
        if (element != null) {
            int limit = element.actions.size();
            int i = 0;
            while (true) {
                if (i >= limit) {
                    break;
                }
                CCAction a = element.actions.get(i);
                // Removes at most one action, the first with this tag whose originalTarget is this
                // target; the method returns right after, so the fixed limit never goes stale.
                if (a.tag_ != tag || a.originalTarget() != target) {
                    i++;
                } else {
                    removeActionAtIndex(i, element);
                    return;
                }
            }
        }
    }

    public void removeAllActions() {
        // Works on a snapshot, because each removal can delete elements from targets while it is
        // being walked.
        ArrayList<tHashElement> copy = new ArrayList<>();
        copy.addAll(this.targets);
        int count = copy.size();
        for (int i = 0; i < count; i++) {
            removeAllActionsFromTarget(copy.get(i).target);
        }
    }

    public void removeAllActionsFromTarget(Object target) {
        if (target == null) {
            return;
        }
        tHashElement element = null;
        int count = this.targets.size();
        for (int i = 0; i < count; i++) {
            if (this.targets.get(i).target == target) {
                element = this.targets.get(i);
                break;
            }
        }
        if (element != null) {
            // contains(null) is false, so nothing is salvaged when no action is being stepped.
            if (element.actions.contains(element.currentAction) && !element.currentActionSalvaged) {
                element.currentAction.retain();
                element.currentActionSalvaged = true;
            }
            element.actions.clear();
            // An element that update is walking is only marked; update deletes it after finishing
            // its loop.
            if (this.currentTarget == element) {
                this.currentTargetSalvaged = true;
            } else {
                deleteHashElement(element);
            }
        }
    }

    public void resumeAllActionsForTarget(NSObject target) {
        resumeTarget(target);
    }

    public void resumeTarget(NSObject target) {
        tHashElement element = null;
        int i = 0;
        while (true) {
            if (i >= this.targets.size()) {
                break;
            } else if (this.targets.get(i).target == target) {
                element = this.targets.get(i);
                break;
            } else {
                i++;
            }
        }
        if (element != null) {
            element.paused = false;
        }
    }

    @Override
    public void update(float dt) {
        for (int i = 0; i < this.targets.size(); i++) {
            this.currentTarget = this.targets.get(i);
            this.currentTargetSalvaged = false;
            if (this.currentTarget != null) {
                if (!this.currentTarget.paused) {
                    // The index lives on the element, so removeActionAtIndex can adjust it while
                    // this loop runs.
                    for (this.currentTarget.actionIndex = 0; this.currentTarget.actionIndex < this.currentTarget.actions.size(); this.currentTarget.actionIndex++) {
                        this.currentTarget.currentAction = this.currentTarget.actions.get(this.currentTarget.actionIndex);
                        this.currentTarget.currentActionSalvaged = false;
                        this.currentTarget.currentAction.step(dt);
                        // An action removed during its own step was retained by the removal code;
                        // releasing it here balances that, and the isDone check is skipped.
                        if (this.currentTarget.currentActionSalvaged) {
                            this.currentTarget.currentAction.release();
                        } else if (this.currentTarget.currentAction.isDone()) {
                            this.currentTarget.currentAction.stop();
                            CCAction a = this.currentTarget.currentAction;
                            // Cleared before removeAction, so removeActionAtIndex sees it is not
                            // the current action and does not salvage it again.
                            this.currentTarget.currentAction = null;
                            removeAction(a);
                        }
                        this.currentTarget.currentAction = null;
                    }
                }
                if (this.currentTargetSalvaged && this.currentTarget.actions.size() == 0) {
                    deleteHashElement(this.currentTarget);
                    // Deleting shifts the next element into slot i; the decrement makes the loop
                    // visit it.
                    i--;
                }
            }
        }
        // With no current target, removals made outside update delete empty elements at once.
        this.currentTarget = null;
    }
}
