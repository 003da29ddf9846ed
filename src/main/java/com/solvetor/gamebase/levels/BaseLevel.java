package com.solvetor.gamebase.levels;

import com.solvetor.utils.string.StringUtils;

import java.io.Serializable;

/**
 * Enabled state and next/previous links are transient and not stored; Levels sets them again after
 * each load.
 */
public abstract class BaseLevel implements Serializable {

    /** Whether or not this level is enabled */
    private transient boolean enabled;
    /** A user defined name for the level */
    private String levelName;
    /** The next level after this one */
    private transient BaseLevel nextLevel;
    /** The previous level before this one */
    private transient BaseLevel previousLevel;
    /** The level id - this MUST be set */
    private int levelId = -1;
    /** The target scores to get 3 stars */
    protected int[] targetScores = new int[] {10000, 20000, 30000};
    /** An explanation of how to play the level */
    private String tutorial;

    public boolean isEnabled() {
        return enabled;
    }

    /** Work out whether or not a level should be enabled. */
    public boolean shouldBeEnabled() {
        // Default enables every level; a subclass returning false locks the level unless a skip
        // allowance covers it.
        return true;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public BaseLevel getPreviousLevel() {
        return previousLevel;
    }

    void setPreviousLevel(BaseLevel previousLevel) {
        this.previousLevel = previousLevel;
    }

    public BaseLevel getNextLevel() {
        return nextLevel;
    }

    void setNextLevel(BaseLevel nextLevel) {
        this.nextLevel = nextLevel;
    }

    public String getLevelName() {
        // An empty or missing name falls back to the id, e.g. "7".
        return StringUtils.isNullOrEmpty(levelName) ? Integer.toString(levelId) : levelName;
    }

    public String getTutorial() {
        return tutorial;
    }

    public int getLevelId() {
        return levelId;
    }

    /** Work out how many targets have been achieved. */
    public int countTargetsAchieved(int finalScore) {
        // Counting stops at the first missed target, so targets must be ascending; with {10000,
        // 20000, 30000} a score of 25000 gives 2.
        int count = 0;
        for (int i=0;i<targetScores.length;i++) {
            if (finalScore >= targetScores[i])
                count++;
            else
                break;
        }
        return count;
    }

    /** Check if the level is valid - i.e. has all the required items */
    public abstract String checkIsValid();
    /** Actions to take when the level has been loaded */
    public void loadCompleted() {}
}
