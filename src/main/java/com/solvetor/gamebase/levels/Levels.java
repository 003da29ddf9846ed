/*
 * Loads the list of level definitions from JSON and turns it into objects of the given level
 * class. It then links each level to its neighbours and sets which levels are enabled. Loading
 * goes through getLevels and happens once: the constructor triggers it, and later calls return the
 * cached array. Debug or desktop builds also throw on levels with an unset id, an invalid
 * definition or a repeated id. setSkippedLevels recomputes the enabled flags on the loaded array.
 */
package com.solvetor.gamebase.levels;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;
import com.solvetor.utils.gdx.GdxUtils;
import com.solvetor.utils.gdxjson.JsonManager;
import com.solvetor.utils.security.SecurityUtils;
import com.solvetor.utils.string.StringUtils;

import java.io.Serializable;

public class Levels<T extends BaseLevel> implements Serializable {

    public static final String LEVELS_DAT = "levels/levels.dat";
    public static final String LEVELS_JSON = "levels/levels.json";
    private Array<T> levels;
    private Class<? extends BaseLevel> levelSettingsClass;
    /** Whether or not the levels are loading. */
    private boolean isLoading;
    /** The number of levels that have been skipped */
    private int skippedLevels;

    private Levels() {

    }

    public Levels(Class<? extends BaseLevel> levelClass) {
        this(levelClass, null);
    }

    public Levels(Class<? extends BaseLevel> levelClass, String jsonStr) {
        this.levelSettingsClass = levelClass;
        getLevels(jsonStr);
    }

    public int getSkippedLevels() {
        return skippedLevels;
    }

    public void setSkippedLevels(int skippedLevels) {
        this.skippedLevels = skippedLevels;
        setUpLevels();
    }

    public boolean isLoading() {
        return isLoading;
    }

    public Array<T> getLevels() {
        return getLevels(null);
    }

    public Array<T> getLevels(String jsonStr) {
        // The jsonStr argument only matters on the first load; once levels is set it is ignored.
        if (levels == null) {
            levels = loadLevels(jsonStr);
            if (GdxUtils.isDebugOrDesktop())
                validateLevels();
        }

        return levels;
    }

    /** Ensures all is good! */
    private void validateLevels() {
        for (int i=0;i<levels.size;i++) {
            BaseLevel bl = levels.get(i);
            // An id left at its default of -1 fails here.
            if (bl.getLevelId() <= -1)
                throw new RuntimeException("A positive Level id must be set");
            // checkIsValid returns null when the level is fine and an error message otherwise.
            String str = bl.checkIsValid();
            if (str != null)
                throw new RuntimeException("Level " + bl.getLevelId() + " is not valid.\r\n" + str);
        }
    }

    private Array<T> loadLevels(String jsonStr) {
        isLoading = true;
        try {
            // For debugging/desktop make sure the levels.dat is up to date.
            if (Gdx.app.getType() == Application.ApplicationType.Desktop)
                copyJson();

            // Without a supplied string, levels.json is read if it exists; otherwise levels.dat is
            // read and passed through SecurityUtils.encryptDecrypt.
            if (jsonStr == null) {
                FileHandle fh = Gdx.files.internal(LEVELS_JSON);
                if (fh.exists()) {
                    jsonStr = fh.readString();
                } else {
                    jsonStr = StringUtils.getUTF8String(SecurityUtils.encryptDecrypt(Gdx.files.internal(LEVELS_DAT).readBytes()));
                }
            }

            // An empty or missing source yields an empty array rather than an error.
            if (StringUtils.isNullOrEmpty(jsonStr))
                return new Array<T>();

            Array<T> levels = JsonManager.getArray(jsonStr, levelSettingsClass, levelSettingsClass);

            setUpLevels(levels);

            checkLevels(levels);

            if (!GdxUtils.isReleaseBuilder()) {
                for (int i = 0; i < levels.size; i++)
                    levels.get(i).loadCompleted();
            }

            return levels;
        } finally {
            // isLoading is cleared here even when parsing throws.
            isLoading = false;
        }
    }

    private void setUpLevels(Array<T> levels) {
        int skipped = skippedLevels;
        for (int i=0;i<levels.size;i++) {

            // The first level never gets a previous link and the last never gets a next one.
            if (i < levels.size-1) {
                levels.get(i).setNextLevel(levels.get(i+1));
            }

            if (i > 0) {
                levels.get(i).setPreviousLevel(levels.get(i-1));
            }
        }

        for (int i=0;i<levels.size;i++) {

            // Each level that fails shouldBeEnabled uses up one skip while any remain, in list
            // order. Example: with one skip and levels A, B, C where only B and C fail, B is
            // enabled with the skip and C is disabled.
            boolean isEnabled = true;
            if (!levels.get(i).shouldBeEnabled()) {
                if (skipped > 0) {
                    skipped--;
                } else {
                    isEnabled = false;
                }
            }
            levels.get(i).setEnabled(isEnabled);
        }
    }

    public void setUpLevels() {
        setUpLevels(levels);
    }

    private void checkLevels(Array<T> levels) {
        // Levels should be checked on debug or desktop builds only
        if (!GdxUtils.isDebugOrDesktop())
            return;

        // Check all levels have unique ids
        IntSet levelIds = new IntSet();
        for(int i = 0; i < levels.size; i++) {
            BaseLevel bl = levels.get(i);
            if (levelIds.contains(bl.getLevelId()))
                throw new RuntimeException("Level id " + bl.getLevelId() + " is not unique");
            levelIds.add(bl.getLevelId());
        }
    }

    /** Used when running on a desktop environment, copies the levels json into the desktops levels.dat, used on the production environment. */
    private void copyJson() {
        // On desktop the local levels.json, if present, overwrites levels.dat after going through
        // SecurityUtils.encryptDecrypt, so the fallback file follows the JSON.
        FileHandle fh = Gdx.files.local(LEVELS_JSON);
        if (fh.exists()) {
            String str = fh.readString();
            Gdx.files.local(Levels.LEVELS_DAT).writeBytes(SecurityUtils.encryptDecrypt(str), false);
        }
    }
}
