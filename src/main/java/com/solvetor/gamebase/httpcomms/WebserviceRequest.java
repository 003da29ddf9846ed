/*
 * Sends a request to the backend through HttpRequest and hands the decoded reply to a
 * WebserviceResponse. A caller builds it with a URL and a payload, may add headers, then calls
 * doRequest. doRequest picks one of three body formats: plain JSON when
 * CommonSettings.useEncryption() is off, encrypted base64 text under WebGL, or encrypted bytes
 * with an octet-stream content type elsewhere. The inner listener reverses that encoding on the
 * reply, so the caller's callback only sees a plain responseString.
 */
package com.solvetor.gamebase.httpcomms;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.solvetor.gamebase.settings.CommonSettings;
import com.solvetor.utils.gdxjson.JsonManager;
import com.solvetor.utils.logging.Logger;
import com.solvetor.utils.security.SecurityUtils;
import com.solvetor.utils.string.StringUtils;

import java.util.HashMap;

public class WebserviceRequest {
    public enum Method {
        GET, POST
    }

    private final String url;
    private final String json;
    private HashMap<String, String> headers;
    private Method method = Method.POST;

    public WebserviceRequest(String url, Object requestData) {
        this.url = url;
        // A null requestData leaves json null instead of serialising it.
        this.json = requestData == null ? null : JsonManager.getString(requestData, !CommonSettings.useEncryption());
    }

    public WebserviceRequest(String url, String json) {
        this.url = url;
        this.json = json;
    }

    public WebserviceRequest(String url) {
        // The null literal resolves to the String constructor, since String is more specific than
        // Object, so no JSON serialisation runs. The method is then switched to GET.
        this(url, null);
        this.method = Method.GET;
    }

    public void addHeader(String key, String value) {
        // The map is created lazily on the first header; doRequest also creates it if it is still
        // null.
        if (headers == null) headers = new HashMap<String, String>();
        headers.put(key, value);
    }

    public void doRequest(final WebserviceResponse webserviceResponseListener) {
        final WebserviceResponseListener httpResponseListener = new WebserviceResponseListener(webserviceResponseListener);
        Logger.log("Http Request", "Connecting To: " + url);

        // The map must exist because a Content-type entry is added to it in every branch below.
        if (headers == null) headers = new HashMap<String, String>();

        if (!CommonSettings.useEncryption()) {

            // In unencrypted mode, GET and POST both send the json string as is, with a JSON
            // content type.
            headers.put("Content-type", "application/json; charset=utf-8");
            if (method == Method.POST)
                HttpRequest.doPostASync(url, headers, json, httpResponseListener);
            else if (method == Method.GET)
                HttpRequest.doGetASync(url, headers, httpResponseListener);

        } else {

            //
            // When running in a browser, send base64 encrypted text instead of a binary encrypted stream
            //

            if (isWebGl()) {
                // The encrypted text is base64, so the JSON content type is kept.
                headers.put("Content-type", "application/json; charset=utf-8");
                if (method == Method.POST)
                    HttpRequest.doPostASync(url, headers, SecurityUtils.getEncryptedBase64(json), httpResponseListener);
                else if (method == Method.GET)
                    HttpRequest.doGetASync(url, headers, httpResponseListener);
            } else {
                // On native platforms the body is raw encrypted bytes. A GET sends no body, so
                // only this header differs from the other branches.
                headers.put("Content-type", "octet-stream");
                if (method == Method.POST)
                    HttpRequest.doPostASync(url, headers, SecurityUtils.encryptDecrypt(json), httpResponseListener);
                else if (method == Method.GET)
                    HttpRequest.doGetASync(url, headers, httpResponseListener);
            }
        }
    }

    /**
     * Returns false when Gdx.app has not been set, so those cases take the native byte path.
     */
    private boolean isWebGl() {
        return Gdx.app != null && Gdx.app.getType() == Application.ApplicationType.WebGL;
    }

    /**
     * It is an inner class rather than a static one so that it can call isWebGl on the enclosing
     * request.
     */
    private class WebserviceResponseListener implements Net.HttpResponseListener {
        private final WebserviceResponse responseListener;

        public WebserviceResponseListener(WebserviceResponse responseListener) {
            this.responseListener = responseListener;
        }

        @Override
        public void handleHttpResponse(Net.HttpResponse httpResponse) {
            final WebserviceResponse.Data data = new WebserviceResponse.Data(httpResponse);

            // An octet-stream reply is decrypted whole with the same encryptDecrypt call used on
            // outgoing bytes, then read as UTF-8.
            if (StringUtils.stringsEqualIgnoreCase(httpResponse.getHeader(HttpConsts.CONTENT_TYPE), HttpConsts.OCTET_STREAM)) {
                data.responseString = StringUtils.getUTF8String(SecurityUtils.encryptDecrypt(httpResponse.getResult()));
            } else {

                // On WebGL the body is read as a string; elsewhere its bytes are decoded as UTF-8.
                if (isWebGl()) {
                    data.responseString = httpResponse.getResultAsString();
                } else {
                    data.responseString = StringUtils.getUTF8String(httpResponse.getResult());
                }

                // Any body that passes the base64 test is treated as encrypted, decoded and
                // decrypted, whatever its content type was.
                if (StringUtils.isBase64(data.responseString)) {
                    data.responseString = StringUtils.getUTF8String(SecurityUtils.encryptDecrypt(StringUtils.decodeBase64(data.responseString)));
                }
            }
            // The reply is forwarded whatever its HTTP status, so callers must check Data.isOk
            // themselves.
            responseListener.handleHttpResponse(data);
        }

        @Override
        public void failed(Throwable t) {
            Logger.log("Http Request", "failed");
            // Failures and cancellations are logged here and passed on unchanged.
            responseListener.failed(t);
        }

        @Override
        public void cancelled() {
            Logger.log("Http Request", "cancelled");
            responseListener.cancelled();
        }
    }
}
