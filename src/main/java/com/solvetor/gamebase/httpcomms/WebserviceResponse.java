/*
 * Callback base for WebserviceRequest.doRequest. handleHttpResponse receives Data whose
 * responseString has already been decrypted or decoded, and failed and cancelled are passed on
 * directly.
 */
package com.solvetor.gamebase.httpcomms;

import com.badlogic.gdx.Net;

public abstract class WebserviceResponse {
    public static class Data {
        public final Net.HttpResponse httpResponse;
        public String responseString;

        public Data(Net.HttpResponse httpResponse) {
            this.httpResponse = httpResponse;
        }

        public int getHttpStatusCode() {
            // Returns -1 when Data was built with a null httpResponse, so isOk is then false.
            return httpResponse == null ? -1 : httpResponse.getStatus().getStatusCode();
        }

        public boolean isOk() {
            return getHttpStatusCode() == 200;
        }
    }

    public abstract void handleHttpResponse(Data httpResponse);
    public abstract void failed(Throwable tx);
    public abstract void cancelled();
}
