/*
 * Lets the shared game code reach threads, files, pixmaps, compression and logging through one
 * platform object. A concrete subclass registers itself when constructed, and callers reach it
 * through the static get().
 */
package com.solvetor.utils.gwt;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * What the shared code needs from the platform that GWT can't compile; GwtUnsafeHelper is the
 * desktop and Android version. The last one constructed is the one get() returns.
 */
public abstract class GwtHelper
{
    /**
     * Volatile, so a helper constructed on one thread is seen by get() on any other thread.
     */
    private static volatile GwtHelper instance;

    public interface DownloadPixmapResponse
    {
        void downloadComplete(Pixmap pixmap);

        void downloadFailed(Throwable t);
    }

    protected GwtHelper()
    {
        // The instance is registered from the constructor, so get() returns null until some
        // subclass has been constructed.
        instance = this;
    }

    public static GwtHelper get()
    {
        return instance;
    }

    public abstract void runThreaded(Runnable runnable, String name, boolean startAsDaemon, boolean forceNewThread);

    public abstract FileHandle localFile(String filePath);

    public abstract ByteArrayOutputStream unzipFile(FileHandle fileHandle) throws IOException;

    public abstract void sleepWait(int milliseconds);

    public abstract void saveBytesToFile(String filePath, byte[] data);

    public abstract byte[] loadBytesFromFile(String filePath);

    public abstract boolean fileExists(String filePath);

    public abstract void deleteFile(String filePath);

    public abstract Pixmap getScreenshotPixmap();

    public abstract void saveScreenshot();

    public abstract void downloadPixmap(String url, DownloadPixmapResponse downloadResponseListener);

    public abstract void writePNG(FileHandle fileHandle, Pixmap pixmap);

    public abstract String getThreadName();

    public abstract String getLanguageCode();

    public abstract boolean isUiThread();

    public abstract void setUiThreadName();

    public abstract long getThreadId();

    public abstract byte[] compressByteArray(byte[] data);

    public abstract byte[] decompressByteArray(byte[] data);

    public abstract String decodeUrl(String url);

    public abstract void forceLog(String tag, String message);

    public abstract int getNumberOfCores();

    public abstract String[] split(String text, String delimiterRegex);
}
