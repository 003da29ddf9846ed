/*
 * Checks that LocalData's records come back intact when its file is read again. Each test changes
 * the instance from LocalData.get() and then reads a new copy with LocalData.load(). A headless
 * libGDX application is started once for the class. Gdx.files is then swapped for a wrapper that
 * puts local files in a JUnit temporary folder, and the previous Gdx.app and Gdx.files are put
 * back at the end. Some changes are followed by forceSave() and some are not, so the asserts also
 * require those later calls to reach the file by themselves.
 */
package com.solvetor.exquisitecorpse.data;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.solvetor.gwtunsafehelper.GwtUnsafeHelper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * LocalData keeps its records across a fresh load of its file. The game's calls go to
 * LocalData.get(), as its callers make them; LocalData.load() then reads the file again, as the
 * next start of the game would.
 */
public class LocalDataTest
{
    /**
     * The folder is created before setUp and deleted after tearDown, so both tests write into the
     * same folder.
     */
    @ClassRule
    public static final TemporaryFolder LOCAL_FILES = new TemporaryFolder();

    /**
     * Kept so that tearDown can stop the application it started.
     */
    private static HeadlessApplication application;
    /**
     * Saved so that tearDown can restore whatever application and files other tests had before
     * this class ran.
     */
    private static Application previousApplication;
    private static Files previousFiles;

    @BeforeClass
    public static void setUp()
    {
        previousApplication = Gdx.app;
        previousFiles = Gdx.files;
        // Building the headless application sets libGDX's globals, Gdx.files among them, so the
        // replacement files must be assigned after this line or they would be overwritten.
        application = new HeadlessApplication(new ApplicationAdapter() {}, new HeadlessApplicationConfiguration());
        // The game's local files go to a temporary folder rather than the working directory.
        Gdx.files = new TemporaryLocalFiles(LOCAL_FILES.getRoot());
        // Built only for its side effect; the instance is not kept.
        new GwtUnsafeHelper();
    }

    @AfterClass
    public static void tearDown()
    {
        // Stops the headless application before the saved globals are put back.
        application.exit();
        Gdx.app = previousApplication;
        Gdx.files = previousFiles;
    }

    @Test
    public void drawingsIgnoredPicturesTutorialsAndValuesSurviveAFreshLoad()
    {
        LocalData data = LocalData.get();
        Color colour = new Color(0.2f, 0.4f, 0.6f, 1f);

        // DrawScreen saving two drawings, then the first again, then its settings.
        data.addImageId("first", 100);
        data.addImageId("second", 200);
        // "first" is added again with a new number; after the reload it must still appear once,
        // and still before "second".
        data.addImageId("first", 300);
        // The colour goes in as packed float bits, with line size 12.5 and layer 1.
        data.setImageDrawingSettings("second", colour.toFloatBits(), 12.5f, 1);
        // No forceSave follows the next three calls, so the reload sees their values only if those
        // calls store the file themselves.
        data.forceSave();

        data.addIgnoreImageId("thrown-away");
        // 1234567890123 is larger than the int maximum 2147483647, so this value also checks that
        // the full long survives.
        data.addData("ads-dialog-shown-time", 1234567890123L);
        data.addDontShowTutorialPage("Tutorial_Page_1");

        LocalData reloaded = LocalData.load();

        // Each drawing once, in the order first added.
        Array<String> imageIds = reloaded.getImageIds();
        // When the first and last positions match, there is at most one "first"; passing false
        // makes indexOf compare with equals rather than identity.
        assertEquals(imageIds.indexOf("first", false), imageIds.lastIndexOf("first", false));
        assertTrue(imageIds.indexOf("first", false) >= 0);
        assertTrue(imageIds.indexOf("first", false) < imageIds.indexOf("second", false));

        // "first" never got drawing settings, so it has no image data.
        assertNull(reloaded.getImageData("first"));
        LocalImageData settings = reloaded.getImageData("second");
        // DrawScreen reads the colour back as RGBA8888 and packs it again.
        assertEquals(colour.toFloatBits(), new Color(settings.rgbaColour).toFloatBits(), 0f);
        assertEquals(12.5f, settings.lineSize, 0f);
        assertEquals(1, settings.layerIndex);

        assertTrue(reloaded.isIgnoredId("thrown-away"));
        assertFalse(reloaded.isIgnoredId("second"));
        assertTrue(reloaded.getIgnoredImageIds().contains("thrown-away"));

        // A stored value wins over the default of 0.
        assertEquals(1234567890123L, reloaded.getDataLong("ads-dialog-shown-time", 0));
        // A key that was never set returns the given default.
        assertEquals(7, reloaded.getDataLong("never-set", 7));

        assertFalse(reloaded.shouldShowTutorialPage("Tutorial_Page_1"));
        assertTrue(reloaded.shouldShowTutorialPage("Tutorial_Page_2"));

        // The language was never set in this test, so the reloaded record must report "en".
        assertEquals("en", reloaded.getSelectedLanguage());
    }

    @Test
    public void removalsAndClearedTutorialsSurviveAFreshLoad()
    {
        LocalData data = LocalData.get();
        data.addImageId("kept", 1);
        data.addImageId("deleted", 2);
        data.setImageDrawingSettings("deleted", Color.RED.toFloatBits(), 3f, 0);
        data.addDontShowTutorialPage("Tutorial_Page_3");
        // The deletion and the hint reset below happen after this save, so only their own writes
        // can carry them into the file.
        data.forceSave();

        // DrawingList deleting a drawing and the settings panel resetting the hints.
        data.removeImage("deleted");
        // Clears the tutorial pages that were marked "don't show", so Tutorial_Page_3 must show
        // again after the reload.
        data.clearHiddenTutorials();

        LocalData reloaded = LocalData.load();
        assertFalse(reloaded.getImageIds().contains("deleted", false));
        assertTrue(reloaded.getImageIds().contains("kept", false));
        // Removing an image also drops the drawing settings saved for it.
        assertNull(reloaded.getImageData("deleted"));
        assertTrue(reloaded.shouldShowTutorialPage("Tutorial_Page_3"));
    }

    /**
     * libGDX's headless files with the local ones under a given folder.
     */
    private static class TemporaryLocalFiles implements Files
    {
        /**
         * Everything except local files is handed to libGDX's own headless files.
         */
        private final Files files = new HeadlessFiles();
        private final File localRoot;

        TemporaryLocalFiles(File localRoot)
        {
            this.localRoot = localRoot;
        }

        @Override
        public FileHandle getFileHandle(String path, FileType type)
        {
            // Local handles asked for by type take the same path as local(), so both entry points
            // lead to the temporary folder.
            return type == FileType.Local ? local(path) : files.getFileHandle(path, type);
        }

        @Override
        public FileHandle classpath(String path)
        {
            return files.classpath(path);
        }

        @Override
        public FileHandle internal(String path)
        {
            return files.internal(path);
        }

        @Override
        public FileHandle external(String path)
        {
            return files.external(path);
        }

        @Override
        public FileHandle absolute(String path)
        {
            return files.absolute(path);
        }

        @Override
        public FileHandle local(String path)
        {
            // Turns a local path into an absolute handle under the folder; for example,
            // "data/local-data.dat" becomes the root folder followed by data/local-data.dat.
            return files.absolute(new File(localRoot, path).getPath());
        }

        @Override
        public String getExternalStoragePath()
        {
            return files.getExternalStoragePath();
        }

        @Override
        public boolean isExternalStorageAvailable()
        {
            return files.isExternalStorageAvailable();
        }

        @Override
        public String getLocalStoragePath()
        {
            // Ends with a separator so that the path can be joined to a file name.
            return localRoot.getPath() + File.separator;
        }

        @Override
        public boolean isLocalStorageAvailable()
        {
            // Reports true because the temporary folder exists for the whole class.
            return true;
        }
    }
}
