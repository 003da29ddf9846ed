/*
 * Header name and value that WebserviceRequest checks to spot encrypted binary responses.
 */
package com.solvetor.gamebase.httpcomms;

public class HttpConsts {
    public static final String CONTENT_TYPE = "content-type";
    public static final String OCTET_STREAM = "octet-stream";
}
