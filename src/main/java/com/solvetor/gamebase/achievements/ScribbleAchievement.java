package com.solvetor.gamebase.achievements;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.TimeUtils;
import com.solvetor.backendshared.objects.users.AchievementData;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.utils.logging.Logger;

/**
 * Represents an achievement. An achievement has an ID, a group ID,
 * a name and a point value.
 *
 */
public abstract class ScribbleAchievement {

    // <editor-fold defaultstate="collapsed" desc=" Fields ">
    private int value;
    private final String valueString;
    protected String id;
    private final String groupId;
    protected String name;

    protected int target;


    /**
     * The constructor registers through the same static manager, so it must exist before any
     * achievement is built.
     */
    protected AchievementManager manager = ScribbleGame.achievementManager;

    private AchievementData blankData = new AchievementData(); // used so we can return something for getUserProgress if no progress has been made


    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc=" Getters and setters ">

    public int getValue() {
        return value;
    }

    public String getValueString() {
        return valueString;
    }

    public String getGroupId() {
        return groupId;
    }

    /**
     * Gets the ID.
     *
     * @return
     */
    public String getId() {
        return id;
    }

    /**
     * Returns true if the user has achieved this goal, else false
     */
    public boolean isAchieved() {
        // Stored progress may pass the target, hence >=. With no stored record the blank record is
        // used.
        return getUserProgressData().getProgress() >= target;
    }


    public String getName() {
        return name;
    }

    private AchievementData getUserProgressData() {
        // Looked up again on every call. This fails if there is no current user.
        AchievementData data = ScribbleGame.userManager.getMe().getAchievements().get(id);
        return data == null ? blankData : data;
    }

    /**
     * Returns a float from 0 to 1 representing amount of completion.
     */
    public float getFractionProgress() {
        // Float division, e.g. progress 3 of target 4 gives 0.75. Progress 6 of target 4 is capped
        // at 1.
        return Math.min((float) getUserProgressData().getProgress() / target, 1);
    }

    /**
     * Returns the progress needed to complete the achievement.
     */
    public int getTarget() {
        return target;
    }

    /**
     * Called when the user has fully achieved something
     */
    public void setAchieved() {

        Logger.log("Achieved", getName());
        // Progress is set to exactly the target and the completion time comes from the device
        // clock. The record is then pushed back to the user.
        AchievementData data = getWritableProgressData();
        data.setProgress(target);
        data.setDateAchieved(TimeUtils.millis()); // local time
        ScribbleGame.userManager.getMe().updateAchievement(id, data);
    }

    private AchievementData getWritableProgressData() {
        AchievementData data = getUserProgressData();
        return data == blankData ? new AchievementData() : data;
    }

    /**
     * Called when the user has made some progress towards an achievement
     */
    public void increment(int delta) {
        Logger.log("Progressed", getName());
        // Not capped here; getProgress and getFractionProgress clamp the value when it is read.
        AchievementData data = getWritableProgressData();
        data.incrementProgress(delta);
        ScribbleGame.userManager.getMe().updateAchievement(id, data);
    }

    public boolean isIncremental() {
        // A target of 1, as set by the four-argument constructor, means a single-step achievement.
        return target > 1;
    }

    /**
     * Returns the current progress a user has made towards an achievement
     */
    public int getProgress() {
        return Math.min(getUserProgressData().getProgress(), target);
    }

    public long getDateAchieved() {
        return getUserProgressData().getDateAchieved();
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc=" Functions ">

    /**
     * The method that's called to draw the user's progress towards the achivement.
     * It's drawn in two stages- 1st the background, and then 2nd the text
     */
    public abstract void paintLabelBackground(ScribbleSpriteBatch sb, Rectangle rect);

    public abstract void paintLabelText(ScribbleSpriteBatch sb, Rectangle rect);

    /**
     * called when you want this achievement to see if the user has achieved/progressed it
     */
    public abstract boolean checkAchievement(Object object);

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc=" Constructor, static init, main and private helpers ">

    public ScribbleAchievement(String id, String groupId, String name, int target, int value) {
        super();
        this.id = id;
        this.groupId = groupId;

        this.name = name;
        this.target = target;
        this.value = value;

        valueString = Integer.toString(value);
        // Every constructed achievement registers itself. groupId must already be set because
        // registration reads it.
        ScribbleGame.achievementManager.registerAchievement(this);
    }

    /**
     * convenience method for a non incremental achievement
     */
    public ScribbleAchievement(String id, String groupId, String name, int value) {
        this(id, groupId, name, 1, value);
    }

    // </editor-fold>

}
