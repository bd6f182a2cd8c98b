/*
 * Keeps a count per id; increment sends the new count to the challenge sign as progress 7 and
 * reports an achievement once the count exceeds 10.
 */
package app.zalvobex;

import app.game.Pasture;

import java.util.HashMap;

public class AchievementCounter {

    private HashMap<Integer, Integer> counts;
    private Pasture game;

    public AchievementCounter(Pasture game) {
        this.game = game;
        counts = new HashMap<Integer, Integer>();
    }

    public void increment(int id) {
        int currentCount = counts.containsKey(id) ? counts.get(id) + 1 : 1;
        counts.put(id, currentCount);
        game.challengeSign.setProgress(7, currentCount);
        if (currentCount > 10) {
            game.reportAchievement("YOUR_ACHIEVEMENT_ID");
        }
    }

    public void decrement(int id) {
        // An unknown id gives 0 and is only removed, so every stored count stays at least 1.
        int updatedCount = counts.containsKey(id) ? counts.get(id) - 1 : 0;
        if (updatedCount <= 0)
            counts.remove(id);
        else
            counts.put(id, updatedCount);
    }

}
