/*
 * Keeps the game's animated pieces in a list sorted by x, so nearby-piece lookups scan only a
 * window of x values. It also holds an unsorted list of projectiles, a plain running count and 17
 * per-type counters. Order is kept only through insertion by addItem; an item whose x changes
 * later stays in its old slot. Counters of types 8 and 16 are passed to the game's challenge sign
 * on every change. When types 4, 8 and 16 are all zero after a decrement, effect 34 plays if the
 * game's features are enabled.
 */
package app.game;

import java.util.ArrayList;

import app.model.AnimatedPiece;
import app.model.Projectile;

public class ObjectIndex {

    
    private Pasture game = null;
    
    /**
     * Indexed by type; types at or beyond 17 are ignored by incrementCounter and decrementCounter.
     */
    private int[] counters = new int[17];
    
    private int count = 0;
    
    private ArrayList<Projectile> auxItems = new ArrayList<Projectile>();
    
    /**
     * Created on the first insert or search, so it stays null until then; removeItem and
     * findNearest check for that.
     */
    private ArrayList<AnimatedPiece> items = null;
    
    public ObjectIndex(Pasture game) {
        this.game = game;
    }
    
    
    /**
     * Finds the index that keeps the items sorted by x, placing the value
     * after items with an equal x. Returns -1 when the list is empty.
     */
    private int findInsertIndex(float val) {
        if (items == null) {
            items = new ArrayList<AnimatedPiece>();
        }
        
        int l = 0, h = items.size() - 1, i = 0;
        float v = 0.0f;
        if (h >= 0) {
            
            // past the last item: append
            if (val > items.get(h).getX()) {
                return (h + 1);
            }
            
            i = (l + h) / 2;
            
            while (l <= h) {
                i = (l + h) / 2;
                v = items.get(i).getX();
                
                if (val < v) {
                    h =  i - 1;
                } else if (val > v) {
                    l = i + 1;
                } else {
                    break;
                }
            }
            
            // The binary search leaves v at the last probed x, and this walk moves i past every
            // item whose x is at most val; with xs 1, 3, 5 and val 3 the search stops at index 1
            // and the walk returns 2.
            while (val >= v) {
                if (++i >= items.size()) {
                    break;
                }
                v = items.get(i).getX();
            }
            
            return i;
            
        }
        
        return -1;
    }
    
    
    public void incrementCounter(int type) {
        if (type < counters.length) {
            counters[type] += 1;
            // Type 8 is reported to the sign as progress 17 and type 16 as progress 18.
            switch(type) {
                case 8: {
                    game.challengeSign.setProgress(17, counters[type]);
                    break;
                }
                case 16: {
                    game.challengeSign.setProgress(18, counters[type]);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }
    
    
    public void addItem(AnimatedPiece item) {
        // findInsertIndex also creates the list, so items is non-null below; -1 (empty list) means
        // a plain append.
        int idx = findInsertIndex(item.getX());
        if (idx >= 0) {
            items.add(idx, item);
        } else {
            items.add(item);
        }
    }
    
    
    public void addAuxItem(Projectile item) {
        auxItems.add(item);
    }
    
    
    public void increment() {
        count += 1;
    }
        
    
    /**
     * Returns the item closest to (x, y) within range, or null.
     */
    public AnimatedPiece findNearest(float x, float y, float range) {
        if (items == null || items.size() <= 0) {
            return null;
        }
        
        // Starts at the first item with x strictly above x - range; a start at the end means every
        // item lies left of the range.
        int start = findInsertIndex(x - range);
        if (start == -1 || start >= items.size()) {
            return null;
        }
        
        // Seeds the best match with the start item even if it lies past x + range; the final
        // distance test then rejects it.
        AnimatedPiece item = items.get(start);
        float dx = x - item.getX();
        float dy = y - item.getY();
        float d = dx * dx + dy * dy;
        AnimatedPiece nearest = item;
        float dNearest = d;
        
        for (int i = start, total = items.size(); i < total; i++) {
            item = items.get(i);
            // Because the list is sorted by x, nothing after this point can be in range.
            if (item.getX() > x + range) {
                break;
            }
            
            dx = x - item.getX();
            dy = y - item.getY();
            d = dx * dx + dy * dy;
            
            if (d < dNearest) {
                dNearest = d;
                nearest = item;
            }
        }
        
        // Compares squared distances, so no square root is needed; an item exactly at range is
        // excluded.
        if (dNearest < range * range) {
            return nearest;
        }
        
        return null;
    }
    
    
    public int getCounter(int type) {
        return counters[type];
    }
    
    
    public ArrayList<Projectile> getAuxItems() {
        return auxItems;
    }
    
    
    public int getCount() {
        return count;
    }
    
    
    public void decrementCounter(int type) {
        if (type < counters.length) {
            counters[type] -= 1;
            // Clamped at zero, so extra decrements never go negative.
            if (counters[type] < 0) {
                counters[type] = 0;
            }
            
            switch (type) {
                case 8: {
                    game.challengeSign.setProgress(17, counters[type]);
                    break;
                }
                case 16: {
                    game.challengeSign.setProgress(18, counters[type]);
                    break;
                }
                default: {
                    break;
                }
            }
            
            // all of these counters are empty
            if (counters[16] == 0
             && counters[8] == 0
             && counters[4] == 0) {
                // Fires on every decrement of any type that leaves all three at zero, even if they
                // were already zero before.
                if (game.features.isEnabled()) {
                    game.effects.play(34);
                }
            }
        }
    }
    
    
    public void removeItem(AnimatedPiece item) {
        if (items != null) {
            items.remove(item);
        }
    }
    
    
    public void removeAuxItem(Projectile item) {
        auxItems.remove(item);
    }
    
    
    public void decrement() {
        count -= 1;
    }
    
    
    /**
     * Clears only the typed counters; the sorted items, projectiles and running count are kept.
     */
    public void reset() {
        for (int i = 0; i < counters.length; i++) {
            counters[i] = 0;
        }
    }
    
}
