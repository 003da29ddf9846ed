package com.solvetor.exquisitecorpse.data;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.solvetor.exquisitecorpse.ECGameSettings;
import com.solvetor.utils.errorhandling.ErrorHandler;
import com.solvetor.utils.gdx.GdxUtils;
import com.solvetor.utils.gdxjson.JsonManager;
import com.solvetor.utils.gwt.GwtHelper;
import com.solvetor.utils.security.SecurityUtils;
import com.solvetor.utils.string.StringUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The game's record on this device: its drawings (in the order they were added) with their tool
 * settings, the pictures the player threw away, the tutorial pages not to show again and a few
 * small values. It is kept as JSON in the game's local files, through GwtHelper, so it works with
 * nothing but Gdx.files (as when a push arrives before the game has started).
 * <p>
 * Every member is synchronized, as DrawScreen, the drawing lists and their worker threads all use
 * it. A change is written at once, except those DrawScreen makes while saving a drawing
 * (addImageId and setImageDrawingSettings): DrawScreen writes them with forceSave once the
 * drawing's file exists.
 */
public class LocalData implements Serializable
{
    private static final String FILE_PATH = "data/local-data.dat";
    private static final String DEFAULT_LANGUAGE = "en";

    private static LocalData instance;

    private String selectedLanguage;
    private Array<String> imageIds = new Array<String>();
    private HashMap<String, Long> imageTimestamps = new HashMap<String, Long>();
    private HashMap<String, LocalImageData> imageData = new HashMap<String, LocalImageData>();
    private HashSet<String> ignoredImageIds = new HashSet<String>();
    private HashSet<String> hiddenTutorialPages = new HashSet<String>();
    private HashMap<String, Long> values = new HashMap<String, Long>();

    private LocalData()
    {
    }

    /**
     * Loads the record from its file the first time it is asked for.
     */
    public static synchronized LocalData get()
    {
        if (instance == null)
        {
            instance = load();
        }
        return instance;
    }

    /**
     * Reads the file. A missing, empty or unreadable file gives an empty record.
     */
    static LocalData load()
    {
        byte[] bytes = GwtHelper.get().loadBytesFromFile(FILE_PATH);
        if (bytes != null && bytes.length > 0)
        {
            try
            {
                LocalData loaded = JsonManager.getObject(bytes, LocalData.class);
                if (loaded != null) return loaded;
            }
            catch (Exception e)
            {
                ErrorHandler.logError(e, false);
            }
        }
        return new LocalData();
    }

    /**
     * Writes the record now, whether or not anything has changed.
     */
    public synchronized void forceSave()
    {
        try
        {
            String json = JsonManager.getString(this, false);
            // Plain JSON on desktop, obfuscated like the user files elsewhere; JsonManager reads
            // both.
            byte[] bytes = GdxUtils.isDesktop() ? StringUtils.getBytes(json) : SecurityUtils.encryptDecrypt(json);
            GwtHelper.get().saveBytesToFile(FILE_PATH, bytes);
        }
        catch (Exception e)
        {
            ErrorHandler.logError(e, true);
        }
    }

    /* ------------------------------------------- Language ------------------------------------------------ */

    /**
     * The saved language when the game supports it, otherwise English.
     */
    public synchronized String getSelectedLanguage()
    {
        for (String language : ECGameSettings.ALLOWED_LANGUAGES)
        {
            if (language.equals(selectedLanguage)) return selectedLanguage;
        }
        return DEFAULT_LANGUAGE;
    }

    /* ------------------------------------------- Drawings ------------------------------------------------ */

    /**
     * A copy of the drawing ids, oldest first.
     */
    public synchronized Array<String> getImageIds()
    {
        return new Array<String>(imageIds);
    }

    /**
     * A drawing already recorded keeps its place and takes the new timestamp.
     */
    public synchronized void addImageId(String imageId, long timestamp)
    {
        if (!imageIds.contains(imageId, false))
        {
            imageIds.add(imageId);
        }
        imageTimestamps.put(imageId, timestamp);
    }

    public synchronized void removeImage(String imageId)
    {
        boolean removed = imageIds.removeValue(imageId, false);
        imageTimestamps.remove(imageId);
        removed |= imageData.remove(imageId) != null;
        if (removed) forceSave();
    }

    /**
     * The tool settings saved for the drawing, or null.
     */
    public synchronized LocalImageData getImageData(String imageId)
    {
        return imageData.get(imageId);
    }

    /**
     * @param colourBits libGDX packed float colour bits, kept as RGBA8888.
     */
    public synchronized void setImageDrawingSettings(String imageId, float colourBits, float lineSize, int layerIndex)
    {
        Color colour = new Color();
        Color.abgr8888ToColor(colour, colourBits);

        LocalImageData settings = new LocalImageData();
        settings.rgbaColour = Color.rgba8888(colour);
        settings.lineSize = lineSize;
        settings.layerIndex = layerIndex;
        imageData.put(imageId, settings);
    }

    /* ------------------------------------------- Ignored pictures ---------------------------------------- */

    public synchronized void addIgnoreImageId(String imageId)
    {
        if (ignoredImageIds.add(imageId)) forceSave();
    }

    public synchronized boolean isIgnoredId(String imageId)
    {
        return ignoredImageIds.contains(imageId);
    }

    /**
     * A copy of the ids of the pictures the player threw away.
     */
    public synchronized Set<String> getIgnoredImageIds()
    {
        return new HashSet<String>(ignoredImageIds);
    }

    /* ------------------------------------------- Values -------------------------------------------------- */

    public synchronized void addData(String key, long value)
    {
        Long old = values.put(key, value);
        if (old == null || old != value) forceSave();
    }

    public synchronized long getDataLong(String key, long defaultValue)
    {
        Long value = values.get(key);
        return value == null ? defaultValue : value;
    }

    /* ------------------------------------------- Tutorials ----------------------------------------------- */

    public synchronized boolean shouldShowTutorialPage(String textKey)
    {
        return !hiddenTutorialPages.contains(textKey);
    }

    public synchronized void addDontShowTutorialPage(String textKey)
    {
        if (hiddenTutorialPages.add(textKey)) forceSave();
    }

    public synchronized void clearHiddenTutorials()
    {
        if (hiddenTutorialPages.isEmpty()) return;
        hiddenTutorialPages.clear();
        forceSave();
    }
}
