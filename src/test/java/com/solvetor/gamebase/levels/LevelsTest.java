/*
 * Loads three levels from JSON and checks their names, the links between neighbours and which ones
 * are enabled. It then checks that skipping one level enables only the earliest locked one.
 */
package com.solvetor.gamebase.levels;

import com.badlogic.gdx.utils.Array;
import com.solvetor.gamebase.GameBaseTestSupport;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class LevelsTest {

    /**
     * A level is enabled unless locked, and every level is valid.
     */
    public static class Level extends BaseLevel {
        boolean locked;

        @Override public boolean shouldBeEnabled() { return !locked; }
        @Override public String checkIsValid() { return null; }
    }

    @Test
    public void loadsLinkedLevelsAndSkipsEnableTheEarliestLocked() throws Exception {
        GameBaseTestSupport.start();
        Levels<Level> levels = new Levels<>(Level.class,
                "[{levelId:1,levelName:First},{levelId:2,locked:true},{levelId:3,locked:true}]");

        Array<Level> list = levels.getLevels();
        assertEquals(3, list.size);
        assertEquals("First", list.get(0).getLevelName());
        // Level 2 has no levelName, so its name falls back to its id.
        assertEquals("2", list.get(1).getLevelName());
        assertSame(list.get(1), list.get(0).getNextLevel());
        assertSame(list.get(1), list.get(2).getPreviousLevel());
        assertTrue(list.get(0).isEnabled());
        assertFalse(list.get(1).isEnabled());

        // One skip enables level 2 but not level 3, since only the earliest locked level is freed.
        levels.setSkippedLevels(1);
        assertTrue(list.get(1).isEnabled());
        assertFalse(list.get(2).isEnabled());
    }
}
