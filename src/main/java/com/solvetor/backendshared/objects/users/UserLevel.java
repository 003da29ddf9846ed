/*
 * Tracks one player's progress on a single level and folds another copy of that progress in.
 * levelAttempted records a local attempt and merge takes the other copy's counters. Both go
 * through updateLevel, whose merge flag decides whether totalScore accumulates and whether
 * attemptsToComplete is captured at completion. The counters are only raised through the setters,
 * and completed never goes back to false.
 */
package com.solvetor.backendshared.objects.users;

import com.badlogic.gdx.utils.ObjectMap;
import com.solvetor.backendshared.flowcontrol.Mergeable;
import com.solvetor.utils.reflection.ReflectedConstruction;

import java.io.Serializable;

public class UserLevel implements Serializable, Mergeable<UserLevel>, ReflectedConstruction {


    private String levelId; //the id of the level

    private int highScore = 0; //highest score achieved on a completed attempt

    private int attempts;

    private boolean completed; //once set, stays true

    /**
     * Sum of the scores of every local attempt, completed or not; when merging, the larger total
     * wins.
     */
    private int totalScore;
    private int achievedGoals;

    private int attemptsToComplete;   //The number of attempts it took to complete the level

    public UserLevel() {

    }

    public UserLevel(String id) {
        this.levelId = id;
    }


    public String getLevelId() {
        return levelId;
    }

    public int getHighScore() {
        return highScore;
    }

    public int getAttempts() {
        return attempts;
    }

    public boolean isCompleted() {
        return completed;
    }

    public int getTotalScore() {
        return totalScore;
    }


    private boolean setAttemptsToComplete(int attemptsToComplete) {
        if (attemptsToComplete > this.attemptsToComplete) {
            this.attemptsToComplete = attemptsToComplete;
            return true;
        }
        return false;
    }

    public int getAttemptsToComplete() {
        return attemptsToComplete;
    }

    private boolean setTotalScore(int totalScore) {
        if (totalScore > this.totalScore) {
            this.totalScore = totalScore;
            return true;
        }
        return false;
    }

    /**
     * Only the first completion counts. A local completion records the attempts made so far, so
     * completing on the third attempt stores 3; during a merge that value comes from
     * setAttemptsToComplete instead.
     */
    private boolean setCompleted(boolean completed, boolean merge) {
        if (completed && !this.completed) {
            this.completed = true;
            if (!merge) {
                this.attemptsToComplete = attempts;
            }
            return true;
        }
        return false;
    }

    /**
     * Passes attempts + 1, so setAttempts always accepts it and each call counts one more attempt.
     */
    public boolean levelAttempted(ObjectMap<String, Object> userData, int score, int achievedGoals, boolean completed) {
        return updateLevel(false, score, attempts + 1, achievedGoals, completed);
    }

    /**
     * The high score moves only on completed attempts. A local attempt always reports a change
     * because its score is added to totalScore; for example, an uncompleted attempt scoring 50
     * raises attempts by one and totalScore by 50 and leaves highScore alone.
     */
    private boolean updateLevel(boolean merge, int score, int attempts, int achievedGoals, boolean completed) {
        boolean updated;

        updated = completed && setHighScore(score);
        updated |= setAttempts(attempts);
        updated |= setAchievedGoals(achievedGoals);
        updated |= setCompleted(completed, merge);

        if (!merge) {
            totalScore += score;
            updated = true;
        }
        return updated;
    }

    public int getAchievedGoals() {
        return achievedGoals;
    }

    private boolean setAchievedGoals(int achievedGoals) {
        if (achievedGoals > this.achievedGoals) {
            this.achievedGoals = achievedGoals;
            return true;
        }
        return false;
    }

    /**
     * Copies with different level ids are not merged and return false. Both objects are locked,
     * this one first, for the whole merge.
     */
    @Override
    public boolean merge(UserLevel other) {
        if (other == null) {
            return false;
        }
        //Lock both levels while merging
        synchronized (this) {
            synchronized (other) {
                if (!other.levelId.equals(levelId)) {
                    return false;
                }
                boolean updated;
                // attemptsToComplete is merged before updateLevel so that setCompleted, called in
                // merge mode, does not overwrite it with the attempt count.
                updated = setTotalScore(other.totalScore);
                updated |= setAttemptsToComplete(other.attemptsToComplete);
                updated |= updateLevel(true, other.highScore, other.attempts, other.achievedGoals, other.completed);
                return updated;
            }
        }
    }

    private boolean setAttempts(int attempts) {
        if (attempts > this.attempts) {
            this.attempts = attempts;
            return true;
        }
        return false;
    }

    private boolean setHighScore(int highScore) {
        if (highScore > this.highScore) {
            this.highScore = highScore;
            return true;
        }
        return false;
    }

}
