package com.solvetor.gamebase.httpcomms;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class HttpRequest {
    /**
     * 16384 bytes, the upper limit for one read and one progressUpdate call.
     */
    public static final int BUFFER_SIZE = 1024 * 16;
    /**
     * In milliseconds, so 30 seconds.
     */
    public static final int DEFAULT_TIME_OUT = 30000;

    /**
     * Tries to download a file from a URL. While BUFFER_SIZE bytes are downloaded, it calls the listener progressUpdate()
     * callback to tell it the number of bytes downloaded, total file size (which is not known and always passed as 0) and
     * the buffer itself, so clients can write it to an output file or do whatever they need with it.
     *
     * @param fileURL          A string containing the URL of the file to download
     * @param downloadListener A listener object that intercepts download events onto local member functions
     */
    public static void downloadFileASync(String fileURL, final HttpDownloadListener downloadListener) throws IOException {
        try {

            final Net.HttpRequest httpGet = new Net.HttpRequest(Net.HttpMethods.GET);
            httpGet.setUrl(fileURL);

            HttpRequestResponse responder = new HttpRequestResponse() {
                @Override
                public void handleHttpResponse(Net.HttpResponse httpResponse) {
                    // Read the file in the input stream into a buffer, writing in chunks of specified BUFFER_SIZE if possible
                    responseCode = httpResponse.getStatus().getStatusCode();
                    // Get the input stream from the HTTP response
                    InputStream is = httpResponse.getResultAsStream();

                    // Allocated once per response and refilled on every read, so listeners must
                    // copy or write the data before returning.
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int totalBytesRead = 0;
                    int len;

                    try {

                        //noinspection ConstantConditions
                        while ((len = is.read(buffer)) != -1) {
                            // Running total across all reads. This is the value passed as
                            // fileDownloadSize.
                            totalBytesRead += len;

                            if (downloadListener != null) {
                                // Pass indicative file download size factors to the listener
                                downloadListener.progressUpdate(totalBytesRead, 0, buffer, len);
                            }
                        }
                        is.close();

                        if (downloadListener != null) {
                            downloadListener.downloadComplete();
                        }

                    } catch (Exception ex) {

                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException ignored) {
                            }
                        }

                        if (downloadListener != null) {
                            downloadListener.downloadError(ex);
                        }

                        ex.printStackTrace();
                        // isComplete is written last, so a thread that sees it set also sees
                        // failed and exception.
                        failed = true;
                        exception = ex;
                        isComplete = true;
                    }

                }

                @Override
                public void failed(Throwable t) {
                    // The base class records the failure fields before the listener is told.
                    super.failed(t);
                    if (downloadListener != null) {
                        downloadListener.downloadError(t);
                    }
                }

                @Override
                public void cancelled() {
                    super.cancelled();
                    if (downloadListener != null) {
                        downloadListener.downloadError(null);
                    }
                }
            };

            Gdx.net.sendHttpRequest(httpGet, responder);

        } catch (Exception ex) {

            // Errors while building or sending the request reach the listener through
            // downloadError, the same as transport failures.
            ex.printStackTrace();

            if (downloadListener != null) {
                downloadListener.downloadError(ex);
            }
        }
    }

    /**
     * Performs a ASync HTTP Post Request
     *
     * @param instance The URL (server instance) to connect to, e.g. "http://203.0.113.10:8888/service/score"
     * @param data     The data you want to send, and must be in string form
     */
    public static void doPostASync(String instance, String data, Net.HttpResponseListener responseListener) {
        doPostASync(instance, null, data, responseListener);
    }

    /**
     * Performs a ASync HTTP Post Request with the option to set http headers
     *
     * @param instance The URL (server instance) to connect to, e.g. "http://203.0.113.10:8888/service/score"
     * @param headers  Http headers you can add in
     * @param data     The data you want to send, and must be in string form
     */
    public static void doPostASync(final String instance, final HashMap<String, String> headers, final String data, final Net.HttpResponseListener responseListener) {
        // String body; headers may be null.
        final Net.HttpRequest httpPost = new Net.HttpRequest(Net.HttpMethods.POST);
        httpPost.setTimeOut(DEFAULT_TIME_OUT);
        httpPost.setUrl(instance);

        setHeaders(headers, httpPost);

        httpPost.setContent(data);
        Gdx.net.sendHttpRequest(httpPost, responseListener);
    }

    private static void setHeaders(final HashMap<String, String> headers, final Net.HttpRequest httpPost) {
        if (headers != null) {
            for (HashMap.Entry<String, String> entry : headers.entrySet()) {
                httpPost.setHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Performs a ASync HTTP Post Request
     *
     * @param instance The URL (server instance) to connect to, e.g. "http://203.0.113.10:8888/service/score"
     * @param headers  Http headers you can add in
     * @param data     The data you want to send, and must be in byte[] form
     */
    public static void doPostASync(final String instance, final HashMap<String, String> headers, final byte[] data, final Net.HttpResponseListener responseListener) {
        final Net.HttpRequest httpPost = new Net.HttpRequest(Net.HttpMethods.POST);
        httpPost.setTimeOut(DEFAULT_TIME_OUT);
        httpPost.setUrl(instance);

        setHeaders(headers, httpPost);

        // data must not be null, because its length is read to set the content length.
        httpPost.setContent(new ByteArrayInputStream(data), data.length);
        Gdx.net.sendHttpRequest(httpPost, responseListener);
    }

    public static void doGetASync(String instance, Net.HttpResponseListener responseListener) {
        doGetASync(instance, null, responseListener);
    }

    public static void doGetASync(String instance, HashMap<String, String> headers, Net.HttpResponseListener responseListener) {
        doGetASync(instance, headers, DEFAULT_TIME_OUT, responseListener);
    }

    public static void doGetASync(String instance, HashMap<String, String> headers, int timeout, Net.HttpResponseListener responseListener) {
        final Net.HttpRequest httpGetSync = new Net.HttpRequest(Net.HttpMethods.GET);
        httpGetSync.setTimeOut(timeout);
        httpGetSync.setUrl(instance);

        setHeaders(headers, httpGetSync);
        Gdx.net.sendHttpRequest(httpGetSync, responseListener);
    }

    public static void testNetwork(String url, final ITestNetworkListener listener) {
        // Uses a 10-second timeout. Only status 200 counts as connected, and failures and
        // cancellations both report false. listener must not be null.
        doGetASync(url, null, 10000, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                listener.completed(httpResponse.getStatus().getStatusCode() == 200);
            }

            @Override
            public void failed(Throwable t) {
                listener.completed(false);
            }

            @Override
            public void cancelled() {
                listener.completed(false);
            }
        });
    }

    public interface ITestNetworkListener {
        void completed(boolean isConnectedToInternet);
    }

    /**
     * A response listener that records the outcome of a request in volatile fields, so that
     * other threads can check whether the request has completed and what it returned.
     */
    public static class HttpRequestResponse implements Net.HttpResponseListener {
        /**
         * Volatile so another thread can poll these fields while the network callback writes them.
         */
        public volatile boolean isComplete = false;
        public volatile boolean failed = false;
        public volatile int responseCode;
        public volatile String responseString;
        public volatile Throwable exception;

        @Override
        public void handleHttpResponse(Net.HttpResponse httpResponse) {
            responseCode = httpResponse.getStatus().getStatusCode();
            responseString = httpResponse.getResultAsString();
            // isComplete is written after responseCode and responseString, so a reader that sees
            // it true also sees both values.
            isComplete = true;
        }

        @Override
        public void failed(Throwable t) {
            t.printStackTrace();
            failed = true;
            exception = t;
            isComplete = true;
        }

        @Override
        public void cancelled() {
            failed = true;
            isComplete = true;
        }
    }
}
