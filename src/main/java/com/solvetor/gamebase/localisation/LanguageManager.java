/*
 * Keeps one process-wide string bundle and a map of allowed language codes, both static. Callers
 * register codes with setSupportedLanguages and then call setLanguage, which checks the code
 * against that map and loads the bundle. Every lookup method throws until that has happened.
 * Failed lookups rethrow in debug or desktop builds; otherwise they log and return the key itself,
 * so missing text shows up as its key rather than crashing. Flags come from the shared asset set,
 * keyed by language code.
 */
package com.solvetor.gamebase.localisation;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.ObjectMap;
import com.solvetor.gamebase.game.assets.BaseAssets;
import com.solvetor.utils.errorhandling.ErrorHandler;
import com.solvetor.utils.gdx.GdxUtils;
import com.solvetor.utils.string.StringUtils;

import java.util.Locale;

public class LanguageManager {
    /**
     * Null until setLanguage succeeds; isInitialised and each lookup test this.
     */
    private static I18NBundle strings = null;
    /**
     * Keys are lower-cased codes and values are display names from getLanguageName; setLanguage
     * only accepts codes present here.
     */
    private static final ObjectMap<String, String> supportedLanguages = new ObjectMap<>();

    /**
     * Adds to whatever was registered before without clearing it, and a repeated code just
     * overwrites its entry. A blank entry throws partway through, leaving the earlier entries
     * already added.
     */
    public static void setSupportedLanguages(String[] supportedLanguages) {
        for (String supportedLanguage : supportedLanguages) {
            addSupportedLanguage(supportedLanguage);
        }
    }

    public static boolean isInitialised() { return strings != null; }

    public static String getString(String key) {
        if (key == null) return null;
        if (strings == null) throw new RuntimeException("No language has been set");
        try { return strings.get(key); }
        catch (Exception e) {
            // Debug and desktop builds fail loudly so missing keys are found early; other builds
            // log the error and show the key as the text.
            if (GdxUtils.isDebugOrDesktop()) throw new RuntimeException(e);
            ErrorHandler.logError(e, true);
            return key;
        }
    }

    public static boolean containsString(String key) {
        boolean has = false;
        if (strings == null) throw new RuntimeException("No language has been set");
        // I18NBundle.get throws MissingResourceException for an absent key, so the catch is what
        // turns a missing key into false.
        try { if (strings.get(key) != null) has = true; } catch (Exception ignore) {}
        return has;
    }

    public static String formatString(String key, Object... arguments) {
        if (key == null) return null;
        if (strings == null) throw new RuntimeException("No language has been set");
        // Placeholders such as {0} are filled by the bundle's formatter, which setLanguage
        // switches to the simple formatter without locale-aware number or date formatting.
        try { return strings.format(key, arguments); }
        catch (Exception e) {
            if (GdxUtils.isDebugOrDesktop()) throw new RuntimeException(e);
            ErrorHandler.logError(e, true);
            return key;
        }
    }

    /**
     * Unknown codes fall back to the "uk" flag, so getFlag("xx") returns the same region as
     * getFlag("uk").
     */
    public static TextureRegion getFlag(String langCode) {
        TextureRegion langFlag = BaseAssets.get().flags.get(langCode);
        if (langFlag != null) return langFlag;
        return getEnglishFlag();
    }

    private static TextureRegion getEnglishFlag() { return BaseAssets.get().flags.get("uk"); }

    /**
     * Same check as containsString, but a null key answers false instead of being passed to the
     * bundle.
     */
    public static boolean stringExists(String key) {
        if (key == null) return false;
        boolean has = false;
        if (strings == null) throw new RuntimeException("No language has been set");
        try { if (strings.get(key) != null) has = true; } catch (Exception ignore) {}
        return has;
    }

    public static void setLanguage(String language) {
        if (StringUtils.isNullOrEmpty(language)) throw new IllegalArgumentException("languageCode can not be null or blank");
        // Lower-casing matches addSupportedLanguage, so "FR" and "fr" both find the stored "fr"
        // key.
        language = language.toLowerCase();
        if (!supportedLanguages.containsKey(language)) throw new RuntimeException("The language code '" + language + "' is not supported");

        // A global libGDX setting that applies to every bundle created after this call.
        I18NBundle.setSimpleFormatter(true);
        Locale locale;

        locale = new Locale(language);

        //Load the language specific properties file
        FileHandle file = getBundleFile();

        // createBundle resolves the locale-specific properties file from the base handle, e.g.
        // base "local/Local" with locale "fr" looks for Local_fr.properties and falls back to
        // Local.properties.
        strings = I18NBundle.createBundle(file, locale);
    }

    /**
     * Tries the Android assets folder relative to the working directory first, then "local"; if
     * neither exists, the result is the same "local/Local" path as the second try.
     */
    private static FileHandle getBundleFile() {
        FileHandle file = tryGetBundleFiles("../android/assets/local");;
        if (file != null) return file;
        file = tryGetBundleFiles("local");
        if (file != null) return file;
        return Gdx.files.internal("local/Local");
    }

    private static FileHandle tryGetBundleFiles(String directory) {
        FileHandle dirHandle;
        dirHandle = Gdx.files.internal(directory);
        // Only the directory's existence is tested; the returned handle is the bundle base name
        // "Local", not a real file.
        if (!dirHandle.exists()) return null;
        dirHandle = Gdx.files.internal(directory + "/Local");
        return dirHandle;
    }

    private static void addSupportedLanguage(String langCode) {
        if (StringUtils.isNullOrEmpty(langCode))
            throw new RuntimeException("Supported language codes can not be blank");
        String language = getLanguageName(langCode);
        supportedLanguages.put(langCode.toLowerCase(), language);
    }

    public static String getLanguageName(String langCode) {
        // Each test lower-cases the code, so case does not matter; any code not listed maps to
        // "Test".
        if ("en".equals(langCode.toLowerCase())) return "English";
        if ("fr".equals(langCode.toLowerCase())) return "Français";
        if ("es".equals(langCode.toLowerCase())) return "Español";
        if ("pt".equals(langCode.toLowerCase())) return "Português";
        if ("de".equals(langCode.toLowerCase())) return "Deutsch";
        if ("it".equals(langCode.toLowerCase())) return "Italiano";
        if ("ru".equals(langCode.toLowerCase())) return "Русский";
        return "Test";
    }
}
