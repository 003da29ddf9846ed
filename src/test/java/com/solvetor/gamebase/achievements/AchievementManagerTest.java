/*
 * Checks that AchievementManager reports each achievement once, the first time a checked score
 * reaches its threshold, and records it into the current user that GameBaseTestSupport started.
 */
package com.solvetor.gamebase.achievements;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.solvetor.gamebase.GameBaseTestSupport;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class AchievementManagerTest {

    /** Achieved by a score of at least its threshold. */
    static class ScoreAchievement extends ScribbleAchievement {
        final int threshold;

        ScoreAchievement(String id, int threshold) {
            super(id, "score", "Score " + threshold, 10);
            this.threshold = threshold;
        }

        /**
         * Expects the Integer that the test passes to checkAchievements.
         */
        @Override public boolean checkAchievement(Object score) { return (Integer) score >= threshold; }
        @Override public void paintLabelBackground(ScribbleSpriteBatch sb, Rectangle rect) { }
        @Override public void paintLabelText(ScribbleSpriteBatch sb, Rectangle rect) { }
    }

    @Test
    public void reportsEachAchievementOnceAndRecordsItIntoTheUser() throws Exception {
        GameBaseTestSupport.start();
        // Neither achievement is handed to the manager; the test expects constructing them to be
        // enough for the manager to check them.
        ScoreAchievement low = new ScoreAchievement("score-100", 100);
        ScoreAchievement high = new ScoreAchievement("score-500", 500);
        AchievementManager manager = ScribbleGame.achievementManager;

        // 150 reaches 100 but not 500, so only low comes back.
        Array<ScribbleAchievement> first = manager.checkAchievements(150);
        assertEquals(1, first.size);
        assertSame(low, first.get(0));
        // 600 reaches both thresholds, but low was already reported, so only high is new.
        Array<ScribbleAchievement> second = manager.checkAchievements(600);
        assertEquals(1, second.size);
        assertSame(high, second.get(0));
        // A third check with the same score finds nothing left to report.
        assertEquals(0, manager.checkAchievements(600).size);

        assertEquals(1, ScribbleGame.userManager.getMe().getAchievements().get("score-100").getProgress());
        assertTrue(ScribbleGame.userManager.getMe().getAchievements().get("score-500").getDateAchieved() > 0);
    }
}
