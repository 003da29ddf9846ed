/*
 * Supplies GwtHelper's platform services through libGDX and the standard Java library: thread
 * dispatch, local file storage, zip extraction, screenshots, HTTP image download, raw-deflate
 * compression, URL decoding and system queries. Threading rests on one shared field, uiThreadName,
 * which is captured on the constructing thread and reset by setUiThreadName. isUiThread compares
 * against it, and runThreaded uses that answer to choose between running inline and starting a
 * thread. The file methods resolve paths through Gdx.files.local, so libGDX must be set up first.
 * compressByteArray and decompressByteArray both use raw deflate with no zlib header, so each
 * reads the other's output.
 */
package com.solvetor.gwtunsafehelper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.ScreenUtils;
import com.badlogic.gdx.utils.TimeUtils;
import com.solvetor.gwtunsafehelper.zip.ZipHandler;
import com.solvetor.utils.errorhandling.ErrorHandler;
import com.solvetor.utils.gwt.GwtHelper;
import com.solvetor.utils.string.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterOutputStream;
import java.util.zip.ZipFile;

public class GwtUnsafeHelper extends GwtHelper
{
    /**
     * Holds the name of the thread that built this helper until setUiThreadName overwrites it. A
     * null value makes isUiThread treat every thread as the UI thread.
     */
    private String uiThreadName = Thread.currentThread().getName();

    @Override
    public void runThreaded (
                             final Runnable runnable,
                             final String name,
                             final boolean startAsDaemon,
                             final boolean forceNewThread)
    {
        // Off the UI thread the runnable runs inline, and its exceptions reach the caller. On the
        // UI thread, or when forceNewThread is set, a new named thread runs it, and its exceptions
        // are logged through ErrorHandler instead.
        if(!isUiThread() && !forceNewThread)
        {
            runnable.run();
        }
        else
        {
            Thread t = new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        runnable.run();
                    }
                    catch(Exception e)
                    {
                        ErrorHandler.logError(e, true);
                    }
                }
            },
                                  name
                                  );
            t.setDaemon(startAsDaemon);
            t.start();
        }
    }

    @Override
    public FileHandle localFile(final String filePath)
    {
        return Gdx.files.local(filePath);
    }

    @Override
    public ByteArrayOutputStream unzipFile(final FileHandle fileHandle) throws IOException
    {
        // The zip is closed in finally even if extraction throws. The in-memory result stays
        // usable after the close.
        ZipFile zipFile = new ZipFile(fileHandle.file());
        try
        {
            return ZipHandler.unzipSingleFile(zipFile);
        }
        finally
        {
            zipFile.close();
        }
    }

    @Override
    public void sleepWait(final int milliseconds)
    {
        try
        {
            Thread.sleep(milliseconds);
        }
        catch(InterruptedException e)
        {
            // An interrupt ends the sleep early; the exception is printed and not rethrown.
            e.printStackTrace();
        }
    }

    @Override
    public void saveBytesToFile(final String filePath, final byte[] data)
    {
        // The data is written to a ".tmp" sibling and then moved over the target. If the write
        // fails, filePath keeps its earlier contents.
        FileHandle tmpFileHandle = Gdx.files.local(filePath+ ".tmp");
        FileHandle mainFileHandle = Gdx.files.local(filePath);
        tmpFileHandle.writeBytes(data, false);
        tmpFileHandle.moveTo(mainFileHandle);
    }

    @Override
    public byte[] loadBytesFromFile(final String filePath)
    {
        FileHandle fileHandle = Gdx.files.local(filePath);

        // A missing file yields null rather than an empty array, so callers must check for null.
        if(!fileHandle.exists())
        {
            return null;
        }
        else
        {
            return fileHandle.readBytes();
        }
    }

    @Override
    public boolean fileExists(final String filePath)
    {
        return Gdx.files.local(filePath).exists();
    }

    @Override
    public void deleteFile(final String filePath)
    {
        FileHandle fileHandle = Gdx.files.local(filePath);
        if(fileHandle.exists())
        {
            fileHandle.delete();
        }
    }

    @Override
    public Pixmap getScreenshotPixmap()
    {
        // The caller owns the returned pixmap and must dispose it. This public path reads the
        // buffer unflipped.
        return getScreenshotPixmap(false);
    }

    private Pixmap getScreenshotPixmap(final boolean isFlipped)
    {
        // The bytes fill an RGBA8888 pixmap of the current back buffer size, 4 bytes per pixel; e.g.
        // 800x600 needs 1,920,000 bytes. clear() before put and position(0) afterwards leave the
        // buffer readable from the start.
        final byte[] pixels = ScreenUtils.getFrameBufferPixels(isFlipped);

        final Pixmap pixmap = new Pixmap(Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), Pixmap.Format.RGBA8888);
        final ByteBuffer pixelBuffer = pixmap.getPixels();
        ((Buffer) pixelBuffer).clear();
        pixelBuffer.put(pixels);
        ((Buffer) pixelBuffer).position(0);

        return pixmap;
    }

    @Override
    public void saveScreenshot()
    {
        // The flipped read turns OpenGL's bottom-up rows into the top-down order a PNG uses. Files
        // are named by the current millisecond, so two saves in the same millisecond overwrite
        // each other.
        boolean isFlipped = true;

        Pixmap pixmap = getScreenshotPixmap(isFlipped);
        PixmapIO.writePNG(Gdx.files.local("./data/" + TimeUtils.millis() + ".png"), pixmap);
        pixmap.dispose();
    }

    @Override
    public void downloadPixmap(final String url, final DownloadPixmapResponse downloadResponseListener)
    {
        try
        {
            Net.HttpRequest httpRequest = new Net.HttpRequest(Net.HttpMethods.GET);
            httpRequest.setUrl(url);

            Net.HttpResponseListener httpResponseListener = new Net.HttpResponseListener()
            {
                @Override
                public void handleHttpResponse(final Net.HttpResponse httpResponse)
                {
                    byte[] result = httpResponse.getResult();
                    // A null or zero-length body is reported as a failure instead of being handed
                    // to the Pixmap decoder, and decoding errors go to downloadFailed too.
                    if(result != null && result.length != 0)
                    {
                        try
                        {
                            Pixmap pixmap = new Pixmap(result, 0, result.length);
                            downloadResponseListener.downloadComplete(pixmap);
                        }
                        catch(Exception e)
                        {
                            downloadResponseListener.downloadFailed(e);
                        }
                    }
                    else
                    {
                        downloadResponseListener.downloadFailed(new IOException("Empty response body"));
                    }
                }

                @Override
                public void failed(final Throwable t)
                {
                    downloadResponseListener.downloadFailed(t);
                }

                @Override
                public void cancelled()
                {
                    // Cancellation is reported as a failure with a null throwable, so listeners
                    // must accept null.
                    downloadResponseListener.downloadFailed(null);
                }
            };
            // Because forceNewThread is true, the request is always sent from a new daemon thread
            // named "download-image". Exceptions on that thread are logged by runThreaded and do
            // not reach the catch below.
            GwtUnsafeHelper.get().runThreaded(new Runnable()
            {
                @Override
                public void run()
                {
                    Gdx.net.sendHttpRequest(httpRequest, httpResponseListener);
                }
            },
                                              "download-image",
                                              true,
                                           true
            );
        }
        catch(Exception e)
        {
            downloadResponseListener.downloadFailed(e);
        }
    }

    @Override
    public void writePNG(final FileHandle fileHandle, final Pixmap pixmap)
    {
        PixmapIO.writePNG(fileHandle, pixmap);
    }

    @Override
    public String getThreadName()
    {
        return Thread.currentThread().getName();
    }

    @Override
    public String getLanguageCode()
    {
        // Returns the default locale's language code, for example "en". It can be empty if that
        // locale has no language.
        Locale locale = Locale.getDefault();
        return locale.getLanguage();
    }

    @Override
    public boolean isUiThread()
    {
        // Threads are compared by name only, so another thread with the same name also counts as
        // the UI thread.
        return uiThreadName == null
                || StringUtils.stringsEqual(Thread.currentThread().getName(), uiThreadName);
    }

    @Override
    public void setUiThreadName()
    {
        uiThreadName = Thread.currentThread().getName();
    }

    @Override
    public long getThreadId()
    {
        return Thread.currentThread().getId();
    }

    @Override
    public byte[] compressByteArray(final byte[] data)
    {
        ByteArrayOutputStream compressedBytes = new ByteArrayOutputStream();
        // BEST_COMPRESSION with nowrap=true writes raw deflate with no zlib header or checksum,
        // matching the Inflater(true) used in decompressByteArray.
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION, true);
        DeflaterOutputStream deflaterStream = new DeflaterOutputStream(compressedBytes, deflater);
        try
        {
            deflaterStream.write(data);
            // close() writes the final deflate block. Calling toByteArray before it would return
            // truncated data.
            deflaterStream.close();
        }
        catch(IOException e)
        {
            throw new RuntimeException(e);
        }
        finally
        {
            // end() frees the native zlib memory, because closing a stream built around a
            // passed-in Deflater does not end that Deflater.
            deflater.end();
        }

        return compressedBytes.toByteArray();
    }

    @Override
    public byte[] decompressByteArray(final byte[] data)
    {
        ByteArrayOutputStream uncompressedOutputStream = new ByteArrayOutputStream();
        // nowrap=true matches compressByteArray. Input in zlib format or otherwise corrupt fails
        // with an IOException, which is rethrown as a RuntimeException.
        Inflater inflater = new Inflater(true);
        InflaterOutputStream compressedOutputStream = new InflaterOutputStream(uncompressedOutputStream, inflater);
        try
        {
            compressedOutputStream.write(data);
            compressedOutputStream.close();
        }
        catch(IOException e)
        {
            throw new RuntimeException(e);
        }
        finally
        {
            inflater.end();
        }

        return uncompressedOutputStream.toByteArray();
    }

    @Override
    public String decodeUrl(final String url)
    {
        String encodingType =  "UTF-8";

        String decodedUrl;
        try
        {
            // Decodes %XX escapes as UTF-8 and turns '+' into a space, so "a+b%21" becomes "a b!".
            // A malformed escape throws IllegalArgumentException, which is not caught here.
            decodedUrl = URLDecoder.decode(url, encodingType);
        }
        catch(UnsupportedEncodingException ignore)
        {
            decodedUrl = url;
        }

        return decodedUrl;
    }
    @Override
    public void forceLog(final String tag, final String message)
    {
    }

    @Override
    public int getNumberOfCores()
    {
        return Runtime.getRuntime().availableProcessors();
    }

    @Override
    public String[] split(final String text, final String delimiterRegex)
    {
        // delimiterRegex is a regular expression, so "." or "|" must be escaped. Trailing empty
        // strings are dropped, so "a,b,," split on "," gives [a, b].
        return text.split(delimiterRegex);
    }
}
